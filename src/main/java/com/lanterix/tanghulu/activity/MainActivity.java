/*
 * Hosts the app's main tabbed screen and handles the app-wide work started from it. Deep links
 * arrive in onCreate and onNewIntent and go through handleURLOpener to startJump. The base
 * activity's hooks run findViews, which builds the tabs and the chat user cache, and then
 * doBusiness, which loads the avatar, checks for updates and fetches server config. A newer
 * version triggers downInstall, which installs only an APK signed like the running app. The static
 * cacheUsers map feeds RongIM's user info provider, and the static isForeground flag tracks this
 * activity's lifecycle.
 */
package com.lanterix.tanghulu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bririvo.AppConfig;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.AndroidFile;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.adapter.FragmentTabAdapter;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.fragment.FrontDiscussFragment;
import com.lanterix.tanghulu.fragment.PersonalFragment;
import com.lanterix.tanghulu.fragment.ProductFragment;
import com.lanterix.tanghulu.fragment.SocialFragment;
import com.lanterix.tanghulu.fragment.TeamFragment;
import com.lanterix.tanghulu.push.MessageReceiver;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;
import com.quanotra.util.Download;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.nutz.http.Http;
import org.nutz.http.Response;
import org.nutz.json.Json;

public class MainActivity extends JRToneBaseActivity {
    /**
     * Set to true in onResume and cleared only in onDestroy, so it stays true while the activity
     * is paused.
     */
    public static boolean isForeground = false;

    private RadioGroup radiogroup;


    PersonalFragment personalFragment;
    /**
     * List order is the tab order given to FragmentTabAdapter, so it has to match the radio
     * buttons in the layout.
     */
    public List<android.support.v4.app.Fragment> fragments = new ArrayList();
    /**
     * Set by the first back press and reset two seconds later; a second press while it is set
     * exits the app.
     */
    private boolean finishCount = false;


    @Override
    public int bindLayout() {
        return R.layout.activity_main;
    }

    /**
     * Left empty without calling super, so the activity saves no instance state for itself or its
     * fragments.
     */
    protected void onSaveInstanceState(Bundle outState) {

    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.OpenLog = true;
        Intent intent = getIntent();
        // onCreate handles the launch intent; intents sent to an existing instance come through
        // onNewIntent instead.
        handleURLOpener(intent);
        registerMessageReceiver();
        sendPushKey2Server();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleURLOpener(intent);
    }

    /**
     * Maps a deep link's host to a target screen and passes the path, minus its leading slash, as
     * the ID. For example, host "detail" with path "/123" opens PlacementDetailsActivity with
     * documentId "123". Hosts other than "detail" and "discuss" are ignored.
     */
    public static void startJump(Context context, Uri url){
        String host = url.getHost();
        String path = url.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if ("detail".equalsIgnoreCase(host)) {
            Intent newIntent = new Intent(context, PlacementDetailsActivity.class);
            newIntent.putExtra("documentId", path);
            context.startActivity(newIntent);
        } else if ("discuss".equalsIgnoreCase(host)) {
            Intent newIntent = new Intent(context, DiscussDetailsActivity.class);
            newIntent.putExtra("PostId", path);
            newIntent.putExtra("adminId", "");
            context.startActivity(newIntent);
        }
    }

    /**
     * Only intents with the "taohulu" scheme, compared without regard to case, are treated as deep
     * links; any other intent leaves the activity on its tabs.
     */
    private void handleURLOpener(Intent intent) {
        if (intent != null && "taohulu".equalsIgnoreCase(intent.getScheme())) {
            Uri url = intent.getData();
            MainActivity.startJump(this, url);
        }
    }

