/*
 * Serves as a base for screens: onCreate inflates bindLayout, then calls getBundle, findViews,
 * setHeadTitle(getHeadTitle()) and doBusiness in that order, so subclasses can rely on intent data
 * and views being ready when their business code runs. The static instance tracks the activity
 * last created or resumed, and staticContext keeps the application context for code without an
 * activity. Progress dialogs are kept in a SparseArray keyed by caller-chosen ids. Login posts
 * device data with the credentials, stores the returned profile through UserInfor and then calls
 * the afterLogin hook. getHeader supplies the userId and token that signed requests carry.
 */
package com.lanterix.tanghulu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bririvo.AppConfig;
import com.bririvo.activity.IBaseActivity;
import com.bririvo.activity.intf.ProcessBarIntf;
import com.bririvo.kits.Apps;
import com.bririvo.kits.ExitApplication;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.AndroidFile;
import com.bririvo.util.PathMap;
import com.bririvo.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.push.DeviceUuidFactory;
import com.lanterix.tanghulu.push.VIDevice;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.utils.VIImagePicker;

import java.util.HashMap;
import java.util.Map;

import org.nutz.lang.Strings;

/**
 * Activity基类
 *
 */
public abstract class JRToneBaseActivity extends FragmentActivity implements ProcessBarIntf, IBaseActivity {

