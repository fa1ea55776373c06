/*
 * Acts as the process-wide singleton that starts a worker pool, the map engine and a location
 * client when the app is created, then keeps the device position in shared static and instance
 * state. Each location fix is copied into locData and saved to the "location" preferences. The fix
 * then stops further polling and starts a reverse geocode, whose callback fills addressName and
 * city. getLocation falls back to the saved coordinates while no live fix has arrived. Audio
 * helpers switch the audio mode, with the chosen mode stored in "set" preferences, and mute or
 * restore the ringer.
 */
package com.evrevia.android.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evrevia.android.R;
import com.evrevia.android.imageUtil.BitmapManager;
import com.evrevia.android.model.Cart;
import com.evrevia.android.task.ThreadUtil;
import com.evrevia.android.util.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ProApplication extends Application
{
	public static final String MSG = "ProApplication==========>";
	static public BMapManager mBMapManager = null;
	public static LocationClient mLocClient;
	public  static  String strKey;
	/**
	 * Starts true and is cleared only by MyGeneralListener when the map engine reports permission
	 * error 300.
	 */
	public boolean m_bKeyRight = true;
	public static String addressName= null;//当前详细地址
	/**
	 * Holds the saved or default city from onCreate until a reverse geocode supplies a non-empty
	 * one.
	 */
	public static String city = null; //当前城市
	//是否是当前位置
	public static Boolean isNowLoc = false;
	public   static String sinaContent = "#百元大奖天天送#我刚刚用@乐淘屋 客户端成功下单啦，指尖点点就能吃到乐淘屋美食。每天抽取全民晒单王，获百元抵用券，还有三亚旅游大奖呢～蹦噜噜～身为吃货，你怎可无视？点击详情：http://share.example/detail";
	public static  String weixinAppId = "YOUR_WEIXIN_APP_ID";
	/**
	 * Assigned in onCreate, so getInstance returns null before the application is created.
	 */
	private static ProApplication proApplication = null;
	public static BitmapManager imageLoader= null;
	public static  File imgAdvertisement = null;
	/**
	 * One shared mutable object: the location listener writes into it and getLocation returns it
	 * directly, so callers see later updates.
	 */
	private LocationData 	 locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public addListenerSearch addListenersearch = new addListenerSearch();
	public ArrayList<Cart> mOrderedList;
	MKSearch mMKSearch;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		ThreadUtil.init(3, 2);
		// Must run before initEngineManager, which reads the key and shows its toast through
		// getInstance(); otherwise that call would find null.
		proApplication = this;
		initEngineManager(this);//初始化地图
		// Stays null until this line, so getObjectMap returns null if called earlier.
		objectMap = new HashMap<String, Object>();
		mLocClient = new LocationClient(this);
		// The listener is registered before start() so the first fix is delivered to it.
		mLocClient.registerLocationListener(myListener);
		locData = new LocationData();
		//设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 5000 ms, but the listener stops the client after the first one it
		// receives.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		imageLoader  = new  BitmapManager();
		//搜索逆解地址
		mMKSearch = new MKSearch();
		// Depends on initEngineManager having already created mBMapManager a few lines above.
		mMKSearch.init(mBMapManager, addListenersearch);
		//先初始化一个默认城市
		SharedPreferences sp = this.getSharedPreferences("location", Context.MODE_PRIVATE);
		// Falls back to the default city when no city has been saved yet.
		city = sp.getString("city", "北京");
	}
	/**
	 * 停止定位
	 * */
	public void uninstallListener(){
		mLocClient.stop();
	}
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener 
	{
		
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a toast; every other network state is ignored.
			if (iError == 2) {
				AndroidUtil.showToast(ProApplication.getInstance().getApplicationContext(), "您的网络出错啦！");
			}else if(iError == 3)  {
				AndroidUtil.showToast(ProApplication.getInstance().getApplicationContext(), "输入正确的检索条件！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				//授权Key错误：
				Toast.makeText(ProApplication.getInstance().getApplicationContext(), 
						"请在 ProApplication.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
				ProApplication.getInstance().m_bKeyRight = false;
			}
		}
	}

	@Override
	public void onTerminate()
	{
		// 如果BMapManager没有销毁则先销毁BMapManager
		if (mBMapManager != null)
		{
			// Destroys the engine and clears the static so that a later initEngineManager would
			// build a new one.
			mBMapManager.destroy();
			mBMapManager = null;
		}
		// 关闭监听定位
		if (mLocClient != null && myListener != null)
		{
			mLocClient.stop();
		}
		super.onTerminate();
	}
	
	public void initEngineManager(Context context) 
	{
		// The manager is built and the key read only once, but init runs on every call, including
		// with an existing manager.
		if (mBMapManager == null)
		{
			mBMapManager = new BMapManager(context);
			strKey =  getInstance().getString(R.string.baidu_map_key);
		}
		// A failed init only shows a toast; there is no retry, and the failure is not recorded.
		if (!mBMapManager.init(strKey,
				new MyGeneralListener()))
		{
			Toast.makeText(
					getInstance().getApplicationContext(),
					"BMapManager  初始化错误!",Toast.LENGTH_LONG).show();
		}
	}

	public static ProApplication getInstance()
	{
		return proApplication;
	}

	private HashMap<String, Object> objectMap = null;
	public HashMap<String, Object> getObjectMap()
	{
		return objectMap;
	}
	
	/*
	 * 返回当前的位置
	 */
    public LocationData getLocation()
	{
    	// A latitude of 0 counts as "no fix yet"; saved values are loaded only if a non-zero
    	// latitude was stored, otherwise the zeroed data is returned unchanged.
    	if(locData == null || locData.latitude == 0){
    		SharedPreferences spl = this.getSharedPreferences("location", Context.MODE_PRIVATE);
    		if(spl.getFloat("lat", 0.0F) != 0.0F){
    			locData.latitude = spl.getFloat("lat", 0.0F);
    			locData.longitude = spl.getFloat("long", 0.0F);
    			locData.direction = 2.0f;
    			locData.accuracy = (spl.getFloat("radius", 0.0F));
    			locData.direction = (spl.getFloat("derect", 0.0F));
    		}
    	}
		return locData;
	}
    
    /**
	 * 定位监听，收到新位置时保存位置并反查地址
	 */
	public class MyLocationListenner implements BDLocationListener 
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.direction = 2.0f;
			locData.accuracy = location.getRadius();
			// The direction assigned just above is replaced here by the fix's own value.
			locData.direction = location.getDerect();
			isNowLoc = true;
			//保存位置并停止定位
			if(location !=null){
    			SharedPreferences spl = ProApplication.this.getSharedPreferences("location", Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = spl.edit();
    			editor.putFloat("lat", (float) location.getLatitude());
				editor.putFloat("long", (float) location.getLongitude());
				editor.putFloat("radius", location.getRadius());
				editor.putFloat("derect", location.getDerect());
				// commit() writes synchronously, so the saved fix is on disk before polling stops.
				editor.commit();
				// Stopping here makes the client deliver a single fix, until it is started again.
				mLocClient.stop();
			}
			// GeoPoint takes integer microdegrees, for example latitude 39.9 becomes 39900000; the
			// cast truncates any fraction left after scaling.
			mMKSearch.reverseGeocode(new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6)));
		}
		public void onReceivePoi(BDLocation poiLocation){}
	}

	class addListenerSearch implements MKSearchListener 
	{
		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
			// A null result leaves addressName and city as they were.
			if (addrInfo != null) {
				try{
					addressName = addrInfo.strAddr;
					SharedPreferences sp = ProApplication.this.getSharedPreferences("location", Context.MODE_PRIVATE);
					MKGeocoderAddressComponent component = addrInfo.addressComponents;
					if(component != null){
						// Only a non-empty city replaces the saved or default one, and is saved.
						if(component.city != null && !component.city.equals("")){
							city = component.city;
							sp.edit().putString("city", city).commit();
						}
					}
				}catch(Exception e){
					// Any exception while reading the result replaces the address with failure
					// text but leaves city untouched.
					addressName = "地址获取失败";
				}
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
				int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0,
				int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
				int arg1) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}
	}
	
	/**
	 * 打开或者关闭听筒
	 * @param context
	 * @param headspeaker true 听筒 false 扬声器
	 */
	public SharedPreferences openCloseFerences(Context context,Boolean headspeaker){
		// Ignores the context argument; it stores the flag in "set" preferences and returns those
		// preferences.
		SharedPreferences sp = proApplication.getSharedPreferences("set", Context.MODE_PRIVATE);
		sp.edit().putBoolean("headspeaker", headspeaker).commit();
		return sp;
	}

	/**
	 * 调整当前手机的扬声器状态
	 */
	public void setSpeakerMode(Context context){
		SharedPreferences sp = proApplication.getSharedPreferences("set", Context.MODE_PRIVATE);
		Boolean headspeaker = sp.getBoolean("headspeaker", false);
		// Stored true selects MODE_IN_CALL through CloseSpeaker; false, also the default when
		// nothing is stored, selects MODE_NORMAL.
		if (headspeaker){
			CloseSpeaker(context);
		}else {
			OpenSpeaker(context);
		}
	}

	public void OpenSpeaker( Context context) {

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
	public void CloseSpeaker( Context context) {

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	/**
	 * 调整系统为静音或者调回正常，以恢复为当前系统的默认状态。
	 * @param isAudioSize true恢复正常 false调为静音
	 */
	int ringerType = -1;
	public void sysAudioSize(Context  context,Boolean isAudioSize){
		AudioManager mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Muting first records the current ringer mode so that a later restore call can put it
		// back.
		if (!isAudioSize) {
			ringerType = mAudio.getRingerMode();
		}
		if(isAudioSize){
			// If restore runs before any mute, ringerType is still -1: nothing was changed, so
			// nothing is put back.
			if (ringerType != -1) {
				mAudio.setRingerMode(ringerType);
			}
		}else{
			mAudio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}



}
