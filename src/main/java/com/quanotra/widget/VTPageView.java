/*
 * Builds one square indicator view per page inside the dot group and sets an adapter on the pager
 * that adds and removes the listed page views. It also repaints the indicators whenever the
 * selected page changes. The constructor only stores its arguments, so initViewPager must run
 * before any page change. showDot reads the dots array that initViewPager creates.
 */
package com.quanotra.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanotra.mobilecore.R;

import java.util.List;

/**
 * Banner: shows the pages in the pager and one dot per page in the dot group; the dot of the page
 * on screen is dian1, the others dian2.
 */
public class VTPageView {
    private ViewPager pager;
    private ViewGroup dotGroup;
    private List<View> pages;
    private Context context;
    private ImageView[] dots;

    public VTPageView(ViewPager pager, ViewGroup dotGroup, List<View> pages, Context context) {
        this.pager = pager;
        this.dotGroup = dotGroup;
        this.pages = pages;
        this.context = context;
    }

    public void initViewPager() {
        // Clearing first means a second call replaces the old indicators instead of appending a
        // new row after them.
        dotGroup.removeAllViews();
        dots = new ImageView[pages.size()];
        // 8 density-independent pixels in screen pixels, truncated by the cast: density 2.0 gives
        // 16 px, density 1.5 gives 12 px.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot width on each side, so two neighbouring dots sit one full dot width
            // apart, for example 8 + 8 = 16 px at density 2.0.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            dots[i].setLayoutParams(params);
            dotGroup.addView(dots[i]);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The list's own view instance is added, and destroyItem removes it again, so the
                // same view can be added later when the pager returns to that page.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        // Paints the starting state, because the listener only reacts to later selections, not to
        // the page already shown.
        showDot(pager.getCurrentItem());
    }

    private void showDot(int position) {
        // Every dot is repainted, so exactly one gets dian1 when the position is in range; an
        // empty page list leaves no dots at all.
        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundResource(i == position ? R.drawable.dian1 : R.drawable.dian2);
        }
    }
}
