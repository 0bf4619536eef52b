/*
 * Tests the personal tab's appointment, order and commission screens against data seeded straight
 * into the stub server. mine opens the personal tab and clicks an entry inside that fragment's
 * view, and list reads the pull-to-refresh list of a screen. askContract and answer drive the
 * contract-request dialog: tap the steady fund's row, confirm the first dialog, fill count and
 * price, and check the toast. Orders are rejected, approved and paid through DocumentApi before
 * sign-in, so each status is already there when the screens load.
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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.MyFeeActivity;
import com.lanterix.tanghulu.activity.personal.OrderDetailsActivity;
import com.lanterix.tanghulu.activity.personal.PersonalOrderDetailsActivity;
import com.lanterix.tanghulu.activity.placement.OrderNowActivity;
import com.lanterix.tanghulu.activity.team.GoodsBrowseActivity;
import com.lanterix.tanghulu.activity.team.TeamOrderDetailsActivity;
import com.lanterix.tanghulu.server.DocumentApi;
import com.lanterix.tanghulu.server.GroupApi;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J17 my appointments, J18 my orders and their details, J19 my commissions. */
public class MineTest extends ProductTest {

    /** Opens a screen of the personal tab (ids as tv_fee recur in other tabs' rows). */
    static Activity mine(MainActivity main, int entry) {
        click(main, R.id.rbtn3);
        // The entry is looked up inside the view of main.fragments index 2 rather than the whole
        // activity.
        main.fragments.get(2).getView().findViewById(entry).performClick();
        return next(main);
    }

