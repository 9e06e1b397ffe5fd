/*
 * Pairs a key with display text, so a spinner shows the text while code reads the key back from
 * the selected item.
 */
package com.pelbefen.kebang.vo;

public class SpinnerItem {

	private String key;
	private String value;

	public SpinnerItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/** ArrayAdapter 显示的文字 */
	@Override
	public String toString() {
		return value;
	}
}
