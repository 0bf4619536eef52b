/*
 * Maps an open-type code to its Chinese label by index in the paired arrays; other codes give an
 * empty string.
 */
package com.lanterix.tanghulu.entity;

public class OpenType {

	private static String[] STATUS_GET  = new String[]{"OpenType-1","OpenType-2"};
	private static String[] STATUS_OUT  = new String[]{"开放型","封闭型"};
	
	public static String getDescription(String get){
		for(int i=0; i< STATUS_GET.length; i++){
			if(STATUS_GET[i].equals(get)){
				return STATUS_OUT[i];
			}
		}
		return "";
	}
}
