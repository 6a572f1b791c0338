package com.zenravio.sdk.floatset;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18 位居民身份证号码校验：长度与格式、出生日期、校验码
 */
public class IDCardValidate {
	private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODE = "10X98765432";

	/**
	 * 号码有效时原样返回，否则返回错误提示
	 */
	public static String validate_effective(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) {
			return "身份证号码应为18位，前17位为数字";
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			format.setLenient(false);
			Date birthday = format.parse(idcard.substring(6, 14));
			if (birthday.after(new Date()) || idcard.substring(6, 10).compareTo("1900") < 0) {
				return "身份证出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证出生日期无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHT[i];
		}
		if (Character.toUpperCase(idcard.charAt(17)) != CHECK_CODE.charAt(sum % 11)) {
			return "身份证号码校验错误，请检查后重新输入";
		}
		return idcard;
	}
}
