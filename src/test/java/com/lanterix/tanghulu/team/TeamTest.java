/*
 * Drives the team screens through the app against the stub server, checking what the screens show
 * and what the server records. Tests sign in captains and members and put products, teams,
 * memberships, posts and orders in place, either by posting to the server or through the server's
 * APIs. They then walk the team tab, search, details, applications, invites, fundraising, ratings,
 * editing and dissolving. The helpers read the server's groups, group users and notices, open the
 * team tab, pick a product, and find, build and tap list rows by text. Row texts are joined with
 * "|".
 */
package com.lanterix.tanghulu.team;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.team.*;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.DocumentApi;
import com.lanterix.tanghulu.server.GroupApi;
import com.lanterix.tanghulu.server.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Teams (J21–J35): a captain and a member, each signed in through the app. */
public class TeamTest extends JobTest {

    @Test
    public void browseAndCreateTeam() {
        MainActivity main = signIn("13600000001", "队长甲");
        // Ten older teams under another product fill this captain's own list ahead of the one made
        // through the form.
        String old = product("组队产品旧");
        for (int i = 0; i < 10; i++)
            postAs("13600000001", "/Group/CreateGroup", "DocumentId", old, "Title", "旧队" + i, "Intro", "稳", "Price", "10");
        DocumentApi.addProduct(server, "组队产品甲", "YGSM", "2", false);
        View team = teamTab(main);
        click(team, R.id.head_btn_create);
        CreateTeamActivity create = next(main);
        assertEquals("创建队伍", text(create, R.id.head_title));
        // The form checks name, intro, product and amount in this order, each with its own toast.
        click(create, R.id.head_btn_save);
        waitToast("请输入队伍名称");
        type(create, R.id.et_name, "甲队");
        click(create, R.id.head_btn_save);
        waitToast("请输入队伍简介");
        type(create, R.id.et_des, "一起投");
        click(create, R.id.head_btn_save);
        waitToast("请选择意向产品");
        pickProduct(create, "组队产品甲");
        click(create, R.id.head_btn_save);
        waitToast("请输入认购金额");
        type(create, R.id.et_sum, "50");
        click(create, R.id.head_btn_save);
        waitToast("创建成功");
        assertTrue(create.isFinishing());

        click(team, R.id.rbtn_right);
        assertEquals(View.VISIBLE, team.findViewById(R.id.relative_mine).getVisibility());
        String row = texts(rowView(team, "甲队"));
        // The price 50 is shown with two decimals and the unit, as "50.00万".
        assertTrue(row, row.contains("组队产品甲") && row.contains("一起投") && row.contains("50.00万"));
        PullToRefreshListView mine = (PullToRefreshListView) team.findViewById(R.id.listview);
        whileOffline(() -> pull(mine, true)); // a pull-up that fails ends, and the next one asks for the same page
        pull(mine, true);
        // The wait ends only once the first of the seeded teams is among the list's rows.
        row(team, "旧队0");
        click(team, R.id.rbtn_join);
        assertEquals(list(team).getAdapter().getCount(), list(team).getCount()); // told at once that the rows are gone
        // The joined page ends up empty, so the blank view shows.
        waitFor(() -> team.findViewById(R.id.blank).getVisibility() == View.VISIBLE);
        click(team, R.id.rbtn_left);
        tap(team, "甲队");
        TeamDetailsActivity details = next(main);
        waitFor(() -> "甲队".equals(text(details, R.id.tv_name)));
        Map<String, Object> g = team(details.getGroupId());
        // The team found through the list belongs to this captain and keeps the intro typed in the
        // form.
        assertEquals(server.userByPhone("13600000001").get("UserId"), g.get("UserId"));
        assertEquals("一起投", g.get("Intro"));
    }

