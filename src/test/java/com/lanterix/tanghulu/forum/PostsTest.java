/*
 * Drives the forum, team, union and product discussion screens end to end. A user is signed in, a
 * board or discussion tab is reached by tapping shown texts, and posts and replies are written
 * through their editor screens. Results are checked both on screen and in the server's stored
 * posts and files. The helpers at the end find views by text or id by walking the window's view
 * tree, skipping views that are not shown. They wait for asynchronous loads through waitFor before
 * acting. Each helper that opens a screen returns the activity the previous one started, so calls
 * must follow the app's own navigation order.
 */
package com.lanterix.tanghulu.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.front.FrontDiscussListActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.activity.team.GoodsBrowseActivity;
import com.lanterix.tanghulu.server.DocumentApi;
import com.lanterix.tanghulu.server.StubServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** J36–J43: posts of teams, unions, products and forum boards, their replies, edits and moderation. */
@Config(qualifiers = "w360dp-h780dp")
public class PostsTest extends JobTest {

    /**
     * Covers a board post with pictures, its validation order (title, then content), the board's
     * paging, and the forum tab surviving a broken board list.
     */
    @Test
    public void forumTabBoardTakesAPostWithPictures() throws Exception {
        MainActivity main = signIn("13500000001", "论坛一");
        FrontDiscussListActivity list = board(main, "新手入门");
        // The main screen's forum tab also lists this second board.
        shown(main, "理财交流");
        assertEquals("新手入门", text(list, R.id.head_title));
        click(list, R.id.btn_bottom);
        Activity create = next(list);
        assertEquals("我要发帖", text(create, R.id.head_title));
        pick(create);
        pick(create);
        pick(create);
        // The strip holds one tile per picture plus the add tile at its end, which pick clicks.
        LinearLayout strip = create.findViewById(R.id.linear_image);
        strip.getChildAt(0).performLongClick();
        // Three picks plus the add tile make 4 children, and the long click removes the first
        // picture, leaving 3: two pictures and the add tile.
        assertEquals(3, strip.getChildCount());
        click(create, R.id.head_btn_save);
        waitToast("请输入标题");
        type(create, R.id.et_title, "新人报到");
        click(create, R.id.head_btn_save);
        waitToast("请输入内容");
        type(create, R.id.et_content, "大家好");
        click(create, R.id.head_btn_save);
        waitToast("提交成功");
        assertTrue(create.isFinishing());
        // The stored PicUrl joins picture paths with ';', so the two remaining pictures split into
        // 2 paths.
        String[] pics = ((String) post("新人报到").get("PicUrl")).split(";");
        assertEquals(2, pics.length);
        // The second picture's upload is stored on the server under its path.
        assertNotNull(server.files.get(pics[1]));
        list = board(main, "新手入门");
        shown(list, "新人报到");
        // The board row shows the author's nickname as well as the title.
        shown(list, "论坛一");

        for (int i = 1; i <= 10; i++) // the first post goes to page 2
            postAs("13500000001", "/Forum/CreatePost", "PostType", "4", "DataId", list.getIntent().getStringExtra("ForumId"), "Title", "旧帖" + i);
        FrontDiscussListActivity board = board(main, "新手入门");
        PullToRefreshListView posts = board.findViewById(R.id.listview);
        shown(board, "旧帖10");
        // Inside whileOffline the pull-up fails. The next pull outside it must still ask for page
        // 2 rather than skip ahead.
        whileOffline(() -> pull(posts, true)); // a failed pull-up ends, and the next one asks for page 2 again
        pull(posts, true);
        // The adapter count includes two rows that are not posts. So 11 is the 10 newest posts
        // from page 1 plus the first post from page 2.
        assertEquals(11, posts.getRefreshableView().getAdapter().getCount() - 2);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(board);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(board); // back on the board: page 1 again
        // The reload after resume is asynchronous, so the test first waits for the count to leave
        // 11, then expects page 1 alone: 10 posts.
        waitFor(() -> posts.getRefreshableView().getAdapter().getCount() - 2 != 11);
        assertEquals(10, posts.getRefreshableView().getAdapter().getCount() - 2);
        MainActivity again = open(main.getIntent());
        // put returns the previous handler, which is kept so the finally block can put it back for
        // later tests.
        StubServer.Handler boards = server.handlers.put("/forum/forumlist", r -> {
            throw new IllegalStateException("维护中");
        });
        try { // an answer that is no JSON (a server error page): the tab opens without its boards
            click(again, R.id.rbtn5);
            // The tab has opened without its boards once its loading dialog closes after the
            // failed, non-JSON answer.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.handlers.put("/forum/forumlist", boards);
        }
    }

