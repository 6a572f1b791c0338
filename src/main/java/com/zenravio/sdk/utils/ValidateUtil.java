package com.zenravio.sdk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {

    //判断是否是有效的帐号：6-16位数字、字母
    public static boolean isAlnumAccount(String _account) {
        Pattern p = Pattern.compile("[1234567890A-Za-z]{6,16}");
        Matcher m = p.matcher(_account);
        return m.matches();
    }

    //判断验证码是不是有效的验证码 6-16位数字、字母
    public static boolean isAlnumCode(String _code) {
        Pattern p = Pattern.compile("[1234567890A-Za-z]{6,16}");
        Matcher m = p.matcher(_code);
        return m.matches();
    }

    //判断是否是有效的手机号
    public static boolean isPhoneNumber(String phoneNumber) {
        Pattern p = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }
}
