package com.ralnolio.bean;

/**
 * A radio category of the drop-down in RadioRowsActivity. BaseListActivity reads id and typename.
 */
public class RadioType {
	public int id;
	public int type_id;
	public String typename;

	public RadioType() {
	}

	public RadioType(int id, String typename) {
		this.id = id;
		this.typename = typename;
	}
}
