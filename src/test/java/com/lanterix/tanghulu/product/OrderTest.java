/*
 * Drives the order screens end to end against the test server: a personal order that needs a
 * contract request first, a team order reached from a team's page, and a user without
 * authentication being turned away. Each test seeds users, products, teams and contracts through
 * server-side helpers, then taps through the app and reads the stored record back with lastOrder.
 * Before each successful submit, submitOffline runs one attempt with no network, so the failed
 * upload path runs and its progress popup has to close first. The personal test then rejects the
 * order on the server side and drives the edit screen. It checks that the same stored record is
 * updated in place.
 */
package com.lanterix.tanghulu.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.AuthActivity;
import com.lanterix.tanghulu.activity.placement.EditOrderActivity;
import com.lanterix.tanghulu.activity.placement.OrderNowActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;
import com.lanterix.tanghulu.activity.team.TeamOrderNowActivity;
import com.lanterix.tanghulu.server.DocumentApi;
import com.lanterix.tanghulu.server.GroupApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J15 submit an order, personal or for a team; J16 correct and resubmit a rejected one. */
public class OrderTest extends ProductTest {

    /**
     * Returns the entry appended most recently to the server's order list. With no orders, size()
     * - 1 is -1 and get throws an IndexOutOfBoundsException.
     */
    static Map<String, Object> lastOrder() {
        List<Map<String, Object>> orders = DocumentApi.db(server).orders;
        return orders.get(orders.size() - 1);
    }

    /**
     * Each call both submits and asserts which message the form chose, so a series of calls pins
     * the order in which the form validates its fields.
     */
    static void submit(Activity form, String toast) {
        click(form, R.id.btn_submit);
        waitToast(toast);
    }

    /** Submits with the phone offline: the picture upload fails, and its progress leaves the screen. */
    static void submitOffline(Activity form) {
        // The popup wait runs inside the offline block, so the check covers the failed attempt and
        // not a later online submit.
        whileOffline(() -> {
            click(form, R.id.btn_submit);
            waitFor(() -> !popup().isShowing());
        });
    }

