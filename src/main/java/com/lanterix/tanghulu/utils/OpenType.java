/*
 * Converts an open-type code such as "OpenType-1" into its display label.
 */
package com.lanterix.tanghulu.utils;

public class OpenType {

	private static String[] STATUS_GET = { "OpenType-1", "OpenType-2" };
	private static String[] STATUS_OUT = { "开放型","封闭型" };//OpenType	开放/封闭,1为开放型，2为封闭型
		
	/**
	 * Returns the label at the matching index of the parallel arrays, or the empty string for an
	 * unknown or null code.
	 */
	public static String getDescription(String get) {

		for (int i = 0; i < OpenType.STATUS_GET.length; i++) {
			if (OpenType.STATUS_GET[i].equals(get)) {
				return OpenType.STATUS_OUT[i];
			}
		}
		return "";
	}

}
