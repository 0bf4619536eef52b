/*
 * Base screen built on UtilsActivity's file storage and dialogs. onCreate publishes the
 * application context to AppConfig, registers with ExitApplication and captures display metrics
 * for the screen-size getters. The logged-in user is one file entry, written and cleared through
 * putValueToFile. push(to, value) sends one value as a JSON string extra, and the getBundle
 * methods parse it back on the receiving screen.
 */
package com.bririvo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.AppConfig;
import com.bririvo.kits.ExitApplication;
import com.bririvo.util.PathMap;

import java.util.Map;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

public class BaseActivity extends UtilsActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This runs on every subclass creation, so AppConfig.getStaticContext works from later
		// code; the application context is stored, not the activity.
		AppConfig.setStaticContext(getApplicationContext());
		ExitApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		logD("pushTrack => %s", getClass().getName());
		// dm is filled only here, so getScreenWidth and getScreenHeight must not be called before
		// onCreate.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public String str(Object value, String def)
	{
		return value != null ? value.toString() : def;
	}

	public static enum TO_TYPE
	{
		LIST, ENTITY
	}

	/**
	 * 进行相互转换
	 */
	public static <T> Object convertTo(Class<T> clz, Object input, TO_TYPE type)
	{
		// Serializes input to compact JSON and parses it back as clz. For example, a map from
		// getBundleValue becomes a list of clz with LIST or one clz with ENTITY, and a null type
		// returns null.
		return type == TO_TYPE.LIST ? Json.fromJsonAsList(clz,
				Json.toJson(input, JsonFormat.compact()))
				: type == TO_TYPE.ENTITY ? Json.fromJson(clz,
						Json.toJson(input, JsonFormat.compact())) : null;
	}

	private static final String _k_user_store_key = "_k_user_store_key";

	/**
	 * A null argument is ignored here; removing the user goes through logOut, which passes null so
	 * putValueToFile deletes the key.
	 */
	protected void saveUserInfo(Object userInfo)
	{
		if (userInfo != null)
		{
			putValueToFile(_k_user_store_key, _k_user_store_key, userInfo);
		}
	}

	@SuppressWarnings("unchecked")
	protected Object getUserInfo()
	{
		return getValueFromFile(_k_user_store_key, _k_user_store_key);
	}

	/**
	 * Reads the stored user as a map and returns one field. type only fixes T and the cast is
	 * unchecked, so a mismatch shows up where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getUserInfo(String key, Class<T> type)
	{
		Map<String, Object> userInfo = (Map<String, Object>) getValueFromFile(
				_k_user_store_key, _k_user_store_key);
		return userInfo == null ? null : (T) userInfo.get(key);
	}

	protected boolean isLogin()
	{
		return getUserInfo() != null;
	}

	protected void logOut()
	{
		putValueToFile(_k_user_store_key, _k_user_store_key, null);
	}

	protected void push(Class<? extends BaseActivity> to)
	{
		Intent intent = new Intent(getApplicationContext(), to);
		startActivity(intent);
	}

	protected void push(Class<? extends BaseActivity> to, int requestCode)
	{
		Intent intent = new Intent(getApplicationContext(), to);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Wraps value in a one-entry map under __bundleValue and stores its compact JSON as a string
	 * extra under the same key; value 5 becomes the extra {"__bundleValue":5}.
	 */
	protected void push(Class<?> to, Object value)
	{
		Bundle bundle = new Bundle();
		Map<String, Object> tmpValue = PathMap.one(__bundleValue, value);
		bundle.putString(__bundleValue,
				Json.toJson(tmpValue, JsonFormat.compact()));
		Intent intent = new Intent(getApplicationContext(), to)
				.putExtras(bundle);
		startActivity(intent);
	}

	private static final String __bundleValue = "__bundleValue";

	protected Object getBundleValue()
	{
		Bundle extras = getIntent().getExtras();
		// Null when the intent has no extras or no such string; otherwise the JSON is parsed as a
		// map and the wrapped value is taken back out.
		String bundleValue = extras == null ? null : extras.getString(__bundleValue);
		return bundleValue == null ? null : Json.fromJsonAsMap(Object.class,
				bundleValue).get(__bundleValue);
	}

	protected PathMap getBundleMap()
	{
		Object value = getBundleValue();
		return PathMap.isMap(value) ? new PathMap(value) : null;
	}

	protected String getBundleString()
	{
		Object value = getBundleValue();
		return value == null ? null : value.toString();
	}

	protected int getBundleInt()
	{
		Object value = getBundleValue();
		// A missing value gives 0; otherwise the value's text is parsed, so 5 pushed returns 5 and
		// non-numeric text throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	private DisplayMetrics dm;

	public int getScreenWidth()
	{
		return dm.widthPixels;
	}

	public int getScreenHeight()
	{
		return dm.heightPixels;
	}

	protected void setViewText(int id, String msg)
	{
		setViewText(id, msg, "");
	}

	protected void setViewText(int id, String msg, String tag)
	{
		View view = findViewById(id);
		// Nothing changes for a missing view or a null or empty message; the tag is set only when
		// non-empty, so the two-argument form leaves it as it was.
		if (view != null && msg != null && !msg.isEmpty())
		{
			if (tag != null && !tag.isEmpty())
			{
				view.setTag(tag);
			}
			if (view instanceof TextView)
			{
				((TextView) view).setText(msg);
			} else if (view instanceof Button)
			{
				((Button) view).setText(msg);
			} else if (view instanceof EditText)
			{
				((EditText) view).setText(msg);
			}
		}
	}
	protected String getViewTag(int id)
	{
		View view = findViewById(id);
		return view == null || view.getTag() == null ? "" : view.getTag()
				.toString();
	}

	protected String getViewText(int id)
	{
		View view = findViewById(id);
		if (view != null)
		{
			if (view instanceof TextView)
			{
				return ((TextView) view).getText().toString();
			} else if (view instanceof Button)
			{
				return (((Button) view).getText()).toString();
			} else if (view instanceof EditText)
			{
				return (((EditText) view).getText()).toString();
			}
		}
		return "";
	}

	protected void showView(int id)
	{
		View view = findViewById(id);
		if (view != null)
		{
			view.setVisibility(View.VISIBLE);
		}
	}

	protected void hideView(int id)
	{
		hideView(id, View.GONE);
	}

	protected void hideView(int id, int visibility)
	{
		View view = findViewById(id);
		if (view != null)
		{
			view.setVisibility(visibility);
		}
	}
}
