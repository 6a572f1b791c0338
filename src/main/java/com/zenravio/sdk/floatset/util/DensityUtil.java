package com.zenravio.sdk.floatset.util;

import android.content.Context;

import com.zenravio.sdk.utils.ScreenUtils;

public class DensityUtil {
	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		return ScreenUtils.dip2px(context, dpValue);
	}
}
