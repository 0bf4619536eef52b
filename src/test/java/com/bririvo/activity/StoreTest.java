/*
 * Robolectric tests of user-data persistence. The first saves a user map through BaseActivity,
 * reads it back, and inspects the raw AppFile entry. It then logs out and checks that the entry is
 * reset. The second round-trips a map through shared preferences with AndroidFile.
 */
package com.bririvo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririvo.util.AndroidFile;
import com.bririvo.util.AppFile;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user store of BaseActivity (putValueToFile/getValueFromFile through AppFile), and AndroidFile. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void userInfoIsKeptInAppFileAndRemovedOnLogout() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        // Establishes that a freshly created activity starts signed out, so the later isLogin
        // check shows what logOut did.
        assertFalse(activity.isLogin());
        Map<String, Object> user = new HashMap<>();
        user.put("UserId", "u1");
        activity.saveUserInfo(user);

        assertEquals("u1", activity.getUserInfo("UserId", String.class));
        // Reads the stored text directly, proving the value reached AppFile and not just memory.
        assertTrue(AppFile.read("_k_user_store_key").contains("u1"));
        activity.logOut();
        assertFalse(activity.isLogin());
        assertNull(activity.getUserInfo("UserId", String.class));
        // Logging out leaves the key holding an empty JSON object rather than removing it.
        assertEquals("{}", AppFile.read("_k_user_store_key"));
    }

    @Test
    public void mapsAreKeptInSharedPreferences() {
        // The activity is created but not kept; only the setup that its creation performs is
        // needed here.
        Robolectric.buildActivity(BaseActivity.class).create();
        // The map starts empty, so the read after saving shows the save itself.
        assertTrue(AndroidFile.readMapFromShare("appcfg", "appcfg").isEmpty());
        Map<String, Object> cfg = new HashMap<>();
        cfg.put("ShareAppToFriend", "推荐");
        AndroidFile.saveMap2Share("appcfg", cfg, "appcfg");

        // The non-ASCII value comes back unchanged after the round trip.
        assertEquals("推荐", AndroidFile.readMapFromShare("appcfg", "appcfg").getString("ShareAppToFriend"));
    }
}
