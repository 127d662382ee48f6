package com.zenvito.servicecentre.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture under a fixed crop box in the middle of the view. The picture covers the box
 * and can be dragged under it, unless it is held; getCropImage returns what the box frames.
 */
public class CropImageView extends View {
    /**
     * Alpha 0x99 is 153 of 255, so the area outside the box is darkened by about 60%.
     */
    private final Paint mShade = new Paint();
    private final Paint mBorder = new Paint();
    private Drawable mDrawable;
    private int mCropWidth;
    private int mCropHeight;
    private boolean mHold;
    private float mDx;
    private float mDy;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShade.setColor(0x99000000);
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(2);
    }

    /** Whether the picture stays where it is instead of following the finger. */
    public void setIsHold(boolean hold) {
        mHold = hold;
    }

    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        mDrawable = drawable;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        // A new picture starts centred, because an old offset could lie outside its drag range.
        mDx = 0;
        mDy = 0;
        invalidate();
    }

    /** The scale at which the picture just covers the crop box. */
    private float scale() {
        // The larger ratio makes both sides cover the box. For example, 600x400 in a 300x300 box
        // gives max(0.5, 0.75) = 0.75, so the picture is drawn at 450x300. A drawable must be set
        // first.
        return Math.max((float) mCropWidth / mDrawable.getIntrinsicWidth(),
                (float) mCropHeight / mDrawable.getIntrinsicHeight());
    }

    /** Draws the picture with the crop box's top left corner at the canvas origin. */
    private void drawPicture(Canvas canvas) {
        float scale = scale();
        canvas.save();
        // Centres the scaled picture on the box, then adds the drag. In the example above, x
        // starts at (300 - 450) / 2 = -75.
        canvas.translate((mCropWidth - mDrawable.getIntrinsicWidth() * scale) / 2 + mDx,
                (mCropHeight - mDrawable.getIntrinsicHeight() * scale) / 2 + mDy);
        canvas.scale(scale, scale);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        mDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable == null) {
            return;
        }
        float left = (getWidth() - mCropWidth) / 2f;
        float top = (getHeight() - mCropHeight) / 2f;
        canvas.save();
        canvas.translate(left, top);
        // The picture is drawn first so that the shade covers whatever overhangs the box.
        drawPicture(canvas);
        canvas.restore();
        canvas.drawRect(0, 0, getWidth(), top, mShade);
        canvas.drawRect(0, top + mCropHeight, getWidth(), getHeight(), mShade);
        canvas.drawRect(0, top, left, top + mCropHeight, mShade);
        canvas.drawRect(left + mCropWidth, top, getWidth(), top + mCropHeight, mShade);
        canvas.drawRect(left, top, left + mCropWidth, top + mCropHeight, mBorder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHold || mDrawable == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float scale = scale();
            // The spare is half the overhang on each side. A 450-wide picture in a 300 box keeps
            // mDx within -75..75, so no picture edge enters the box.
            float spareX = (mDrawable.getIntrinsicWidth() * scale - mCropWidth) / 2;
            float spareY = (mDrawable.getIntrinsicHeight() * scale - mCropHeight) / 2;
            mDx = Math.max(-spareX, Math.min(spareX, mDx + event.getX() - mLastX));
            mDy = Math.max(-spareY, Math.min(spareY, mDy + event.getY() - mLastY));
            invalidate();
        }
        // This is also set on ACTION_DOWN, so the first move counts from where the finger landed.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /** What the crop box frames, at the box's size. */
    public Bitmap getCropImage() {
        // The canvas origin is the box corner, so the bitmap frames what the screen shows whatever
        // the view size.
        Bitmap crop = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(crop));
        return crop;
    }
}
