/*
 * Covers friends, notices and chat. Users and relations are seeded directly on the server, and
 * each user then signs in through the app to act. Tests move between users by signing in again,
 * and each screen is checked against both its visible text and the server's records: friendships,
 * notices with their types and status, and orders. Type 1 notices are friend requests. Accepting
 * one gives the requester a type 4 notice, and refusing gives a type 2 notice. The order helper
 * adds approved orders straight to the server's list, so a profile has history without driving the
 * order screens.
 */
package com.lanterix.tanghulu.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.PersonalInforActivity;
import com.lanterix.tanghulu.activity.social.TalkListActivity;
import com.lanterix.tanghulu.activity.team.SearchFriendActivity;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.DocumentApi;
import com.lanterix.tanghulu.server.SocialApi;
import com.lanterix.tanghulu.server.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Friends, notices and chat (J44–J51): two or three users, each signed in through the app. */
public class FriendsTest extends SocialBase {

    @Test
    public void friendsSortedByPinyin() throws Exception {
        String me = uid(AccountApi.addUser(server, "13400000001", "secret12", "甲"));
        String[] names = {"王五", "1号", "Amy", "李四"};
        for (int i = 0; i < names.length; i++)
            SocialApi.befriend(server, me, uid(AccountApi.addUser(server, "1340000001" + i, "secret12", names[i])));
        cover(server.userByPhone("13400000013"));
        MainActivity main = signIn("13400000001", "甲");
        ListView talks = list(tab(main, R.id.rbtn_talk), R.id.listview);
        // Both rows' positions are looked up so one row's view can be reused to draw the other.
        int li = UnionsTest.row(talks, "李四"), wang = UnionsTest.row(talks, "王五");
        assertFalse(red(reuse(talks, li, wang))); // 王五 has no cover: not 李四's in the reused row
        View friends = tab(main, R.id.rbtn_friend);
        touchBar(friends); // before the list has come: no row to jump to
        ListView lv = list(friends, R.id.country_lvcountry);
        waitFor(() -> rows(lv) == 4);
        // Pulling to refresh while offline must leave the four loaded rows in place.
        whileOffline(() -> pull((PullToRefreshListView) friends.findViewById(R.id.country_lvcountry), false));
        // Rows are grouped by the first letter of the name's pinyin. A name that starts with a
        // digit goes under '#' after the letters, and the header takes position 0.
        assertEquals("A Amy LV1", texts(lv, 1));
        assertEquals("L 李四 LV1", texts(lv, 2));
        assertEquals("W 王五 LV1", texts(lv, 3));
        assertEquals("# 1号 LV1", texts(lv, 4));
        View bar = friends.findViewById(R.id.sidrbar);
        // If the side bar has 27 equal slots, y at 22.5/27 of its height is the middle of slot 22,
        // and the assertion shows that slot is W.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
        assertEquals("W", text(friends, R.id.dialog));
        assertEquals(3, lv.getSelectedItemPosition());
        // Position 2 is 李四 in the sorted list above.
        lv.performItemClick(null, 2, 0);
        PersonalInforActivity p = next(main);
        waitFor(() -> "李四".equals(text(p, R.id.tv_name)));
        assertEquals(View.VISIBLE, p.findViewById(R.id.linear_friend).getVisibility());
    }

