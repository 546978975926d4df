/*
 * Holds one album's list entry: its name, url, pictures, category, book count, order and status.
 */
package com.ralnolio.bean;

/**
 *  专辑列表
 * 
 */
public class SpecialListBean extends BaseBean {

	public int id;
	public String name;
	public String spe_url; // 专辑的url
	public int category_id;
	public String spe_pic;
	public String cover_spe_pic;
	public int booknum;
	public int type;
	public int list_order;
	public int status;
	public long ctime;
}
