package com.zenravio.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.DeviceInfo;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ToastUtil;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.sdk.agent.AgentUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import platform.Actionable;
import platform.Platform;
import platform.common.SharedPreferencesUtil;
import platform.network.MessageCallback;
import platform.network.MessageManager;

/**
 * Bridges game calls to Platform.doAction. Results come back through handle to the single
 * helperCallback slot, so each new request replaces whatever callback was waiting.
 */
public class NpcSdkHelper implements NpcMsgHandler{
	public final static int Result_State=10001;
	public static final String TAG = "SdkInvoker";
	String ip="sdk.example";
	String port="80";	
	Platform platform;	
	String agent;
	String channel;
	String os;
	String deviceid;
	String appkey;
	String appid;	
	String model;
	String loginConfig;	
	HelperCallback payCallback;
	public HelperCallback helperCallback;
	public HelperCallback initCallback;	
	/**
	 * Filled by initGlobalVar from platform triples; pay reads "AppNeedPayOrder" from it.
	 */
	Map<String, String> globalVarMap = new HashMap<String, String>();
	public Map<String, String> curLoginData =null;
	/**
	 * Preferences file and key under which the comma-joined list of uids seen on this device is
	 * kept.
	 */
	String uidRecord = "loginRecord";
	String uidRecordKey ="uidRecordKey";
	
	/**
	 * Read by the 10 second timeout in init; any socket reply sets it.
	 */
	boolean initSocketSuccess = false;
	public String uid=null ;
	boolean isPlatformLogin = false;
	Activity platformActivity = null;
	
	
	/**
	 * Must run before every other method, since they all use platform and the ids set here.
	 */
	public void onCreate(Activity activity) {
		platform = new Platform(activity, new Actionable() {		
			@Override
			public void putAction(Object[] args) {
				Log.i(TAG, "putAction:"+Arrays.toString(args));
			}
		});
		// Routes platform results into handle.
		platform.npcMsgHandler = this;	
		appid = getString(activity, "appid", "string");
		platform.Appid = appid;
		agent = platform.agent;
		channel = platform.channel;
		os = "1";
		deviceid= Platform.deviceInfo.get("devid");
		appkey = getString(activity, "appkey", "string");
		model = "release";	
		loginConfig = "62";
		
		initGlobalVar(activity);
		
	}
	
	public void initGlobalVar(Activity activity){
		// Entries come in groups of three: name at i, value at i+2, middle entry ignored. For
		// ["a","x","b","c"] only a→b is stored; a trailing group of fewer than three is dropped.
		String[] varArr = platform.getGlobalvar();
		for (int i=0; i< varArr.length; i+=3){
			if(i+2 < varArr.length){
				globalVarMap.put(varArr[i].trim(), varArr[i+2].trim());
			}			
		}
	}

	public void onStop(Activity activity){
		platform.doAction("Stop", null);
	}
	public void onResume(Activity activity) {
		platform.doAction("Resume", null);
	}
	public void onStart(Activity activity){
		platform.doAction("Start", null);
	}
	
	public void onPause(Activity activity){
		platform.doAction("Pause", null);
	}
	public void onDestroy(Activity activity) {
		platform.doAction("Destroy", null);
	}
	
	public void exit(final Activity activity,HelperCallback callback) {
		platform.doAction("Exit", null);		
	}

	public void logout(final Activity activity,HelperCallback  callback) {
		this.helperCallback = callback;
		platform.doAction("Logout", null);
	}
	
	public void login(final Activity activity,final HelperCallback callback) {
		this.helperCallback = callback;
		// Key/value pairs, with loginConfig appended as a lone last element.
		Object[] args = new Object[]{"appid",appid,"agent",agent,"channel",channel,
				"os",os,"deviceid",deviceid,"appkey",appkey,"model",model,loginConfig};		
		platform.doAction("Login", args);
		// handle invokes this wrapper, not the caller's callback. On success the caller gets {uid,
		// token} and only then is the uid recorded.
		helperCallback =	new HelperCallback() {						
			@Override	
			public void callback(int state, Object param) {
				if(state == HelperCode.SUCCESS){
					Object[] result = (Object[])param;
					parseCurLoginData(result);
					
					uid = curLoginData.get("uid");
					String token = curLoginData.get("token");
					callback.callback(HelperCode.SUCCESS, new String[]{uid,token});
					checkLoginUid(activity, uid);
				}else{
					callback.callback(HelperCode.FAIL, null);
				}
			}
		};
	}
	
