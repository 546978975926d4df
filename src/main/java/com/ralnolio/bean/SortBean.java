/*
 * Pairs a sort name with an id, both given at construction.
 */
package com.ralnolio.bean;

public class SortBean {
	public String sortName;
	public int id;
	
	public SortBean(String sortName, int id) {
		this.sortName = sortName;
		this.id = id;
	}
	
	

}
