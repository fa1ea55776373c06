/*
 * Shows the details of one activity announcement. onCreate binds four text views and a back
 * button, then asks the connector for "get_activity_img" with no parameters. The reply arrives in
 * httpSuccess, which parses it into a model and fills the views, or shows a toast and closes the
 * page when parsing gives null. A failure also shows a toast, and both callbacks then pass to
 * BaseActivity, which dismisses the progress dialog.
 */
package com.evrevia.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.json.JsonAnalytic;
import com.evrevia.android.model.ActivityAnnouncementModel;
import com.evrevia.android.util.AndroidUtil;
import com.tencent.mm.sdk.platformtools.Log;

/**
 * 活动公告上的活动题目的Activity(公告详情)
 */
public class ActivityAnnouncement extends BaseActivity implements View.OnClickListener{
	private TextView activityName ;
	private TextView activityContent;
	private TextView appDown;
	private TextView receiveAward;
	private TextView close_page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);
		initUI();
		initData();
	}
	private void initUI() {
		activityName = (TextView) findViewById(R.id.acitvity_name);
		activityContent = (TextView) findViewById(R.id.activity_content);
		appDown        = (TextView) findViewById(R.id.app_down);
		receiveAward   = (TextView) findViewById(R.id.receive_award);
		// Of the bound views, only this one gets a click listener; the other four only display the
		// parsed reply.
		close_page = (TextView) findViewById(R.id.tv_menu_back_id);
		close_page.setOnClickListener(this);
	}
	private void initData() {
		// No parameters are sent, so every user gets the same request; the answer is handled only
		// in httpSuccess.
		httpConnector.call("get_activity_img", null);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_menu_back_id:
			finish();
			break;
		}
	}
	@Override
	public void httpSuccess(String method, Object obj) {
		// The method name is checked first, with a null guard, so callbacks for other requests go
		// straight to the base class.
		if(method!=null&&method.equals("get_activity_img")){
			ActivityAnnouncementModel announcement = JsonAnalytic.getActivityAnnouncement(obj.toString());
			if(announcement==null){
				AndroidUtil.showToast(this, "网络加载失败....");
				finish();
			} else {
				activityName.setText(announcement.getActivityName());
				activityContent.setText(announcement.getRelateContent());
				Log.i("CONTEXT", announcement.getRelateContent());
				appDown.setText(announcement.getAppDown());
				receiveAward.setText(announcement.getAwardWay());
			}
		}
		super.httpSuccess(method, obj);
	}
	@Override
	public void httpFailed(String method, String errorInfo) {
		AndroidUtil.showToast(this, "网络加载失败....");
		super.httpFailed(method, errorInfo);
	}
}
