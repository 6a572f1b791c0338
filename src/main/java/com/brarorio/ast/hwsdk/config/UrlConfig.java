/*
 * Holds the SDK's server addresses: a debug and a release base, two absolute logging addresses,
 * and relative action paths. The relative paths have no leading slash and the bases end with one,
 * so joining them gives one clean separator.
 */
package com.brarorio.ast.hwsdk.config;

public class UrlConfig {
    /*
    * 测试地址
    * */
    public static final String DEBUG_URL = "https://m.test.devhost.example/"; //测试地址

    /*
    * 正式地址
    * */
    public static final String RELEASE_URL = "https://sdk.gamehost.example/"; //正式地址

    /**
     * Complete addresses on their own; unlike the action paths below, they are not meant to be
     * appended to a base.
     */
    public static final String LOG_URL ="https://log-pub.gamehost.example/log.action";

    public static final String ERRORLOG_URL = "https://log-pub.gamehost.example/error.action";


    //sdk日志
    public static final String SDK_LOG = "log.action"; //日志统计

    //sdk登录
    public static final String AST_LOGIN_URL = "v2/astLogin.action";

    //第三方登录
    public static final String DSF_LOGIN_URL = "dsfLogin.action";

    //第三方绑定
    public static final String BIND_DSF_URL = "dsfBind.action";

    //第三方解绑
    public static final String UNBIND_DSF_URL = "dsfUnBind.action";

    //生成订单
    public static final String CREATE_ORDER_URL = "createOrder.action";

    //Google play支付验证
    public static final String GOOGLE_PAY_URL = "googlePay.action";

    //首次激活
    public static final String FIRST_ACTIVE_URL = "firstActive.action";

    //新账号统计
    public static final String NEW_ACCOUNT = "newPlayerLogin.action";

    //token登录
    public static final String TOKEN_LOGIN_URL = "tokenLogin.action";

    //快速登录
    public static final String QUICK_LOGIN_URL = "v2/quickLogin.action";

    /**
     * Paths under v2/ keep that prefix after joining, for example RELEASE_URL plus AST_LOGIN_URL
     * ends in /v2/astLogin.action.
     */
    public static final String REGISTER_URL = "v2/commonRegist.action"; //用户名注册

    public static final String RESET_PASSWORD_URL = "v2/resetPassword.action"; //重置密码接口

    public static final String TMP_BIND_MOBILE_URL = "v2/tmpBindMobile.action"; //临时绑定

    public static final String NUMBER_CAN_BIND_URL = "v2/numberCanBind.action";

    public static final String LOGIN_BIND_URL = "v2/bind.action";

    public static final String REGIST_BIND_URL = "v2/regBind.action";

    /**
     * Has no v2/ prefix, unlike QUICK_LOGIN_URL, so the two constants reach different paths on the
     * same base.
     */
    public static final String QUICKROL_URL = "quickLogin.action";

    public static final String USERNAME_EXIST_URL = "v2/userNameExist.action";
}