    public static final int PAGE_SIZE = 10;
    public static final int CODE_TIME = 60;
    //全局application
    public static Context staticContext = null;
    public static Context gainContext() {
        return staticContext;
    }
    public static JRToneBaseActivity instance = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, so instance always points at the foreground screen when
        // static callers start activities from it.
        instance = this;
    }

    VIImagePicker picker;

    /**
     * Maps each dialog id given to startLoading or startSubmit to its ProgressDialog, so
     * stopLoadAndHide can dismiss that one dialog and closeAll can dismiss them all.
     */
    private SparseArray<ProgressDialog> dialogManager = new SparseArray<ProgressDialog>();
    private View mContextView = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        //取得Activity 对应Xml
        mContextView = LayoutInflater.from(this).inflate(bindLayout(), null);

        setContentView(mContextView);
        MobclickAgent.onResume(this);

        // 获取Bundle参数
        getBundle(this.getIntent().getExtras());
        // 初始化布局组件
        findViews(mContextView);
        // 头标题
        setHeadTitle(getHeadTitle());

        // Runs last, so data from getBundle and views from findViews are already set;
        // HtmlViewActivity needs both its url and its web view here.
        doBusiness(this);
        System.err.println("进入页面:" + getClass().getName());
        ExitApplication.getInstance().addActivity(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only the first activity stores the application context; later ones keep it but still
        // pass it on to AppConfig.
        if (staticContext == null) {
            staticContext = getApplicationContext();
        }
        AppConfig.setStaticContext(staticContext);
        instance = this;
    }

    protected @SuppressLint("NewApi")
    void setText(int id,String text){
        View view = findViewById(id);
        // Null or empty text leaves the view's current text as it is, unlike setTVText, which
        // writes whatever it is given.
        if(text==null||text.isEmpty())
            return ;
        if(view instanceof TextView)
            ((TextView)view).setText(text);
        else if(view instanceof  EditText)
            ((EditText)view).setText(text) ;
    }

    protected void showBlankList(){
        if(findViewById(R.id.relative_blank) != null)
            findViewById(R.id.relative_blank).setVisibility(View.VISIBLE);
    }

    protected void hideBlankList(){
        if(findViewById(R.id.relative_blank) != null)
            findViewById(R.id.relative_blank).setVisibility(View.GONE);

    }

    protected void initImagePicker(){
        picker = VIImagePicker.instance();
    }

    protected VIImagePicker getPicker(){
        // Creates the picker on first use. onActivityResult forwards results to it only after this
        // or initImagePicker has run.
        if(picker==null)
            initImagePicker();
        return  picker;
    }




    public void showBackBtn() {
        // Assumes the layout contains the back button; the click just runs the normal back
        // handling.
        ImageView btn = (ImageView) findViewById(R.id.title_bar_back_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    public @SuppressLint("NewApi")
    void setHeadTitle(String title) {
        TextView head_title = (TextView) findViewById(R.id.head_title);
        // A null or empty title keeps whatever title the layout already shows.
        if (head_title != null && title != null && !title.isEmpty())
            head_title.setText(title);
    }
    public void showPersonalBtn() {
        ((Button)findViewById(R.id.head_btn_user)).setVisibility(View.VISIBLE);
    }
    public void showLetterBtn() {
        ((Button)findViewById(R.id.head_btn_letter)).setVisibility(View.VISIBLE);
    }
    public void showSaveBtn() {
        showSaveBtn("");
    }
    public @SuppressLint("NewApi") void showSaveBtn(String text) {
        Button head_btn_save = ((Button)findViewById(R.id.head_btn_save));
        head_btn_save.setVisibility(View.VISIBLE);
        // An empty text keeps the button's own label, so showSaveBtn() only makes the button
        // visible.
        if(text!=null&&!text.isEmpty())
            head_btn_save.setText(text);
    }


    public static String _killNull(String val, String def) {
        // Treats blank values and the literal text "null" as missing: _killNull("null", "0")
        // returns "0", and _killNull("5", "0") returns "5".
        return Strings.isBlank(val) || "null".equals(val) ? def : val;
    }


    /**
     * 弹出Toast提醒
     *
     * @param msg
     */
    public void showToast(Object msg) {
        // Strings are shown at once. HttpError responses are read as a map, and any other type is
        // ignored, as is an error with a null response.
        if (msg instanceof String) {
            Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
        } else if (msg instanceof HttpError) {
            if (((HttpError) msg).getResponse() != null) {
                try {
                    PathMap map = new PathMap(((HttpError) msg).getResponse());
                    // A response with a lowercase "status" key shows its "message", or if that is
                    // missing its "Message"; with neither key nothing is shown.
                    if (map.containsKey("status")) {

                        if (map.containsKey("message"))
                            Toast.makeText(this, map.getString("message"), Toast.LENGTH_SHORT).show();
                        else if (map.containsKey("Message"))
                            Toast.makeText(this, map.getString("Message"), Toast.LENGTH_SHORT).show();
                    } else if (map.getInt("Status") == 203 && "用户不合法".equals(map.getString("Message"))) {//用户不合法
                        // Status 203 together with that exact message logs the user out through
                        // UserInfor instead of showing a toast.
                        UserInfor.getInstance().exit(this.getApplicationContext());
                    } else {
                        // The result of getString is a String, so this goes to the ToastUtils
                        // overload rather than back into this method.
                        showToast(map.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while reading the response, such as a body that is not a map,
                    // falls back to a generic toast.
                    Toast.makeText(this, "获取信息发生错误，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    public PathMap getArgs() {
        PathMap map = new PathMap();
        return map;
    }

    /**
     * Device fields are sent along with the login credentials in doLogon.
     */
    public PathMap getPostArgs() {
        PathMap map = new PathMap();
        map.put("DeviceId", Utils.getImei(this));
        map.put("DeviceType", Build.MODEL);
        map.put("Version", Utils.getVersionName(this));
        map.put("Platform", "Android");
        map.put("RegistrId", JPushInterface.getRegistrationID(this));

        return map;
    }

    public Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<String, String>();
        header.put("userId", UserInfor.getInstance().getUserID(this));
        header.put("token", UserInfor.getInstance().getUserToken(this));
        return header;
    }

    protected void exit() {
        // Kills the process when no activity list exists or when it is empty; otherwise
        // ExitApplication closes the listed activities.
        if (ExitApplication.getInstance().getActivityList() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            if (ExitApplication.getInstance().getActivityList().size() == 0) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                ExitApplication.getInstance().exit();
            }
        }

    }

    public void sendPushKey2Server(){
        // Prefers the push id saved in shared storage and falls back to JPush's own registration
        // id.
        String pushId = AndroidFile.readMapFromShare("pushId", "deviceInfo").getString("regId");
        if(pushId==null){
            pushId = JPushInterface.getRegistrationID(this);
        }
        // Nothing is sent without a push id. The post has no response handler, so its result is
        // neither checked nor shown.
        if(pushId!=null) {
            Map<String, Object> dev = new HashMap<>();
            dev.put("DeviceId", DeviceUuidFactory.getUUID(this));
            dev.put("Platform", "Android");
            dev.put("DeviceType", String.format("%s %s", VIDevice.model(), VIDevice.version()));
            dev.put("RegistrId", pushId);
            HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
                    .post("/UserDevice/Save", dev);
        }
    }


    protected void afterLogin(PathMap pathMap){

    }

    public void doLogon(String tel,String passwd){
        PathMap map = getPostArgs();
        map.put("phone", tel);
        map.put("password", passwd);
        // The login post carries no user headers, since the token comes back in this response.
        HttpKit.create(HttpKit.PLATFORM.OTHER).post("/Account/Login", map, new HttpPathMapResp() {
            @Override
            public void success(PathMap result) {
                PathMap data = result.getPathMap("Data");
                try {
                    // If storing the profile JSON fails, the error is printed and the separate
                    // fields below are still saved.
                    UserInfor.getInstance().setUserInforJson(JRToneBaseActivity.this.getApplicationContext(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UserInfor.getInstance().setUserID(JRToneBaseActivity.this.getApplicationContext(), data.getString("UserId"));
                UserInfor.getInstance().setUserTele(JRToneBaseActivity.this.getApplicationContext(), data.getString("Phone"));
                // Stores the password as given, which the page's "relogin" event later reads back
                // to log in again.
                UserInfor.getInstance().setUserPwd(JRToneBaseActivity.this.getApplicationContext(), passwd);
                UserInfor.getInstance().setUserToken(JRToneBaseActivity.this.getApplicationContext(), data.getString("Token"));
                UserInfor.getInstance().setUserNickName(JRToneBaseActivity.this.getApplicationContext(), data.getString("Name"));
                UserInfor.getInstance().setUserThumb(JRToneBaseActivity.this.getApplicationContext(), data.getString("Cover"));
                UserInfor.getInstance().setUserBack(JRToneBaseActivity.this.getApplicationContext(), data.get("TotalRebate"));
                UserInfor.getInstance().setLogonStatus(JRToneBaseActivity.this.getApplicationContext(), true);

                // Runs after every field and the logged-in flag are stored, so subclasses see the
                // new session.
                afterLogin(data);
            }

            @Override
            public void fail(HttpError error) {
                showToast(error);
            }
        });
    }

    public void closeAll(){
        try{
            for(int i = 0; i < dialogManager.size(); i++){
                dialogManager.valueAt(i).dismiss();
            }
            // Cleared after dismissing, so ids can be reused by later startLoading calls.
            dialogManager.clear();
        }catch(Exception e){
            System.out.println("隐藏进度条失败:" + e.getMessage());
        }
    }

    public void startLoading(int dialogId) {
        // ProgressDialog.show displays the dialog right away; it stays up until stopLoadAndHide is
        // called with the same id or closeAll runs.
        dialogManager.append(dialogId, ProgressDialog.show(this, "", "正在获取，请稍后!"));
    }

    public void stopLoadAndHide(int dialogId) {
        ProgressDialog dia = dialogManager.get(dialogId);
        // An id with no open dialog, or one already hidden, is silently ignored.
        if (dia != null) {
            dia.dismiss();
            dialogManager.remove(dialogId);
        }
    }

    public void startSubmit(int dialogId) {
        dialogManager.append(dialogId, ProgressDialog.show(this, "", "正在处理，请稍后!"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (picker != null)
            picker.onActivityResult(requestCode, resultCode, data);
    }

    protected void showToast(String msg) {
        ToastUtils.getInstance().showToast(this, msg);
    }


    protected @SuppressLint("NewApi") void setImage(String url,ImageView view){
        // Empty or null urls leave the image as it is; others are passed through Apps.imageUrl
        // before loading.
        if(url!=null&&!url.isEmpty())
            ImageLoader.getInstance().displayImage(Apps.imageUrl(url), view);
    }

    protected void setTVText(int id,String text){
        View view = findViewById(id);
        if(view!=null&&view instanceof TextView){
            ((TextView)view).setText(text);
        }else if(view!=null&&view instanceof  EditText){
            ((EditText)view).setText(text);
        }
    }

    protected void setTVText(int id,String text,String tag){
        View view = findViewById(id);
        if(view!=null&&view instanceof TextView){
            ((TextView)view).setText(text);
            ((TextView) view).setTag(tag);
        }
    }

    protected void showView(int id){
        View view = findViewById(id);
        if(view!=null){
            // Toggles rather than only shows: a visible view becomes gone, and a gone or invisible
            // view becomes visible.
            if(view.getVisibility()==View.VISIBLE)
                view.setVisibility(View.GONE);
            else
                view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideView(int id){
        View view = findViewById(id);
        if(view!=null){
            view.setVisibility(View.GONE);
        }
    }

    public Object getTag(int id){
        View view = findViewById(id);
        // Returns an empty string when the view or its tag is missing, never null.
        return view!=null&&view.getTag()!=null?view.getTag():"";
    }

    public String getViewText(int id){
        String text ="";
        View view = findViewById(id);
        if(view!=null){
            if(view instanceof Button)
                text = ((Button)view).getText().toString();
            else if(view instanceof  TextView)
                text = ((TextView)view).getText().toString();
            else if(view instanceof  EditText)
                text = ((EditText)view).getText().toString();

        }
        return text;
    }

    /**
     * Compares two dotted versions part by part from the left, as numbers, a missing part counting
     * as 0: "1.10" is newer than "1.9", and "1.0" equals "1.0.0". A part that is not a number makes
     * the two count as equal, so no update is offered.
     */
    protected int compare(String a, String b){
        // The result is positive when a is newer: for "1.2" against "1.2.3", the first two parts
        // match, then 0 against 3 gives -1.
        String[] x = a.split("\\."), y = b.split("\\.");
        try {
            for (int i=0;i<Math.max(x.length, y.length);i++){
                // Long.compare returns only -1, 0 or 1, and the first part that differs decides
                // the result.
                int d = Long.compare(i<x.length ? Long.parseLong(x[i]) : 0, i<y.length ? Long.parseLong(y[i]) : 0);
                if (d != 0) return d;
            }
        } catch (NumberFormatException e) {
        }
        return 0;
    }
}
