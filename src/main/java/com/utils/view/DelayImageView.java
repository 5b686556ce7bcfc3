/*
 * A FrameLayout holding one centred ImageView, sized by one of three setup methods. onMeasure then
 * reports the size those methods stored, and the image is loaded asynchronously through
 * DataDelayLoadManager, which posts the result to the inner Handler. One setup method must run
 * before loadImage, hintPicture or setImageBitmap, since these use imageView without a null check.
 */
package com.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.utils.Utils;
import com.utils.task.DataDelayLoadManager;

public class DelayImageView extends FrameLayout{
	
	public interface LoadFailedListner{
		public void postFailed(DelayImageView v ,ProgressBar progressBar);
	}
	
	private ImageView imageView;

	public DelayImageView(Context context) {
		this(context, null);
	}
	public DelayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setWidth(int width,int externalWidth){
		if(imageView == null)
			imageView = new ImageView(getContext());
		// The image height is width*164/100 in integer maths, and the view adds externalWidth on
		// both axes as a border. Example: width 100 and external 10 give a 100x164 image in a
		// 110x174 view.
		int imgHeight =width*164/100;

		this.width = width+externalWidth;
		this.height = imgHeight+externalWidth;

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams params = new LayoutParams(width, imgHeight);
		params.gravity = Gravity.CENTER;
		// Removing the children first means repeated calls leave exactly one image child.
		removeAllViews();
		addView(imageView,0 ,params);
		imageView.setImageBitmap(null);
		return;
	}
	
	public void setBackgroundImage(Drawable bgDrawable,int height,int externalWidth){
		setBackgroundDrawable(bgDrawable);
		if(imageView == null)
			imageView = new ImageView(getContext());
		// The size is derived the other way round, from the height. Example: height 154 and
		// external 10 give an image 144 high and 144*100/144 = 100 wide, in a view 110 wide and
		// 154 high.
		int imgHeight =height-externalWidth;
		int width = imgHeight*100/144;

		this.height = height;
		this.width = width+externalWidth;

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams params = new LayoutParams(width, imgHeight);
		params.gravity = Gravity.CENTER;
		removeAllViews();
		addView(imageView,0 ,params);
		imageView.setImageBitmap(null);
		
	}
	public void setBackgroundHotImage(Drawable bgDrawable ,int width, int height){
		setBackgroundDrawable(bgDrawable);
		if(imageView == null)
			imageView = new ImageView(getContext());
		
		this.width = width;
		this.height = height;

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image is 8 px narrower and 2 px shorter than the view, so the background shows
		// around it.
		FrameLayout.LayoutParams params = new LayoutParams(this.width-8, this.height-2);
		params.gravity = Gravity.CENTER;
		removeAllViews();
		addView(imageView,0 ,params);
		imageView.setImageBitmap(null);
	}
	public void setBgResource(int resId){
		setBackgroundResource(resId);
	}
	public void hintPicture(){
		imageView.setImageBitmap(null);
	}
	
	public void loadImage(Context context, String genre, String selectFormat, boolean isAssets) {
		if(Utils.isEmpty(selectFormat)){
			imageView.setImageBitmap(null);
			return;
		}
		DataDelayLoadManager.getInstance(getContext()).loadImage(genre, selectFormat, isAssets, handler);
	}
	/**
	 * These hold the size that onMeasure reports; both stay 0 until a setup method runs.
	 */
	private int width ,height;
	/**
	 * Once imageView exists, the parent's measure specs are overridden by the stored size. Before
	 * any setup, normal FrameLayout measurement applies.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(imageView != null)
		setMeasuredDimension(width, height);
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// LOAD_SUCCESS carries the loaded Bitmap in obj; any other message clears the image.
			case DataDelayLoadManager.LOAD_SUCCESS:
				// 图片加载成功
				Bitmap bitmap = (Bitmap) msg.obj;
				if(imageView != null)
					imageView.setImageBitmap(bitmap);
				break;
				
			default:
				if(imageView != null)
					imageView.setImageBitmap(null);
				break;
			}

		}
	};
	
	public void setImageBitmap(Bitmap bitmap){
		if(bitmap == null)
			return;
		imageView.setImageBitmap(bitmap);
	}
	
	public ImageView getImageView() {
		return imageView;
	}
	

}
