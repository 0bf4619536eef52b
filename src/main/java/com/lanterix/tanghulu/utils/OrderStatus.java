/*
 * Maps order status codes to display labels; the code numbers skip values, so array position, not
 * the number, links each code to its label.
 */
package com.lanterix.tanghulu.utils;

public class OrderStatus {

	private static String[] STATUS_GET = { "cancel",
			"OrderStatus-1", "OrderStatus-3", "OrderStatus-5", "OrderStatus-6",
			"OrderStatus-8", "OrderStatus-9", "OrderStatus-12","OrderStatus-13" };
	
	private static String[] STATUS_OUT = { "订单已取消","申请中",
			"已回访,协议寄送中", "协议上传成功，等待审核", "协议审核完成，请打保证金", 
			"等待审核保证金凭证 ", "等待主体合同打款", "等待打款合同金审核","订单已完成" };
	
		
	/**
	 * For example "OrderStatus-5" sits at index 3 and returns the fourth label, and "cancel" is
	 * index 0; unmatched input returns the empty string.
	 */
	public static String getDescription(String get) {

		for (int i = 0; i < OrderStatus.STATUS_GET.length; i++) {
			if (OrderStatus.STATUS_GET[i].equals(get)) {
				return OrderStatus.STATUS_OUT[i];
			}
		}
		return "";
	}

}
