/*
 * Shows a web page full screen in a WebView, using the URL in GlobalData or a fixed fallback when
 * that is empty. JavaScript is on and caching is off, so each load goes to the network. The back
 * image and the back key both finish the screen with the same slide animation, and MyClient keeps
 * tapped links inside this WebView.
 */
package com.weldeno.phone.zgdsb;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gridsum.mobiledissector.MobileAppTracker;
import com.utils.ExitApplication;
import com.utils.Utils;
import com.weldeno.phone.zgdsb.data.GlobalData;

public class JmdActivity extends BaseActivity {	
	private WebView webView;
	private Drawable previousDrawable;
	private String webUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileAppTracker.initialize(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jmd_web);
		ExitApplication.getInstance().addActivity(JmdActivity.this);
		try {
			// If decoding runs out of memory the drawable stays null, and the back image is simply
			// shown empty while its click still works.
			previousDrawable = getResources().getDrawable(R.drawable.previous);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		final ImageView previousRead = (ImageView) findViewById(R.id.jmd_title_back);
		previousRead.setImageDrawable(previousDrawable);
		previousRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JmdActivity.this.finish();
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_top_out);
			}
		});
		webView = (WebView) findViewById(R.id.jmd_webview);
		webView.setWebViewClient(new MyClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		// 100 means the page starts at full scale instead of being fitted to the width.
		webView.setInitialScale(100);
		webView.setDrawingCacheEnabled(false);
		webUrl = GlobalData.getJmdUrl();		
		// Covers both a null and an empty value from GlobalData, going by Utils.isEmpty.
		if (Utils.isEmpty(webUrl)) {
			webUrl = "http://m.46644.com/tool/tv/?width=240&tpltype=cctv";
		}
		webView.loadUrl(webUrl);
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
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down finishes the screen; held repeats and every other key
		// return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			JmdActivity.this.finish();
			overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_top_out);
			return true;

		}
		return false;
	}
	
	/**
	 * Of these callbacks only link loading changes behaviour; page start and finish defer to the
	 * superclass.
	 */
	private final class MyClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {			
		}

	}
	
}
