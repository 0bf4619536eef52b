/*
 * Turns a notice's numeric Type into either its display text or a navigation action. getText looks
 * the type up in TEXTS by its index in TYPES, and doJump routes by type: friend notices open a
 * user profile, team and union notices open their detail pages, order and post notices open those
 * pages, and a few types log in again, open authentication or sign the user out. The PathMap
 * overload reads Type, DataId and NoticeId from the notice and passes the map on for the chat
 * case.
 */
package com.lanterix.tanghulu.entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.activity.home.RegisterActivity;
import com.lanterix.tanghulu.activity.personal.AgentAuthActivity;
import com.lanterix.tanghulu.activity.personal.ChangePostCardActivity;
import com.lanterix.tanghulu.activity.personal.OrderDetailsActivity;
import com.lanterix.tanghulu.activity.personal.PersonalInforActivity;
import com.lanterix.tanghulu.activity.social.TalkListActivity;
import com.lanterix.tanghulu.activity.social.UnionDetailsActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;

import org.json.JSONException;

public class NoticeType {

	/**
	 * Kept in step with TYPES: entry i is the text for TYPES[i], so both arrays need the same
	 * length and order when a type is added.
	 */
	private final static String[] TEXTS = { "", "请求加你为好友", "拒绝好友邀请", "解除好友关系", "接受好友邀请", "请求加入队伍", "邀请加入队伍", "同意加入队伍", "拒绝加入队伍",
		"拒绝邀请加入队伍", "退出队伍", "移除出队伍", "队长已评", "队员已评","申请加入公会","邀请加入公会","同意加入公会","拒绝加入公会","拒绝加入公会邀请","退出公会","移除出公会","解散公会"
		,"新增报单","同意报单申请","拒绝了你的报单","队伍修改为返佣","队伍修改为募集中","回复帖子","回复帖子","接受邀请进入队伍","接受邀请进入公会","审核通过",
		"认证未通过","强制用户退出","队伍通过报单审核","队伍未能通过报单审核"};	
	
	/**
	 * Codes 0 to 30 run in sequence, then jump to 101 to 105; 106 and 1000, which doJump handles,
	 * have no text here.
	 */
	private final static int[] TYPES = { 0, 1, 2, 3, 4, 5, 6, 7, 8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,101,102,103,104,105};
		
	public static void doJump(Context context, PathMap pm){
		int type = pm.getInt("Type");
		String DataId = pm.getString("DataId");
		String NoticeId = pm.getString("NoticeId");
		doJump(context, type, DataId, NoticeId, pm);
	}
	
	public static void doJump(Context context, int type, String DataId, String NoticeId, PathMap pm){
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
		// an application or service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		switch (type) {
		// Type 1 falls through after adding apply=true, so a friend request opens the same profile
		// screen as types 2 to 4 but with that extra flag.
		case 1:
			bundle.putBoolean("apply", true);
		case 2:		
		case 3:	
		case 4:
			bundle.putString("userid", DataId);
			bundle.putString("NoticeId", NoticeId);
			intent.setClass(context, PersonalInforActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;	
		case 5:
			//请求加入队伍
		case 6:
			//邀请加入队伍
		case 7:
			//同意加入队伍
		case 8:
			//拒绝加入队伍
		case 9:
			//拒绝邀请加入队伍
		case 10:
			//队员退出队伍
		case 11:
			//移除出队伍
		case 25:
			//队伍修改为返佣
		case 26:
			//队伍修改为募集中
		case 29:
			//接受邀请进入队伍
		case 104:
			//队伍通过报单审核
		case 105:		
			// Team notices pass DataId as the team id.
			bundle.putString("id", DataId);
			intent.setClass(context, TeamDetailsActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case 14:
			//申请加入公会
		case 15:
			//邀请加入公会
		case 16:
			//同意加入公会
		case 17:
			//拒绝加入公会
		case 18:
			//拒绝加入公会邀请
		case 19:
			//退出公会
		case 20:
			//移除出公会
		case 21:	
		case 30:	
			bundle.putString("id", DataId);
			intent.setClass(context, UnionDetailsActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;		
		case 22:
		case 23:
		case 24:
			// Order notices pass DataId as OrderId.
			bundle.putString("OrderId", DataId);
			intent.setClass(context, OrderDetailsActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;	
		case 27:
		case 28:
			// Post replies open the discussion with DataId as PostId and an empty adminId.
			bundle.putString("adminId", "");
			bundle.putString("PostId", DataId);
			intent.setClass(context, DiscussDetailsActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case 101:	
			// Logs in again with the phone number and password kept by UserInfor.
			JRToneBaseActivity.instance.doLogon(UserInfor.getInstance().getUserTele(context),
					UserInfor.getInstance().getUserPwd(context));
			break;
		case 102:
			PathMap userData = new PathMap();
			userData.put("update", true);
			try {
				userData = UserInfor.getInstance().getUserInforJson(JRToneBaseActivity.instance);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When present, Authentication is rebuilt as a PathMap from its string form before the
			// data is handed on.
			if(userData.getString("Authentication")!=null)
			{
			PathMap Authentication = new PathMap(userData.getString("Authentication"));			
			userData.put("Authentication",Authentication);			
			}			
				intent.setClass(context, AgentAuthActivity.class);
				bundle.putSerializable("data", userData);
				intent.putExtras(bundle);
				context.startActivity(intent);
			break;
		// Not listed in TYPES; this chat case reads NickName, UserId and Cover from pm, so it
		// needs the message map passed in.
		case 1000:
			//好友消息	
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			bundle.putString("name", pm.getString("NickName"));
			bundle.putString("friendUserId", pm.getString("UserId"));
			bundle.putString("cover", pm.getString("Cover"));
			intent.putExtras(bundle);
            intent.setClass(context, TalkListActivity.class);
            context.startActivity(intent);            
			break;
		case 103:	
			// 强制用户退出
			intent.setClass(context, RegisterActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			UserInfor.getInstance().exit(context);
			break;
		case 106:
			// Opens the card change screen with an empty PathMap as its data.
			intent.setClass(context, ChangePostCardActivity.class);
			PathMap postArgs = new PathMap();
			bundle.putSerializable("data", postArgs);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		default:
			// Any type without a case, such as 0, 12 or 13, does nothing.
			break;
		}
	}
	
	public static String getText(int type){
		// Fallback text for any type not found in TYPES.
		String notice = "通知";
		for(int i=0; i<TYPES.length; i++){
			// Scans the whole array without stopping; type 103 matches at index 33, so TEXTS[33]
			// is returned, while 106 matches nothing and keeps the fallback.
			if(type == TYPES[i])notice = TEXTS[i];
		}
		return notice;
	}
	
	
}
