/*
 * Base for fragments that build their view in a fixed order on each onCreateView. The layout from
 * bindLayout is inflated into mContextView, passed to initView, and then doBusiness runs with the
 * host activity. The argument, header and toast helpers forward to that host, which must be a
 * JRToneBaseActivity or the cast throws ClassCastException.
 */
package com.lanterix.tanghulu.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.fragment.IBaseFragment;
import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * Fragment基类: inflate bindLayout() into mContextView, then initView, then doBusiness. The
 * request helpers come from the hosting JRToneBaseActivity.
 */
public abstract class BaseFragment extends Fragment implements IBaseFragment {

	protected View mContextView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout params declared on the XML root are not
		// applied.
		mContextView = inflater.inflate(bindLayout(), null);
		System.err.println("进入页面:" + this.getClass().getName());
		initView(mContextView);
		doBusiness(getActivity());
		return mContextView;
	}

	private JRToneBaseActivity host() {
		return (JRToneBaseActivity) getActivity();
	}

	public PathMap getArgs() {
		return host().getArgs();
	}

	public PathMap getPostArgs() {
		return host().getPostArgs();
	}

	public Map<String, String> getHeader() {
		return host().getHeader();
	}

	public void showToast(Object msg) {
		host().showToast(msg);
	}

	/**
	 * A null or empty text leaves the view's current text in place rather than clearing it, and an
	 * id that is not a TextView is ignored.
	 */
	protected void setText(int id, String text) {
		View view = mContextView.findViewById(id);
		if (text == null || text.isEmpty())
			return;
		if (view instanceof TextView)
			((TextView) view).setText(text);
	}

	protected void setImage(String url, ImageView view) {
		if (url != null && !url.isEmpty())
			ImageLoader.getInstance().displayImage(Apps.imageUrl(url), view);
	}
}
