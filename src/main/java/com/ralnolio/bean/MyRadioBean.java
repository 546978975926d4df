/*
 * Plain data holder for one radio item, its author details and its list of article rows, all kept
 * in public fields that callers set directly. toString joins every field into one bracketed line
 * for logging. The article list is printed through its own toString, so it shows null until a list
 * is assigned. The two time fields are long values, unlike the int timestamps in MyAudio.
 */
package com.ralnolio.bean;

import java.util.ArrayList;

public class MyRadioBean extends BaseBean {
	public int uid;
	public int type_id;
	public String radio_name;
	public String radio_title;
	public String radio_desc;
	public String radio_pic;
	public String period;
	public String content;
	public String boyin_name;
	public long create_at;
	public long edit_time;
	public int status;
	public int step;
	public int is_sync;
	public int author_id;
	public String author_name;
	public String author_description;
	public String author_img;
	public ArrayList<BookArticleRow> articles;

	@Override
	public String toString() {
		return "MyRadioBean [uid=" + uid + ", type_id=" + type_id
				+ ", radio_name=" + radio_name + ", radio_title=" + radio_title
				+ ", radio_desc=" + radio_desc + ", radio_pic=" + radio_pic
				+ ", period=" + period + ", content=" + content
				+ ", boyin_name=" + boyin_name + ", create_at=" + create_at
				+ ", edit_time=" + edit_time + ", status=" + status + ", step="
				+ step + ", is_sync=" + is_sync + ", author_id=" + author_id
				+ ", author_name=" + author_name + ", author_description="
				+ author_description + ", author_img=" + author_img
				+ ", article=" + articles + "]";
	}

}
