/*
 * Maps a category code to its Chinese label through two arrays paired by index; an unknown or null
 * code gives an empty string.
 */
package com.lanterix.tanghulu.entity;

public class CategoryType {

	private static String[] STATUS_GET  = new String[]{"YGSM","XSB","VCPE","DZBG","OTHER"};
	private static String[] STATUS_OUT  = new String[]{"阳光私募","新三板","VC/PE","定增/并购","其他"};
	
	public static String getDescription(String get){
		for(int i=0; i< STATUS_GET.length; i++){
			if(STATUS_GET[i].equals(get)){
				return STATUS_OUT[i];
			}
		}
		return "";
	}
}
