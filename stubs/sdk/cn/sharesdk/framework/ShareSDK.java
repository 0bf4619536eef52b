// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (ships only from its vendor's repository).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /** Nothing to set up: OnekeyShare hands the share to the system's share chooser. */
    public static void initSDK(Context context) {
    }
}
