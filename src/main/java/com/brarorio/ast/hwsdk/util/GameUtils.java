/*
 * Keeps login data in SharedPreferences. The history file "login_account_info" holds up to six
 * ';'-terminated records in the type:userId:username:password:token form that getAccountInfo
 * writes and getAccounts parses. The save and remove methods each read that string, rebuild a list
 * and write it back. A separate file keeps one remembered account under the same key name, and two
 * more files hold an activation flag and the gaid.
 */
package com.brarorio.ast.hwsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.pojo.GameAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏需要使用到的工具类
 */
public class GameUtils {

	private static final String TAG = GameUtils.class.getSimpleName();

	public static String getAccountInfo(int type, String userId, String username,
			String password, String token) {
		if (username == null) {

			username = "";
		}
		if (password == null) {

			password = "";
		}
		try {
			// Only the password is URL-encoded, so a ':' or ';' in it cannot break the record. The
			// other fields are written as they are, and a null userId or token becomes "null".
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return type + ":" + userId + ":" + username + ":" + password + ":" + token;
	}

	/**
	 * 获取所有用户
	 * 
	 * @param context
	 * @return
	 */
	public static List<GameAccount> getHistoryUserList(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"login_account_info", Activity.MODE_PRIVATE);
		// Passing true keeps type 0 records as well.
		return getAccounts(sharedPreferences.getString("login_account_info", ""), true);
	}

	private static List<GameAccount> getAccounts(String content, boolean isAllUser) {

		List<GameAccount> gameAccounts = new ArrayList<GameAccount>();

		if (content != null && !"".equalsIgnoreCase(content)) {
			// Example: "1:42:abc:x:t;0:7:g:y:u;" splits into two records, and split drops the
			// empty piece after the final ';'.
			String[] cs = content.split(";");
			for (String s : cs) {
				String[] accountInfo = s.split(":");

				// A record whose username or token contains ':' splits into more than five parts
				// and is skipped. An empty token also fails this check, because split drops the
				// trailing empty field.
				if (accountInfo.length == 5) {
					GameAccount account = new GameAccount();

					// A non-numeric first field throws NumberFormatException, which is not caught
					// here.
					account.setType(Integer.valueOf(accountInfo[0]));
					account.setUserId(accountInfo[1]);
					account.setUsername(accountInfo[2]);
					account.setPassword(accountInfo[3]);
					account.setToken(accountInfo[4]);

					if (isAllUser || account.getType() != GameAccount.QUICK) {

						gameAccounts.add(account);
					}
				}
			}
		}
		return gameAccounts;
	}

