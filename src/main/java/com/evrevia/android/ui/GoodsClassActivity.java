/*
 * Shows a category's stories in a SlowGallery. onCreate reads "goodsId" (0 if absent), sets
 * isBangdan only for id 1, then requests the list with the id as "cid" under the "getlist" flag.
 * httpSuccess parses the reply and binds a new GoodsClassAdapter. The adapter gets myHandler so it
 * can post what 0 or 1 to move the selection back or forward one item.
 */
package com.evrevia.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.adapter.GoodsClassAdapter;
import com.evrevia.android.http.AsyncImageLoader;
import com.evrevia.android.json.JsonAnalytic;
import com.evrevia.android.model.FoodieStory;
import com.evrevia.android.ui.view.SlowGallery;
import com.evrevia.android.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/* 吃货故事活动列表 */
public class GoodsClassActivity extends BaseActivity implements View.OnClickListener {

	private TextView chgsBack;
	SlowGallery goodsGaller;
	GoodsClassAdapter chgsAdapter;
	AsyncImageLoader syncImageLoader;

	private ArrayList<FoodieStory> mfoodiestorys = new ArrayList<FoodieStory>();

	private int goodsId = 0;
	private Boolean isBangdan=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chgsgoods);
		
		goodsId = getIntent().getIntExtra("goodsId", 0);
		// isBangdan must be set before the adapter is built in httpSuccess, since the flag is
		// passed to it there.
		if(goodsId==1)
			this.isBangdan=true;
		initUI();
		initListener();
		LoadFoodieData();
	}
	
	private void initUI(){
		chgsBack = (TextView) findViewById(R.id.chgs_back);
		goodsGaller=(SlowGallery) findViewById(R.id.chgsgoods_adgallery);
		goodsGaller.setUnselectedAlpha(1.0f);
		
		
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

			// With no parsed list the gallery keeps its previous content, a toast is shown, and
			// super.httpSuccess is skipped.
			if (mfoodiestorys == null) {
				AndroidUtil.showToastAtCenter(this, "没有该产品数据...");
				return;
			}
			chgsAdapter = new GoodsClassAdapter(this, mfoodiestorys,myHandler,isBangdan);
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
			// Read per message so each step starts from the current selection; e.g. at 2, what 0
			// selects 1, and what 1 selects 3 if the list has at least four items.
			int selectid=goodsGaller.getSelectedItemPosition();
			switch(msg.what)
			{
			case 0:
				if(selectid>0)
					goodsGaller.setSelection(selectid-1,true);
				break;
			case 1:
				// The upper check stops at the last item.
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
