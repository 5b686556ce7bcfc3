/*
 * Shows a list of web pages one at a time in a MyWebView, with previous and next buttons and a
 * title bar showing the item's version name and its position as "n/total". onCreate reads the
 * shared list and the current URL from GlobalData and finds the matching item's index. moveLeft
 * and moveRight keep index inside 0..webSum-1, and showView then updates both buttons'
 * clickability and images and loads the item. The back key and the title's back image both finish
 * the activity with a slide animation.
 */
package com.weldeno.phone.zgdsb;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gridsum.mobiledissector.MobileAppTracker;
import com.utils.ExitApplication;
import com.utils.view.MyWebView;
import com.weldeno.phone.zgdsb.data.GlobalData;
import com.weldeno.phone.zgdsb.data.WebItem;

import java.util.ArrayList;

/**
 * WebView阅读
 */
public class WebReadActivity extends BaseActivity {
	private MyWebView webView;
	private Button backBtn, nextBtn;
	private Drawable draw, previousDrawable, tvDrawable, back, next, backFocus, nextFocus;
	/**
	 * index is the position in webList of the page on screen; webSum is the list size, read once
	 * in onCreate.
	 */
	private int index, webSum;
	private ArrayList<WebItem> webList;
	private TextView titleContent, titlePage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileAppTracker.initialize(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		
		ExitApplication.getInstance().addActivity(this);
		
		// If loading runs out of memory, the drawables not yet loaded stay null, and the views
		// given them show no image.
		try{
			draw = getResources().getDrawable(R.drawable.bg);
			previousDrawable = getResources().getDrawable(R.drawable.previous); // title返回图片
			tvDrawable = getResources().getDrawable(R.drawable.jiemudan); // 栏目单按钮
			back = getResources().getDrawable(R.drawable.read_back); // 上一页图片
			next = getResources().getDrawable(R.drawable.read_next); // 下一页图片
			backFocus = getResources().getDrawable(R.drawable.read_back_unfocus); // 上一页不可用图片
			nextFocus = getResources().getDrawable(R.drawable.read_next_unfocus); // 下一页不可用图片
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
		titleContent = (TextView)findViewById(R.id.read_title_content);
		titlePage = (TextView)findViewById(R.id.read_title_page); // 页码
		
		ImageView tvRead  = (ImageView)findViewById(R.id.read_title_tv);
		tvRead.setImageDrawable(tvDrawable);
		ImageView previousRead = (ImageView)findViewById(R.id.read_title_back);
		previousRead.setImageDrawable(previousDrawable);
		
		previousRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		tvRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToJmd();
			}
		});
		
		webView = (MyWebView) findViewById(R.id.webview);
		webView.setBackgroundDrawable(draw);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		backBtn = (Button)findViewById(R.id.web_back_btn);
		nextBtn = (Button)findViewById(R.id.web_next_btn);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveLeft();
			}
		});
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveRight();
			}
		});
		
		String currentWebUrl = GlobalData.getWebUrl();
		webList = GlobalData.getWebList();
		webSum = webList.size();
		
		// If no item's vHtml equals the current URL, index keeps its default of 0 and the first
		// page is shown.
		for(int i = 0; i < webSum; i++){
			if(currentWebUrl.equals(webList.get(i).vHtml)){
				index = i;
				break;
			}
		}
		
		if(index==0){
			backBtn.setClickable(false);
			backBtn.setBackgroundDrawable(backFocus);
		}
		
		if(index==webSum-1&&index>0){
			backBtn.setClickable(false);
			backBtn.setBackgroundDrawable(back);
		}
		
		if(webSum>1){
			nextBtn.setClickable(true);
			nextBtn.setBackgroundDrawable(next);
		}
		
		// showView works out both buttons again from the found index, so its result replaces the
		// states set just above.
		showView();
	}

	@Override
	public void onResume() {
		super.onResume(); // 统计使用
		MobileAppTracker.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause(); // 统计使用
		MobileAppTracker.onPause(this);
	}
	
	/**
	 * 上翻页
	 */
	protected void moveLeft(){
		// At the first page nothing happens and the view is not reloaded; moveRight likewise stops
		// at webSum-1.
		if(index>0){
			index--;
			showView();
		}
	}
	
	/**
	 * 下翻页
	 */
	protected void moveRight(){
		if(index<webSum-1){
			index++;
			showView();
		}
	}
	
	/**
	 * 显示网页
	 */
	private void showView(){
		// index<1 is tested first, so with a single page the first-page branch wins. For example,
		// with webSum=5: index 0 disables back, index 4 (greater than 3) disables next, and index
		// 2 enables both.
		if(index<1){
			backBtn.setClickable(false);
			backBtn.setBackgroundDrawable(backFocus);
			if(webSum>1){
				nextBtn.setClickable(true);
				nextBtn.setBackgroundDrawable(next);
			}
		}else if(index>webSum-2){
			nextBtn.setClickable(false);
			nextBtn.setBackgroundDrawable(nextFocus);
			backBtn.setClickable(true);
			backBtn.setBackgroundDrawable(back);
		}else if(index>=1 && index<=webSum-2){
			backBtn.setClickable(true);
			backBtn.setBackgroundDrawable(back);
			nextBtn.setClickable(true);
			nextBtn.setBackgroundDrawable(next);
		}

		// Loads the selected item's vHtml into the web view, then refreshes the title and page
		// label for the same index.
		webView.setData(webList.get(index).vHtml);
		showArtical(index);
	}
	
	/**
	 * 显示正文
	 * 
	 * @param index
	 */
	public void showArtical(int index) {
		titleContent.setText(webList.get(index).version);
		// For example, index 2 of 5 items gives "3/5".
		titlePage.setText(((index+1)+"/")+webSum);
		titlePage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 关闭Activity
	 */
	protected void finishActivity(){
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the first press of the back key, which closes the page; held-key
		// repeats and all other keys return false.
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (event.getRepeatCount() == 0) {
				finishActivity();
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Clearing each drawable's callback detaches it from the view it was drawn in, so the
		// drawable no longer refers to this activity's views.
		if (previousDrawable != null) previousDrawable.setCallback(null);
		if (back != null) back.setCallback(null);
		if (next != null) next.setCallback(null);
		if (backFocus != null) backFocus.setCallback(null);
		if (nextFocus != null) nextFocus.setCallback(null);
		if (tvDrawable != null) tvDrawable.setCallback(null);
		
		System.gc();
		super.onDestroy();
	}
}
