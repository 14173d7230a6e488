/*
 * Shows a server page for joining one activity inside a WebView, sending along the saved login
 * cookie. onCreate builds the page address from the R.string.URL base, a join path and the act_id
 * extra of the launching intent. initView then binds the back button, and initEvent enables
 * JavaScript, installs the cookie and loads the page. The cookie must be set before loadUrl so
 * that the first request carries it.
 */
package com.cy.children;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cy.gx.R;
import com.cy.util.SharedPreferencesUtils;

/**
 * 我要参加
 * */
public class wantJoin extends Activity {
	private ImageView back;
	private WebView web;
	private WebSettings webSettings;
	private String URL = null;
	private String IDvalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.want_join);
		IDvalue = this.getIntent().getStringExtra("act_id");
		// If the intent has no act_id extra, IDvalue is null and Java string concatenation ends
		// the address in the text null.
		URL = this.getResources().getString(R.string.URL)+"index.php/home/Index/join_act/act_id/" + IDvalue;
		initView();
		initEvent();
	}

	/**
	 * 实例化控件
	 * */
	private void initView() {
		web = (WebView) findViewById(R.id.web_join);
		back = (ImageView) findViewById(R.id.set_back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				wantJoin.this.finish();
			}
			
		});
	}
	/**
	 * 申请加入活动
	 * */
	@SuppressLint("SetJavaScriptEnabled")
	private void initEvent() {
		webSettings = web.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		// Runs before loadUrl below, so the page request already has the cookie.
		setCookie(this,URL);
		web.setWebChromeClient(new WebChromeClient());
		web.loadUrl(URL);
	}
	/* 添加Cookie */
	public void setCookie(Context context,String URL) {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"CONFIG_DATA", Activity.MODE_PRIVATE);
		SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(
				"cookie", "", mySharedPreferences);
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Attaches the value kept under the cookie key in the private CONFIG_DATA preferences to
		// this address, and sync then flushes the cookie store before the page loads.
		cookieManager.setCookie(URL, sharedPreferencesUtils.readData());
		CookieSyncManager.getInstance().sync();
	}

}
