// Stand-in for the RongCloud IM kit's io.rong.imkit.RongIM (not served by any registry): chats open the
// app's own chat screen (TalkListActivity), and user details come from the provider the app installs.
// The IM service that carries messages is played by the stand-in server at the app's apiUrl (/im/send):
// it keeps them for /Session/MessageList and tells the receiver with notice 1000.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.activity.social.TalkListActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static String token;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Nothing to start: the chat runs through the app's own server endpoints. */
    public static void init(Context context) {
    }

    /** Keeps the token that names this user to the IM service. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        // The callback is never called, unlike RongCloud's connect, which reports success or
        // failure through it.
        RongIM.token = token;
    }

    /** Sends a text message to targetId in a private chat; the callback runs on the main thread. */
    public void sendMessage(String targetId, String text, final RongIMClient.SendMessageCallback callback) {
        PathMap args = new PathMap();
        args.put("token", token);
        args.put("targetId", targetId);
        args.put("content", text);
        HttpKit.create(HttpKit.PLATFORM.OTHER).post("/im/send", args, new HttpPathMapResp() {
            @Override
            public void success(PathMap result) {
                callback.onSuccess();
            }

            @Override
            public void fail(HttpError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored and nothing is cached.
        userInfoProvider = provider;
    }

    /** Opens the chat with targetUserId; its cover comes from the installed user-info provider, if any. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Intent intent = new Intent(context, TalkListActivity.class);
        intent.putExtra("friendUserId", targetUserId);
        intent.putExtra("name", title);
        if (userInfoProvider != null) {
            UserInfo user = userInfoProvider.getUserInfo(targetUserId);
            Uri portrait = user != null ? user.getPortraitUri() : null;
            if (portrait != null) {
                intent.putExtra("cover", portrait.toString());
            }
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
