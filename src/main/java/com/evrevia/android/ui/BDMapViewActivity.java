/*
 * Shows stores as markers on a map around the user, follows the device location, recentres on a
 * chosen province, city or district, and plans a driving, transit or walking route to a tapped
 * store. A finished touch on the map hands this activity's run() to ConnectionManager. After a
 * short wait, run() calls initData, which turns the visible screen into a latitude/longitude box
 * and requests stores. httpSuccess parses the reply into mStores, and addStoreItems turns those
 * into markers in the shared static mMapItems list that MyItemizedOverlay draws. Tapping a store
 * marker requests its details, and showpop anchors a bubble at that point. UI changes from
 * background threads go through myHandler message codes, and MKSearch results come back through
 * the onGet* callbacks.
 */
package com.evrevia.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.http.ConnectionManager;
import com.evrevia.android.json.JsonAnalytic;
import com.evrevia.android.model.CityCenter;
import com.evrevia.android.model.Store;
import com.evrevia.android.util.AndroidUtil;
import com.evrevia.android.util.ChangeAddressUtil;
import com.evrevia.android.util.DisplayUtils;
import com.nineoldandroids.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 百度地图的实现
 * 
 */

@SuppressLint("NewApi")
public class BDMapViewActivity extends BaseActivity implements Runnable,
		View.OnTouchListener, View.OnClickListener, Observer,
		MKSearchListener, TextWatcher {

	/**
	 * Message codes for myHandler: ALPHA fades out the icon_isshow image (sent 3 s after
	 * onCreate), and SHOWALPHA hides it without animation.
	 */
	protected static final int ALPHA = 1;
	protected static final int SHOWALPHA = 2;
	private LinearLayout mMapgongjuLayout;
	/**
	 * Taken from mMapView in initMapData; every zoom and recentre in this class goes through it.
	 */
	private MapController mMapController;

	/**
	 * 定位结果的监听器
	 */
	private BDMyLocationListenner bdMyLocationListenner = new BDMyLocationListenner();

	/**
	 * Latest device fix, first taken from ProApplication.getLocation() and then updated field by
	 * field by BDMyLocationListenner. It is the start point for MYLOC, the my_loc button, the
	 * route search and the popup's path framing; the code that reads it expects it to be non-null.
	 */
	private LocationData locData;
	private MyLocationOverlay myLocationOverlay;
	private LocationClient mLocClient;

	private MapView mMapView;
	/**
	 * Same list object as mMapView.getOverlays(), cast to ArrayList; the route search removes the
	 * previous route overlays through it.
	 */
	private ArrayList<Overlay> overlays;
	private MyItemizedOverlay mapItemOverlay;
	/**
	 * Point of the last tapped marker. It anchors the popup bubble, is the end node of route
	 * searches and is used by the path button to frame both ends.
	 */
	private GeoPoint popviewGeopoint = null;
	/**
	 * 下面是初始化我的的位置的按钮
	 */
	private ImageView my_loc, my_zs;
	TextView titleTextView, phoneTextView;
	LinearLayout showtext;
	ImageView callphone, sreachpath;

	/**
	 * Stores from the latest range, nationwide or join-list reply, rebuilt on each reply and
	 * published under "mStores" in the application object map for the list screen.
	 */
	private ArrayList<Store> mStores = new ArrayList<Store>();
	/**
	 * Result of a dealer_detail request; showpop and its click handlers use only the first entry.
	 */
	private ArrayList<Store> mDetailStores = new ArrayList<Store>();
	/**
	 * 初始该应用程序
	 */
	private ProApplication application;

	/**
	 * 常用的控件
	 */
	private TextView goMainTextView, goListTextView;

	/**
	 * Screen size in pixels from DisplayMetrics; initData projects (width, height) as the
	 * bottom-right corner of the visible box.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * 初始化泡泡
	 */
	private View popView = null;
	/**
	 * 当前地理的位置的区信息
	 */
	private String city = "";

	private ImageView iconIsshow;
	/**
	 * Route mode for the search button: 0 driving, 1 transit, anything else walking. initListener
	 * clicks the walk button, so it starts as 2.
	 */
	int id = 1;

	/**
	 * Passed to setSatellite before being flipped, so the first click turns satellite view on and
	 * the next turns it off.
	 */
	Boolean isSatellite = true;

	/**
	 * 获取到省级信息,城市或者地区的信息
	 */

	ChangeAddressUtil changeAddressUtil;
	/**
	 * Holds the id of the field that ChangeAddressUtil should fill; it is cleared before each
	 * chooser call so only one target id is passed.
	 */
	private List<Integer> addressList;
	/**
	 * 搜索的按钮
	 */
	private ImageView mySearch;
	/**
	 * 切换卫星的按钮
	 */
	private ImageView myWeixing;
	/**
	 * 按省名称进行搜索，按区名称进行搜索
	 */
	private EditText mprovinceSpinner, mcitySpinner, mareaSpinner,
			meditAddress;
	/**
	 * 点击搜索按钮进行搜索
	 */
	private ImageView mgosreach;
	/**
	 * 省或者是直辖市的Id， 市或县区的Id
	 */
	private String provinceId, cityId, cityDisrictId;
	private String provinceName;

	/**
	 * Set while a district geocode is pending, so onGetAddrResult recentres the map instead of
	 * storing the city; cleared once the result or a city-centre jump is handled.
	 */
	boolean IsfromSreachRange = false;
	private MKSearch search;

	private View searLayout;
	private Button imagebtn_roadsearch_search;
	private AutoCompleteTextView editSt;
	private AutoCompleteTextView editEn;
	private Button mBtnDrive, mBtnTransit, mBtnWalk;
	private RelativeLayout search_Line_top;
	private RouteOverlay drivingRouteOverLay;
	private RouteOverlay walkingRouteOverLay;
	private TransitOverlay transitOverLay;
	/**
	 * Volatile because the polling loop started in onResume reads it on another thread while
	 * myHandler sets it on the UI thread.
	 */
	volatile Boolean isUpUiSuccess = false;
	/**
	 * Method name of the latest httpSuccess call; addStoreItems reads it to choose count bubbles
	 * for "nationwide_dealer" replies.
	 */
	String methodTemp = "";

	/**
	 * 请求完成是否要刷新MapView
	 */

	private Boolean isClickTap = false;
	/**
	 * Title and snippet of the last tapped marker. addStoreItems builds the title from the store
	 * id and the snippet from the phone field, and the route callbacks reuse both for the end
	 * marker.
	 */
	String ID = "";
	String NUM = "";
	Boolean isFirstLoc = true;
	/**
	 * 记录列表经度
	 */
	double minlat, maxlat, minlong, maxlong;

	/**
	 * handleMessage does nothing here; this handler only receives the message passed to animateTo
	 * on the first location fix.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initMapData, which uses mMapView, and initPopup before
		// initListener, which sets listeners on the popup's buttons.
		super.onCreate(savedInstanceState);
		// 获取支持错误追踪
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_bdmapview);

		initView();
		// 初始化地图的数据
		initMapData();

		initPopup();

		initListener();

		// Hands run() to ConnectionManager, the same path a finished map touch uses, so stores for
		// the starting view load without any touch.
		ConnectionManager.getInstance().push(this);

		// Background timer: after 3 s it sends ALPHA so the handler fades icon_isshow on the UI
		// thread; an interrupted sleep still sends the message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				Message msg = new Message();
				msg.what = ALPHA;
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 初始化当前导航搜索泡泡
	 */
	private void initPopup() {

		searLayout = this.findViewById(R.id.search_layout);
		editSt = (AutoCompleteTextView) findViewById(R.id.start);
		editEn = (AutoCompleteTextView) findViewById(R.id.end);
		// 若导航搜索有默认地址则直接传入
		if (ProApplication.addressName != null
				&& !ProApplication.addressName.equals("")) {
			editSt.setText(ProApplication.addressName);
		}
		// Looked up inside searLayout, the route search panel, rather than in the whole window.
		search_Line_top = (RelativeLayout) searLayout
				.findViewById(R.id.RelativeLayout_roadsearch_top);
		mBtnDrive = (Button) findViewById(R.id.drive);
		mBtnTransit = (Button) findViewById(R.id.transit);
		mBtnWalk = (Button) findViewById(R.id.walk);
		imagebtn_roadsearch_search = (Button) searLayout
				.findViewById(R.id.imagebtn_roadsearch_search);

	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {

		imagebtn_roadsearch_search.setOnClickListener(this);
		mBtnDrive.setOnClickListener(this);
		mBtnTransit.setOnClickListener(this);
		mBtnWalk.setOnClickListener(this);
		mMapView.setOnTouchListener(this);
		mMapView.setOnClickListener(this);
		goMainTextView.setOnClickListener(this);
		/**
		 * 搜索按钮
		 */
		mySearch.setOnClickListener(this);
		myWeixing.setOnClickListener(this);
		mprovinceSpinner.setOnClickListener(this);
		mcitySpinner.setOnClickListener(this);
		mareaSpinner.setOnClickListener(this);

		mgosreach.setOnClickListener(this);

		my_loc.setOnClickListener(this);
		my_zs.setOnClickListener(this);

		goListTextView.setOnClickListener(this);
		meditAddress.addTextChangedListener(this);

		// Runs the walk case of onClick, which sets id to 2 and highlights the walk button, so
		// walking is the default route mode.
		mBtnWalk.performClick();
	}

	LinearLayout mMapGongjuOrSearch;
	private LinearLayout mSearchLayout;
	OverlayItem item;

	/**
	 * 初始化控件的数据
	 */
	private void initView() {
		iconIsshow = (ImageView) findViewById(R.id.icon_isshow);
		mMapgongjuLayout = (LinearLayout) findViewById(R.id.my_map_pu_layout);
		mSearchLayout = (LinearLayout) findViewById(R.id.m_serach_layout);
		mySearch = (ImageView) findViewById(R.id.my_search);
		myWeixing = (ImageView) findViewById(R.id.my_zhinan);
		mprovinceSpinner = (EditText) findViewById(R.id.spinner1);
		mcitySpinner = (EditText) findViewById(R.id.spinner2);
		mareaSpinner = (EditText) findViewById(R.id.spinner3);

		meditAddress = (EditText) findViewById(R.id.dmapaccess_address);

		mgosreach = (ImageView) findViewById(R.id.gosearch);

		mMapView = (MapView) findViewById(R.id.bmapView);

		goMainTextView = (TextView) findViewById(R.id.activity_bdmapview_textview_gomain);
		goListTextView = (TextView) findViewById(R.id.activity_bdmapview_textview_golist);
		my_loc = (ImageView) findViewById(R.id.my_loc);
		my_zs = (ImageView) findViewById(R.id.my_zs);
		mMapGongjuOrSearch = (LinearLayout) findViewById(R.id.map_gongjuorserach_layout);
	}

	protected static final int MYLOC = 0;
	protected static final int REFRESH_MAPVIEW = 15;
	protected static final int REFRESH_POPVIEW = 14;
	protected static final int REFRESH_MAPVIEW_UP = 16;
	protected static final int ACTIVITY_LOADING_SUCCESS = 17;
	/**
	 * Runs UI work on the main thread for background threads (timers, the onResume poll, the touch
	 * delay, the store loader); codes 11, 12 and 13 are plain literals.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MYLOC:

				// 地图定位到我的位置
				int latcen = (int) (locData.latitude * 1E6);
				int logcen = (int) (locData.longitude * 1E6);

				GeoPoint pointcen = new GeoPoint(latcen, logcen);
				mMapView.invalidate();
				mMapController.animateTo(pointcen);
				break;

			case ALPHA:
				Animation anim = AnimationUtils.loadAnimation(
						BDMapViewActivity.this, R.anim.bmap_icon_alapha);

				// Without the end listener the icon would show again after the animation, because
				// the set does not keep its final state; onAnimationEnd hides it for good.
				AnimationSet animSet = new AnimationSet(true);
				animSet.addAnimation(anim);
				animSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						iconIsshow.setVisibility(View.GONE);

					}
				});
				iconIsshow.startAnimation(animSet);
				break;
			case SHOWALPHA:
				iconIsshow.setVisibility(View.GONE);
				break;
			case REFRESH_POPVIEW:
				popView.setVisibility(View.GONE);
				break;
			case REFRESH_MAPVIEW:// 刷新mapview
				mMapView.refresh();
				break;
			case REFRESH_MAPVIEW_UP:// 刷新mapview
				mMapView.refresh();
				break;
			// Sent every 100 ms by the loop started in onResume. A height of 0 means the layout
			// has not been measured yet. The first message that sees a height sets isUpUiSuccess,
			// which stops the loop and keeps later messages from running 11 and MYLOC again.
			case ACTIVITY_LOADING_SUCCESS:// 初始化成功
				int height = mMapGongjuOrSearch.getHeight();
				if (height > 0 && !isUpUiSuccess) {
					isUpUiSuccess = true;

					myHandler.sendEmptyMessage(11);
					myHandler.sendEmptyMessage(MYLOC);

				}
				break;
			case 11:

				// Shows the search bar and then pulls the whole container up by its height, e.g. a
				// 120 px bar gives topMargin -120, so only the tool row stays on screen.
				mSearchLayout.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapGongjuOrSearch
						.getLayoutParams();
				params.topMargin = -mSearchLayout.getHeight();

				mMapGongjuOrSearch.setLayoutParams(params);

				break;
			// 12 slides the search bar out and 13 slides it in; both go through
			// changeUIShowOrHideS with the toolbar id.
			case 12:
				changeUIShowOrHideS(MYLOC, false);
				break;
			case 13:
				changeUIShowOrHideS(MYLOC, true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Store mode: 0 requests all stores, 1 requests join stores. It is static, so it is shared by
	 * all instances, and it is passed to initData, to the list screen and to the popup's detail
	 * click.
	 */
	private static int ORDINARILY = 0;

	/**
	 * Used to debounce touch-ups: a store reload is queued only when at least 200 ms have passed
	 * since the previous touch-up. time starts at 0, so the first touch always qualifies.
	 */
	Long nowtime, time = 0L;

	/**
	 * 初始化地图的数据
	 */
	@SuppressWarnings("unchecked")
	void initMapData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		application = ProApplication.getInstance();

		// Registers this activity in the application object map; the go-main click removes the
		// entry before finishing.
		application.getObjectMap().put("BDMapViewActivity", this);

		changeAddressUtil = new ChangeAddressUtil(this);

		addressList = new ArrayList<Integer>();

		// Last city saved by onGetAddrResult, with a default when none is stored; transit searches
		// use it as their city.
		city = getSharedPreferences("location", MODE_PRIVATE).getString("city",
				"北京");

		isShowDialog = false;

		width = dm.widthPixels;
		height = dm.heightPixels;

		mMapController = mMapView.getController();
		mMapController.enableClick(true);

		// Starting zoom; initData asks for nationwide clusters at level 10 and below, so 15 starts
		// with per-store results.
		mMapController.setZoom(15);
		mMapView.displayZoomControls(true);
		mMapView.setDoubleClickZooming(true);
		myLocationOverlay = new MyLocationOverlay(mMapView);

		// 获取地图的百度的引擎中的第一次定位到的数据
		locData = ProApplication.getInstance().getLocation();

		// The location overlay is fed the same locData object that the location listener later
		// updates and passes in again.
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		myLocationOverlay.enableCompass();
		mMapView.refresh();

		overlays = (ArrayList<Overlay>) mMapView.getOverlays();

		// 初始化泡泡
		popView = super.getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		popView.setVisibility(View.GONE);

		// Default marker for the overlay; addStoreItems and the route callbacks give each item its
		// own marker.
		Drawable marker = getResources().getDrawable(R.drawable.ico_gold); // 得到需要标在地图上的资源

		mapItemOverlay = new MyItemizedOverlay(marker, this, mMapView); // 用MyItemizedOverlay类来创建mOverlay

		mMapView.getOverlays().add(mapItemOverlay);// 添加ItemizedOverlay实例到mMapView

		mLocClient = new LocationClient(this);

		mLocClient.registerLocationListener(bdMyLocationListenner);

		// Asks for GPS-backed fixes in bd09ll coordinates every 10000 ms; each fix goes to
		// bdMyLocationListenner until onDestroy stops the client.
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);

		// 设置坐标类型
		option.setCoorType("bd09ll");
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		// 启动定位监听器
		mLocClient.start();
		// 请求定位数据
		mLocClient.requestLocation();

		mMapView.setDoubleClickZooming(true);
		mMapView.refresh();
		search = new MKSearch();
		// When a starting fix exists, it is reverse-geocoded so onGetAddrResult can store its
		// city.
		if (locData != null) {
			// 地图定位到我的位置
			int latcen = (int) (locData.latitude * 1E6);
			int logcen = (int) (locData.longitude * 1E6);
			GeoPoint pointcen = new GeoPoint(latcen, logcen);
			search.reverseGeocode(pointcen);
		}
		// Registers this activity as the listener for geocode, reverse-geocode and route results.
		search.init(ProApplication.mBMapManager, this);
	}

	/**
	 * 按当前屏幕的经纬度范围请求店铺，type 为 0 时请求全部店铺，为 1 时请求加盟店铺
	 */
	private void initData(int type) {
		if (mMapView != null) {
			// A store request needs a known location; without one only a toast is shown.
			LocationData dataLoc = ProApplication.getInstance().getLocation();
			if (dataLoc != null) {
				mMapView.refresh();
				projection = mMapView.getProjection();
				// Projects screen corners (0,0) and (width,height) to map coordinates. The swaps
				// below keep min at or below max whichever corner is further north or east, e.g.
				// top 40.0 and bottom 39.9 give minlat 39.9 and maxlat 40.0.
				GeoPoint pointLeftTop = DisplayUtils.jwBypx(projection, 0, 0);
				GeoPoint pointBottom = DisplayUtils.jwBypx(projection, width,
						height);
				if (pointLeftTop != null) {
					minlat = pointLeftTop.getLatitudeE6() / 1E6;
					maxlat = pointBottom.getLatitudeE6() / 1E6;
					double temp;
					if (minlat > maxlat) {
						temp = minlat;
						minlat = maxlat;
						maxlat = temp;
					}
					minlong = pointLeftTop.getLongitudeE6() / 1E6;
					maxlong = pointBottom.getLongitudeE6() / 1E6;
					if (minlong > maxlong) {
						temp = minlong;
						minlong = maxlong;
						maxlong = temp;
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("minlat", String
							.valueOf(minlat)));
					params.add(new BasicNameValuePair("maxlat", String
							.valueOf(maxlat)));
					params.add(new BasicNameValuePair("minlng", String
							.valueOf(minlong)));
					params.add(new BasicNameValuePair("maxlng", String
							.valueOf(maxlong)));
					if (type == 0) {
						int zooml = mMapView.getZoomLevel();
						// 缩放级别较小时请求全国的聚合数据
						if (zooml <= 10) {
							httpConnector.call("nationwide_dealer", null);
						} else if (zooml > 10) {
							httpConnector.call("range_dealer", params);
						}
					} else if (type == 1) {
						// Join mode sends the same box plus is_join=1 and ignores zoom.
						params.add(new BasicNameValuePair("is_join", "1"));
						httpConnector.call("get_join_list", params);
					}
				}
			} else {
				AndroidUtil.showToast(this, "定位失败");
			}
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// Errors from the map view's pause and resume are caught and ignored, so the lifecycle
		// calls still reach super.
		try {
			mMapView.onPause();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		try {
			mMapView.onResume();
		} catch (Exception e) {
		}
		// Polls for the first layout pass: it sends ACTIVITY_LOADING_SUCCESS every 100 ms until
		// the handler sets isUpUiSuccess, and it ends early if interrupted. Once the flag is set,
		// later resumes leave the loop at once.
		ConnectionManager.getInstance().push(new Runnable() {
			@Override
			public void run() {
				while (!isUpUiSuccess) {
					myHandler.sendEmptyMessage(ACTIVITY_LOADING_SUCCESS);
					try { Thread.sleep(100); } catch (InterruptedException e) { return; }
				}

			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		try {
			// 停止本页面自己的定位，不再每 10 秒定位一次
			mLocClient.stop();
			ProApplication.mLocClient.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void run() {
		try {

			// The 800 ms wait gives a marker tap (isClickTap) or a newly shown bubble (isClickPop)
			// time to flag the touch that queued this run. Each flag skips one reload and is then
			// cleared; otherwise the bubble is hidden through myHandler and stores reload for the
			// current view and mode.
			Thread.sleep(800);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (isClickTap) {
			isClickTap = false;
		} else {
			if (isClickPop) {
				isClickPop = false;
			} else {

				myHandler.sendEmptyMessage(REFRESH_POPVIEW);// 消失泡泡
				initData(ORDINARILY);
			}
		}
	}

	/**
	 * 定位SDK监听器
	 */
	public class BDMyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Any exception here is swallowed, so a fix that arrives before initMapData has set
			// the fields is dropped.
			try {
				// 每次获取到的数据
				ProApplication.isNowLoc = true;
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.direction = 2.0f;
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				myLocationOverlay.setData(locData);
				// isFirstLoc is true only until the first fix, so the map follows the user once and
				// later fixes just move the location marker.
				if (isFirstLoc) {
					mMapController.animateTo(new GeoPoint(
							(int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6)), mHandler
							.obtainMessage(1));
					isFirstLoc = false;
				}
				// Every fix is reverse-geocoded, so the city saved in preferences follows the
				// device.
				search.reverseGeocode(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
			} catch (Exception e) {
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * onNotify is empty; this class adds no behaviour to BDNotifyListener.
	 */
	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * Aliases the static mMapItems rather than copying it, so clearing or adding to mMapItems
		 * changes what this overlay reports from size() and createItem().
		 */
		List<OverlayItem> mGeoList = mMapItems;

		Context mContext = null;

		/**
		 * The overlay uses marker as its default drawable and draws on mapView.
		 */
		public MyItemizedOverlay(Drawable marker, Context context, MapView mapView) {
			super(marker, mapView);
			this.mContext = context;
		}

		/**
		 * The index refers to mGeoList, which is the shared static mMapItems, so taps resolve
		 * against the same list addStoreItems and the route callbacks edit.
		 */
		protected boolean onTap(int index) {
			// Indexes outside the shared list are ignored, and false is returned in every case.
			if (mGeoList.size() > index) {
				isClickTap = true;
				popviewGeopoint = mGeoList.get(index).getPoint();
				if (popviewGeopoint != null) {

					ID = mGeoList.get(index).getTitle();
					NUM = mGeoList.get(index).getSnippet();

					// A non-empty title means a single store, so its details are requested and the
					// reply goes through httpSuccess to showpop. An empty title with a non-empty
					// snippet is treated as a cluster: the map zooms to 13 on it and run() is
					// queued again to load the stores there.
					if (ID != null && !ID.equals("")) {

						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();// 封装要传递的参数，json数据解析相关
						params.add(new BasicNameValuePair("id", ID));
						httpConnector.call("dealer_detail", params);

					} else {// 点击聚合的数字点时放大地图

						if (NUM != null && !NUM.equals("")) {

							mMapController.setZoom(13);

							mMapController.animateTo(popviewGeopoint);
							my_loc.setImageResource(R.drawable.my_loc_r);
							mMapView.refresh();
							isClickPop = false;

							ConnectionManager.getInstance().push(
									BDMapViewActivity.this);
						}
					}
					super.onTap(index);
				}
			}
			return false;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			return false;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {

			return mGeoList.size();
		}

		/**
		 * Removes by position from the shared list only; the route callbacks call removeItem with
		 * an OverlayItem, which is a different overload.
		 */
		public void removeItem(int index) {
			mGeoList.remove(index);
		}

	}

	/**
	 * Static, so it is shared by every instance of this activity and survives it; all writes
	 * happen on the UI thread.
	 */
	public static List<OverlayItem> mMapItems = new ArrayList<OverlayItem>();
	/**
	 * Rebuilt by each addStoreItems call and read by the runnable that call posts to the UI
	 * thread.
	 */
	List<OverlayItem> itemsArray;

	/**
	 * 处理接口返回的json数据
	 */
	@SuppressLint("NewApi")
	@Override
	public void httpSuccess(String method, final Object obj) {
		super.httpSuccess(method, obj);
		// The reply is expected to be a JSON array. Anything else throws and ends in the catch at
		// the bottom, leaving markers and lists unchanged.
		String data = obj.toString();

		methodTemp = method;
		try {
			JSONArray array = new JSONArray(data);

			int len = array.length();

			// An empty array clears all store markers, after putting the location overlay back if
			// it is missing, before any method-specific handling.
			if (len == 0) {

				if (mMapView.getOverlays() != null) {
					if (!mMapView.getOverlays().contains(myLocationOverlay)) {
						mMapView.getOverlays().add(myLocationOverlay);
					}
					mapItemOverlay.removeAll();
				}
			}
			System.out.println(data);
			if (method.equals("range_dealer")) {
				if (len != 0) {

					mStores.clear();
					for (int i = 0; i < len; i++) {
						Store store = new Store();
						JSONObject temp = array.getJSONObject(i);

						// getString throws when a field is missing, which aborts the whole reply;
						// optString fields fall back to an empty string instead.
						store.setStoreID(temp.getString("id"));
						store.setLongitude(temp.getString("lng"));
						store.setLatitude(temp.getString("lat"));
						store.setGold(temp.getString("IsGold"));
						store.setShopImg(temp.optString("shop_img"));
						
						mStores.add(store);
					}
					
					application.getObjectMap().put("mStores", mStores);
					addStoreItems(null);

				} else {
					AndroidUtil.showToast(BDMapViewActivity.this, "附近还没有星河的店铺哇!");
				}
			} else {
				// Cluster entries carry a count and a mobile value but no store id, so their
				// markers get no title and a tap on one zooms in instead of requesting details.
				if (method.equals("nationwide_dealer")) {
					System.out.println(data);

					mStores.clear();
					for (int i = 0; i < len; i++) {
						Store store = new Store();
						JSONObject temp = array.getJSONObject(i);
						store.setStoreNUM(temp.getString("num"));
						store.setLongitude(temp.getString("lng"));
						store.setLatitude(temp.getString("lat"));
						store.setTellPhone(temp.getString("mobile"));
						mStores.add(store);
					}
					application.getObjectMap().put("mStores", mStores);
					addStoreItems(null);
				} else {

					// Fills mDetailStores from this reply; showpop then uses the first entry.
					if (method.equals("dealer_detail")) {

						mDetailStores.clear();

						for (int i = 0; i < len; i++) {

							Store store = new Store();
							JSONObject temp = array.getJSONObject(i);
							store.setDealerName(temp
									.getString("dealer_name"));
							store.setAddress(temp.getString("address"));
							store.setTellPhone(temp.getString("mobile"));
							// 商家是否是金牌的店铺
							store.setGold(temp.optString("IsGold"));
							store.setWorkEnd(temp.getString("WorkEnd"));
							store.setWorkBegin(temp.getString("WorkBegin"));
							store.setFinishedNum(temp.getString("FinishedNum"));
							store.setShopImg(temp
									.getString("shop_img1"));
							store.setShopImg1(temp.getString("shop_img2"));
							store.setShopImg2(temp
									.getString("shop_img3"));
							mDetailStores.add(store);
						}
						showpop();
					} else {
						// 参加加盟的店铺的信息
						if (method.equals("get_join_list")) {
							if (len != 0) {
								mStores.clear();
								for (int i = 0; i < len; i++) {
									Store store = new Store();
									JSONObject temp = array.getJSONObject(i);
									store.setStoreID(temp.getString("id"));
									// The join list names its coordinates coordinate1 (longitude)
									// and coordinate2 (latitude) instead of lng and lat.
									store.setLongitude(temp
											.getString("coordinate1"));
									store.setLatitude(temp
											.getString("coordinate2"));
									store.setGold(temp.optString("IsGold"));
									store.setShopImg(temp.optString("shop_img"));
									store.setJoin_flag(temp
											.optString("join_flag"));
									mStores.add(store);
								}
								application.getObjectMap().put("mStores",
										mStores);
								addStoreItems(null);
							} else {
								AndroidUtil.showToast(BDMapViewActivity.this,
										"附近还没有星河的店铺哇!");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one marker per entry of mStores. Latitude and longitude strings are parsed and scaled
	 * to micro-degrees, e.g. "31.23" becomes 31230000. Cluster replies get a bitmap drawn from an
	 * inflated count view. Otherwise a non-empty join flag gets the join icon, IsGold "1" the gold
	 * icon, "2" the head-office icon and any other value the silver icon. A parse error stops the
	 * build and the marker list is left unchanged.
	 */
	@SuppressLint("NewApi") private void addStoreItems(OverlayItem item) {
		itemsArray = new ArrayList<OverlayItem>();
		try {

			int len = mStores.size();
			if (methodTemp != null && methodTemp.equals("nationwide_dealer")) {
				popView.setVisibility(View.GONE);
			}

			searLayout.setDrawingCacheEnabled(false);
			for (int i = 0; i < len; i++) {

				Store store = mStores.get(i);

				int lat = (int) (Double.parseDouble(store.getLatitude()) * 1E6);
				int lon = (int) (Double.parseDouble(store.getLongitude()) * 1E6);

				item = new OverlayItem(new GeoPoint(lat, lon), store.getStoreID(), store.getTellPhone());

				// The count view is inflated fresh for each store and turned into a bitmap only
				// for cluster markers.
				View popSumCity = LinearLayout.inflate(BDMapViewActivity.this, R.layout.popup_mycity, null);
				popSumCity.buildDrawingCache();
				TextView num = (TextView) popSumCity.findViewById(R.id.city_count);

				num.setText(store.getStoreNUM());

				// 设置marker
				if (methodTemp != null && methodTemp.equals("nationwide_dealer")) {

					popView.setVisibility(View.GONE);
					// 这里进行view 转bitmap
					Drawable ble = new BitmapDrawable(
							BitmapUtil.convertViewToBitmap(popSumCity));
					item.setMarker(ble);
				} else {

					if (store.getJoin_flag() != null
							&& !store.getJoin_flag().equals("")) {
						// 申请加盟
						item.setMarker(getResources().getDrawable(
								R.drawable.icon_map_jiameng));
					} else {
						if ((store.getGold()).equals("1")) {
							// 设置店铺加盟默认显示的状态
							item.setMarker(getResources().getDrawable(
									R.drawable.ico_gold));
						} else {
							if (store.getGold().equals("2")) {
								item.setMarker(getResources().getDrawable(
										R.drawable.headoffice_icon));
							} else {
								item.setMarker(getResources().getDrawable(
										R.drawable.ico_siliver));
							}
						}
					}

				}
				itemsArray.add(item);
			}
			if (item != null) {
				itemsArray.add(item);
			}

			// The shared list is replaced on the UI thread, which also draws and hits it, so two
			// quick reloads replace it one after the other.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mMapItems.clear();
					mMapItems.addAll(itemsArray);
					addItemOverlay();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by addStoreItems on the UI thread; the map refresh itself is posted to myHandler.
	 */
	private synchronized void addItemOverlay() {
		try {
			if (mMapItems != null && mapItemOverlay != null) {
				if (mMapView.getOverlays() != null) {
					// The location overlay is added back only when it is missing, before the store
					// markers are cleared and the whole shared list is re-added in one call.
					if (!mMapView.getOverlays().contains(myLocationOverlay)) {
						mMapView.getOverlays().add(myLocationOverlay);
					}
					mapItemOverlay.removeAll();
				}
				mapItemOverlay.addItem(mMapItems);
				// The redraw is queued through myHandler as REFRESH_MAPVIEW_UP rather than done
				// here; any exception in this method is swallowed.
				myHandler.sendEmptyMessage(REFRESH_MAPVIEW_UP);
			}
		} catch (Exception e) {
		}
	}

	public void showpop() {
		// The bubble's views are looked up again on each call, and a new set of click handlers
		// replaces the previous one.
		titleTextView = (TextView) popView
				.findViewById(R.id.mapview_popup_textview_title);
		phoneTextView = (TextView) popView
				.findViewById(R.id.mapview_popup_textview_phone);
		callphone = (ImageView) popView.findViewById(R.id.mapview_popup_call_phone);
		sreachpath = (ImageView) popView.findViewById(R.id.mapview_popup_sreach_path);
		showtext = (LinearLayout) popView.findViewById(R.id.showtext);

		/**
		 * 获取到经销商的名称，地址，电话号码
		 */

		titleTextView.setText(mDetailStores.get(0).getDealerName());

		phoneTextView.setText(mDetailStores.get(0).getTellPhone());
		// The phone number travels on the call button's tag, so its click handler dials whatever
		// the latest showpop stored.
		callphone.setTag(mDetailStores.get(0).getTellPhone());
		/**
		 * 点击泡泡查看经销商详情
		 */
		showtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Store s = mDetailStores.get(0);
				// In join mode the store handed to the detail screen gets join flag "0"; in
				// all-store mode the flag is set to null.
				if (ORDINARILY == 1) {

					s.setJoin_flag("0");
				} else {

					s.setJoin_flag(null);
				}

				Intent t = new Intent(BDMapViewActivity.this,
						DealerDetailActivity.class);
				Bundle l = new Bundle();
				l.putSerializable("store", s);
				t.putExtras(l);
				startActivity(t);
			}
		});
		/**
		 * 点击拨打电话
		 */

		callphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String tellPhoneNumber = String.valueOf(v.getTag());

				if (TextUtils.isEmpty(tellPhoneNumber)) {

					AndroidUtil.showToast(BDMapViewActivity.this, "电话号码不能为空!");
				} else {
					// ACTION_CALL dials straight away instead of opening the dialer, which needs
					// the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tellPhoneNumber));

					startActivity(intent);
				}

			}
		});

		/**
		 * 点击搜索当前地理的经纬度
		 */

		sreachpath.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the route panel and frames both the user and the store. The halved
				// differences give the midpoint. For example, my latitude 39920000 and store
				// latitude 39900000 give latc 20000 and a centre of 39910000. My longitude
				// 116400000 and store longitude 116450000 give lonc -50000 and a centre of
				// 116425000. zoomToSpan then fits a span of 20000 by 50000.
				if (searLayout.getVisibility() == View.GONE) {
					searLayout.setVisibility(View.VISIBLE);
				}
				mMapgongjuLayout.setVisibility(View.GONE);
				// 地图定位到我的位置
				int loclatcen = (int) (locData.latitude * 1E6);
				int loclogcen = (int) (locData.longitude * 1E6);

				// Math.abs is applied to the store coordinates but not to the user's, so the
				// formula assumes both points have positive latitude and longitude.
				int poplatcen = Math.abs(popviewGeopoint.getLatitudeE6());
				int poploncen = Math.abs(popviewGeopoint.getLongitudeE6());

				int latc = loclatcen - poplatcen;

				System.out.println(latc);
				int lonc = loclogcen - poploncen;

				System.out.println(lonc);
				int showLatCenter = 0;

				int showlonCenter = 0;

				if (latc > 0 && lonc < 0) {
					showLatCenter = loclatcen - Math.abs(latc / 2);

					showlonCenter = loclogcen + Math.abs(lonc / 2);
				}

				if (latc > 0 && lonc > 0) {
					showLatCenter = loclatcen - Math.abs(latc / 2);

					showlonCenter = loclogcen - Math.abs(lonc / 2);
				}

				if (latc < 0 && lonc < 0) {
					showLatCenter = loclatcen + Math.abs(latc / 2);

					showlonCenter = loclogcen + Math.abs(lonc / 2);
				}

				if (latc < 0 && lonc > 0) {
					showLatCenter = loclatcen + Math.abs(latc / 2);

					showlonCenter = loclogcen - Math.abs(lonc / 2);
				}

				GeoPoint p = new GeoPoint(showLatCenter, showlonCenter);

				mMapController.zoomToSpan(Math.abs(latc), Math.abs(lonc));
				mMapController.animateTo(p);
			}
		});

		/**
		 * searlayout 显示到泡泡控件上面去
		 */
		searLayout.setDrawingCacheEnabled(false);
		// Lays the route panel out at exactly 430 by 200 px before building its drawing cache,
		// without waiting for a normal layout pass.
		searLayout.measure(View.MeasureSpec.makeMeasureSpec(430,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200,
				View.MeasureSpec.EXACTLY));
		searLayout.layout(0, 0, searLayout.getMeasuredWidth(),
				searLayout.getMeasuredHeight());
		searLayout.buildDrawingCache();

		/**
		 * 传入经销商的地址
		 */
		editEn.setText(mDetailStores.get(0).getAddress());

		// Makes the run() queued by the touch that led here skip one reload, and makes the next
		// non-drag touch-up hide the bubble.
		isClickPop = true;
		mMapController.animateTo(popviewGeopoint);
		my_loc.setImageResource(R.drawable.my_loc_r);
		projection = mMapView.getProjection();
		// BOTTOM_CENTER puts the bubble's bottom edge on the store point, so the bubble sits above
		// the marker.
		mMapView.updateViewLayout(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				popviewGeopoint, MapView.LayoutParams.BOTTOM_CENTER));

		if (popView.getVisibility() == View.GONE) {

			popView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set by showpop and cleared by run(), by cluster taps and by searches that move the map;
	 * onTouch reads it to decide whether a tap hides the bubble.
	 */
	Boolean isClickPop = false;

	/**
	 * Platform LocationListener that sends each non-null fix to the "address_dealer" call as
	 * latitude and longitude parameters.
	 */
	class MyLocationListener implements LocationListener {

		private double latitude;
		private double longitude;

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// 定位到的经纬度
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// 传到服务器
				List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
				parms.add(new BasicNameValuePair("latitude", String
						.valueOf(latitude)));
				parms.add(new BasicNameValuePair("longitude", String
						.valueOf(longitude)));

				httpConnector.call("address_dealer", parms);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the route panel is open, Back only closes it; the method returns before
			// super.onKeyDown, so the activity is not finished by that press.
			if (searLayout.getVisibility() == View.VISIBLE) {
				if (searLayout.getVisibility() == View.VISIBLE) {
					searLayout.setVisibility(View.GONE);
				}

				return false;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false in every case so the map still handles panning, zooming and marker taps
		// itself.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap that is not a drag hides a bubble opened by showpop. isMove is reset only in
			// the else branch, so a drag while a bubble is open keeps isMove set until a later
			// touch-up.
			if (isClickPop && !isMove) {
				popView.setVisibility(View.GONE);
			} else {
				isMove = false;
			}

			if (searLayout.getVisibility() == View.VISIBLE) {

				searLayout.setVisibility(View.GONE);
			}

			// After 200 ms the search bar slides out through message 12, letting the touch finish
			// first.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					myHandler.sendEmptyMessage(12);

				}

			}).start();

			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(meditAddress.getWindowToken(), 0);
			}
			mMapgongjuLayout.setVisibility(View.VISIBLE);
			nowtime = System.currentTimeMillis();

			// Debounce: touch-ups at 1000 ms and 1150 ms queue only one reload, because 150 is
			// under 200. time is updated on every touch-up, so a run of taps each within 200 ms of
			// the last queues none after the first.
			if (nowtime - time >= 200) {

				ConnectionManager.getInstance().push(this);
			}
			time = System.currentTimeMillis();
			break;
		// ACTION_MOVE marks the gesture as a drag and then falls through to the default break.
		case MotionEvent.ACTION_MOVE:
			isMove = true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Refreshed from mMapView before use; initData passes it to DisplayUtils.jwBypx to turn screen
	 * pixels into map points.
	 */
	Projection projection;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.spinner1:
			// Opens the province chooser through ChangeAddressUtil; the choice returns through
			// update() with the field id put in addressList.
			addressList.clear();
			addressList.add(R.id.spinner1);
			changeAddressUtil.DealChoiceCity(addressList, "Provincial_Level",
					"省级");
			break;
		case R.id.spinner2:
			addressList.clear();
			// The city chooser opens only after a province has been chosen, and the district
			// chooser only after a city.
			if (provinceId != null) {
				addressList.add(R.id.spinner2);
				changeAddressUtil.DealChoiceCity(addressList, "AllCity",
						provinceName);
			}
			break;
		case R.id.spinner3:
			addressList.clear();
			if (cityId != null) {
				addressList.add(R.id.spinner3);
				changeAddressUtil.DealChoiceCity(addressList, "AllCity",
						provinceName);
			}
			break;
		case R.id.gosearch:
			String mprovince = mprovinceSpinner.getText()
					.toString();
			String mare = mareaSpinner.getText()
					.toString();
			String mcity = mcitySpinner.getText()
					.toString();
			String mAddress = meditAddress.getText()
					.toString();

			// The placeholder province text means nothing has been chosen yet. Otherwise there are
			// three cases: a city with no district jumps to that city's stored centre and zoom, no
			// city jumps to the province's centre, and a city with a district geocodes district
			// plus street text inside the city, with the result arriving in onGetAddrResult.
			if (mprovince.equals("省/直辖市")) {
				AndroidUtil.showToast(BDMapViewActivity.this, "还未选择你所在的城市！");
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(meditAddress.getWindowToken(),
							0);
				}
				IsfromSreachRange = true;

				// City-centre coordinates come from JsonAnalytic as strings and are scaled to
				// micro-degrees. Any failure, including an unknown name, shows the address error
				// toast instead of moving the map.
				if (!mcity.equals("") && mare.equals("")) {
					try {
						CityCenter cityCenter = JsonAnalytic
								.getCityCenterName(mcity, this);

						int ilatitude = (int) (Double.parseDouble(cityCenter
								.getLat()) * 1E6);
						int ilongitude = (int) (Double.parseDouble(cityCenter
								.getLon()) * 1E6);

						int zoom = cityCenter.getZoom();

						GeoPoint pointcen = new GeoPoint(ilatitude, ilongitude);

						my_loc.setImageResource(R.drawable.my_loc_r);
						mMapController.setZoom(zoom);
						mMapView.refresh();
						mMapController.animateTo(pointcen);
						isClickPop = false;

						ConnectionManager.getInstance().push(this);
						IsfromSreachRange = false;
					} catch (Exception e1) {
						AndroidUtil.showToastAtCenter(BDMapViewActivity.this,
								"抱歉！不能确定送货地址,请重新输入");
					}

				} else {
					if (mcity.equals("")) {

						try {
							CityCenter cityCenter = JsonAnalytic
									.getCityCenterName(mprovince, this);
							int ilatitude = (int) (Double.parseDouble(cityCenter
									.getLat()) * 1E6);
							int ilongitude = (int) (Double
									.parseDouble(cityCenter.getLon()) * 1E6);

							int zoom = cityCenter.getZoom();

							GeoPoint pointcen = new GeoPoint(ilatitude,
									ilongitude);

							my_loc.setImageResource(R.drawable.my_loc_r);
							mMapController.setZoom(zoom);
							mMapView.refresh();
							mMapController.animateTo(pointcen);
							isClickPop = false;

							ConnectionManager.getInstance().push(this);
							IsfromSreachRange = false;
						} catch (Exception e) {
							AndroidUtil.showToastAtCenter(BDMapViewActivity.this,
									"抱歉！不能确定送货地址,请重新输入");
						}

					} else {

						// IsfromSreachRange stays true until onGetAddrResult handles this geocode.
						search.geocode(mare + mAddress, mcity);
					}

				}
			}
			break;

		case R.id.my_search:

			// Closes the route panel and slides the search bar back in through message 13.
			searLayout.setVisibility(View.GONE);
			mySearch.setImageResource(R.drawable.my_se_w);
			myHandler.sendEmptyMessage(13);
			break;
		case R.id.my_zhinan:

			my_loc.setImageResource(R.drawable.my_loc_r);
			mMapView.setSatellite(isSatellite);
			if (isSatellite) {
				myWeixing.setImageResource(R.drawable.my_se_plane_selector);
				isSatellite = false;
			} else {
				myWeixing.setImageResource(R.drawable.my_w_selector);
				isSatellite = true;
			}

			break;
		// my_loc_w marks the map as centred on the user; other moves set the button back to
		// my_loc_r.
		case R.id.my_loc:// 我的位置
			if (locData != null) {
				int latcen = (int) (locData.latitude * 1E6);
				int logcen = (int) (locData.longitude * 1E6);
				GeoPoint pointcen = new GeoPoint(latcen, logcen);
				mMapController.animateTo(pointcen);
				my_loc.setImageResource(R.drawable.my_loc_w);
			} else {
				AndroidUtil.showToastAtCenter(BDMapViewActivity.this, "正在进行定位中..");
			}
			break;

		case R.id.my_zs:// 切换全部店铺和加盟店铺
			int tag = 0;

			try {
				// The first click finds no tag, so the cast fails, the exception is caught and tag
				// stays 0.
				tag = (Integer) my_zs.getTag();
			} catch (Exception e) {
			}

			// All-store to join mode zooms out to 4 and queues run(), which loads join stores
			// after 800 ms. Join to all-store mode reloads at once with initData(0).
			if (tag == 0) {
				tag = 1;
				my_zs.setImageResource(R.drawable.my_wd_r_selector);
				mMapController.setZoom(4);
				mMapView.refresh();
				ORDINARILY = 1;
				ConnectionManager.getInstance().push(this);
			} else {
				ORDINARILY = 0;
				tag = 0;
				my_zs.setImageResource(R.drawable.my_zs_r_selector);
				initData(ORDINARILY);
			}

			my_zs.setTag(tag);

			break;
		case R.id.activity_bdmapview_textview_gomain:
			Activity activity = (Activity) application.getObjectMap().get(
					"BDMapViewActivity");
			application.getObjectMap().remove("BDMapViewActivity");
			finish();
			break;
		case R.id.activity_bdmapview_textview_golist:
			// The list screen gets the current stores through the object map and the visible box
			// and mode through the Intent extras.
			application.getObjectMap().put("mStores", mStores);
			Bundle l = new Bundle();
			l.putDouble("minlat", minlat);
			l.putDouble("maxlat", maxlat);
			l.putDouble("minlong", minlong);
			l.putDouble("maxlong", maxlong);
			l.putInt("ORDINARILY", ORDINARILY);

			Intent intent = new Intent(this, SearchStoreActivity.class);
			intent.putExtras(l);
			startActivity(intent);
			break;

		// Each mode button sets id and highlights itself; the route search reads id when it runs.
		case R.id.transit:
			id = 1;
			mBtnDrive.setBackgroundResource(R.drawable.mode_driving_off);
			mBtnTransit.setBackgroundResource(R.drawable.mode_transit_on);
			mBtnWalk.setBackgroundResource(R.drawable.mode_walk_off);
			break;
		case R.id.drive:
			mBtnDrive.setBackgroundResource(R.drawable.mode_driving_on);
			mBtnTransit.setBackgroundResource(R.drawable.mode_transit_off);
			mBtnWalk.setBackgroundResource(R.drawable.mode_walk_off);
			id = 0;
			break;
		case R.id.walk:
			id = 2;
			mBtnDrive.setBackgroundResource(R.drawable.mode_driving_off);
			mBtnTransit.setBackgroundResource(R.drawable.mode_transit_off);
			mBtnWalk.setBackgroundResource(R.drawable.mode_walk_on);
			break;
		case R.id.imagebtn_roadsearch_search:
			// 地图定位到我的位置
			int latcen = (int) (locData.latitude * 1E6);
			int logcen = (int) (locData.longitude * 1E6);

			GeoPoint pointcen = new GeoPoint(latcen, logcen);
			// 去掉上一次搜索的路线，只显示新的路线
			overlays.remove(drivingRouteOverLay);
			overlays.remove(transitOverLay);
			overlays.remove(walkingRouteOverLay);
			// 起点为我的位置，终点为泡泡所在的位置
			MKPlanNode stNode = new MKPlanNode();

			// The start is the user's current fix and the end is the tapped marker. Driving and
			// walking search without a city, while transit needs the city saved from reverse
			// geocoding.
			stNode.pt = pointcen;
			MKPlanNode enNode = new MKPlanNode();
			enNode.pt = popviewGeopoint;

			if (id == 0) {
				search.drivingSearch(null, stNode, null, enNode);
			} else {
				if (id == 1) {

					search.transitSearch(city, stNode, enNode);
				} else {
					search.walkingSearch(null, stNode, null, enNode);
				}
			}

			// The panel hides and the search bar slides out as soon as the search is sent; the
			// route is drawn later in the matching onGet*RouteResult callback.
			searLayout.setVisibility(View.GONE);
			changeUIShowOrHideS(MYLOC, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
			// data is read as an array of field id, chosen id and chosen name; a different shape
			// fails a cast and shows the selection-error toast.
			Object obj[] = (Object[]) data;
			int clickID = (Integer) obj[0];
			if (clickID == R.id.spinner1) {
				// A new province clears the city and district choices. The province's city list is
				// loaded for the city field, and gosearch runs, which with no city jumps to the
				// province centre.
				provinceId = String.valueOf(obj[1]);
				provinceName = String.valueOf(obj[2]);
				mprovinceSpinner.setText(null);
				mprovinceSpinner.setText(provinceName);
				mcitySpinner.setText(null);
				mareaSpinner.setText(null);
				mprovinceSpinner
						.setBackgroundResource(R.drawable.edit_press);
				mcitySpinner
						.setBackgroundResource(R.drawable.edit_bg);
				mareaSpinner
						.setBackgroundResource(R.drawable.edit_bg);

				cityId = null;
				cityDisrictId = null;
				addressList.clear();
				if (provinceId != null) {
					addressList.add(R.id.spinner2);
					changeAddressUtil.returnCityForId(addressList, "AllCity",
							provinceName);
				}

				mgosreach.performClick();
			} else if (clickID == R.id.spinner2) {
				// A new city clears the district, and gosearch with no district jumps to the city
				// centre.
				cityId = String.valueOf(obj[1]);

				String cityn = String.valueOf(obj[2]);
				mcitySpinner.setText(cityn);
				cityDisrictId = null;
				mareaSpinner.setText(null);
				mgosreach.performClick();
				mprovinceSpinner
						.setBackgroundResource(R.drawable.edit_press);
				mcitySpinner
						.setBackgroundResource(R.drawable.edit_press);
				mareaSpinner
						.setBackgroundResource(R.drawable.edit_bg);
			} else if (clickID == R.id.spinner3) {

				// A chosen district makes gosearch geocode the district inside the chosen city.
				cityDisrictId = String.valueOf(obj[1]);
				String areaStr = String.valueOf(obj[2]);
				mareaSpinner.setText(areaStr);

				mprovinceSpinner
						.setBackgroundResource(R.drawable.edit_press);
				mcitySpinner
						.setBackgroundResource(R.drawable.edit_press);
				mareaSpinner
						.setBackgroundResource(R.drawable.edit_press);

				mgosreach.performClick();
			}
		} catch (Exception e) {
			AndroidUtil.showToastAtCenter(BDMapViewActivity.this, "选址出现错误");
		}
	}

	// 导航搜索是显示出搜索路线

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		// Uses the first route of the first plan. thread.run() runs the body on the calling thread
		// and starts no new thread.
		if (error == 0 && res != null) {
			final Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					drivingRouteOverLay = new RouteOverlay(
							BDMapViewActivity.this, mMapView);
					drivingRouteOverLay.setData(res.getPlan(0).getRoute(0));
					// The route overlay and marker are built on the UI thread, as for transit
					// and walking; the map refresh goes through myHandler.
					GeoPoint point = res.getEnd().pt;

					// The previous end marker is removed from the overlay and from the shared list
					// before the new one is added. The new marker reuses the tapped store's ID and
					// NUM, so tapping it behaves like tapping the store.
					if (item != null) {

						mapItemOverlay.removeItem(item);
						mMapItems.remove(item);
					}
					item = new OverlayItem(point, ID, NUM);
					item.setMarker(getResources()
							.getDrawable(R.drawable.icon_end));

					my_loc.setImageResource(R.drawable.my_loc_r);

					mMapView.getOverlays().add(drivingRouteOverLay);
					mapItemOverlay.addItem(item);// 添加到第一个overlay
					mMapItems.add(item);
					myHandler.sendEmptyMessage(REFRESH_MAPVIEW);
				}
			});

			thread.run();
		}

		else {
			AndroidUtil.showToastAtCenter(BDMapViewActivity.this, "抱歉，未找到结果");
		}
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		if (error == 0 && res != null) {

			// TransitOverlay takes the whole first plan rather than a single route.
			transitOverLay = new TransitOverlay(BDMapViewActivity.this, mMapView);
			transitOverLay.setData(res.getPlan(0));
			GeoPoint point = res.getEnd().pt;

			if (item != null) {
				mapItemOverlay.removeItem(item);
				mMapItems.remove(item);
			}
			mMapView.refresh();
			item = new OverlayItem(point, ID, NUM);
			item.setMarker(getResources().getDrawable(R.drawable.icon_end));
			my_loc.setImageResource(R.drawable.my_loc_r);

			mMapView.getOverlays().add(transitOverLay);
			mapItemOverlay.addItem(item);// 添加到第一个overlay
			mMapItems.add(item);
			mMapView.refresh();
		} else {
			AndroidUtil.showToastAtCenter(BDMapViewActivity.this, "抱歉，未找到结果");
		}
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		if (error == 0 && res != null) {

			// Same steps as the transit case, but the route overlay is added after the end marker.
			walkingRouteOverLay = new RouteOverlay(BDMapViewActivity.this, mMapView);
			walkingRouteOverLay.setData(res.getPlan(0).getRoute(0));
			GeoPoint point = res.getEnd().pt;

			if (item != null) {
				mapItemOverlay.removeItem(item);
				mMapItems.remove(item);
			}
			mMapView.refresh();
			item = new OverlayItem(point, ID, NUM);
			item.setMarker(getResources().getDrawable(R.drawable.icon_end));
			mapItemOverlay.addItem(item);// 添加到第一个overlay
			mMapItems.add(item);
			mMapView.getOverlays().add(walkingRouteOverLay);
			mMapView.refresh();
		} else {
			AndroidUtil.showToastAtCenter(BDMapViewActivity.this, "抱歉，未找到结果");
		}
	}

	/**
	 * 通过找到的经纬度地理反编码出详细的地址
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
		// This callback receives both the district geocode from gosearch and the reverse geocodes
		// of location fixes; IsfromSreachRange decides which one it is handled as.
		if (error != 0) {
			AndroidUtil.showToastAtCenter(BDMapViewActivity.this,
					"抱歉！不能确定送货地址,请重新输入");
		} else {

			if (IsfromSreachRange) {
				// Recentres on the geocoded district at zoom 15 and queues a store reload for the
				// new view.
				int ilatitude = res.geoPt.getLatitudeE6();
				int ilongitude = res.geoPt.getLongitudeE6();

				GeoPoint pointcen = new GeoPoint(ilatitude, ilongitude);
				mMapController.animateTo(pointcen);

				my_loc.setImageResource(R.drawable.my_loc_r);
				mMapController.setZoom(15);
				mMapView.refresh();
				isClickPop = false;
				ConnectionManager.getInstance().push(this);
				IsfromSreachRange = false;
			} else {
				// 获取到城市，存到本地
				SharedPreferences userInfo = getSharedPreferences("location",
						MODE_PRIVATE);

				MKGeocoderAddressComponent component = res.addressComponents;
				if (component != null) {
					city = res.addressComponents.city;

					if (city != null && !city.equals("")) {
						// Saved under the same preferences key that initMapData reads as the
						// default city; an empty or missing city is not saved.
						userInfo.edit().putString("city", city).commit();
					}
				}
			}
		}
	}

	@Override
	public void onGetPoiResult(MKPoiResult res, int type, int error) {

	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult res, int error) {

	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error) {

	}

	/**
	 * 按 id 控制控件的显示和隐藏，0 为地图上方的工具栏
	 */
	public void changeUIShowOrHideS(int id, Boolean l) {
		// Only the toolbar id (MYLOC) is handled; any other id does nothing.
		switch (id) {
		case MYLOC:
			if (l) {
				gongjuLayoutChange(true);

			} else {

				gongjuLayoutChange(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 使用动画显示或隐藏地图上方的搜索栏
	 */
	public void gongjuLayoutChange(Boolean isshow) {
		// getTop of the container shows its state: 0 or more means the search bar is in view, and
		// below 0 means it is pulled up. The slide runs for 200 ms without keeping its final
		// position. The end listener then sets topMargin to match, e.g. a 120 px bar ends at
		// margin 0 when shown and -120 when hidden.
		int top_height = mSearchLayout.getHeight();
		int view_height = mMapGongjuOrSearch.getHeight();
		int toplayout = mMapGongjuOrSearch.getTop();

		if (isshow) {
			if (toplayout >= 0) {
				my_loc.setImageResource(R.drawable.my_loc_r);
			} else {
				// 显示 并判断当前图标的状态是否显示
				TranslateAnimation animationshow = new TranslateAnimation(0, 0, 0,
						top_height);
				animationshow.setDuration(200);
				animationshow.setFillAfter(false);
				animationshow.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mMapGongjuOrSearch.clearAnimation();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapGongjuOrSearch
								.getLayoutParams();
						params.topMargin = 0;

						mMapGongjuOrSearch.setLayoutParams(params);
					}
				});
				mMapGongjuOrSearch.startAnimation(animationshow);
			}
		} else {
			// Hiding is skipped when the container is already pulled up; only the location button
			// icon is reset.
			if (toplayout < 0) {
				my_loc.setImageResource(R.drawable.my_loc_r);
			} else {
				// 隐藏
				TranslateAnimation animationhide = new TranslateAnimation(0, 0,
						0, -top_height);
				animationhide.setDuration(200);
				animationhide.setFillAfter(false);
				animationhide.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mySearch.setImageResource(R.drawable.my_se_r);
						my_loc.setImageResource(R.drawable.my_loc_r);
						mMapGongjuOrSearch.clearAnimation();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapGongjuOrSearch
								.getLayoutParams();
						params.topMargin = -top_height;

						mMapGongjuOrSearch.setLayoutParams(params);
					}
				});

				mMapGongjuOrSearch.startAnimation(animationhide);
			}
		}
	}

	Boolean isMove = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The address field gets the pressed background while it has text and goes back to the
		// plain one when emptied.
		if (meditAddress.getText().length() > 0) {
			meditAddress
					.setBackgroundResource(R.drawable.edit_press);
		} else {
			meditAddress
					.setBackgroundResource(R.drawable.edit_bg);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 保存地图activity状态时配合保存地图状态
	 */

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves and restores the map view's own state along with the activity's.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
