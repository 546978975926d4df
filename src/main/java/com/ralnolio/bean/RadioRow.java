/*
 * Extends a radio issue with a bookmark and an author list, and inherits equality based on id.
 */
package com.ralnolio.bean;

import java.util.ArrayList;

public class RadioRow extends RadioArr {
	public MarkBean is_bookmark;
	public ArrayList<Boyin> author_arr;
	@Override
	public String toString() {
		return "RadioRow [author_arr=" + author_arr + ", toString()="
				+ super.toString() + "]";
	}
	
}
