/*
 * Shows an inflated layout in a popup sized to the whole screen, centred over a given parent view.
 * Construction inflates, sizes and configures the window and then shows it at once, so callers
 * fill its views through getView or setText while it is already visible.
 */
package com.lanterix.tanghulu.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.util.ScreenUtil;

public class TPopup extends PopupWindow
{
    private Activity mActivity;
    
    // 上下文视图
    private View parent;
    
    // 显示内容视图
    private View view;
    
    /**
     * Showing is a side effect of construction, so no separate show call follows.
     */
    public TPopup(Activity activity, View parent, int layout)
    {
        init(activity, parent, layout);
    }
    
    @Override
    public View getContentView()
    {
        return view;
    }
    
    /**
     * Looks up a child of the inflated layout through ViewHolder, cast to the type the caller
     * expects.
     */
    public <T extends View> T getView(int id)
    {
        return ViewHolder.get(view, id);
    }
    
    /**
     * 初始化
     */
    private void init(Activity activity, View parent, int layout)
    {
        mActivity = activity;
        this.parent = parent;
        
        // setup the content view
        view = View.inflate(activity, layout, null);
        // setup the window
        setContentView(view);
        setBackgroundDrawable(new BitmapDrawable());
        // Width and height are the screen's pixel size, so the popup covers the display whatever
        // the parent's size.
        setWidth(ScreenUtil.getScreenWidthPix(activity));
        setHeight(ScreenUtil.getScreenHeightPix(activity));
        setOutsideTouchable(true);
        update();
        
        show();
    }
    
    @SuppressLint("NewApi")
    public void setText(String text, int viewId)
    {
        View view = this.view.findViewById(viewId);
        // A missing view, or null or empty text, leaves the current text unchanged.
        if ((view == null) || (text == null) || text.isEmpty())
        {
            return;
        }
        else if (view instanceof TextView)
        {
            ((TextView)view).setText(text);
        }
        else if (view instanceof Button)
        {
            ((Button)view).setText(text);
        }
        else if (view instanceof EditText)
        {
            ((EditText)view).setText(text);
        }
    }
    
    /**
     * 显示,如果显示了则消失
     */
    private void show()
    {
        // A call while visible dismisses instead of showing again; within this class it runs once,
        // from init.
        if (isShowing())
        {
            dismiss();
        }
        else
        {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        
    }
    
}
