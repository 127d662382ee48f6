/*
 * Draws the texts of a list of DialogListViewEntity as a vertical wheel five rows tall, with
 * mSelected on the middle row shifted by mOffset pixels of drag. rowUnderMiddle turns mSelected
 * and mOffset into the row now nearest the middle. onDraw paints that row larger and black, and a
 * move passes it to selecting whenever it changes. On release setDefault makes that row mSelected,
 * zeroes the offset and calls endSelect; setData zeroes both as well but tells no one.
 */
package com.zenvito.servicecentre.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvito.servicecentre.utils.vo.DialogListViewEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: the middle row is the selected one. Dragging turns the wheel and reports the
 * row under the middle as it passes (selecting); letting go settles on the nearest row
 * (endSelect), as does setDefault.
 */
public class ScrollerObjectPicker extends View {
    private static final int VISIBLE_ROWS = 5;
    private final List<DialogListViewEntity> mData = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in pixels (40 dp) before the view has a height, and the basis of its wanted
     * height of five such rows.
     */
    private final float mDefaultRowHeight;
    private int mSelected;
    /**
     * Pixels dragged since the last settle; a positive value means the rows moved down, bringing
     * earlier items toward the middle.
     */
    private float mOffset;
    private float mLastY;
    private OnSelectListener mListener;

    public interface OnSelectListener {
        void endSelect(int index, String id, String text);

        void selecting(int index, String id, String text);
    }

    public ScrollerObjectPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDefaultRowHeight = 40 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(15 * density);
        mPaint.setColor(Color.GRAY);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextSize(17 * density);
        mSelectedPaint.setColor(Color.BLACK);
    }

    /** Shows these items with the first one selected; the listener is not told. */
    public void setData(List<? extends DialogListViewEntity> data) {
        mData.clear();
        mData.addAll(data);
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    public int getSelected() {
        return mSelected;
    }

    /** Selects the item and tells the listener, as when the wheel settles on it. */
    public void setDefault(int index) {
        if (index < 0 || index >= mData.size()) {
            return;
        }
        mSelected = index;
        mOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.endSelect(index, mData.get(index).getId(), mData.get(index).getText());
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    private float rowHeight() {
        // Once laid out, the view's height is split into five rows, e.g. 400 px gives 80 px rows.
        return getHeight() > 0 ? (float) getHeight() / VISIBLE_ROWS : mDefaultRowHeight;
    }

    /** The row the middle would settle on now. */
    private int rowUnderMiddle() {
        // Each row height of offset moves the index by one against the drag. With 80 px rows,
        // mSelected 3 and mOffset 130, round(-1.625) = -2 gives row 1. The result is clamped to
        // the list, and an empty list gives 0.
        int index = mSelected + Math.round(-mOffset / rowHeight());
        return Math.max(0, Math.min(mData.size() - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mDefaultRowHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float middle = getHeight() / 2f;
        canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, mPaint);
        canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, mPaint);
        for (int i = 0; i < mData.size(); i++) {
            float y = middle + (i - mSelected) * row + mOffset;
            // Only rows within one row height of the view's edges are drawn.
            if (y > -row && y < getHeight() + row) {
                Paint paint = i == rowUnderMiddle() ? mSelectedPaint : mPaint;
                // Subtracting half of ascent plus descent centres the glyphs on y instead of using
                // y as the baseline.
                canvas.drawText(mData.get(i).getText(), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the down keeps the moves and the release coming to this view.
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int before = rowUnderMiddle();
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                int now = rowUnderMiddle();
                // Comparing with the row before this move reports each row once as it passes, not
                // on every pixel.
                if (now != before && mListener != null) {
                    mListener.selecting(now, mData.get(now).getId(), mData.get(now).getText());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settling calls endSelect even when the row is the one chosen before the drag.
                setDefault(rowUnderMiddle());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
