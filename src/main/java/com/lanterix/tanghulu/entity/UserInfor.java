/*
 * Keeps the signed-in user's data in one private SharedPreferences file, each field under its own
 * key, written with commit so the value is on disk when the setter returns. Callers get an
 * instance from getInstance, which also sets the static mCommon that getSharedPreferences reads
 * the file name and mode through. Besides the single fields, a whole user record is kept as JSON
 * text under one key. getUserInforJson turns that record back into a PathMap, and isAuth reads the
 * nested Authentication entry from it. exit resets the logon flag and blanks most keys and the
 * JSON record.
 */
package com.lanterix.tanghulu.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.bririvo.util.PathMap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 * Json数据
 */
public class UserInfor {
	/**
	 * Name of the preferences file that every getter and setter here reads and writes.
	 */
	private final String USER_INFO = "_USERINFO";
	/**
	 * MODE_PRIVATE makes the file readable only by this app.
	 */
	private final int SHARE_MODE = Context.MODE_PRIVATE;

	/**
	 * All keys below share one file, so each must be a distinct string; two fields with the same
	 * key would overwrite each other.
	 */
	private static final String LOGON_STATUS = "_LOGON_STATUS";
	private static final String USER_NAME = "_USER_NAME";
	private static final String USER_BusinessCard = "_USER_BusinessCard";//营业执照
	private static final String BankName = "_BankName";//开户银行
	private static final String BankCard = "_BankCard";//银行卡号
	private static final String UserBack = "_UserBack";
	private static final String USER_NICKNAME = "_USER_NICKNAME";
	private static final String Thumb = "_Thumb";//头像
	private static final String USER_PWD = "_USER_PWD";
	private static final String USER_ID = "_USER_ID";
	private static final String USER_Area = "_USER_Area";
	private static final String USER_EMAIL = "_USER_EMAIL";
	/**
	 * Unlike the other keys this one has no leading underscore; renaming it would leave addresses
	 * already stored under the current name unreachable.
	 */
	private static final String USER_Address = "USER_Address";
	private static final String USER_PLACE = "_USER_PLACE";
	private static final String USER_InvitePhone = "_USER_InvitePhone";
	private static final String USER_TELE = "_user_tele";
	private static final String USER_TOKEN = "_user_token";

	/**
	 * Key for the whole user record, stored as JSON text and read by getUserInforJson and isAuth.
	 */
	private static final String JSON = "_json";
	/**
	 * Last instance made by getInstance; getSharedPreferences reads the file name and mode through
	 * it.
	 */
	private static UserInfor mCommon;

	public UserInfor(){

	}

	/**
	 * Makes a new instance on every call and stores it in mCommon, so this must have run before
	 * any getSharedPreferences call, including calls on instances built with the public
	 * constructor.
	 */
	public static UserInfor getInstance(){
		mCommon = new UserInfor();
		return mCommon;
	}

	/**
	 * 判断是否登录
	 * @param context  上下文信息
	 * @return         登录状态
	 */
	public boolean isLogon(Context context){
		// Defaults to false when the flag was never written, so a fresh install counts as logged
		// out.
		boolean logon = getSharedPreferences(context).getBoolean(LOGON_STATUS, false);
		return logon;
	}

	/**
	 * 设置登录状态
	 * @param context
	 */
	public void setLogonStatus(Context context, boolean isLogon){
		// commit writes synchronously, so a later isLogon on any instance sees the new value.
		getSharedPreferences(context).edit().putBoolean(LOGON_STATUS, isLogon).commit();
	}

