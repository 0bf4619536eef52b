/*
 * Activity base offering confirm and message dialogs, toasts, a JSON map persisted per file, keyed
 * progress dialogs, logging, the app version and a cached device identifier. Progress dialogs are
 * tracked in a SparseArray by caller-chosen id so stopLoadAndHide can close one. closeAll, run
 * from onPause, onStop and onDestroy, dismisses every one still open. putValueToFile and
 * getValueFromFile read the whole file as one JSON object on each call, so every key stored in a
 * file shares that object.
 */
package com.bririvo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import com.bririvo.activity.intf.ProcessBarIntf;
import com.bririvo.kits.http.HttpError;
import com.bririvo.ui.iface.DialogCallBack;
import com.bririvo.util.AppFile;
import com.bririvo.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

@SuppressLint("SimpleDateFormat")
public class UtilsActivity extends FragmentActivity implements ProcessBarIntf
{
	public static final SimpleDateFormat Y_M_D = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat Y_M_D_H_M = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat Y_M_D_H_M_S = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Holds the callback of the latest showConfirmDialog call; both buttons call it after
	 * dismissing.
	 */
	DialogCallBack.Confirm confirmCallBack;
	DialogCallBack.Prompt promptCallBack;

	public void showConfirmDialog(String title, String content, DialogCallBack.Confirm callback)
	{
		confirmCallBack = callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		// The back press cannot close the dialog, so the callback gets its answer only from a
		// button.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				confirmCallBack.buttonClick(true);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				confirmCallBack.buttonClick(false);
			}
		});
		builder.create().show();
	}

	public void showMsgDialog(String title, String content)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void showMsgDialog(String title, String content, final DialogCallBack.AlertMessage callback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				callback.okButtonClicked();
			}
		});
		builder.create().show();
	}

	/**
	 * 弹窗提示
	 * 
	 */
	@Deprecated
	public void showMessage(Object msg)
	{
		showToastMessage(msg);
	}

	/**
	 * 弹窗提示
	 * 
	 */
	public void showToastMessage(Object msg)
	{
		// Only String and HttpError are shown; an HttpError without a message, and any other type,
		// show nothing.
		if (msg instanceof String)
		{
			ToastUtils.getInstance().showToast(getApplicationContext(), msg.toString());
		}
		if (msg instanceof HttpError)
		{
			if (((HttpError) msg).getMessage() != null)
			{
				ToastUtils.getInstance().showToast(getApplicationContext(), ((HttpError) msg).getMessage());
			}
		}
	}

	/**
	 * Read-modify-write of the whole file: with {"a":1} stored, key b and value 2 save
	 * {"a":1,"b":2}, while a null value removes the key instead.
	 */
	protected void putValueToFile(String filename, String key, Object value)
	{
		String txtValue = AppFile.read(filename);
		Map<String, Object> mapValue = Json.fromJsonAsMap(Object.class, txtValue);
		// A file that parses to nothing starts from an empty map.
		if (mapValue == null)
		{
			mapValue = new HashMap<String, Object>();
		}
		if (value == null)
		{
			mapValue.remove(key);
		} else
		{
			mapValue.put(key, value);
		}
		AppFile.save(filename, Json.toJson(mapValue, JsonFormat.compact()));
	}

	protected Object getValueFromFile(String filename, String key)
	{
		String txtValue = AppFile.read(filename);
		Map<String, Object> mapValue = Json.fromJsonAsMap(Object.class, txtValue);
		return mapValue != null ? mapValue.get(key) : null;
	}

	/**
	 * Open progress dialogs by caller id; entries are removed on stopLoadAndHide and cleared by
	 * closeAll.
	 */
	private SparseArray<ProgressDialog> dialogManager = new SparseArray<ProgressDialog>();

	@Override
	public void startLoading(int dialogId)
	{
		dialogManager.append(dialogId, ProgressDialog.show(UtilsActivity.this, "", "正在获取，请稍后!"));
	}

	@Override
	public void stopLoadAndHide(int dialogId)
	{
		ProgressDialog dia = dialogManager.get(dialogId);
		// An id with no open dialog, including one already closed, is ignored.
		if (dia != null)
		{
			dia.dismiss();
			dialogManager.remove(dialogId);
		}
	}

	@Override
	public void startSubmit(int dialogId)
	{
		dialogManager.append(dialogId, ProgressDialog.show(UtilsActivity.this, "", "正在处理，请稍后!"));
	}

	protected String appVersion()
	{
		// Returns the empty string when the package lookup fails.
		String versionName = "";
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected void onDestroy()
	{
		closeAll();
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		closeAll();
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// Dialogs are dismissed as soon as the screen leaves the foreground, so none outlive it.
		closeAll();
		super.onPause();
	}

	@Override
	public void closeAll()
	{
		// Errors while dismissing are caught and printed, so the lifecycle callbacks still reach
		// super.
		try
		{
			for (int i = 0; i < dialogManager.size(); i++)
			{
				dialogManager.valueAt(i).dismiss();
			}
			dialogManager.clear();
		} catch (Exception e)
		{
			System.out.println("隐藏进度条失败:" + e.getMessage());
		}
	}

	/**
	 * Formats fmt with String.format before logging under a fixed tag; placeholders that don't
	 * match args throw at the call.
	 */
	protected void logV(String fmt, Object... args)
	{
		Log.v("Vega V:", String.format(fmt, args));
	}

	protected void logE(String fmt, Object... args)
	{
		Log.e("Vega E:", String.format(fmt, args));
	}

	protected void logD(String fmt, Object... args)
	{
		Log.d("Vega D:", String.format(fmt, args));
	}

	protected void logI(String fmt, Object... args)
	{
		Log.d("Vega I:", String.format(fmt, args));
	}

	protected String toStringkillNull(Object input)
	{
		return toString(input, "");
	}

	protected String toString(Object input, String def)
	{
		return input != null ? input.toString() : def;
	}

	private static final String PREFS_FILE = "_golbal_udid_file_";
	private static final String PREFS_DEVICE_ID = "_golbal_udid_file_key";
	/**
	 * Cached per process and shared by all instances; the synchronized double check in deviceUDID
	 * fills it once.
	 */
	private static String uuid;

	/**
	 * 获取设备的唯一UDID,效果更好
	 * 
	 * 需要权限(非正式方案,目前能测试达到效果)
	 * 
	 * <uses-permission
	 * android:name="android.permission.READ_PHONE_STATE" />
	 */
	protected String deviceUDID()
	{
		// First use reads the saved id from shared preferences; only when none exists is a new one
		// derived and committed, so later runs return the same id.
		if (uuid == null)
		{
			synchronized (UtilsActivity.class)
			{
				if (uuid == null)
				{
					SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					String id = prefs.getString(PREFS_DEVICE_ID, null);
					if (id != null)
					{
						uuid = id;
					} else
					{
						String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						try
						{
							// An ANDROID_ID other than this fixed value is hashed into a
							// name-based UUID. For that value the telephony device id is hashed
							// instead, and a random UUID is used when that id is null.
							if (!"9774d56d682e549c".equals(androidId))
							{
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
							} else
							{
								final String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
										.getDeviceId();
								uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID
										.randomUUID().toString();
							}
						} catch (UnsupportedEncodingException e)
						{
							// Used if the utf8 charset is unsupported.
							uuid = "1234567890";
						}
						prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
					}
				}
			}
		}
		return uuid;
	}
}