    @Test
    public void findUserAndSendRequest() {
        Map<String, Object> b = AccountApi.addUser(server, "13400000021", "secret12", "乙");
        String doc = (String) DocumentApi.addProduct(server, "乙的产品", "YGSM", "2", false).get("DocumentId");
        String team = postAs("13400000021", "/Group/CreateGroup", "Title", "乙队", "Price", "100", "DocumentId", doc);
        // Two approved orders for 乙: a personal one of 30 and a team one of 50, with ids o30 and
        // o50.
        order(uid(b), "", 30);
        order(uid(b), team, 50);
        MainActivity main = signIn("13400000020", "甲");
        tab(main, R.id.rbtn_friend).findViewById(R.id.tv_newfriend).performClick();
        SearchFriendActivity search = next(main);
        click(search, R.id.head_btn_search);
        waitToast("请输入搜索内容");
        type(search, R.id.head_et_search, "99999999");
        click(search, R.id.head_btn_search);
        // An id that matches no user gives a toast, not an empty list.
        waitToast("用户不存在");
        type(search, R.id.head_et_search, uid(b));
        click(search, R.id.head_btn_search);
        ListView lv = list(search.getWindow().getDecorView(), R.id.listview);
        waitFor(() -> rows(lv) == 1);
        assertTrue(texts(lv, 1).contains("乙"));
        type(search, R.id.head_et_search, "");
        assertEquals(2, ((LinearLayout) search.findViewById(R.id.linear_list)).getChildCount());
        lv.performItemClick(null, 1, 0);
        PersonalInforActivity p = next(search);
        waitFor(() -> "乙".equals(text(p, R.id.tv_name)));
        assertEquals("用户详情", text(p, R.id.head_title));
        // 乙 has captained one team with no success, which gives the 0% rate.
        assertEquals("共担任1次队长,成功率0%", text(p, R.id.tv_captain_des));
        assertEquals("还未参加组队", text(p, R.id.tv_member_des));
        LinearLayout orders = (LinearLayout) p.findViewById(R.id.linear);
        // The team order is listed before the personal one, and each amount is shown with two
        // decimals.
        assertEquals("乙队 " + StubServer.now().substring(0, 10) + " 50.00 个人报单 30.00", texts(orders).trim());
        orders.getChildAt(1).performClick();
        // The second child is the personal order, whose id the order helper built as "o30".
        assertEquals("o30", shadowOf(p).getNextStartedActivity().getStringExtra("OrderId"));
        assertEquals(View.GONE, p.findViewById(R.id.linear_friend).getVisibility());
        click(p, R.id.btn_add);
        waitToast("好友请求已经发出，请等待对方同意");
        // The request becomes a type 1 notice to 乙, whose DataId is the requester's id.
        assertEquals(uid(server.userByPhone("13400000020")), notice(uid(b), 1).get("DataId"));
    }

    @Test
    public void acceptRefuseAndDelete() {
        Map<String, Object> a = AccountApi.addUser(server, "13400000030", "secret12", "甲");
        Map<String, Object> c = AccountApi.addUser(server, "13400000032", "secret12", "丙");
        String b = uid(AccountApi.addUser(server, "13400000031", "secret12", "乙"));
        // Two friend requests reach 乙, from 甲 first and then from 丙.
        server.notice(b, 1, uid(a), a);
        server.notice(b, 1, uid(c), c);
        MainActivity main = signIn("13400000031", "乙");
        View noticeTab = tab(main, R.id.rbtn_notice);
        ListView notices = list(noticeTab, R.id.listview);
        waitFor(() -> rows(notices) == 2);
        whileOffline(() -> pull((PullToRefreshListView) noticeTab.findViewById(R.id.listview), false));
        // The newer request, from 丙, is listed first, so 甲's is at position 2.
        assertTrue(texts(notices, 1).startsWith("丙 请求加你为好友"));
        notices.performItemClick(null, 2, 0);
        PersonalInforActivity pa = next(main);
        waitFor(() -> "甲".equals(text(pa, R.id.tv_name)));
        assertEquals(View.VISIBLE, pa.findViewById(R.id.linear_apply).getVisibility());
        assertEquals(View.GONE, pa.findViewById(R.id.btn_add).getVisibility());
        click(pa, R.id.btn_agree);
        waitFor(() -> pa.findViewById(R.id.linear_friend).getVisibility() == View.VISIBLE);
        assertTrue(SocialApi.isFriend(server, uid(a), b));
        // Accepting gives the requester a type 4 notice.
        assertNotNull(notice(uid(a), 4));

        notices.performItemClick(null, 1, 0);
        PersonalInforActivity pc = next(main);
        waitFor(() -> "丙".equals(text(pc, R.id.tv_name)));
        click(pc, R.id.btn_refuse);
        waitToast("拒绝成功");
        // Once the request is handled, the profile offers adding as a friend again in place of the
        // apply buttons.
        waitFor(() -> pc.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE); // the request is handled
        assertEquals(View.GONE, pc.findViewById(R.id.linear_apply).getVisibility());
        assertFalse(SocialApi.isFriend(server, uid(c), b));
        // Refusing gives the requester a type 2 notice.
        assertNotNull(notice(uid(c), 2));

        // 甲's profile is still open, so the friendship just made can be deleted from it.
        click(pa, R.id.btn_delete);
        waitToast("删除成功");
        waitFor(() -> pa.findViewById(R.id.linear_friend).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, pa.findViewById(R.id.btn_add).getVisibility());
        assertFalse(SocialApi.isFriend(server, uid(a), b));

        main = signIn("13400000030", "甲");
        ListView mine = list(tab(main, R.id.rbtn_notice), R.id.listview);
        waitFor(() -> rows(mine) == 2);
        // The newest notice, the removal, comes first, and the earlier acceptance is still marked
        // as new.
        assertTrue(texts(mine, 1).startsWith("乙 解除好友关系"));
        assertTrue(texts(mine, 2).matches("乙 接受好友邀请 .* 新"));
        mine.performItemClick(null, 2, 0);
        assertEquals(b, shadowOf(main).getNextStartedActivity().getStringExtra("userid"));
        waitFor(() -> !texts(mine, 2).endsWith("新"));
        // Opening the notice marks it read, which the server stores as Status "2".
        assertEquals("2", notice(uid(a), 4).get("Status"));
    }

