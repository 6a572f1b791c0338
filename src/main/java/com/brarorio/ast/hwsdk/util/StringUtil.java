/*
 * Static helpers for blank checks, resource-based string formatting and wrapping a value in a red
 * HTML font tag.
 */
package com.brarorio.ast.hwsdk.util;

import android.content.Context;

import com.brarorio.ast.hwsdk.activity.BaseActivity;

public class StringUtil {
	public static boolean isEmpty(String content) {
		// Null, empty and whitespace-only strings all count as empty; for example "  " trims to ""
		// and returns true.
		if (content == null) 
			return true;
		if("".equals(content.trim()))
			return true;
		return false;
		
	}
	
	public static String format(Context context, String resName, Object... params){
		String format = context.getResources().getString(BaseActivity.getResIdByName(context,"string",resName));
		return String.format(format, params);	
	}
	public static String redFontString(Object content){
		StringBuilder sb=new StringBuilder();
		sb.append("<font color='#D11301'>");
		sb.append(content);
		sb.append("</font>");
		return sb.toString();
	}
}
