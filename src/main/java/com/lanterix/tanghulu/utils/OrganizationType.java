/*
 * Converts an organization type code such as "OrganizationType-3" into its display label.
 */
package com.lanterix.tanghulu.utils;

public class OrganizationType {

	private static String[] STATUS_GET = {"OrganizationType-1","OrganizationType-2","OrganizationType-3"};
	
//	OrganizationType	组织型式 :1为有限合伙，2为资管计划、3为契约式基金
	
	private static String[] STATUS_OUT = { "有限合伙", "资管计划","契约式基金" };

	/**
	 * Finds the code's index and returns the label at that index, so the two arrays must stay the
	 * same length and order; unknown or null gives the empty string.
	 */
	public static String getDescription(String get) {

		for (int i = 0; i < OrganizationType.STATUS_GET.length; i++) {
			if (OrganizationType.STATUS_GET[i].equals(get)) {
				return OrganizationType.STATUS_OUT[i];
			}
		}
		return "";
	}

}
