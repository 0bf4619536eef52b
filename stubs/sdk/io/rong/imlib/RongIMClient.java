// Stand-in for the RongCloud IM SDK's io.rong.imlib.RongIMClient (not served by any registry):
// only the callback type RongIM.connect takes.
package io.rong.imlib;

public class RongIMClient {
    public static abstract class ConnectCallback {
    }
}
