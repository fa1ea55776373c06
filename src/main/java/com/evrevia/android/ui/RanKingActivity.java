/*
 * Point ranking screen. onCreate sends a ranking call with the auth token as soon as the screen is
 * created, and httpSuccess turns the JSON array reply into RanKingInfo objects shown through
 * RanKingAdapter. The back button only finishes the screen.
 */
package com.evrevia.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.RanKingAdapter;
import com.evrevia.android.model.RanKingInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分排行榜
 */
public class RanKingActivity extends BaseActivity {
	private ListView lv_ranking;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		lv_ranking = (ListView) findViewById(R.id.lv_ranking_id);
		btn_back = (Button) findViewById(R.id.btn_ranking_menu_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("auth", App.AUTH));
		httpConnector.call("ranking", params);
	}

	@Override
	public void httpSuccess(String method, Object obj) {
		super.httpSuccess(method, obj);
		if (method.equals("ranking")) {
			try {
				// The reply must be a top-level array; an element missing integral, username or
				// ranking aborts the whole list, and the list then stays without an adapter.
				JSONArray array = new JSONArray(obj.toString());
				List<RanKingInfo> infos = new ArrayList<RanKingInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject tmp = array.getJSONObject(i);
					RanKingInfo info = new RanKingInfo();
					info.setmIntegral(tmp.getString("integral"));
					info.setmUsername(tmp.getString("username"));
					info.setmRanking(tmp.getString("ranking"));
					infos.add(info);
				}
				// A new adapter is set for each reply, replacing any list shown before.
				lv_ranking.setAdapter(new RanKingAdapter(this, infos));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
