package com.ralnolio.bean;

/**
 * A book sub-category, parsed from the "bookTypeNext" array of get_book_type_next. The drop-down
 * skips a category it already holds, so two BookTypes are equal when their tag_id matches.
 */
public class BookType {
	public int tag_id;
	public String tag_name;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BookType) {
			return tag_id == ((BookType) obj).tag_id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tag_id;
	}
}
