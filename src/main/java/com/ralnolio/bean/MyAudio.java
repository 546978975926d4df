/*
 * Plain data holder for one audio entry, whose public fields callers set directly. The
 * five-argument constructor sets only the id, names, index and status, and leaves every other
 * field at its Java default: 0, false or null.
 */
package com.ralnolio.bean;

public class MyAudio extends BaseBean {
	public int r_id;
	public String article_name;
	public String boyin_name;
	public int article_index;
	public int status;
	public int step;
	public int create_at;
	public int modify_at;
	public String audio;
	public int duration;
	public boolean is_upload;
	public boolean is_sync;
	public int curPrecent;

	public MyAudio() {
		super();
	}

	public MyAudio(int r_id, String article_name, String boyin_name,
			int article_index, int status) {
		super();
		this.r_id = r_id;
		this.article_name = article_name;
		this.boyin_name = boyin_name;
		this.article_index = article_index;
		this.status = status;
	}

}
