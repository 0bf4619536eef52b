/*
 * Converts an optimize code such as "IsOptimize-2" into its display label.
 */
package com.lanterix.tanghulu.utils;

public class OptimizeType {

	private static String[] STATUS_GET = { "IsOptimize-1", "IsOptimize-2" };
	private static String[] STATUS_OUT = { "是", "否" }; //	IsOptimize	是否优化:1为是，2为否
	

	/**
	 * Returns the label at the matching index of the parallel arrays, or the empty string for an
	 * unknown or null code.
	 */
	public static String getDescription(String get) {

		for (int i = 0; i < OptimizeType.STATUS_GET.length; i++) {
			if (OptimizeType.STATUS_GET[i].equals(get)) {
				return OptimizeType.STATUS_OUT[i];
			}
		}
		return "";
	}

}