	/**
	 * 保存用户
	 * 
	 * @param context
	 * @param account
	 */
	public static void saveAccountInfo(Context context, GameAccount account) {

		if (context != null && account != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"login_account_info", Activity.MODE_PRIVATE);
			String content = sharedPreferences.getString("login_account_info", "");

			// The new record goes first, so after parsing it wins over any older record with the
			// same username.
			content = GameUtils.getAccountInfo(account.getType(), account.getUserId(),
					account.getUsername(), account.getPassword(), account.getToken())
					+ ";" + content;
			List<GameAccount> gameAccounts = new ArrayList<GameAccount>();
			boolean hasQuick = false;
			// Walking from newest to oldest, only the first type 0 record is kept. Later records
			// with a username already seen are dropped, since contains uses GameAccount.equals,
			// which compares username alone.
			for (GameAccount gameAccount : getAccounts(content, true)) {
				if (gameAccount.getType() == GameAccount.QUICK) {

					if (hasQuick) {

						continue;
					}
					hasQuick = true;
				}
				if (!gameAccounts.contains(gameAccount)) {

					gameAccounts.add(gameAccount);
				}
			}

			StringBuilder stringBuilder = new StringBuilder();
			// History is capped at six. Example: if there are seven distinct usernames after the
			// new record is added, the oldest is left out.
			for (int i = 0; i < gameAccounts.size() && i < 6; i++) {

				GameAccount gameAccount = gameAccounts.get(i);
				stringBuilder.append(gameAccount.toString()).append(";");
			}
			Editor editor = sharedPreferences.edit();
			editor.putString("login_account_info", stringBuilder.toString());
			// commit writes synchronously and returns whether it worked; the remove methods use
			// apply, which writes in the background.
			boolean success = editor.commit();
			LogUtils.i(TAG, "save Account Info:" + success);
		}
	}

	/**
	 * 删除记录
	 * 
	 * @param applicationContext
	 * @param username
	 */
	public static void removeByUsername(Context applicationContext, String username) {

		if (applicationContext != null) {
			SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(
					"login_account_info", Activity.MODE_PRIVATE);
			String content = sharedPreferences.getString("login_account_info", "");

			List<GameAccount> gameAccounts = new ArrayList<GameAccount>();

			for (GameAccount account : getAccounts(content, true)) {
				if (!gameAccounts.contains(account)) {

					// The username comes from a split record, so it is never null here.
					if (!account.getUsername().equals(username)) {

						// When the name being removed is "游客", type 0 records are dropped too,
						// whatever their own username.
						if (!"游客".equals(username)
								|| account.getType() != GameAccount.QUICK) {

							gameAccounts.add(account);
						}
					}
				}
			}

			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < gameAccounts.size() && i != 6; i++) {

				GameAccount gameAccount = gameAccounts.get(i);
				stringBuilder.append(gameAccount).append(";");
			}
			Editor editor = sharedPreferences.edit();
			editor.putString("login_account_info", stringBuilder.toString());
			editor.apply();
		}
	}

	/**
	 * 删除游客记录
	 * 
	 * @param applicationContext
	 */
	public static void removeGuest(Context applicationContext) {

		if (applicationContext != null) {
			SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(
					"login_account_info", Activity.MODE_PRIVATE);
			String content = sharedPreferences.getString("login_account_info", "");

			List<GameAccount> gameAccounts = new ArrayList<GameAccount>();

			for (GameAccount account : getAccounts(content, true)) {
				if (!gameAccounts.contains(account)) {

					// Only records that are both named "游客" and of type 0 are dropped; the rest
					// keep their order.
					if (!"游客".equals(account.getUsername())
							|| account.getType() != GameAccount.QUICK) {

						gameAccounts.add(account);
					}
				}
			}

			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < gameAccounts.size() && i != 6; i++) {

				GameAccount gameAccount = gameAccounts.get(i);
				stringBuilder.append(gameAccount).append(";");
			}
			Editor editor = sharedPreferences.edit();
			editor.putString("login_account_info", stringBuilder.toString());
			editor.apply();
		}
	}

	/**
	 * 删除记住密码的记录
	 * 
	 * @param context
	 * @param username
	 */
	public static void removeRememberAccount(Context context, String username) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"login_remember_account_info", Activity.MODE_PRIVATE);
		// The remembered record lives in a different file but under the same key name as the
		// history.
		String content = sharedPreferences.getString("login_account_info", "");
		if (!StringUtil.isEmpty(content)) {
			String[] username_arr = content.split(":");

			if (username != null && username_arr.length > 1
					&& username.equals(username_arr[1])) {
				Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.apply();
			}
		}
	}

	/**
	 * 删除记住密码的游客记录
	 * 
	 * @param context
	 */
	public static void removeRememberGuest(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"login_remember_account_info", Activity.MODE_PRIVATE);
		String content = sharedPreferences.getString("login_account_info", "");
		if (!StringUtil.isEmpty(content)) {
			String[] username_arr = content.split(":");

			// A first field of "0" is type 0; on a match the whole remembered file is cleared.
			if (username_arr.length > 1 && username_arr[0].equals("0")) {
				Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.apply();
			}
		}
	}

	public static GameAccount loadRememberAccount(Context context) {
		GameAccount gameAccount = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"login_remember_account_info", Activity.MODE_PRIVATE);
		String content = sharedPreferences.getString("login_account_info", null);

		if (content == null || "".equals(content)) {
			// null means no account is remembered.
			return gameAccount;
		} else {
			gameAccount = new GameAccount();
			String[] ats = content.split(":");
			// A record that does not split into exactly five fields still returns an empty
			// GameAccount, whose type defaults to 0.
			if (ats.length == 5) {
				gameAccount.setType(Integer.valueOf(ats[0]));
				gameAccount.setUserId(ats[1]);
				gameAccount.setUsername(ats[2]);
				gameAccount.setPassword(ats[3]);
				gameAccount.setToken(ats[4]);
			}
		}
		return gameAccount;
	}

	/**
	 * 保存记住密码的用户信息
	 * 
	 * @param context
	 * @param account
	 */
	public static void saveRememberAccount(Context context, GameAccount account) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"login_remember_account_info", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Overwrites any account remembered earlier; toString stores the password URL-encoded.
		editor.putString("login_account_info", account.toString());
		editor.apply();
	}

	/**
	 * 删除记住密码的用户信息
	 * 
	 * @param context
	 */
	public static void removeRememberAccount(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"login_remember_account_info", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * 是否已经激活
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isActived(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"sdk_active", Activity.MODE_PRIVATE);
		String content = sharedPreferences.getString("sdk_has_active", null);

		// Any non-empty stored value counts as activated.
		return !(content == null || "".equals(content));
	}

	/**
	 * 保存广告激活标识
	 * 
	 * @param context
	 */
	public static void active(Context context) {

		LogUtils.i(TAG, "广告激活标识保存");

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"sdk_active", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("sdk_has_active", "actived");
		editor.apply();
	}

	/**
	 * 保存用户gaid
	 * 
	 * @param context
	 */
	public static void saveGaid(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"sdk_gaid", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Stores whatever SdkInfoConfig.gaid holds at the time of the call.
		editor.putString("sdk_gaid", SdkInfoConfig.gaid);
		editor.apply();
	}

	public static String getGaid(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"sdk_gaid", Activity.MODE_PRIVATE);

		// null when no value is stored.
		return sharedPreferences.getString("sdk_gaid", null);
	}
}
