/*
 * Shows one order's details, fetched by the OrderId extra: product name, creation time, how the
 * user joined, and the team and personal amounts. getInfor stores Data and its Order, Document,
 * User and Group parts in fields, then setText reads those fields, so it runs only after a
 * successful response. Tapping the product name opens the placement details for the order's
 * document, passing its id and name.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.utils.Utils;

public class PersonalOrderDetailsActivity extends JRToneBaseActivity {


    /**
     * Parts of the last response, each empty until it arrives; after it, Group holds whatever
     * Data/Group gave, and setText treats null as a personal order.
     */
    PathMap Order = new PathMap();
    PathMap Document = new PathMap();
    PathMap User = new PathMap();
    PathMap Group = new PathMap();
    PathMap data = new PathMap();

    @Override
    public int bindLayout() {
        return R.layout.activity_personal_order_details;
    }

    @Override
    public void findViews(View view) {
        showBackBtn();
    }

    @Override
    public void doBusiness(Context mContext) {
        getInfor();
    }

    private void getInfor() {
        PathMap params = getArgs();
        // The id comes from the OrderId extra that PersonalInforActivity puts on each order row.
        params.put("OrderId", getIntent().getStringExtra("OrderId"));
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Order/OrderDetail", params, new HttpPathMapResp() {

            @Override
            public void success(PathMap result) {
                data = result.getPathMap("Data");

                Order = result.getPathMap("Data/Order");
                Document = result.getPathMap("Data/Document");
                User = result.getPathMap("Data/User");
                Group = result.getPathMap("Data/Group");
                setText();
            }

            @Override
            public void fail(HttpError error) {
                showToast(error);
            }
        });
    }

    protected void setText() {
        // The listener reads Document only when clicked, so it uses whatever the latest response
        // stored.
        findViewById(R.id.tv_productname).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("documentId", Document.getString("DocumentId"));
                bundle.putString("title", Document.getString("Name"));
                startActivity(new Intent(getApplicationContext(), PlacementDetailsActivity.class).putExtras(bundle));
            }
        });
        setTVText(R.id.tv_productname, Document.getString("Name"));
        setTVText(R.id.tv_createtime, Utils.getTime(Order.getString("AddTime")));
        // No group means a personal order: the personal join label and a team total of zero.
        // Otherwise IsLeader from Data picks the captain or member label.
        if (Group == null) {
            setTVText(R.id.tv_joinway, "个人");
            setTVText(R.id.tv_team_total, "0万");
        } else {
            setTVText(R.id.tv_team_total, Group.getString("Price") + "万");
            if (data.getBoolean("IsLeader")) {
                setTVText(R.id.tv_joinway, "队长");
            } else {
                setTVText(R.id.tv_joinway, "队员");
            }
        }
        // Shows the raw Price string with the ten-thousand unit suffix, e.g. a price of 50 shows
        // as 50万, with no number formatting.
        setTVText(R.id.tv_personal_total, Order.getString("Price") + "万");
    }

    @Override
    public String getHeadTitle() {
        return "订单详情";
    }

    @Override
    public void getBundle(Bundle bundle) {
    }

}
