/*
 * Shows a list of stories for one category. onCreate reads the "goodsId" extra (0 if absent) and
 * uses it to set the title. LoadFoodieData then posts the id as "cid" under the "getlist" flag.
 * The reply comes back through httpSuccess, which parses it into FoodieStory items and binds a
 * fresh FoodieAdapter to the ListView. The back view finishes the activity.
 */
package com.evrevia.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.adapter.FoodieAdapter;
import com.evrevia.android.http.AsyncImageLoader;
import com.evrevia.android.json.JsonAnalytic;
import com.evrevia.android.model.FoodieStory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/* 吃货故事活动列表 */
public class ChgsGoodsActivity extends BaseActivity implements View.OnClickListener {

	private TextView chgsBack;
	AsyncImageLoader syncImageLoader;
	private FoodieAdapter mFoodieAdapter;
	private ArrayList<FoodieStory> mfoodiestorys = new ArrayList<FoodieStory>();
	private ListView showstorylist;

	private int goodsId = 0;

	TextView chgsStory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_class);
		
		// Read before initUI and LoadFoodieData because both use it: initUI picks the title from
		// it and the request sends it as cid.
		goodsId = getIntent().getIntExtra("goodsId", 0);
		initUI();
		initListener();
		LoadFoodieData();
	}
	private void initUI(){
		chgsBack = (TextView) findViewById(R.id.chgs_back);
		showstorylist = (ListView) findViewById(R.id.chgs_goods_list_lview);
		chgsStory = (TextView) findViewById(R.id.chgs_story);
		// Category 3 gets the "健康生活" title; any other id, including the default 0, gets "吃货故事".
		if(goodsId==3){
			chgsStory.setText("健康生活");
		}else{
			chgsStory.setText("吃货故事");
		}
	}
	
	private void initListener(){
		chgsBack.setOnClickListener(this);
	}

	@Override
	public void httpSuccess(String flag, Object obj) {
		// Any non-empty flag rebuilds the adapter, but only "getlist" replaces the list, so
		// another flag rebinds the current stories.
		if (flag != null && !flag.equals("")) {
			if (flag.equals("getlist")) {
				mfoodiestorys = JsonAnalytic
						.getFoodieStoryList(obj.toString());
			}
			
			mFoodieAdapter = new FoodieAdapter(this, mfoodiestorys);
			showstorylist.setAdapter(mFoodieAdapter);
		}
		
		super.httpSuccess(flag, obj);
	}

	/**
	 * 吃货故事
	 * 
	 */
	public void LoadFoodieData() {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// The id is sent as text, e.g. 3 becomes "3".
		nameValuePairs.add(new BasicNameValuePair("cid", goodsId+""));
		httpConnector.call("getlist", nameValuePairs);
	}
	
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
