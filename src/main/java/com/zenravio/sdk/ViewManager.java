/*
 * Keeps a back stack of views for one activity. viewList holds every view registered with addView,
 * and visibilityList holds the order in which views were shown, with only its last entry meant to
 * be visible. showView pushes a new view or trims the stack down to one already in it. popView and
 * showHeadView finish the activity and clear everything when the stack runs out. The lists and the
 * instance are static, so clear is what lets getInstance bind to a new activity.
 */
package com.zenravio.sdk;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewManager {

	private static final String TAG = ViewManager.class.getSimpleName();

	private static ViewManager _this;	//单例
	private static List<View> visibilityList = Collections.synchronizedList(new ArrayList<View>());	// 带显示方式的视图列表
	private static List<View> viewList = new ArrayList<View>();	// 所有视图列表

	private Activity activity;

	// 私有化构造函数
	private ViewManager(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only the first caller's activity is kept; later calls return the same instance until clear
	 * resets it.
	 */
	public synchronized static ViewManager getInstance(Activity activity) {
		if(_this == null) {
			_this = new ViewManager(activity);
		}
		return _this;
	}

	// 隐藏视图
	public void hide() {
		// Only views passed to addView are hidden; a view shown but never added stays visible.
		for(View tmp : viewList) {
			tmp.setVisibility(View.GONE);
		}
	}

	// 显示视图方式
	private void show(View v) {
		visibilityList.add(v);
		// 首次隐藏其他的
		hide();
		v.setVisibility(View.VISIBLE);
	}
	
	public View getViewInstance(Class cls) {
		View result = null;
		for(View v : viewList) {
			// Matching is by simple class name, and the first registered view of that class wins.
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
			// The loop removes from the top down to just above the target, so with the stack
			// [A,B,C], showView(A) removes C and then B.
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
		// Popping needs at least two entries; with one or none left, the activity is finished
		// instead.
		if(visibilityList.size() > 1) {
			int size = visibilityList.size()-1;
			View v = visibilityList.get(size);
			removeView(v);
			showHeadView(); // 并且展示新的视图头
		}else if(activity != null){	// 退出Activity


            activity.finish();

            clear();
		}
	}
	
	// 显示顶端视图
	public void showHeadView() {
		hide();
		if(!visibilityList.isEmpty()) {
			int size = visibilityList.size()-1;
			View v = visibilityList.get(size);
			v.setVisibility(View.VISIBLE);
		} else if(activity != null) {	// 退出Activity


            activity.finish();

            clear();
		}
	}

	// 移除视图
	public void removeView(View v) {
		visibilityList.remove(v);
		v.setVisibility(View.GONE);
	}
	
	public View getActivatedView() {
		View activatedView = null;
		if(visibilityList.size() > 0) {
			int size = visibilityList.size()-1;
			activatedView = visibilityList.get(size);
		}
		return activatedView;
	}
	
	public int getVisibilitySize() {
		return visibilityList.size();
	}

	public void addView(final View v) {
		viewList.add(v);
	}

    public void clear() {
        visibilityList.clear();
        viewList.clear();
        _this = null;
    }
}
