/*
 * Checks user input strings against the regular expressions held in RegularExpressionConfig.
 */
package com.brarorio.ast.hwsdk.util;

import com.brarorio.ast.hwsdk.config.RegularExpressionConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtil {
	/**
	 * 验证手机号
	 * 
	 * @param number
	 * @return
	 */
	public static boolean checkMobileNumber(String number) {
		// The pattern is compiled on every call, and a null number makes matcher throw
		// NullPointerException.
		Pattern p = Pattern.compile(RegularExpressionConfig.mobile_expression);
		Matcher m = p.matcher(number);
		return m.matches();

	}

	/**
	 * 验证密码安全
	 * 
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(String password) {
		// Null or empty input is rejected before the regex runs; matches requires the whole string
		// to fit the expression.
		return !(password == null || "".equals(password))
				&& password.matches(RegularExpressionConfig.password_expression);
	}

	/**
	 * 验证用户名安全
	 * 
	 * @param username
	 * @return
	 */
	public static boolean checkUsername(String username) {
		return !StringUtil.isEmpty(username)
				&& username.matches(RegularExpressionConfig.username_expression);
	}

	/**
	 * 校验是否包含中文
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isContainChinaese(String content) {
		// matches tests the whole string, so whether text that is only partly Chinese passes
		// depends on the expression itself.
		return !StringUtil.isEmpty(content)
				&& content.matches(RegularExpressionConfig.chinest_expression);
	}
}