	/**
	 * 判断是否认证
	 * @param context
	 * @return
	 */
	public boolean isAuth(Context context){
		PathMap userinfor = null ;
		try {
			userinfor = getUserInforJson(context);
		} catch (JSONException e) {

			e.printStackTrace();
		}//获取用户信息

		PathMap Authentication = new PathMap();
		// The Authentication entry is itself JSON text, because getUserInforJson stores nested
		// objects as strings; here it is parsed a second time into its own map.
		if(userinfor.getString("Authentication")!=null){
			Authentication = new PathMap (userinfor.getString("Authentication"));
		}
		// True only when the nested map is non-empty and its Status is 2. For example, an
		// Authentication of {"Status":2} gives true, while {"Status":1} or no Authentication entry
		// at all leaves the result false.
		if(Authentication!=null&&!Authentication.isEmpty()&&Authentication.getInt("Status")==2){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * 获取用户信息
	 * 
	 * 取value为空时,不把value存入map中
	 * @return
	 * @throws JSONException
	 */
	@SuppressLint("NewApi")
	public PathMap getUserInforJson(Context context) throws JSONException {
		PathMap map = new PathMap();

		// A record that was never stored reads as the empty string, and the map is then returned
		// empty without parsing.
		String jsonStr = getSharedPreferences(context).getString(JSON, "");

		if (!jsonStr.isEmpty()) {
			JSONObject jobj = new JSONObject(jsonStr);

			Iterator<String> it = jobj.keys();
			while(it.hasNext()){
			   String key = it.next();
			   // getString turns numbers, booleans and nested objects into text, so every value in
			   // the returned map is a string; for example {"Id":5} gives "5".
			   String value = jobj.getString(key);
			   
			   // Empty values are dropped, so callers cannot tell an empty field from a missing
			   // one.
			   if (value == null || value.isEmpty()) {
				   continue;
			   }
			   map.put(key, value);
			}
		}
		return map;
	}
	
	/**
	 * 设置用户信息 
	 * @param context
	 * @param map
	 * @throws JSONException 
	 */
	public void setUserInforJson(Context context, PathMap map) throws JSONException{
		
		JSONObject jobj = new JSONObject();
		
		// A null or empty map stores "{}", which getUserInforJson reads back as an empty map.
		if(map != null && !map.isEmpty()) {
			// The map's JSON text is parsed into a JSONObject before saving; if that text is
			// malformed, a JSONException is thrown and nothing is written.
			jobj = new JSONObject(map.json());
		}
		
		getSharedPreferences(context).edit().putString(JSON, jobj.toString()).commit();
	}

	/**
	 * 获取用户手机号
	 * @param context 上下文信息
	 * @return        用户手机号码
	 */
	public String getUserTele(Context context){
		String tele = getSharedPreferences(context).getString(USER_TELE, "");
		return tele;
	}

	/**
	 * 设置用户手机号
	 * @param context 上下文信息
	 * @param tele    用户手机号
	 */
	public void setUserTele(Context context, String tele){
		getSharedPreferences(context).edit().putString(USER_TELE, tele).commit();
	}

	/**
	 * 获取用户余额
	 * @param context 上下文信息
	 * @return        用户余额
	 */
	public String getUserBack(Context context){
		// Defaults to "0" when no balance was stored; after setUserBack the text uses Double
		// formatting, such as "0.0".
		String back = getSharedPreferences(context).getString(UserBack, "0");
		return back;
	}

	/**
	 * 设置用户余额
	 * @param context 上下文信息
	 * @param back    用户余额
	 */
	public void setUserBack(Context context, Object back){
		double value = 0;
		// A null value, or one whose text is empty, stores 0. Any other value is cast to Double,
		// so 12.5 is stored as "12.5".
		if(back!=null && !back.toString().equalsIgnoreCase("")){
			value = (Double)back;
		}
		getSharedPreferences(context).edit().putString(UserBack, Double.toString(value)).commit();
	}

	/**
	 * 获取用户tolen值
	 * @param context 上下文信息
	 * @return        用户tolen值
	 */
	public String getUserToken(Context context){
		String token = getSharedPreferences(context).getString(USER_TOKEN, "");
		return token;
	}

	/**
	 * 设置用户tolen值
	 * @param context 上下文信息
	 * @param token   用户tolen值
	 */
	public void setUserToken(Context context, String token){
		getSharedPreferences(context).edit().putString(USER_TOKEN, token).commit();
	}

	/**
	 * 获取用户名称
	 * @param context 上下文信息
	 * @return        用户名称
	 */
	public String getUserName(Context context){
		String userName = getSharedPreferences(context).getString(USER_NAME, "");
		return userName;
	}

	/**
	 * 设置用户名称
	 * @param context 上下文信息
	 * @param uname   用户名称
	 */
	public void setUserName(Context context, String uname) {
		getSharedPreferences(context).edit().putString(USER_NAME, uname).commit();
	}

	/**
	 * 获取营业执照
	 * @param context 上下文信息
	 * @return        营业执照地址
	 */
	public String getUserBusinessCard(Context context){
		return getSharedPreferences(context).getString(USER_BusinessCard, "");
	}

	/**
	 * 设置营业执照
	 * @param context      上下文信息
	 * @param BusinessCard 营业执照地址
	 */
	public void setUserBusinessCard(Context context, String BusinessCard) {
		getSharedPreferences(context).edit().putString(USER_BusinessCard, BusinessCard).commit();
	}

	/**
	 * 获取用户开户行名称
	 * @param context 上下文信息
	 * @return        用户开户行名称
	 */
	public String getUserBankName(Context context){
		return getSharedPreferences(context).getString(BankName, "");
	}

	/**
	 * 设置用户开户行名称
	 * @param context  上下文信息
	 * @param BankName 用户开户行名称
	 */
	public void setUserBankName(Context context, String BankName) {
		// The parameter hides the key constant of the same name, so the key has to be qualified
		// with the class name.
		getSharedPreferences(context).edit().putString(UserInfor.BankName, BankName).commit();
	}

	/**
	 * 获取用户的银行卡号
	 * @param context  上下文信息
	 * @return         用户的银行卡号
	 */
	public String getUserBankCard(Context context){
		return getSharedPreferences(context).getString(BankCard, "");
	}

	/**
	 * 设置用户的银行卡号
	 * @param context  上下文信息
	 * @param BankCard 用户的银行卡号
	 */
	public void setUserBankCard(Context context, String BankCard) {
		// The parameter hides the key constant of the same name, so the key has to be qualified
		// with the class name.
		getSharedPreferences(context).edit().putString(UserInfor.BankCard, BankCard).commit();
	}

	/**
	 * 获取用户昵称
	 * @param context 上下文信息
	 * @return        用户昵称
	 */
	public String getUserNickName(Context context) {
		String nickName = getSharedPreferences(context).getString(USER_NICKNAME, "");
		return nickName;
	}

	/**
	 * 设置用户昵称
	 * @param context  上下文信息
	 * @param nickname 用户昵称
	 */
	public void setUserNickName(Context context, String nickname){
		getSharedPreferences(context).edit().putString(USER_NICKNAME, nickname).commit();
	}

	/**
	 * 设置用户头像
	 * @param context 上下文信息
	 * @param thumb   用户头像
	 */
	public void setUserThumb(Context context, String thumb){
		getSharedPreferences(context).edit().putString(Thumb, thumb).commit();
	}

	/**
	 * 获取用户头像
	 * @param context 上下文信息
	 * @return        用户头像
	 */
	public String getUserThumb(Context context) {
		String thumb = getSharedPreferences(context).getString(Thumb, "");
		return thumb;
	}

	public String getUserInvitePhone(Context context) {
		String invitePhone = getSharedPreferences(context).getString(USER_InvitePhone, "");
		return invitePhone;
	}

	public void setUserInvitePhone(Context context,String InvitePhone) {
		getSharedPreferences(context).edit().putString(USER_InvitePhone, InvitePhone).commit();
	}

	public String getUserArea(Context context) {
		String area = getSharedPreferences(context).getString(USER_Area, "");
		return area;
	}

	public void setUserArea(Context context,String Area) {
		getSharedPreferences(context).edit().putString(USER_Area, Area).commit();
	}

	public String getUserAddress(Context context) {
		String address = getSharedPreferences(context).getString(USER_Address, "");
		return address;
	}

	public void setUserAddress(Context context,String address) {
		getSharedPreferences(context).edit().putString(USER_Address, address).commit();
	}

	public String getUserMail(Context context) {
		String mail = getSharedPreferences(context).getString(USER_EMAIL, "");
		return mail;
	}

	/**
	 * 用户ID
	 * @param context
	 * @return
	 */
	public String getUserID(Context context) {
		String Id = getSharedPreferences(context).getString(USER_ID, "");
		return Id;
	}

	public void setUserID(Context context,String Id) {
		getSharedPreferences(context).edit().putString(USER_ID, Id).commit();
	}

	public void setUserMail(Context context,String mail) {
		getSharedPreferences(context).edit().putString(USER_EMAIL, mail).commit();
	}

	public String getUserPlace(Context context) {
		String place = getSharedPreferences(context).getString(USER_PLACE, "");
		return place;
	}

	public void setUserPlace(Context context,String place) {
		getSharedPreferences(context).edit().putString(USER_PLACE, place).commit();
	}


	public String getUserPwd(Context context) {
		String pwd = getSharedPreferences(context).getString(USER_PWD, "");
		return pwd;
	}

	public void setUserPwd(Context context,String pwd) {
		getSharedPreferences(context).edit().putString(USER_PWD, pwd).commit();
	}

	public SharedPreferences getSharedPreferences(Context context){
		// Every call looks up the same file by name, reading the name and mode through mCommon, so
		// getInstance must have run first.
		SharedPreferences share = context.getSharedPreferences(mCommon.USER_INFO, mCommon.SHARE_MODE);
		return share;
	}

	/**
	 * 退出,初始化数据
	 * @param context
	 */
	public void exit(Context context) {
		// Fields are cleared by writing empty strings rather than removing keys, so the getters
		// return "" afterwards. Each setter commits on its own. The balance and address keys are
		// not touched here.
		setLogonStatus(context, false);
		setUserName(context, "");
		setUserPwd(context, "");
		setUserArea(context, "");
		setUserMail(context, "");
		setUserPlace(context, "");
		setUserInvitePhone(context, "");
		setUserNickName(context, "");
		setUserBusinessCard(context, "");
		setUserID(context, "");
		setUserToken(context, "");
		setUserTele(context, "");
		setUserBankName(context, "");
		setUserBankCard(context, "");
		setUserThumb(context, "");
		try {
			// Storing an empty map writes "{}", so isAuth and getUserInforJson see no user data
			// after logout.
			setUserInforJson(context, new PathMap());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
