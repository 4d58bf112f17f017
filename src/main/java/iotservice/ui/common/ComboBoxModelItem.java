/*
 * Combo boxes draw an item with toString, so display is what appears, while getValue returns the
 * value behind it.
 */
package iotservice.ui.common;

/**
 * A combo box entry: the value kept and the text shown.
 */
public class ComboBoxModelItem<T> {
	private T value;
	private String display;

	public ComboBoxModelItem() {
	}

	public ComboBoxModelItem(T value, String display) {
		this.value = value;
		this.display = display;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return display;
	}
}
