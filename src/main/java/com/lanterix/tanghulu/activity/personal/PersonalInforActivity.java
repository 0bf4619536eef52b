/*
 * Shows another user's profile, loaded by UserId from the server, and lets the viewer add, delete,
 * chat with, or answer a friend request from that user. getBundle reads userid and the apply flag
 * from the intent, doBusiness fetches the detail, and setText fills the header, VIP badge, unions,
 * captain and member ratings, order rows and friend buttons from the Data map. Refuse, agree and
 * delete each reload through getInfor, so setText runs again on the same views; the union and
 * order containers are cleared first so rows do not pile up. Sending a friend request only shows a
 * toast and does not reload.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.social.UnionDetailsActivity;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import io.rong.imkit.RongIM;

import java.util.List;

public class PersonalInforActivity extends JRToneBaseActivity implements View.OnClickListener {

    private LinearLayout linear;
    /**
     * Id of the profile owner; sent as UserId, FriendUserId and DataId, used as the chat target,
     * and compared with each group's user to pick the captain badge.
     */
    private String userid = "";
    /**
     * The Data object of the last /Account/UserDetail response, holding User, Sociaties, Orders
     * and IsFriend; replaced on each reload.
     */
    private PathMap data = new PathMap();
    /**
     * True when opened from a pending friend request, until it is agreed to or refused; shows the
     * agree/refuse buttons in place of add.
     */
    private boolean isApply = false;

    @Override
    public int bindLayout() {
        return R.layout.activity_personal_infor;
    }

    @Override
    public void findViews(View view) {
        showBackBtn();
        linear = (LinearLayout) findViewById(R.id.linear);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_talk).setOnClickListener(this);
        findViewById(R.id.btn_refuse).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);

    }

    @Override
    public void doBusiness(Context mContext) {
        getInfor();
    }

    private void getInfor() {
        PathMap params = getArgs();
        params.put("UserId", userid);
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Account/UserDetail", params, new HttpPathMapResp() {

            @Override
            public void success(PathMap result) {
                // Keeps only Data, so every path read in setText is relative to it, e.g.
                // User/NickName.
                data = result.getPathMap("Data");
                setText();
            }

            @Override
            public void fail(HttpError error) {
                showToast(error);
            }
        });
    }

    protected void setText() {
        // The Cover value is passed through Apps.imageUrl before ImageLoader loads it into the
        // bigthumb view.
        ImageLoader.getInstance().displayImage(Apps.imageUrl(data.getString("User/Cover")), (CircularImage) findViewById(R.id.bigthumb));
        setTVText(R.id.tv_name, data.getString("User/NickName"));

        //设置VIP样式
        TextView tv_level = (TextView) findViewById(R.id.tv_level);
        int level = data.getInt("User/VipLevel");

        // Thresholds are upper-exclusive: level 1 or less gets vip2, 2 through 9 vip10, 10 through
        // 14 vip15, and 15 or more the top badge plus yellow text. For example level 12 fails 12 <
        // 2 and 12 < 10, then passes 12 < 15 and gets vip15.
        if (level < 2) {
            tv_level.setBackgroundResource(R.drawable.vip2);
        } else if (level < 10) {
            tv_level.setBackgroundResource(R.drawable.vip10);
        } else if (level < 15) {
            tv_level.setBackgroundResource(R.drawable.vip15);
        } else {
            tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
            tv_level.setTextColor(Color.parseColor("#ffeb00"));
        } setTVText(R.id.tv_name, data.getString("User/NickName"));
        // 社团信息
        initUnion(data.getList("Sociaties", PathMap.class));

        setTVText(R.id.tv_sex, "性别:\t" + data.getString("User/Gender", ""));
        setTVText(R.id.tv_time, "加入时间:\t" + Utils.getTime(data.getString("User/AddTime")));

        // The badge text is set after its background, as LV plus the raw level, e.g. LV12.
        setTVText(R.id.tv_level, "LV" + level);
        setTVText(R.id.tv_his, data.getString("User/Point"));
        setTVText(R.id.tv_year, data.getString("User/HistoryYearIncome") + "%");
        // A zero LeaderCount hides the captain stars and shows a placeholder; otherwise the stars
        // come from LeaderPoint and the text quotes LeaderCount and LeaderSuccessCount, the latter
        // with a percent sign.
        if (data.getFloat("User/LeaderCount") == 0) {
            findViewById(R.id.rating_captain).setVisibility(View.GONE);
            setTVText(R.id.tv_captain_des, "还未担任队长");
        } else {
            ((RatingBar) findViewById(R.id.rating_captain)).setRating(Float.parseFloat(data.getString("User/LeaderPoint")));
            setTVText(R.id.tv_captain_des, "共担任" + data.getString("User/LeaderCount") + "次队长,成功率" + data.getString("User/LeaderSuccessCount") + "%");
        }
        if (data.getFloat("User/MemberCount") == 0) {
            findViewById(R.id.rating_member).setVisibility(View.GONE);
            setTVText(R.id.tv_member_des, "还未参加组队");
        } else {
            ((RatingBar) findViewById(R.id.rating_member)).setRating(Float.parseFloat(data.getString("User/MemberPoint")));
            setTVText(R.id.tv_member_des, "共参与" + data.getString("User/MemberCount") + "次组队");
        }
        init(data.getList("Orders", PathMap.class));
        // Picks one of three button sets: friends see the friend row, non-friends see the add
        // button, and non-friends opened from a pending request see the agree/refuse row instead
        // of add.
        if (data.getBoolean("IsFriend")) {
            //是好友
            findViewById(R.id.linear_friend).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_add).setVisibility(View.GONE);
            findViewById(R.id.linear_apply).setVisibility(View.GONE);
        } else {
            //不是好友
            findViewById(R.id.linear_friend).setVisibility(View.GONE);
            findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_apply).setVisibility(View.GONE);
            // Read only when not yet friends, so the apply flag has no effect once IsFriend is
            // true.
            if (isApply) {
                //存在申请未处理
                findViewById(R.id.btn_add).setVisibility(View.GONE);
                findViewById(R.id.linear_apply).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @param lists 设置社团信息LIST
     */
    private void initUnion(List<PathMap> lists) {
        // A null or empty list adds nothing. Cleared first, as the order rows are, so a reload
        // does not add the unions again.
        ((LinearLayout) findViewById(R.id.linear_union)).removeAllViews();
        if (lists != null && !lists.isEmpty()) {
            LinearLayout linear_union = (LinearLayout) findViewById(R.id.linear_union);
            for (int i = 0; i < lists.size(); i++) {
                View view = View.inflate(this, R.layout.item_personal_infor, null);
                TextView tv_union = (TextView) view.findViewById(R.id.tv_union);
                // The union id rides on the row tag, and the click listener reads it back from the
                // clicked view to open UnionDetailsActivity with it under id.
                view.setTag(lists.get(i).getString("SociatyId"));
                tv_union.setText(lists.get(i).getString("Title"));
                linear_union.addView(view);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), UnionDetailsActivity.class).putExtra("id", v.getTag().toString()));
                    }
                });
            }
        }

    }

    /**
     * Builds one row per Orders entry. Each entry carries Order and may carry GroupInfo/Group and
     * GroupInfo/User; a missing group means a personal order with no date or rating. lists must
     * not be null, since size() is called on it directly.
     */
    private void init(final List<PathMap> lists) {
        linear.removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            PathMap order = lists.get(i).getPathMap("Order");
            PathMap group = lists.get(i).getPathMap("GroupInfo/Group");
            PathMap groupuser = lists.get(i).getPathMap("GroupInfo/User");
            View view = View.inflate(this, R.layout.item_personal_details, null);
            ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            RatingBar rating = (RatingBar) view.findViewById(R.id.rating);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView tv_sum = (TextView) view.findViewById(R.id.tv_sum);
            // Captain badge when the group's user is the profile owner, else mate; a missing group
            // replaces this below with the personal badge.
            if (groupuser != null && groupuser.getString("UserId").equals(userid)) {
                iv_type.setImageResource(R.drawable.text_captain);
            } else {
                iv_type.setImageResource(R.drawable.text_mate);
            }
            if (group != null) {
                tv_name.setText(group.getString("Title"));

                tv_time.setVisibility(View.VISIBLE);
                // Keeps the first ten characters of the group's AddTime; a shorter string throws.
                tv_time.setText(group.getString("AddTime").subSequence(0, 10));
                rating.setVisibility(View.VISIBLE);
                // A missing evaluation point shows zero stars; a present one is parsed as a float.
                if (lists.get(i).getString("GroupUserEvaluation/Point") != null) {
                    rating.setRating(Float.parseFloat(lists.get(i).getString("GroupUserEvaluation/Point")));
                } else {
                    rating.setRating(0);
                }
            } else {
                tv_name.setText("个人报单");
                // INVISIBLE keeps the space of the date and rating, so personal rows keep the same
                // layout as group rows.
                tv_time.setVisibility(View.INVISIBLE);
                rating.setVisibility(View.INVISIBLE);
                iv_type.setImageResource(R.drawable.text_person);
            }
            // The order id on the tag is sent under OrderId, the extra
            // PersonalOrderDetailsActivity reads.
            view.setTag(order.getString("OrderId"));
            tv_sum.setText(Utils.for2f(order.getString("Price")));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), PersonalOrderDetailsActivity.class).putExtra("OrderId", v.getTag().toString()));
                }
            });
            linear.addView(view);
        }

    }

    @Override
    public String getHeadTitle() {
        return "用户详情";
    }

    @Override
    public void getBundle(Bundle bundle) {
        // A missing userid extra leaves userid null, replacing the empty default, and that null is
        // what getInfor sends as UserId.
        userid = getIntent().getStringExtra("userid");
        isApply = getIntent().getBooleanExtra("apply", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refuse: {
                doRefuse();
            }
            break;
            case R.id.btn_agree: {
                // Agreeing handles the notice whose id came in the NoticeId extra, the same extra
                // doRefuse sends.
                dealNotice(getIntent().getStringExtra("NoticeId"));
            }
            break;
            case R.id.btn_delete: {
                doDelete();
            }
            break;
            case R.id.btn_talk: {
                // Starts a RongIM private chat with userid, titled with the loaded nickname;
                // before the detail arrives the map is empty.
                RongIM.getInstance().startPrivateChat(this, userid, data.getString("User/NickName"));
            }
            break;
            case R.id.btn_add: {
                doAdd();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Refuses the notice from the NoticeId extra; on success isApply is cleared before the reload
     * so setText swaps the agree/refuse row back to the add button.
     */
    private void doRefuse() {
        PathMap params = getPostArgs();
        params.put("NoticeId", getIntent().getStringExtra("NoticeId"));
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Notice/RefuseNotice", params, new HttpPathMapResp() {

            @Override
            public void success(PathMap json) {
                showToast("拒绝成功");
                isApply = false;
                getInfor();
            }

            @Override
            public void fail(HttpError error) {
                showToast(error);
            }
        });
    }


    /**
     * Removes the friend by FriendUserId and reloads, so IsFriend from the fresh response picks
     * the buttons again.
     */
    private void doDelete() {
        PathMap params = getPostArgs();
        params.put("FriendUserId", userid);
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Friend/DeleteFriend", params, new HttpPathMapResp() {

            @Override
            public void success(PathMap result) {
                showToast("删除成功");
                getInfor();
            }

            @Override
            public void fail(HttpError error) {
                showToast(error);
            }
        });
    }

    /**
     * After the server handles the notice the flag is cleared and the profile reloaded; whether
     * the friend row or the add button then shows depends on IsFriend from the fresh response.
     */
    protected void dealNotice(String id) {
        PathMap params = getPostArgs();
        params.put("NoticeId", id);
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Notice/HandleNotice", params, new HttpPathMapResp() {

            @Override
            public void success(PathMap result) {
                isApply = false;
                getInfor();
            }

            @Override
            public void fail(HttpError error) {
                showToast(error);
            }
        });
    }

    /**
     * Sends the owner's id as both DataId and NoticeUserId. Nothing is reloaded, so the add button
     * stays visible and a tap sends again.
     */
    private void doAdd() {
        PathMap params = getPostArgs();
        params.put("DataId", userid);
        params.put("NoticeUserId", userid);
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Notice/SendFriendNotice", params, new HttpPathMapResp() {

            @Override
            public void success(PathMap result) {
                showToast("好友请求已经发出，请等待对方同意");
            }

            @Override
            public void fail(HttpError error) {
                showToast(error);
            }
        });
    }

}
