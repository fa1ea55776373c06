/*
 * Drives a three-level region picker (spinner1, spinner2, spinner3) from a JSON array read from
 * SysHHJCityInfo.ini. Each read splits the records into lists by parent id, matched against the
 * province or city chosen earlier. It then either shows a choice dialog (DealChoiceCity, then
 * ShowNamechoice) or auto-selects a sole option (returnCityForId). A choice is stored in
 * provinceId, cityId or cityDisrictId and sent through a new BabyObservable to the Context. Those
 * ids persist across calls, so cities are listed only after a province is picked, and counties
 * only after a city.
 */
package com.evrevia.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evrevia.android.R;
import com.evrevia.android.model.Address;
import com.evlero.file.IniReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAddressUtil {
	private Context mContext;// 加载的界面对象
	/**
	 * Ids of the current picks; each lower level filters records by the id of the level above it.
	 */
	private String cityId, cityDisrictId, provinceId;// 保存的选中的Id值
	private String[] CityNamestr = null;
	private List<Address> mCityAddress, mCountyAddress, mMealAddress;
	/**
	 * The first element is the resource id of the spinner being served; each read method replaces
	 * this with the list it receives.
	 */
	private List<Integer> list;

	public ChangeAddressUtil(Context mContext) {
		super();
		this.mContext = mContext;
		mMealAddress = new ArrayList<Address>();
		mCityAddress = new ArrayList<Address>();
		mCountyAddress = new ArrayList<Address>();
		list = new ArrayList<Integer>();
	}

	/**
	 * 处理数据
	 * 
	 * @param list
	 *            id集合(0代表3个下拉框id中的哪个)
	 * @param TitleValue
	 *            配置文件的title信息
	 * @param ReadIndex
	 *            配置文件key值
	 */
	public void DealChoiceCity(List<Integer> list, String TitleValue, String ReadIndex) {
		this.list = list;
		// A null or empty section or key stops with a toast before the file is opened.
		if (TitleValue == null || ReadIndex == null || TitleValue.equals("") || ReadIndex.equals("")) {
			Toast.makeText(mContext, "配置文件中不存在该城市信息", Toast.LENGTH_SHORT).show();
			return;
		}

		String ReadResult = "";
		JSONArray jarray = null;
		try {
			IniReader reader = new IniReader("SysHHJCityInfo.ini", TitleValue, ReadIndex, mContext);
			ReadResult = reader.getValue(TitleValue, ReadIndex);
			if (ReadResult == null) {
				Toast.makeText(mContext, "读取城市配置文件信息失败", Toast.LENGTH_SHORT).show();
			} else {
				jarray = new JSONArray(ReadResult);
				int len = jarray.length();
				if (len > 0) {
					// Clearing happens only for a non-empty array, so an empty result keeps the
					// previous lists, and no dialog is shown.
					mMealAddress.clear();
					mCityAddress.clear();
					mCountyAddress.clear();
					CityNamestr = null;
					for (int i = 0; i < len; i++) {
						Address address = new Address();
						JSONObject objTmp = jarray.getJSONObject(i);

						address.setId(objTmp.optString("area_id"));
						address.setName(objTmp.optString("area_name"));
						address.setPid(objTmp.optString("parent_id"));
						address.setSort(objTmp.optString("sort"));

						// Example: with provinceId "11" and spinner2 clicked, a record with
						// parent_id "11" goes to the city list. Any record that matches no rule
						// lands in mMealAddress, and when spinner1 is clicked, that means every
						// record.
						if (provinceId != null && !provinceId.equals("") && address.getPid().equals(provinceId) && list.get(0) == R.id.spinner2)
							mCityAddress.add(address);// 保存所选省份下的城市
						else if (cityId != null && !cityId.equals("") && address.getPid().equals(cityId) && list.get(0) == R.id.spinner3)
							mCountyAddress.add(address);
						else
							mMealAddress.add(address);
					}
					// Any parse or read failure is caught below: no picker appears, and the user
					// is told.
					ShowNamechoice();
				}
			}
		} catch (Exception e) {
			// Errors from the reader, the JSON parsing or ShowNamechoice all end in this same
			// toast.
			Toast.makeText(mContext, "读取城市配置文件信息失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 显示3个下拉框中的文本数据
	 */
	public void ShowNamechoice() {
		// Declared final so the click listener answers for the spinner that opened the dialog.
		final int clickID = list.get(0);// 点击哪个下拉框
		if (clickID == R.id.spinner1) 
			GetCityName(mMealAddress);
		else if (clickID == R.id.spinner2) 
			GetCityName(mCityAddress);
		else if (clickID == R.id.spinner3)
			GetCityName(mCountyAddress);
		// CityNamestr stays null when the chosen list is empty or clickID matches no spinner,
		// which gives the failure toast instead of an empty dialog.
		if (CityNamestr != null && CityNamestr.length > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(CityNamestr, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog index which matches the list that filled CityNamestr, so
					// get(which) is the tapped record; observers receive the spinner id, the
					// chosen id and its name.
					BabyObservable observable = new BabyObservable();
					if (clickID == R.id.spinner1) {
						provinceId = mMealAddress.get(which).getId();
						// The cast throws ClassCastException unless the Context implements
						// Observer.
						observable.addObserver((Observer) mContext);
						observable.deliveryByClass(clickID,provinceId,mMealAddress.get(which).getName());
					} else if (clickID == R.id.spinner2) {
						cityId = mCityAddress.get(which).getId();
						observable.addObserver((Observer) mContext);
						observable.deliveryByClass(clickID,cityId,mCityAddress.get(which).getName());
						// Choosing a new city drops the earlier district id.
						cityDisrictId = null;
					} else if (clickID == R.id.spinner3) {
						cityDisrictId = mCountyAddress.get(which).getId();
						observable.addObserver((Observer) mContext);
						observable.deliveryByClass(clickID,cityDisrictId,mCountyAddress.get(which).getName());
					}
				}
			}).show();

		} else 
			Toast.makeText(mContext, "城市选项列表信息读取失败!",Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取所有地址的名称
	 * 
	 * @param Address
	 */
	public void GetCityName(List<Address> Address) {
		// A null or empty input leaves CityNamestr unchanged; callers reset it to null beforehand.
		if (Address != null && Address.size() > 0) {
			CityNamestr = new String[Address.size()];
			for (int i = 0; i < Address.size(); i++) {
				CityNamestr[i] = Address.get(i).getName();
			}
		}
	}
	
	/**
	 * 读取配置文件，若对应下拉框只有一个选项则直接选中
	 */
	public void returnCityForId(List<Integer> list, String TitleValue, String ReadIndex){
		// Reads and splits the records like DealChoiceCity but shows nothing; a level is picked
		// only when it holds exactly one record, such as a single city under the chosen province.
		this.list = list;
		if (TitleValue == null || ReadIndex == null || TitleValue.equals("") || ReadIndex.equals("")) {
			Toast.makeText(mContext, "配置文件中不存在该城市信息", Toast.LENGTH_SHORT).show();
			return;
		}
		String ReadResult = "";
		JSONArray jarray = null;
		try {
			IniReader reader = new IniReader("SysHHJCityInfo.ini", TitleValue, ReadIndex, mContext);
			ReadResult = reader.getValue(TitleValue, ReadIndex);
			if (ReadResult == null) {
				Toast.makeText(mContext, "读取城市配置文件信息失败", Toast.LENGTH_SHORT).show();
			} else {
				jarray = new JSONArray(ReadResult);
				int len = jarray.length();
				if (len > 0) {
					mMealAddress.clear();
					mCityAddress.clear();
					mCountyAddress.clear();
					CityNamestr = null;
					for (int i = 0; i < len; i++) {
						Address address = new Address();
						JSONObject objTmp = jarray.getJSONObject(i);

						address.setId(objTmp.optString("area_id"));
						address.setName(objTmp.optString("area_name"));
						address.setPid(objTmp.optString("parent_id"));
						address.setSort(objTmp.optString("sort"));

						if (provinceId != null && !provinceId.equals("") && address.getPid().equals(provinceId) && list.get(0) == R.id.spinner2)
							mCityAddress.add(address);// 保存所选省份下的城市
						else if (cityId != null && !cityId.equals("") && address.getPid().equals(cityId) && list.get(0) == R.id.spinner3)
							mCountyAddress.add(address);
						else
							mMealAddress.add(address);
					}
					final int clickID = list.get(0);// 点击哪个下拉框
					BabyObservable observable = new BabyObservable();
					if (clickID == R.id.spinner1) {
						// Two or more options, or none, leave the ids unchanged and notify nobody.
						if (mMealAddress.size()==1) {
							provinceId = mMealAddress.get(0).getId();
							observable.addObserver((Observer) mContext);
							observable.deliveryByClass(clickID,provinceId,mMealAddress.get(0).getName());
						}
					} else if (clickID == R.id.spinner2) {
						if (mCityAddress.size()==1) {
							cityId = mCityAddress.get(0).getId();
							observable.addObserver((Observer) mContext);
							observable.deliveryByClass(clickID,cityId,mCityAddress.get(0).getName());
							cityDisrictId = null;
						}
					} else if (clickID == R.id.spinner3) {
						if (mCountyAddress.size()==1) {
							cityDisrictId = mCountyAddress.get(0).getId();
							observable.addObserver((Observer) mContext);
							observable.deliveryByClass(clickID,cityDisrictId,mCountyAddress.get(0).getName());
						}
					}
				}
			}
		} catch (IOException e) {
			// Only IOException and JSONException are caught here; they are printed, with no toast.
			e.printStackTrace();
		} catch (JSONException ejson) {
			ejson.printStackTrace();
		}
	}
}
