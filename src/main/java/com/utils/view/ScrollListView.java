/*
 * Takes over a vertical drag once the finger has moved more than the touch slop from where it went
 * down, and reports the drag to a listener instead of scrolling, since onTouchEvent never calls
 * the ScrollView version. The listener gets a start call on DOWN, a signed step on qualifying
 * moves and a stop call on UP.
 */
package com.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ScrollListView extends ScrollView{
	private float lastY;
	private float startY;
	boolean isMove = false;
	private int mTouchSlop = 0;

	private OnScrollChangeListener mOnScrollChangeListener;
	
	public ScrollListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		isMove = false;
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			this.lastY = y;
			this.startY = lastY;
			break;
		}
		case MotionEvent.ACTION_UP: {
			this.lastY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			this.lastY = y;
			// Measured from the DOWN point, not the last event: with slop 8, going from 100 to 110
			// gives 10 and the gesture is intercepted.
			if ((int) Math.abs(lastY - startY) > mTouchSlop) {
				isMove = true;
			} else {
				isMove = false;
			}
			break;
		}
		default:
			break;
		}
		return isMove;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float y = event.getY();
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			this.lastY = y;
			this.startY = lastY;
			if(mOnScrollChangeListener!=null){
				mOnScrollChangeListener.onStartTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_UP:
			this.lastY = y;
			if(mOnScrollChangeListener!=null){
				mOnScrollChangeListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				// Positive when the finger moves up: last 200 and now 180 gives 20. lastY only
				// advances when a step is reported, so small moves add up until they pass the
				// slop.
				final int diff = (int) (lastY - y);
				if(Math.abs(diff) > mTouchSlop){
					this.lastY = y;
					if(mOnScrollChangeListener!=null){
						mOnScrollChangeListener.onProgressChanged(this,diff);
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}
	
	public interface OnScrollChangeListener{
		void onStartTrackingTouch(ScrollListView scrollListView);

		void onProgressChanged(ScrollListView scrollListView,int progress);

		void onStopTrackingTouch(ScrollListView scrollListView);
	}
	
	public void setOnScrollChangeListener(OnScrollChangeListener mOnScrollChangeListener){
		this.mOnScrollChangeListener = mOnScrollChangeListener;
	}

}
