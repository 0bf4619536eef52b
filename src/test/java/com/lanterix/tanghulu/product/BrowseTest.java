/*
 * Exercises the product lists on the main screen: category pages with load-more, pull-to-refresh
 * and the sort dialog, the advert pager, and the search screen with its history. Products are
 * seeded into the stub server before sign-in, and assertions find rows by their text. The sort
 * choice lives in the static ProductFragment.ORDER, so the @After hook resets it after each test.
 * pull sends a raw touch drag, so refresh is reached through the list's own gesture handling.
 */
package com.lanterix.tanghulu.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.HtmlViewActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.AgentAuthActivity;
import com.lanterix.tanghulu.activity.placement.SearchProductActivity;
import com.lanterix.tanghulu.fragment.ProductFragment;
import com.lanterix.tanghulu.server.DocumentApi;
import com.lanterix.tanghulu.server.StubServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J06 browse products, J07 sort them, J08 search them. */
public class BrowseTest extends ProductTest {

    /**
     * JUnit runs this after every test, passed or failed.
     */
    @After
    public void order() {
        ProductFragment.ORDER = "0"; // the sort is shared by every page, and kept by the class
    }

    /**
     * Down, move and up events are sent 50 ms apart at x = 0, and all share t as their down time,
     * as one gesture needs. A drag from 0 to 2000 at the top of the list is a pull-down.
     */
    static void pull(ListView list, float from, float to) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, from, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, to, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, to, 0));
    }

    @Test
    public void browseCategoriesAdsAndPages() {
        // Eleven products in one category: ten fill the first page and the eleventh needs a
        // load-more.
        for (int i = 1; i <= 11; i++)
            DocumentApi.addProduct(server, "葫芦往期产品" + i, "OTHER", "4", false);
        MainActivity main = signIn("13900005101", "浏览者");
        ListView chosen = rows((ListView) main.findViewById(R.id.listview), 3);
        View row = row(chosen, "葫芦成长VC基金");
        assertTrue(texts(row).containsAll(java.util.Arrays.asList("300万", "5.2%", "认证后可见", "60%")));

        ViewPager ads = (ViewPager) main.findViewById(R.id.adv_pager);
        assertEquals(2, ads.getAdapter().getCount());
        assertTrue(texts(main).contains("新手理财节"));
        ads.getChildAt(0).performClick();
        // Tapping the first advert starts the HTML screen with that advert's page under loadurl.
        assertEquals(server.base() + "/ad/1.html", started(main, HtmlViewActivity.class).getStringExtra("loadurl"));

        ListView other = page(main, 5);
        rows(other, 11);
        assertEquals(12, other.getCount()); // header, 10 rows, footer
        whileOffline(() -> { // a load-more that fails is asked for again the next time
            scrollToEnd(other);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        scrollToEnd(other);
        // at gives a row's list position, with the header at 0. Page 1 holds products 11 down to 2
        // at positions 1 to 10, so product 1 from page 2 lands at 11.
        waitFor(() -> at(other, "葫芦往期产品1") > 0);
        assertEquals(11, at(other, "葫芦往期产品1")); // the second page is added below the first
        assertEquals(1, at(other, "葫芦往期产品11"));
        click(main, R.id.head_btn_order);
        shadowOf(dialog()).clickOnItem(0); // J07 after a load-more: page 1 again, in the chosen order
        // Back to 12 items: header, ten rows of page 1 and footer.
        waitFor(() -> other.getCount() == 12);
        // The twelfth product exists only on the server until the list refreshes.
        DocumentApi.addProduct(server, "葫芦往期产品12", "OTHER", "4", false);
        // The list is scrolled back to its top, in at most 50 steps, so the drag below starts a
        // refresh rather than a scroll.
        for (int i = 0; i < 50 && other.canScrollList(-1); i++)
            other.scrollListBy(-100);
        idle();
        pull(other, 0, 2000);
        assertEquals(other.getAdapter().getCount(), other.getCount()); // told at once that the refresh cleared it
        waitFor(() -> row(other, "葫芦往期产品12") != null);
        assertEquals(12, other.getCount()); // a refresh shows page 1 again, newest first

        // This user is not authenticated, so tapping a product shows a notice popup; its positive
        // button starts agent authentication and closes the popup.
        row(other, "葫芦往期产品12").performClick();
        PopupWindow notice = popup();
        notice.getContentView().findViewById(R.id.btn_positive).performClick();
        started(main, AgentAuthActivity.class);
        assertFalse(notice.isShowing());
    }

    @Test
    public void sortReloadsTheShownPage() {
        MainActivity main = authed("13900005102", "排序者");
        ListView chosen = rows((ListView) main.findViewById(R.id.listview), 3);
        // Position 1 is the first row after the header; in the default order it holds the steady
        // fund.
        assertTrue(texts(chosen.getAdapter().getView(1, null, chosen)).contains("葫芦阳光稳健一期"));
        assertNotNull(row(chosen, "2.50%"));
        click(main, R.id.head_btn_order);
        assertEquals("排序", shadowOf(dialog()).getTitle());
        shadowOf(dialog()).clickOnItem(1); // 按最大返佣
        // The first row changes only when the reload in the new order arrives, and the chosen item
        // index is kept in ORDER as "1".
        waitFor(() -> chosen.getCount() > 3 && texts(chosen.getAdapter().getView(1, null, chosen)).contains("葫芦成长VC基金"));
        assertEquals("1", ProductFragment.ORDER);

        // The list's parent frame holds only the list while products show, and an empty-result
        // notice is added to it as a second child.
        ViewGroup frame = (ViewGroup) chosen.getParent();
        // put returns the handler it replaces, and the finally block restores it so the steps
        // after the loop get products again.
        StubServer.Handler list = server.handlers.put("/document/getrecommendlist", r -> new ArrayList<>());
        try {
            for (int i = 0; i < 2; i++) { // two empty answers show one notice
                click(main, R.id.head_btn_order);
                shadowOf(dialog()).clickOnItem(0);
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
            // Two children, the list and one notice, although two empty answers came.
            assertEquals(2, frame.getChildCount());
        } finally {
            server.handlers.put("/document/getrecommendlist", list);
        }
        click(main, R.id.head_btn_order);
        shadowOf(dialog()).clickOnItem(0);
        rows(chosen, 3);
        assertEquals(1, frame.getChildCount()); // the products replace the notice
    }

    @Test
    public void searchWithHistory() {
        // Ten products match the first search term.
        for (int i = 1; i <= 10; i++)
            DocumentApi.addProduct(server, "葫芦莲花" + i, "LH", "1", false);
        MainActivity main = signIn("13900005103", "搜索者");
        click(main, R.id.head_btn_search_icon);
        SearchProductActivity search = next(main);
        EditText box = (EditText) search.findViewById(R.id.head_et_search);
        assertEquals("搜索产品", box.getHint().toString());
        // Submitting an empty box from the keyboard gives the enter-something toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitToast("请输入搜索内容");

        box.setText("莲花");
        click(search, R.id.head_btn_search);
        ListView found = rows(((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView(), 10);
        // An offline pull fails, and then a pull-up asks for the next page of the same search.
        whileOffline(() -> pull(search.findViewById(R.id.listview), true));
        pullUp((PullToRefreshListView) search.findViewById(R.id.listview));
        box.setText("成长");
        click(search, R.id.head_btn_search); // a new search starts at page 1
        // The list settles at three items with the growth fund among them, and the history panel
        // stays hidden while the box has text.
        waitFor(() -> found.getCount() == 3 && row(found, "葫芦成长VC基金") != null);
        assertEquals(View.GONE, search.findViewById(R.id.linear_history).getVisibility());
        box.setText("没有这种产品");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term with no match shows the blank view.
        waitFor(() -> search.findViewById(R.id.blank).getVisibility() == View.VISIBLE);

        box.setText("");
        // Clearing the box brings the history back, with the three terms in the order they were
        // searched.
        assertEquals(View.VISIBLE, search.findViewById(R.id.linear_history).getVisibility());
        assertEquals("[莲花, 成长, 没有这种产品]", texts(search.findViewById(R.id.linear_list)).toString());
        // History entries are tagged with their own text. Tapping one puts it back in the box and
        // runs that search again, which hides the blank view.
        search.findViewById(R.id.linear_list).findViewWithTag("成长").performClick();
        assertEquals("成长", box.getText().toString());
        waitFor(() -> row(found, "葫芦成长VC基金") != null && search.findViewById(R.id.blank).getVisibility() == View.GONE);
        row(found, "葫芦成长VC基金").performClick(); // not authenticated: the notice, over this screen
        popup().getContentView().findViewById(R.id.btn_negative).performClick();
        // The negative button only dismisses the popup and starts nothing.
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        click(search, R.id.linear_clear);
        // Clearing the history removes every entry view.
        assertEquals(0, ((android.view.ViewGroup) search.findViewById(R.id.linear_list)).getChildCount());
    }
}
