/*
 * Defines the numeric result codes used by the SDK and turns a code into a Chinese message for
 * display or logging. getErrorMsg switches over the constants, so every code needs a distinct
 * value, or the switch will not compile, and a new code needs its own case to avoid the fallback
 * message. Small values cover general outcomes, negatives cover server, parsing and host failures,
 * 10001 to 10014 are empty request fields, 11xxx are signature, token and timeout errors, 12xxx
 * are missing entities, and 13xxx are binding and IP restrictions.
 */
package com.brarorio.ast.hwsdk.config;

/**
 * 响应码转换
 */
public class CodeTransfer {

    /**
     * Success is 1 and failure is 0, so a code cannot be checked as a plain zero-means-success
     * value.
     */
    public static final int SECCESS = 1; //成功

    public static final int FAIL = 0; //失败

    public static final int PARAM_INCLUDE_EMPTY_VALUE = 2; //参数不正确

    /**
     * The three negative codes stand for server, data parsing and unknown host failures.
     */
    public static final int SERVER_EXCEPTION = -1; //服务器异常

    public static final int DATA_PARSER_EXCEPTION = -2; //数据解析异常

    public static final  int UNKNOW_HOST_EXCEPTION = -3; //找不到主机

    public static final int USER_NOT_LOGIN_EXCEPTION = 3; //用户未登录

    public static final int NO_RESPONSE = 4; //无响应

    /**
     * Each code from 10001 to 10014 names one request field that was empty.
     */
    public static final int GAMEID_EMPTY = 10001; //游戏ID为空

    public static final int DEVICE_EMPTY = 10002; //设备信息为空

    public static final int USERID_EMPTY = 10003; //用户ID为空

    public static final int SERVERID_EMPTY = 10004; //服务器ID为空

    public static final int DSF_TYPE_EMPTY = 10005; //第三方类型为空

    public static final int DSF_ID_EMPTY = 10006; //第三方id为空

    /**
     * Distinct from SERVERID_EMPTY (10004) even though both describe an empty server id; they
     * produce separate messages.
     */
    public static final int SERVER_ID_EMPTY = 10007; //服务器id为空

    public static final int MONEY_EMPTY = 10008; //金额为空

    public static final int GOLD_EMPTY = 10009; //金币数为空

    public static final int SOURCE_EMPTY = 10010; //source为空

    public static final int GOOGLE_DATA_EMPTY = 10011; //google签名为空

    /**
     * Shares its message text with GOOGLE_DATA_EMPTY, so the two codes cannot be told apart by
     * message alone.
     */
    public static final int GOOGLE_SIGN_EMPTY = 10012; //google签名为空

    public static final int CURRENCY_TYPE_EMPTY = 10013; //货币代码为空

    public static final int ITEM_EMPTY = 10014; //购买商品为空

    /**
     * Codes from 11001 to 11004 cover a bad signature, access token, timeout or Google signature
     * check.
     */
    public static final int SIGN_ERROR = 11001; //签名错误

    public static final int ACCESSTOKEN_ERROR = 11002; //Access_token错误

    public static final int OVER_TIME = 11003; //超时

    public static final int GOOGLE_SIGN_ERROR = 11004; //google签名校验失败

    /**
     * 12xxx codes report a game, player or third-party id that does not exist.
     */
    public static final int GAME_NOT_EXIST = 12001; //游戏不存在

    public static final int PLAYER_NOT_EXIST = 12002; //玩家不存在

    public static final int DSFID_NOT_EXIST = 12003; //第三方ID不存在

    /**
     * 13xxx codes cover binding state conflicts, bad third-party data and IP restriction.
     */
    public static final int PLAYER_HAS_BINDED = 13001; //玩家已绑定

    public static final int PLAYER_NOT_BINDED = 13002; //玩家未绑定

    public static final int DSF_INFO_ERROR = 13003; //第三方信息错误

    public static final int DSF_HAS_BINDED = 13004; //第三方已绑定

    public static final int IP_FORBIDDEN = 13005; //IP限制

    /**
     * Looks the code up in the switch and returns its message, for example 11003 gives the timeout
     * text and 99 falls through to the unknown-error default.
     */
    public static String getErrorMsg(int errorCode) {
        String errorMsg;
        switch (errorCode) {
            case SECCESS: errorMsg = "成功";
                break;
            case FAIL: errorMsg = "失败";
                break;
            case PARAM_INCLUDE_EMPTY_VALUE: errorMsg = "参数不正确";
                break;
            case USER_NOT_LOGIN_EXCEPTION: errorMsg = "用户未登录";
                break;
            case NO_RESPONSE: errorMsg = "无响应";
                break;
            case SERVER_EXCEPTION: errorMsg = "服务器异常";
                break;
            case DATA_PARSER_EXCEPTION: errorMsg = "数据解析异常";
                break;
            case UNKNOW_HOST_EXCEPTION: errorMsg = "找不到主机";
                break;
            case GAMEID_EMPTY: errorMsg = "游戏ID为空";
                break;
            case DEVICE_EMPTY: errorMsg = "设备信息为空";
                break;
            case USERID_EMPTY: errorMsg = "用户ID为空";
                break;
            case SERVERID_EMPTY: errorMsg = "服务器ID为空";
                break;
            case DSF_TYPE_EMPTY: errorMsg = "第三方类型为空";
                break;
            case DSF_ID_EMPTY: errorMsg = "第三方id为空";
                break;
            case SERVER_ID_EMPTY: errorMsg = "服务器id为空";
                break;
            case MONEY_EMPTY: errorMsg = "金额为空";
                break;
            case GOLD_EMPTY: errorMsg = "金币数为空";
                break;
            case SOURCE_EMPTY: errorMsg = "source为空";
                break;
            case GOOGLE_DATA_EMPTY: errorMsg = "google签名为空";
                break;
            case GOOGLE_SIGN_EMPTY: errorMsg = "google签名为空";
                break;
            case CURRENCY_TYPE_EMPTY: errorMsg = "货币代码为空";
                break;
            case ITEM_EMPTY: errorMsg = "购买商品为空";
                break;
            case SIGN_ERROR: errorMsg = "签名错误";
                break;
            case ACCESSTOKEN_ERROR: errorMsg = "accessToken错误";
                break;
            case OVER_TIME: errorMsg = "超时";
                break;
            case GOOGLE_SIGN_ERROR: errorMsg = "google签名校验失败";
                break;
            case GAME_NOT_EXIST: errorMsg = "游戏不存在";
                break;
            case PLAYER_NOT_EXIST: errorMsg = "玩家不存在";
                break;
            case DSFID_NOT_EXIST: errorMsg = "第三方ID不存在";
                break;
            case PLAYER_HAS_BINDED: errorMsg = "玩家已绑定";
                break;
            case PLAYER_NOT_BINDED: errorMsg = "玩家未绑定";
                break;
            case DSF_INFO_ERROR: errorMsg = "第三方信息错误";
                break;
            case DSF_HAS_BINDED: errorMsg = "第三方已绑定";
                break;
            case IP_FORBIDDEN: errorMsg = "IP限制";
                break;
            // Any value without a case, including future codes, gets this generic unknown-error
            // message.
            default: errorMsg = "未知异常";
        }
        return errorMsg;
    }
}
