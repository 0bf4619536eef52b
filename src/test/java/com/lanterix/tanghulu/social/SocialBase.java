package com.lanterix.tanghulu.social;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.fragment.SocialFragment;

import java.util.Map;

/** Steps shared by the social tests: the social tab's pages, list rows and their texts. */
abstract class SocialBase extends JobTest {

    static String uid(Map<String, Object> user) {
        return (String) user.get("UserId");
    }

    /** Opens the main screen's social tab, then its page under the given radio button; returns that page. */
    static View tab(MainActivity main, int page) {
        // rbtn4 opens the social tab, which is fragment 3 of MainActivity.
        click(main, R.id.rbtn4);
        SocialFragment social = (SocialFragment) main.fragments.get(3);
        social.getView().findViewById(page).performClick();
        // Its pages are 0 for friends and 1 for talks. Any other id maps to page 2.
        int i = page == R.id.rbtn_friend ? 0 : page == R.id.rbtn_talk ? 1 : 2;
        return social.fragments.get(i).getView();
    }

    /** The user's last notice of this type on the server, or null. */
    static Map<String, Object> notice(String userId, int type) {
        Map<String, Object> last = null;
        // Every notice is scanned and the last match is kept, so a later notice of the same type
        // wins. Type is compared with an Integer, so a value stored as any other type never
        // matches.
        for (Map<String, Object> n : server.notices)
            if (userId.equals(n.get("ToUserId")) && n.get("Type").equals(type))
                last = n;
        return last;
    }

    /** Touches the letter bar at its top ("A"). */
    static void touchBar(View root) {
        root.findViewById(R.id.sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
    }

    static ListView list(View root, int id) {
        View v = root.findViewById(id);
        // Pull-to-refresh wraps the ListView, and the rows live in its refreshable view.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The number of data rows (headers and footers aside). */
    static int rows(ListView lv) {
        // The adapter count includes headers and footers. A list with no adapter yet counts as
        // having no rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The shown texts of the list's row at an adapter position, joined by spaces. */
    static String texts(ListView lv, int position) {
        // A fresh view is made (null convertView), so no earlier binding leaks in. Positions
        // include headers.
        return texts(lv.getAdapter().getView(position, null, lv)).trim();
    }

    static String texts(View v) {
        // Hidden or gone views and empty TextViews add nothing. Each text gets a trailing space,
        // which the caller trims.
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + " ";
        String s = "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
