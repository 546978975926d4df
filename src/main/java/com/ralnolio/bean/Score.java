/*
 * One typed score, with its type number and typename.
 */
package com.ralnolio.bean;

public class Score {

	public int type;
	public double score;
	public String typename;
}
