/*
 * Lets the user crop, and optionally rotate, a photo whose file path arrives as the "mPhotoPath"
 * extra. The decoded bitmap is shown in a CropImageView at a square size of 350 px, or the screen
 * width when that is smaller. An "EnterFlag" of 3 switches the view into hold mode. Save writes
 * the crop to storage through PicCache and returns its path as "cropImagePath" with RESULT_OK.
 * Rotate turns the shown bitmap by a quarter turn.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BasicActivity;
import com.zenvito.servicecentre.utils.PicCache;
import com.zenvito.servicecentre.utils.vo.BitMapUtils;
import com.zenvito.servicecentre.widget.CropImageView;

public class UICutPic extends BasicActivity {
	private CropImageView mCropImage;
	private int degrees = 90;
	private PicCache fileCache;
	private Drawable drawable;
	private int drawWidth = 350;
	private int drawHeight = 350;
	private Bitmap bitmap = null;
	private String mPhotoPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cut_pic);
		fileCache = new PicCache(this);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// On a 320 px wide screen the crop area becomes 320×320 instead of 350×350. Both size
		// arguments passed to setDrawable are drawWidth.
		if(width < drawWidth){
			drawWidth = width;
			drawHeight = width;
		}
		mPhotoPath = getIntent().getStringExtra("mPhotoPath");
		bitmap = BitmapFactory.decodeByteArray(BitMapUtils.decodeBitmap(mPhotoPath),0, BitMapUtils.decodeBitmap(mPhotoPath).length);
		mCropImage = (CropImageView) findViewById(R.id.cv_cut_pic);
		if(3 == getIntent().getIntExtra("EnterFlag", 0)){
			mCropImage.setIsHold(true);
		}
		mCropImage.setDrawable(new BitmapDrawable(getResources(),bitmap),drawWidth,drawWidth);
		cropImage();
	}

	/**
	 * 点击保存裁剪后图片，或旋转图片
	 */
	private void cropImage(){
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Writing the file runs off the UI thread. The result is set and the activity
				// finished from that worker thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String pathStr = fileCache.addBitmapToSdCard(mCropImage.getCropImage());
						Intent mIntent = new Intent();
						mIntent.putExtra("cropImagePath", pathStr);
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}).start();
			}
		});
		findViewById(R.id.xuanzhuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();    
				// Each press turns the current bitmap, already turned by earlier presses, a quarter
				// more.
				matrix.setRotate(90);
				// A quarter turn swaps width and height: a 400×300 bitmap becomes 300×400. The
				// rotated copy replaces bitmap, so the next press starts from it.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
				mCropImage.setDrawable(new BitmapDrawable(getResources(),bitmap),drawWidth,drawWidth);
				degrees = degrees + 90;
			}
		});
	}
	
	
}
