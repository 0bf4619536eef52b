/*
 * Builds the product screen: a header with sort and search buttons, an advertising banner, and a
 * ViewPager of six category pages driven by a horizontally scrolling row of radio tabs. doBusiness
 * must run after initView, because init() fills one PageFragment per category and needs mPager,
 * initRadiogroup() builds tabs whose ids equal their page index, and getAd() loads the banner
 * using the activity header that init() stores in base. Tabs and pager keep each other in step
 * through their two listeners. The static ORDER string holds the chosen sort order and is read by
 * every page.
 */
package com.lanterix.tanghulu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.ui.NetImageView;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.HtmlViewActivity;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.placement.SearchProductActivity;
import com.lanterix.tanghulu.fragment.base.BaseFragment;
import com.lanterix.tanghulu.utils.Utils;
import com.quanotra.widget.VTPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the category pager and the ad banner, and lets an outside listener follow page changes.
 */
public class ProductFragment extends BaseFragment {

    private MyAdapter mAdapter;

    private ViewPager mPager;
    /**
     * Holds one page per category, in the same order as names and category, so index i is both the
     * page position and the tab id.
     */
    private ArrayList<PageFragment> pagerItemList = new ArrayList<PageFragment>();
    private ViewPager viewpage;
    private ViewGroup group = null;
    private HorizontalScrollView hor_scroll;

    /**
     * Tab labels; each entry lines up by index with the code in category, and the first category
     * code is empty.
     */
    private String[] names = new String[]{"精选", "新三板", "VC/PE", "定增/并购",
            "阳光私募", "其他"};
    private String[] category = new String[]{"", "XSB",
            "VCPE", "DZBG", "YGSM", "OTHER"};

    private RadioGroup radiogroup;
    private List<RadioButton> mRbtns = new ArrayList<>();
    /**
     * Computed from the checked tab's index, not measured from the view.
     */
    private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
    JRToneBaseActivity base;

    private float width;

    /**
     * Sort index as a string, shared by every instance and handed to each PageFragment when it is
     * created; set from the sort dialog's item index.
     */
    public static String ORDER = "0";

    @Override
    public int bindLayout() {
        return R.layout.fragment_product;
    }

