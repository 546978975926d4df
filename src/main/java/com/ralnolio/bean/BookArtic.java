package com.ralnolio.bean;

import java.util.ArrayList;

public class BookArtic extends BaseBean {
	public int type_id;
	public boolean is_favorite;// 0未收藏 1 已收藏
	public int is_sync;// 是否 有同步数据 0未同步 1已同步
	public int book_section;// 集数
	public String book_name;// 书名
	public ArrayList<Boyin> boyin_arr;
	public String boyin_id;
	public long book_favorite;
	public String book_pic;
	public int book_level;// 书籍级别
	public String author_name;// 作者声音 名
	public String book_desc;; // 简介
	public float book_score; // 5.0
	public int book_score_ceil;// 5
	public String book_time;// 时长 00:00:00
	public long book_listen; // 收听人数
	/**
	 * This holds a bookmark position object, not a flag. BookDetailBean uses a boolean of the same
	 * name.
	 */
	public MarkBean is_bookmark;// 书签

}