	/**
	 * Sends the "register" tracking event only for a uid not yet in the stored list. With no
	 * stored list it always sends.
	 */
	public void checkLoginUid(Activity activity, String uid ){		
		String uids =  SharedPreferencesUtil.find(activity, uidRecord, uidRecordKey);		
		Set<String> uidSet= new HashSet<String>();
		boolean needSend = false;
		if(uids !=null){
			String[]  uidArr= uids.split(",");		
			for(String u:uidArr){
				// Blank entries are skipped, but kept entries are not trimmed.
				if(u.trim().length()>0)
					uidSet.add(u);
			}			
			if(!uidSet.contains(uid)){
				needSend = true;
			}
		}else{
			needSend = true;
		}
		if(needSend){
			uidSet.add(uid);
			dataTracking(activity, "register",true,"uid,"+uid);
			// HashSet order, so the rewritten list need not keep its earlier order.
			Iterator<String> it = uidSet.iterator();
			StringBuffer buf= new StringBuffer();	
			while(it.hasNext()){
				String tempUid = it.next();	
				buf.append(tempUid);
				if(it.hasNext()){
					buf.append(",");
				}
			}
			SharedPreferencesUtil.save(activity, uidRecord, uidRecordKey, buf.toString());
		}
	}
	
	/**
	 * Even indexes are keys, odd indexes are values, and an odd trailing element is dropped. Five
	 * elements give two pairs. Non-String entries throw ClassCastException. curLoginData is
	 * replaced, not merged.
	 */
	public void parseCurLoginData(Object[] result){	
		curLoginData = new HashMap<String,String>();
		int len = 0;
		if( result.length % 2 ==0 ){
			len = result.length ;
		}else{
			len = result.length - 1;
		}
		for(int i = 0 ; i < len;i+=2){
			String key = (String) result[i];
			String value = (String) result[i+1];
			curLoginData.put(key, value);
		}
	}
	
	public void dataTracking(Activity activity,String key, boolean repeat,String args){
		// Joined and then split on commas, so commas inside args become separate elements.
		// ("register", true, "uid,42") gives ["register","true","uid","42"].
		String tempArs = ""+key+","+repeat +","+args;
		platform.doAction("DataTracking", tempArs.split(","));
	}
	
