/*
 * Maps a status code "1" to "4" to its Chinese label by index in the paired arrays; other codes
 * give an empty string.
 */
package com.lanterix.tanghulu.entity;

public class DocumentStatus {

	private static String[] STATUS_GET  = new String[]{"1","2","3","4"};
	private static String[] STATUS_OUT  = new String[]{"即将开启","进行中","暂停","完成"};
	
	public static String getDescription(String get){
		for(int i=0; i< STATUS_GET.length; i++){
			if(STATUS_GET[i].equals(get)){
				return STATUS_OUT[i];
			}
		}
		return "";
	}
}
