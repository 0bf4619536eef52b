/*
 * Drives the unions screens through the app against the stub server, checking both what the
 * screens show and what the server records afterwards. Each test signs a user in, then makes
 * unions either through the create screen or by posting straight to the server, and walks the
 * union list, search, details, applications, invitations, member removal and editing. Server
 * checks go through SocialApi.sociatiesOf and SocialBase.notice. The helpers at the end open the
 * unions list from the social tab, open a union's details by id, create a union and read its id
 * back from the server, and wait for a row that contains a text.
 */
package com.lanterix.tanghulu.social;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.PersonalInforActivity;
import com.lanterix.tanghulu.activity.social.*;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.SocialApi;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Unions (J52–J60): a chair, and users who apply or are invited, each signed in through the app. */
public class UnionsTest extends SocialBase {

    @Test
    public void createBrowseAndView() {
        // Saving is refused twice in a fixed order: first for the missing name, then for the
        // missing intro. Each refusal shows its own toast before the valid save goes through.
        MainActivity main = signIn("13400000050", "会长");
        UnionActivity u = unions(main);
        click(u, R.id.head_btn_create);
        CreateUnionActivity c = next(u);
        assertEquals("创建公会", text(c, R.id.head_title));
        click(c, R.id.head_btn_save);
        waitToast("请输入公会名称");
        type(c, R.id.et_name, "浏览公会");
        click(c, R.id.head_btn_save);
        waitToast("请输入公会简介");
        type(c, R.id.et_des, "一起投资");
        click(c, R.id.head_btn_save);
        waitToast("创建成功");
        assertTrue(c.isFinishing());
        // The same ListView is read again after each radio button below. A list-changing radio
        // button therefore shows up as a new row count here, not as a new view.
        ListView lv = list(u.getWindow().getDecorView(), R.id.listview);
        click(u, R.id.rbtn_right);
        // A count of one data row means adapter position 1 is that row, with the header view at
        // position 0. The row reads name, member count and intro.
        waitFor(() -> rows(lv) == 1);
        assertEquals("浏览公会 成员： 1 一起投资", texts(lv, 1));
        click(u, R.id.rbtn_join);
        // The joined page has no rows for a chair whose only union is their own.
        waitFor(() -> rows(lv) == 0);
        click(u, R.id.rbtn_left);
        // The row is found by name because the left page may hold unions from other tests. Its
        // text ends with the chair's name and level.
        int row = row(lv, "浏览公会");
        assertTrue(texts(lv, row).endsWith("会长 LV1"));
        lv.performItemClick(null, row, 0);
        UnionDetailsActivity d = next(u);
        waitFor(() -> "浏览公会".equals(text(d, R.id.tv_name)));
        assertEquals("公会详情", text(d, R.id.head_title));
        assertEquals("一起投资", text(d, R.id.tv_des));
        assertEquals("成员(1)", text(d, R.id.rbtn_member));
        assertEquals("申请(0)", text(d, R.id.rbtn_apply));
        // As chair, the user sees edit, applications, discussion and invite, but not join.
        // applyAndChairDecides checks the opposite for a non-member.
        for (int id : new int[]{R.id.btn_edit, R.id.rbtn_apply, R.id.rbtn_discuss, R.id.btn_invite})
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_join).getVisibility());
        click(d, R.id.rbtn_discuss);
        // Fragment index 2 is the discussion page.
        assertTrue(d.fragments.get(2).isVisible());
    }

    @Test
    public void searchUnions() {
        MainActivity main = signIn("13400000060", "会长");
        // This makes 26 unions for this user: one from the create screen and 25 posted to the
        // server. That is more than one 20-row page.
        String id = createUnion("13400000060", "搜索测试会");
        for (int i = 0; i < 25; i++)
            postAs("13400000060", "/Sociaty/CreateSociaty", "Title", "莲花会" + i, "Intro", "简介");
        UnionActivity u = unions(main);
        PullToRefreshListView mine = (PullToRefreshListView) u.findViewById(R.id.listview);
        waitFor(() -> rows(mine.getRefreshableView()) > 0);
        click(u, R.id.rbtn_right);
        // The first page stops at 20 rows.
        waitFor(() -> rows(mine.getRefreshableView()) == 20);
        whileOffline(() -> pull(mine, true)); // a pull that fails ends, and the next one goes through
        pull(mine, true);
        click(u, R.id.linear_search);
        SearchUnionActivity s = next(u);
        EditText et = (EditText) s.findViewById(R.id.head_et_search);
        // An empty key is refused with a toast. It is not added to the search history checked at
        // the end.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitToast("请输入搜索内容");
        et.setText("莲花会");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView lv = list(s.getWindow().getDecorView(), R.id.listview);
        // Only the 25 posted unions contain the key, so the first page holds 20 of them.
        waitFor(() -> rows(lv) == 20);
        whileOffline(() -> pull((PullToRefreshListView) s.findViewById(R.id.listview), true));
        // The pull made while offline fails, and the pull-up then loads the second page: 20 + 5 =
        // 25 rows.
        pullUp((PullToRefreshListView) s.findViewById(R.id.listview));
        assertEquals(25, rows(lv));
        et.setText("搜索测试");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // a new search starts at page 1
        // Only the union made by createUnion matches the new key. It shows at position 1, after
        // the header.
        waitFor(() -> rows(lv) == 1);
        assertTrue(texts(lv, 1).startsWith("搜索测试会"));
        lv.performItemClick(null, 1, 0);
        UnionDetailsActivity d = next(s);
        // The details screen got the same id that createUnion read from the server.
        assertEquals(id, d.getSociatyId());
        waitFor(() -> "搜索测试会".equals(text(d, R.id.tv_name)));
        et.setText("");
        // Clearing the key shows the history list, holding the two keys that were searched in this
        // order.
        assertEquals("莲花会 搜索测试", texts(s.findViewById(R.id.linear_list)).trim());
    }

    @Test
    public void applyAndChairDecides() {
        String a = uid(AccountApi.addUser(server, "13400000070", "secret12", "会长"));
        String b = uid(AccountApi.addUser(server, "13400000071", "secret12", "乙"));
        String c = uid(AccountApi.addUser(server, "13400000072", "secret12", "丙"));
        // Only 乙 is a friend of the chair. This lets 乙 reach the chair's profile from the friends
        // page.
        SocialApi.befriend(server, a, b);
        signIn("13400000070", "会长");
        String id = createUnion("13400000070", "申请公会");

        MainActivity main = signIn("13400000071", "乙");
        // 乙 reaches the union through the chair's profile. The friend at position 1 is the only
        // data row, after the header.
        ListView friends = list(tab(main, R.id.rbtn_friend), R.id.country_lvcountry);
        waitFor(() -> rows(friends) == 1);
        friends.performItemClick(null, 1, 0);
        PersonalInforActivity p = next(main);
        LinearLayout unions = (LinearLayout) p.findViewById(R.id.linear_union);
        waitFor(() -> unions.getChildCount() == 1);
        assertEquals("申请公会", texts(unions).trim());
        unions.getChildAt(0).performClick();
        UnionDetailsActivity d = next(p);
        waitFor(() -> "申请公会".equals(text(d, R.id.tv_name)));
        // A non-member sees none of the chair's controls, only join.
        for (int v : new int[]{R.id.btn_edit, R.id.rbtn_apply, R.id.rbtn_discuss, R.id.btn_invite})
            assertEquals(View.GONE, d.findViewById(v).getVisibility());
        click(d, R.id.btn_join);
        waitToast("提交成功");
        assertTrue(d.isFinishing());
        // Applying leaves a notice of type 14 for the chair.
        assertNotNull(notice(a, 14));
        click(p, R.id.btn_delete); // the profile reloads, and still lists the union once
        // The wait on linear_friend marks the reload as done before the union count is read again.
        waitFor(() -> p.findViewById(R.id.linear_friend).getVisibility() == View.GONE);
        assertEquals(1, unions.getChildCount());

        signIn("13400000072", "丙");
        // 丙 opens the details screen directly by union id. This skips the profile path.
        ActivityController<UnionDetailsActivity> dc = Robolectric.buildActivity(UnionDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnionDetailsActivity.class).putExtra("id", id)).setup();
        click(dc.get(), R.id.btn_join);
        dc.pause().stop().destroy(); // left before the reply comes
        // notice returns the last type-14 notice to the chair, so seeing 丙's user id there shows
        // that 丙's application reached the server after 乙's.
        waitFor(() -> c.equals(notice(a, 14).get("UserId")));

        main = signIn("13400000070", "会长");
        ListView notices = list(tab(main, R.id.rbtn_notice), R.id.listview);
        // With one header, position 3 is the third data row, here 乙's application.
        waitFor(() -> rows(notices) == 3);
        assertTrue(texts(notices, 3).startsWith("乙 申请加入公会"));
        notices.performItemClick(null, 3, 0);
        UnionDetailsActivity da = next(main);
        // Both pending applications, from 乙 and 丙, are counted.
        waitFor(() -> "申请(2)".equals(text(da, R.id.rbtn_apply)));
        click(da, R.id.rbtn_apply);
        ListView apply = list(da.fragments.get(1).getView(), R.id.listview);
        assertEquals(2, rows(apply));
        // Both row views are built before any click. Refusing on rc then still acts on 丙's
        // application after agreeing has changed the list.
        View rb = apply.getAdapter().getView(0, null, apply), rc = apply.getAdapter().getView(1, null, apply);
        assertTrue(texts(rb).startsWith("乙 LV1"));
        rb.findViewById(R.id.tv_agree).performClick();
        waitToast("操作成功");
        // Agreeing makes 乙 a member of exactly one union and sends 乙 a type-16 notice.
        waitFor(() -> SocialApi.sociatiesOf(server, b).size() == 1);
        assertNotNull(notice(b, 16));
        rc.findViewById(R.id.tv_refuse).performClick();
        // Refusing sends 丙 a type-17 notice and leaves 丙 in no union.
        waitFor(() -> notice(c, 17) != null);
        assertTrue(SocialApi.sociatiesOf(server, c).isEmpty());
    }

    @Test
    public void inviteFriendAndRemoveMember() throws Exception {
        String a = uid(AccountApi.addUser(server, "13400000080", "secret12", "会长"));
        String b = uid(AccountApi.addUser(server, "13400000081", "secret12", "乙"));
        SocialApi.befriend(server, a, b);
        signIn("13400000080", "会长");
        String id = createUnion("13400000080", "邀请公会");
        // The details screen is opened by id, without going through any list.
        UnionDetailsActivity d = union(id);
        // The invite button becomes visible once the chair's union has loaded.
        waitFor(() -> d.findViewById(R.id.btn_invite).getVisibility() == View.VISIBLE);
        whileOffline(() -> touchBar(open(new Intent(d, InviteFriendActivity.class)).getWindow().getDecorView())); // no friends yet
        click(d, R.id.btn_invite);
        InviteFriendActivity inv = next(d);
        assertEquals("邀请好友", text(inv, R.id.head_title));
        ListView lv = (ListView) inv.findViewById(R.id.country_lvcountry);
        waitFor(() -> rows(lv) == 1);
        // In the invite list, position 0 is already the friend's row. It reads the section letter,
        // the name and the level.
        assertEquals("Y 乙 LV1", texts(lv, 0));
        lv.performItemClick(null, 0, 0);
        // One tap on a friend sends the invite and closes the screen.
        waitToast("邀请发送成功");
        assertTrue(inv.isFinishing());

        MainActivity main = signIn("13400000081", "乙");
        ListView notices = list(tab(main, R.id.rbtn_notice), R.id.listview);
        waitFor(() -> rows(notices) == 1);
        assertTrue(texts(notices, 1).startsWith("会长 邀请加入公会"));
        notices.performItemClick(null, 1, 0);
        // Opening the invite notice leads to the same union's details.
        assertEquals(id, ((UnionDetailsActivity) next(main)).getSociatyId());
        waitFor(() -> SocialApi.sociatiesOf(server, b).size() == 1);
        // That step makes 乙 a member and leaves the chair a type-30 notice.
        assertNotNull(notice(a, 30));

        cover(server.userByPhone("13400000081"));
        // These values come back in 乙's member row as "12万" and "8.5%".
        server.userByPhone("13400000081").putAll(Map.of("Point", 12, "HistoryYearIncome", 8.5));
        signIn("13400000080", "会长");
        UnionDetailsActivity d2 = union(id);
        waitFor(() -> "成员(2)".equals(text(d2, R.id.rbtn_member)));
        ListView members = list(d2.fragments.get(0).getView(), R.id.listview);
        // The chair's row is at position 0 and 乙's at position 1.
        View rb = members.getAdapter().getView(1, null, members);
        assertEquals("乙 LV1 历史业绩  :12万 历史年化收益  8.5%", texts(rb).trim());
        View r0 = reuse(members, 1, 0); // the chair's row, in the view that showed 乙's
        assertFalse(red(r0));
        // The chair's own row offers no kick button, even when drawn in a view reused from another
        // member's row.
        assertEquals(View.GONE, r0.findViewById(R.id.iv_out).getVisibility());
        // A fresh view for position 1 is built here, so the click goes to 乙's row.
        rb = members.getAdapter().getView(1, null, members);
        rb.findViewById(R.id.iv_out).performClick();
        waitToast("踢出成功");
        // After the kick only the chair's row is left, 乙 belongs to no union and 乙 gets a type-20
        // notice.
        assertEquals(1, rows(members));
        assertTrue(SocialApi.sociatiesOf(server, b).isEmpty());
        assertNotNull(notice(b, 20));
    }

    @Test
    public void chairEditsUnion() {
        signIn("13400000090", "会长");
        String id = createUnion("13400000090", "旧名公会");
        UnionDetailsActivity d = union(id);
        waitFor(() -> d.findViewById(R.id.btn_edit).getVisibility() == View.VISIBLE);
        click(d, R.id.btn_edit);
        EditUnionActivity e = next(d);
        assertEquals("编辑公会", text(e, R.id.head_title));
        // The edit form starts filled with the union's current name and the intro "简介" that
        // createUnion typed.
        assertEquals("旧名公会", text(e, R.id.et_name));
        assertEquals("简介", text(e, R.id.et_des));
        // Clearing one field at a time shows that each empty field has its own toast.
        type(e, R.id.et_name, "");
        click(e, R.id.head_btn_save);
        waitToast("请输入公会名称");
        type(e, R.id.et_name, "新名公会");
        type(e, R.id.et_des, "");
        click(e, R.id.head_btn_save);
        waitToast("请输入公会简介");
        type(e, R.id.et_des, "新简介");
        click(e, R.id.head_btn_save);
        waitToast("修改成功");
        assertTrue(e.isFinishing());
        // The server's record for the chair's first union carries the new name.
        assertEquals("新名公会", ((Map<?, ?>) SocialApi.sociatiesOf(server, uid(server.userByPhone("13400000090"))).get(0)).get("Title"));

        // These are 12 posts of type 3 attached to this union id: one full page of 10 plus 2 more.
        for (int i = 0; i < 12; i++)
            postAs("13400000090", "/Forum/CreatePost", "PostType", "3", "DataId", id, "Title", "帖" + i);
        // A second details screen is built from the same intent under a controller, so it can be
        // paused and resumed below.
        ActivityController<UnionDetailsActivity> c = Robolectric.buildActivity(UnionDetailsActivity.class, d.getIntent()).setup();
        click(c.get(), R.id.rbtn_discuss);
        PullToRefreshListView posts = (PullToRefreshListView) c.get().fragments.get(2).getView().findViewById(R.id.listview);
        waitFor(() -> rows(posts.getRefreshableView()) == 10);
        whileOffline(() -> pull(posts, true));
        pull(posts, true);
        // The pull made offline fails, so the next pull fetches the second page: 10 + 2 = 12.
        assertEquals(12, rows(posts.getRefreshableView()));
        c.pause().resume(); // back from a post: the list starts again at page 1
        waitFor(() -> rows(posts.getRefreshableView()) == 10);
    }

    /** Opens the unions screen from the social tab's button. */
    static UnionActivity unions(MainActivity main) {
        click(main, R.id.rbtn4);
        // Fragment index 3 is the social tab's fragment, the same one SocialBase.tab uses.
        main.fragments.get(3).getView().findViewById(R.id.btn_union).performClick();
        return next(main);
    }

    static UnionDetailsActivity union(String id) {
        // The union id goes in the intent extra "id". The details screen reads it from there.
        return open(new Intent(RuntimeEnvironment.getApplication(), UnionDetailsActivity.class).putExtra("id", id));
    }

    /** The signed-in user (this phone) creates a union on its screen; returns its id. */
    static String createUnion(String phone, String title) {
        // The create screen is opened directly, not from the list. The signed-in user must be the
        // owner of the phone passed in, because the id is looked up under that phone.
        CreateUnionActivity c = open(new Intent(RuntimeEnvironment.getApplication(), CreateUnionActivity.class));
        type(c, R.id.et_name, title);
        type(c, R.id.et_des, "简介");
        click(c, R.id.head_btn_save);
        // The wait for the screen to finish ensures the save reached the server before the lookup.
        waitFor(c::isFinishing);
        // The server's unions for this user are searched by title. The first match wins, and an
        // AssertionError naming the title is thrown when none matches.
        for (Object so : SocialApi.sociatiesOf(server, uid(server.userByPhone(phone))))
            if (title.equals(((Map<?, ?>) so).get("Title")))
                return (String) ((Map<?, ?>) so).get("SociatyId");
        throw new AssertionError(title);
    }

    /** The adapter position of the row whose texts contain the text (waits for it). */
    static int row(ListView lv, String text) {
        // The one-slot array lets the lambda hand the position found back out of waitFor.
        int[] at = {-1};
        waitFor(() -> {
            // The scan covers only data rows: from the first position after the headers to that
            // position plus rows(lv).
            for (int p = lv.getHeaderViewsCount(); p < lv.getHeaderViewsCount() + rows(lv); p++)
                if (texts(lv, p).contains(text))
                    return (at[0] = p) > 0;
            return false;
        });
        return at[0];
    }
}
