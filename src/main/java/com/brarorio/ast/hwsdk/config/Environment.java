/*
 * Holds the logo display switch, the orientation codes and the SDK version string.
 */
package com.brarorio.ast.hwsdk.config;

/**
 * hw登录平台SDK
 */
public class Environment {

    public static boolean isShowLogo = true; //显示logo控制

    public static final int PORTRAIT = 1; //竖屏

    public static final int LANDSCAPE = 2; //横屏

    public static final String version = "1.2.0"; //版本号
}
