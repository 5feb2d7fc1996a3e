package com.zalvorio.ilahidinletisi;

/** One row of the list: a hymn's title. */
public class RowItem {

	private final String title;

	public RowItem(String title) {
		this.title = title;
	}

	/** The adapter shows this text in the row. */
	@Override
	public String toString() {
		return title;
	}
}