    static ListView list(Activity a, int n) {
        return rows(((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView(), n);
    }

    /**
     * The first dialog's positive button leads to the count-and-price dialog, which dialog() then
     * returns.
     */
    static AlertDialog askContract(ListView pre) {
        tapRow(pre, "葫芦阳光稳健一期");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog();
    }

    /**
     * Only count and price are filled, so the address must already be known to the dialog.
     */
    static void answer(AlertDialog ask, String count, String price, String toast) {
        ((EditText) ask.findViewById(R.id.count)).setText(count);
        ((EditText) ask.findViewById(R.id.price)).setText(price);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(toast);
    }

    @Test
    public void appointments() throws Exception {
        authUser("13900005401", "预约者");
        // The address is set on the server record, so the stored request below can carry it.
        server.userByPhone("13900005401").put("Address", "南京市鼓楼区中山路1号");
        for (int i = 0; i < 9; i++) // 11 in all: the oldest is on page 2
            postAs("13900005401", "/Document/SendContract", "DocumentId", docId("葫芦成长VC基金"), "Count", "1", "Price", "10");
        postAs("13900005401", "/Document/SendContract", "DocumentId", docId("葫芦阳光稳健一期"), "Count", "2", "Price", "150");
        contract("13900005401", docId("葫芦成长VC基金"));
        Activity pre = mine(signIn("13900005401", "预约者"), R.id.tv_pre);
        ListView rows = list(pre, 2);
        assertTrue(texts(row(rows, "葫芦阳光稳健一期")).containsAll(Arrays.asList("合同数量：2", "预约金额：150万")));
        // A pull-down fails offline, and then a pull-up loads page 2.
        whileOffline(() -> pull(pre.findViewById(R.id.listview), true));
        pullUp(pre.findViewById(R.id.listview)); // page 2 again
        // Eleven rows once both pages are loaded, plus the header and footer items.
        assertEquals(11, rows.getCount() - 2);

        // Bad inputs one at a time, each with its own toast: empty count, negative count, empty
        // price, negative price, an 11-digit count, and a lone dot as price. Only 3 and 90 go
        // through.
        answer(askContract(rows), "", "100", "请输入数量");
        answer(askContract(rows), "-1", "100", "请输入正确的数量");
        answer(askContract(rows), "1", "", "请输入预约金额");
        answer(askContract(rows), "1", "-5", "请输入正确的金额");
        answer(askContract(rows), "99999999999", "100", "请输入正确的数量");
        answer(askContract(rows), "1", ".", "请输入正确的金额");
        answer(askContract(rows), "3", "90", "请求成功");
        List<Map<String, Object>> applies = DocumentApi.db(server).applies;
        Map<String, Object> apply = applies.get(applies.size() - 1);
        // Count and price are stored as Long, and the address comes from the server record set
        // above.
        assertEquals(List.of(3L, 90L, "南京市鼓楼区中山路1号"), List.of(apply.get("Count"), apply.get("Price"), apply.get("Address")));

        // The growth-fund row, which contract was called on above, opens the order form for that
        // product instead of the dialog.
        tapRow(rows, "葫芦成长VC基金");
        OrderNowActivity form = waitNext(pre);
        assertEquals("葫芦成长VC基金", text(form, R.id.tv_product));
        assertEquals(docId("葫芦成长VC基金"), form.getIntent().getStringExtra("DocumentId"));

        Activity none = mine(signIn("13900005402", "没预约"), R.id.tv_pre);
        // A user with no appointments sees the blank view.
        waitFor(() -> none.findViewById(R.id.relative_blank).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ordersAndCommissions() throws Exception {
        String sunny = docId("葫芦阳光稳健一期"), vc = docId("葫芦成长VC基金");
        authUser("13900005411", "收益队长");
        authUser("13900005412", "收益队员");
        String team = postAs("13900005411", "/Group/CreateGroup", "DocumentId", vc, "Title", "收益先锋队", "Price", "900");
        GroupApi.acceptInvite(server, team, id("13900005412"));
        postAs("13900005411", "/Group/ProceedGroup", "GroupId", team);
        // A first order of 50 is rejected with a reason that the commission sheet shows later.
        DocumentApi.rejectOrder(server, order("13900005411", sunny, "", "50"), "合同页缺签字");
        // Three more orders: the captain's sunny and growth-fund orders, and the member's order
        // inside the team.
        String paid = order("13900005411", sunny, "", "100"), due = order("13900005411", vc, "", "200"),
                member = order("13900005412", vc, team, "300");
        DocumentApi.approveOrder(server, paid);
        // The paid order's rebate is 500 with 0 from the team. With TotalRebate preset to
        // 299500.01, the cumulative total shown at the end is 299500.01 + 500 = 300000.01.
        DocumentApi.setRebate(server, paid, 500, 0);
        server.userByPhone("13900005411").put("TotalRebate", 299500.01); // paid before: the total keeps its cents
        DocumentApi.payRebate(server, paid, "FK20150301", "已打款");
        DocumentApi.approveOrder(server, due);
        DocumentApi.setRebate(server, due, 300, 100);
        MainActivity main = signIn("13900005411", "收益队长");

        Activity orders = mine(main, R.id.tv_order);
        ListView rows = list(orders, 3);
        whileOffline(() -> pull(orders.findViewById(R.id.listview), false));
        assertTrue(texts(row(rows, "葫芦阳光稳健一期")).containsAll(Arrays.asList("收益队长", "100")));
        tapRow(rows, "葫芦阳光稳健一期");
        OrderDetailsActivity details = next(orders);
        waitText(details, "FK20150301");
        // The personal order shows its 100万 amount, the 500元 rebate and the payout status.
        assertTrue(texts(details).containsAll(Arrays.asList("个人", "100万", "500元", "已打款")));
        click(details, R.id.linear_details);
        TeamOrderDetailsActivity sheet = next(details);
        waitText(sheet, "100万");
        assertEquals("个人", text(sheet, R.id.tv_group));
        // The error line stays hidden for an order that was not rejected.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_error).getVisibility());
        ((ViewGroup) sheet.findViewById(R.id.linear_contract)).getChildAt(0).performClick();
        // The contract image on record is passed to the viewer under urls.
        assertEquals("img/1.png", started(sheet, GoodsBrowseActivity.class).getStringExtra("urls"));
        tapRow(rows, "葫芦成长VC基金");
        OrderDetailsActivity second = next(orders);
        // The due order shows 400.0 as the sum of its 300 base and 100.0 team parts.
        waitText(second, "400.0元\t(基础奖励300元+组队奖励100.0元");

        // The captain tab lists the member's order inside the team, and it opens as a member's
        // order.
        click(orders, R.id.rbtn_captain);
        waitFor(() -> row(rows, "收益队员") != null);
        tapRow(rows, "收益队员");
        OrderDetailsActivity ofMember = next(orders);
        waitText(ofMember, "队员");
        click(orders, R.id.rbtn_teamate);
        // The teammate tab is empty for the captain.
        waitFor(() -> orders.findViewById(R.id.relative_blank).getVisibility() == View.VISIBLE);
        PersonalOrderDetailsActivity personal = open(new Intent(RuntimeEnvironment.getApplication(),
                PersonalOrderDetailsActivity.class).putExtra("OrderId", member));
        // Opened directly by OrderId, the member's order shows the team price of 900万 along with
        // its own 300万.
        waitText(personal, "900万");
        assertTrue(texts(personal).containsAll(Arrays.asList("葫芦成长VC基金", "队员", "300万")));

        MyFeeActivity fees = (MyFeeActivity) mine(main, R.id.tv_fee);
        ListView feeRows = list(fees, 2);
        waitFor(() -> "300.00".equals(text(fees, R.id.tv_total)));
        whileOffline(() -> pull(fees.findViewById(R.id.listview), false));
        ((ViewGroup) row(feeRows, "葫芦阳光稳健一期").findViewById(R.id.linear_bottom)).getChildAt(0).performClick();
        // The rejected sunny order's link opens a sheet that shows the rejection reason.
        waitText(open(started(fees, TeamOrderDetailsActivity.class)), "审核失败:\t合同页缺签字");
        click(fees, R.id.rbtn_captain);
        waitFor(() -> row(feeRows, "收益先锋队") != null);
        assertTrue(texts(row(feeRows, "收益先锋队")).containsAll(Arrays.asList("[葫芦成长VC基金]", "收益队员")));
        click(fees, R.id.rbtn_member);
        // The member tab shows its empty notice for the captain.
        waitFor(() -> fees.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
        click(fees, R.id.rbtn_right);
        waitFor(() -> row(feeRows, "FK20150301") != null || row(feeRows, "葫芦阳光稳健一期") != null);
        assertEquals("累计已返佣(元)", text(fees, R.id.tv_feenotice));
        // The right tab switches the total to the cumulative paid rebate, and the cents are kept.
        assertEquals("300000.01", text(fees, R.id.tv_total));
    }
}
