/*
 * Full-screen swipeable viewer for the image URLs passed in the "pics" extra, opened at the "pos"
 * index with a caption from the "text" extra. getBundle must fill imageUrls before doBusiness
 * builds the adapter, because the adapter inflates one zoomable page per URL up front and keeps
 * them in a list. A row of dots under the pager is rebuilt on each page change so the dot at the
 * current index is highlighted. Tapping any image closes the screen.
 */
package com.lanterix.tanghulu.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.widget.viewpager.HackyViewPager;
import com.lanterix.tanghulu.widget.viewpager.PhotoView;
import com.lanterix.tanghulu.widget.viewpager.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowseActivity extends JRToneBaseActivity {

	private HackyViewPager mPager;
	/**
	 * Index of the page on screen; it starts from "pos" (default 0) and onPageSelected updates it
	 * before the dots are redrawn.
	 */
	private int pagerPosition;
	private ImagePagerAdapter adapter;
	String[] imageUrls;
	private LinearLayout linear_points;
	String text;

	private void findViews() {
		linear_points = (LinearLayout) findViewById(R.id.linear_points);
	}

	private void addPoints() {
		// Old dots are cleared first so repeated calls don't stack up more dots than images.
		if (linear_points.getChildCount() > 0) {
			linear_points.removeAllViews();
		}
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView view = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 10, 0);
			view.setLayoutParams(lp);
			view.setPadding(5, 5, 5, 5);
			// With 3 URLs and pagerPosition 1, the second dot gets the focused drawable and the
			// other two get the unfocused one.
			if (i == pagerPosition) {
				view.setBackgroundResource(R.drawable.point_foucus);
			} else {
				view.setBackgroundResource(R.drawable.point_unfoucus);
			}
			linear_points.addView(view);
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_imgae_browse;
	}

	@Override
	public void findViews(View view) {
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
		pagerPosition = getIntent().getIntExtra("pos", 0);
		adapter = new ImagePagerAdapter(imageUrls, this);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		mPager.setOffscreenPageLimit(0);
		mPager.setCurrentItem(pagerPosition);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {
				pagerPosition = pos;
				addPoints();
			}
		});
		// Draws the first set of dots, since onPageSelected runs only after a later page change.
		addPoints();
	}

	@Override
	public String getHeadTitle() {
		return null;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private Context mContext;
		private String[] images;
		/**
		 * Last current item that startUpdate reloaded the other pages for; -1 means none yet, so
		 * the first qualifying update always runs.
		 */
		private int restItemPosition = -1;

		ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			this.mContext = context;
			inflater = getLayoutInflater();
			int i = 0;
			for (final String url : images) {
				View imageLayout = inflater.inflate(
						R.layout.item_pager_image, null, false);
				PhotoView imageView = (PhotoView) imageLayout
						.findViewById(R.id.image);
				// The index tag lets startUpdate map a child view back to its URL in images.
				imageView.setTag(i);
				ImageLoader.getInstance().displayImage(Apps.imageUrl(url),
						imageView);
				imageView
						.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

							@Override
							public void onViewTap(View view, float x, float y) {
								finish();
							}
						});
				// Pages are built once here and reused: instantiateItem adds the stored view and
				// destroyItem only detaches it.
				dataList.add(imageLayout);
				i++;
			}
		}

		private List<View> dataList = new ArrayList<View>();

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public void finishUpdate(View view) {
			((ViewPager) view).getCurrentItem();
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			((ViewPager) view).addView(dataList.get(position), 0);
			// The page view itself is the key object, which is why isViewFromObject can compare
			// with equals.
			return dataList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {

			// Runs only when the pager holds more than one child and the current item has moved
			// since the last run. It then reloads the image into every child except the current
			// one, using the URL at that child's tag.
			if (mPager.getChildCount() > 1) {
				if (restItemPosition != mPager.getCurrentItem()) {
					restItemPosition = mPager.getCurrentItem();
					for (int i = 0; i < mPager.getChildCount(); i++) {
						PhotoView imageView = (PhotoView) mPager.getChildAt(i)
								.findViewById(R.id.image);
						if ((Integer) imageView.getTag() != mPager
								.getCurrentItem()) {
							ImageLoader.getInstance().displayImage(
									Apps.imageUrl()
											+ images[(Integer) imageView
													.getTag()], imageView);
						}
					}
				}
			}
		}
	}

	@Override
	public void getBundle(Bundle bundle) {
		// The caption view is filled here from "text"; imageUrls must already be set when
		// doBusiness uses it for the adapter and the dots.
		imageUrls = getIntent().getStringArrayExtra("pics");
		((TextView)findViewById(R.id.text)).setText(getIntent().getStringExtra("text"));
	}
}
