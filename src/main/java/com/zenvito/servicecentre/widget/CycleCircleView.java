/*
 * Draws a row of gray dots, one per page in mCount, with a red dot on the current page. setCurrent
 * slides the red dot to a new page over 200 ms. onMeasure derives dot size and spacing from the
 * view height, and the animator updates mPercent and then sets mCurrent to mNext.
 */
package com.zenvito.servicecentre.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 指导分页效果 View */
public class CycleCircleView extends View {

    private Paint mPaintCircle;
    private Paint mPaint;
    private int mCount;
    private int mCurrent;
    private ValueAnimator mAnimator;
    private float mPercent;
    private int mNext;
    private float mHeight;
    private float mWidth;
    private float mRadius;
    private float mDistance;
    private float mLeft;

    public CycleCircleView(Context context) {
        super(context);
        init(null);
    }

    public CycleCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CycleCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 初始化画笔
        mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);

        // 初始化画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);

        // 创建动画
        startAnimated();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mHeight = getMeasuredHeight() * 1.0f;
        mWidth = getMeasuredWidth() * 1.0f;
        mRadius = mHeight / 2;
        // A spacing of twice the height with a radius of half the height leaves a gap of one
        // diameter between dots.
        mDistance = mHeight * 2;
        // Worked example: a height of 10 and width of 200 with three dots give radius 5, spacing
        // 20 and mLeft 100 - 30 + 5 = 75, so onDraw puts the centres at 80, 100 and 120, centred
        // on x 100.
        mLeft = (mWidth / 2) - (mDistance * mCount / 2) + mRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制固定圆
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(mLeft + i * mDistance + mRadius, mHeight / 2, mRadius, mPaint);
        }

        // 绘制红点
        float top = (mNext - mCurrent) * mDistance * mPercent;
        // The red dot is offset from mCurrent toward mNext by mPercent of the distance; moving
        // from page 0 to page 2 at mPercent 0.5 shifts it 2 * 20 * 0.5 = 20 px. After the
        // animation ends mNext equals mCurrent, so the offset is zero.
        canvas.drawCircle(mLeft + mCurrent * mDistance + mRadius + top, mHeight / 2, mRadius, mPaintCircle);
    }

    /**
     * 设置总数量
     * 
     * @param count 总数量
     */
    public void setCount(int count) {
        // A new layout measures again, so mLeft centres the new count.
        mCount = count;
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前位置
     * 
     * @param current 当前位置
     */
    public void setCurrent(int current) {
        mNext = current;

        // Setting the page already shown starts no animation.
        if (mNext != mCurrent) {
            mAnimator.start();
        }
    }

    private void startAnimated() {
        mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mAnimator.setDuration(200);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // mCurrent changes only when the animation ends, so until then onDraw still
                // measures from the old page.
                mCurrent = mNext;
            }
        });
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                mPercent = (Float) va.getAnimatedValue();
                invalidate();
            }
        });
    }

}
