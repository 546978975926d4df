/*
 * Holds two plain counts, bcount and rcount, and has no behavior.
 */
package com.ralnolio.bean;

public class Data {
	public int bcount;
	public int rcount;
}
