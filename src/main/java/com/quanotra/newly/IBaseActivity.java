/*
 * Declares the hooks an activity supplies: its layout id, reading the launch Bundle, a header
 * title, binding views under a parent view, and loading its business data.
 */
package com.quanotra.newly;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface IBaseActivity {

    /*** 布局文件****/
    abstract public int bindLayout();

    /*** 获取Intent传递的值****/
    abstract public void getBundle(Bundle bundle);

    /**** 获取nav标题****/
    abstract public String getHeadTitle();

    /*** 初始化布局****/
    abstract public void findViews(View parent);

    /*** 加载业务的数据****/
    abstract public void doBusiness(Context context);


}
