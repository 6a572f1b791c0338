/*
 * Process-wide registry of live activities keyed by a string. Activities register and remove
 * themselves by key, and finishAll finishes every registered activity that is not already
 * finishing and then empties the map.
 */
package com.zenravio.sdk.manage;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * <p>Description: Activity管理器</p>
 *
 */
public final class ActivityManager {

	private static ActivityManager instance = null;
	private HashMap<String, Activity> activityMap = null;

	private ActivityManager() {
		activityMap = new HashMap<String, Activity>();
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * Returns the activity previously stored under key, or null; a second put with the same key
	 * replaces the first entry.
	 */
	public final Activity putActivity(String key, Activity activity) {
		return activityMap.put(key, activity);
	}

	public final void finishAll() {
		Activity value = null;
		Iterator<String> iterator = activityMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			value = activityMap.get(key);
			if (value != null && !value.isFinishing()) {
				value.finish();
			}
		}

		// Cleared after the loop rather than removed inside it, so the key-set iterator is never
		// disturbed.
		activityMap.clear();
	}
	public final void remove(String key) {
		activityMap.remove(key);
	}
}
