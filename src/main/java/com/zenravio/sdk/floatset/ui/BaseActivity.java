/*
 * Base activity that holds an optional title view and shows or removes it from layout;
 * setTitleViewVisible does nothing until setTitleView has supplied a view.
 */
package com.zenravio.sdk.floatset.ui;

import android.app.Activity;
import android.view.View;

/**
 * 基础的Activity,包含了通用的行为<BR/>
 * 1、更新标题<BR />
 */
public class BaseActivity extends Activity {

	private static final String simpleName = BaseActivity.class.getSimpleName();
	private View titleView;
	
	/**
	 * 显示标题
	 * @param visible 是否显示
	 */
	public void setTitleViewVisible(boolean visible){
		if(titleView!=null){
			if(visible){
				titleView.setVisibility(View.VISIBLE);
			}else{
				// GONE rather than INVISIBLE, so the hidden title also gives up its layout space.
				titleView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置标头的View
	 * @param titleView
	 */
	public void setTitleView(View titleView){
		this.titleView = titleView;
	}
}