    @Test
    public void chatWithFriend() {
        String a = uid(AccountApi.addUser(server, "13400000040", "secret12", "甲"));
        Map<String, Object> b = AccountApi.addUser(server, "13400000041", "secret12", "乙");
        b.put("Cover", "upload/b.png");
        SocialApi.befriend(server, a, uid(b));
        MainActivity main = signIn("13400000040", "甲");
        ListView friends = list(tab(main, R.id.rbtn_friend), R.id.country_lvcountry);
        waitFor(() -> rows(friends) == 1);
        friends.performItemClick(null, 1, 0);
        PersonalInforActivity p = next(main);
        waitFor(() -> "乙".equals(text(p, R.id.tv_name)));
        click(p, R.id.btn_talk);
        TalkListActivity talk = next(p);
        assertEquals("乙", text(talk, R.id.head_title));
        assertEquals(server.base() + "/upload/b.png", talk.getIntent().getStringExtra("cover")); // from MainActivity's user cache
        // An empty message is refused with a toast.
        send(talk, "");
        waitToast("请输入聊天内容");
        send(talk, "你好");
        ListView lv = list(talk.getWindow().getDecorView(), R.id.listview);
        waitFor(() -> rows(lv) == 1);
        assertTrue(texts(lv, 1).endsWith("你好"));
        // The chat box is cleared once the message is sent.
        assertEquals("", text(talk, R.id.et_send));

        main = signIn("13400000041", "乙");
        ListView notices = list(tab(main, R.id.rbtn_notice), R.id.listview);
        waitFor(() -> rows(notices) == 1);
        // 甲's message reaches 乙 as a notice, and tapping it opens the chat with 甲.
        assertTrue(texts(notices, 1).startsWith("甲 通知"));
        notices.performItemClick(null, 1, 0);
        TalkListActivity reply = next(main);
        assertEquals("甲", text(reply, R.id.head_title));
        ListView lv2 = list(reply.getWindow().getDecorView(), R.id.listview);
        waitFor(() -> rows(lv2) == 1 && texts(lv2, 1).endsWith("你好"));
        send(reply, "在的");
        waitFor(() -> rows(lv2) == 2);

        main = signIn("13400000040", "甲");
        ListView talks = list(tab(main, R.id.rbtn_talk), R.id.listview);
        // After the reply, 甲's chat list has one conversation holding both messages.
        waitFor(() -> rows(talks) == 1);
        talks.performItemClick(null, 1, 0);
        TalkListActivity again = next(main);
        ListView lv3 = list(again.getWindow().getDecorView(), R.id.listview);
        waitFor(() -> rows(lv3) == 2);
        assertTrue(texts(lv3, 2).endsWith("在的"));
    }

    /** An approved order of the user's, in the team unless teamId is "". */
    static void order(String userId, String teamId, int price) {
        // The id is "o" plus the price, so two orders with the same price would share an id.
        // Status 2 marks the order approved.
        Map<String, Object> o = new HashMap<>();
        o.put("OrderId", "o" + price);
        o.put("UserId", userId);
        o.put("GroupId", teamId);
        o.put("Price", price);
        o.put("Status", 2);
        o.put("AddTime", StubServer.now());
        DocumentApi.db(server).orders.add(o);
    }

    /** Types the text in the chat box and sends it from the keyboard. */
    static void send(Activity talk, String text) {
        EditText et = (EditText) talk.findViewById(R.id.et_send);
        et.setText(text);
        // The message is sent through the editor action, as the keyboard's send key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

}
