/*
 * Drives the personal settings screen and the screens it opens against the stub server, checking
 * what each screen shows and what reaches the server. Each test signs in a fresh phone number
 * through settings. That helper opens the screen from the personal tab and returns only after the
 * nickname row shows the log-in name, so later reads see a filled-in screen. Edits are checked in
 * up to three places: the validation toast for each bad input, the field in the record that user
 * returns for the phone, and the locally stored user JSON. Bank and address wait on the stored
 * JSON through waitStored before their screen is reopened to confirm its fields are prefilled.
 */
package com.lanterix.tanghulu.personal;

import static com.lanterix.tanghulu.personal.PersonalCentreTest.answer;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.comeBack;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.personalTab;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.user;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.waitDialog;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.AuthActivity;
import com.lanterix.tanghulu.activity.personal.ChangePostCardActivity;
import com.lanterix.tanghulu.activity.personal.MyAddressActivity;
import com.lanterix.tanghulu.activity.personal.MyPreActivity;
import com.lanterix.tanghulu.activity.personal.NickNameActivity;
import com.lanterix.tanghulu.activity.personal.PersonalActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.DocumentApi;
import com.lanterix.tanghulu.server.GroupApi;

import org.junit.Test;

/** 个人设置 (PersonalActivity) and the screens it opens. */
public class ProfileTest extends JobTest {

    /** Opens 个人设置 from the personal tab, once the fresh log-in has filled it in. */
    static PersonalActivity settings(String phone, String name) {
        MainActivity main = personalTab(phone, name);
        click(main, R.id.personal);
        PersonalActivity p = next(main);
        // Waiting for the nickname to equal the given name keeps callers from reading the screen
        // before the log-in data has filled it in.
        waitText(p, R.id.tv_nickname, name);
        return p;
    }

    /** Waits until the stored user (the last log-in's data) has this value. */
    static void waitStored(Activity a, String key, String value) {
        // value is the receiver of equals, so it must not be null; the condition is re-read from
        // the stored user on every check of waitFor.
        waitFor(() -> value.equals(UserInfor.getInstance().getUserInforJson(a).getString(key)));
    }

    @Test
    public void changeMyNickname() {
        // A second account already holds this name, so a save below can reach the name-taken
        // branch.
        AccountApi.addUser(server, "13700000011", "secret12", "已占用的名字");
        PersonalActivity p = settings("13700000010", "旧名字");
        click(p, R.id.linear_nickname);
        NickNameActivity nick = next(p);
        assertEquals("昵称", text(nick, R.id.head_title));
        assertEquals("旧名字", text(nick, R.id.et));
        // Each pair is an input and the toast expected for it: first an empty name, then the name
        // registered at the top of the test.
        String[][] names = {{"", "请输入昵称"}, {"已占用的名字", "昵称已被占用，请重新输入"}};
        for (String[] n : names) {
            type(nick, R.id.et, n[0]);
            click(nick, R.id.head_btn_save);
            waitToast(n[1]);
        }
        type(nick, R.id.et, "新名字");
        click(nick, R.id.head_btn_save);
        // Only the accepted name closes the screen. The server record is checked once it is
        // finishing, and then the resumed settings screen must show the new name.
        waitFor(nick::isFinishing);
        assertEquals("新名字", user("13700000010").get("NickName"));
        comeBack(p);
        waitText(p, R.id.tv_nickname, "新名字");
    }

    @Test
    public void changeMyAvatarInSettings() throws Exception {
        PersonalActivity p = settings("13700000012", "头像");
        click(p, R.id.relative_thumb);
        // The picked image is uploaded. Its key is read back from the user's Cover field, and that
        // key must exist among the server's files and match the locally stored user.
        fromGallery(p, Color.BLUE);
        waitToast("修改成功");
        String cover = (String) user("13700000012").get("Cover");
        assertTrue(server.files.containsKey(cover));
        assertEquals(cover, UserInfor.getInstance().getUserInforJson(p).getString("Cover"));
    }

    @Test
    public void identityAuthentication() throws Exception {
        PersonalActivity p = settings("13700000013", "认证");
        click(p, R.id.linear_auth);
        AuthActivity auth = next(p);
        assertEquals("身份认证", text(auth, R.id.head_title));
        // An empty save checks the area first and the card image second, so the two toasts come in
        // that order.
        click(auth, R.id.head_btn_save);
        waitToast("请输入你的地区");
        type(auth, R.id.et_area, "上海");
        click(auth, R.id.head_btn_save);
        waitToast("请选择名片图片");
        click(auth, R.id.tv_image);
        fromGallery(auth, Color.GREEN);
        // Once an image is picked, the placeholder text over it is hidden.
        assertEquals(View.GONE, auth.findViewById(R.id.tv_image).getVisibility());
        click(auth, R.id.head_btn_save);
        waitToast("修改成功,您的信息正在审核中");
        // The screen is already finishing when the success toast has shown, without a further
        // wait.
        assertTrue(auth.isFinishing());
        assertEquals("上海", user("13700000013").get("Area"));
        assertTrue(server.files.containsKey((String) user("13700000013").get("BusinessCard")));
        // the next visit shows what was sent
        click(p, R.id.linear_auth);
        assertEquals("上海", text(next(p), R.id.et_area));
    }

