/*
 * Shows a full-screen, swipeable gallery of the images named in the "urls" extra, opening at the
 * "pos" extra. setData fills imageUrls during findViews, before doBusiness builds the adapter from
 * that list. The adapter inflates one zoomable page per URL up front and hands those same views to
 * the pager, tagging each image with its index. When the current page changes, startUpdate reloads
 * the images of the other attached pages, and tapping any image closes the screen.
 */
package com.lanterix.tanghulu.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bririvo.kits.Apps;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.widget.viewpager.HackyViewPager;
import com.lanterix.tanghulu.widget.viewpager.PhotoView;
import com.lanterix.tanghulu.widget.viewpager.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class GoodsBrowseActivity extends JRToneBaseActivity{

	ArrayList<String> imageUrls = new ArrayList<String>();
	private ImagePagerAdapter adapter;
	private HackyViewPager mPager;
	private int pagerPosition;

	@Override
	public int bindLayout() {
		return R.layout.activity_goods_browse;
	}

	@Override
	public void findViews(View view) {
		setData();
		((Button)findViewById(R.id.btn_delete)).setText(getIntent().getStringExtra("content"));
	}

	private void setData() {
		String urls = getIntent().getStringExtra("urls");
		// Semicolon-separated list, for example "a.jpg;b.jpg" yields two pages; String.split drops
		// trailing empty pieces, so "a.jpg;" yields one.
		String[] temp = urls.split(";");
		for (int i = 0; i < temp.length; i++) {
            imageUrls.add(Apps.imageUrl(temp[i]));
        }
	}
	
	@Override
	public void doBusiness(Context mContext) {
		pagerPosition = getIntent().getIntExtra("pos", 0);
		adapter = new ImagePagerAdapter(imageUrls, this);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(adapter);
        // ViewPager treats any limit below 1 as its default of 1, so neighbouring pages stay
        // attached.
        mPager.setOffscreenPageLimit(0);
		// 更新下标
		mPager.setCurrentItem(pagerPosition);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				pagerPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	@Override
	public String getHeadTitle() {
		return null;
	}

	@Override
	public void getBundle(Bundle bundle) {
	}
	
	/**
	 * All page views are built eagerly and kept in dataList for the adapter's lifetime, so
	 * instantiateItem attaches the same view each time a page is shown.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<View> dataList ;
        private ArrayList<String> images;
        private int restItemPosition = -1;
        private Context mContext;
        ImagePagerAdapter(ArrayList<String> images,Context context) {
            dataList = new ArrayList<View>();
            this.images = images;
            mContext=context;
            inflater = getLayoutInflater();
            int index = 0;
            for (String url : images) {
                View imageLayout = inflater.inflate(
                        R.layout.item_pager_image, null, false);
                PhotoView imageView = (PhotoView) imageLayout
                        .findViewById(R.id.image);
                // The tag holds the page index so startUpdate can map an attached view back to its
                // URL.
                imageView.setTag(index);
                if(url.startsWith("/")){
                    ImageLoader.getInstance().displayImage("file://"+url, imageView);
                }else{
                    ImageLoader.getInstance().displayImage(url, imageView);
                }

                // Any tap on an image closes the gallery.
                imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View view, float x, float y) {
						finish();
					}
				});
                dataList.add(imageLayout);
                index++;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(((View) object));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            ((ViewPager) view).addView(dataList.get(position), 0);
            return dataList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state across recreation.
            return null;
        }

        /**
         * Runs before each pager update; the -1 start ensures the first change of current item
         * triggers a pass.
         */
        @Override
        public void startUpdate(View container) {
            if(mPager.getChildCount()>1){
                if (restItemPosition != mPager.getCurrentItem()) {
                    // 当前显示的item的索引
                    restItemPosition = mPager.getCurrentItem();
                    // For example, moving from page 0 to page 1 with pages 0, 1 and 2 attached
                    // reloads the images of pages 0 and 2 but leaves page 1 untouched.
                    for (int i = 0; i < mPager.getChildCount(); i++) {
                        View v = mPager.getChildAt(i);
                        PhotoView imageView = (PhotoView) v
                                .findViewById(R.id.image);
                        if ((Integer)imageView.getTag() != mPager.getCurrentItem()) {
                            String url = images.get((Integer) imageView.getTag());
                            if(url.startsWith("/")){
                                ImageLoader.getInstance().displayImage("file://"+url, imageView);
                            }else{
                                ImageLoader.getInstance().displayImage(url, imageView);
                            }
                        }
                    }
                }
            }

        }

		
		
	 }
}
