/*
 * Groups the parts of a detail response; toString shows code, the comments and the book and radio
 * rows, but neither article row.
 */
package com.ralnolio.bean;

import java.util.ArrayList;

/**
 * 详情页 data 数据内容
 */
public class DataBean {

	public int code;
	public BookArticleRow bookArticleRow;
	public BookArticleRow radioArticleRow;
	public ArrayList<CommentArr> commentArr;
	public BookArtic bookRow;
	public RadioRow radioRow;

	@Override
	public String toString() {
		return "DataBean [commentArr=" + commentArr + ", bookRow=" + bookRow
				+ ", code=" + code + ", radioRow=" + radioRow + "]";
	}

}
