/*
 * Shows a first-run guide of four image pages in a ViewPager, the last built with the flag set to
 * true. Creation also stores numer_times as 1 in the preferences named by R.string.db_name, which
 * LoadingActivity reads to send later launches past this screen. The adapter serves the prebuilt
 * page views from pageViews, and onDestroy detaches and drops the four drawables.
 */
package com.weldeno.phone.zgdsb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.gridsum.mobiledissector.MobileAppTracker;
import com.utils.ExitApplication;
import com.weldeno.phone.zgdsb.view.HelpItemView;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
	private Drawable helpDrawable1;
	private Drawable helpDrawable2;
	private Drawable helpDrawable3;
	private Drawable helpDrawable4;
	private ViewPager viewPager;
	private ArrayList<HelpItemView> pageViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileAppTracker.initialize(this);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hepl1);
		ExitApplication.getInstance().addActivity(HelpActivity.this);
		initView();
		initData();
		SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.db_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// commit writes synchronously, so the flag is saved before this screen can be left.
		editor.putInt("numer_times", 1);
		editor.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobileAppTracker.onResume(this); 		// Used to track when Activity is Resumed
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobileAppTracker.onPause(this); 		// Used to track when Activity is Paused
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.help_view_pages);	
	}
	
	/**
	 * The adapter reads the pageViews field directly, so the list must be filled before setAdapter
	 * is called.
	 */
	private void initData() {
		helpDrawable1 = getResources().getDrawable(R.drawable.help_first);	
		helpDrawable2 = getResources().getDrawable(R.drawable.help_second);
		helpDrawable3 = getResources().getDrawable(R.drawable.help_third);
		helpDrawable4 = getResources().getDrawable(R.drawable.help_fourth);
		pageViews = new ArrayList<HelpItemView>();
		HelpItemView newsHelp1 = new HelpItemView(HelpActivity.this,helpDrawable1,false);
		HelpItemView newsHelp2 = new HelpItemView(HelpActivity.this,helpDrawable2,false);
		HelpItemView newsHelp3 = new HelpItemView(HelpActivity.this,helpDrawable3,false);
		HelpItemView newsHelp4 = new HelpItemView(HelpActivity.this,helpDrawable4,true);
		pageViews.add(newsHelp1);
		pageViews.add(newsHelp2);
		pageViews.add(newsHelp3);
		pageViews.add(newsHelp4);
		GuidePageAdapter adapter = new GuidePageAdapter(HelpActivity.this);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Each page object is the view itself, so isViewFromObject compares by identity and
	 * instantiateItem adds the same prebuilt view again each time it is needed.
	 */
	private class GuidePageAdapter extends PagerAdapter {	
		public GuidePageAdapter(Context context) {		
		}
		
		@Override
		public int getCount() {	
			return pageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {		
			return view == object;
		}	
		
		@Override
		public int getItemPosition(Object object) {	
			// POSITION_NONE makes the pager discard and rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {	
			((ViewPager) container).addView(pageViews.get(position));			
			return pageViews.get(position);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved, so restoreState has nothing to read.
			return null;
		}
		
		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public void finishUpdate(View container) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Returns false for every key without calling the superclass, so key-down events are not
		// handled here.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the callback unhooks each drawable from the view that drew it before the
		// reference is dropped; super.onDestroy runs last.
		if (helpDrawable1 != null) {
			helpDrawable1.setCallback(null);
			helpDrawable1 = null;
		}
		if (helpDrawable2 != null) {
			helpDrawable2.setCallback(null);
			helpDrawable2 = null;
		}
		if (helpDrawable3 != null) {
			helpDrawable3.setCallback(null);
			helpDrawable3 = null;
		}
		if (helpDrawable4 != null) {
			helpDrawable4.setCallback(null);
			helpDrawable4 = null;
		}
		super.onDestroy();
	}

}
