package com.galriren.utils;

/**
 * A spinner entry: the key that the program stores and the text that the spinner shows.
 */
public class SpinnerUtils {

	/**
	 * getKey is what getIdSpinnerUtilsKey matches; value is only shown.
	 */
	private String key;
	private String value;

	public SpinnerUtils(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/** ArrayAdapter shows this text in the spinner. */
	@Override
	public String toString() {
		// Without this override the spinner would show the object's default text.
		return value;
	}

}