    @Test
    public void personalOrderThenResubmitAfterRejection() throws Exception {
        // The user must be authenticated, or the order button only shows the authentication toast
        // checked in the last test.
        MainActivity main = authed("13900005301", "个人报单员");
        PlacementDetailsActivity details = DetailsTest.details(main, 0, "葫芦阳光稳健一期");
        click(details, R.id.btn_order);
        AlertDialog first = dialog();
        // Before any contract exists, the order button shows a notice dialog, and its positive
        // button leads on to the contract request dialog.
        assertTrue(shadowOf(first).getMessage().toString().startsWith("请先申请合同，才能进行报单。"));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.price)).setText("100");
        ((EditText) ask.findViewById(R.id.address)).setText("杭州市西湖区文三路1号");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("请求成功");
        // The server sends the requested contract and returns its number, which the contract
        // picker must list later.
        String number = DocumentApi.sendContract(server, id("13900005301"), docId("葫芦阳光稳健一期"));

        click(details, R.id.btn_order);
        OrderNowActivity form = waitNext(details);
        assertEquals("立即预约", text(form, R.id.head_title));
        assertEquals("葫芦阳光稳健一期", text(form, R.id.tv_product));
        // Required fields are checked in this order: amount, contract number, contract signing
        // picture, payment proof picture.
        submit(form, "请输入预约金额");
        type(form, R.id.et_sum, "100");
        submit(form, "请输入合同编号");
        Activity contracts = picker(form, R.id.tv_contract);
        waitText(contracts, number);
        click(contracts, R.id.head_btn_save);
        // Saving the picker with nothing checked only shows a toast, so the same picker stays
        // usable for pick below.
        waitToast("请选择合同");
        pick(form, contracts, number);
        assertEquals(number, text(form, R.id.tv_contract));
        submit(form, "请上传合同签字页图片");
        addPicture(form, R.id.linear_contract_image);
        submit(form, "请上传打款凭据图片");
        // A second picture on the contract row makes ContractSignPic hold two file names joined by
        // ';', which is split further down.
        addPicture(form, R.id.linear_contract_image);
        addPicture(form, R.id.linear_vip_image);
        // Two children means one picture plus the add tile, which counts as a child, as the
        // tile-only count further down shows.
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.linear_vip_image)).getChildCount());
        type(form, R.id.et_des, "客户张三");
        submitOffline(form);
        submit(form, "提交成功,等待系统审核");
        assertTrue(form.isFinishing());
        Map<String, Object> order = lastOrder();
        // A personal order is stored with an empty GroupId, Price as a long (100L) and Status 1.
        assertEquals(List.of(id("13900005301"), "", 100L, number, "客户张三", 1), List.of(order.get("UserId"),
                order.get("GroupId"), order.get("Price"), order.get("ContractNumber"), order.get("Remark"), order.get("Status")));
        String[] contractPics = ((String) order.get("ContractSignPic")).split(";");
        // Index 1 is the second contract picture, and PayPic holds a single name here, so both
        // uploads must have reached the server's files.
        assertTrue(server.files.containsKey(contractPics[1]) && server.files.containsKey(order.get("PayPic")));

        // The rejection reason given here must come back as the edit screen's tip.
        DocumentApi.rejectOrder(server, (String) order.get("OrderId"), "打款凭据不清晰");
        Activity list = MineTest.mine(main, R.id.tv_order);
        tapRow(MineTest.list(list, 2), "葫芦阳光稳健一期");
        Activity orderDetails = next(list);
        waitText(orderDetails, "100万");
        click(orderDetails, R.id.linear_details);
        EditOrderActivity edit = next(orderDetails);
        assertEquals("修改预约", text(edit, R.id.head_title));
        assertEquals("打款凭据不清晰", text(edit, R.id.message_tip));
        assertEquals("100", text(edit, R.id.et_sum));
        assertEquals(number, text(edit, R.id.tv_contract));
        // The amount changes from 100 to 120 so the resubmit can be told apart in the stored
        // record.
        type(edit, R.id.et_sum, "120");
        // Unlike the first form, the edit form also requires an order type to be picked.
        submit(edit, "请选择报单类型");
        pick(edit, picker(edit, R.id.tv_group), "个人报单");
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.linear_other_image)).getChildCount()); // the add tile, no picture
        ((ViewGroup) edit.findViewById(R.id.linear_contract_image)).getChildAt(0).performClick(); // the second picture off
        // The picker result holds only the first picture's name, so the second one is dropped from
        // the contract row; 1234 is the same request code that addPicture uses.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 1234,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(List.of(contractPics[0]))));
        // This adds a second payment picture, which is why PayPic splits into two names below.
        addPicture(edit, R.id.linear_vip_image);
        submitOffline(edit);
        submit(edit, "提交成功,等待系统审核");
        // order is the map held in the server's list, so reading it again shows the update in
        // place: Status back to 1, Price 120, one contract picture.
        assertEquals(List.of(1, 120L, contractPics[0]), List.of(order.get("Status"), order.get("Price"), order.get("ContractSignPic")));
        assertEquals(2, ((String) order.get("PayPic")).split(";").length);
    }

    @Test
    public void teamOrderFromTheTeamPage() throws Exception {
        String doc = docId("葫芦成长VC基金");
        authUser("13900005311", "报单队长");
        // The captain creates the team for the product. The member accepts the invite, and then
        // the captain proceeds the team before any order is placed.
        String team = postAs("13900005311", "/Group/CreateGroup", "DocumentId", doc, "Title", "报单突击队", "Price", "800");
        MainActivity main = authed("13900005312", "报单队员");
        GroupApi.acceptInvite(server, team, id("13900005312"));
        postAs("13900005311", "/Group/ProceedGroup", "GroupId", team);
        String number = contract("13900005312", doc);
        PlacementDetailsActivity details = DetailsTest.details(main, 0, "葫芦成长VC基金");
        click(details, R.id.rbtn_group);
        waitText(details, "报单突击队");
        ViewGroup teams = (ViewGroup) details.findViewById(R.id.linear_group);
        teams.getChildAt(0).performClick(); // the newest team first
        TeamDetailsActivity page = next(details);
        // The team page's bottom button changes to the order label only after it loads, so the
        // click waits for that text.
        waitFor(() -> "我要报单".equals(text(page, R.id.btn_bottom)));
        click(page, R.id.btn_bottom);
        TeamOrderNowActivity form = waitNext(page);
        assertEquals("我要报单", text(form, R.id.head_title));
        assertEquals("报单突击队", text(form, R.id.tv_group));
        assertEquals("葫芦成长VC基金", text(form, R.id.tv_product));
        // The team comes prefilled, but it is still picked through its picker the same way the
        // contract is.
        pick(form, picker(form, R.id.tv_group), "报单突击队");
        pick(form, picker(form, R.id.tv_contract), number);
        type(form, R.id.et_sum, "300");
        addPicture(form, R.id.linear_contract_image);
        addPicture(form, R.id.linear_vip_image);
        addPicture(form, R.id.linear_other_image);
        whileOffline(() -> { // the upload fails: its progress popup closes
            click(form, R.id.btn_submit);
            waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        });
        submit(form, "提交成功,等待系统审核");
        Map<String, Object> order = lastOrder();
        // A team order stores the team's id in GroupId, where a personal order stores "".
        assertEquals(team, order.get("GroupId"));
        assertEquals(number, order.get("ContractNumber"));
        assertTrue(server.files.containsKey(order.get("OtherPic")));
    }

    @Test
    public void unauthenticatedUserIsSentToAuthentication() {
        // The user is signed in but never authenticated through authUser.
        signIn("13900005321", "未认证者");
        PlacementDetailsActivity details = open(new Intent(RuntimeEnvironment.getApplication(), PlacementDetailsActivity.class).putExtra("documentId", docId("葫芦阳光稳健一期")));
        waitText(details, "葫芦阳光稳健一期");
        click(details, R.id.rbtn_rate);
        // Without authentication, the commission section shows a placeholder in place of the
        // figures.
        assertTrue(texts(details.findViewById(R.id.linear_personal_commission)).contains("认证后可见"));
        click(details, R.id.btn_order);
        waitToast("报单仅对认证用户开放,请先认证");
        started(details, AuthActivity.class);
        // Being sent to authentication leaves the details screen's bottom bar visible.
        assertEquals(View.VISIBLE, details.findViewById(R.id.bottom).getVisibility());
    }
}
