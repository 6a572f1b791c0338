/*
 * Regular expressions for mobile numbers, passwords and usernames, plus one matching a single CJK
 * character.
 */
package com.brarorio.ast.hwsdk.config;

/**
 * 正则表达式
 */
public class RegularExpressionConfig {

    public static String mobile_expression = "^1[0-9]{10}$"; //手机号

    public static String password_expression = ".{6,20}"; //密码

    public static String username_expression = "\\w{5,20}"; //用户名

    public static String chinest_expression = "[\u4e00-\u9fa5]";
}
