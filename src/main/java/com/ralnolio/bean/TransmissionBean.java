/*
 * Holds a summary of a book or an issue, with type telling which; toString prints id but leaves
 * out desc.
 */
package com.ralnolio.bean;

public class TransmissionBean extends BaseBean {

	public String name;
	public String authorName;
	public int type;            //0书籍 1期刊
	public double score;
	public String pic;
	public int section;
	public String desc;

	
	@Override
	public String toString() {
		return "TransmissionBean [name=" + name + ", id = " + id + ", authorName=" + authorName + ", type=" + type + ", score=" + score + ", pic=" + pic + ", section=" + section + "]";
	}

}
