/*
 * Collects a new delivery address and returns it to the calling screen. Region buttons open
 * pickers through ChangeAddressUtil, and the picker choice arrives in update() as the Observer
 * callback. On submit the form is validated, and the district text plus the street are geocoded
 * within the chosen city. The geocode listener converts the coordinates and calls addnewaddress,
 * which stores the form values and posts address_manage. httpSuccess then reads the new addressid,
 * and gotopaycenter hands everything back with RESULT_OK and finishes.
 */
package com.evrevia.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.evrevia.android.util.AndroidUtil;
import com.evrevia.android.util.ChangeAddressUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewAddressActivity extends BaseActivity implements Observer{
	private Button provinceSpinner, citySpinner, btnGoBack, btnSubmit;
	private Button	areaSpinner;
	private EditText editName, editPhone, editAddress;
	/**
	 * The three region ids are null until chosen. Choosing a province clears cityId and
	 * cityDisrictId, and choosing a city clears cityDisrictId, so a lower level never outlives a
	 * changed parent.
	 */
	private String provinceId; //省级ID
	private String  provinceName; //省级名称
	private String  cityId; //城市Id
	private String  cityDisrictId; //区级ID
	/**
	 * Holds only the id of the region button whose picker is opening. It is cleared on each click
	 * and passed to ChangeAddressUtil, and that same id comes back as obj[0] in update.
	 */
	private List<Integer> list;
	ChangeAddressUtil changeAddressUtil;
	private String addressid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		init();

	}

	private void init() {
		changeAddressUtil = new ChangeAddressUtil(this);
		list = new ArrayList<Integer>();
		provinceSpinner = (Button) findViewById(R.id.spinner1);
		provinceSpinner.setOnClickListener(ocl);
		citySpinner = (Button) findViewById(R.id.spinner2);
		citySpinner.setOnClickListener(ocl);
		areaSpinner = (Button) findViewById(R.id.spinner3);
		areaSpinner.setOnClickListener(ocl);
		editName = (EditText) findViewById(R.id.access_name);
		editPhone = (EditText) findViewById(R.id.access_phone);
		editAddress = (EditText) findViewById(R.id.access_address);
		btnGoBack = (Button) findViewById(R.id.button_back);
		btnGoBack.setOnClickListener(ocl);
		btnSubmit = (Button) findViewById(R.id.button_add);
		btnSubmit.setOnClickListener(ocl);

		mSearch = new MKSearch();
		mSearch.init(ProApplication.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error code means the address could not be geocoded; no request is
				// sent and the user is asked to re-enter it.
				if (error != 0) {
					String str = "不能确定用户地址,请重新输入";
					Toast.makeText(NewAddressActivity.this, str,
							Toast.LENGTH_LONG).show();
				} else {
					try {
						// Coordinates arrive as integers in millionths of a degree, so 39915000 /
						// 1000000.00 gives 39.915, stored as the string "39.915".
						ilatitude = res.geoPt.getLatitudeE6() / 1000000.00 + "";
						ilongitude = res.geoPt.getLongitudeE6() / 1000000.00 + "";
						Log.e("ilatitude  +++++++++11111+++++++++  ilongitude","ilatitude : "+ilatitude+"\nilongitude : "+ilongitude);
					} catch (Exception e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								NewAddressActivity.this);
						builder.setTitle("消息提示");
						builder.setMessage("我们没有获取到您的位置坐标,请检查网络是否开启,或者送货地址是否书写正确.");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										
									}
								});
						builder.show();
						return;
					}

					addnewaddress(ilatitude,ilongitude);
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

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
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

			}
		});
	}


	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.spinner1:
					list.clear();
					list.add(R.id.spinner1);
					changeAddressUtil.DealChoiceCity(list, "Provincial_Level","省级");
					break;
				case R.id.spinner2:
					list.clear();
					// The city picker opens only after a province is chosen, and the district
					// picker only after a city; otherwise the click just clears list.
					if(provinceId != null){
						list.add(R.id.spinner2);
						changeAddressUtil.DealChoiceCity(list, "AllCity",provinceName);
					}
					break;
				case R.id.spinner3:
					list.clear();
					if(cityId != null){
						list.add(R.id.spinner3);
						changeAddressUtil.DealChoiceCity(list, "AllCity",provinceName);
					}
					break;
				case R.id.button_back:
					NewAddressActivity.this.finish();
					break;
				case R.id.button_add:
					// Checks run in order: name, phone, all three region buttons still showing
					// their placeholder text, then street. Only the first failure is reported.
					if (editName.getText().toString().equals("")) {
						AndroidUtil.showToast(NewAddressActivity.this,"还未填写收货人...",Toast.LENGTH_SHORT);
					}
					else if (editPhone.getText().toString().equals("")) {
						AndroidUtil.showToast(NewAddressActivity.this,"还未填写你的联系方式...",Toast.LENGTH_SHORT);
					}
					else if (provinceSpinner.getText().toString().equals("省/直辖市")
							|| citySpinner.getText().toString().equals("市")
							|| areaSpinner.getText().toString().equals("区")) {
						AndroidUtil.showToast(NewAddressActivity.this,"选择你的所在地区...",Toast.LENGTH_SHORT);
					}
					else if (editAddress.getText().toString().equals("")) {
						AndroidUtil.showToast(NewAddressActivity.this,"还未填写你的具体地址...",Toast.LENGTH_SHORT);
					}
					else {
						// The district text is prefixed to the street and the city text limits the
						// search; the result arrives asynchronously in onGetAddrResult.
						String address = areaSpinner.getText().toString()
								+ editAddress.getText().toString();
						// 使用地址查询获取地址的经纬度
						mSearch.geocode(address, citySpinner.getText()
								.toString());
					}
					break;

				default:
					break;
			}

		}
	};

	/**
	 * These fields carry values across the two asynchronous steps: coordinates from the geocode
	 * callback, and address, tels and names from addnewaddress, all read later by gotopaycenter.
	 */
	MKSearch mSearch = null;
	String ilatitude = "";
	String ilongitude = "";
	String address = "";
	String tels = "";
	String names = "";

	@Override
	public void httpSuccess(String method, Object obj) {
		super.httpSuccess(method, obj);
		String data = obj.toString();
		if (method.equals("address_manage")) {
			try {
				// The reply must be a JSON object with an addressid. If not, the exception is only
				// printed and the screen stays open without returning a result.
				JSONObject jo = new JSONObject(data);
				addressid =jo.getString("addressid");
				gotopaycenter(address,ilatitude,ilongitude,tels,names,provinceId,cityId,cityDisrictId);//填写完地址，提交回到支付中心
			} catch (Exception e) {
				e.printStackTrace();
			}

			return;
		}

	}

	public void addnewaddress(String latitude,String longitude) {
		// Only the street detail is returned to the caller, as saved addresses keep it; the region
		// goes by its ids and texts.
		address = editAddress.getText().toString();
		// The form values are copied into fields because gotopaycenter runs later, after the
		// server reply, and reads them from there.
		tels = String.valueOf(editPhone.getText());
		names = String.valueOf(editName.getText());

		sendnewaddress(latitude,longitude);
		Log.e("ilatitude  ++++++++33333++++++++++  ilongitude","ilatitude : "+ilatitude+"\nilongitude : "+ilongitude);
	}

	public void sendnewaddress(String latitude,String longitude) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("auth", App.AUTH));
		pairs.add(new BasicNameValuePair("accept_name", editName.getText().toString()));
		pairs.add(new BasicNameValuePair("province", provinceId));
		pairs.add(new BasicNameValuePair("city", cityId));
		pairs.add(new BasicNameValuePair("area", cityDisrictId));
		pairs.add(new BasicNameValuePair("address", editAddress.getText().toString()));
		// Every address created here is sent as non-default.
		pairs.add(new BasicNameValuePair("default", "0" ));
		pairs.add(new BasicNameValuePair("mobile", editPhone.getText().toString()));
		pairs.add(new BasicNameValuePair("longitude", longitude));
		pairs.add(new BasicNameValuePair("latitude", latitude));
		httpConnector.call("address_manage", pairs);
	}

	/**
	 * The parameters shadow the fields of the same names, but addressid and the three region texts
	 * are read straight from the activity. setResult comes before finish so that the caller
	 * receives RESULT_OK with these extras.
	 */
	public void gotopaycenter(String address, String ilatitude, String ilongitude, String tels, String names,String provinceId,String cityId,String cityDisrictId) {
		Intent intent = new Intent(NewAddressActivity.this,
				PayCenterActivity.class);
		intent.putExtra("address", address);
		intent.putExtra("latitude", ilatitude);
		intent.putExtra("longitude", ilongitude);
		intent.putExtra("tel", tels);
		intent.putExtra("name", names);
		intent.putExtra("provinceId", provinceId);
		intent.putExtra("cityId", cityId);
		intent.putExtra("cityDisrictId", cityDisrictId);
		intent.putExtra("addressid", addressid);
		intent.putExtra("provincetext", provinceSpinner.getText().toString());
		intent.putExtra("citytext", citySpinner.getText().toString());
		intent.putExtra("areatext", areaSpinner.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}



	@Override
	public void update(Observable observable, Object data) {
		try {
			Object[] obj = (Object[]) data;
			int clickID = (Integer) obj[0]; //得到View的Id
			if(clickID == R.id.spinner1){
				provinceId = String.valueOf(obj[1]);
				provinceName = String.valueOf(obj[2]);
				provinceSpinner.setText(null);
				provinceSpinner.setText(provinceName);
				citySpinner.setText("城市");
				areaSpinner.setText("区");
				cityId = null;
				cityDisrictId = null;
			}else if(clickID == R.id.spinner2){
				cityId = String.valueOf(obj[1]);
				String cityn = String.valueOf(obj[2]);
				citySpinner.setText(cityn);
				cityDisrictId = null;
				areaSpinner.setText("区");
			}else if(clickID == R.id.spinner3){
				cityDisrictId = String.valueOf(obj[1]);
				String areaStr = String.valueOf(obj[2]);
				areaSpinner.setText(areaStr);
			}
		} catch (Exception e) {
			Toast.makeText(this, "选址出现错误", Toast.LENGTH_SHORT).show();
		}
	}

}
