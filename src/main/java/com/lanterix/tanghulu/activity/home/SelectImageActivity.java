/*
 * Edits a list of image paths passed in the "data" extra. It shows them as a horizontal strip
 * followed by an add button, appends images the user picks, and removes one when it is
 * long-pressed. setInfor rebuilds the strip from imgs after every change, so imgs is the only
 * state the views depend on. Submit returns the list under "data" with result code 1234 and
 * finishes.
 */
package com.lanterix.tanghulu.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bririvo.kits.Apps;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.PictureUtil;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.utils.VIImagePicker;

import java.util.ArrayList;

public class SelectImageActivity extends JRToneBaseActivity {
    private EditText et_des;
    /**
     * Entries starting with "/" are local files; the others are paths appended to Apps.imageUrl().
     */
    private ArrayList<String> imgs = new ArrayList<String>();
    private LinearLayout linear_image;

    private void setInfor() {
        // Also removes the previous add button, which is re-added at the end, so repeated calls do
        // not duplicate views.
        if (linear_image.getChildCount() > 0)
            linear_image.removeAllViews();
        et_des.setText(getIntent().getStringExtra("remark"));
        // One params object is shared by all thumbnails: 200dp wide, full height, with a 10dp gap
        // to the right.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this, 200), LinearLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = Utils.dip2px(this, 10);
        for (int i = 0; i < imgs.size(); i++) {
        	final int position = i;
            ImageView image = new ImageView(this);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            String url = Apps.imageUrl() + imgs.get(i);
            if (imgs.get(i).startsWith("/"))
                image.setImageBitmap(PictureUtil.get2SmallBitmap(imgs.get(i)));
            else
                ImageLoader.getInstance().displayImage(url, image);
            linear_image.addView(image);
            image.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					// Uses the index captured at build time; this holds because every removal
					// rebuilds the strip with fresh indexes. Example: removing index 1 of three
					// leaves two entries, which get indexes 0 and 1.
					imgs.remove(position);
					setInfor();
					return true;
				}
			});
        }

        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.icon_add);
        image.setPadding(20, 20, 20, 20);
        linear_image.addView(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPicker().start(SelectImageActivity.this, R.layout.layout_image_select, new VIImagePicker.DoComplete() {
                    @SuppressLint("NewApi")
                    @Override
                    public void complete(Bitmap bitmap, String path) {
                        // Appends only when the picker returns both a bitmap and a non-empty path.
                        if (bitmap != null && !path.isEmpty()) {
                            imgs.add(path);
                            setInfor();
                        }
                    }
                });
            }
        });
    }

    private void getBundle() {
        imgs = getIntent().getStringArrayListExtra("data");
    }

    private void setListeners() {
        findViewById(R.id.head_btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The header button leaves through onBackPressed without setting result 1234.
                onBackPressed();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("data", imgs);
                // Returns the current list, including additions and removals, with result code
                // 1234.
                setResult(1234, intent);
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    protected boolean checkInput() {
        boolean flag = false;
        String input = et_des.getText().toString();
        // isEmpty is used, so a description made only of spaces passes.
        if (input.isEmpty())
            showToast("请输入图片说明");
        else
            flag = true;
        return flag;
    }

    private void findViews() {
        showBackBtn();
        et_des = (EditText) findViewById(R.id.et_des);
        linear_image = (LinearLayout) findViewById(R.id.linear_image);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_select_image;
    }

    @Override
    public void findViews(View view) {
        findViews();
    }

    @Override
    public void doBusiness(Context mContext) {
        setListeners();
        setInfor();
    }

    @Override
    public String getHeadTitle() {
        return "上传图片";
    }

    @Override
    public void getBundle(Bundle bundle) {
        // Replaces imgs with the intent's "data" list.
        getBundle();
    }

}
