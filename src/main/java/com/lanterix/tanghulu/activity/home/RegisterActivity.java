/*
 * Entry screen for signing in or registering by phone number. A user already logged on is sent
 * straight to MainActivity; otherwise the app asks the server for the current Android version
 * while the user types a number. After local validation the number is looked up on the server: a
 * known number goes to LogonActivity, and an unknown one triggers an SMS code and moves on to
 * RegisterForMoreActivity, both carrying the number as the "tele" extra. If an offered update is
 * accepted, the APK is downloaded and deleted unless its package name and signatures match the
 * installed app; a matching file is handed to the system installer.
 */
package com.lanterix.tanghulu.activity.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.Utils;
import com.quanotra.util.Download;

import java.io.File;
import java.util.Arrays;

import org.nutz.lang.Strings;

public class RegisterActivity extends JRToneBaseActivity {
    /**
     * Phone number input, bound in the private findViews and read by the clear button, checkInput,
     * doNext and sendCode.
     */
    private EditText et;
    
    @Override
    public void onBackPressed() {
        // Back leaves through the base class exit() instead of the default back handling.
        exit();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void findViews(View view) {
        // Binds et and the next button first; the clear listener reads et only when tapped.
        findViews();
        findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				et.setText("");
			}
		});
    }

    @Override
    public void doBusiness(Context mContext) {
        // checkUpdate prints and swallows any exception thrown while starting the version request,
        // so it does not propagate out of doBusiness.
        checkUpdate();
    }
    
    private void checkUpdate() {
    	try {
			checkVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private String version() {
    	PackageManager manager = this.getPackageManager();
    	String versionName;
    	try {
			// Flag 0 asks for no extra package details because only versionName is needed.
			versionName = manager.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to "1.0.0" when the lookup of our own package fails, so compare always
			// gets a string.
			versionName = "1.0.0";
		}
    	
    	return versionName;
    }
    
    @SuppressWarnings("deprecation")
	public void downInstall(String url, String filepath) {
        Download.init().download(instance, url, filepath, new Download.DownloadResp() {
            @Override
            public void success(String path) {
                // The downloaded file is checked before any install; on a mismatch it is deleted
                // and the same toast as a failed download is shown.
                if (!isSignedLikeThisApp(path)) {
                    new File(path).delete();
                    fail();
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "安装失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void fail() {
            	Toast.makeText(
                        getApplicationContext(),
                        "下载失败", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }
    
    private boolean isSignedLikeThisApp(String path) {
        PackageManager manager = getPackageManager();
        // GET_SIGNATURES makes the archive PackageInfo, and the installed one below, carry their
        // signature arrays.
        PackageInfo archive = manager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        // Rejects the file if it cannot be parsed, has no signatures, or declares a package name
        // other than ours.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
            return false;
        try {
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both sides must hold equal
            // signatures at the same positions; a different count gives false.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If our own package cannot be looked up, the file counts as a mismatch.
            return false;
        }
    }
    
    private void checkVersion() {
    	HttpKit.create(HttpKit.PLATFORM.OTHER).get(null, "/Application/GetInfo", null, new HttpPathMapResp() {
			
            // A failed version request is ignored, so no update prompt appears.
            @Override
            public void fail(HttpError error) {
            	
            }
            
            @Override
            public void success(PathMap response) {
            	PathMap data = response.getPathMap("Data");
            	// Appending "" turns whatever AndroidVersion holds into text; a missing value
            	// becomes "null".
            	final String remoteVersion = data.get("AndroidVersion") + "";
            	final String localVersion = version();
            	
            	// A launcher that already forwarded a signed-in user has finished: MainActivity offers the update
            	if (compare(remoteVersion, localVersion) > 0 && !isFinishing()) {
            		AlertDialog.Builder alert = new AlertDialog.Builder(RegisterActivity.this);
                    alert.setTitle("软件升级提示").setMessage(String.format("当前App有新的版本可以更新。\n当前版本号：%s\n新版版本号：%s", localVersion, remoteVersion))
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @SuppressLint("SdCardPath")
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Example: remote version 2.1.0 downloads apiUrl() +
                                    // "/appupdate/android/2.1.0.apk" to "/sdcard/.2.1.0.apk", a
                                    // file name starting with a dot.
                                    String apkurl = Apps.apiUrl() + "/appupdate/android/" + remoteVersion + ".apk";
                                    downInstall(apkurl, "/sdcard/." + remoteVersion + ".apk");
                                    
                                }
                            }).setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog dialog = alert.create();
                    Window window = dialog.getWindow();
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                    // Touching outside the dialog does not dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
            	}
            	
            }
        });
    }
    
    @Override
    public String getHeadTitle() {
        return "登录/注册";
    }

    @Override
    public void getBundle(Bundle bundle) {
        // A stored logon skips this screen: MainActivity is started and this activity is finished,
        // and the isFinishing check in checkVersion then suppresses the update dialog.
        if (UserInfor.getInstance().isLogon(this)) {
            this.startActivity(new Intent(getApplicationContext(), MainActivity.class));
            this.finish();
        }
    }

    private void findViews() {
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // doNext runs only after checkInput accepts the number.
                if (checkInput())
                    doNext();
            }
        });
        
        et = (EditText)findViewById(R.id.et);

    }

    protected void doNext() {
        PathMap map = getArgs();
        // Sends the base args plus the typed number as "phone".
        map.put("phone", et.getText().toString());
        HttpKit.create(HttpKit.PLATFORM.OTHER).get(this, "/Account/IsPhoneExist", map, new HttpPathMapResp() {
			
			@Override
			public void fail(HttpError error) {
				// Parses the error body as a PathMap and shows its "Message", or
				// error.getMessage() when "Message" is absent.
				PathMap map = new PathMap(error.getResponse());
				showToast(map.getString("Message", error.getMessage()));
			}
			
			@Override
			public void success(PathMap response) {
				// When Data is true the user goes to LogonActivity with the number; when it is
				// false an SMS code is requested for registration.
				if (response.getBoolean("Data")) {
					Intent intent = new Intent(getApplicationContext(), LogonActivity.class);
					intent.putExtra("tele", et.getText().toString());
					startActivity(intent);
				} else {
					sendCode();
				}
			}
		});
    }
    
    protected void sendCode() {
    	PathMap map = getArgs();
        map.put("phone", et.getText().toString());
        HttpKit.create(HttpKit.PLATFORM.OTHER).get(this, "/Phone/SendPhoneCode", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap response) {
				// The second registration step opens only after the code was sent, and it receives
				// the number as "tele".
				startActivity(new Intent(getApplicationContext(), RegisterForMoreActivity.class)
				.putExtra("tele", et.getText().toString()));
			}
			
			@Override
			public void fail(HttpError error) {
				PathMap map = new PathMap(error.getResponse());
				showToast(map.getString("Message", error.getMessage()));
			}
		});
    }

    @SuppressLint("NewApi")
    protected boolean checkInput() {
        boolean flag = false;
        String input = et.getText().toString();
        // Checks for blank input before the format check, so empty input gets its own message;
        // returns true only when both checks pass.
        if (Strings.isBlank(input))
            showToast("请输入手机号");
        else if (!Utils.isMobile(input))
            showToast("请输入正确的手机号");
        else
            flag = true;
        return flag;
    }

}
