// Stand-in for the RongCloud IM SDK's io.rong.imlib.RongIMClient (not served by any registry):
// only the callback types RongIM.connect and RongIM.sendMessage take.
package io.rong.imlib;

public class RongIMClient {
    /**
     * No methods here, unlike RongCloud's ConnectCallback.
     */
    public static abstract class ConnectCallback {
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess();

        public abstract void onError(String message);
    }
}
