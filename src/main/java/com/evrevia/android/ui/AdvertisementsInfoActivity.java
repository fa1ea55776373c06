/*
 * Shows the details of one promotion. The Advertisement passed under the "adverti" extra supplies
 * the time text, the description and the image address. The image is loaded into the image view
 * through the shared loader in ProApplication, with a drawable resource passed alongside it. The
 * back view closes the page.
 */
package com.evrevia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Advertisement;

/**
 * 活动详细信息
 */
public class AdvertisementsInfoActivity extends Activity implements View.OnClickListener{
	
	TextView back;                   // 返回按钮
	ImageView advInfoIview;          // 活动详情图
	TextView  huodongTime; 			 //活动时间
	TextView  huodongJieshao; 		// 活动详细活动描述 （活动说明）
	Advertisement adverti ;  		// 从Intent中传入的活动
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_advertisements_info);
		// The caller must put an Advertisement under "adverti"; when the intent has no extras,
		// getExtras returns null and this line throws.
		adverti  = (Advertisement) getIntent().getExtras().get("adverti");
		initUI();
		initListener();
		initData();
		super.onCreate(savedInstanceState);
	}
	/**
	 * 用于初始化控件 
	 */
	private void initUI() {
		advInfoIview = (ImageView) findViewById(R.id.adv_info_iview);
		huodongTime = (TextView) findViewById(R.id.huodong_time_tview);
		huodongJieshao = (TextView)   findViewById(R.id.huodong_jieshao_tview);
		back = (TextView) findViewById(R.id.back);
	}
	/**
	 * 用于初始化监听
	 */
	private void initListener() {
		back.setOnClickListener(this);
	}
	
	/**
	 * 用于初始化数据
	 */
	private void initData() {
		// Runs after initUI, because it uses the views found there and the adverti value read in
		// onCreate.
		huodongTime.setText(adverti.getActivity_time());
		huodongJieshao.setText(adverti.getActivity_notes());
		ProApplication.imageLoader.loadBitmap(adverti.getImg(), advInfoIview, R.drawable.evrevia_detal_icon);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:	
				finish();
				break;
			default:
			break;
		}
	}
}
