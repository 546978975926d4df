/*
 * Holds one comment, with its per-type scores and the book it refers to; equality and hashCode use
 * id alone, so for example id 4 hashes to 12.
 */
package com.ralnolio.bean;

import java.util.ArrayList;

public class CommentArr extends BaseBean {

	public String user_id;
	public String avatar;
	public String com_content;
	public ArrayList<Score> socres;
	public String user_name;
	public String book_pic;
	public double com_score;
	public String book_id;
	public String book_name;
	public String create_at;

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof CommentArr) {
			CommentArr arr = (CommentArr) obj;
			if (this.id == arr.id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {

		return id * 3;
	}

}
