/*
 * The constructor adds a header holder and a footer. onTouchEvent widens the header by a share of
 * the finger's travel while row 0 shows; on release it refreshes if the header is past
 * mHeaderHeight, and otherwise collapses it. An idle scroll at the last row or a footer tap goes
 * to startLoadMore, which mPullLoad, mLoading and mRefreshing guard. mRefreshing blocks pulling
 * and loading until stopRefresh clears it.
 */
package com.zenvito.servicecentre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvito.servicecentre.R;

/**
 * A list that refreshes when pulled down past its header and loads more when its end is reached
 * or its footer is tapped. The header shows the last refresh time; the owner ends each spinner
 * with stopRefresh or stopLoadMore.
 */
public class AutoRefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel is divided by this, so a 180-pixel pull opens the header 100 pixels.
     */
    private static final float PULL_RATIO = 1.8f;

    private final LinearLayout mHeader;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final ProgressBar mHeaderProgress;
    /**
     * 56dp in pixels, the height the header must pass on release to refresh; 168 pixels at density
     * 3.
     */
    private final int mHeaderHeight;
    private final LinearLayout mFooter;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;

    private IAutoListListener mListener;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * False until enablePullLoad(true), so load-more starts off with the footer hidden.
     */
    private boolean mPullLoad;
    /**
     * -1 means no drag is being tracked; set on down, reset on up or cancel.
     */
    private float mLastY = -1;

    public interface IAutoListListener {
        void onRefresh();

        void onLoadMore();
    }

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp in pixels from the screen density; 36 pixels at density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mHeaderHeight = (int) (56 * getResources().getDisplayMetrics().density);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(GONE);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(R.string.ptr_pull_to_refresh);
        mHeaderTime = new TextView(context);
        mHeader.addView(mHeaderProgress);
        mHeader.addView(mHeaderHint);
        mHeader.addView(mHeaderTime);
        // The list sizes its header to fit, so the header sits in a holder that clips it to the
        // height it is given: none while idle.
        LinearLayout holder = new LinearLayout(context);
        // Height 0 hides the header at first; setHeaderVisibleHeight later changes this same
        // LayoutParams object.
        holder.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added with no data and not selectable, so the header row gives no item click.
        addHeaderView(holder, null, false);

        mFooter = new LinearLayout(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(GONE);
        mFooterHint = new TextView(context);
        mFooterHint.setText(R.string.ptr_load_more);
        mFooter.addView(mFooterProgress);
        mFooter.addView(mFooterHint);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Stays hidden until enablePullLoad(true).
        mFooter.setVisibility(GONE);
        addFooterView(mFooter, null, false);
        setOnScrollListener(this);
    }

    public void setAutoListListener(IAutoListListener listener) {
        mListener = listener;
    }

    /** Turns the footer's load-more on or off; pulling down to refresh is always on. */
    public void enablePullLoad(boolean enable) {
        mPullLoad = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        mHeaderHint.setText(R.string.ptr_pull_to_refresh);
        // Setting the height to 0 closes the header that startRefresh held open.
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(R.string.ptr_load_more);
    }

    private int headerVisibleHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamped so an upward drag can never make the height negative.
        mHeader.getLayoutParams().height = Math.max(0, height);
        mHeader.requestLayout();
    }

    private void startRefresh() {
        mRefreshing = true;
        // While refreshing, the header stays open at twice mHeaderHeight, 112dp.
        setHeaderVisibleHeight(mHeaderHeight * 2);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.ptr_refreshing);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Keeps a footer tap and an idle scroll at the end from starting two loads, and blocks
        // loading during a refresh.
        if (!mPullLoad || mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(R.string.ptr_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no down seen before it starts tracking from here, so its delta is 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // Positive when the finger moves down the screen.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once the header is open, upward moves also come here and shrink it, so the list
                // does not scroll until it is closed.
                if (!mRefreshing && getFirstVisiblePosition() == 0
                        && (headerVisibleHeight() > 0 || deltaY > 0)) {
                    // Header at 60 pixels, finger down 36 pixels: 60 + 36 / 1.8 = 80 pixels.
                    setHeaderVisibleHeight((int) (headerVisibleHeight() + deltaY / PULL_RATIO));
                    mHeaderHint.setText(headerVisibleHeight() > mHeaderHeight
                            ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
                    setSelection(0);
                    // Consuming the move keeps the list from scrolling under the pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // With the header open, a release always ends here and is consumed; with it
                // closed, the list handles the release as usual.
                if (!mRefreshing && headerVisibleHeight() > 0) {
                    if (headerVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header holder and the footer, so this fires when scrolling stops
        // with the footer row on screen; startLoadMore ignores it while load-more is off.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
