/*
 * Process-wide singleton map from a caller-chosen name to an open Activity; putting the same name
 * twice keeps only the later activity. The String overload of removeActivity only forgets an
 * entry, while the Activity overload and both close methods also call finish on what they drop.
 */
package com.evrevia.android.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 打开的界面，按类的简单名称保存，用于关闭单个、全部或除首页外的全部界面。
 */
public class ActivityTaskManager {
	private static ActivityTaskManager instance = new ActivityTaskManager();

	private final HashMap<String, Activity> activityMap = new HashMap<String, Activity>();

	private ActivityTaskManager() {
	}

	public static ActivityTaskManager getInstance() {
		return instance;
	}

	public void putActivity(String name, Activity activity) {
		activityMap.put(name, activity);
	}

	/**
	 * 只移除记录，不关闭界面（界面销毁时调用）
	 */
	public void removeActivity(String name) {
		activityMap.remove(name);
	}

	/**
	 * 移除记录并关闭该界面
	 */
	public void removeActivity(Activity activity) {
		// Matched by identity over the values, so every name mapped to this activity is dropped;
		// finish is called even when the activity was never listed.
		Iterator<Activity> it = activityMap.values().iterator();
		while (it.hasNext()) {
			if (it.next() == activity) {
				it.remove();
			}
		}
		activity.finish();
	}

	public boolean containsName(String name) {
		return activityMap.containsKey(name);
	}

	/**
	 * 关闭所有界面
	 */
	public void closeAllActivity() {
		// Snapshot first, then clear, so the loop that finishes activities walks a copy rather
		// than the map itself.
		ArrayList<Activity> activities = new ArrayList<Activity>(activityMap.values());
		activityMap.clear();
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/**
	 * 关闭除指定名称外的所有界面
	 */
	public void closeAllActivityExceptOne(String name) {
		// Keys are copied so entries can be removed inside the loop; with a null name nothing is
		// kept, since equals(null) is false for every key.
		ArrayList<String> names = new ArrayList<String>(activityMap.keySet());
		for (String key : names) {
			if (!key.equals(name)) {
				activityMap.remove(key).finish();
			}
		}
	}
}
