package com.ralnolio.bean;

/**
 * One entry of the home category grid (InitKind). viewType 1 opens a book category, 2 a radio
 * category, 3 folds or unfolds the grid.
 */
public class KindImage {
	private int id;
	private int imageId;
	private String name;
	private int viewType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
