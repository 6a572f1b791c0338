/*
 * Sends the SDK's account requests to remote HTTP endpoints: login, mobile login, guest and
 * third-party login, registration, verification codes, password reset, real-name checks and pay
 * tokens. initparams must run first, because every request method except the two real-name calls
 * reads its fields from the shared static params map. Each method builds a token, usually the MD5
 * of its fields plus a timestamp in seconds, and URL-encodes most values into a query string.
 * tryHttpRequestList posts it to each candidate base URL in turn. paseXml then flattens the XML
 * reply into a name-to-text map, which is null on an empty or unparsable reply.
 */
package com.zenravio.sdk.caui;

import android.content.Context;
import android.util.Base64;

import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.MD5Util;
import com.zenravio.sdk.utils.RegUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Http_CA {
	/**
	 * Shared request fields keyed by name, such as appid, agent, channel, os, deviceid, username
	 * and password. Each initparams call that passes the length check replaces the whole map, and
	 * every request method reads from it.
	 */
	public static Map<String, String> params;

	private final static String TAG = "SdkInvoker";
	/**
	 * Set by http_login to "mobile" or "username", showing which login route produced the last
	 * result.
	 */
	public static String LoginType = "";

	/**
	 * keys is read as alternating key, value pairs, so { "appid", "7", "os", "android" } gives two
	 * entries. An odd count logs and returns before params is touched, leaving any earlier map in
	 * place. Pairs from exkeys are put after those from keys, so a repeated key takes the exkeys
	 * value.
	 */
	public static void initparams(String[] keys, String... exkeys) {
		if (keys.length % 2 != 0) {
			LogUtil.debug(TAG, "CA initparams, args.length错误");
			return;
		}
		params = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i += 2) {
			String key = keys[i];
			String value = keys[i + 1];
			params.put(key, value);
		}

		if (exkeys != null) {
			for (int i = 0; i < exkeys.length; i += 2) {
				String key = exkeys[i];
				String value = exkeys[i + 1];
				LogUtil.debug(TAG, key + ":" + value);

				params.put(key, value);
			}
		}

	}

	/**
	 * Chooses the route from whether params' username matches RegUtil's mobile pattern. A
	 * mobile-looking name is first sent to login/mobilelogin, and that result is returned unless
	 * its ret element is "626". A name that is not a mobile number goes straight to login/login.
	 */
	public static Map<String, String> http_login(Context context) {
		String username = params.get("username");
		if (RegUtil.pattern_mobile(username)) {
			LoginType = "mobile";
			Map<String, String> maps = http_mobiel_login(context);
			// A null map means no endpoint answered or the reply was not XML, so the username
			// route is not tried.
			if (maps == null) {
				return null;
			}
			String ret = maps.get("ret");
			// "626" from the mobile login falls back to the username login
			if (!"626".equalsIgnoreCase(ret)) {
				return maps;
			}
			LoginType = "username";

		} else {
			LoginType = "username";
		}

		String password = params.get("password");
		String appid = params.get("appid");
		String agent = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		// Seconds since the epoch, as a decimal string, shared by the token and the query so both
		// carry the same value.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		// The token is hashed over the raw field values before any URL encoding, in the fixed
		// order appid, agent, channel, os, deviceid, timestamp, username, password.
		String md5 = MD5Util.nativeMD5(context, appid + agent + channel + os
				+ deviceid + timestamp + username + password);
		LogUtil.debug(TAG, "token:" + appid + agent + channel + os + deviceid
				+ timestamp + username);
		LogUtil.debug(TAG, "md5:" + md5);

		// Encoding happens only after hashing, so the token stays computed over the unencoded
		// text.
		agent = URLEncoder.encode(agent);
		channel = URLEncoder.encode(channel);
		os = URLEncoder.encode(os);
		deviceid = URLEncoder.encode(deviceid);
		password = URLEncoder.encode(password);
		md5 = URLEncoder.encode(md5);
		String httpParams = "appid=" + appid + "&agent=" + agent + "&channel="
				+ channel + "&os=" + os + "&deviceid=" + deviceid
				+ "&timestamp=" + timestamp + "&username=" + username
				+ "&password=" + password + "&token=" + md5;

		String[] urlArr = CAConstants.URL_CA;

		String result = tryHttpRequestList(urlArr, "login/login",
				httpParams, 10000);
		return paseXml(result);

	}

	/**
	 * Matches http_login's username route except that the username is sent as mobile and the path
	 * is login/mobilelogin.
	 */
	public static Map<String, String> http_mobiel_login(Context context) {
		String appid = params.get("appid");
		String agent = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String mobile = params.get("username");
		String password = params.get("password");
		String md5 = MD5Util.nativeMD5(context, appid + agent + channel + os
				+ deviceid + timestamp + mobile + password);
		LogUtil.debug(TAG, "token:" + appid + agent + channel + os + deviceid
				+ timestamp + mobile);
		LogUtil.debug(TAG, "md5:" + md5);
		agent = URLEncoder.encode(agent);
		channel = URLEncoder.encode(channel);
		os = URLEncoder.encode(os);
		deviceid = URLEncoder.encode(deviceid);
		password = URLEncoder.encode(password);
		md5 = URLEncoder.encode(md5);
		String httpParams = "appid=" + appid + "&agent=" + agent + "&channel="
				+ channel + "&os=" + os + "&deviceid=" + deviceid
				+ "&timestamp=" + timestamp + "&mobile=" + mobile
				+ "&password=" + password + "&token=" + md5;

		String[] urlArr = CAConstants.URL_CA;
		String result = tryHttpRequestList(urlArr,
				"login/mobilelogin", httpParams, 10000);
		return paseXml(result);
	}

	/**
	 * Unlike the login calls, this token uses plain MD5 over mail, timestamp, gid and a local key,
	 * and the time goes out as time rather than timestamp. The reply is returned as the raw
	 * string, not parsed.
	 */
	public static String http_getEmailCode(Context context, String mail) {
		String key = "YOUR_USER_CENTER_CLIENT_KEY";
		String gid = "18";
		String agent = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String md5 = MD5Util.MD5(mail + timestamp + gid + key);
		LogUtil.debug(TAG, "token:" + mail + timestamp + gid);
		LogUtil.debug(TAG, "md5:" + md5);
		agent = URLEncoder.encode(agent);
		channel = URLEncoder.encode(channel);
		os = URLEncoder.encode(os);
		deviceid = URLEncoder.encode(deviceid);
		mail = URLEncoder.encode(mail);
		md5 = URLEncoder.encode(md5);
		String httpParams = "gid=" + gid + "&agent=" + agent + "&channel="
				+ channel + "&os=" + os + "&deviceid=" + deviceid + "&time="
				+ timestamp + "&mail=" + mail + "&token=" + md5;

		return tryHttpRequestList(CAConstants.URL_getEmailCode, "",
				httpParams, 10000);

	}

	/**
	 * Rather than sending separate fields, the whole query string is Base64-encoded, URL-encoded
	 * and sent as the single data parameter. The target is code_url with the Base64 of the game
	 * name appended, URL-encoded so that Base64 characters such as '+', '/', '=' and the line
	 * break from Base64.DEFAULT survive in the URL.
	 */
	public static Map<String, String> http_getPhoneCode(Context context,
			String code_url, String number) {
		String key = "YOUR_SMS_SEND_KEY";
		String agent = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		// Token order is agent, channel, timestamp, number, then the key. os and deviceid are sent
		// but not hashed.
		String md5 = MD5Util.MD5(agent + channel + timestamp + number + key);
		LogUtil.debug(TAG, "token:" + agent + channel + timestamp + number);
		LogUtil.debug(TAG, "md5:" + md5);

		String httpParams = "agent=" + agent + "&channel=" + channel + "&os="
				+ os + "&deviceid=" + deviceid + "&timestamp=" + timestamp
				+ "&mobile=" + number + "&token=" + md5;

		httpParams = "data=" + URLEncoder.encode(base64encode(httpParams));

		String url_game_name = URLEncoder.encode(base64encode(CAConstants.CA_game_name));
		String[] urlArr = { code_url + url_game_name };

		String result = tryHttpRequestList(urlArr, "", httpParams, 10000);
		return paseXml(result);
	}

	/**
	 * The token covers agent, channel, os, appid, deviceid, number, code and the key. The
	 * timestamp goes into the query but not into the hash. The raw reply string is returned.
	 */
	public static String http_mobileRegister(Context context,
			String register_url, String number, String code) {
		String key = "YOUR_MOBILE_REGISTER_KEY";
		String agent = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		String appid = params.get("appid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String md5 = MD5Util.MD5(agent + channel + os + appid + deviceid
				+ number + code + key);
		LogUtil.debug(TAG, "token:" + agent + channel + timestamp + number);
		LogUtil.debug(TAG, "md5:" + md5);

		String httpParams = "agent=" + agent + "&channel=" + channel + "&os="
				+ os + "&deviceid=" + deviceid + "&timestamp=" + timestamp
				+ "&mobile=" + number + "&code=" + code + "&appid=" + appid
				+ "&token=" + md5;
		String url_gamename = URLEncoder.encode(base64encode(CAConstants.CA_game_name));
		String[] urlArr = { register_url + url_gamename };

		return tryHttpRequestList(urlArr, "", httpParams, 10000);
	}

	/**
	 * The token is the MD5 of mail, timestamp, gid, code, new password and key, all hashed before
	 * they are URL-encoded. The code is sent under the name coder.
	 */
	public static String http_emaiRestPwd(Context context,
			String mailNumber, String code, String newPwd) {
		String key = "YOUR_USER_CENTER_CLIENT_KEY";
		String gid = "18";
		String agent = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String md5 = MD5Util.MD5(mailNumber + timestamp + gid + code + newPwd
				+ key);
		LogUtil.debug(TAG, "token:" + mailNumber + timestamp + gid);
		LogUtil.debug(TAG, "md5:" + md5);
		agent = URLEncoder.encode(agent);
		channel = URLEncoder.encode(channel);
		os = URLEncoder.encode(os);
		deviceid = URLEncoder.encode(deviceid);
		mailNumber = URLEncoder.encode(mailNumber);
		md5 = URLEncoder.encode(md5);
		newPwd = URLEncoder.encode(newPwd);
		code = URLEncoder.encode(code);
		String httpParams = "gid=" + gid + "&agent=" + agent + "&channel="
				+ channel + "&os=" + os + "&deviceid=" + deviceid + "&time="
				+ timestamp + "&mail=" + mailNumber + "&coder=" + code
				+ "&pwd=" + newPwd + "&token=" + md5;

		return tryHttpRequestList(CAConstants.URL_emailResetPwd, "",
				httpParams, 10000);
	}

	/**
	 * Takes gid from CAConstants rather than a literal, and posts to pwd_url with the encoded game
	 * name appended, as the phone-code call does.
	 */
	public static String http_phoneResetPwd(Context context,
			String pwd_url, String number, String code, String pwd) {
		String key = "YOUR_USER_CENTER_CLIENT_KEY";
		String gid = CAConstants.URL_Realname_gameId;
		String agent = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String md5 = MD5Util
				.MD5(number + timestamp + gid + code + pwd + key);
		LogUtil.debug(TAG, "token:" + number + timestamp + gid);
		LogUtil.debug(TAG, "md5:" + md5);
		agent = URLEncoder.encode(agent);
		channel = URLEncoder.encode(channel);
		os = URLEncoder.encode(os);
		deviceid = URLEncoder.encode(deviceid);
		number = URLEncoder.encode(number);
		md5 = URLEncoder.encode(md5);
		pwd = URLEncoder.encode(pwd);
		code = URLEncoder.encode(code);

		String url_gamename = URLEncoder.encode(base64encode(CAConstants.CA_game_name));
		String[] urlArr = { pwd_url + url_gamename };

		String httpParams = "gid=" + gid + "&agent=" + agent + "&channel="
				+ channel + "&os=" + os + "&deviceid=" + deviceid + "&time="
				+ timestamp + "&mobile=" + number + "&coder=" + code + "&pwd="
				+ pwd + "&token=" + md5;

		return tryHttpRequestList(urlArr, "", httpParams, 10000);
	}

	/**
	 * The token covers only the device and app fields plus the timestamp, with no user
	 * credentials. A parsed reply gets an extra isGuest entry set to "true", so callers can tell
	 * it apart from the other login maps. A null reply is left null.
	 */
	public static Map<String, String> http_gusetLogin(Context context) {
		String agentName = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String appid = params.get("appid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String deviceid = params.get("deviceid");
		String md5 = MD5Util.nativeMD5(context, appid + agentName + channel
				+ os + deviceid + timestamp);
		agentName = URLEncoder.encode(agentName);
		channel = URLEncoder.encode(channel);
		os = URLEncoder.encode(os);
		deviceid = URLEncoder.encode(deviceid);
		md5 = URLEncoder.encode(md5);
		String httpParams = "appid=" + appid + "&agent=" + agentName
				+ "&channel=" + channel + "&os=" + os + "&deviceid=" + deviceid
				+ "&token=" + md5 + "&timestamp=" + timestamp;

		String[] str = CAConstants.URL_CA;
		String result = Http_CA.tryHttpRequestList(str,
				"register/autoregister", httpParams, 10000);
		Map<String, String> paramsMap = paseXml(result);
		if (paramsMap != null) {
			paramsMap.put("isGuest", "true");
		}

		return paramsMap;
	}

	/**
	 * Sends th3_userid under the name username together with the sdktoken. Both are hashed raw,
	 * then URL-encoded.
	 */
	public static Map<String, String> http_thirdLogin(Context context) {
		String agentName = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String th3_userid = params.get("th3_userid");
		String sdktoken = params.get("sdktoken");
		String appid = params.get("appid");
		String md5 = MD5Util.nativeMD5(context, appid + agentName + channel
				+ os + deviceid + timestamp + th3_userid + sdktoken);
		agentName = URLEncoder.encode(agentName);
		channel = URLEncoder.encode(channel);
		os = URLEncoder.encode(os);
		deviceid = URLEncoder.encode(deviceid);
		md5 = URLEncoder.encode(md5);
		th3_userid = URLEncoder.encode(th3_userid);
		sdktoken = URLEncoder.encode(sdktoken);
		String httpParams = "appid=" + appid + "&agent=" + agentName
				+ "&channel=" + channel + "&os=" + os + "&deviceid=" + deviceid
				+ "&token=" + md5 + "&timestamp=" + timestamp + "&username="
				+ th3_userid + "&sdktoken=" + sdktoken;

		String[] str = CAConstants.URL_CA;
		String result = Http_CA.tryHttpRequestList(str,
				"register/thirty", httpParams, 10000);

		return paseXml(result);
	}

	/**
	 * 实名认证
	 */
	public static Map<String, String> http_getRealnameState(String user_name) {
		// Only the uid and game id reach the server. The payload string is Base64-encoded, masked
		// by do_realname_encode and URL-encoded into a single token sent by GET.
		String name = MD5Util.MD5(user_name).substring(8, 24);
		String rtnStr = "&uid=" + user_name + "&gmid="
				+ CAConstants.URL_Realname_gameId;
		rtnStr = base64encode(rtnStr);
		String httpParams = "token=" + URLEncoder.encode(do_realname_encode(rtnStr));
		String httpResult = HttpsHandler.sendGet(CAConstants.URL_Realname,
				httpParams);
		LogUtil.info(TAG, "http_getRealnameState:" + httpResult);
		return paseXml(httpResult);
	}

	/**
	 * 实名认证
	 */
	public static Map<String, String> http_verifyRealname(String uid,
			String idcard, String name) {
		// The name is Base64- and URL-encoded inside the payload before the payload itself is
		// Base64-encoded, masked and URL-encoded again, so it is encoded twice.
		String rtnStr = "code=" + idcard + "&name="
				+ URLEncoder.encode(base64encode(name))
				+ "&uid=" + uid + "&gmid="
				+ CAConstants.URL_Realname_gameId;
		LogUtil.info(TAG, "http_verifyRealname:" + rtnStr);
		rtnStr = do_realname_encode(base64encode(rtnStr));
		String httpParams = "token=" + URLEncoder.encode(rtnStr);
		String httpResult = HttpsHandler.sendGet(CAConstants.URL_Realname,
				httpParams);
		LogUtil.info(TAG, "http_realnameState:" + httpResult);
		return paseXml(httpResult);
	}

	/**
	 * Uses Android Base64.DEFAULT, which appends line breaks. UTF-8 is a charset every Java
	 * platform must support, so the catch branch, which would return null, is not reached in
	 * practice.
	 */
	private static String base64encode(String str) {
		String base64Str = null;
		try {
			base64Str = new String(
					Base64.encode(str.getBytes("utf-8"), Base64.DEFAULT), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64Str;
	}

	// Puts a random mask character before every 5-character chunk
	private static String do_realname_encode(String base64Str) {
		String temp = "";
		int i = 0;
		for (i = 0; i < base64Str.length(); i += 5) {
			if (i - 5 >= 0) {
				temp += realname_getRandomMask();
				temp += base64Str.substring(i - 5, i);
			}
		}
		// After the loop i is at least the length. Stepping back 5 points it at the start of the
		// final chunk, which the loop has not yet emitted.
		if (i >= base64Str.length()) {
			i = i - 5;
		}
		if (i <= base64Str.length() - 1) {
			temp += realname_getRandomMask();
			temp += base64Str.substring(i, base64Str.length());
		}
		return temp;
	}

	private static String realname_getRandomMask() {
		String strGuid = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Math.random is in [0, 1), so the index is 0 to 61 and substring always yields exactly
		// one of the 62 listed characters.
		int count = (int) (Math.random() * (strGuid.length()));
		return strGuid.substring(count, count + 1);
	}

	/**
	 * 获取支付token
	 *
	 * @param context
	 * @return
	 */
	public static Map<String, String> http_getPayToken(Context context) {
		String appid = params.get("appid");
		String serverid = params.get("serverid");
		String accountname = params.get("accountname");
		String roleid = params.get("roleid");
		String rolename = params.get("rolename");
		String agent = params.get("agent");
		String channel = params.get("channel");
		String type = "xml";
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String md5 = MD5Util.nativeMD5(context, appid + serverid + accountname
				+ roleid + rolename + agent + channel + type + timestamp);
		rolename = URLEncoder.encode(rolename);
		accountname = URLEncoder.encode(accountname);
		String[] str = CAConstants.URL_PayToken;
		String httpParams = "appid=" + appid + "&serverid=" + serverid
				+ "&username=" + accountname + "&roleid=" + roleid
				+ "&rolename=" + rolename + "&agent=" + agent + "&channel="
				+ channel + "&type=" + type + "&token=" + md5 + "&timestamp="
				+ timestamp;
		String httpResult = Http_CA
				.tryHttpRequestList(str, "", httpParams, 10000);

		return paseXml(httpResult);
	}

	/**
	 * 注册
	 *
	 * @param username
	 * @param password
	 */
	public static Map<String, String> http_register(Context context,
			final String username, final String password) {

		String appid = params.get("appid");
		String agent = params.get("agent");
		String channel = params.get("channel");
		String os = params.get("os");
		String deviceid = params.get("deviceid");
		String timestamp = System.currentTimeMillis() / 1000 + "";
		LogUtil.debug(TAG, "token:" + appid + agent + channel + os + deviceid
				+ timestamp + username);
		String md5 = MD5Util.nativeMD5(context, appid + agent + channel + os
				+ deviceid + timestamp + username + password);
		LogUtil.debug(TAG, "md5:" + md5);

		agent = URLEncoder.encode(agent);
		channel = URLEncoder.encode(channel);
		os = URLEncoder.encode(os);
		deviceid = URLEncoder.encode(deviceid);
		String password_en = URLEncoder.encode(password);
		md5 = URLEncoder.encode(md5);
		String httpParams = "appid=" + appid + "&agent=" + agent + "&channel="
				+ channel + "&os=" + os + "&deviceid=" + deviceid
				+ "&timestamp=" + timestamp + "&username=" + username
				+ "&password=" + password_en + "&token=" + md5;
		String[] str = CAConstants.URL_CA;
		String result = tryHttpRequestList(str,
				"register/register", httpParams, 10000);

		return paseXml(result);
	}

	public static String[] http_mobileLogin() {
		return null;
	}

	/**
	 * Tries each base URL, with method appended, in array order, and stops at the first non-null
	 * reply. For example, with two URLs where the first post returns null, the second URL's reply
	 * is returned. If every post returns null, or the list is empty, the result is null.
	 */
	public static String tryHttpRequestList(String[] urlList, String method,
			String httpParams, int timeout) {
		String result = null;
		for (int i = 0; i < urlList.length; i++) {
			String url = urlList[i];
			url = url + method;
			LogUtil.debug(TAG, url);
			result = HttpsHandler.post(url, httpParams, timeout);
			LogUtil.debug(TAG, "" + result);
			if (result != null) {
				break;
			}
		}

		return result;
	}

	/**
	 * A LinkedHashMap keeps keys in document order. Null, blank or malformed input yields null, so
	 * callers null-check before reading keys such as ret.
	 */
	public static Map<String, String> paseXml(String result) {
		Map<String, String> paramsMap = new LinkedHashMap<String, String>();
		try {
			if (result != null && result.trim().length() != 0) {
				Document doc = DocumentHelper.parseText(result);
				Element rootElt = doc.getRootElement();
				listNodes(rootElt, paramsMap);
			} else {
				paramsMap = null;
			}

		} catch (DocumentException e) {
			e.printStackTrace();
			paramsMap = null;
		}
		return paramsMap;
	}

	/**
	 * Walks the tree depth-first and stores each element's own text under its name, starting with
	 * the root. Nesting is dropped and a repeated name overwrites the earlier value. For example,
	 * <r><ret>0</ret><uid>5</uid></r> gives r with its own text, then ret "0" and uid "5".
	 */
	public static void listNodes(Element node, Map<String, String> paramsMap) {
		paramsMap.put(node.getName(), node.getText());
		Iterator<Element> iterator = node.elementIterator();
		while (iterator.hasNext()) {
			Element e = iterator.next();
			listNodes(e, paramsMap);
		}
	}

}
