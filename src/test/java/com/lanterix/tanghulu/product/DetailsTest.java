/*
 * Checks the product details screen: its tabs of facts, notice, commission, trend, manager, teams
 * and posts, and its actions for mailing materials, asking for a paper contract, calling and
 * playing a video. details opens a product from a given category page and returns only once the
 * fund-size label and at least one manager entry are shown. mail fills the e-mail dialog and waits
 * for the given toast. Teams, posts and requests are made on the stub server, and stored records
 * are read back from the end of its lists.
 */
package com.lanterix.tanghulu.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.lanterix.tanghulu.activity.placement.ManageDetailsActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.activity.team.CreateDiscussActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;
import com.lanterix.tanghulu.server.DocumentApi;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** J09 product details (J10 its fund manager), J11 materials by e-mail, J12 a paper contract, J13 call, J14 video. */
public class DetailsTest extends ProductTest {

    static PlacementDetailsActivity details(MainActivity main, int page, String name) {
        // The row is found by product name on the given category page of the main screen.
        row(rows(page(main, page), 2), name).performClick();
        PlacementDetailsActivity details = next(main);
        waitText(details, "基金规模：");
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.linear_guest)).getChildCount() > 0);
        return details;
    }

    static void mail(Activity details, String address, String toast) {
        click(details, R.id.btn_get_doc);
        AlertDialog ask = dialog();
        ((EditText) shadowOf(ask).getView()).setText(address);
        // The dialog's custom view is the EditText itself, so getView is cast to it directly.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(toast);
    }

    @Test
    public void detailsWithManagerTeamsAndPosts() throws Exception {
        // A captain creates and proceeds a team on this product and writes a post of type 1 about
        // it, so the team and discussion tabs each have an entry.
        String doc = docId("葫芦成长VC基金");
        authUser("13900005201", "详情队长");
        String team = postAs("13900005201", "/Group/CreateGroup", "DocumentId", doc, "Title", "成长VC冲锋队", "Price", "500");
        postAs("13900005201", "/Group/ProceedGroup", "GroupId", team);
        String post = postAs("13900005201", "/Forum/CreatePost", "PostType", "1", "DataId", doc, "Title", "成长VC怎么样");

        PlacementDetailsActivity details = details(authed("13900005202", "详情看客"), 0, "葫芦成长VC基金");
        assertEquals("葫芦成长VC基金", text(details, R.id.head_title));
        assertTrue(texts(details).containsAll(Arrays.asList("进行中", "5000万", "8%-10%", "开放型", "VC/PE", "有限合伙", "否")));
        // The order button is enabled for this product.
        assertTrue(details.findViewById(R.id.btn_order).isEnabled());
        click(details, R.id.rbtn_notice);
        assertTrue(texts(details).containsAll(Arrays.asList("300万", "按季度分配", "每月15日", "无保证金", "10万")));
        click(details, R.id.rbtn_rate);
        assertTrue(texts(details.findViewById(R.id.linear_personal_commission)).containsAll(Arrays.asList("100万以下", "1.0%")));
        click(details, R.id.rbtn_trend);
        assertTrue(texts(details.findViewById(R.id.linear)).containsAll(Arrays.asList("1.05", "5.20%")));

        click(details, R.id.rbtn_details);
        ((ViewGroup) details.findViewById(R.id.linear_guest)).getChildAt(0).performClick();
        ManageDetailsActivity manager = next(details);
        // The manager screen includes text built from the product's document id.
        assertTrue(texts(manager).containsAll(Arrays.asList("葫芦成长VC基金管理人", "P100" + doc, "20亿", "十年从业经验")));

        click(details, R.id.rbtn_group);
        waitText(details, "成长VC冲锋队");
        // The bottom action bar is hidden on the teams tab.
        assertEquals(View.GONE, details.findViewById(R.id.bottom).getVisibility());
        ((ViewGroup) details.findViewById(R.id.linear_group)).getChildAt(0).performClick();
        // The first team row starts team details with the id of the team made above.
        assertEquals(team, started(details, TeamDetailsActivity.class).getStringExtra("id"));

        click(details, R.id.rbtn_discuss);
        waitText(details, "成长VC怎么样");
        ((ViewGroup) details.findViewById(R.id.linear_discuss)).getChildAt(0).performClick();
        assertEquals(post, started(details, DiscussDetailsActivity.class).getStringExtra("PostId"));
        click(details, R.id.btn_create_discuss);
        Intent create = started(details, CreateDiscussActivity.class);
        // The new-post screen gets the same type 1 and the product id used for the post made
        // above.
        assertEquals(1, create.getIntExtra("type", 0));
        assertEquals(doc, create.getStringExtra("DataId"));
    }

    @Test
    public void mailContractCallAndVideo() {
        Map<String, Object> paused = DocumentApi.addProduct(server, "葫芦路演暂停产品", "DZBG", "3", false);
        // The video URL is put into the map that addProduct returned; the video intent below
        // carries exactly this URL.
        paused.put("VideoUrl", server.base() + "/video/roadshow.mp4");
        PlacementDetailsActivity details = details(authed("13900005203", "资料控"), 3, "葫芦路演暂停产品");
        // The order button is disabled for this product.
        assertFalse(details.findViewById(R.id.btn_order).isEnabled());

        click(details, R.id.btn_video);
        // The video opens as a view intent with the video/mp4 type and the stored URL.
        Intent video = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertEquals(server.base() + "/video/roadshow.mp4", video.getDataString());
        click(details, R.id.tv_tele);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4006001234", call.getDataString());

        // The first address lacks a top-level domain and is refused; the second is sent and
        // recorded.
        mail(details, "zlk@example", "请输入正确的邮箱");
        mail(details, "zlk@example.com", "资料已发送至您的邮箱,请注意查收");
        List<Map<String, Object>> sent = DocumentApi.db(server).emails;
        assertEquals("zlk@example.com", sent.get(sent.size() - 1).get("Email"));
        // Reopening the dialog prefills the last address sent, and it is dismissed so it does not
        // cover the next step.
        click(details, R.id.btn_get_doc);
        assertEquals("zlk@example.com", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        dialog().dismiss();

        click(details, R.id.btn_ordernumber);
        AlertDialog ask = dialog();
        // The count field starts at 1.
        assertEquals("1", ((EditText) ask.findViewById(R.id.count)).getText().toString());
        ((EditText) ask.findViewById(R.id.price)).setText("300");
        ((EditText) ask.findViewById(R.id.address)).setText("北京市朝阳区建国路8号");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("请求成功");
        Map<String, Object> apply = DocumentApi.db(server).applies.get(DocumentApi.db(server).applies.size() - 1);
        // Count and price are compared as Long values, 1L and 300L, because list equality compares
        // the boxed types.
        assertEquals(Arrays.asList(id("13900005203"), paused.get("DocumentId"), 1L, 300L, "北京市朝阳区建国路8号"),
                Arrays.asList(apply.get("UserId"), apply.get("DocumentId"), apply.get("Count"), apply.get("Price"), apply.get("Address")));
        click(details, R.id.btn_ordernumber);
        // The address just sent is prefilled the next time.
        assertEquals("北京市朝阳区建国路8号", ((EditText) dialog().findViewById(R.id.address)).getText().toString());
    }
}
