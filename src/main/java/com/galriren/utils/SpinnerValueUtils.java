package com.galriren.utils;

/**
 * A spinner entry for fixed choices whose key is a value written as text (e.g. "0".."3"): the
 * spinner shows the text, the program stores the key.
 */
public class SpinnerValueUtils {

	/**
	 * getKey is what getIdSpinnerValueUtilsKey matches; value is only shown.
	 */
	private String key;
	private String value;

	public SpinnerValueUtils(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	/** ArrayAdapter shows this text in the spinner. */
	@Override
	public String toString() {
		// Without this override the spinner would show the object's default text.
		return value;
	}

}
