/*
 * Runs a state machine DONE → PULL_TO_REFRESH → RELEASE_TO_REFRESH → REFRESHING, driven by
 * onTouchEvent and reset by onRefreshComplete. A separate loading flag is set in
 * onScrollStateChanged and cleared by onLoadComplete. The header is hidden by a negative top
 * padding equal to its measured height and revealed as that padding shrinks during a pull. The
 * caller must call the matching complete method after each callback, or no further refresh or load
 * starts.
 */
package com.quanotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanotra.mobilecore.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header (layout refresh_readmore_head) and a "load more" footer
 * (layout refresh_readmore_footer). Pulling the first row down past the header's height and letting
 * go calls OnRefreshListener.onRefresh; scrolling to the last row calls OnLoadListener.onLoad.
 * The header is list row 0, so item positions are one more than data indexes.
 */
public class RefreshAndReadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Only DONE hides the header; REFRESHING pins it fully open and blocks both new pulls and
     * loading.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** The header moves a third of the finger's way, so a pull feels heavy. */
    private static final int RATIO = 3;

    private View headView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private TextView loadMoreView;
    /**
     * Measured once in the constructor; pulls are compared with it, and the hiding padding is its
     * negative.
     */
    private int headContentHeight;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    private int state = DONE;
    /**
     * True once startY holds where the current pull began, which is taken only while the list is
     * at its top.
     */
    private boolean isRecorded;
    private int startY;
    /**
     * Set from onScroll; 0 means the header row is on screen, the only time a pull may start.
     */
    private int firstItemIndex;
    private boolean loading;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    public RefreshAndReadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = inflater.inflate(R.layout.refresh_readmore_head, this, false);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // UNSPECIFIED lets the header report its natural height before any layout pass, when
        // getHeight would still be 0.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headContentHeight, 0, 0);
        addHeaderView(headView, null, false);

        View footView = inflater.inflate(R.layout.refresh_readmore_footer, this, false);
        loadMoreView = (TextView) footView.findViewById(R.id.load_more);
        addFooterView(footView, null, false);

        // Flips the arrow 180° about its centre when a pull passes the threshold; fillAfter keeps
        // it flipped until the reverse plays or the animation is cleared.
        animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        setOnScrollListener(this);
        updateTime();
        changeHeaderViewByState(DONE);
        loadMoreView.setText(R.string.vi_list_view_loadmore);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /** Hides the header again and notes the time of this refresh. */
    public void onRefreshComplete() {
        // The DONE branch hides the header again whatever state is being left, and the shown time
        // becomes this refresh's.
        int previous = state;
        state = DONE;
        updateTime();
        changeHeaderViewByState(previous);
    }

    public void onLoadComplete() {
        // Clearing loading lets the next stop at the bottom call onLoad again.
        loading = false;
        loadMoreView.setText(R.string.vi_list_view_loadmore);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll the user made ends here, so a short list that fits the screen does not
        // load on its own; header and footer alone are no content.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && !loading && state != REFRESHING && loadListener != null) {
            // Set before onLoad, so another idle stop at the bottom during the load does nothing.
            loading = true;
            loadMoreView.setText("正在加载...");
            loadListener.onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press below the top is not recorded; MOVE records the start later once the
                // list reaches its top.
                if (firstItemIndex == 0) {
                    isRecorded = true;
                    startY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                if (!isRecorded && firstItemIndex == 0) {
                    isRecorded = true;
                    startY = tempY;
                }
                if (isRecorded && state != REFRESHING) {
                    // Example: a finger 300px below startY with a 120px header gives pull 100, so
                    // the state is PULL_TO_REFRESH with padding -20. At 360px the pull is 120 and
                    // the state becomes RELEASE_TO_REFRESH.
                    int pull = (tempY - startY) / RATIO;
                    int next = pull <= 0 ? DONE : (pull < headContentHeight ? PULL_TO_REFRESH : RELEASE_TO_REFRESH);
                    // Redraws only on a state change, so the arrow animation is not restarted by
                    // every move.
                    if (next != state) {
                        int previous = state;
                        state = next;
                        changeHeaderViewByState(previous);
                    }
                    if (state != DONE) {
                        // Keeps the list at its top row while the header padding grows.
                        setSelection(0);
                        headView.setPadding(0, pull - headContentHeight, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRecorded = false;
                // A pull let go short of the threshold snaps back; only one past it starts a
                // refresh.
                if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    changeHeaderViewByState(PULL_TO_REFRESH);
                } else if (state == RELEASE_TO_REFRESH) {
                    // The state becomes REFRESHING before onRefresh, so a listener that completes
                    // at once still ends in DONE.
                    state = REFRESHING;
                    changeHeaderViewByState(RELEASE_TO_REFRESH);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                break;
        }
        // The list's own handling still runs, so it keeps scrolling and reporting clicks.
        return super.onTouchEvent(event);
    }

    private void updateTime() {
        lastUpdatedTextView.setText(getContext().getString(R.string.vi_list_view_last_update)
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    private void changeHeaderViewByState(int previous) {
        switch (state) {
            case RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);
                tipsTextView.setText("松开刷新");
                break;
            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                // The reverse flip plays only when falling back from RELEASE_TO_REFRESH; coming
                // from DONE the arrow stays unturned.
                if (previous == RELEASE_TO_REFRESH) {
                    arrowImageView.startAnimation(reverseAnimation);
                }
                tipsTextView.setText(R.string.vi_list_view_pull_down);
                break;
            case REFRESHING:
                // Zero padding shows the whole header while the spinner runs.
                headView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText("正在刷新...");
                break;
            // DONE hides the header again behind its negative padding and resets the arrow and the
            // tip.
            default:
                headView.setPadding(0, -headContentHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                tipsTextView.setText(R.string.vi_list_view_pull_down);
                break;
        }
    }
}
