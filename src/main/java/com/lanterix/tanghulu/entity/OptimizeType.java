/*
 * Maps an optimize flag code to 是 or 否 by index in the paired arrays; other codes give an empty
 * string.
 */
package com.lanterix.tanghulu.entity;

public class OptimizeType {

	private static String[] STATUS_GET  = new String[]{"IsOptimize-1","IsOptimize-2"};
	private static String[] STATUS_OUT  = new String[]{"是","否"};
	
	public static String getDescription(String get){
		for(int i=0; i< STATUS_GET.length; i++){
			if(STATUS_GET[i].equals(get)){
				return STATUS_OUT[i];
			}
		}
		return "";
	}
}
