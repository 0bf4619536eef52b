/*
 * Checks the three share buttons: the product page, the settings screen and the friends screen.
 * Each must open a chooser over ACTION_SEND with the app's name as the subject and a text that
 * ends with the configured share link. Once the saved configuration is emptied, the friends share
 * falls back to the app's built-in text and link.
 */
package com.lanterix.tanghulu.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bririvo.util.AndroidFile;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.server.DocumentApi;

import java.util.HashMap;

import org.junit.Test;

/** J76: the product, the app and my invitation go to the share sheet with the configured texts, or the code's own. */
public class ShareTest extends JobTest {

    /** The share sheet the activity opened last: a chooser over ACTION_SEND with the app's name and this text. */
    static void shared(Activity a, String text) {
        // The share must be the activity's next started intent, and it must be a chooser wrapping
        // the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("淘葫芦", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTheProductTheAppAndMyInvitation() {
        MainActivity main = signIn("13300001011", "分享甲");
        // Share texts use the configured link, so the test waits until the configuration with
        // ShareUrl has been saved.
        waitFor(() -> AndroidFile.readMapFromShare("appcfg", "appcfg").containsKey("ShareUrl"));
        // The link is appended to every share text after a single space.
        String url = " " + server.base() + "/docs/about.html";

        Object doc = DocumentApi.addProduct(server, "分享基金", "XSB", "2", false).get("DocumentId");
        PlacementDetailsActivity product = open(new Intent(main, PlacementDetailsActivity.class)
                .putExtra("documentId", (String) doc).putExtra("title", "分享基金"));
        click(product, R.id.head_btn_share_doc);
        shared(product, "我在淘葫芦发现了一款好产品，快来一起看看吧！" + url);

        click(main, R.id.rbtn3);
        click(main, R.id.tv_setting);
        Activity settings = next(main);
        click(settings, R.id.linear_friend);
        shared(settings, "淘葫芦是一款为成长型私募基金、专业投顾、三方理财机构搭建信息对接平台的全新APP。" + url);

        click(main, R.id.tv_friend);
        Activity friends = next(main);
        click(friends, R.id.head_btn_share);
        shared(friends, "我在用淘葫芦，注册时填写我的手机号为邀请码，一起赚取佣金吧！" + url);

        // After this, the friends share uses its built-in text and link, and the wording differs
        // from the configured invitation text.
        AndroidFile.saveMap2Share("appcfg", new HashMap<String, Object>(), "appcfg"); // no config loaded
        click(friends, R.id.head_btn_share);
        shared(friends, "果果宝是一款为成长型私募基金、专业投顾、三方理财机构搭建信息对接平台的全新APP。 http://www.share-invite.example");
    }
}
