/*
 * Shows an inflated layout as a full-screen PopupWindow centered on a parent view, displayed as
 * soon as it is constructed. Callers then reach the layout's views through getView or set their
 * text through setText.
 */
package com.bririvo.widget;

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

public class TPopup extends PopupWindow {
   
	private Activity mActivity;
    private View contentView;
    private View parent;

    public TPopup(Activity activity, View parent, int layoutResID) {
       init(activity, parent, layoutResID);
    }

    @Override public View getContentView() {
        return contentView;
    }

	public <T extends View> T getView(int viewId) {
        return ViewHolder.get(contentView, viewId);
    }

    /**
     * 初始化
     *
     * @param layoutResID
     */
    private void init(Activity activity, View parent, int layoutResID) {
        mActivity = activity;
        this.parent = parent;
        contentView = View.inflate(activity, layoutResID, null);
        setContentView(contentView);

        // A background is set so the window can react to touches outside it and close, which
        // setOutsideTouchable below relies on.
        setBackgroundDrawable(new BitmapDrawable());

        // Width and height cover the whole screen in pixels, so the window fills the display
        // whatever size the layout asks for.
        setWidth(ScreenUtil.getScreenWidthPix(activity));
        setHeight(ScreenUtil.getScreenHeightPix(activity));

        setOutsideTouchable(true);

        update();

        show();

    }

    public void setText(String text,int controlId){
    	View controlView = contentView.findViewById(controlId);
    	if(controlView == null)
    		 return;
    	// Null or empty text keeps the control's current text, and an id not found in the layout
    	// does nothing.
    	if(text == null || text.isEmpty())
    		return;
    	if(controlView instanceof TextView)
    		((TextView)controlView).setText(text);
    	else if(controlView instanceof Button)
    		((Button)controlView).setText(text);
    	else if(controlView instanceof EditText)
    		((EditText)controlView).setText(text);
    }
    
    /**
     * Toggles the window; called from init it always displays, since a new popup is not yet
     * showing. showAtLocation takes its window token from parent, so parent must already be
     * attached to a window.
     */
    private void show() {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

}
