/*
 * Entry holding an author_name and a boyin_img, keyed by the inherited id.
 */
package com.ralnolio.bean;

public class Boyin extends BaseBean{
	public String author_name;
	public String boyin_img;
}
