/*
 * Lists stores inside a latitude/longitude box handed over by the caller, each with its distance
 * from the user's last known location. onCreate reads the location and the box, builds the views,
 * then initData sends one of two requests chosen by the ORDINARILY extra. The reply reaches
 * httpSuccess, which refills mStores and tells StoresAdapter to redraw. The adapter reads mStores
 * and the latitude/longitude fields directly, and ll2Distance turns two coordinate pairs into
 * meters.
 */
package com.evrevia.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.OverlayItem;
import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Store;
import com.evrevia.android.util.AndroidUtil;
import com.evrevia.android.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStoreActivity extends BaseActivity {
	private static final String TAG = LogUtils.makeLogTag("SearchActivity");

	/**
	 * 我的位置
	 */
	private LocationData locData;

	/**
	 * maxlat 最大纬度 minlat 最小纬度 maxlong 最大经度 minlong 最小经度 latitude 我的位置纬度
	 * longitude 我的位置经度
	 */
	double maxlat, minlat, maxlong, minlong;
	/**
	 * The user's coordinates in degrees, used as the first point of each distance computed in
	 * getView.
	 */
	private double latitude, longitude;

	/**
	 * 跳转类型，决定请求的接口
	 */
	int ORDINARILY = 0;

	/**
	 * Backing list of StoresAdapter; httpSuccess clears and refills it, and list rows map one to
	 * one onto its indexes, so item clicks index it directly.
	 */
	private ArrayList<Store> mStores = new ArrayList<Store>();

	private StoresAdapter mStoresAdapter = new StoresAdapter();

	private ListView mListView;

	private ImageView titleImage;

	private TextView mDistanceView;

	private TextView mapListChange;

	/**
	 * Radius in meters used by ll2Distance; 6378137 m is the WGS-84 equatorial radius.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	ImageButton imagebtn_roadsearch_search;

	// 地图相关
	public static List<OverlayItem> mGeoList1 = new ArrayList<OverlayItem>();

	public static List<OverlayItem> mGeoList2 = new ArrayList<OverlayItem>();

	public static View popView;

	private ProApplication application;

	ProApplication proApplication = ProApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = ProApplication.getInstance();
		// 获得位置
		locData = ProApplication.getInstance().getLocation();

		// 这里应该判断非空
		if (locData != null) {
			// 得到当前经纬度
			latitude = locData.latitude;
			longitude = locData.longitude;
		}

		// 得到最小纬度
		minlat = getIntent().getDoubleExtra("minlat", 0);
		// 得到最大纬度
		maxlat = getIntent().getDoubleExtra("maxlat", 0);
		// 得到最小经度
		minlong = getIntent().getDoubleExtra("minlong", 0);
		// 得到最大经度
		maxlong = getIntent().getDoubleExtra("maxlong", 0);
		// 得到跳转类型
		ORDINARILY = getIntent().getIntExtra("ORDINARILY", 0);

		// The layout must be set before initUI and initUIData look up views, and initUI must run
		// first because initUIData attaches a listener to mapListChange, which only initUI
		// assigns.
		setContentView(R.layout.activity_searchstore);
		MobclickAgent.onError(this);

		///初始化UI
		initUI();
		initUIData();
		
		// initData uses the box and ORDINARILY values read above; any missing extra defaults to 0,
		// so a caller that omits ORDINARILY gets the dealer-search request.
		initData();
		// Publishes this instance under "searchStoreActivity" in the application-wide object map
		// so other screens can reach it.
		proApplication.getObjectMap().put("searchStoreActivity", this);

	}

	private void initUI() {
		mListView = (ListView) findViewById(android.R.id.list);
		mDistanceView = (TextView) findViewById(R.id.latitude_longitude_distance);
		mapListChange = (TextView) findViewById(R.id.menu_map);
		titleImage = (ImageView) findViewById(R.id.activity_search_store_title);
	}

	/**
	 * 初始化UI数据
	 */
	private void initUIData() {
		proApplication = ProApplication.getInstance();
		//获得listview
		mListView = (ListView) findViewById(android.R.id.list);
		mDistanceView = (TextView) findViewById(R.id.latitude_longitude_distance);

		// The adapter is attached while mStores is still empty; rows appear only once httpSuccess
		// calls notifyDataSetChanged.
		mListView.setAdapter(mStoresAdapter);
		// 设置onclick事件
		mapListChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map/list toggle closes only this screen.
				SearchStoreActivity.this.finish();
			}

		});

		// Back closes both this screen and the activity stored under "BDMapViewActivity" in the
		// object map, then drops that entry, so it expects the entry to be present.
		findViewById(R.id.menu_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchStoreActivity.this.finish();
						((Activity) proApplication.getObjectMap().get(
								"BDMapViewActivity")).finish();
						proApplication.getObjectMap()
								.remove("BDMapViewActivity");
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Store goes to DealerDetailActivity as a Serializable under the "store" key.
				Store store = mStores.get(position);
				// 跳转到经销商
				Intent intent = new Intent(SearchStoreActivity.this,
						DealerDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("store", store);
				intent.putExtras(bundle);
				SearchStoreActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//得到当前位置
		LocationData dataLoc = ProApplication.getInstance().getLocation();
		// Without a location no request is made, mStores stays empty and only the toast is shown.
		if (dataLoc != null) {
			// ORDINARILY 0 calls "address_dealer" with minlatitude, maxlatitude, minlongitude,
			// maxlongitude and ckisglod "0"; any other value calls "get_join_list" with minlat,
			// maxlat, minlng, maxlng and is_join "1". The box values are the same; only the names
			// and the endpoint differ.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			//根据跳转类型传递不同数据
			if (ORDINARILY == 0) {
				params.add(new BasicNameValuePair("minlatitude",
						String.valueOf(minlat)));
				params.add(new BasicNameValuePair("maxlatitude",
						String.valueOf(maxlat)));
				params.add(new BasicNameValuePair("minlongitude",
						String.valueOf(minlong)));
				params.add(new BasicNameValuePair("maxlongitude",
						String.valueOf(maxlong)));
				params.add(new BasicNameValuePair("ckisglod", "0"));
				Log.e("", params.toString());
				// 联网请求数据
				httpConnector.call("address_dealer", params);
			} else {
				params.add(new BasicNameValuePair("minlat",
						String.valueOf(minlat)));
				params.add(new BasicNameValuePair("maxlat",
						String.valueOf(maxlat)));
				params.add(new BasicNameValuePair("minlng",
						String.valueOf(minlong)));
				params.add(new BasicNameValuePair("maxlng",
						String.valueOf(maxlong)));

				params.add(new BasicNameValuePair("is_join", "1"));
				// 联网请求数据
				httpConnector.call("get_join_list", params);
			}

		} else {
			AndroidUtil.showToast(this, "定位失败");
		}

	}

	/**
	 * 联网成功之后回传数据
	 */
	@Override
	public void httpSuccess(String flag /* 方法名标示 */, Object obj) {
		super.httpSuccess(flag, obj);
		//将回传的数据进行解析，分类处理
		String data = obj.toString();
		Log.e("", data);
		// flag is the endpoint name passed to httpConnector.call, so it selects which JSON layout
		// to parse; the adapter is notified after either branch, and also for any other flag.
		if (flag.equals("address_dealer")) {
			try {
				// mStores is cleared only after the reply parses as an array, so a reply that is
				// not a JSON array leaves the previous stores shown.
				JSONArray array = new JSONArray(data);
				int len = array.length();
				// An empty array empties the list and says so; the len == 0 branch below is never
				// reached.
				if (len == 0) {
					mStores.clear();
					AndroidUtil.showToast(this, "附近还没有哈哈镜的店铺哇!");
				} else {
					if (len == 0) {
						AndroidUtil.showToast(this, "附近还没有哈哈镜的店铺哇!");
					} else {
						System.out.println(data);
						mStores.clear();
						Store store;
						// Every field here is read with getString, which throws on a missing key;
						// the catch then ends the loop, leaving the stores parsed so far in
						// mStores.
						for (int i = 0; i < len; i++) {
							store = new Store();
							JSONObject temp = array.getJSONObject(i);
							store.setLongitude(temp.getString("longitude"));
							store.setLatitude(temp.getString("latitude"));
							store.setAddress(temp.getString("address"));
							store.setTellPhone(temp.getString("own_mobile"));
							store.setGold(temp.getString("is_gold"));
							store.setRange(temp.getString("range"));
							store.setRangetext(temp.getString("rangetext"));
							store.setDealerName(temp.getString("dealer_name"));
							store.setFinishedNum(temp.getString("FinishedNum"));
							store.setWorkBegin(temp.getString("WorkBegin"));
							store.setWorkEnd(temp.getString("WorkEnd"));
							store.setShopImg(temp.getString("shop_img1"));
							store.setShopImg1(temp.getString("shop_img2"));
							store.setShopImg2(temp.getString("shop_img3"));
							mStores.add(store);
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (flag.equals("get_join_list")) {
			try {
				JSONArray array = new JSONArray(data);
				int len = array.length();
				if (len == 0) {
					mStores.clear();
					AndroidUtil.showToast(this, "附近还没有哈哈镜的店铺哇!");
				} else {
					if (len == 0) {
						AndroidUtil.showToast(this, "附近还没有哈哈镜的店铺哇!");
					} else {
						mStores.clear();
						Store store;
						for (int i = 0; i < len; i++) {

							store = new Store();
							JSONObject temp = array.getJSONObject(i);
							// Here only id, coordinate1 and IsGold use getString and must be
							// present; the rest use optString, which yields an empty string for an
							// absent key. coordinate1 becomes the longitude and coordinate2 the
							// latitude.
							store.setStoreID(temp.getString("id"));
							store.setLongitude(temp.getString("coordinate1"));
							store.setLatitude(temp.optString("coordinate2"));
							store.setAddress(temp.optString("address"));
							store.setTellPhone(temp.optString("own_mobile"));
							store.setRangetext(temp.optString("range"));
							store.setDealerName(temp.optString("dealer_name"));
							store.setFinishedNum(temp
									.optString("FinishedNum"));
							store.setWorkBegin(temp.optString("WorkBegin"));
							store.setWorkEnd(temp.optString("WorkEnd"));
							store.setShopImg(temp.optString("shop_img"));
							store.setGold(temp.getString("IsGold"));
							store.setJoin_flag(temp.optString("join_flag"));
							mStores.add(store);
						}

					}

				}

				// Puts the list instance itself in the map, so later clears and refills are seen
				// through "mStores"; it also runs for an empty reply.
				application.getObjectMap().put("mStores", mStores);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		// 通知数据改变
		mStoresAdapter.notifyDataSetChanged();
	}

	/**
	 * 吐丝
	 * 
	 * @param id
	 */
	private void makeToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 吐司
	 * 
	 * @param text
	 */
	private void makeToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads mStores on every call, so it must be notified after each change to that list; item ids
	 * are the positions.
	 */
	private class StoresAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mStores.size();
		}

		@Override
		public Object getItem(int position) {
			return mStores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder in the tag; a new row gets one on
			// first use, saving repeated findViewById calls.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_stores, parent, false);
			}
			ViewHolder mHolder;
			Object tag = convertView.getTag();
			if (null != tag) {
				mHolder = (ViewHolder) tag;
			} else {
				mHolder = new ViewHolder();
				convertView.setTag(mHolder);

				mHolder.mTellPhoneView = (TextView) convertView
						.findViewById(R.id.list_item_call_number);
				mHolder.mNameView = (TextView) convertView
						.findViewById(R.id.list_item_name);
				mHolder.mCallView = (Button) convertView
						.findViewById(R.id.list_item_call);
				mHolder.rangeText = (TextView) convertView
						.findViewById(R.id.list_item_range);
				mHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

			}

			// 设置数据
			Store s = mStores.get(position);
			mHolder.mNameView.setText(s.getDealerName());
			mHolder.mTellPhoneView.setText(s.getTellPhone());
			// The number is put on the call button's tag so the click listener reads the number of
			// the row the button shows at click time.
			mHolder.mCallView.setTag(s.getTellPhone());

			String lat2 = s.getLatitude();
			String log2 = s.getLongitude();
			// Distance is shown only when both coordinates are present: ll2Distance gives meters,
			// divided by 1000 for km, so 1534 m becomes 1.534 and is formatted as "1.53", with the
			// number rendered as a heading inside the text.
			if ((!TextUtils.isEmpty(lat2)) && (!TextUtils.isEmpty(log2))) {
				double distance = ll2Distance(latitude, longitude,
						Double.parseDouble(lat2), Double.parseDouble(log2)) / 1000;
				DecimalFormat df = new DecimalFormat("0.00");
				String y = "距离<h1>" + df.format(distance) + "</h1>km";
				mHolder.rangeText.setText(Html.fromHtml(y));
			}

			// A non-empty join_flag takes priority over the gold value; otherwise gold "1" and "2"
			// pick their own icons and any other value the default icon.
			if (s.getJoin_flag() != null && !s.getJoin_flag().equals("")) {
				mHolder.icon.setImageResource(R.drawable.icon_jiameng);
			} else if (s.getGold().equals("1")) {
				mHolder.icon.setImageResource(R.drawable.jp_new);
			} else if (s.getGold().equals("2")) {
				mHolder.icon.setImageResource(R.drawable.zongdian_icon_list);
			} else {
				mHolder.icon.setImageResource(R.drawable.pt_new);
			}

			mHolder.mCallView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String tellPhoneNumber = String.valueOf(v.getTag());
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the CALL_PHONE permission.
					if (!TextUtils.isEmpty(tellPhoneNumber)) {
						// 拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + tellPhoneNumber));
						startActivity(intent);
					} else {
						AndroidUtil.showToast(SearchStoreActivity.this,
								"电话号码不能为空!");
					}
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		private Button mCallView;
		private TextView mNameView, mTellPhoneView, rangeText;

		private ImageView icon;

	}

	@Override
	protected void onPause() {
		// The onPause and onResume calls to Umeng are paired so analytics can measure time spent
		// on this screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 根据两点间经纬度坐标（double值），计算两点间距离，单位为米
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return 距离：单位为米
	 */
	public static double ll2Distance(double lat1, double lng1, double lat2,
			double lng2) {
		// Haversine formula with degree inputs: a and b are the latitude and longitude differences
		// in radians, the square root gives the sine of half the central angle, and 2·asin gives
		// the angle, scaled by EARTH_RADIUS to meters. Example: (0,0) to (0,1) gives a = 0, b ≈
		// 0.0174533, angle ≈ 0.0174533 rad, about 111,319 m. Swapping the two points gives the
		// same result since both differences are squared.
		double radLat1 = (lat1 * Math.PI / 180.0);
		double radLat2 = (lat2 * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng1 - lng2) * Math.PI / 180.0;
		double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		distance = distance * EARTH_RADIUS;
		distance = Math.round(distance * 10000) / 10000;
		return distance;
	}
}
