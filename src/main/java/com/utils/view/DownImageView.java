/*
 * Places an image and a ShadowView side by side, bottom-aligned, and loads the image
 * asynchronously through DataDelayLoadManager. setHoodSize builds the children and stores the size
 * that onMeasure reports. Results arrive on the inner Handler, which puts the Bitmap in place and
 * hides the progress indicator.
 */
package com.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.utils.Utils;
import com.utils.task.DataDelayLoadManager;
import com.weldeno.phone.zgdsb.R;

public class DownImageView extends FrameLayout{
	
	public interface LoadFailedListner{
		public void postFailed(DownImageView v ,ProgressBar progressBar);
	}
	private ImageView imageView;
	private ProgressBar progressBar;
	

	public DownImageView(Context context) {
		super(context);
	}
	public DownImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The size reported by onMeasure; both stay 0 until setHoodSize runs.
	 */
	int width ,height;
	
	public void setHoodSize(int width,int shadowWidth){
		this.shadowWidth =  shadowWidth;
		this.imgWidth = width;
		// Example: width 100 and shadow 6 give a 100x164 image and a 106x179 view. The extra 15 px
		// sits above the image because every child is bottom-aligned.
		this.imgHeight =width*164/100;
		this.width = width+shadowWidth;
		this.height = imgHeight+15;
		// A LinearLayout is horizontal by default, so the shadow is placed to the right of the
		// image.
		LinearLayout imgll = new LinearLayout(getContext());
		imgll.setGravity(Gravity.BOTTOM);
		imageView = new ImageView(getContext());
		imageView.setBackgroundResource(R.drawable.history_item_image_bg);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ShadowView mShadowView = new ShadowView(getContext());
		mShadowView.setSize(imgHeight ,shadowWidth);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(this.imgWidth, this.imgHeight,Gravity.BOTTOM);
		imgll.addView(imageView, imageParams);
		imgll.addView(mShadowView, new FrameLayout.LayoutParams(this.shadowWidth, this.imgHeight,Gravity.BOTTOM));
		super.addView(imgll, new FrameLayout.LayoutParams( this.width,  this.height,Gravity.BOTTOM));
	}
	
	private int shadowWidth , imgWidth, imgHeight;
	public void loadImage(Context context, String genre, String selectFormat, boolean isAssets){
		// An empty format sends no load request and only hides the progress indicator.
		if(Utils.isEmpty(selectFormat)){
			hideHint();
			return;
		}
		DataDelayLoadManager.getInstance(getContext()).loadImage(genre, selectFormat, isAssets, handler);
	}
	public ImageView getImageView() {
		return imageView;
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// LOAD_SUCCESS carries the Bitmap. LOAD_ERROR and URL_ERROR only hide the progress bar.
			// setHoodSize must run first, or imageView is null.
			case DataDelayLoadManager.LOAD_SUCCESS:
				// 图片加载成功
				Bitmap bitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(bitmap);
				hideHint();
				break;
				case DataDelayLoadManager.LOAD_ERROR:
					hideHint();
					break;
				case DataDelayLoadManager.URL_ERROR:
					hideHint();
					break;
			default:
				break;
			}
		};
	};
	/**
	 * Safe to call before any progress bar exists, since it checks for null.
	 */
	private void hideHint() {
		if(progressBar != null)
			progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Once setHoodSize has created imageView, the stored size replaces the parent's measure specs.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(imageView != null)
		setMeasuredDimension(width, height);
	}
}