	public void init(final Activity activity, final HelperCallback callback) {		
		// Cleared so that a reply from an earlier init cannot silence this call's timeout.
		initSocketSuccess = false;
		this.initCallback = callback;
		
		String natvieAgent = agent;
		String natvieChannel = channel;
		Object[] socketArgs = new Object[] { ip, port, appid,agent,channel,natvieAgent,natvieChannel };
		LogUtil.info(TAG, Arrays.toString(socketArgs));
		// The runnable is never removed. After 10 seconds it only checks the flag, so any reply
		// that arrives earlier keeps it quiet.
		new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!initSocketSuccess){
					ToastUtil.s(activity,"鏈接SDK服務器失敗，請檢查您的網絡");
					initCallback.callback(HelperCode.FAIL, null);
				}
			}
		}, 10*1000);
		
		MessageManager.getInstance(activity).initializeSocket(activity, socketArgs,new MessageCallback() {
			@Override
			public void operate(int type, int state, Object arg2) {
				Log.i(TAG, "initializeSocket reply:" + state);
				// Set for every reply state, failures included.
				initSocketSuccess = true;
				if (state == 200) {
					// Initialize is dispatched from a new thread, not the socket callback's
					// thread.
					NpcSdkHelper.this.runInSysThread(new Runnable() {
						@Override
						public void run() {
							// initSdk stores this callback, so the Initialize result arrives here
							// through handle. The caller is told first, then the init point is
							// tracked.
							NpcSdkHelper.this.initSdk( new HelperCallback() {						
								@Override		
									public void callback(int state, Object param) {
										if (HelperCode.SUCCESS == state){
											initCallback.callback(HelperCode.SUCCESS, null);
											dataTracking(activity,"init",false,"point,success");
										} else{
											initCallback.callback(HelperCode.FAIL, null);		
											dataTracking(activity,"init",false,"point,fail");
											
										}
								}
							});
						}
					});
				} else if (state == -21) {
					callback.callback(HelperCode.FAIL, null);
				} else {
					callback.callback(HelperCode.FAIL, null);					
				}
			}
		});

	}

	private void initSdk(HelperCallback callback) {
		Log.i(TAG, "do Initialize :");
		this.helperCallback = callback;
		platform.doAction("Initialize", new Object[] { deviceid	});
	}

	/**
	 * Three steps, each swapping helperCallback: GeneratePreOrder, then GenerateThirdOrder only
	 * when AppNeedPayOrder is "true" in any case, then Pay.
	 */
	public void pay(final Activity activity,final  String serverid,final String servername, final String roleid,
			final String roleName,final String productid,final  String desc,final String extra,
			final String money,final String count,final String gpid ,HelperCallback  callback) {
		this.payCallback = callback;
	//	 建立預訂單
		String m = MessageManager.getInstance().getModel(model);
		// money is in hundredths and the orders take yuan.
		final String yuan = "" + Float.parseFloat(money) / 100;
		// Positional arguments; empty strings keep their slots.
		Object[] args = new Object[] { appid, m, 
				agent, channel, uid, serverid,roleid, productid,
				yuan, "", desc, "" };
		platform.doAction("GeneratePreOrder", args);
		
		this.helperCallback = new HelperCallback() {					
			@Override
			public void callback(int state, Object param) {
				if(state == HelperCode.SUCCESS){
					Object[] result = (Object[])param;					
					// The pre-order id is the first element of the result.
					String preOrder = (String) result[0];
					LogUtil.info(TAG, "GeneratePreOrder success:"+Arrays.toString(result));
					if("true".equalsIgnoreCase(globalVarMap.get("AppNeedPayOrder"))){						
						// The total passed here is money alone (in yuan), not multiplied by count.
						generateThirdOrder(activity,serverid,servername,roleid,roleName,productid,desc,extra,money,count,preOrder,yuan);
					}else{
						// gpid reaches Pay only on this path; after a third order it is sent as
						// "".
						pullUpthirdPay(serverid,servername,roleid,roleName,productid,desc,extra,money,count,preOrder,"",gpid);
					}
				}else{
					showToast(activity, "生成订单失败");
					if(payCallback!=null)
				      payCallback.callback(HelperCode.FAIL, null);
				}
			}
		};
	}
	
	private  void generateThirdOrder(final Activity activity,final  String serverid, final String servername, 
			final String roleid,final String roleName, final String productid, 
			final String desc, final String extra,final  String money,
			final String count,final String preOrder,final String totalMoney) {
//		 建立第三方訂單
		String m = MessageManager.getInstance().getModel(model);
		Object[] args = new Object[] { appid, m, 
				agent , channel, preOrder, totalMoney, uid, agent };
		platform.doAction("GenerateThirdOrder", args);
		this.helperCallback =  new HelperCallback() {
			@Override
			public void callback(int state, Object param) {
				if(state == HelperCode.SUCCESS){
					Object[] result = (Object[])param;
					// The third-party order id is the first element of the result.
					String order = (String) result[0];					
					pullUpthirdPay(serverid,servername,roleid,roleName,productid,desc,extra,money,count,preOrder,order,"");
				}else{
					showToast(activity, "连接支付服务器失败");	
					if(payCallback!=null)
						payCallback.callback(HelperCode.FAIL, null);
				}
			}
		};
		
	}
	

	
	private void pullUpthirdPay(final String serverid, final String servername, final String roleid,
			final String roleName, final String productid, final String desc, final String extra,
			final String money, final String count,final String preOrder,final String order,final String gpid){
		String version = MessageManager.getInstance().getReleaseVersion("0.0.9");	
		final String m = MessageManager.getInstance().getModel(model);	
		// money is in hundredths: money "600" and count "2" give totalMoney 12.0 and moneyY 6.0. A
		// non-numeric money or count throws NumberFormatException before Pay is sent.
		Float totalMoney = (Float.parseFloat(money) * Integer.parseInt(count)) / 100 ;
		Float moneyY = Float.parseFloat(money) / 100;
		final Object[] args = new Object[] { appid, version, m,			
				serverid, roleid, roleName, desc,productid, 
				agent, channel, os, "" + totalMoney, "" + moneyY,count, appkey, preOrder,
				extra, order ,"1",gpid};
		runInSysThread(new Runnable() {			
			@Override
			public void run() {
				LogUtil.info(TAG, "PAY : args:" +Arrays.toString(args));
				platform.doAction("Pay", args);
				// The caller sees only SUCCESS or FAIL; the Pay result data is not passed on.
				helperCallback = new HelperCallback() {					
					@Override
					public void callback(int state, Object param) {
						if(payCallback!=null){
							if(state == HelperCode.SUCCESS){
								payCallback.callback(HelperCode.SUCCESS, null);
							}else{
								payCallback.callback(HelperCode.FAIL, null);
							}
						}
					}
				};
			}
		});
	}
	
	public void mobileBind(final Activity activity) {

//		 賬號綁定手機號碼
		String m = MessageManager.getInstance().getModel(model);
		Object[] args = new Object[] { appid, agent,
				channel, m, uid, "phone" };
		platform.doAction("AccountBind", args);
	}

	public void realnameAuth(final Activity activity) {
//		 實名認證
		String pid = "";
		Object[] args = new Object[] { appid, agent,
				channel, pid };
		platform.doAction("RealNameAnth", args);

	}

	public void createRole (final Activity activity, final String serverid, final String servername,
			final String roleid, final String rolename) {
		// Role name comes first, ahead of the ids.
		Object[] args = new Object[] {rolename, roleid, serverid, servername };
		platform.doAction("CreateRole", args);
		NPCSdkManager.getInstance().getDeviceid(activity);
	}

	public void enterGame(final Activity activity, final String serverid, final String servername,
			final String roleid, final String rolename, final String level,
			final String vip, final String union, final String amount, final String rolecreatetime) {
		String gameName = getString(activity, "app_name", "string");
		Object[] args = new Object[] { roleid, rolename,level, 
				serverid, servername,union, gameName, amount, uid, vip,rolecreatetime };
		platform.doAction("submitGameInfo", args);
	}
	public void levelup(final Activity activity, final String serverid, final String servername,
			final String roleid, final String rolename, final String level,final String vip) {

		String s = "serverid=" + serverid + "&servername=" + servername 
				+ "&roleid=" + roleid + "&rolename=" + rolename + "&level=" + level ;
		Object[] args = new Object[] { level, serverid, servername, roleid, rolename ,vip};
		platform.doAction("Level_up", args);
	}

	public void payEndSuccess(final Activity activity,final  String serverid, final String servername, 
			final String roleid, final String rolename, final String prodcutid, 
			final String desc, final String money) {


		String s = "serverid=" + serverid + "&servername=" + servername 
				+ "&roleid=" + roleid + "&rolename=" + rolename + "&prodcutid=" + prodcutid 
				+ "&desc=" + desc + "&money=" + money;

		Object[] args = new Object[] { serverid, servername, roleid, rolename, prodcutid, desc, money};
		platform.doAction("PaySuccess", args);
	}
	
	/**
	 * Keys match case-insensitively, and "idfa" returns the IMEI. Any other key is read from the
	 * logged-in user's token map; a missing key yields the string "null". Any exception is
	 * reported as FAIL.
	 */
	public void getSdkData(final Activity activity, final String key,HelperCallback callback)  {
		try {
			if("agent".equalsIgnoreCase(key)){
				callback.callback(HelperCode.SUCCESS, agent);					
			}else if("channel".equalsIgnoreCase(key)){
				callback.callback(HelperCode.SUCCESS, channel);
			}else if("mac".equalsIgnoreCase(key)){
				String mac = DeviceInfo.getMac(activity);
				callback.callback(HelperCode.SUCCESS, mac);
			}else if("idfa".equalsIgnoreCase(key) || "imei".equalsIgnoreCase(key)){
				String imei = DeviceInfo.getImei(activity);
				callback.callback(HelperCode.SUCCESS, imei);
			}else if("androidid".equalsIgnoreCase(key)){
				String androidid = DeviceInfo.getAndroidId(activity);
				callback.callback(HelperCode.SUCCESS, androidid);
			}else if("npcdev".equalsIgnoreCase(key)){
				String npcdev = NPCSdkManager.getInstance().getDeviceid(activity);
				callback.callback(HelperCode.SUCCESS, npcdev);
			}else if("diskspace".equalsIgnoreCase(key)){
				Log.i(TAG, "getSdkData:diskspace");
				// Megabytes, or -1 when external storage is not mounted.
				String	diskspace = getSDCardAvailableSize(null)+"";
				
				Log.i(TAG, "getSdkData:diskspace："+diskspace);
				callback.callback(HelperCode.SUCCESS, diskspace);
			}else if("shareCount".equalsIgnoreCase(key)){
				String count = getFBShareCount(activity);
				Log.i(TAG, "getSdkData:shareCount："+count);
				callback.callback(HelperCode.SUCCESS,""+count);
			}else if("Language".equalsIgnoreCase(key)){
				String language = Locale.getDefault().getLanguage();
				callback.callback(HelperCode.SUCCESS,""+language);				
			}else if("Country".equalsIgnoreCase(key)){
				String  country = Locale.getDefault().getCountry();
				callback.callback(HelperCode.SUCCESS,""+country);
			}else if("uniqueId".equalsIgnoreCase(key)){
				String uniqueId = AgentUtil.getGPId(activity);
				String androidid = DeviceInfo.getAndroidId(activity);
				// Delivered as "androidid,value2,uniqueId" in one string.
				callback.callback(HelperCode.SUCCESS, androidid+",value2,"+uniqueId);
			}else if("OS".equalsIgnoreCase(key)){
				String OS = "android";
				callback.callback(HelperCode.SUCCESS,""+OS);				
			}else {
				String data=""+NPCSdkManager.getInstance().loginedUserData.token.get(key);
				callback.callback(HelperCode.SUCCESS, data);					
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.callback(HelperCode.FAIL, null);
		}
		
		
	}
	public void accountBindInfo(final Activity activity, final String key,HelperCallback callback) {		
		// String concatenation turns a null key into "null".
		String type = ""+key;
		Log.i(TAG, "do accountBindInfo:"+type);
		Log.i(TAG, "do accountBindInfo:"+key);
		AstGamePlatform ast = AstGamePlatform.getInstance();
		DsfInfo dsfInfo = ast.getBindInfo(type);		
		if (dsfInfo ==null) {
			LogUtil.info(TAG, "当前帐号未绑定"+type);
			callback.callback(HelperCode.FAIL, null);
		}else{
			String nickname = dsfInfo.getNickname();
			String dsfInfoType = dsfInfo.getType();
			String dsfId = dsfInfo.getDsfId();		
			Toast.makeText(activity.getApplicationContext(), dsfInfoType+":"+nickname, Toast.LENGTH_SHORT).show();
			LogUtil.info(TAG,"账号已经绑定:nickname,dsfInfoType,dsfId:"+nickname+" "+dsfInfoType+" "+dsfId);		
			// Starts with a comma, followed by name/value pairs:
			// ",nickname,N,dsfInfoType,T,dsfId,D".
			String result = ",nickname,"+nickname +",dsfInfoType,"+dsfInfoType+",dsfId,"+dsfId;
			callback.callback(HelperCode.SUCCESS, result);
		}
	}
	
	
	private String getFBShareCount(final Activity activity) {
		String count =  SharedPreferencesUtil.find(activity, "fbshare", "shareCount");
		// Returns "0" when nothing is stored or the value is blank.
		if(count == null || "".equalsIgnoreCase(count.trim())){
			count = "0";
		}
		return count;
		
	}

	/**
	 * 取得外部儲存空間大小
	 */
	private long getSDCardAvailableSize(Object[] args) {

		// Free space in units of 10^6 bytes. 250000 available blocks of 4096 bytes give 1024.
		String sdcard = Environment.getExternalStorageState();
		long freespace = -1;
		File file = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(file.getPath());
		if (sdcard.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// 獲取block的SIZE
			long blocSize = statFs.getBlockSize();

			// 可使用的Block的數量
			long availaBlock = statFs.getAvailableBlocks();

			// Multiplied as long before dividing, so large volumes do not lose precision.
			freespace = (availaBlock * blocSize) /1000 /1000;

		}
		return freespace;
	}
	
	
	public  void showDebugDialog(final Activity activity,final String info, String confirmStr, String cancelStr, final HelperCallback callback){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Back cannot dismiss the dialog, so the callback fires only from a button.
		builder.setCancelable(false);
		builder.setMessage(info);				
		builder.setPositiveButton(confirmStr , new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.callback(HelperCode.SUCCESS, null);
			}
		});
		builder.setNegativeButton(cancelStr , new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.callback(HelperCode.FAIL, null);
			}
		});
		builder.create().show();	
	}
	public  void showDebugInfoTip(final Activity activity,final String info,String confirm,final HelperCallback callback){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage(info);				
		builder.setPositiveButton(confirm , new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// callback may be null here, unlike in showDebugDialog.
				if(callback != null){
					callback.callback(HelperCode.SUCCESS, null);
				}
			}
		});
		builder.create().show();
	}	
	public void runInSysThread(Runnable run) {
		// A new thread on every call; nothing joins it or reports its failure.
		Thread t = new Thread(run);
		t.start();
		Log.i(TAG, "thread start");
	}

	public static String getString(Activity activity, String name, String type) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		int id = activity.getResources().getIdentifier(name, type, activity.getPackageName());
		return activity.getString(id);
	}

	@Override	
	public void handle(int type, Object data) {
		LogUtil.info(TAG, "msg handle  NpcSdkHelper "+type);
		if(data != null){
			// Assumes data is an Object[]; any other type throws ClassCastException.
			LogUtil.info(TAG,  " data:"+ Arrays.toString((Object[])data));
		}
		// With no stored callback the result is dropped.
		if(helperCallback ==null){
			Log.i(TAG, "helperCallback 无回调响应");
			return ;
		}
		// 2: success; 3 and 5: failure
		switch (type) {
		case 2:	
			// Set only by doPlatformAction. The flag is cleared on every success or failure, so
			// only the next result counts as a login.
			if(isPlatformLogin){
				isPlatformLogin = false;
				Object[] result = (Object[])data;
				parseCurLoginData(result);
				uid = curLoginData.get("uid");
				String token =curLoginData.get("token");
				helperCallback.callback(HelperCode.SUCCESS, new String[]{uid,token});
				checkLoginUid(platformActivity, uid);
			}else{
				// Other actions pass the raw data through unchanged.
				helperCallback.callback(HelperCode.SUCCESS, data);
			}
			break;
		case 3:
			if(isPlatformLogin){
				isPlatformLogin = false;
			}
			helperCallback.callback(HelperCode.FAIL, null);
			break;
		case 5:
			if(isPlatformLogin){
				isPlatformLogin = false;
			}
			helperCallback.callback(HelperCode.FAIL, null);
			break;
		// Other types leave the stored callback in place without calling it.
		default:
			break;
		}
		
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		platform.doAction("Result", new Object[] { requestCode, resultCode, data });
	}
	
	public  void showToast(final Activity activity, final String info) {
		// Posted to the UI thread because pay failures arrive from worker threads.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, ""+info, Toast.LENGTH_SHORT).show();
			}
		});
		
		
    }

	/**
	 * 特殊方法提供给某些平台使用
	 */
	public void doPlatformAction(Activity activity, String action,
			String params,String splitStr, HelperCallback callback) {
		platformActivity = activity;
		// Case-sensitive check; any action name containing "Login" marks the next result as a
		// login.
		if(action.contains("Login")){
			isPlatformLogin = true;
		}
		this.helperCallback = callback;
		platform.doAction("doPlatformAction", new Object[] { action, params,splitStr });
} 
}
