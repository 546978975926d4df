/*
 * Holds one radio issue's data and is used both directly and as the base of RadioRow. Equality and
 * hashCode use id alone, so issues with the same id match in sets and maps.
 */
package com.ralnolio.bean;

public class RadioArr extends BaseBean{
	public String radio_name;// 期刊名
	public String radio_time;// 时长 0：00
	public int radio_section;// 第几期
	
	public String radio_desc; // 简介
	public String author_id; // 作者id
	public int radio_favorite;// 收藏数
	public int radio_listen;// 收听数
	public String author_name; // 作者名
	public String radio_pic;
	
	/**
	 * This sync flag is a String, unlike the int is_sync fields in the book beans.
	 */
	public String is_sync; // 是否同步
	public boolean is_favorite; // 是否收藏
	public String radio_times; // 期刊时间
	public double radio_score; //平均分 7.7
	public String article_mp3; //期刊音频路径
	@Override
	public String toString() {
		return "RadioArr [radio_name=" + radio_name + ", radio_time="
				+ radio_time + ", radio_section=" + radio_section
				+ ", radio_desc=" + radio_desc + ", author_id=" + author_id
				+ ", radio_favorite=" + radio_favorite + ", radio_listen="
				+ radio_listen + ", author_name=" + author_name
				+ ", radio_pic=" + radio_pic + ", is_sync=" + is_sync
				+ ", is_favorite=" + is_favorite + ", radio_times="
				+ radio_times + ", radio_score=" + radio_score + ", article_mp3=" + article_mp3 + "]";
	} 
	
	@Override
	public boolean equals(Object obj) {
		if(obj!= null && obj instanceof RadioArr){
			RadioArr arr = (RadioArr)obj;
			if(this.id == arr.id) return true;
		}
		return false;
	}
	@Override
	public int hashCode() {
		// Stays consistent with equals because only id is used; for example id 2 gives 2051.
		return id*1024+3;
	}
}
