/*
 * Lets the user choose a delivery address and hands it back to the calling screen as result
 * extras. On start it fetches the saved address list and shows the entry marked default; the user
 * can switch to a new address and build it from province, city and district lists, a three-field
 * input dialog, or a device location that the server turns into an address. When the user
 * continues, a located address is returned at once; otherwise the address text is geocoded with
 * the Baidu search SDK first. For a new address, the geocoded point also goes through an
 * "address_check" request before the result is returned. The field `list`, the area ids and
 * `isLocated` carry state between the click handlers, `httpSuccess` and the geocoder callback.
 */
package com.evrevia.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Address;
import com.evrevia.android.model.HistoryAddress;
import com.evrevia.android.model.PaymentInfo;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split between two modes chosen by the radio buttons, and every exit path ends
 * with setResult and finish rather than starting the next screen.
 */
public class CarryMealActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request code passed by jump2Address and matched in onActivityResult to tell the address
	 * picker's result apart.
	 */
	public static final int REQUEST_CODE = 1;
	private TextView mOtherAddressLink;
	private RadioButton carrymealGiveDefaultAddress,carrymealGiveNewAddress;
	private Button carrymealAddressCityBtn,carrymealAddressCityDisBtn,carrymealProvinceBtn,carrymealBackBtn,carrymealToGoodsCenter,locateBtn;
	private TextView defaultProvince,defaultCity,defaultCityDis,defaultStreetInfo,defaultAcceptName,defaultTel,defaultType;
	/**
	 * Entries of the most recent area list response, in the same order as the items shown in the
	 * list dialog, so the dialog's index picks the matching id and name.
	 */
	private List<Address> mMealAddress;
	/**
	 * Holds the id of the picker button whose area list was last requested. The list dialog reads
	 * only the first entry and clears it after a choice or a cancel, so if several buttons are
	 * tapped before one response arrives, the first tap decides which field is filled.
	 */
	private List<Integer> list;
	/**
	 * Default address, filled either from the first "address_list" entry whose default flag is 1
	 * or from the address picker's result; the geocoder callback reads its ids and coordinates
	 * when the default option is chosen.
	 */
	private HistoryAddress mHistoryAddress;
	private List<PaymentInfo> paymentInfoList;
	private LocationManager locManager;
	/**
	 * One listener instance serves both the GPS and network providers, so a single removeUpdates
	 * call stops both.
	 */
	private LocationListener locListener = new MyLocationListener();
	/**
	 * Set in getLocation; stays false if the provider check throws.
	 */
	private boolean gpsEnabled,networkEnabled;
	//new address
	private EditText streetInfo,acceptName,tel;
	//location
	private String provinceId,cityId,cityDisrictId;
	/**
	 * Kept as strings; filled from the location lookup, the geocoder or the saved address,
	 * depending on the path taken.
	 */
	private String longitude,latitude;
	private String mOrderId;
	//voice
	private TextView voiceentering;
	
	
	/**
	 * True once the location lookup has filled the new-address fields; any area picker tap or a
	 * switch to the default option clears it, and while it is true the continue button skips
	 * geocoding.
	 */
	private boolean isLocated;
	 //百度地址解析
	    MKSearch mSearch = null;
	    
	//views in the dialog
	private EditText addressEditText;
	/**
	 * These and addressEditText are replaced each time the input dialog opens, and the confirm
	 * listener reads whichever set is current.
	 */
	private EditText nameEditText;
	private EditText telephoneEditText;
	/**
	 * findView has to run before init, because init enables and disables the views that findView
	 * looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_carrymeal);
		findView();
		init();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Removing updates here stops a location request that is still waiting for a fix from calling
	 * back into a finished screen.
	 */
	protected void onDestroy() {
		// 离开时注销还没等到位置的定位监听
		if (locManager != null) {
			locManager.removeUpdates(locListener);
		}
		super.onDestroy();
	}
	/**
	 * Looks up every view and attaches this activity as the click handler; each id it registers
	 * has a case in onClick.
	 */
	private void findView() {
		defaultProvince  = (TextView) findViewById(R.id.carrymeal_province);
		defaultCity      = (TextView) findViewById(R.id.carrymeal_city);
		defaultCityDis   = (TextView) findViewById(R.id.carrymeal_distict);
		defaultStreetInfo= (TextView) findViewById(R.id.carrymeal_street_address);
		defaultAcceptName= (TextView) findViewById(R.id.carrymeal_accept_name);
		defaultTel       = (TextView) findViewById(R.id.carrymeal_accept_tel);
		defaultType      = (TextView) findViewById(R.id.carrymeal_accept_type);
		carrymealGiveDefaultAddress= (RadioButton) findViewById(R.id.carrymeal_rb1);
		carrymealGiveNewAddress    = (RadioButton) findViewById(R.id.carrymeal_rb2);
		carrymealGiveNewAddress.setOnClickListener(this);
		carrymealGiveDefaultAddress.setOnClickListener(this);
		locateBtn = (Button) findViewById(R.id.carrymeal_locate_btn);
		locateBtn.setOnClickListener(this);
		carrymealProvinceBtn       = (Button) findViewById(R.id.carrymeal_new_province);
		carrymealProvinceBtn.setOnClickListener(this);
		carrymealAddressCityBtn    = (Button) findViewById(R.id.carrymeal_new_city);
		carrymealAddressCityBtn.setOnClickListener(this);
		carrymealAddressCityDisBtn = (Button) findViewById(R.id.carrymeal_new_distict);
		carrymealAddressCityDisBtn.setOnClickListener(this);
		carrymealBackBtn           = (Button) findViewById(R.id.carrymeal_back_btn);
		carrymealToGoodsCenter     = (Button) findViewById(R.id.carrymeal_toGoodsCenter_btn);
		carrymealBackBtn.setOnClickListener(this);
		carrymealToGoodsCenter.setOnClickListener(this);

		// initialize a link click
		mOtherAddressLink = (TextView) findViewById(R.id.carrymeal_other_address);
		// setFlags replaces all paint flags with the underline flag alone instead of adding it to
		// the flags already set.
		mOtherAddressLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		mOtherAddressLink.setText(mOtherAddressLink.getText()); 
		mOtherAddressLink.setOnClickListener(this);

		//initialize the address
		streetInfo                 = (EditText) findViewById(R.id.carrymeal_new_street_address);
		acceptName                 = (EditText) findViewById(R.id.carrymeal_new_accept_name);
		tel                        = (EditText) findViewById(R.id.carrymeal_new_accept_tel);
		streetInfo.setFocusable(true);
		acceptName.setFocusable(true);
		tel.setFocusable(true);
		streetInfo.setFocusableInTouchMode(true);
		acceptName.setFocusableInTouchMode(true);
		tel.setFocusableInTouchMode(true);	

			// Touching any of the three new-address fields opens the same dialog that edits all
			// three at once.
			streetInfo.setOnTouchListener(listener);
			acceptName.setOnTouchListener(listener);
			tel.setOnTouchListener(listener);
		
	}
	 /**
	  * On a press it builds a vertical layout of three new EditTexts, prefills each from its form
	  * field and shows them in a dialog with confirm and cancel buttons.
	  */
	 View.OnTouchListener listener=new View.OnTouchListener() {
	      public boolean onTouch(View v, MotionEvent event){
	          if (event.getAction()==MotionEvent.ACTION_DOWN) {
	        	  //按下时弹出地址输入对话框
	        	  LinearLayout ll = new LinearLayout(CarryMealActivity.this);
	        	  ll.setOrientation(LinearLayout.VERTICAL);
	        	  ll.setGravity(Gravity.CENTER);
					addressEditText = new EditText(CarryMealActivity.this);
					addressEditText.setHint("请输入街道名称");

					nameEditText = new EditText(CarryMealActivity.this);
					nameEditText.setHint("请输入收件人");

					telephoneEditText = new EditText(CarryMealActivity.this);
					telephoneEditText.setHint("请输入联系电话");
					telephoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
					
					// Empty form fields are not copied, so the dialog field shows its hint instead
					// of blank text.
					if (!streetInfo.getText().toString().equals("")) {
						addressEditText.setText(streetInfo.getText().toString());
					}
					if (!acceptName.getText().toString().equals("")) {
						nameEditText.setText(acceptName.getText().toString());
					}
					if (!tel.getText().toString().equals("")) {
						telephoneEditText.setText(tel.getText().toString());
					}
					
					ll.addView(addressEditText);
					ll.addView(nameEditText);
					ll.addView(telephoneEditText);
					new AlertDialog.Builder(CarryMealActivity.this)
					.setTitle("请输入地址" )
					.setView(ll)
					.setPositiveButton("确定", new leftButtonClickListener())
					.setNegativeButton("取消",new rightButtonClickListener())
					.create().show();
	          }
	               // Returning false does not consume the touch, so the EditText still handles it
	               // as usual.
	               return false;
	     } 
	   };
	//点击属性对应事件处理
	View.OnClickListener showDialogClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Builds the same three-field dialog as the touch listener; only the name hint text
			// differs.
			LinearLayout ll = new LinearLayout(CarryMealActivity.this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			addressEditText = new EditText(CarryMealActivity.this);
			addressEditText.setHint("请输入街道名称");

			nameEditText = new EditText(CarryMealActivity.this);
			nameEditText.setHint("请输入姓名");

			telephoneEditText = new EditText(CarryMealActivity.this);
			telephoneEditText.setHint("请输入联系电话");
			telephoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			
			if (!streetInfo.getText().toString().equals("")) {
				addressEditText.setText(streetInfo.getText().toString());
			}
			if (!acceptName.getText().toString().equals("")) {
				nameEditText.setText(acceptName.getText().toString());
			}
			if (!tel.getText().toString().equals("")) {
				telephoneEditText.setText(tel.getText().toString());
			}
			
			ll.addView(addressEditText);
			ll.addView(nameEditText);
			ll.addView(telephoneEditText);
			new AlertDialog.Builder(CarryMealActivity.this)
			.setTitle("请输入地址" )
			.setView(ll)
			.setPositiveButton("确定", new leftButtonClickListener())
			.setNegativeButton("取消",new rightButtonClickListener())
			.create().show();
		}
	};
	//左按钮
	class leftButtonClickListener implements DialogInterface.OnClickListener{
	 		/**
	 		 * Copies the dialog values back into the form. A value left empty in the dialog leaves
	 		 * its form field unchanged, so a field cannot be cleared this way.
	 		 */
	 		@Override
	 		public void onClick(DialogInterface dialog, int which) {
	 			
	 			if (!addressEditText.getText().toString().equals("")) {
					streetInfo.setText(addressEditText.getText().toString());
				}
				if(!nameEditText.getText().toString().equals("")){
					acceptName.setText(nameEditText.getText().toString());
				}
				if (!telephoneEditText.getText().toString().equals("")) {
					tel.setText(telephoneEditText.getText().toString());
				}
					dialog.dismiss();
			}
		}
	 	/**
	 	 * Cancel closes the dialog without copying anything.
	 	 */
	 	class rightButtonClickListener implements DialogInterface.OnClickListener{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
			
		}


	/**
	 * Starts in default-address mode with the new-address controls disabled, asks the server for
	 * the saved addresses and sets up the geocoder whose result finishes the continue flow.
	 */
	private void init() { 
		list = new ArrayList<Integer>();		
		mMealAddress = new ArrayList<Address>();

		carrymealGiveDefaultAddress.setChecked(true);
		
		newAddressEnable(false);
		preAddressEnable(true);
		//set default address 
		
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("auth",App.AUTH));
		// The response is handled in the "address_list" branch of httpSuccess.
		httpConnector.call("address_list", params);
		//初始化地图搜索地址 
		mSearch = new MKSearch();
		// Only onGetAddrResult does any work; the other search callbacks are left empty.
		mSearch.init(ProApplication.mBMapManager, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
					// A non-zero error code is shown as a toast and the flow stops; the user has
					// to press continue again.
					if (error != 0) {
						String str = String.format("错误号：%d", error);
						Toast.makeText(CarryMealActivity.this, str, Toast.LENGTH_LONG).show();
						return;
					}
					String ilatitude="";
					String ilongitude="";
					// If the result has no point, the exception lands here and a message dialog is
					// shown instead of returning a result.
					try{
						// The SDK gives degrees times a million as integers, so 39915000 becomes
						// 39.915.
						ilatitude=String.valueOf(res.geoPt.getLatitudeE6() / 1e6);
						ilongitude=String.valueOf(res.geoPt
								.getLongitudeE6() / 1e6);
					}catch(Exception e){
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarryMealActivity.this);  
				        alertDialog.setTitle("消息提示");
				        alertDialog.setMessage("我们没有获取到您的位置坐标,请检查网络是否开启,或者送货地址是否书写正确." );
				        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				        alertDialog.show();
						return;
					}
					String address = "";
					String tels = "";
					String names = "";
					String provinceIds = "";
					String cityIds = "";
					String cityDisrictIds = "";

					// For the default option the geocoded point is not used: ids and coordinates
					// come from the saved address, so mHistoryAddress must already be set by then.
					if (carrymealGiveDefaultAddress.isChecked()) {
						address = defaultProvince.getText() + ""+ defaultCity.getText()+ defaultCityDis.getText()+ defaultStreetInfo.getText();
						tels    = defaultTel.getText() + "";
						names   = defaultAcceptName.getText() + "";
						provinceIds = mHistoryAddress.getProvince();
						cityIds = mHistoryAddress.getCity();
						cityDisrictIds = mHistoryAddress.getArea();
						latitude  = mHistoryAddress.getLatitude();
						longitude = mHistoryAddress.getLongitude();
					} else if (carrymealGiveNewAddress.isChecked()) {
						address = carrymealProvinceBtn.getText().toString() + ""+ carrymealAddressCityBtn.getText()+ carrymealAddressCityDisBtn.getText()+ streetInfo.getText();
						tels    = tel.getText() + "";
						names   = acceptName.getText() + "";
						provinceIds = provinceId;
						cityIds     = cityId;
						cityDisrictIds = cityDisrictId;
						// Only the new-address path takes the coordinates just computed by the
						// geocoder.
						latitude  = ilatitude;
						longitude = ilongitude;	
					}
					//如果是使用新地址，先向后台检查是否在配送范围内，再跳转
					if (carrymealGiveNewAddress.isChecked()) {
						List<BasicNameValuePair> addparams = new ArrayList<BasicNameValuePair>();
						addparams.add(new BasicNameValuePair("address",address));
						addparams.add(new BasicNameValuePair("longitude",longitude));
						addparams.add(new BasicNameValuePair("latitude",latitude));
						httpConnector.call("address_check", addparams);
						return;
					}else{
					AndroidUtil.logF("结束activity地址" + address);
					// The default address is returned at once, with no range check.
					jump2PayCenter(address, longitude, latitude, tels, names, provinceIds, cityIds, cityDisrictIds);	
					}

				
			}
		});
	}
	 /**
     * 将地址信息返回给上一个界面并结束
     */
    private void  jump2PayCenter(String address,String longitudes,String latitudes,String tels,String names,String provinceIds,String cityIds,String cityDisrictIds) {
            // The intent is never started; setResult only passes its extras back to the screen
            // that opened this one.
            Intent intent = new Intent(
            		CarryMealActivity.this,
            		PayCenterActivity.class);
            intent.putExtra("address", address);//地址
            intent.putExtra("latitude", latitudes);
            intent.putExtra("longitude", longitudes);
			intent.putExtra("tel", tels);
			intent.putExtra("name", names);
			intent.putExtra("provinceId", provinceIds);
			intent.putExtra("cityId", cityIds);
			intent.putExtra("cityDisrictId", cityDisrictIds);
			setResult(RESULT_OK, intent);
			finish();
    }
	/**
	 * Routes every registered button; the area pickers only send a request here, and the chosen
	 * item is applied later in httpSuccess.
	 */
	@Override
	public void onClick(View v) {
	
		
		switch (v.getId()) {
		case R.id.carrymeal_rb1://使用默认配送地址
			//如果地址使用gps生成则消除标示
			if (isLocated) {
				isLocated = false;
			}
			carrymealGiveNewAddress.setChecked(false);
			newAddressEnable(false);
			preAddressEnable(true);
			break;
		case R.id.carrymeal_other_address:
			jump2Address();
			break;
		case R.id.carrymeal_rb2:
			carrymealGiveDefaultAddress.setChecked(false);
			newAddressEnable(true);
			preAddressEnable(false);
			// Moving focus to the phone field right after enabling it brings the new-address input
			// forward.
			tel.requestFocus();
			break;
		case R.id.carrymeal_new_province:
			// The button id is recorded before the request so the list dialog knows which field
			// the response fills.
			list.add(R.id.carrymeal_new_province);
			isLocated = false;
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// The province list is requested with a parent id of "0"; city and district lists use
			// the id chosen one level up.
			param.add(new BasicNameValuePair("aid", "0"));
			httpConnector.call("address_cityid", param);

			break;
		case R.id.carrymeal_new_city:
			isLocated = false;
			// With no province chosen yet, the tap does nothing and no list is requested.
			if (provinceId!= null) {
				list.add(R.id.carrymeal_new_city);
				List<BasicNameValuePair> _params = new ArrayList<BasicNameValuePair>();
				_params.add(new BasicNameValuePair("aid", provinceId));
				httpConnector.call("address_cityid", _params);
			}
			break;
		case R.id.carrymeal_new_distict:
			isLocated = false;
			// The district list is requested for the current city id, once a city is chosen.
			if (cityId!= null) {
				list.add(R.id.carrymeal_new_distict);
				List<BasicNameValuePair> _params = new ArrayList<BasicNameValuePair>();
				_params.add(new BasicNameValuePair("aid", cityId));
				httpConnector.call("address_cityid", _params);
				
			}
			break;
		case R.id.carrymeal_locate_btn://我的位置
					// Location is only requested when GPS is turned on; otherwise a toast asks the
					// user to turn it on.
					openGPSSettings();
			break;
		case R.id.carrymeal_back_btn:
			finish();
			break;
		case R.id.carrymeal_toGoodsCenter_btn:
			// Records which mode passed validation so the geocoding branch below picks the
			// matching text.
			Boolean isNewAddress = false;
			//如果是使用默认地址
			if (carrymealGiveDefaultAddress.isChecked()) {
			
						//如果地址为空 ，退出此次过程
						if(defaultAcceptName.getText()==null||defaultAcceptName.getText().toString().trim().equals("")||defaultCity.getText()==null||defaultCity.getText().toString().trim().equals("")
								||defaultCityDis.getText()==null||defaultCityDis.getText().toString().trim().equals("")
								||defaultProvince.getText()==null||defaultProvince.getText().toString().trim().equals("")
								||defaultStreetInfo.getText()==null||defaultStreetInfo.getText().toString().trim().equals("")
								||defaultTel.getText()==null||defaultTel.getText().toString().trim().equals("")){
						// Every displayed default field must be non-blank after trimming, or the
						// user is asked to complete the address.
						AndroidUtil.showToast(CarryMealActivity.this, "请完善地址信息");
							return;
						}
					isNewAddress = false;
					//如果是使用新地址
			}else if (carrymealGiveNewAddress.isChecked()) {
						// 如果地址为空 ，退出此次过程
						if (carrymealProvinceBtn.getText() == null|| carrymealProvinceBtn.getText().toString().trim().equals("")
								|| carrymealAddressCityDisBtn.getText()== null || carrymealAddressCityDisBtn.getText().toString().trim().equals("")
								|| carrymealAddressCityBtn.getText()== null || carrymealAddressCityBtn.getText().toString().trim().equals("")
								|| cityDisrictId == null
								|| streetInfo.getText() == null|| streetInfo.getText().toString().trim().equals("")
								|| tel.getText() == null|| tel.getText().toString().trim().equals("")
								|| acceptName.getText() == null|| acceptName.getText().toString().trim().equals("")) {
							// Placeholder labels set after a higher-level choice are non-blank, so
							// a district that has not been chosen is caught by the null
							// cityDisrictId rather than by the label checks.
							AndroidUtil.showToast(CarryMealActivity.this,"请完善地址信息");
							return;
						}
						isNewAddress = true;
						}
						//已定位的地址直接跳转；否则先进行地址解析得到经纬度，解析完成后再跳转（新地址还需向后台检查配送范围）
						if (isLocated) {
							// A located address is built from the new-address controls and
							// returned with the coordinates that came with the location lookup.
							String address = carrymealProvinceBtn.getText().toString()+ carrymealAddressCityBtn.getText()+ carrymealAddressCityDisBtn.getText()+ streetInfo.getText();
							String tel = this.tel.getText() + "";
							String name = acceptName.getText() + "";							
							jump2PayCenter(address, longitude, latitude, tel, name, provinceId, cityId, cityDisrictId);
						}
						
						else {
							// Geocoding is asynchronous; the flow continues in onGetAddrResult,
							// which reads the radio buttons again to choose its data.
							if (!isNewAddress) {
								String address = defaultProvince.getText().toString()+ defaultCity.getText()+ defaultCityDis.getText()+ defaultAcceptName.getText();
								// The geocoder is given the district followed by the street, within
								// the city. The assembled address string here is not used.
								mSearch.geocode(defaultCityDis.getText().toString()+defaultStreetInfo.getText().toString(), defaultCity.getText().toString());
							} else {
								String address = carrymealProvinceBtn.getText().toString()+ carrymealAddressCityBtn.getText()+ carrymealAddressCityDisBtn.getText()+ streetInfo.getText();
								// Same query shape as the default path, built from the picker
								// labels and the street field.
								mSearch.geocode(carrymealAddressCityDisBtn.getText().toString()+streetInfo.getText().toString(), carrymealAddressCityBtn.getText().toString());
							}
						}
			break;
		}
	}


	/**
	 * Handles every server response by its method name; each branch parses JSON and logs parse
	 * failures without telling the user.
	 */
	@Override
	public void httpSuccess(String method, Object obj) {
		super.httpSuccess(method, obj);
		String data = obj.toString();
		if (method.equals("address_cityid")) {
			try {
				// An area list response is a bare JSON array of area_id, area_name, parent_id and
				// sort entries.
				JSONArray addressArray = new JSONArray(data);
				// Cleared before refilling so the dialog index stays in step with the stored
				// entries.
				mMealAddress.clear();
				int len = addressArray.length();
				final String[] str = new String[len];
				for (int i = 0; i < len; i++) {
					Address address = new Address();
					JSONObject objTmp = addressArray.getJSONObject(i);
					address.setId(objTmp.getString("area_id"));
					address.setName(objTmp.getString("area_name"));
					address.setPid(objTmp.getString("parent_id"));
					address.setSort(objTmp.getString("sort"));
					str[i] = objTmp.getString("area_name");
					mMealAddress.add(address);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(str, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the first recorded button matters, and the whole record is cleared
						// after the choice.
						int clickID = list.get(0);
						
						// Choosing a province resets the city and district labels, and choosing a
						// city resets the district. The ids already chosen below that level are
						// cleared with them.
						if (clickID == R.id.carrymeal_new_province) {
							provinceId = mMealAddress.get(which).getId();
							cityId = null;
							cityDisrictId = null;
							carrymealProvinceBtn.setText(mMealAddress
									.get(which).getName());
							carrymealAddressCityBtn.setText("城市");
							carrymealAddressCityDisBtn.setText("区");
							
						} else if (clickID == R.id.carrymeal_new_city) {
							cityId = mMealAddress.get(which).getId();
							cityDisrictId = null;
							carrymealAddressCityBtn.setText(mMealAddress.get(
									which).getName());
							carrymealAddressCityDisBtn.setText("区");
						}else if (clickID == R.id.carrymeal_new_distict) {
							cityDisrictId = mMealAddress.get(which).getId();
							carrymealAddressCityDisBtn.setText(mMealAddress.get(
									which).getName());
						}
						// Clearing here lets the next picker tap start a fresh record.
						list.clear();
					}
				});
				// 取消列表时也清掉记录的按钮，下次点击的按钮才对得上
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// A cancelled list also clears the record, so the next button tapped fills
						// its own field.
						list.clear();
					}
				});
				// The dialog is shown even when the array is empty, in which case it has no items.
				builder.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (method.equals("address_list")) {
			try {
				// Looks for the first saved address whose "default" value is 1; if none has it,
				// the default fields stay empty and continue will ask the user to complete the
				// address.
				JSONObject jsonData = new JSONObject(obj.toString());
				JSONArray arrayData = jsonData.getJSONArray("data");
				int length = arrayData.length();
				for (int i = 0; i < length; i++) {
					JSONObject temp = arrayData.getJSONObject(i);
					System.out.print(temp);
					// Every field is read with getString, so a missing key throws and leaves the
					// default fields unfilled.
					if (arrayData.getJSONObject(i).getInt("default") == 1) {
						HistoryAddress address = new HistoryAddress();
						address.setId(temp.getString("id")+"");
						address.setUserId(temp.getString("user_id") + "");
						address.setAcceptName(temp.getString("accept_name")+"");
						address.setZip(temp.getString("zip") + "");
						address.setTelphone(temp.getString("telphone") + "");
						address.setCountry(temp.getString("country") + "");
						address.setProvince(temp.getString("province") + "");
						address.setCity(temp.getString("city") + "");
						address.setArea(temp.getString("area") + "");
						address.setAddress(temp.getString("address") + "");
						address.setMobile(temp.getString("mobile") + "");
						address.setIsDefault(temp.getString("default") + "");
						address.setLongitude(temp.getString("longitude") + "");
						address.setLatitude(temp.getString("latitude") + "");
						address.setDealerFirstId(temp.getString("dealer_first_id") + "");
						address.setDealerSecondId(temp.getString("dealer_second_id") + "");
						address.setDealerThirdId(temp.getString("dealer_third_id") + "");
						address.setDataStatus(temp.getString("dataStatus") + "");
						address.setLastUpdateTime(temp.getString("lastUpdateTime")+"");
						address.setAreaName(temp.getString("areaname")+"");
						address.setProvinceText(temp.getString("provincetext")+"");
						address.setCityText(temp.getString("citytext")+"");
						address.setAreaText(temp.getString("areatext")+"");
						String dealer_third_id=temp.getString("dealer_third_id");
						AndroidUtil.logF("金牌店状态"+address.getDealerThirdId());
						// A dealer_third_id of "0" shows the ordinary delivery label; any other
						// value shows the other label.
						if(dealer_third_id.equals("0")){
							defaultType.setText("普通店配送");
						}else{
							defaultType.setText("金牌店配送");
						}
						mHistoryAddress = address;
						defaultProvince.setText(mHistoryAddress.getProvinceText());
						defaultCity.setText(mHistoryAddress.getCityText());
						defaultCityDis.setText(mHistoryAddress.getAreaText());
						String regionPrefix=mHistoryAddress.getProvinceText()+mHistoryAddress.getCityText()+mHistoryAddress.getAreaText();
						// The stored address may begin with province, city and area text. The part
						// after that prefix is shown as the street. For example, "ABCstreet" split
						// on "ABC" shows "street", and "ABC" alone an empty street.
						if(mHistoryAddress.getAddress().contains(regionPrefix)){
							
							// split treats the region prefix as a regular expression, and the
							// limit of 2 keeps any later repeat of the prefix inside the street
							// part.
							String[] disString=mHistoryAddress.getAddress().split(regionPrefix, 2);
							defaultStreetInfo.setText(disString[1]);	
							AndroidUtil.logF("contains");
						}else{
							defaultStreetInfo.setText(mHistoryAddress.getAddress());	
						}
						defaultAcceptName.setText(mHistoryAddress.getAcceptName());
						defaultTel.setText(mHistoryAddress.getMobile());
						// The break stops the scan at the first default entry.
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		}else if(method.equals("getLocation")){	

		}else if(method.equals("dotgetaddress")){
			try {
				// The server's answer to a device location fills every new-address control and id,
				// and sets isLocated so continue can return it without geocoding.
				JSONObject jsonobj=new JSONObject(data);								
				//输送到控件
				carrymealProvinceBtn.setText(jsonobj.getString("provincetext"));
				carrymealAddressCityBtn.setText(jsonobj.getString("citytext"));
				carrymealAddressCityDisBtn.setText(jsonobj.getString("areatext"));
				streetInfo.setText(jsonobj.getString("address"));	
				latitude=jsonobj.getString("latitude");
				longitude=jsonobj.getString("longitude");
				provinceId=jsonobj.getString("province");
				cityId=jsonobj.getString("city");
				cityDisrictId=jsonobj.getString("area");	
				isLocated = true;												
			    
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}else if(method.equals("address_check")){
			try {
				// A "finded" value of "0" only warns and stores a false "state" in the shared
				// object map; the result is returned and the screen closed whatever the value is.
				JSONObject jsonobj=new JSONObject(data);
				String typeString = jsonobj.getString("finded");
				AndroidUtil.logF("是否找到金牌店"+typeString);
				if (typeString.equals("0")) {
					AndroidUtil.showToast(CarryMealActivity.this, "您的收货地址附近没有哈哈镜金牌配送点，可能无法送达，哈哈镜工作人员将尽力为您安排", Toast.LENGTH_LONG);
					ProApplication.getInstance().getObjectMap().put("state", false);
				}
				Intent intent = new Intent(CarryMealActivity.this,PayCenterActivity.class);
				// Here the address extra carries only the trimmed street text, while
				// jump2PayCenter is given province, city, district and street together.
				intent.putExtra("address", streetInfo.getText().toString().trim());//地址
	            intent.putExtra("latitude", latitude);
	            intent.putExtra("longitude", longitude);
				intent.putExtra("tel", tel.getText().toString().trim());
				intent.putExtra("name", acceptName.getText().toString().trim());
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("cityId", cityId);
				intent.putExtra("cityDisrictId", cityDisrictId);
				setResult(RESULT_OK, intent);
				finish();
			} catch (JSONException e) {
				AndroidUtil.logF("fucking guys");
				e.printStackTrace();
			}
		}
		}

	/**
	 * Turns all new-address inputs and the locate button on or off together; onClick always calls
	 * it with the opposite value to preAddressEnable.
	 */
	private void newAddressEnable(boolean isEnable) {
		carrymealProvinceBtn.setEnabled(isEnable);
		carrymealAddressCityBtn.setEnabled(isEnable);
		carrymealAddressCityDisBtn.setEnabled(isEnable);
		locateBtn.setEnabled(isEnable);
		tel.setEnabled(isEnable);
		acceptName.setEnabled(isEnable);
		streetInfo.setEnabled(isEnable);
	}

	/**
	 * The link to choose another saved address is only usable in default-address mode.
	 */
	private void preAddressEnable(boolean isEnable) {
		mOtherAddressLink.setEnabled(isEnable);
	}
	/**
	 * On the first non-null fix it stops all updates and sends the coordinates to the server,
	 * whose "dotgetaddress" response fills the new-address form.
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Removing updates first makes sure a second fix from the other provider does not
				// send a second request.
				locManager.removeUpdates(locListener);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
                params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
				httpConnector.call("dotgetaddress",params);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}

	}

	/**
	 * The picker's result comes back through onActivityResult under REQUEST_CODE.
	 */
	public void jump2Address() {
		Intent newIntent = new Intent(CarryMealActivity.this,AddressActivity.class);
		this.startActivityForResult(newIntent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// Unlike the "address_list" branch, the full stored address is shown as the street
			// here, with no region prefix split off.
			mHistoryAddress = (HistoryAddress) data.getParcelableExtra("result_address");	
			defaultProvince.setText(mHistoryAddress.getProvinceText());
			defaultCity.setText(mHistoryAddress.getCityText());
			defaultCityDis.setText(mHistoryAddress.getAreaText());
			defaultStreetInfo.setText(mHistoryAddress.getAddress());
			defaultAcceptName.setText(mHistoryAddress.getAcceptName());
			defaultTel.setText(mHistoryAddress.getMobile());
			return;
		}
	}
	
	 /**
	  * Only the GPS provider is checked here, so a device with only network location never reaches
	  * getLocation.
	  */
	 private void openGPSSettings() {
	        LocationManager alm = (LocationManager) this
	                .getSystemService(Context.LOCATION_SERVICE);
	        if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	            getLocation();
	        } else {
	        Toast.makeText(CarryMealActivity.this, "请开启GPS！", Toast.LENGTH_SHORT)
	                    .show();
	        }
	    } 
	 private void getLocation() {
			httpStart("Locate");		
			
			// The manager is kept in a field so the listener and onDestroy can remove the same
			// updates.
			locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);	
			  try {
	                gpsEnabled = locManager
	                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }	
	            // 获取网络定位信息
	            try {
	                networkEnabled = locManager
	                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	            // With neither provider enabled, the lookup stops after logging and nothing is
	            // shown to the user.
	            if (!gpsEnabled && !networkEnabled) {
	                Log.e("Fover", "滚你大爷的定位失败");
	                return;
	            } else {
	                if (gpsEnabled) {
	                    // A minimum time and distance of 0 ask for updates as often as the
	                    // provider gives them; the listener stops them after the first fix.
	                    locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
	                            0, 0, locListener);
	                }
	                if (networkEnabled) {
	                    locManager.requestLocationUpdates(
	                            LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
	                }
	            }	
		}
}
