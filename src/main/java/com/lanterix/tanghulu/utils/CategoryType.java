/*
 * Maps a category code to its display label by the position the two parallel arrays share.
 */
package com.lanterix.tanghulu.utils;

public class CategoryType {

	private static String[] STATUS_GET = { "YGSM", "XSB", "VCPE", "DZBG" };

//	0：阳光私募
//	1：新三板
//	2：VC/PE
//	3：定增/并购
	
	private static String[] STATUS_OUT = { "阳光私募", "新三板", "VC/PE",
			"定增/并购" };

	/**
	 * Scans the codes in order and returns the label at the same index; an unknown or null code
	 * gives the empty string.
	 */
	public static String getDescription(String get) {

		for (int i = 0; i < CategoryType.STATUS_GET.length; i++) {
			if (CategoryType.STATUS_GET[i].equals(get)) {
				return CategoryType.STATUS_OUT[i];
			}
		}
		return "";
	}

}
