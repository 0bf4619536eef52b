// Stand-in for the RongCloud IM kit's io.rong.imkit.RongIM (not served by any registry): chats open the
// app's own chat screen (TalkListActivity), and user details come from the provider the app installs.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanterix.tanghulu.activity.social.TalkListActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Nothing to start: the chat runs through the app's own server endpoints. */
    public static void init(Context context) {
    }

    /** There is no separate IM server to connect to. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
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
