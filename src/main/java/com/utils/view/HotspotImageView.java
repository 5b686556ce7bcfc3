/*
 * Stacks an image child at index 0 and overlays small marker images at fractional points read from
 * a JSON page. showHotView parses the page's image address and marker list, and together with
 * setBackgroundImage it starts the image load. showAllHotspot builds the markers on first use,
 * then each call flips them between shown and hidden. Touches pass through to the children, while
 * onInterceptTouchEvent reports the horizontal distance from press to release to a move listener.
 */
package com.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.utils.Utils;
import com.weldeno.phone.zgdsb.R;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.HotPost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotImageView extends FrameLayout{
	private Context mContext;
	private float startX;
	private float stopX;
	private JSONArray hotspotData;
	private List<ImageView> hotspotViews = new ArrayList<ImageView>();
	private OnMoveChangeListener mOnMoveChangeListener;
	private OnHotClickListener mOnHotClickListener;
	/**
	 * 热点Container
	 */
	private ArrayList<HotPost> hotspots = new ArrayList<HotPost>();
	/** 阅读标记 */ 
	private Drawable readTag;
	/**
	 * 是否已安装热点
	 */
	private boolean hasInstallHotspot=false;
	
	/**
	 * Image child created once by showDelayImageView and kept at child index 0, so markers added
	 * later sit above it.
	 */
	private DelayImageView delayImageView;
	
	private boolean hasDisplayed = false;
	
	public HotspotImageView (Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		initData();
	}
	public HotspotImageView(Context context){
		this(context,null);
		mContext = context;
	}
	
	/**
	 * Resets the data and marker flags for a new page. The first call creates the image child;
	 * later calls hide the markers and call hintPicture on the existing child. isData, isSize and
	 * isImageShow are left as they are, and initImgState resets those.
	 */
	public void initData(){
		ishavingData = false;
		hasInstallHotspot = false;
		hasDisplayed = false;
		showDelayImageView();
	}
	
	/**
	 * Resets the flags so the next showHotView or setBackgroundImage call loads the image again.
	 * isSize is set true, so showHotView loads at once.
	 */
	public void initImgState(){
		isData = false;
		isSize = true;
		isImageShow = false;
		hotspots.clear();
		hotspotViews.clear();
	}
	
	private boolean ishavingData = false;
	private boolean isData = false;
	private boolean isSize = false;
	private boolean isImageShow = false;
	/**
	 * 显示图片
	 */
	private void showDelayImageView(){
		if(delayImageView == null){
			delayImageView = new DelayImageView(getContext());
			delayImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			delayImageView.setLongClickable(true);
			delayImageView.setFocusable(true);	
			addView(delayImageView, 0);
		}else{	
			hideHotspot();
			delayImageView.hintPicture();
		}
	}
	
	private String picturePhoneUrl;
	private String downloadImgurl;
	/**
	 * The image is loaded by whichever of this method and setBackgroundImage runs second. isSize
	 * records that the background is set, isData that the URL is known, and isImageShow keeps
	 * loadImage to one call per cycle.
	 */
	public void showHotView(JSONObject result){
		if(result != null){
			// Loaded before parsing, so installHotspot, which reads its intrinsic size, finds it
			// set whenever ishavingData is true.
			readTag = getResources().getDrawable(
					R.drawable.plate_read);
			hotspotViews = new ArrayList<ImageView>();
			try {
				JSONObject root = result.getJSONObject("root");
				
				picturePhoneUrl = root.optString("picturePhoneUrl");
				isData = true;
				// In download mode only the file name is passed, with the page folder built from
				// GlobalData.getId() and the flag true. Otherwise the full URL goes with a null
				// folder and false.
				if (GlobalData.isExistByDown()) {
					if(Utils.isEmpty(picturePhoneUrl)){
						downloadImgurl = null;
					}
					// Keeps the text after the last slash: for "a/b/c.jpg" lastIndexOf gives 3, so
					// the name is "c.jpg". With no slash, lastIndexOf gives -1 and the whole
					// string is kept.
					int first = picturePhoneUrl.lastIndexOf("/")+1;
					int last = picturePhoneUrl.length();
					downloadImgurl = picturePhoneUrl.substring(first, last);
					if(isSize && !isImageShow){
						isImageShow = true;
						delayImageView.loadImage(mContext.getApplicationContext(), GlobalData.getId()+"/page",downloadImgurl,true);
					}
				}else{
					if(isSize && !isImageShow){
						isImageShow = true;
						delayImageView.loadImage(mContext.getApplicationContext(), null,picturePhoneUrl,false);
					}
				}	
				hotspotData = root.optJSONArray("hotspotData");
				hotspots = new ArrayList<HotPost>();
				// optJSONArray returns null when the key is missing; the call then throws, the
				// catch below logs it and ishavingData stays false.
				if(hotspotData.length() > 0){
					for(int i=0;i<hotspotData.length();i++){
						HotPost mHotPost = new HotPost(hotspotData.getJSONObject(i));
						hotspots.add(mHotPost);	
					}
				}
				// Reached only when every step above succeeded, which is what lets showAllHotspot
				// build markers.
				ishavingData = true;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 设置背景
	 */
	public void setBackgroundImage(Drawable bg,int hightgap,int lowgap){
		// Records the background as set; if showHotView has already parsed the page, the load
		// starts here with the file name or URL it saved.
		delayImageView.setBackgroundHotImage(bg,hightgap,lowgap);
		isSize = true;
		if(isData && !isImageShow){
			isImageShow = true;
			if (GlobalData.isExistByDown()) {
				delayImageView.loadImage(mContext.getApplicationContext(), GlobalData.getId()+"/page",downloadImgurl,true);
			}else{
				delayImageView.loadImage(mContext.getApplicationContext(), null,picturePhoneUrl,false);
			}
				
		}
	}
	
	/**
	 * 切换显示热点阅读标记
	 */

	public void showAllHotspot(){
		if(ishavingData){
			// Markers are built only once until initData clears hasInstallHotspot, because each
			// install adds new child views.
			if(!hasInstallHotspot){
				installAllHotspot();
				hasInstallHotspot = true;
			}
			if(!hasDisplayed){
				displayHotspot();
				hasDisplayed = true;
			}else{
				hideHotspot();
				hasDisplayed = false;
			}
		}
	}
	
	/**
	 * 显示热点
	 */
	public void displayHotspot(){
		if(hotspotViews!=null){
			for( int i=0;i<hotspotViews.size();i++){
				ImageView imageView = hotspotViews.get(i);
				imageView.setFocusable(true);
				if(imageView.getVisibility() != VISIBLE){
					imageView.setVisibility(VISIBLE);
				}
			}
		}
	}
	
	public void hideHotspot(){
		if(hotspotViews!=null){
			for(int i=0;i<hotspotViews.size();i++){
				ImageView imageView = hotspotViews.get(i);
				if(imageView.getVisibility() == VISIBLE){
					imageView.setVisibility(INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * 安装所有的热点
	 */
	private void installAllHotspot(){
		if(hotspots!=null){
			for(int i=0;i<hotspots.size();i++){
				// Index i + 1 puts each marker above the image child at index 0, in list order.
				installHotspot(hotspots.get(i),i+1);
			}
		}
	}
	
	/**
	 * 安装一个热点
	 * @param index
	 */
	private void installHotspot(final HotPost hotspot,int index){
		if(hotspot!=null){
			ImageView hotspotView = new ImageView(getContext());
			hotspotView.setImageResource(R.drawable.plate_read);
			hotspotView.setAlpha(255);
			hotspotView.setVisibility(INVISIBLE);
			hotspotViews.add(hotspotView);
			hotspotView.setOnClickListener(new OnClickListener() {
				public void onClick(View v){
					String articleUrl = hotspot.article;
					if(mOnHotClickListener!=null){
						mOnHotClickListener.onClick(HotspotImageView.this,articleUrl);
					}
				}
			});
			
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// Marker positions use the image child's measured size, so they are correct only after
			// it has been laid out.
			int bgwidth = delayImageView.getMeasuredWidth();
			int bgheight = delayImageView.getMeasuredHeight();

			int thumbwidth = readTag.getIntrinsicWidth();
			int thumbheight = readTag.getIntrinsicHeight();
			// Centres the marker on the fractional point: with width 480, x 0.5 and a 40 px mark,
			// the left margin is 240 - 20 = 220.
			layoutParams.leftMargin = (int)(bgwidth * hotspot.x - thumbwidth/2);
			layoutParams.topMargin = (int)(bgheight * hotspot.y - thumbheight/2);
			layoutParams.gravity = Gravity.FILL;
			addView(hotspotView, index,layoutParams);
		}
	}

	public interface OnHotClickListener{
		void onClick(HotspotImageView hotspotView,String articleUrl);
	}
	
	public void setOnHotClickListener(OnHotClickListener mHotClickeListener){
		this.mOnHotClickListener = mHotClickeListener;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			
			if(mOnMoveChangeListener!=null){
				mOnMoveChangeListener.onStartTrackingTouch(this);
			}
			
			break;
		case MotionEvent.ACTION_UP:
			stopX = ev.getX();
			// Signed horizontal travel from press to release: pressing at 100 and releasing at 40
			// gives -60.
			int diff =(int) (stopX - startX);
			if(mOnMoveChangeListener!=null){
				mOnMoveChangeListener.onStopTrackingTouch(this,diff);
			}
		default:
			break;
		}
		// Returns false, so no gesture is taken from the children; the listener only observes.
		return false;
	}
	
	public interface OnMoveChangeListener{
		void onStartTrackingTouch(HotspotImageView hotspotView);

		void onStopTrackingTouch(HotspotImageView hotspotView,int progress);
	}
	
	public void setOnMoveChangeListener(OnMoveChangeListener mOnMoveChangeListener){
		this.mOnMoveChangeListener = mOnMoveChangeListener;
	}
	public void destroy(){
		hotspots.clear();
		hotspotViews.clear();
	}
}
