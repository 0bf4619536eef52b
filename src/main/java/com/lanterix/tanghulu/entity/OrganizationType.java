/*
 * Maps an organization type code to its Chinese label by index in the paired arrays; any other
 * code gives an empty string.
 */
package com.lanterix.tanghulu.entity;

public class OrganizationType {

	private static String[] STATUS_GET  = new String[]{"OrganizationType-1","OrganizationType-2","OrganizationType-3"};
	private static String[] STATUS_OUT  = new String[]{"有限合伙","资管计划","契约式基金"};
	
	public static String getDescription(String get){
		for(int i=0; i< STATUS_GET.length; i++){
			if(STATUS_GET[i].equals(get)){
				return STATUS_OUT[i];
			}
		}
		return "";
	}
}
