/*
 * Validates account, password, mobile number and email strings with regular expressions; each
 * method tests the whole string, not a substring.
 */
package com.zenravio.sdk.utils;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegUtil {

    //判断是否是正确的用户名
    public static boolean pattern_account(String strName) {
        Pattern p = Pattern.compile("[1234567890A-Za-z_@.-]{6,30}");
        Matcher m = p.matcher(strName);
        return m.matches();
    }

    /**
     * Returns a code: 1 for null or a length outside 6–32, 2 for digits only, 0 for letters,
     * digits, _, @ and dot, and 3 for anything else. Digits are checked first, so "12345678" gives
     * 2, "user_01" gives 0, and "user-01" gives 3, since the hyphen that pattern_account allows is
     * not allowed here.
     */
    public static int pattern_account_multi(String account) {
        int reg_account_result = 1;
        if (account == null
                || account.length() < 6 || account.length() > 32) {
            reg_account_result = 1;
        } else {
            Pattern p = Pattern.compile("[1234567890A-Za-z_@.]{6,32}");
            Matcher m = p.matcher(account);
            if (account.matches("[0-9]+")) {
                reg_account_result = 2;
            } else if (m.matches()) {
                reg_account_result = 0;
            } else {
                reg_account_result = 3;
            }
        }

        return reg_account_result;
    }

    //判断是否是正确的密码
    public static boolean pattern_pwd(String s) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-]{6,32}$");//长度为6-32位
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static boolean pattern_mobile(String account) {
        // Eleven digits: a leading 1, then 3–9, then nine more.
        Pattern p = Pattern.compile("^1[3456789]\\d{9}$");
        Matcher m = p.matcher(account);
        Log.i("SdkInvoker", "reg:" + m.matches());
        return m.matches();
    }

    public static boolean pattern_email(String account) {
        Pattern p = Pattern.compile("^[.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
        Matcher m = p.matcher(account);
        return m.matches();
    }
}
