/*
 * Holds process-wide static SDK settings (entry address, login and pay switches, login display
 * setting, native and current agent/channel ids, and an exit-confirmation flag) that other code
 * reads directly. `init` restores the switch and id defaults, while `resetAppConfig` overwrites
 * them from a JSON object. `resetAppConfig` then raises `needExitConfirm` when the agent ids show
 * a move between native and current agents. `model` and `releaseVersion` act as optional overrides
 * for caller-supplied values.
 */
package platform.network;

import com.zenravio.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {
	public static final String TAG = "SdkInvoker";
	
	/**
	 * Record and key names under which MessageManager's config callback saves the encoded server
	 * config through SharedPreferencesUtil.
	 */
	public static final String Config_Record = "appconf";
	public static final String Config_Key = "sdkconfig";
	
	
	// 接口启动地址
	public static String SDK_ENTRY = "";
	
	// 是否启用NPC登录接口
	public static boolean enableNpcLogin = false;
	// 是否启用NPC支付接口
	public static boolean enableNpcPay = false;
	// Sdk登录显示登录方式
	public static int loginConfig = 0x3f;
	// 当前渠道id
	public static String natvieAgent = "500";
	// 当前子渠道id
	public static String natvieChannel = "2";
	// 当前渠道id
	public static String agent = "500";
	// 当前子渠道id
	public static String channel = "2";
	
	/**
	 * Only set to true by resetAppConfig and only cleared by init; nothing here sets it back to
	 * false after a later reset.
	 */
	public static boolean needExitConfirm = false;	
	
	
	//外部配置的参数
	public static String model=null;
	public static String releaseVersion=null;
	
	public static void initLoginSdk(){
		SDK_ENTRY = "";
	}
	
	/**
	 * Restores the same values as the field initializers (63 equals 0x3f); SDK_ENTRY, model and
	 * releaseVersion are left untouched.
	 */
	public static void init(){
		enableNpcLogin = false;
		enableNpcPay = false;
		loginConfig = 63;
		natvieAgent = "500";
		natvieChannel = "2";
		agent = "500";
		channel = "2";
		needExitConfirm = false;
	}
	
	/**
	 * A non-null override always wins; otherwise the caller's value is returned as given, null
	 * included.
	 */
	public static String getModel(String pram){
		if(model!=null){
			return model;
		}else{
			return pram;
		}
	}
	
	public static String getReleaseVersion(String pram){
		if(releaseVersion!=null){
			return releaseVersion;
		}else{
			return pram;
		}
	}
	
	// 重新设置参数
	public static void resetAppConfig( JSONObject jsonObj ) {
		if ( jsonObj == null ) {
			LogUtil.info(TAG, "resetAppConfig error param jsonObj is Null");
			return;
		}
		
		// Logged before any key is applied, so it records the state prior to this reset.
		LogUtil.info(TAG, "agent:"+agent+"  nativeAgent:"+natvieAgent+"  needExitConfirm:"+needExitConfirm);
		LogUtil.info(TAG, "resetAppConfig :"+jsonObj.toString());
		
		try {
			// Each key is applied only if present, so absent keys keep their current values; a
			// value that cannot be read as the expected type throws JSONException and skips every
			// later step.
			if ( jsonObj.has("enableNpcLogin") ) {
				enableNpcLogin = jsonObj.getBoolean("enableNpcLogin");
			}
			if ( jsonObj.has("enableNpcPay") ) {
				enableNpcPay = jsonObj.getBoolean("enableNpcPay");
			}
			if ( jsonObj.has("loginConfig") ) {
				loginConfig = jsonObj.getInt("loginConfig");
			}
			
			// 渠道进官方需要弹框提示
			if ( enableNpcLogin && natvieAgent.equalsIgnoreCase(agent) && Integer.parseInt(natvieAgent) < 500 ) {
				LogUtil.info(TAG, "渠道切换为官方");
				needExitConfirm = true;
			}
			
			// 官方退回渠道
			if ( jsonObj.has("enableNpcLogin") && jsonObj.getBoolean("enableNpcLogin") == false 
					&& Integer.parseInt(natvieAgent) < 500 && !natvieAgent.equalsIgnoreCase(agent) ) {
				LogUtil.info(TAG, "渠道官方切回渠道");
				needExitConfirm = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
}
