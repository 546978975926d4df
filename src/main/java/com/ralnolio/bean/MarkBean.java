package com.ralnolio.bean;

/**
 * 书签 实体
 * 
 */
public class MarkBean {
	/**
	 * A bookmark is not a BaseBean and has no id of its own.
	 */
	public int time; // 书签 时间
	public int article; // 书签在第几集
	public int article_index;// 章节索引
}
