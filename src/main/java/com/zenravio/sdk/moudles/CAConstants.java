/*
 * Holds SDK-wide settings as mutable static fields that initParams fills from string resources,
 * each looked up by name in the host app's package. Fields declared as arrays come from
 * comma-separated resource values, so one resource can list several endpoints; the rest are read
 * as single strings. initParams must run before any of these fields is read, because until then
 * the URL and path fields are null.
 */
package com.zenravio.sdk.moudles;

import android.app.Activity;

public class CAConstants {
	public static String Agent = "None";
	public static String Channel = "None";
	/**
	 * Starts as landscape until some other code reassigns it.
	 */
	public static int CURRENT_SCREEN_TYPE = ScreenType.SCREEN_LAND;
	public static final boolean FULL_SCREEN = true; // 全屏
	public static int PAY_TYPE_ALIPAY_CODE = 1;
	public static final int PAY_TYPE_ALIPAY = 2;
	public static int PAY_TYPE_WEIXIN = 3;
	public static int PAY_TYPE_CARDPAY = 4;
	public static int PAY_TYPE_UnionPay = 5;
	public static String[] URL_CA, URL_getEmailCode, URL_emailResetPwd, URL_PayToken, URL_Pay;
	public static String URL_Realname, URL_Realname_gameId, URL_listenCrash;
	public static String[] URL_log_common, URL_log_active, URL_log_reglogin, URL_log_login, URL_log_create_role,
	URL_log_levelup, URL_log_recharge;
	public static String DIR_data, FILE_data_acc;
	public static String URL_userCenter;
	public static String PAY_Alpha;
	public static String URL_Pay_wxh5;
	public static String URL_Pay_wxh5_Referer;
	public static String CA_game_name;
	public static String URL_web_realName;

	/**
	 * Every resource name listed here must exist as a string resource, or the lookup throws and
	 * the fields after it stay unset.
	 */
	public static void initParams(Activity ac) {
		// split(",") turns "a,b" into {"a","b"}, and a value with no comma gives a one-element
		// array.
		URL_CA = getString(ac, "URL_CA", "string").split(",");
		URL_PayToken = getString(ac, "URL_PayToken", "string").split(",");
		URL_Pay = getString(ac, "URL_Pay", "string").split(",");
		URL_Realname = getString(ac, "URL_Realname", "string");
		URL_Realname_gameId = getString(ac, "URL_Realname_gameId", "string");
		URL_listenCrash = getString(ac, "URL_listenCrash", "string");
		URL_log_common = getString(ac, "URL_log_common", "string").split(",");
		URL_log_active = getString(ac, "URL_log_active", "string").split(",");
		URL_log_reglogin = getString(ac, "URL_log_reglogin", "string").split(",");
		URL_log_login = getString(ac, "URL_log_login", "string").split(",");
		URL_log_create_role = getString(ac, "URL_log_create_role", "string").split(",");
		URL_log_levelup = getString(ac, "URL_log_levelup", "string").split(",");
		URL_log_recharge = getString(ac, "URL_log_recharge", "string").split(",");
		URL_getEmailCode = getString(ac, "URL_getEmailCode", "string").split(",");
		URL_emailResetPwd = getString(ac, "URL_emailResetPwd", "string").split(",");
		DIR_data = getString(ac, "DIR_data", "string");
		FILE_data_acc = getString(ac, "FILE_data_acc", "string");
		URL_userCenter = getString(ac, "URL_userCenter", "string");
		// Read from the resource named pay_bg_alpha, not from a resource named after the field.
		PAY_Alpha = getString(ac, "pay_bg_alpha", "string");
		URL_Pay_wxh5 = getString(ac, "URL_Pay_wxh5", "string");
		URL_Pay_wxh5_Referer = getString(ac, "URL_Pay_wxh5_Referer", "string");
		// Wraps the game name in title marks, so a name X becomes 《X》.
		CA_game_name = "《"+getString(ac, "app_name_cn", "string")+"》";
		URL_web_realName = getString(ac, "URL_web_realName", "string");
		// Also fills a static field of another class, so that class relies on this method having
		// run.
		com.zenravio.sdk.utils.HttpPostcy.reqPayOrder = getString(ac, "URL_reqPayOrder", "string").split(",");
	}

	// 按名称和类型查找资源，返回其字符串
	public static String getString(Activity ac, String id, String type) {
		// getIdentifier returns 0 when no resource matches, and getString(0) then throws
		// Resources.NotFoundException.
		int i = ac.getResources().getIdentifier(id, type, ac.getPackageName());
		return ac.getString(i);
	}
}
