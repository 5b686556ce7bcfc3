/*
 * WebView subclass; its two-argument constructor lets layouts inflate it, and setData simply loads
 * the given URL.
 */
package com.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article reader's WebView.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(String url) {
		loadUrl(url);
	}
}
