/*
 * Holds the detail data of one book, with its rating, favorite and bookmark flags, plus some radio
 * fields alongside. Two beans are equal when their ids match, whatever the other fields hold, and
 * hashCode is derived from id alone, so the two stay consistent. toString lists every field except
 * id.
 */
package com.ralnolio.bean;

public class BookDetailBean extends BaseBean {
	public String book_name; // 书名
	public String book_time;
	public int book_section;
	public String book_desc;
	public int book_level;
	public int book_favorite; // 有人收藏
	public int book_listen; // 收听人数
	public double book_score; // 五分中的得分

	public String author_id; // 作者
	public String author_name; // 作者名
	public String book_pic;
	public String boyin_name; // 播音员

	public int is_sync; // 是否同步
	public int bookrack_num;
	public boolean is_favorite = false; // 自己是否收藏
	public boolean is_bookmark; // 是否有书签

	public String detail_url;

	public double score; // 总分
	public double score_num; // 评分人数

	public String article_mp3;
	public int view_type;

	public String radio_name;
	public String radio_pic;
	public double radio_score;

	public String book_article;
	public int book_times;

	@Override
	public boolean equals(Object obj) {

		// Any object that is not a BookDetailBean, including null, is unequal.
		if (obj != null && obj instanceof BookDetailBean) {
			BookDetailBean bean = (BookDetailBean) obj;
			if (this.id == bean.id) {
				return true;
			}
		}
		return false;

	}
	@Override
	public int hashCode() {
		
		// Uses only id, to match equals; for example id 5 gives 5123.
		return id * 1024 + 3;
	}
	@Override
	public String toString() {
		// Omits id, so two unequal beans can print the same text.
		return "BookDetailBean [book_name=" + book_name + ", book_time="
				+ book_time + ", book_section=" + book_section
				+ ", book_desc=" + book_desc + ", book_level=" + book_level
				+ ", book_favorite=" + book_favorite + ", book_listen="
				+ book_listen + ", book_score=" + book_score + ", author_id="
				+ author_id + ", author_name=" + author_name + ", book_pic="
				+ book_pic + ", boyin_name=" + boyin_name + ", is_sync="
				+ is_sync + ", bookrack_num=" + bookrack_num
				+ ", is_favorite=" + is_favorite + ", is_bookmark="
				+ is_bookmark + ", detail_url=" + detail_url + ", score="
				+ score + ", score_num=" + score_num + ", article_mp3="
				+ article_mp3 + ", view_type=" + view_type + ", radio_name="
				+ radio_name + ", radio_pic=" + radio_pic + ", radio_score="
				+ radio_score + ", book_article=" + book_article
				+ ", book_times=" + book_times + "]";
	}

}