    /**
     * Creates the pages, wires the pager to the tabs, and computes the tab width that
     * initRadiogroup() and getCurrentCheckedRadioLeft() depend on.
     */
    private void init() {
        for (int i = 0; i < names.length; i++) {
            pagerItemList.add(new PageFragment(category[i], ORDER));
        }
        mAdapter = new MyAdapter(getFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Tab ids are 0 to 5, so the page position selects its matching tab; the tab group
                // listener then asks the pager for the page it already shows.
                radiogroup.check(mRbtns.get(position).getId());
                if (myPageChangeListener != null)
                    myPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Each tab is a quarter of the screen plus 10, so fewer than four fit and the six tabs
        // overflow into the scroll view; on a 1080-pixel-wide screen, width is 280.
        width = (float) (Utils.getScreenWidth(getActivity()) / 4) + 10;
        // Stored for its header and toast helpers, which getAd() uses.
        base = (JRToneBaseActivity) getActivity();
    }

    /**
     * Adds one radio button per name, checks the first, and links checking a tab to changing the
     * page and scrolling the tab row.
     */
    private void initRadiogroup() {

        // One LayoutParams object is shared by every button, so all tabs get the same width.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int) width,
                RadioGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < names.length; i++) {
            final RadioButton rbtn = new RadioButton(getActivity());
            rbtn.setText(names[i]);

            // 设置RadioButton的左上右下图片
            Drawable drawable = getResources().getDrawable(R.drawable.rbtn_order);
            // 必须设置图片大小，否则不显示
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            rbtn.setCompoundDrawables(null, null, null, drawable);
            // 设置按钮的样式
            rbtn.setButtonDrawable(android.R.color.transparent);

            rbtn.setLayoutParams(params);
            rbtn.setPadding(0, 0, 0, 0);
            rbtn.setGravity(Gravity.CENTER);
            rbtn.setTextColor(getResources().getColor(R.color.white));
            // The id is the loop index; onPageSelected and the group listener both rely on id
            // equal to page position.
            rbtn.setId(i);
            rbtn.setTextSize(15);
            mRbtns.add(rbtn);
            radiogroup.addView(rbtn);
            if (i == 0) {
                radiogroup.check(rbtn.getId());
                rbtn.setTextColor(getResources().getColor(R.color.red));
            } else {
                rbtn.setTextColor(getResources().getColor(R.color.dark));
            }
            // Each button recolours itself: red when checked, dark otherwise.
            rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        rbtn.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        rbtn.setTextColor(getResources().getColor(R.color.dark));
                    }
                }
            });
            // Set on every pass through the loop; each call replaces the previous listener, so the
            // same single listener stays active.
            radiogroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     final int checkedId) {

                            // RadioGroup.check returns early when the id is already checked, so
                            // this call does not notify again.
                            radiogroup.check(checkedId);
                            mPager.setCurrentItem(checkedId);
                            mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
                            // Keeps the checked tab near the middle: with width 280 and tab 3,
                            // left is 100 + 3 × 280 = 940 and the scroll target is 940 − 560 =
                            // 380; for tab 0 the target is negative, and the scroll view clamps it
                            // to 0.
                            hor_scroll.smoothScrollTo(
                                    (int) (mCurrentCheckedRadioLeft - width * 2), 0);
                        }

                    });
        }

    }

    /**
     * Estimates the checked tab's left edge from its id times the tab width plus a fixed 100, with
     * no view measurement.
     */
    private float getCurrentCheckedRadioLeft() {

        return 100 + radiogroup.getCheckedRadioButtonId() * width;
    }

    /**
     * Loads the banner list with the activity's header; on success, the "Data" list becomes the
     * banner pages, and on failure a toast shows the error.
     */
    private void getAd() {
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(base.getHeader())
                .get(getActivity(), "/Advertising/GetIndexList", null, new HttpPathMapResp() {
                    @Override
                    public void success(PathMap result) {
                        init(result.getList("Data", PathMap.class));
                    }

                    @Override
                    public void fail(HttpError error) {

                        base.showToast(error);
                    }
                });

    }

    /**
     * Builds a VTPageView over the banner pager and its indicator group, using one view per ad.
     */
    private void init(List<PathMap> list) {
        VTPageView aPage = new VTPageView(viewpage, group, setImgData(list), getActivity());
        aPage.initViewPager();
    }

    /**
     * Inflates one banner view per entry, showing "PicUrl" as a stretched image and "Title" as
     * text.
     */
    protected List<View> setImgData(final List<PathMap> list) {
        View rl;
        List<View> advPics = new ArrayList<View>();
        for (int i = 0; i < list.size(); i++) {
            // A final copy of i, so each click handler reads its own entry.
            final int index = i;
            rl = View.inflate(getActivity(), R.layout.item_viewpager, null);
            NetImageView img = (NetImageView) rl.findViewById(R.id.iv);
            img.load(Apps.imageUrl(list.get(i).getString("PicUrl")));
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            TextView tv = (TextView) rl.findViewById(R.id.tv);
            tv.setText(list.get(i).getString("Title"));
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = list.get(index).getString("Value");
                    // Only a "Value" that starts with "http" opens a web view; any other tap does
                    // nothing.
                    if (value.startsWith("http"))
                        HtmlViewActivity.showWebView(getActivity(), value);
                }
            });
            advPics.add(rl);
        }
        return advPics;
    }


    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagerItemList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end falls back to the first page.
            if (position < pagerItemList.size()) {
                return pagerItemList.get(position);
            }
            return pagerItemList.get(0);

        }

    }

    /**
     * Lets the host tell when the pager is on the first or last category.
     */
    public boolean isFirst() {
        return mPager.getCurrentItem() == 0;
    }

    public boolean isEnd() {
        return mPager.getCurrentItem() == pagerItemList.size() - 1;
    }

    public void setMyPageChangeListener(MyPageChangeListener l) {
        myPageChangeListener = l;
    }

    private MyPageChangeListener myPageChangeListener;

    @Override
    public void initView(View view) {
        mContextView.findViewById(R.id.head_btn_order).setVisibility(View.VISIBLE);
        ((TextView) mContextView.findViewById(R.id.head_title)).setText("淘葫芦");
        mPager = (ViewPager) mContextView.findViewById(R.id.pager);
        viewpage = (ViewPager) mContextView.findViewById(R.id.adv_pager);
        group = (ViewGroup) mContextView.findViewById(R.id.viewGroup);
        hor_scroll = (HorizontalScrollView) mContextView.findViewById(R.id.hor_scroll);
        radiogroup = (RadioGroup) mContextView.findViewById(R.id.radiogroup);

    }

    @Override
    public void doBusiness(Context mContext) {
        init();
        initRadiogroup();
        getAd();
        mContextView.findViewById(R.id.head_btn_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(getActivity())
                        .setTitle("排序")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(new String[]{"按添加时间", "按最大返佣", "按起步价格", "按平均累计收益", "按平均累计收益", "按预约进度"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The tapped row index becomes the order; for example, the
                                        // third row gives "2".
                                        ORDER = "" + which;
                                        dialog.dismiss();
                                        // Only the visible page reloads now, from page 1; other
                                        // pages pick up the new ORDER when they next load.
                                        pagerItemList.get(mPager.getCurrentItem()).refresh();
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });

        mContextView.findViewById(R.id.head_btn_search_icon).setVisibility(View.VISIBLE);
        mContextView.findViewById(R.id.head_btn_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchProductActivity.class));

            }
        });
    }

    public interface MyPageChangeListener {
        void onPageSelected(int pos);
    }

}