    /**
     * Covers reading a post with a picture, replying to the post and to a floor, and editing one's
     * own reply.
     */
    @Test
    public void readAPostReplyToItAndToAReplyAndEditTheReply() throws Exception {
        MainActivity main = signIn("13500000002", "楼主乙");
        FrontDiscussListActivity list = board(main, "私募问答");
        click(list, R.id.btn_bottom);
        Activity create = next(list);
        type(create, R.id.et_title, "怎么选私募");
        type(create, R.id.et_content, "求推荐");
        pick(create);
        click(create, R.id.head_btn_save);
        waitToast("提交成功");
        list = board(main, "私募问答");
        DiscussDetailsActivity details = open(list, "怎么选私募");
        shown(details, "楼主");
        shown(details, "求推荐");
        assertEquals("怎么选私募", text(details, R.id.head_title));
        // On a board post the author gets the edit button but not the lock button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_lock).getVisibility());
        ((ViewGroup) row(details, 0).findViewById(R.id.linear_imgs)).getChildAt(0).performClick();
        GoodsBrowseActivity browse = next(details);
        assertEquals("怎么选私募", text(browse, R.id.btn_delete));
        assertEquals(1, ((ViewPager) browse.findViewById(R.id.pager)).getAdapter().getCount());
        click(details, R.id.btn_submit);
        Activity reply = next(details);
        assertEquals("回复帖子内容", text(reply, R.id.tv_text));
        // An empty reply is refused before anything is sent.
        click(reply, R.id.head_btn_save);
        waitToast("请输入回复内容");
        type(reply, R.id.et_des, "沙发");
        click(reply, R.id.head_btn_save);
        waitToast("回复成功");

        // A different user signs in, so the replies below come from someone other than the author.
        list = board(signIn("13500000003", "跟帖丙"), "私募问答");
        details = open(list, "怎么选私募");
        // Row 1 is the first reply. Its answer button hides the top area and shows that floor's
        // number, 1, before the reply screen opens.
        row(details, 1).findViewById(R.id.tv_answer).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.relative_top).getVisibility());
        assertEquals("1", text(details, R.id.tv_num));
        reply = next(details);
        assertEquals("回复楼主内容", text(reply, R.id.tv_text));
        type(reply, R.id.et_des, "同意楼上");
        click(reply, R.id.head_btn_save);
        waitToast("回复成功");
        details = open(list, "怎么选私募");
        shown(details, "2楼");
        // The second reply is labelled as floor 2 and quotes floor 1's author.
        shown(details, "回复1# 楼主乙");
        // A user's own reply has no answer button but does have an edit button.
        assertEquals(View.GONE, row(details, 2).findViewById(R.id.tv_answer).getVisibility());
        row(details, 2).findViewById(R.id.tv_edit).performClick();
        Activity edit = next(details);
        assertEquals("编辑内容", text(edit, R.id.head_title));
        // The edit screen's text field starts empty, so saving at once gives the same empty-reply
        // toast.
        click(edit, R.id.head_btn_save);
        waitToast("请输入回复内容");
        type(edit, R.id.et_des, "改主意了");
        click(edit, R.id.head_btn_save);
        waitToast("回复成功");
        shown(open(list, "怎么选私募"), "改主意了");
    }

    /**
     * Covers editing a post: its content is carried into the editor, a picture is added and later
     * removed, and an empty title is refused.
     */
    @Test
    public void authorEditsThePost() throws Exception {
        MainActivity main = signIn("13500000004", "作者丁");
        FrontDiscussListActivity list = board(main, "投资心得");
        click(list, R.id.btn_bottom);
        Activity create = next(list);
        type(create, R.id.et_title, "定投心得");
        type(create, R.id.et_content, "坚持");
        pick(create);
        click(create, R.id.head_btn_save);
        waitToast("提交成功");
        // The first picture's stored path is kept, to check that an edit leaves existing pictures
        // under their old paths.
        String old = (String) post("定投心得").get("PicUrl");
        list = board(main, "投资心得");
        DiscussDetailsActivity details = open(list, "定投心得");
        // The editor is only filled from a loaded post, so the test waits for the content before
        // opening it.
        shown(details, "坚持"); // the post has loaded: the edit screen gets its texts and pictures
        click(details, R.id.btn_op);
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear_op).getVisibility());
        click(details, R.id.btn_edit);
        Activity edit = next(details);
        assertEquals("修改帖子", text(edit, R.id.head_title));
        assertEquals("坚持", text(edit, R.id.et_content));
        pick(edit);
        type(edit, R.id.et_title, "");
        click(edit, R.id.head_btn_save);
        waitToast("请输入标题");
        type(edit, R.id.et_title, "定投三年");
        click(edit, R.id.head_btn_save);
        waitToast("编辑成功");
        // After the edit the old path stays first and the newly picked picture is uploaded as the
        // second.
        String[] pics = ((String) post("定投三年").get("PicUrl")).split(";");
        assertEquals(old, pics[0]);
        assertNotNull(server.files.get(pics[1]));
        details = open(board(main, "投资心得"), "定投三年");
        shown(details, "坚持");
        click(details, R.id.btn_op);
        click(details, R.id.btn_edit);
        edit = next(details);
        ((LinearLayout) edit.findViewById(R.id.linear_image)).getChildAt(0).performLongClick(); // the first picture off
        click(edit, R.id.head_btn_save);
        waitToast("编辑成功");
        // With the first picture removed, PicUrl holds only the second path and no separator.
        assertEquals(pics[1], post("定投三年").get("PicUrl"));
    }

    /**
     * Covers a team captain's posts: captain marking, newest-first order, topping, locking against
     * replies, and deletion.
     */
    @Test
    public void captainListsTopsLocksAndHidesTeamPosts() throws Exception {
        MainActivity main = signIn("13500000005", "队长戊");
        String doc = (String) DocumentApi.addProduct(server, "讨论基金", "YGSM", "2", false).get("DocumentId");
        // The captain creates a team on a new product, so the team's discussion tab starts empty.
        postAs("13500000005", "/Group/CreateGroup", "DocumentId", doc, "Title", "讨论队", "Intro", "聊聊", "Price", "100");
        click(main, R.id.rbtn2);
        // Each post closes its editor, so the team screen is reopened for each title.
        for (String title : new String[]{"第一帖", "第二帖"}) {
            Activity teamPage = discussTab(main, "讨论队");
            // The id lookup returns the button on the visible tab, because hidden tabs hold views
            // with the same id.
            shown(teamPage, R.id.btn_bottom).performClick();
            Activity create = next(teamPage);
            type(create, R.id.et_title, title);
            type(create, R.id.et_content, title + "内容");
            click(create, R.id.head_btn_save);
            waitToast("提交成功");
        }
        Activity teamPage = discussTab(main, "讨论队");
        // Without topping, the newer post comes first in the list.
        assertEquals("第二帖", rowTitle(teamPage, 0, "第一帖", "第二帖"));
        assertEquals(View.VISIBLE, row(teamPage, shown(teamPage, "第一帖")).findViewById(R.id.iv_captain).getVisibility());
        DiscussDetailsActivity details = open(teamPage, "第一帖");
        click(details, R.id.btn_op);
        click(details, R.id.btn_top);
        waitToast("置顶成功");
        // After topping, the older post moves to row 0 on a freshly opened team screen.
        assertEquals("第一帖", rowTitle(discussTab(main, "讨论队"), 0, "第一帖", "第二帖"));
        click(details, R.id.btn_lock);
        waitToast("锁帖成功");
        click(details, R.id.btn_submit);
        Activity reply = next(details);
        type(reply, R.id.et_des, "还能回吗");
        click(reply, R.id.head_btn_save);
        // Once the post is locked, the server refuses the reply and the reply screen shows its
        // refusal.
        waitToast("该帖已锁定，不能回复");
        click(details, R.id.btn_delete);
        waitToast("删除成功");
        assertTrue(details.isFinishing());
        teamPage = discussTab(main, "讨论队");
        shown(teamPage, "第二帖");
        // After deletion the first post no longer appears on the reopened team screen, while the
        // second remains.
        assertNull(find(teamPage.getWindow().getDecorView(), "第一帖"));
    }

    /**
     * Covers posts on a union's discussion tab and on a product's detail page, and who gets the
     * top button on each.
     */
    @Test
    public void unionAndProductPosts() throws Exception {
        MainActivity main = signIn("13500000006", "会长己");
        postAs("13500000006", "/Sociaty/CreateSociaty", "Title", "讨论公会", "Intro", "一起聊");
        click(main, R.id.rbtn4);
        click(main, R.id.btn_union);
        Activity unions = next(main);
        // The union list's right-hand tab lists the union just created.
        click(unions, R.id.rbtn_right);
        Activity unionPage = discussTab(unions, "讨论公会");
        click(unionPage, R.id.btn_bottom);
        Activity create = next(unionPage);
        type(create, R.id.et_title, "公会公告");
        type(create, R.id.et_content, "周末聚会");
        click(create, R.id.head_btn_save);
        waitToast("提交成功");
        // A post made from a union page is stored with PostType 3.
        assertEquals(3, post("公会公告").get("PostType"));
        DiscussDetailsActivity details = open(discussTab(unions, "讨论公会"), "公会公告");
        // On the union's post, its creator sees the top button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_top).getVisibility());

        Intent product = new Intent(main, PlacementDetailsActivity.class).putExtra("documentId",
                (String) DocumentApi.addProduct(server, "产品讨论基金", "YGSM", "2", false).get("DocumentId"));
        Activity page = open(product);
        click(page, R.id.rbtn_discuss);
        // The create button only gets its click listener once the product page has loaded, so
        // clicking earlier would do nothing.
        waitFor(() -> page.findViewById(R.id.btn_create_discuss).hasOnClickListeners());
        click(page, R.id.btn_create_discuss);
        create = next(page);
        type(create, R.id.et_title, "收益如何");
        type(create, R.id.et_content, "想了解");
        click(create, R.id.head_btn_save);
        waitToast("提交成功");
        Activity page2 = open(product);
        click(page2, R.id.rbtn_discuss);
        // On a reopened product page, the new post appears with its author's nickname.
        shown(page2, "会长己");
        details = open(page2, "收益如何");
        shown(details, "想了解");
        // A product post offers no top button to its author.
        assertEquals(View.GONE, details.findViewById(R.id.btn_top).getVisibility());
    }

    /** The forum tab's board of that name, opened from the main screen. */
    private static FrontDiscussListActivity board(MainActivity main, String name) {
        // The forum tab is selected first, so the board name is found among the shown boards.
        click(main, R.id.rbtn5);
        tap(main, name);
        return next(main);
    }

    /** The team's or union's screen opened from the list showing its name, on its discussion tab once the screen
     *  has loaded (the tab marks the captain's posts only when it knows the captain). */
    private static Activity discussTab(Activity list, String name) {
        Activity a = open(list, name);
        // Waits until the screen shows this name and its discussion tab. Clicking the tab before
        // then would list posts without the captain marks.
        waitFor(() -> a.findViewById(R.id.rbtn_discuss).isShown() && name.equals(text(a, R.id.tv_name)));
        click(a, R.id.rbtn_discuss);
        return a;
    }

    /** Taps the row showing this text and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity a, String text) {
        // The row tapped is the one holding the first shown view with this text.
        tap(a, text);
        return next(a);
    }

    private static void tap(Activity a, String text) {
        // Rows inside an AdapterView have no click listener of their own, so they are clicked
        // through performItemClick at their position. Other views are clicked directly.
        View v = row(a, shown(a, text));
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> l = (AdapterView<?>) v.getParent();
            l.performItemClick(v, l.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
    }

    /** The list row or clickable view holding v. */
    private static View row(Activity a, View v) {
        // Climbs from the view to the first ancestor that either has a click listener or is a
        // direct child of an AdapterView, that is, a list row.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        return v;
    }

    /** Row i of the post screen: the post, then its replies. */
    private static View row(Activity details, int i) {
        // The post and its replies are added to the linear container as they load, so the test
        // waits until row i exists.
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.linear)).getChildCount() > i);
        return ((ViewGroup) details.findViewById(R.id.linear)).getChildAt(i);
    }

    /** The title of the list's row i, once the rows of these titles are shown. */
    private static String rowTitle(Activity a, int i, String... titles) {
        // Waiting for all the titles first makes sure the list has loaded before a position is
        // read.
        for (String t : titles)
            shown(a, t);
        // Position i + 1 skips the list's leading row, so i = 0 is the first post. Its item is a
        // map read by its "Title" key.
        return ((Map<?, ?>) ((PullToRefreshListView) shown(a, R.id.listview)).getRefreshableView()
                .getItemAtPosition(i + 1)).get("Title").toString();
    }

    private static View shown(Activity a, String text) {
        // A one-element array lets the lambda hand back the view it found.
        View[] found = new View[1];
        // Polls until a shown view with exactly this text exists.
        waitFor(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** The shown view with this id (the hidden tabs of a screen have views of the same ids). */
    private static View shown(Activity a, int id) {
        // Unlike the text lookup, this does not wait and returns null when no shown view has the
        // id.
        return find(a.getWindow().getDecorView(), id);
    }

    /** The shown view with this text (a String) or id (an Integer). */
    private static View find(View v, Object key) {
        // An Integer key only equals the boxed id and a String key only equals the text, so one
        // method serves both kinds of lookup. A match must be shown, which also excludes views
        // under hidden ancestors.
        if (v.isShown() && (key.equals(v.getId()) || v instanceof TextView && ((TextView) v).getText().toString().equals(key)))
            return v;
        // Children are searched depth first in order, so the first match in layout order is
        // returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), key);
            if (f != null)
                return f;
        }
        return null;
    }

    /** Adds a picture through the screen's picker: the add tile, then the gallery. */
    private static void pick(Activity a) throws Exception {
        LinearLayout strip = a.findViewById(R.id.linear_image);
        // The last child of the strip is the add tile, both when it is empty and after pictures
        // are added.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        // The gallery hands back a picture filled with red.
        fromGallery(a, Color.RED);
    }

    /** The stored post with this title. */
    private static Map<String, Object> post(String title) {
        // Returns the first stored post with this exact title, taken from the server's post list
        // rather than from the screen.
        for (Map<String, Object> p : DocumentApi.db(server).posts)
            if (p.get("Title").equals(title))
                return p;
        // A missing title fails the test with the title in its message.
        throw new AssertionError("no post " + title);
    }
}
