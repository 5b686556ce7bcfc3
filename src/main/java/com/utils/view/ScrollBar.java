/*
 * Draws a vertical seek bar from three drawables. A background track sits under a thumb whose top
 * moves from 0 to the track height minus the thumb height as progress goes from 0 to 1, and while
 * the bar is active a cursor bubble with short text appears to the left of the thumb. Pressing
 * within 25 px of the thumb's last drawn bounds activates the bar, and dragging shifts progress by
 * the vertical finger movement and reports it. Release deactivates it and notifies the listener;
 * setProgress also activates the bar, and setHide clears it.
 */
package com.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.utils.ImageUtils;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.GlobalData;

public class ScrollBar extends View{
	private int gap = 5;
	/**
	 * 背景
	 */
	private Drawable bg;
	/**
	 * 滚动提示
	 */
	private Drawable cursor;
	/**
	 * 滚动条
	 */
	private Drawable thumb;
	/**
	 * 文字提示
	 */
	private String text;
	
	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	
	private boolean isActive =false;
	
	private Rect perception = new Rect();
	private Paint paint = new Paint();
	
	private float progress=0f;
	/**
	 * 触碰的区
	 */
	private float startX=-1;
	private float startY=-1;
	public ScrollBar (Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		// The track drawable is picked by GlobalData.getHeight(); 960 and 1280 share one image,
		// and any unlisted height falls back to the same image as 800.
		switch (GlobalData.getHeight()) {
		case 800:
			bg = context.getResources().getDrawable(
					R.drawable.catalog_scroll_bg);
			break;
		case 854:
			bg = context.getResources().getDrawable(
					R.drawable.catalog_scroll_bg_854);
			break;
		case 960:
			bg = context.getResources().getDrawable(
					R.drawable.catalog_scroll_bg_900);
			break;
		case 1280:
			bg = context.getResources().getDrawable(
					R.drawable.catalog_scroll_bg_900);
			break;
		default:
			bg = context.getResources().getDrawable(
					R.drawable.catalog_scroll_bg);
			break;
		}
		cursor = context.getResources().getDrawable(R.drawable.catalog_scroll_cursor);
		thumb = context.getResources().getDrawable(R.drawable.catalog_scroll_thumb);
	}
	
	public ScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollBar(Context context) {
		this(context, null);
	}

	/**
	 * 设置显示的文字(最好只有一个)
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	public float getProgress(){
		return progress;
	}
	
	/**
	 * 设置滑动条当前的进度(progress==1时为最大值)
	 * @param progress
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		this.isActive = true;
		invalidate();
	}
	
	/**
	 * 隐藏
	 */
	public void setHide() {
		this.isActive = false;
		invalidate();
	}
	
	/**
	 * 滚动条和提示的间隙
	 * @param gap
	 */
	public void setGap (int gap){
		this.gap = gap;
	}
	
