/*
 * Turns a document status code, one of the strings "1" to "4", into its display label.
 */
package com.lanterix.tanghulu.utils;

public class DocumentStatus {

	private static String[] STATUS_GET = { "1", "2", "3", "4" };
	
//	0：即将开启
//	1：进行中
//	2：暂停
//	3：完成
	
	
	private static String[] STATUS_OUT = { "即将开启", "进行中", "暂停", "完成" };

	/**
	 * Linear search over the codes: for example "2" matches index 1 and returns the second label,
	 * and any other input returns the empty string.
	 */
	public static String getDescription(String get) {

		for (int i = 0; i < DocumentStatus.STATUS_GET.length; i++) {
			if (DocumentStatus.STATUS_GET[i].equals(get)) {
				return DocumentStatus.STATUS_OUT[i];
			}
		}
		return "";
	}

}