    @Test
    public void searchTeams() throws Exception {
        MainActivity main = signIn("13600000002", "队长乙");
        postAs("13600000002", "/Group/CreateGroup", "DocumentId", product("搜索产品乙"), "Title", "乙队寻人", "Intro", "稳", "Price", "80");
        View team = teamTab(main);
        click(team, R.id.linear_search);
        SearchTeamActivity search = next(main);
        View root = search.getWindow().getDecorView();
        TextView key = (TextView) search.findViewById(R.id.head_et_search);
        // 3 is the value of EditorInfo.IME_ACTION_SEARCH. With an empty key it only shows the
        // toast.
        key.onEditorAction(3);
        waitToast("请输入搜索内容");
        type(search, R.id.head_et_search, "无此队伍");
        click(search, R.id.head_btn_search);
        // A key that matches nothing shows the blank view.
        waitFor(() -> root.findViewById(R.id.blank).getVisibility() == View.VISIBLE);
        type(search, R.id.head_et_search, "");
        // Emptying the key swaps the results for the history list.
        assertEquals(View.VISIBLE, search.findViewById(R.id.linear_history).getVisibility());
        type(search, R.id.head_et_search, "乙队");
        key.onEditorAction(3);
        assertTrue(texts(rowView(root, "乙队寻人")).contains("搜索产品乙"));
        // A pull-down refresh made offline fails.
        whileOffline(() -> pull((PullToRefreshListView) search.findViewById(R.id.listview), false));
        // The blank view stays hidden over the rows already shown.
        assertEquals(View.GONE, search.findViewById(R.id.blank).getVisibility());
        type(search, R.id.head_et_search, "");
        // The history keeps the key that found the team, followed by the "|" that texts adds.
        assertTrue(texts(search.findViewById(R.id.linear_list)).contains("乙队|"));
        tap(root, "乙队寻人");
        TeamDetailsActivity details = next(search);
        waitFor(() -> "乙队寻人".equals(text(details, R.id.tv_name)));
    }

    @Test
    public void joinTeam() throws Exception {
        String cap = "13600000010", mem = "13600000011";
        signIn(cap, "队长丙");
        String id = postAs(cap, "/Group/CreateGroup", "DocumentId", product("组队产品丙"), "Title", "丙队", "Intro", "稳健", "Price", "100");
        MainActivity main = signIn(mem, "队员丁");
        View team = teamTab(main);
        tap(team, "丙队");
        TeamDetailsActivity details = next(main);
        whileOffline(() -> { // the team does not come: its links do nothing
            TeamDetailsActivity empty = open(details.getIntent());
            click(empty, R.id.head_btn_notice);
            click(empty, R.id.tv_intent);
            // Neither link starts any screen while the team has not loaded.
            assertNull(shadowOf(empty).getNextStartedActivity());
        });
        View members = details.fragments.get(0).getView();
        waitFor(() -> "成员(1)".equals(text(details, R.id.rbtn_member)));
        // The team's name, intro and product name are shown as they were posted.
        assertEquals("丙队|稳健|组队产品丙", text(details, R.id.tv_name) + "|" + text(details, R.id.tv_des) + "|" + text(details, R.id.tv_intent));
        // The price 100 is shown as "100.00万".
        assertEquals("100.00万", text(details, R.id.tv_edu));
        for (int v : new int[]{R.id.rbtn_order, R.id.rbtn_discuss, R.id.rbtn_apply, R.id.rbtn_comment, R.id.btn_edit, R.id.tv_current})
            assertNotEquals(View.VISIBLE, details.findViewById(v).getVisibility());
        assertTrue(texts(rowView(members, "队长丙")).contains("共参加0队伍"));
        // This point value shows up later in the captain's application list as "5万".
        server.userByPhone(mem).put("Point", 5);
        tap(members, "队长丙");
        // Tapping the captain's row starts a screen given the captain's id as "userid".
        assertEquals(server.userByPhone(cap).get("UserId"), shadowOf(details).getNextStartedActivity().getStringExtra("userid"));
        click(details, R.id.tv_intent);
        // The product link passes the team's DocumentId as "documentId".
        assertEquals(team(id).get("DocumentId"), shadowOf(details).getNextStartedActivity().getStringExtra("documentId"));
        click(details, R.id.head_btn_notice);
        CaptainNoticeActivity notice = next(details);
        assertEquals("队员须知", text(notice, R.id.head_title));
        assertEquals(View.GONE, notice.findViewById(R.id.bottom).getVisibility());
        // A member gets the member rules page, with no agree/refuse bar.
        assertEquals(server.base() + "/docs/teammember.html", shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());

        Button bottom = (Button) members.findViewById(R.id.btn_bottom);
        assertEquals("申请加入", bottom.getText().toString());
        bottom.performClick();
        waitToast("申请发送成功");
        bottom.performClick();
        // A second tap on the same button is refused, because the application is still pending.
        waitToast("已申请，请等待队长审核");
        click(team, R.id.rbtn_right);
        click(team, R.id.rbtn_apply);
        // The member's own applied page lists the team.
        row(team, "丙队");

        main = signIn(cap, "队长丙");
        team = teamTab(main);
        click(team, R.id.rbtn_right);
        tap(team, "丙队");
        TeamDetailsActivity mine = next(main);
        waitFor(() -> "申请(1)".equals(text(mine, R.id.rbtn_apply)));
        click(mine, R.id.rbtn_apply);
        assertTrue(texts(rowView(mine.fragments.get(1).getView(), "队员丁")).contains("历史业绩  :5万"));
        click(rowView(mine.fragments.get(1).getView(), "队员丁"), R.id.tv_refuse);
        waitToast("操作成功");
        // After the refusal the member's status is 3.
        assertEquals(3, status(id, mem));
        // The member applies again through the server. Opening a fresh details screen reloads the
        // count.
        postAs(mem, "/Group/JoinGroup", "GroupId", id);
        TeamDetailsActivity again = open(mine.getIntent());
        waitFor(() -> "申请(1)".equals(text(again, R.id.rbtn_apply)));
        click(again, R.id.rbtn_apply);
        click(rowView(again.fragments.get(1).getView(), "队员丁"), R.id.tv_agree);
        waitToast("操作成功");
        TeamDetailsActivity agreed = open(mine.getIntent());
        waitFor(() -> "成员(2)".equals(text(agreed, R.id.rbtn_member)));
        // After agreeing, the status is 2 and the team has two members.
        assertEquals(2, status(id, mem));

        main = signIn(mem, "队员丁");
        team = teamTab(main);
        click(team, R.id.rbtn_right);
        click(team, R.id.rbtn_join);
        tap(team, "丙队");
        TeamDetailsActivity joined = next(main);
        Button quit = (Button) joined.fragments.get(0).getView().findViewById(R.id.btn_bottom);
        // For a member, the bottom button turns into the quit button once the team has loaded.
        waitFor(() -> "退出队伍".equals(quit.getText().toString()));
        postAs(cap, "/Forum/CreatePost", "PostType", "2", "DataId", id, "Title", "丙队讨论");
        click(joined, R.id.rbtn_discuss);
        // A type-2 post with this team's id appears in the discussion page at fragment index 4.
        row(joined.fragments.get(4).getView(), "丙队讨论");
        quit.performClick();
        waitToast("退出成功");
        TeamDetailsActivity left = open(joined.getIntent());
        waitFor(() -> "成员(1)".equals(text(left, R.id.rbtn_member)));
        // Quitting removes the member's row from the team, so status reads 0.
        assertEquals(0, status(id, mem));
    }

