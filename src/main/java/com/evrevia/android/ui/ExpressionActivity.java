/*
 * Shows a SlowGallery of stories driven by ExpressionAdapter. onCreate fixes goodsId at 8, seeds
 * the list with one local story and binds it, so nothing is fetched at start. The adapter receives
 * myHandler and posts what 0 or 1 to step the selection back or forward. If LoadFoodieData runs,
 * httpSuccess replaces the list with the parsed "getlist" result and rebinds a new adapter.
 */
package com.evrevia.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.ExpressionAdapter;
import com.evrevia.android.http.AsyncImageLoader;
import com.evrevia.android.json.JsonAnalytic;
import com.evrevia.android.model.FoodieStory;
import com.evrevia.android.ui.view.SlowGallery;
import com.evrevia.android.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ExpressionActivity extends BaseActivity implements View.OnClickListener {

	private TextView chgsBack;
	SlowGallery goodsGaller;
	ExpressionAdapter chgsAdapter;
	AsyncImageLoader syncImageLoader;

	private ArrayList<FoodieStory> mfoodiestorys = new ArrayList<FoodieStory>();

	private int goodsId = 0;
	private Boolean isBangdan=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expression);
		// With goodsId 8 the check below fails, so isBangdan stays false.
		goodsId=8;
		if(goodsId==1)
			this.isBangdan=true;
		initUI();
		initListener();
		FoodieStory foodieStory=new FoodieStory();
		foodieStory.setFood_name("麻辣表情");
		mfoodiestorys.add(foodieStory);
		chgsAdapter=new ExpressionAdapter(this, mfoodiestorys,myHandler,isBangdan);
		goodsGaller.setAdapter(chgsAdapter);
		
	}
	
	private void initUI(){
		chgsBack = (TextView) findViewById(R.id.chgs_back);
		goodsGaller=(SlowGallery) findViewById(R.id.chgsgoods_adgallery);
		goodsGaller.setUnselectedAlpha(1.0f);
		// Spacing is a tenth of the screen width, e.g. 108 pixels on a 1080-pixel-wide screen.
		goodsGaller.setSpacing((int)(App.SCREEN_WIDTH * (0.1f)));
		
		
	}
	
	private void initListener(){
		chgsBack.setOnClickListener(this);
	}

	

	@Override
	public void httpSuccess(String flag, Object obj) {

		if (flag != null && !flag.equals("")) {

			if (flag.equals("getlist")) {
				mfoodiestorys = JsonAnalytic
						.getFoodieStoryList(obj.toString());
			}

			// A null parse leaves the old adapter in place, shows a toast and returns before
			// super.httpSuccess.
			if (mfoodiestorys == null) {
				AndroidUtil.showToastAtCenter(this, "没有该产品数据...");
				return;
			}
			// The same handler is passed again so step messages keep working after rebinding.
			chgsAdapter = new ExpressionAdapter(this, mfoodiestorys,myHandler,isBangdan);
			goodsGaller.setAdapter(chgsAdapter);
		}
		super.httpSuccess(flag, obj);
	}

	/**
	 * 吃货故事
	 * 
	 */
	public void LoadFoodieData() {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cid", goodsId+""));
		httpConnector.call("getlist", nameValuePairs);
	}
	
	Handler myHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// The position is read on each message, so steps follow whatever the user selected
			// last.
			int selectid=goodsGaller.getSelectedItemPosition();
			switch(msg.what)
			{
			// Back one item; at position 0 the selection stays put.
			case 0:
				if(selectid>0)
					goodsGaller.setSelection(selectid-1,true);
				break;
			case 1:
				// Stops at the last item so the selection never passes the end.
				if(selectid<mfoodiestorys.size()-1)
					goodsGaller.setSelection(selectid+1, true);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chgs_back:
			finish();
			break;

		default:
			break;
		}
	}
}
