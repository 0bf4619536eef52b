/*
 * Keeps a counter and an image path as static, process-wide mutable state.
 */
package com.quanotra.ui;

public class SaveDategram {
    /*** 数据保存****/
    public static int y = 0;
    /**
     * 圆形头像保存
     */
    public static String sdImage = "";
}