    static Map<String, Object> team(String id) {
        // Returns the first group with this id, or null. After dissolving, null is what
        // editAndDissolveTeam expects.
        for (Map<String, Object> g : DocumentApi.db(server).groups)
            if (g.get("GroupId").equals(id))
                return g;
        return null;
    }

    /** Opens the team tab of the main screen. */
    static View teamTab(MainActivity main) {
        click(main, R.id.rbtn2);
        // Fragment index 1 is the team tab.
        return main.fragments.get(1).getView();
    }

    /** Picks the product by name in SelectProductActivity, opened from the form's tv_select. */
    static void pickProduct(Activity form, String name) {
        click(form, R.id.tv_select);
        // The picker's intent is taken from the form's started activities and opened by hand. The
        // same intent is needed again below to return the result.
        Intent pick = shadowOf(form).getNextStartedActivity();
        SelectProductActivity sel = open(pick);
        click(sel, R.id.head_btn_save);
        waitToast("请选择意向产品");
        RadioGroup group = (RadioGroup) sel.findViewById(R.id.radiogroup);
        // The product radio buttons come from the server, so the wait is needed before searching
        // them.
        waitFor(() -> group.getChildCount() > 0);
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof RadioButton && ((RadioButton) group.getChildAt(i)).getText().toString().equals(name))
                group.getChildAt(i).performClick();
        click(sel, R.id.head_btn_save);
        assertTrue(sel.isFinishing());
        // receiveResult hands the picker's result code and intent to the form's onActivityResult.
        // That is how the chosen name reaches tv_select.
        shadowOf(form).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals(name, text(form, R.id.tv_select));
    }

    @Test
    public void inviteFriends() throws Exception {
        String cap = "13600000020", friend = "13600000021";
        MainActivity main = signIn(cap, "队长戊");
        String id = postAs(cap, "/Group/CreateGroup", "DocumentId", product("组队产品戊"), "Title", "戊队", "Intro", "稳", "Price", "60");
        String fid = (String) AccountApi.addUser(server, friend, "secret12", "好友己").get("UserId");
        AccountApi.addUser(server, "13600000022", "secret12", "路人庚");
        postAs(cap, "/Notice/SendFriendNotice", "NoticeUserId", fid);
        // The friend accepts the type-1 friend notice that came from the captain. Only they are
        // friends, and 路人庚 stays out of the list.
        postAs(friend, "/Notice/HandleNotice", "NoticeId", notice(fid, 1, server.userByPhone(cap).get("UserId")));
        View team = teamTab(main);
        click(team, R.id.rbtn_right);
        tap(team, "戊队");
        TeamDetailsActivity details = next(main);
        View members = details.fragments.get(0).getView();
        // The captain panel shows once the team has loaded for its captain.
        waitFor(() -> members.findViewById(R.id.linear_captain).getVisibility() == View.VISIBLE);
        whileOffline(() -> open(new Intent(details, SelectFriendActivity.class)).findViewById(R.id.sidrbar)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0))); // no friends yet
        click(members, R.id.btn_invite);
        SelectFriendActivity select = next(details);
        assertEquals("邀请好友", text(select, R.id.head_title));
        View root = select.findViewById(R.id.country_lvcountry);
        // The row reads the section letter, the name and the level.
        assertTrue(texts(rowView(root, "好友己")).startsWith("H|好友己|LV1"));
        // Two of the adapter's entries are not friends, leaving 好友己 as the only friend listed.
        assertEquals(1, list(root).getAdapter().getCount() - 2);
        click(select, R.id.head_btn_save);
        // Saving with nobody checked is refused.
        waitToast("请选择好友");
        click(rowView(root, "好友己"), R.id.checkbox);
        click(select, R.id.head_btn_save);
        waitToast("邀请成功");
        assertTrue(select.isFinishing());
        // The invite leaves the friend a type-6 notice about this team.
        assertNotNull(notice(fid, 6, id));
    }

    @Test
    public void fundraiseRemoveAndOrders() throws Exception {
        String cap = "13600000030", mem = "13600000031";
        MainActivity main = signIn(cap, "队长辛");
        String doc = product("组队产品辛");
        String id = postAs(cap, "/Group/CreateGroup", "DocumentId", doc, "Title", "辛队", "Intro", "稳", "Price", "100");
        // Both members are added straight through the server, so the team starts with three.
        GroupApi.acceptInvite(server, id, (String) AccountApi.addUser(server, mem, "secret12", "队员壬").get("UserId"));
        GroupApi.acceptInvite(server, id, (String) AccountApi.addUser(server, "13600000032", "secret12", "队员癸").get("UserId"));
        View team = teamTab(main);
        click(team, R.id.rbtn_right);
        tap(team, "辛队");
        TeamDetailsActivity details = next(main);
        waitFor(() -> "成员(3)".equals(text(details, R.id.rbtn_member)));
        View members = details.fragments.get(0).getView();
        // The captain gets no apply/quit button.
        assertEquals(View.GONE, members.findViewById(R.id.btn_bottom).getVisibility());
        // The captain gets no kick button on their own row.
        assertEquals(View.GONE, rowView(members, "队长辛").findViewById(R.id.iv_out).getVisibility());
        click(rowView(members, "队员癸"), R.id.iv_out);
        waitToast("踢出成功");
        // The member list's adapter holds only member rows: 3 − 1 = 2.
        assertEquals(2, list(members).getAdapter().getCount()); // the row goes with the member
        assertEquals(0, status(id, "13600000032"));
        click(members, R.id.btn_start);
        waitToast("开始募资成功");
        // Starting the fundraise sets the team's Status to 2.
        assertEquals(2, team(id).get("Status"));

        postAs(mem, "/Account/CreateUserAuthentication", "NameCardPic", "card.png");
        AccountApi.decideAuthentication(server, (String) server.userByPhone(mem).get("UserId"), true, null);
        postAs(mem, "/Document/SendContract", "DocumentId", doc, "Count", "1", "Price", "30");
        String number = DocumentApi.sendContract(server, (String) server.userByPhone(mem).get("UserId"), doc);
        // The member's order of 30 goes through authentication, contract, creation and approval.
        DocumentApi.approveOrder(server, postAs(mem, "/Order/CreateOrder", "DocumentId", doc, "GroupId", id, "Price", "30",
                "contractNumber", number, "ContractSignPic", "sign.png", "PayPic", "pay.png"));

        cover(server.userByPhone(mem));
        DocumentApi.db(server).orders.add(new HashMap<>(Map.of("OrderId", "o" + id, "UserId", server.userByPhone(cap).get("UserId"),
                "GroupId", id, "DocumentId", doc, "Price", 10, "Status", 1, "AddTime", StubServer.now())));
        TeamDetailsActivity later = open(details.getIntent());
        View panel = later.fragments.get(0).getView();
        waitFor(() -> "成员(2)".equals(text(later, R.id.rbtn_member)));
        // Only the approved 30 counts toward the total, so 30 / 100 shows as 30.00%.
        assertEquals("30.00万/|100.00万|30.00%", text(later, R.id.tv_current) + "|" + text(later, R.id.tv_total) + "|" + text(later, R.id.tv_rate));
        Button start = (Button) panel.findViewById(R.id.btn_start);
        assertEquals("已开始募资", start.getText().toString());
        // Once started, the button is disabled and says so.
        assertFalse(start.isEnabled());
        View row = rowView(panel, "队员壬");
        // In this state the member row has no kick button.
        assertEquals(View.GONE, row.findViewById(R.id.iv_out).getVisibility());
        // The member's row shows the approved order total.
        assertTrue(texts(row).contains("报单总金额  :30万"));
        for (int i = 0; i < 20; i++) // pending orders, newer: the approved one comes on the second page
            postAs(mem, "/Order/CreateOrder", "DocumentId", doc, "GroupId", id, "Price", "5", "contractNumber", number,
                    "ContractSignPic", "sign.png", "PayPic", "pay.png");
        click(row, R.id.tv_record);
        OrderRecordActivity record = next(later);
        assertEquals("个人报单记录", text(record, R.id.head_title));
        // The record page shows the member's approved total of 30.
        waitFor(() -> "30".equals(text(record, R.id.tv_money)));
        assertEquals("队员壬", text(record, R.id.tv_name));
        PullToRefreshListView orders = (PullToRefreshListView) record.findViewById(R.id.listview);
        whileOffline(() -> pull(orders, true)); // a page that fails is asked for again by the next pull
        pull(orders, true);
        // The pull made offline fails, and the next pull loads the second page. That gives 20
        // pending orders plus the approved one, 21 rows, after taking off the two non-order
        // entries.
        assertEquals(21, list(orders).getCount() - 2);
        row(record.getWindow().getDecorView(), "30");

        click(later, R.id.rbtn_order);
        // Fragment index 3 is the team orders page.
        View teamOrders = later.fragments.get(3).getView();
        assertTrue(texts(rowView(teamOrders, "队员壬")).contains("报单金额  :30万"));
        assertFalse(red(reuse(list(teamOrders), row(teamOrders, "队员壬"), row(teamOrders, "队长辛")))); // the captain has no cover: not 队员壬's
    }

    @Test
    public void rateMembers() throws Exception {
        String cap = "13600000040", mem = "13600000041";
        MainActivity main = signIn(cap, "队长子");
        String id = postAs(cap, "/Group/CreateGroup", "DocumentId", product("组队产品子"), "Title", "子队", "Intro", "稳", "Price", "100");
        GroupApi.acceptInvite(server, id, (String) AccountApi.addUser(server, mem, "secret12", "队员丑").get("UserId"));
        // The team is marked finished, which turns on the rating page.
        GroupApi.finishTeam(server, id);
        View team = teamTab(main);
        click(team, R.id.rbtn_right);
        tap(team, "子队");
        TeamDetailsActivity details = next(main);
        waitFor(() -> details.findViewById(R.id.rbtn_comment).getVisibility() == View.VISIBLE);
        // A finished team hides the applications page.
        assertEquals(View.GONE, details.findViewById(R.id.rbtn_apply).getVisibility());
        // The prompt is the latest popup that Robolectric recorded. Its positive button closes it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(pop.getContentView()).startsWith("请先为所有队员本次组队的表现打分"));
        click(pop.getContentView(), R.id.btn_positive);
        assertFalse(pop.isShowing());
        click(details, R.id.rbtn_comment);
        View comments = details.fragments.get(2).getView();
        Button done = (Button) comments.findViewById(R.id.btn_bottom);
        assertEquals("请先对所有队员完成评价", done.getText().toString());
        assertFalse(done.isEnabled());
        // The rating list's adapter holds three entries.
        assertEquals(3, list(comments).getAdapter().getCount());
        tap(comments, "队员丑");
        CommentActivity rate = next(details);
        assertEquals("评价队员丑", text(rate, R.id.head_title));
        click(rate, R.id.head_btn_save);
        // Saving without a comment is refused.
        waitToast("请输入评价");
        ((RatingBar) rate.findViewById(R.id.ratingbar)).setRating(4);
        // A rating of 4 is shown as "4.0星".
        assertEquals("4.0星", text(rate, R.id.tv_rate));
        type(rate, R.id.et_comment, "很积极");
        click(rate, R.id.head_btn_save);
        waitToast("评价成功");
        // The stars are stored on the member as MemberPoint, as a Long.
        assertEquals(4L, server.userByPhone(mem).get("MemberPoint"));

        TeamDetailsActivity rated = open(details.getIntent());
        waitFor(() -> rated.findViewById(R.id.rbtn_comment).getVisibility() == View.VISIBLE);
        click(rated, R.id.rbtn_comment);
        View after = rated.fragments.get(2).getView();
        assertEquals(View.VISIBLE, rowView(after, "队员丑").findViewById(R.id.rating).getVisibility());
        // On a fresh screen the rated member's row shows the rating, and the bottom button reads
        // 完成评价.
        assertEquals("完成评价", ((Button) after.findViewById(R.id.btn_bottom)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp") // a screen tall enough to drag the posts list
    public void editAndDissolveTeam() throws Exception {
        String cap = "13600000050";
        MainActivity main = signIn(cap, "队长寅");
        String id = postAs(cap, "/Group/CreateGroup", "DocumentId", product("组队产品寅"), "Title", "寅队", "Intro", "稳", "Price", "100");
        String other = product("组队产品卯");
        View team = teamTab(main);
        click(team, R.id.rbtn_right);
        tap(team, "寅队");
        TeamDetailsActivity details = next(main);
        waitFor(() -> details.findViewById(R.id.btn_edit).getVisibility() == View.VISIBLE);
        // Twelve type-2 posts: one page of 10 plus 2.
        for (int i = 0; i < 12; i++)
            postAs(cap, "/Forum/CreatePost", "PostType", "2", "DataId", id, "Title", "寅帖" + i);
        // A second details screen under a controller, so it can be paused and resumed below.
        ActivityController<TeamDetailsActivity> c = Robolectric.buildActivity(TeamDetailsActivity.class, details.getIntent()).setup();
        click(c.get(), R.id.rbtn_discuss);
        PullToRefreshListView posts = (PullToRefreshListView) c.get().fragments.get(4).getView().findViewById(R.id.listview);
        waitFor(() -> list(posts).getCount() - 2 == 10);
        whileOffline(() -> pull(posts, true));
        pull(posts, true);
        // The pull made offline fails, and the next one loads page 2. After taking off the two
        // non-post entries that leaves 12 rows.
        assertEquals(12, list(posts).getCount() - 2);
        c.pause().resume(); // back from a post: the list starts again at page 1
        waitFor(() -> list(posts).getCount() - 2 == 10);
        click(details, R.id.head_btn_notice);
        CaptainNoticeActivity notice = next(details);
        assertEquals("队长须知", text(notice, R.id.head_title));
        // The captain gets the captain rules page.
        assertEquals(server.base() + "/docs/teamleader.html", shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
        click(details, R.id.btn_edit);
        EditTeamActivity edit = next(details);
        // The edit form starts with the team's title, name, intro, product and price.
        assertEquals("修改队伍|寅队|稳|组队产品寅|100", text(edit, R.id.head_title) + "|" + text(edit, R.id.et_name) + "|"
                + text(edit, R.id.et_des) + "|" + text(edit, R.id.tv_select) + "|" + text(edit, R.id.et_sum));
        type(edit, R.id.et_name, "");
        click(edit, R.id.head_btn_save);
        waitToast("请输入队伍名称");
        type(edit, R.id.et_name, "寅卯队");
        // Emptying the amount is refused with its own toast.
        type(edit, R.id.et_sum, "");
        click(edit, R.id.head_btn_save);
        waitToast("请输入认购金额");
        type(edit, R.id.et_sum, "200");
        // Another product is picked through the same helper the create form uses.
        pickProduct(edit, "组队产品卯");
        click(edit, R.id.head_btn_save);
        waitToast("修改成功");
        // The server's record holds the new title, the id of the second product and the new price.
        assertEquals("寅卯队|" + other + "|200", team(id).get("Title") + "|" + team(id).get("DocumentId") + "|" + team(id).get("Price"));
        TeamDetailsActivity edited = open(details.getIntent());
        // A fresh details screen shows the new product.
        waitFor(() -> "组队产品卯".equals(text(edited, R.id.tv_intent)));

        click(edited, R.id.btn_edit);
        EditTeamActivity dissolve = next(edited);
        click(dissolve, R.id.btn_dis);
        waitToast("解散成功");
        assertTrue(dissolve.isFinishing());
        // Dissolving from the edit form removes the team from the server.
        assertNull(team(id));
        click(team, R.id.rbtn_left);
        click(team, R.id.rbtn_right);
        // Leaving the own-teams page and coming back reloads it, and the blank view shows because
        // nothing is left.
        waitFor(() -> team.findViewById(R.id.blank).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rulesPageAgreeAndRefuse() {
        CaptainNoticeActivity notice = open(new Intent(RuntimeEnvironment.getApplication(), CaptainNoticeActivity.class));
        // Without a team in the intent, the rules page shows the agree/refuse bar.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.bottom).getVisibility());
        click(notice, R.id.btn_agree);
        // Agreeing opens the create form and closes the rules page.
        assertEquals(CreateTeamActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());
        CaptainNoticeActivity refuse = open(new Intent(RuntimeEnvironment.getApplication(), CaptainNoticeActivity.class));
        click(refuse, R.id.btn_refuse);
        assertTrue(refuse.isFinishing());
    }

    /** The id of the notice of this type about dataId left for the user, or null. */
    static String notice(String to, int type, Object dataId) {
        for (Map<String, Object> n : server.notices)
            if (n.get("ToUserId").equals(to) && n.get("Type").equals(type) && n.get("DataId").equals(dataId))
                return (String) n.get("NoticeId");
        return null;
    }

    /** The user's status in the team (1 applied, 2 member, 3 refused), 0 when none. */
    static int status(String team, String phone) {
        for (Map<String, Object> gu : DocumentApi.db(server).groupUsers)
            if (gu.get("GroupId").equals(team) && gu.get("UserId").equals(server.userByPhone(phone).get("UserId")))
                return (Integer) gu.get("Status");
        return 0;
    }

    static String product(String name) {
        // Every product made here has the same fixed fields. Only the name changes, and the new
        // DocumentId is returned.
        return (String) DocumentApi.addProduct(server, name, "YGSM", "2", false).get("DocumentId");
    }

    static void click(View root, int id) {
        // Looks the id up under a view rather than an activity, so it works inside fragments, rows
        // and popups.
        root.findViewById(id).performClick();
    }

    static ListView list(View root) {
        // Takes either the pull-to-refresh list itself or a view holding R.id.listview, and
        // returns the plain ListView inside.
        View v = root instanceof PullToRefreshListView ? root : root.findViewById(R.id.listview);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The adapter position of the row whose shown texts contain the text (waits for it). */
    static int row(View root, String text) {
        ListView lv = list(root);
        int[] at = {-1};
        waitFor(() -> {
            for (int p = 0; lv.getAdapter() != null && p < lv.getAdapter().getCount(); p++)
                if (texts(lv.getAdapter().getView(p, null, lv)).contains(text))
                    return (at[0] = p) >= 0;
            return false;
        });
        return at[0];
    }

    /** The row as its adapter makes it. */
    static View rowView(View root, String text) {
        int p = row(root, text); // first: the list may get its adapter only when its rows come
        ListView lv = list(root);
        // Passing a null convertView builds a fresh row from the adapter. Clicks on it reach that
        // row's listeners, not a view on screen.
        return lv.getAdapter().getView(p, null, lv);
    }

    static void tap(View root, String text) {
        int p = row(root, text);
        // The position is passed as the id too.
        list(root).performItemClick(null, p, p);
    }

    /** The texts the view shows, joined by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
