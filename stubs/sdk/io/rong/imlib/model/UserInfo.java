// Stand-in for the RongCloud IM SDK's io.rong.imlib.model.UserInfo (not served by any registry).
package io.rong.imlib.model;

import android.net.Uri;

/**
 * Unlike the SDK's UserInfo, this stub has no getUserId or getName.
 */
public class UserInfo {
    private String userId;
    private String name;
    private Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }
}
