package com.zenravio.sdk;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewStack {

	private static final String TAG = ViewStack.class.getSimpleName();

	private static ViewStack instance;	//单例
	private static List<View> visibilityList = Collections.synchronizedList(new ArrayList<View>());	// 带显示方式的视图列表
	private static List<View> viewList = new ArrayList<View>();	// 所有视图列表

	/** Activity */
	private Activity activity;

	/** 私有化构造函数 */
	private ViewStack(Activity activity) {
		this.activity = activity;
	}

	/** 获取单例 */
	public synchronized static ViewStack getInstance(Activity activity) {
		if(instance == null) {
			instance = new ViewStack(activity);
		}
		return instance;
	}

	/** 全部隐藏 */
	public void hideAll() {
		for(View tmp : viewList) {
			tmp.setVisibility(View.GONE);
		}
	}

	/** 显示视图 */
	public void show(View v) {
		visibilityList.add(v);
		// 首次隐藏其他的
		hideAll();
		v.setVisibility(View.VISIBLE);
	}

	/** 根据类名获取视图实例 */
	public View getViewInstance(Class cls) {
		View result = null;
		for(View v : viewList) {
			if(v.getClass().getSimpleName().equals(cls.getSimpleName())) {
				result = v;
				break;
			}
		}
		return result;
	}

	// 显示视图
	public void showView(View v) {
		int index = visibilityList.indexOf(v);
		if(index >= 0) {	// 存在
			for (int i = visibilityList.size()-1; i > index; i--) {
				View temp = visibilityList.get(i);
				removeView(temp);
			}
			v.setVisibility(View.VISIBLE);
		} else {
			show(v);
		}
	}
	
	// 弹出当前视图
	public void popView() {
		if(visibilityList.size() > 1) {
			int size = visibilityList.size()-1;
			View v = visibilityList.get(size);
			removeView(v);
			showHeadView(); // 并且展示新的视图头
		}else if(activity != null){	// 退出Activity
			activity.finish();
        }
	}
	
	// 显示顶端视图
	public void showHeadView() {
		hideAll();
		if(!visibilityList.isEmpty()) {
			int size = visibilityList.size()-1;
			View v = visibilityList.get(size);
			v.setVisibility(View.VISIBLE);
		} else if(activity != null) {	// 退出Activity
            activity.finish();
        }
	}

	// 移除视图
	public void removeView(View v) {
		visibilityList.remove(v);
		v.setVisibility(View.GONE);
	}

	/** 判断有单个视图 */
	public static boolean hasSingleView() {
		return visibilityList.size() == 1;
	}

	/** 添加所有视图 */
	public void addView(final View v) {
		viewList.add(v);
	}

	/** 清空所有 */
	public void clear() {
		visibilityList.clear();
		viewList.clear();
		instance = null;
	}
}