    private void initView() {
        // Kept in a field because onActivityResult forwards results to this fragment.
        personalFragment = new PersonalFragment();

        fragments.add(new ProductFragment()); //第一个fragment
        fragments.add(new TeamFragment());  //第二个fragment
        fragments.add(personalFragment);//第三个fragment
        fragments.add(new SocialFragment());//第四个fragment
        fragments.add(new FrontDiscussFragment());//第五个fragment

        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Checks the first button so the first fragment in the list is the starting tab.
        radiogroup.check(R.id.rbtn1);

        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.fragmentactivity, radiogroup);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
            }
        });
        // Runs after the tabs are set up, so the chat connection and friend cache start once the
        // view is built.
        initRongCache();
    }



    CircularImage thumb;
    @Override
    public void findViews(View view) {
        // initView has to run here, because doBusiness and onActivityResult rely on the fragments
        // and views it creates.
        initView();
        thumb = (CircularImage) findViewById(R.id.thumb);
    }


    public void setThumb(String url){
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Apps.imageUrl(url), thumb);
    }


    @Override
    @SuppressLint("NewApi")
    public void doBusiness(Context mContext) {
        // The avatar URL is the manifest meta-data "imageUrl" prefix followed by the stored cover,
        // so a prefix of "<base>" and a cover of "a.jpg" give "<base>a.jpg". A null or empty cover
        // leaves the image unchanged.
        String cover = UserInfor.getInstance().getUserThumb(this);
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            if (cover!=null && !cover.isEmpty()) {
                String url = appInfo.metaData.getString("imageUrl") + cover;
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, thumb);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //查询版本
        this.checkUpdate();
        this.getCfg();
    }

    /**
     * Fetches the server config list and stores it as Code-to-Title pairs under the name "appcfg".
     * Both values are turned into strings, so a missing field is stored as "null". A repeated Code
     * keeps the last Title, and an empty Data list stores an empty map. A failed request changes
     * nothing.
     */
    public void getCfg(){
        HttpKit.create(HttpKit.PLATFORM.OTHER).get("/Config/ConfigList", null, new HttpPathMapResp() {
            @Override
            public void success(PathMap result) {
                Map<String, Object> appCfg = new HashMap<String, Object>();
                for (Map<String, String> item : result.getList("Data", Map.class)){
                    appCfg.put("" + item.get("Code"), "" + item.get("Title"));
                }
                AndroidFile.saveMap2Share("appcfg", appCfg, "appcfg");
            }

            @Override
            public void fail(HttpError error) {

            }
        });
    }

    /**
     * Catches exceptions thrown while the request is being set up, so that a failure there cannot
     * stop doBusiness before getCfg runs.
     */
    private void checkUpdate(){
        try {
            checkVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionName, or "1.0.0" when the package lookup fails.
     */
    private String version(){
        PackageManager manager = this.getPackageManager();
        String code = "1.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            code = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Downloads the APK to filepath. If it is signed like this app, it is handed to the system
     * installer in a new task. On a signer mismatch the file is deleted and the user is told the
     * download failed. An error while starting the installer shows an install failure instead.
     */
    public void downInstall(String url, String filepath) {
        Download.init().download(JRToneBaseActivity.instance, url, filepath, new Download.DownloadResp() {
            @Override
            public void success(String path) {
                if (!hasSameSigner(path)) {
                    new File(path).delete();
                    Toast.makeText(MainActivity.this.getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(path)),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "安装失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void fail() {
                Toast.makeText(MainActivity.this.getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Accepts the archive only if it parses, has signatures, and carries this app's package name.
     * The sets compare the archive's signatures with the installed app's, so order and duplicates
     * do not matter and every signer must match. Any exception counts as a mismatch.
     */
    private boolean hasSameSigner(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private void checkVersion (){

        HttpKit.create(HttpKit.PLATFORM.OTHER).get(null, "/Application/GetInfo", null, new HttpPathMapResp() {
            @Override
            public void success(PathMap v) {
                PathMap data = v.getPathMap("Data");
                // Concatenation turns a missing AndroidVersion into the string "null" rather than
                // a null reference.
                final String remoteVersion = "" + data.get("AndroidVersion");
                final String localVersion = version();
                // Both versions go through compare(), so the dialog shows only when the server's
                // AndroidVersion is strictly newer than the installed versionName.
                if ( compare(remoteVersion, localVersion)>0 ){
                    // The dialog cannot be dismissed by back or an outside tap; only its confirm
                    // or cancel button closes it.
                    new AlertDialog.Builder(MainActivity.this).setTitle("升级提示").setIcon(android.R.drawable.ic_dialog_info).setMessage(String.format("当前App有新的版本可以更新。\n当前版本号：%s\n新版版本号：%s", localVersion, remoteVersion)).setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For remote version 2.1.0 the download path is apiUrl +
                                // "/appupdate/android/2.1.0.apk", saved as the hidden file
                                // "/sdcard/.2.1.0.apk".
                                String apkurl = Apps.apiUrl() + "/appupdate/android/" + remoteVersion +".apk";
                                downInstall(apkurl, "/sdcard/."+remoteVersion+".apk");
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                }
            }
            @Override
            public void fail(HttpError error) {
            }
        });

    }

    @Override
    public void getBundle(Bundle bundle) {

    }

    @Override
    public String getHeadTitle() {
        return "";
    }

    @Override
    public void onBackPressed(){
        // On a second press within the two-second window, exit goes through finishHandler, so
        // exit() runs on the thread that created the handler rather than on this worker thread.
        if (finishCount) {
            new Thread(){
                public void run() {
                    Message msg = finishHandler.obtainMessage();
                    finishHandler.sendMessage(msg);
                }
            }.start();
        }else {
            // On the first press the flag is set and a hint is shown; the delayed runnable clears
            // the flag after 2000 ms.
            finishCount = true;
            showToast("再按一次返回键退出");
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            finishCount = false;
                        }
                    }, 2000);
        }
    }

    /**主用于关闭程序的Handler*/
    private android.os.Handler finishHandler = new android.os.Handler(){
        public void handleMessage(android.os.Message msg) {
            exit();
        }
    };

    private MessageReceiver mMessageReceiver;
    /**
     * Registers at high priority for the push message action; onDestroy unregisters it, and the
     * null check there covers the case where this never ran.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.lanterix.taohulu.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }

    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        isForeground = false;
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the personal tab, which requires initView to have created
        // personalFragment first.
        personalFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, so it is shared by every instance and survives for the life of the process; it maps
     * user IDs to chat profiles.
     */
    public static Map<String, UserInfo> cacheUsers = new HashMap<String, UserInfo>();
    /**
     * Starts RongIM and connects with the stored token, then loads the friend list to fill
     * cacheUsers. Only after that succeeds does it install the user info provider, so a failed
     * friend request leaves no provider set. Friends without a nickname appear as "Unknow", and a
     * missing cover is passed to Apps.imageUrl as an empty string.
     */
    public void initRongCache() {
        RongIM.init(this.getApplicationContext());
        //建立连接
        RongIM.connect(UserInfor.getInstance().getUserToken(this.getApplicationContext()), null);

        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(this.getHeader()).get("/Friend/FriendList", null, new HttpPathMapResp() {
            @Override
            public void success(PathMap result) {
                List<PathMap> users = result.getList("Data", PathMap.class);
                for (PathMap map : users) {
                    PathMap friend = map.getPathMap("Friend");
                    String userid = friend.getString("UserId");
                    String nickname = friend.getString("NickName", "Unknow");
                    String url = Apps.imageUrl(friend.getString("Cover", ""));
                    UserInfo user = new UserInfo(userid, nickname, null);
                    user.setPortraitUri(Uri.parse(url));
                    cacheUsers.put(userid, user);
                }

                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String userId) {
                        UserInfo user = cacheUsers.get(userId);
                        // On a cache miss the user info is fetched with a blocking HTTP call on
                        // the caller's thread, and the result is cached for later lookups. A failed
                        // lookup or a reply without Data gives null and caches nothing.
                        if (user==null) {
                            try {
                                Response resp =  Http.get(String.format("%s/Account/GetUserInfo?userId=%s", Apps.apiUrl(), userId));
                                PathMap pm = Json.fromJson(PathMap.class, resp.getContent("UTF-8")).getPathMap("Data");
                                String nick = pm.getString("NickName");
                                String cover = pm.getString("Cover");
                                UserInfo u = new UserInfo(userId, nick, cover == null ? null : Uri.parse(cover));
                                cacheUsers.put(userId, u);
                                user = u;
                            } catch (Exception e) {
                            }
                        }
                        return user;
                    }
                }, true);
            }

            @Override
            public void fail(HttpError error) {

            }
        });
    }
}