    @Test
    public void bankCard() {
        PersonalActivity p = settings("13700000014", "银行卡");
        click(p, R.id.linear_bank);
        ChangePostCardActivity bank = next(p);
        assertEquals("银行卡管理", text(bank, R.id.head_title));
        // The bank name is validated before the card number, and each empty save gives its own
        // toast.
        click(bank, R.id.head_btn_save);
        waitToast("请输入银行名称");
        type(bank, R.id.et_bankname, "招商银行");
        click(bank, R.id.head_btn_save);
        waitToast("请输入银行卡号");
        type(bank, R.id.et_banknumber, "6225880000001234");
        click(bank, R.id.head_btn_save);
        waitToast("保存成功");
        assertTrue(bank.isFinishing());
        assertEquals("6225880000001234", user("13700000014").get("BankCardNumber"));
        comeBack(p);
        // The reopened screen is checked only after the stored user carries the new bank name, so
        // it reads the updated data.
        waitStored(p, "BankName", "招商银行");
        click(p, R.id.linear_bank);
        ChangePostCardActivity again = next(p);
        assertEquals("招商银行", text(again, R.id.et_bankname));
        assertEquals("6225880000001234", text(again, R.id.et_banknumber));
    }

    @Test
    public void mailingAddress() {
        PersonalActivity p = settings("13700000015", "地址");
        click(p, R.id.linear_address);
        MyAddressActivity address = next(p);
        assertEquals("修改收件地址", text(address, R.id.head_title));
        // The phone field starts with the log-in number, and the name field holds the
        // authenticate-first text for this account.
        assertEquals("13700000015", text(address, R.id.et_tele));
        assertEquals("请先认证", text(address, R.id.et_username));
        click(address, R.id.head_btn_save);
        waitToast("请输入您的收件地址");
        type(address, R.id.et_address, "上海市浦东新区世纪大道1号");
        click(address, R.id.head_btn_save);
        waitToast("保存成功");
        assertTrue(address.isFinishing());
        assertEquals("上海市浦东新区世纪大道1号", user("13700000015").get("Address"));
        comeBack(p);
        // Same order as for the bank card: wait for the stored address, then reopen and read the
        // prefilled field.
        waitStored(p, "Address", "上海市浦东新区世纪大道1号");
        click(p, R.id.linear_address);
        assertEquals("上海市浦东新区世纪大道1号", text(next(p), R.id.et_address));
    }

    /** A contract request without an address on file opens the address screen first (from 我的预约 and from a team). */
    @Test
    public void contractRequestAsksForTheAddressFirst() throws Exception {
        // The same product backs both the appointment in the first half and the team in the second
        // half.
        String doc = (String) DocumentApi.addProduct(server, "地址产品", "OTHER", "2", false).get("DocumentId");
        MainActivity main = personalTab("13700000016", "预约人");
        // The appointment is sent straight to the server before the appointments screen opens, so
        // its first load lists it.
        postAs("13700000016", "/Document/SendContract", "DocumentId", doc, "Count", "1", "Price", "10");
        click(main, R.id.tv_pre);
        MyPreActivity pre = next(main);
        ListView l = ((PullToRefreshListView) pre.findViewById(R.id.listview)).getRefreshableView();
        // The count includes the list's extra header and footer items, so more than two means a
        // row has loaded, and position 1 is that first row.
        waitFor(() -> l.getAdapter().getCount() > 2);
        l.performItemClick(null, 1, 1);
        // With no address on file, tapping the row asks to apply for a contract first; confirming
        // opens the address screen on top of the appointments screen.
        waitDialog("请先申请合同");
        answer(AlertDialog.BUTTON_POSITIVE);
        MyAddressActivity address = next(pre);
        assertEquals("13700000016", text(address, R.id.et_tele));
        type(address, R.id.et_address, "北京市朝阳区1号");
        click(address, R.id.head_btn_save);
        waitToast("保存成功");
        assertEquals("北京市朝阳区1号", user("13700000016").get("Address"));

        // A captain creates and proceeds a team on the product, and the member joins and has an
        // authentication approved. This makes the member's team screen offer the order button.
        AccountApi.addUser(server, "13700000017", "secret12", "地址队长");
        String mem = (String) AccountApi.addUser(server, "13700000018", "secret12", "地址队员").get("UserId");
        String team = postAs("13700000017", "/Group/CreateGroup", "DocumentId", doc, "Title", "dz", "Intro", "x", "Price", "100");
        GroupApi.acceptInvite(server, team, mem);
        postAs("13700000017", "/Group/ProceedGroup", "GroupId", team);
        postAs("13700000018", "/Account/CreateUserAuthentication", "NameCardPic", "img/1.png");
        AccountApi.decideAuthentication(server, mem, true, null);
        main = signIn("13700000018", "地址队员");
        TeamDetailsActivity t = open(new Intent(main, TeamDetailsActivity.class).putExtra("id", team));
        waitText(t, R.id.btn_bottom, "我要报单");
        click(t, R.id.btn_bottom);
        // The member has no address either, so the order button raises the get-contract-first
        // dialog, and confirming leads to an address screen prefilled with the member's phone.
        waitDialog("请先获取合同");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("13700000018", text(next(t), R.id.et_tele));
    }
}
