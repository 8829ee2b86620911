package com.galriren.impresion;

/**
 * UnifiedPOS escape sequences that ImpresionBixolonBT_V2 puts ahead of the text it sends to
 * POSPrinter.printNormal: ESC '|' followed by the code of each index that printText uses
 * (0 normal; 1, 2, 3, 33 fonts A, B, C, D; 4, 5, 6 left, center, right; 7 bold; 9 underline;
 * 11 reverse; 17 to 24 height x1 to x8; 25 to 32 width x1 to x8).
 */
class EscapeSequence {

	static final String ESCAPE_CHARACTERS = "\u001B|";

	/**
	 * Any index not listed, such as 8 or 10, gives an empty string, so callers can append the
	 * result without checking it.
	 */
	static String getString(int index) {
		String code;
		// For example, index 18 gives ESC "|2vC" (double height) and index 26 gives ESC "|2hC"
		// (double width).
		if (index >= 17 && index <= 24) {
			code = (index - 16) + "vC";
		} else if (index >= 25 && index <= 32) {
			code = (index - 24) + "hC";
		} else {
			switch (index) {
				case 0: code = "N"; break;
				case 1: code = "1fT"; break;
				case 2: code = "2fT"; break;
				case 3: code = "3fT"; break;
				// Index 33 is font 4, which lies outside the 1 to 3 run.
				case 33: code = "4fT"; break;
				case 4: code = "lA"; break;
				case 5: code = "cA"; break;
				case 6: code = "rA"; break;
				case 7: code = "bC"; break;
				case 9: code = "uC"; break;
				case 11: code = "rvC"; break;
				default: return "";
			}
		}
		return ESCAPE_CHARACTERS + code;
	}
}
