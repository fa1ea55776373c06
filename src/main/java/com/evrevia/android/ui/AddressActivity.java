/*
 * Lists the user's saved addresses and returns the chosen one to the caller. onCreate wires the
 * back, add and list listeners, then init requests "address_list". httpSuccess parses each JSON
 * entry into a HistoryAddress, appends it to mAddresses and builds an adapter over a copy of that
 * list. A tap returns the tapped address with RESULT_OK. A long press sends "address_default" and
 * stores the row in tempPosition, which the reply then uses to mark that row as the default. A new
 * address comes back from NewAddressActivity, is rebuilt into a HistoryAddress and is returned the
 * same way.
 */
package com.evrevia.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.model.HistoryAddress;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址列表
 */
@SuppressLint("NewApi")
public class AddressActivity extends BaseActivity {

	private ListView mListView;
	private AddressAdapter mAddressAdapter;
	/**
	 * Filled by the "address_list" reply and indexed by list position on tap and long press; the
	 * adapter keeps its own copy of it.
	 */
	private ArrayList<HistoryAddress> mAddresses;
	/**
	 * Intent extra key for the address returned to the caller.
	 */
	public final static String REQUEST_ADDRESS = "result_address";
	public final static int REQUEST_CODE = 1;
	/**
	 * Row of the last long press, kept until the "address_default" reply arrives; a second long
	 * press before that reply overwrites it.
	 */
	private int tempPosition;

		
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		MobclickAgent.onError(this);
		mListView = (ListView) findViewById(R.id.listview);
		mAddresses = new ArrayList<HistoryAddress>();
		findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.menu_add_address).setOnClickListener(new View.OnClickListener() {
			// One intent is created per listener and reused on every tap.
			Intent intent = new Intent();;
			@Override
			public void onClick(View v) {
				intent.setClass(AddressActivity.this, NewAddressActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				Intent it = new Intent(AddressActivity.this,PayCenterActivity.class);
				// arg2 is the row position, which matches the mAddresses index because the adapter
				// is built from this list in the same order.
				HistoryAddress address = mAddresses.get(arg2);
				it.putExtra(REQUEST_ADDRESS,address );
				AddressActivity.this.setResult(RESULT_OK, it);
				AddressActivity.this.finish();
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				tempPosition = arg2;
				HistoryAddress address = mAddresses.get(arg2);
				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("address_id", address.getId()));
				// "1" asks the server to make this address the default.
				pairs.add(new BasicNameValuePair("default","1" ));
				pairs.add(new BasicNameValuePair("auth", App.AUTH));
				httpConnector.call("address_default", pairs);
				// Returning true consumes the long press, so the normal click does not also
				// select the address and close the page.
				return true;
			}
		});
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE&&resultCode==RESULT_OK){
			// The address is rebuilt from the separate string extras that NewAddressActivity
			// returned, then sent back as one extra under REQUEST_ADDRESS, so the caller gets the
			// same shape as a tapped list item.
			HistoryAddress address = new HistoryAddress();
			data.getParcelableExtra(REQUEST_ADDRESS);
			Intent it = new Intent(AddressActivity.this,PayCenterActivity.class);
			address.setAddress(data.getStringExtra("address"));
			address.setLatitude(data.getStringExtra("latitude"));
			address.setLongitude(data.getStringExtra("longitude"));
			address.setMobile(data.getStringExtra("tel"));
			address.setAcceptName(data.getStringExtra("name"));
			address.setProvince(data.getStringExtra("provinceId"));
			address.setCity(data.getStringExtra("cityId"));
			address.setArea(data.getStringExtra("cityDisrictId"));
			address.setId(data.getStringExtra("addressid"));
			address.setProvinceText(data.getStringExtra("provincetext"));
			address.setCityText(data.getStringExtra("citytext"));
			address.setAreaText(data.getStringExtra("areatext"));
					System.out.println(address.getAddress()+"t/"+address.getMobile()+"t/"+address.getAcceptName()+"t/"+address.getProvince()+"t/"+
							address.getCity()+"t/"+address.getArea()+"t/"+address.getLatitude()+"t/"+address.getLongitude());
			it.putExtra(REQUEST_ADDRESS, address);
			AddressActivity.this.setResult(RESULT_OK, it);
			// Returns straight to the caller without reloading the list.
			AddressActivity.this.finish();
		}
	}
	
	private void init() {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// Page 1 with count 1000 brings up to 1000 addresses in one request.
		pairs.add(new BasicNameValuePair("page", "1"));
		pairs.add(new BasicNameValuePair("count", "1000"));
		pairs.add(new BasicNameValuePair("auth", App.AUTH));
		httpConnector.call("address_list", pairs);
	}
	
	@Override
	public void httpFailed(String method, String errorInfo) {
		super.httpFailed(method, errorInfo);
	}

	@Override
	public void httpSuccess(String method, Object obj) {
		// The base call runs first, so the progress dialog closes before parsing.
		super.httpSuccess(method, obj);
		if(method.equals("address_list")){
			try {
				JSONArray arrayData = new JSONObject(obj.toString()).getJSONArray("data");
				int length = arrayData.length();
				// On an empty array the method returns before any adapter is set, so the list
				// stays blank and only the toast appears.
				if(length <= 0 ){
					AndroidUtil.showToast(this, "你尚未添加任何地址...");
					return;
				}
				for (int i = 0;i<length;i++)
				{
					HistoryAddress address = new HistoryAddress();
					JSONObject temp  = arrayData.getJSONObject(i);
					//增加address 中 所需要的数据  就是model 中的数据
					address.setId(temp.getString("id")+"");
					address.setUserId(temp.getString("user_id")+"");
					address.setAcceptName(temp.getString("accept_name")+"");
					address.setZip(temp.getString("zip")+"");
					address.setTelphone(temp.getString("telphone")+"");
					address.setCountry(temp.getString("country")+"");
					address.setProvince(temp.getString("province")+"");
					address.setCity(temp.getString("city")+"");
					address.setArea(temp.getString("area")+"");
					
					address.setAddress(temp.getString("address")+"");
					address.setMobile(temp.getString("mobile")+"");
					address.setIsDefault(temp.getString("default")+"");
					address.setLongitude(temp.getString("longitude")+"");
					address.setLatitude(temp.getString("latitude")+"");
					address.setDealerFirstId(temp.getString("dealer_first_id")+"");
					address.setDealerSecondId(temp.getString("dealer_second_id")+"");
					address.setDealerThirdId(temp.getString("dealer_third_id")+"");
					address.setDataStatus(temp.getString("dataStatus")+"");
					address.setLastUpdateTime(temp.getString("lastUpdateTime")+"");
					address.setAreaName(temp.getString("areaname")+"");
					address.setProvinceText(temp.getString("provincetext")+"");
					address.setCityText(temp.getString("citytext")+"");
					address.setAreaText(temp.getString("areatext")+"");
					
					
					mAddresses.add(address);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter is built even after a JSONException, so it shows whatever was parsed
			// before the error.
			mAddressAdapter = new AddressAdapter(mAddresses, this);
			mListView.setAdapter(mAddressAdapter);
		}else if(method.equals("address_default")){
			makeToast("默认地址设置成功！");
			// ArrayList.addAll copies references, so the adapter's list holds the same
			// HistoryAddress objects as mAddresses and this change shows in both.
			mAddressAdapter.getAddresses().get(tempPosition).setIsDefault("1");
			mAddressAdapter.notifyDataSetChanged();
			return;
		}
	}

	private void makeToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private class AddressAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HistoryAddress> addresses = new ArrayList<HistoryAddress>();

		/**
		 * Copies the given list into its own, so later additions to the source list show only
		 * after a new adapter is made.
		 */
		public AddressAdapter(ArrayList<HistoryAddress> users, Context context) {
			addresses.clear();
			addresses.addAll(users);
			this.context = context;
		}
		
		public ArrayList<HistoryAddress> getAddresses() {
			return addresses;
		}

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, because rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a view is inflated only when none is offered, and its
			// ViewHolder is made once and stored as the tag, so findViewById runs once per view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_address, null);
			}
			ViewHolder temp =(ViewHolder) convertView.getTag();
			ViewHolder mHolder;
			if (temp!=null) {
				mHolder = temp;
			} else {
				mHolder = new ViewHolder();
				convertView.setTag(mHolder);
				mHolder.mAddressName = (TextView) convertView.findViewById(R.id.address_name);
				mHolder.mAddressUserName = (TextView) convertView.findViewById(R.id.address_user_name);
				mHolder.mAddressUserPhoneNumber = (TextView) convertView.findViewById(R.id.address_user_phone_number);
			}
			HistoryAddress address = addresses.get(position);
			// Shown as "area name,address": area name "A" and address "B" give "A,B".
			mHolder.mAddressName.setText(address.getAreaName()+","+address.getAddress());
			mHolder.mAddressUserName.setText(address.getAcceptName()+"");
			mHolder.mAddressUserPhoneNumber.setText(address.getMobile()+"");
			return convertView;
		}

	}

	/**
	 * Holds the three text views of one row view, so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		TextView mAddressName;
		TextView mAddressUserName;
		TextView mAddressUserPhoneNumber;
	}

}
