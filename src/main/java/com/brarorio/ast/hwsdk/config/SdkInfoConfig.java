package com.brarorio.ast.hwsdk.config;

public class SdkInfoConfig {

    public static String gaid = ""; //google play广告id

    public static String server_md5_key = "YOUR_SERVER_MD5_KEY"; //服务端md5 key

    public static String deviceId; //设备唯一标识

    public static int gameId; //游戏ID

    public static String gameName; //游戏名称

    public static String source; //来源

    public static String subSource; //子渠道

    public static int idFlag = 0;

    public static int hideLogoFlag = 0; //是否隐藏logo

    public static boolean isDebugMode = false; //调试模式, true则使用调试地址

    public static boolean isShowLog = false; //日志显示控制, true则记录日志

    public static int orientationType = 2; //屏幕方向默认方向
    
    public static String appsflyer_id = "";
}
