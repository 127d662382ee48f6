/*
 * Shows a list of ADInfo entries as the pages of a ViewPager, with a CycleCircleView strip over
 * its bottom edge, and moves to the next page on a timer. setImageResources copies the entries,
 * rebuilds the pages, resets the strip and restarts the timer. The adapter builds each page as an
 * ImageView and hands it to the listener, which fills it and hears its taps. The page-change
 * listener passes each new position to the strip, whether the timer or a swipe moved the page.
 */
package com.zenvito.servicecentre.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Banner carousel: one page a picture, dots under them, a step to the next page every few
 * seconds. The listener loads each picture and hears the taps.
 */
public class ImageCycleView extends FrameLayout {
    /**
     * Milliseconds between automatic steps, so one page every four seconds.
     */
    private static final long CYCLE_DELAY = 4000;
    private final ViewPager mPager;
    private final CycleCircleView mIndicator;
    private final ArrayList<ADInfo> mInfos = new ArrayList<>();
    private ImageCycleViewListener mListener;

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(ADInfo info, int position, View imageView);
    }

    /**
     * Steps one page and reposts itself, so once posted it runs until removeCallbacks. The modulo
     * wraps the last page to the first: with 3 pages, page 2 goes to (2 + 1) % 3 = 0. With zero or
     * one entry it leaves the pager alone but still reposts.
     */
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mInfos.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mInfos.size());
            }
            postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(new CyclePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrent(position);
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new CycleCircleView(context);
        // Eight density-independent pixels in pixels, e.g. 16 at density 2, used both as the
        // strip's height and as its gap above the bottom edge.
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dot, Gravity.BOTTOM);
        lp.bottomMargin = dot;
        addView(mIndicator, lp);
    }

    public void setImageResources(ArrayList<ADInfo> infos, ImageCycleViewListener listener) {
        mListener = listener;
        mInfos.clear();
        // The entries are copied, so the adapter reads this view's own list and not the caller's.
        mInfos.addAll(infos);
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0);
        mIndicator.setCount(mInfos.size());
        mIndicator.requestLayout();
        // Removing before posting keeps repeated calls from running two timers at once, and the
        // wait starts again from four seconds.
        removeCallbacks(mCycle);
        postDelayed(mCycle, CYCLE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting timer so it does not keep stepping a detached pager; it starts
        // again only on the next setImageResources.
        removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    private class CyclePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop every existing page and build it
            // again, so new entries show even at positions that already had a page.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ADInfo info = mInfos.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tap reports the entry and position fixed when the page was built, but reads
            // mListener at tap time.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(info, position, v);
                    }
                }
            });
            container.addView(imageView);
            // Without a listener the page is still added, but it gets no picture.
            if (mListener != null) {
                mListener.displayImage(info.getUrl(), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