	protected void onDraw (Canvas canvas){
		float left,top;
		float w = getWidth();
		// Centres the track under the thumb, whose right edge is the view's right edge when the
		// measured width is kept. With cursor 60, gap 5, thumb 30 and track 10, the width is 95,
		// the thumb starts at 65 and the track at 95 - 20 = 75.
		left = w - ((thumb.getIntrinsicWidth()-bg.getIntrinsicWidth())/2 + bg.getIntrinsicWidth() );
		top = 0;
		canvas.save();
		canvas.drawBitmap(ImageUtils.drawableToBitmap(bg), left, top, null);
		canvas.restore();

		if(isActive){
			drawCursor(text,canvas);
		}
		left = cursor.getIntrinsicWidth() + gap;
		// Thumb top: track 600, thumb 100 and progress 0.5 give 250.
		top = (int) ((bg.getIntrinsicHeight() - thumb.getIntrinsicHeight()) * progress);
		canvas.save();
		canvas.drawBitmap(ImageUtils.drawableToBitmap(thumb), left, top, null);
		canvas.restore();
		
		// The hit rectangle follows the thumb's last drawn place and is then widened by 25 px on
		// every side by fouseExpand(50, 50).
		perception.left = (int) left;
		perception.top = (int) top;
		perception.right = perception.left +thumb.getIntrinsicWidth();
		perception.bottom = perception.top +thumb.getIntrinsicHeight();
		fouseExpand (50,50);
	}
	/**
	 * 绘制提示块
	 * @param text
	 * @param canvas
	 */
	private void drawCursor(String text,Canvas canvas){
		int left =0;
		// Centres the bubble on the thumb: with the numbers above and a bubble 80 tall, top is 250
		// + (100 - 80) / 2 = 260.
		int top = (int) (progress * (bg.getIntrinsicHeight() - thumb.getIntrinsicHeight()) +(thumb.getIntrinsicHeight() - cursor.getIntrinsicHeight())/2);
		canvas.save();
		canvas.drawBitmap(ImageUtils.drawableToBitmap(cursor), left, top, null);
		canvas.restore();
		if(!TextUtils.isEmpty(text)){

			canvas.save();
			// Single characters start a third of the bubble width in, and longer text an eighth.
			// The baseline sits at three quarters of the bubble's height.
			if(text.length() ==1){
				canvas.translate(left +cursor.getIntrinsicWidth()/3, top+ cursor.getIntrinsicHeight()/4 *3);
			}else
				canvas.translate(left +cursor.getIntrinsicWidth()/8, top+ cursor.getIntrinsicHeight()/4 *3);
			paint.setColor(Color.WHITE);
			paint.setTextSize(40f);
			canvas.drawText(text, 0	, 0, paint);
			canvas.restore();
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the size from super, so the layout's width and height requests are ignored.
		int w = cursor.getIntrinsicWidth() + gap + thumb.getIntrinsicWidth();
		int h = bg.getIntrinsicHeight();
		super.setMeasuredDimension(w, h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			if(point_in_rect(perception, startX, startY)){
				isActive = true;
				invalidate();
				if(mOnSeekBarChangeListener!=null){
					mOnSeekBarChangeListener.onStartTrackingTouch(this);
				}
			}else{
				if(isActive){
					isActive = false;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isActive){
				isActive = false;
				invalidate();
			}
			startX = -1;
			startY = -1;
			// Sent on every release, even when the press missed the thumb.
			if(mOnSeekBarChangeListener!=null){
				mOnSeekBarChangeListener.onStopTrackingTouch(this);

			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(isActive ){
				if(startY !=-1 &&startX!=-1){

					float moveSize = event.getY()-startY;
					float totalLength = bg.getIntrinsicHeight() - thumb.getIntrinsicHeight();
					// Moves that would take the thumb past either end are dropped rather than
					// clamped: with a 500 px range at progress 0.9 (450), a +80 move gives 530 and
					// progress stays 0.9.
					float currentLongth = progress * totalLength + moveSize;
					if(currentLongth >=0 && currentLongth<=totalLength){
						progress = currentLongth/totalLength;
						invalidate();
						if(mOnSeekBarChangeListener!=null){
							mOnSeekBarChangeListener.onProgressChanged(this, progress, true);
						}
					}
					// The reference point moves even after a dropped step, so that movement is
					// lost, not carried over.
					startX = event.getX();
					startY = event.getY();
				}
			}
			break;
		}
		// Consumes all events so MOVE and UP keep arriving after DOWN.
		return true;
	}
	private boolean point_in_rect(Rect rect,float x,float y){
		return x>=rect.left && x<=rect.right && y>=rect.top && y<=rect.bottom;
	}
	private void fouseExpand (int dx,int dy){
		perception.left -= (dx/2);
		perception.top -= (dy/2);
		perception.right += (dx/2);
		perception.bottom += (dy/2);
	}
	
	public interface OnSeekBarChangeListener{
		void onStartTrackingTouch(ScrollBar scrollBar);

		void onProgressChanged(ScrollBar scrollBar,float progress, boolean fromUser);

		void onStopTrackingTouch(ScrollBar scrollBar);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mOnSeekBarChangeListener){
		this.mOnSeekBarChangeListener = mOnSeekBarChangeListener;
	}
}
