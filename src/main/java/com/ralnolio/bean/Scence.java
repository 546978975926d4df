package com.ralnolio.bean;

/**
 * A listening scene (ScenceRowsActivity's drop-down): its id and its name.
 */
public class Scence {
	public int id;
	public String typename;

	public Scence(int id, String typename) {
		this.id = id;
		this.typename = typename;
	}
}
