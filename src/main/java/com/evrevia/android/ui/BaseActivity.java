/*
 * Base class for the app's screens. On creation each screen gets a connector whose handler reports
 * back through the three HttpProcessListener callbacks. It also registers with ActivityTaskManager
 * under its simple class name and records the screen size and font scale in App. httpStart shows a
 * modal progress dialog when isShowDialog is set, and httpSuccess, httpFailed and onDestroy
 * dismiss it, so subclasses that override a callback call super to close it.
 */
package com.evrevia.android.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.evrevia.android.App;
import com.evrevia.android.http.HttpConnector;
import com.evrevia.android.http.HttpHandler;
import com.evrevia.android.util.AndroidUtil;

public class BaseActivity extends FragmentActivity implements HttpHandler.HttpProcessListener {
	private ProgressDialog mProgressDialog;
	public HttpConnector httpConnector;

	/**
	 * Set this to false before a request to run it without the progress dialog.
	 */
	public Boolean isShowDialog = true;
	protected ActivityTaskManager activityTaskManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		httpConnector = HttpConnector.getInstance();
		// getInstance keeps no instance, so each activity has its own connector, and the callbacks
		// of its requests come back to it alone.
		httpConnector.initHandler(new HttpHandler(this));
		activityTaskManager = ActivityTaskManager.getInstance();
		// Registered under its simple class name; onDestroy removes it with the same key.
		activityTaskManager.putActivity(this.getClass().getSimpleName(), this);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Written each time an activity is created, so App holds the values of the most recently
		// created screen.
		App.SCREEN_WIDTH = metric.widthPixels; // 屏幕宽度（像素）
		App.SCREEN_HEIGHT = metric.heightPixels; // 屏幕高度（像素）
		App.FONT_SCALE = metric.scaledDensity;
	}

	@Override
	public void httpFailed(String method, String errorInfo) {
		// The error toast is shown only when a dialog was showing, so requests made with
		// isShowDialog false fail here with no message.
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			AndroidUtil.showToast(this, errorInfo);
		}
	}

	@Override
	public void httpStart(String method) {
		// Closes any dialog left by an earlier request, so only one is shown at a time.
		if ((mProgressDialog != null) && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (isShowDialog) {
			// Indeterminate dialog. Outside touches are off and the key listener consumes every
			// key, so the user cannot dismiss it; only a callback or onDestroy closes it.
			mProgressDialog = ProgressDialog.show(this, "请稍等", "网络通信中...", true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// 屏蔽按键，对话框不可取消
					return true;
				}
			});
		}
	}

	@Override
	public void httpSuccess(String method, Object obj) {
		if ((mProgressDialog != null) && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving its activity's window.
		if ((mProgressDialog != null) && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		activityTaskManager.removeActivity(this.getClass().getSimpleName());
		super.onDestroy();
	}
}
