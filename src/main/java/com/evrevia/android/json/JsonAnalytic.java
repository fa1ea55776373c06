/*
 * Turns JSON text from the server and from a bundled asset into model objects. Story lists and
 * activity announcements are parsed from strings, and login data from an existing JSONObject; each
 * of these returns null when parsing fails instead of throwing. City lookup reads the address.json
 * asset on every call and flattens municipalities, provinces and their cities into one list
 * through the shared record converter. It then returns the first entry whose name overlaps the
 * requested one.
 */
package com.evrevia.android.json;

import android.content.Context;

import com.evrevia.android.model.ActivityAnnouncementModel;
import com.evrevia.android.model.CityCenter;
import com.evrevia.android.model.FoodieStory;
import com.evrevia.android.model.TencentLoginData;
import com.evrevia.android.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnalytic {

	/**
	 * @param json
	 * @return ArrayList<FoodieStory>
	 */
	public static ArrayList<FoodieStory> getFoodieStoryList(String json) {
		//转化Json在转化为ArrayList<FoodieStory>
		ArrayList<FoodieStory> mfoodiestorys = new ArrayList<FoodieStory>();
		try {
			// Text that is not a JSON array throws here, and so does a missing required field in
			// any element; the catch below turns either case into a null result rather than a
			// partial list.
			JSONArray array = new JSONArray(json);
			int len = array.length();

			if (len != 0 && !array.equals("")) {
				mfoodiestorys.clear();
				for (int i = 0; i < len; i++) {
					FoodieStory foodiesto = new FoodieStory();
					JSONObject temp = array.getJSONObject(i);
					foodiesto.setFoodieStr(temp.getString("text"));
					foodiesto.setImgUri(temp.getString("img"));
					foodiesto.setId(temp.getString("id"));
					// rank is read with optInt, so a missing rank becomes 0, while the other four
					// fields are required.
					foodiesto.setRank(temp.optInt("rank"));
					foodiesto.setFood_name(temp.getString("food_name"));
					mfoodiestorys.add(foodiesto);
				}
			} else {
				// An empty array leaves the list empty and only prints a console message.
				System.out.println("\u6211\u505a\u5230\u8fd9\u91cc\u4e86\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
			}
		} catch (Exception e) {
			mfoodiestorys = null;
		}
		return mfoodiestorys;

	}

	/**
	 * 根据cityCenter 文件 返回省--城市对象
	 * 
	 * @param cityName
	 * @return CityCenter
	 * @throws Exception
	 */
	public static CityCenter getCityCenterName(String cityName,Context _context)
			throws Exception {
		//转化为ArrayList<CityCenter> 在遍历判断是否包含 值
		ArrayList<CityCenter> cityCenterArray = findCityCenterDataArrayList(_context);

		// Names match by substring in either direction, so the query "Shanghai" matches an entry
		// named "Shang" and the reverse also holds; entries are checked in file order and the
		// first hit wins.
		for (int i = 0; i < cityCenterArray.size(); i++) {
			CityCenter center = cityCenterArray.get(i);

			if (center.getN().contains(cityName)
					|| cityName.contains(center.getN())) {
				return center;
			}
		}
		// A name that overlaps no entry gives null.
		return null;
	}

	private static ArrayList<CityCenter> findCityCenterDataArrayList(Context _context)
			throws IOException, JSONException {
		// The asset is read and parsed again on every lookup; nothing is kept between calls.
		String jsonString = AndroidUtil.readTextFile(_context.getResources()
				.getAssets().open("address.json"));

		ArrayList<CityCenter> cityCenters = new ArrayList<CityCenter>();
		JSONObject jsoncitys = new JSONObject(jsonString);

		JSONArray municipalitiesArray = jsoncitys
				.getJSONArray("municipalities");
		
		if (null != municipalitiesArray) {

			for (int i = 0; i < municipalitiesArray.length(); i++) {
				JSONObject jsonmunicipalitiesCity = municipalitiesArray
						.getJSONObject(i);
				cityCenterJson(cityCenters, jsonmunicipalitiesCity);
			}
		}
		// The list holds all municipalities first, then each province followed directly by its own
		// cities.
		JSONArray provinces = jsoncitys.getJSONArray("provinces");

		if (null != provinces) {

			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				cityCenterJson(cityCenters, province);
				// optJSONArray makes cities optional, so a province without them adds only itself.
				JSONArray cityArray = province.optJSONArray("cities");

				if (null != cityArray) {
					for (int j = 0; j < cityArray.length(); j++) {
						JSONObject city = cityArray.getJSONObject(j);
						cityCenterJson(cityCenters, city);
					}
				}
			}

		} else {
			return cityCenters;
		}

		return cityCenters;
	}

	/**
	 * 转成CityCenter 对象
	 * 
	 * @param cityCenters
	 * @param province
	 * @throws JSONException
	 * @return void
	 */
	private static void cityCenterJson(ArrayList<CityCenter> cityCenters,
			JSONObject province) throws JSONException {
		CityCenter cityCenter = new CityCenter();
		cityCenter.setN(province.getString("n"));

		// g holds "lon,lat|zoom". For "116.4,39.9|10", the text before the last comma gives lon
		// "116.4", the text up to the first bar gives lat "39.9", and the rest parses to zoom 10.
		String location = province.getString("g");
		String lon = location
				.substring(0, location.lastIndexOf(","));
		String lat = location.substring(location.lastIndexOf(",") + 1,
				location.indexOf("|"));
		int zoom = Integer.parseInt(location.substring(location
				.indexOf("|") + 1));

		cityCenter.setLat(lat);
		cityCenter.setLon(lon);
		cityCenter.setZoom(zoom);

		cityCenters.add(cityCenter);
	}

	/**
	 * 腾讯 oAuth 登录数据解析
	 * 
	 * @param jsonobj
	 * @return TencentLoginData
	 */

	public static TencentLoginData getTqqJson(JSONObject jsonobj) {
		TencentLoginData data = new TencentLoginData();
		if (null != data) {
			try {
				// All three fields are required; if any one is missing, the whole result is null.
				data.setExpires_in(jsonobj.getString("expires_in"));
				data.setAccess_token(jsonobj.getString("access_token"));
				data.setOpenid(jsonobj.getString("openid"));
			} catch (JSONException e) {
				data = null;
			}
		} else {
			data = null;
		}
		return data;
	}

	/**
	 * 活动解析
	 * 
	 * @param json
	 * @return ActivityAnnouncementModel
	 */
	public static ActivityAnnouncementModel getActivityAnnouncement(String json) {
		ActivityAnnouncementModel model = new ActivityAnnouncementModel();
		try {
			// Malformed text, or any of the five keys missing, returns null instead of a partly
			// filled model.
			JSONObject o = new JSONObject(json);
			model.setWebActivityImg(o.getString("web_activity_img"));
			model.setRelateContent(o.getString("relate_content"));
			model.setAwardWay(o.getString("award_way"));
			model.setAppDown(o.getString("app_download_link"));
			model.setActivityName(o.getString("activity_name"));
		} catch (JSONException e) {
			model = null;
		}
		return model;

	}

}
