/*
 * Declares setup hooks a screen supplies: bundle input, layout id, views, business logic, title.
 */
package com.bririvo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface IBaseActivity
{

	void getBundle(Bundle bundle);

	int bindLayout();

	void findViews(View view);

	void doBusiness(Context mContext);

	String getHeadTitle();
}
