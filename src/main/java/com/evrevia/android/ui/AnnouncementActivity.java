/*
 * Shows the activity announcement page in a WebView with JavaScript on. A private WebViewClient
 * loads each link the user follows in the same view, so navigation stays inside this screen. The
 * back button finishes the activity.
 */
package com.evrevia.android.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evrevia.android.R;

/**
 * 活动公告
 */
public class AnnouncementActivity extends BaseActivity implements View.OnClickListener{
	
	private WebView mWebView;
	private WebSettings mWebSettings;
	/**
	 * The start page, loaded once from onCreate through loadurl.
	 */
	private String url = "http://www.store.example/active/index";
	private Button btn_menu_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announ);
		init();
		loadurl();
	}

	private void init() {
		mWebView = (WebView)findViewById(R.id.web_announcement_id);
		mWebSettings = mWebView.getSettings();
		// Must run before any setOnClickListener call, because the button is looked up here.
		btn_menu_back = (Button)findViewById(R.id.announ_back_btn);
		mWebSettings.setJavaScriptEnabled(true);
		btn_menu_back.setOnClickListener(this);
		
	}

	private void loadurl() {
		// 0 is View.SCROLLBARS_INSIDE_OVERLAY, which draws scrollbars over the content and does
		// not take up padding.
		mWebView.setScrollBarStyle(0);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new HHj_WebViewClient());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.announ_back_btn:
			finish();
			break;
		}
			
	}
	
	/**
	 * 重写WebViewClient类用于响应响应超链接的事件
	 */
	private class HHj_WebViewClient extends WebViewClient {
		/**
		 * 重写shouldOverrideUrlLoading(WebView view, String
		 * url)方法，使其点击链接后不使用其他的浏览器打开
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps the WebView from passing it to
			// another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	
}
