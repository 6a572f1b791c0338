/*
 * Bridges a game engine to a pluggable vendor SDK. The game sends an action name and an argument
 * array to doAction. The chosen SdkInterface sees each action first, a switch routes it to the
 * handler of the same name, and PluginManager sees it last. Handlers write their outcome into
 * result_state and result, which the game polls through getState and getResult; asynchronous flows
 * also push the state through npcMsgHandler. The constructor must run first: it reads the
 * package_app resource and the agent asset, picks NPC_impl or the reflected agent class, registers
 * a network receiver and starts crash listening. Many handlers post their work through
 * runInThread, so the state they report stays State_Doing until that work has run.
 */
package platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zenravio.agent.NpcMsgHandler;
import com.zenravio.sdk.caui.Callback;
import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.domain.PaycallBack;
import com.zenravio.sdk.listener.OnPayListener;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.receiver.NetBroadcastReceiver;
import com.zenravio.sdk.ui.AccountBindActivity;
import com.zenravio.sdk.ui.ChildAccountActivity;
import com.zenravio.sdk.ui.ModPwdActivity;
import com.zenravio.sdk.ui.RealNameAuthActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ToastUtil;
import com.zenravio.sdk.view.FinishDialog;
import com.zenravio.sdk.view.WebDialog;
import com.sdk.NPC_impl;
import com.sdk.PackInitializeConfig;
import com.sdk.base.interfaces.NPCAntiAddictionQueryListerner;
import com.sdk.base.interfaces.NPCExitListener;
import com.sdk.base.interfaces.NPCInitSDKListener;
import com.sdk.base.interfaces.NPCPayResultListener;
import com.sdk.base.interfaces.NPCUserListener;
import com.sdk.base.interfaces.SdkInterface;
import com.sdk.base.interfaces.SimpleSdkInterface;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCRoleInfo;
import com.sdk.base.model.NPCUser;
import com.sdk.base.util.ContactUtil;
import com.sdk.plugin.PluginManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import npc.sdk.crasher.CrashReporterApi;
import npc.sdk.crasher.GlobalValue;
import npc.sdk.crasher.conf.NetConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panda0.natalia.crasher.android.record.KVRecord;
import panda0.natalia.crasher.android.record.KeyValueDB;
import panda0.natalia.crasher.android.util.HardwareState;
import panda0.natalia.crasher.android.util.ReqTask;
import panda0.natalia.filerecord.FileRecordHelper;

import platform.common.DeviceState;
import platform.common.DeviceWhiteList;
import platform.common.FileRecord;
import platform.common.MemorySpaceCheck;
import platform.gme.GME_Audio;
import platform.gme.GME_Real_time;
import platform.network.GlobalConfig;
import platform.network.MessageCallback;
import platform.network.MessageManager;
import platform.util.UrlShowActivity;

public class Platform {
	
	/**
	 * Values of result_state as returned by getState. Handlers set State_Doing before they start,
	 * so a poll that lands in between sees the pending state. State_SocketSuccess and
	 * State_SocketVersionFail are set only by the InitializeSocket callback.
	 */
	public static final int State_Unknow = 0;
	public static final int State_Doing = 1;
	public static final int State_Success = 2;
	public static final int State_Fail = 3;
	public static final int State_Other = 4;
	public static final int State_Timeout = 5;
	public static final int State_SocketSuccess = 6;
	public static final int State_SocketVersionFail = 7;
	/**
	 * Log tag for this class; doAction logs under the same literal text.
	 */
	static String TAG = "SdkInvoker";
	/**
	 * Starts as State_Success, so a poll made before any action reports success rather than Doing.
	 */
	private int result_state = State_Success;
	/**
	 * Defaults used when the agent asset is missing. The constructor overwrites both from the
	 * asset's "agent,channel" text and may then replace them with "500" and the native agent plus
	 * 10000.
	 */
	public String agent = "20";
	public String channel = "2";
	/**
	 * Directory and file names that selectDB, saveDB and deleteDB pass to FileRecord. Only the
	 * "weapon", "chenyuan" and "ddz" package names set them; for any other name they stay null.
	 */
	String sdkAccDir = null,sdkAccFile=null,thirdAccFile=null;
	boolean isCreateRole = false;
	/**
	 * Role data shared by CreateRole2, Register, Level_up, submitGameInfo and both payment paths.
	 * Each of them fills its own part before handing the object to the sdk or to NPCSdkManager.
	 */
	NPCRoleInfo npcRoleInfo = null;
	/**
	 * Fully qualified class that the constructor instantiates by reflection when
	 * SdkInterface.checkSdkConfig returns false.
	 */
	String agentClass = "com.sdk.agent.Agent_impl";
	/**
	 * Placeholder that only logs; the game replaces this public field to receive pushed states.
	 * sdkHelpCallback checks it for null, but the other call sites call handle directly.
	 */
	public NpcMsgHandler npcMsgHandler = new NpcMsgHandler() {
		@Override
		public void handle(int type, Object data) {
			Log.i(TAG, "empty handle");
		}
	};
	/**
	 * Active vendor implementation, assigned in the constructor and replaced by InitNpcImpl. If
	 * the reflection in the constructor throws, it stays null and the later sdk.onCreate call
	 * aborts construction.
	 */
	SdkInterface sdk;
	/**
	 * Singleton obtained in the constructor; the server list, order, socket and login-verification
	 * handlers all go through it.
	 */
	MessageManager messageManager;
	/**
	 * Action names matched by the doAction switch. The game must send the string value, not the
	 * constant name: ShowUrlView matches "ShowMiniWeb" and DataTracking_2 matches "DataTracking".
	 */
	public static final String Initialize = "Initialize";
	public static final String ListenCrash = "ListenCrash";
	public static final String HttpRequest = "HttpRequest";
	public static final String Result = "Result";
	public static final String Exit = "Exit";
	public static final String Contacts = "Contacts";
	public static final String FreeDisk = "FreeDisk";
	public static final String MachineState = "MachineState";
	public static final String DeviceInfo = "DeviceInfo";
	public static final String ShowUrlView = "ShowMiniWeb";
	public static final String BBS = "BBS";
	public static final String Register = "Register";
	public static final String GetServerPageList = "GetServerPageList";
	public static final String InitializeSocket = "InitializeSocket";
	public static final String Intent = "Intent";
	public static final String Toolbar = "Toolbar";
	public static final String GetServerList = "GetServerList";
	public static final String CreateRole = "CreateRole";
	public static final String CreateRole2 = "CreateRole2";
	public static final String Level_up = "Level_up";
	public static final String GeneratePreOrder = "GeneratePreOrder";
	public static final String GenerateThirdOrder = "GenerateThirdOrder";
	public static final String TryDead = "TryDead";
	public static final String Login = "Login";
	public static final String Pay = "Pay";
	public static final String Logout = "Logout";
	public static final String Start = "Start";
	public static final String Resume = "Resume";
	public static final String Pause = "Pause";
	public static final String Stop = "Stop";
	public static final String Destroy = "Destroy";
	public static final String ServerList = "ServerList";
	public static final String ServerPageList = "ServerPageList";
	public static final String AccountBind = "AccountBind";
	public static final String restartScoket = "restartScoket";
	public static final String SdkModPwd = "SdkModPwd";//修改密码
	public static final String RealNameAnth = "RealNameAnth";//实名认证
	public static final String GetQrCode = "GetQrCode";//获取二维码
	public static final String CreateQrCode = "CreateQrCode"; //生成二维码
	public static final String pay_official = "pay_official";
	public static final String SetClipboardTxt = "SetClipboardTxt";
	public static final String DataTracking_2 = "DataTracking";

	public static final String EnableDataTrack = "EnableDataTrack";
	public static final String EnableThirdSdk = "EnableThirdSdk";

	public static final String DoOffcialPay ="DoOffcialPay";

	/**
	 * Both constructors set this static reference, so it points at the most recently built
	 * Platform.
	 */
	public static Platform _this;
	public static final String getUnVerifiedOrder = "getUnVerifiedOrder";
	public static final String VerifiedOrder = "VerifiedOrder";
	public static final String EnablePay = "EnablePay";
	public static final String InitNpcImpl = "InitNpcImpl";

	public static final String GetCurUserToken = "GetCurUserToken";
	public static final String GetCurUserExtra = "GetCurUserExtra";
	public static final String GetCurUser = "GetCurUser";
	public static final String savePayMessage = "savePayMessage";
	public static final String readPayMesssage = "readPayMesssage";
	public static final String deletePayMessage = "deletePayMessage";
	public static final String ExtractPlugin = "ExtractPlugin";

	
	public static final String GME_init = "GME_init";
	public static final String GME_audio_start_record = "GME_audio_start_record";
	public static final String GME_audio_stop_record = "GME_audio_stop_record";
	public static final String GME_audio_cancel_record = "GME_audio_cancel_record";
	public static final String GME_audio_upload = "GME_audio_upload";
	public static final String GME_audio_downlaod = "GME_audio_downlaod";
	public static final String GME_audio_play = "GME_audio_play";
	public static final String GME_audio_text = "GME_audio_text";
	public static final String GME_audio_length = "GME_audio_length";
	public static final String GME_audio_stop_play = "GME_audio_stop_play";
	public static final String GME_get_speaklevel = "GME_get_speaklevel";
	public static final String GME_Real_time_enableRoom = "GME_Real_time_enableRoom";
	public static final String GME_Real_time_exitRoom = "GME_Real_time_exitRoom";
	public static final String GME_Real_time_openMic	= "GME_Real_time_openMic";
	public static final String GME_Real_time_disMic	= "GME_Real_time_disMic";	
	public static final String GME_Real_time_openSpeaker= "GME_Real_time_openSpeaker";
	public static final String GME_Real_time_disSpeaker = "GME_Real_time_disSpeaker";
	public static final String GME_Real_time_getMicState = "GME_Real_time_getMicState";
	public static final String GME_Real_time_getSpeakerState = "GME_Real_time_getSpeakerState";
	public static final String GME_setVoiceType = "GME_setVoiceType";
	public static final String GME_Get_userState = "GME_Get_userState";

	public static final String SetLoginConfig = "SetLoginConfig";

	/**
	 * Codes chosen in the constructor from the package_app resource; GAME_TYPE stays 1 when no
	 * name matches. selectDB and saveDB use KeyValueDB only for GAME_80S, and only GAME_longwen
	 * asks PackInitializeConfig to extract plugins.
	 */
	public static final int GAME_80S = 1;//超能继承者
	public static final int GAME_longwen = 2; //龙纹三国
	public static final int GAME_gril = 3; //兵器少女
	public static final int GAME_chenyuan = 4;//尘缘
	public static final int GAME_ddz = 5;//斗地主
	/**
	 * 1、超能继承者 ，2 龙纹三国 ， 3示兵器少女 4 示尘缘   5 斗地主
	 */
	public static int GAME_TYPE = 1;

	/**
	 * "submit" and "submitGameInfo" both reach the submitGameInfo handler.
	 */
	public static final String selectDB = "selectDB";
	public static final String saveDB = "saveDB";
	public static final String submitGameInfo = "submitGameInfo";
	public static final String submit = "submit";

	public static final String ReadFileRecord = "ReadFileRecord";

	/**
	 * Agent and channel exactly as read from the agent asset, kept before the constructor may
	 * switch to agent "500". They are sent in the socket arguments and stored in GlobalConfig.
	 */
	public String natvieAgent;
	public String natvieChannel;
	/**
	 * Set by the first Initialize, so later Initialize calls take the sdk.reInitialize path
	 * instead of a full init.
	 */
	public boolean initialized = false;
	/**
	 * EnablePay reports this flag to the game as the string "true" or "false".
	 */
	boolean AppEnablePay = true;
	boolean isPaydebug = false;
	boolean ispay = false;
	/**
	 * Device fields looked up by key: "devid" in the constructor's crash call, four keys in
	 * ListenCrash, and any key in DeviceInfo. For example, DeviceInfo with {"imei"} returns
	 * deviceInfo.get("imei") or fails when the key is absent.
	 */
	public static Map<String,String> deviceInfo = new HashMap<String,String>();
	
	/**
	 * Reads the "key" asset as JSON and walks the given path: every name except the last must lead
	 * to a nested object, and the last must lead to a string. For example, ("a","b") returns
	 * json.a.b. A missing asset or malformed JSON returns "", and with no names it also returns
	 * "". A value of the wrong type raises ClassCastException, which no catch here handles.
	 */
	public String getGameInfo(final String... s){
		String key="";
		AssetManager assets = activity.getAssets();
		try {
			InputStream inputStream = assets.open("key");

			byte[] b = new byte[inputStream.available()];
			inputStream.read(b);
			inputStream.close();
			String string = new String(b);

			JSONObject json = new JSONObject(string);

			for (int i = 0; i < s.length; i++) {

				if (i != s.length - 1) {
					json = (JSONObject) json.get(s[i]);
				} else {
					key = (String) json.get(s[i]);
				}
			}
			android.util.Log.d("KEY", key);

		} catch (IOException e) {

			android.util.Log.d(TAG, "key文件不存在,需设置gamename，默认为超能");
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return key;


	}
	/**
	 * Debug constructor: it stores the activity, the actionable and a fresh role info, and skips
	 * config, sdk selection and receiver registration. With sdk left null, every doAction call
	 * stops at sdk.doAction with a NullPointerException that doAction's catch only logs.
	 */
	private Platform(int debug,Activity activity,Actionable actionable){
		this.activity = activity;
		this.actionable = actionable;
		this._this = this;
		npcRoleInfo = new NPCRoleInfo();
	}
	public Platform(Activity activity,Actionable actionable){
		this.activity = activity;
		this.actionable = actionable;
		// GlobalConfig.init runs before any code below reads or writes GlobalConfig fields.
		GlobalConfig.init();
		this._this = this;
		npcRoleInfo = new NPCRoleInfo();
		Log.i(TAG, "实例化Platform");
		try {

			// Looks up the "package_app" string resource by name. If the resource is absent,
			// getString throws and the catch leaves GAME_TYPE and the record file names unchanged.
			String gameName = Platform.getString(activity, "package_app", "string");

			android.util.Log.d(TAG, gameName);
			// Each name is checked separately against the trimmed value. For example, "ddz" sets
			// GAME_TYPE 5, the lordata/data.bin record and thirdAccFile, while "s80" sets only
			// GAME_TYPE 1.
			if(gameName.trim().equals("s80"))

			{
				GAME_TYPE = GAME_80S;
				android.util.Log.d(TAG, "超能继承者");
			}
			if(gameName.trim().equals("sankuo"))

			{
				GAME_TYPE = GAME_longwen;
				android.util.Log.d(TAG, "龙纹三国");
			}if(gameName.trim().equals("weapon"))

			{
				GAME_TYPE = GAME_gril;
				sdkAccDir = "weapdata";
				sdkAccFile = "weapon.bin";
				android.util.Log.d(TAG, "兵器少女");
			}
			if(gameName.trim().equals("chenyuan"))

			{
				GAME_TYPE = GAME_chenyuan;
				sdkAccDir = "cydata";
				sdkAccFile = "cy.bin";
				android.util.Log.d(TAG, "尘缘");
			}
			if(gameName.trim().equals("ddz"))

			{
				GAME_TYPE = GAME_ddz;
				sdkAccDir = "lordata";
				sdkAccFile = "data.bin";
				thirdAccFile = "thirddata.bin";
				android.util.Log.d(TAG, "斗地主");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// The agent asset holds "agent,channel"; "20,2" gives agent "20" and channel "2". Text
		// without a comma sets agent and then throws at index 1, so channel keeps its default.
		try {
			InputStream is = activity.getAssets().open("agent");
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			Log.i(TAG,"agent:"+new String(b).trim());
			String _line[] = new String(b).trim().split(",");
			agent = _line[0];
			channel = _line[1];
		} catch (Exception e1) {
			Log.d(TAG,"agent文件不存在");
		}
		// Snapshot taken before the possible switch to agent "500" below.
		natvieAgent = agent;  //获取agent值
		natvieChannel = channel;
		Log.i(TAG, "开始获取渠道实现类");
		try{
			// When checkSdkConfig accepts the native pair, the built-in NPC_impl is used with
			// agent "500" and channel set to the native agent plus 10000; native agent "20" gives
			// channel "10020". A non-numeric native agent throws here and leaves sdk null.
			if(SdkInterface.checkSdkConfig(activity,agent,channel)){
				agent = "500";
				channel = "" + (Integer.parseInt(natvieAgent) + 10000);

				sdk = new NPC_impl();
			}else {
				Class<?> c = Class.forName(agentClass);
				sdk = (SdkInterface) c.newInstance(); //通过反射实例化sdk
			}
			// The constructor calls appAttachBaseContext before appOnCreate; InitNpcImpl calls
			// them in the opposite order.
			sdk.appAttachBaseContext(activity);
			sdk.appOnCreate(this);
		}catch(Exception e){
			Log.e(TAG,"错误:"+e.getMessage());
		}
		// GlobalConfig gets both the native and the effective agent and channel, after the
		// selection above has run.
		GlobalConfig.natvieAgent = natvieAgent;
		GlobalConfig.natvieChannel = natvieChannel;
		

		GlobalConfig.agent = agent;
		GlobalConfig.channel = channel;

		NPCSdkManager.getInstance().onCreate(activity);
		
		// Runs outside the try block, so if sdk creation failed above, the NullPointerException
		// here aborts the constructor.
		sdk.onCreate();

		messageManager = MessageManager.getInstance(activity);

		// Registers the shared userListener, which maps the sdk's login and logout callbacks onto
		// result_state and npcMsgHandler.
		sdk.setUserListener(userListener); //有个账户注销回调的处理。

		// The "sdk_plugin" string resource names the plugins; they are initialised before their
		// onCreate is called.
		PluginManager.getInstance().initPlugins(getString("sdk_plugin","string"));
		PluginManager.getInstance().onCreate(activity);

		// Names of the methods the chosen sdk class implements. getUnVerifiedOrder and
		// VerifiedOrder return early when their name is in this set.
		method_implements = CommonTool.getNamesOfMethodImplementedBy(sdk.getClass());

		// Builds the global variables for the game: IsLowDev, ProductionTime and the sdk's own
		// variables. They are pushed once through actionable.putAction.
		PackInitializeConfig config = new PackInitializeConfig();
		if(GAME_TYPE == GAME_longwen) {
			Log.d(TAG,"config.setExtractPlugin()");
			config.setExtractPlugin(); //设置解压插件
		}
		String productionTime = DeviceState.getPhoneProductionTime();

		// If the device list lookup throws, the error is only logged and IsLowDev is left out of
		// the config.
		try {
			boolean isLowDev = DeviceWhiteList.initDeviceList(activity);
			config.addGlobalVar("IsLowDev","Boolean",isLowDev+"");
		}catch (Exception e) {
			LogUtil.info(TAG,e.getMessage());
		}
		config.addGlobalVar("ProductionTime","String",productionTime+"");
		// SimpleSdkInterface implementations also receive the config, with the effective agent and
		// channel set on it.
		if(sdk instanceof SimpleSdkInterface){
			((SimpleSdkInterface)sdk).setGlobalConfig(config.setAgent(agent).setChannel(channel));
		}
		// The sdk builds its variables on a separate PackInitializeConfig, and they are added to
		// this config as an array.
		config.addArgsFromArray(sdk.getGlobalVarStr(new PackInitializeConfig(),agent,channel));
		Log.i(TAG, "初始化全局变量:"+ Arrays.toString(config.toArray()));
		
		// Hands every assembled variable to the game in a single putAction call.
		actionable.putAction(config.toArray());
		
		new DeviceState().initState(activity);
		
		// The receiver stays registered on the activity until Destroy removes it.
		registerNetReceiver();
		// Starts crash listening through the normal dispatch, so the sdk and plugins also see
		// ListenCrash. The second value is agent and channel joined by a dash, such as "20-2".
		// ListenCrash parses the fourth value as its debug flag with Boolean.parseBoolean, so only
		// a case-insensitive "true" turns debug on.
		doAction("ListenCrash",new Object[]{CAConstants.URL_Realname_gameId,agent+"-"+channel,CAConstants.URL_listenCrash,deviceInfo.get("devid")});

	}
	/**
	 * Builds an instance through the reduced debug constructor.
	 */
	public static Platform createPlatformForDebug(Activity activity,Actionable actionable){
		return new Platform(0,activity,actionable);
	}
	
	/**
	 * Lets other components set the state and result and push both to npcMsgHandler in one call.
	 * When the handler is null, only the push is skipped.
	 */
	public void sdkHelpCallback(int state,Object[] result){
		result_state = state;
		this.result = result;
		if(npcMsgHandler != null)
		npcMsgHandler.handle(result_state, this.result);
	}
	
	/**
	 * Entry point for every game request. The sdk sees each action first, and if doAction_cover
	 * returns true, the built-in handler and the plugins are skipped. Names without a case only
	 * reach the sdk and the plugins. Any Exception, including one thrown by a handler, is caught
	 * and logged, so the caller learns of a failure only through the state the handler left
	 * behind.
	 */
	public void doAction(String action,Object[] as){
		try{
		curArgs = as;

		android.util.Log.i("SdkInvoker","doAction " + action);
		android.util.Log.i("SdkInvoker","args " + (as == null));
		if(as != null){
			android.util.Log.i("SdkInvoker","args:" + Arrays.toString(as));
		}
		// sdk.doAction runs before the override check, so it sees every action, including the ones
		// it then covers.
		sdk.doAction(action, as);

		boolean overrided = sdk.doAction_cover(action, as);
		// Returning here also skips PluginManager.doAction at the end.
		if(overrided) return;

		switch (action){
			case InitNpcImpl:
				InitNpcImpl(action, as);
				break;
			case EnableThirdSdk:
				EnableThirdSdk(action, as);
				break;
			case EnableDataTrack:
				EnableDataTrack(action, as);
				break;
			case Initialize:
				Initialize(action, as);
				break;
			case GetServerList:
				GetServerList(action, as);
				break;
			case GetServerPageList:
				GetServerPageList(action, as);
				break;
			case InitializeSocket:
				InitializeSocket(action, as);
				break;
			case restartScoket:
				restartScoket(action, as);
				break;
			case Login:
				Login(action, as);
				break;
			case Exit:
				Exit(action, as);
				break;
			case Logout:
				Logout(action, as);
				break;
			case Pay:
				Pay(action, as);
				break;
			case ListenCrash:
				ListenCrash(action, as);
				break;
			case ShowUrlView:
				ShowUrlView(action, as);
				break;
			case MachineState:
				MachineState(action, as);
				break;
			case selectDB:
				selectDB(action, as);
				break;
			case saveDB:
				saveDB(action, as);
				break;
			case submitGameInfo:
				submitGameInfo(action, as);
				break;
			case getUnVerifiedOrder:
				getUnVerifiedOrder(action, as);
				break;
			case VerifiedOrder:
				VerifiedOrder(action, as);
				break;
			case EnablePay:
				EnablePay(action, as);
				break;
			case SetClipboardTxt:
				SetClipboardTxt(action, as);
				break;
			case CreateRole:
				CreateRole(action, as);
				break;
			case CreateRole2:
				CreateRole2(action, as);
				break;
			case Register:
				Register(action, as);
				break;
			case Level_up:
				Level_up(action, as);
				break;
			case Pause:
				Pause(action, as);
				break;
			case Resume:
				Resume(action, as);
				break;
			case Stop:
				Stop(action, as);
				break;
			case Destroy:
				Destroy(action, as);
				break;
			case Intent:
				Intent(action, as);
				break;
			case Start:
				Start(action, as);
				break;
			case Result:
				Result(action, as);
				break;
			case savePayMessage:
				savePayMessage(action, as);
				break;
			case readPayMesssage:
				readPayMesssage(action, as);
				break;
			case deletePayMessage:
				deletePayMessage(action, as);
				break;
			case pay_official:
				pay_official(action, as);
				break;
			case DeviceInfo:
				DeviceInfo(action, as);
				break;
			case FreeDisk :
				FreeDisk(action, as);
				break;
			case Contacts :
				Contacts(action, as);
				break;
			case ExtractPlugin :
				ExtractPlugin(action, as);
				break;
			// Shares the handler used by submitGameInfo.
			case submit:
				submitGameInfo(action, as);
				break;
			case ServerList:
				ServerList(action, as);
				break;
			case ServerPageList:
				ServerPageList(action, as);
				break;
			case GeneratePreOrder:
				GeneratePreOrder(action, as);
				break;
			case GenerateThirdOrder:
				GenerateThirdOrder(action, as);
				break;
			case AccountBind:
				AccountBind(action, as);
				break;
			case SdkModPwd:
				SdkModPwd(action, as);
				break;
			case RealNameAnth:
				RealNameAnth(action, as);
				break;
			case GetQrCode:
				GetQrCode(action, as);
				break;
			case CreateQrCode:
				CreateQrCode(action, as);
				break;
			case DoOffcialPay:
				DoOffcialPay(action, as);
				break;
			case DataTracking_2:
				DataTracking(action, as);
				break;
			case GetCurUserToken:
				GetCurUserToken(action, as);
				break;
			case GetCurUser:
				GetCurUser(action, as);
				break;
			case GetCurUserExtra:
				GetCurUserExtra(action, as);
				break;
			case GME_init:
				GME_init(action, as);
				break;
			case GME_audio_start_record:
				GME_audio_start_record(action, as);
				break;
			case GME_audio_stop_record:
				GME_audio_stop_record(action, as);
				break;
			case GME_audio_cancel_record:
				GME_audio_cancel_record(action, as);
				break;
			case GME_audio_upload:
				GME_audio_upload(action, as);
				break;
			case GME_audio_downlaod:
				GME_audio_downlaod(action, as);
				break;
			case GME_audio_play:
				GME_audio_play(action, as);
				break;
			case GME_audio_text:
				GME_audio_text(action, as);
				break;
			case GME_audio_length:
				GME_audio_length(action, as);
				break;
			case GME_audio_stop_play:
				GME_audio_stop_play(action, as);
				break;
			case GME_get_speaklevel:
				GME_get_speaklevel(action, as);
				break;
			case GME_Real_time_enableRoom:
				GME_Real_time_enableRoom(action, as);
				break;
			case GME_Real_time_exitRoom:
				GME_Real_time_exitRoom(action, as);
				break;
			case GME_Real_time_openMic:
				GME_Real_time_openMic(action, as);
				break;
			case GME_Real_time_disMic:
				GME_Real_time_disMic(action, as);
				break;
			case GME_Real_time_openSpeaker:
				GME_Real_time_openSpeaker(action, as);
				break;
			case GME_Real_time_disSpeaker:
				GME_Real_time_disSpeaker(action, as);
				break;
			case GME_Real_time_getMicState:
				GME_Real_time_getMicState(action,as);
				break;
			case GME_Real_time_getSpeakerState:
				GME_Real_time_getSpeakerState(action,as);
				break;
			case GME_setVoiceType:
				GME_setVoiceType(action,as);
				break;
			case GME_Get_userState:
				GME_Get_userState(action,as);
				break;
			case SetLoginConfig:
				SetLoginConfig(action, as);
				break;
		}

		// Plugins see the action after the built-in handler has run, or after it has only queued
		// its work through runInThread.
		PluginManager.getInstance().doAction(action,as);
		}catch (Exception e){
			Log.i(TAG,"error:"+e.getMessage());
			e.printStackTrace();
		}
		
		
	}
	/**
	 * 生成商户订单
	 */
	public void GeneratePreOrder(String action, Object[] as) {
		// Waits for the reply to message type 3000, sent with the game's arguments. Reply code 200
		// stores the returned string as the single result element, -20 counts as a timeout, and
		// any other code counts as a failure. Every outcome is pushed to npcMsgHandler.
		result_state = State_Doing;
		messageManager.waitMessage(3000, as,new MessageCallback() {
			
			@Override
			public void operate(int type, int result, Object object) {
				if(result == 200){
					Platform.this.result = new Object[]{(String)object};
					result_state = State_Success;
					npcMsgHandler.handle(result_state, Platform.this.result);
				}else if(result == -20){
					result_state = State_Timeout;
					npcMsgHandler.handle(result_state, null);
				}else {
					result_state = State_Fail;
					npcMsgHandler.handle(result_state, null);
				}
			}
		});
	}
	
	/**
	 * Opens RealNameAuthActivity on the main looper, with the raw argument array as the "params"
	 * extra. The state is not touched, so getState keeps its previous value.
	 */
	public void RealNameAnth(final String action, final Object[] as) {
		runInThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(activity, RealNameAuthActivity.class);
				intent.putExtra("params", (Serializable) as);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Acts only when a user is logged in; with no user, nothing happens and the state is
	 * unchanged. user[3] holds the login type, and only "normal", in any case, opens
	 * ModPwdActivity.
	 */
	public void SdkModPwd(final String action, final Object[] as) {
		final Object[] user = NPCSdkManager.getInstance().loginedUserData.user;
		if (user != null) {
			Log.i(TAG, "SdkModPwd....");
			// Any other login type, such as the "thrid" value stored after a third-party login,
			// only shows a toast.
			if (!"normal".equalsIgnoreCase((String) user[3])) {
				runInThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "只有密码登录账号才支持修改密码", Toast.LENGTH_SHORT).show();
					}
				});
				Log.i(TAG, "当前账号类型不能修改密码");
				return;
			}
			runInThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(activity, ModPwdActivity.class);
					intent.putExtra("params", (Serializable) as);
					activity.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Only logs the first argument; neither the state nor the result is set.
	 */
	public void CreateQrCode(String action, Object[] as) {
		String url = (String) as[0];
		Log.d(TAG, "CreateQrCode: " + url);
	}
	
	/**
	 * Builds pay info from npcRoleInfo and the arguments and starts NPCSdkManager's payment. The
	 * listener reports State_Success with a null result on PayEnd and does not inspect
	 * paycallBack.
	 */
	public void DoOffcialPay(String action, Object[] as) {
		result_state = State_Doing;
		NPCPayInfo payInfo = new NPCPayInfo(npcRoleInfo,as);
		NPCSdkManager.getInstance().addPayListener(new OnPayListener() {
			
			@Override
			public void PayEnd(PaycallBack paycallBack) {
				result_state = State_Success;
				npcMsgHandler.handle(result_state, null);
			}
		});
		NPCSdkManager.getInstance().startPay(activity,payInfo);
	}
	
	/**
	 * as[0] is the URL, and as[1] equal to "true" selects batch mode; the rest is forwarded as
	 * params. For example, {"u","true","a","b"} sends params {"a","b"} in batch mode. A single
	 * argument makes copyOfRange throw, and that exception is caught by doAction.
	 */
	private void DataTracking(String action, Object[] as) {
		String url = (String) as[0];
		boolean isBatch = "true".equals((String)as[1]);
		Object[] params = Arrays.copyOfRange(as, 2, as.length);
		String deviceid = NPCSdkManager.getInstance().getDeviceid(activity);
		DataTracking.data_common(activity, isBatch, url,agent,channel, deviceid, params);
		
	}
	
	/**
	 * Flattens the logged-in token JSON through NPCUser.jsonToArr and toStringArr. With no token,
	 * the state becomes Fail and the previous result stays in place; GetCurUserExtra does the same
	 * for extra.
	 */
	private void GetCurUserToken(String action, Object[] as) {
		result_state = State_Doing;
		JSONObject token = NPCSdkManager.getInstance().loginedUserData.token;
		if(token == null){
			result_state = State_Fail;
		}else{
			result = toStringArr(NPCUser.jsonToArr(token));
			result_state = State_Success;
		}
	}
	private void GetCurUserExtra(String action, Object[] as) {
		result_state = State_Doing;
		JSONObject extra = NPCSdkManager.getInstance().loginedUserData.extra;
		if(extra == null){
			result_state = State_Fail;
		}else{
			result = toStringArr(NPCUser.jsonToArr(extra));
			result_state = State_Success;
		}
	}
	/**
	 * Returns the stored user array as strings. After a third-party login it was
	 * {true,null,null,"thrid"}, which is returned as {"true","null","null","thrid"}.
	 */
	private void GetCurUser(String action, Object[] as) {
		result_state = State_Doing;
		Object[] curuser = NPCSdkManager.getInstance().loginedUserData.user;
		if(curuser == null){
			result_state = State_Fail;
		}else{
			result = toStringArr(curuser);
			result_state = State_Success;
		}
	}
	
	/**
	 * Converts each element with string concatenation, so null elements become "null". A null
	 * array gives an empty array.
	 */
	public String[] toStringArr(Object[] arr){
		String[] stringArr;
		if(arr == null){
			stringArr = new String[0];
		}else{
		stringArr = new String[arr.length];
		for(int i=0;i<arr.length;i++){
			stringArr[i] = arr[i]+"";
		}
		}
		return stringArr;
	}
	/**
	 * The built-in handler only marks Doing; any completion has to come from the sdk or the
	 * plugins, which also see this action.
	 */
	public void GetQrCode(String action, Object[] as) {
		result_state = State_Doing;
	}
	
	/**
	 * Opens AccountBindActivity on the main looper, with the raw arguments as the "params" extra;
	 * the state is not changed.
	 */
	public void AccountBind(final String action, final Object[] as) {
		runInThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(activity, AccountBindActivity.class);
				intent.putExtra("params", (Serializable) as);
				activity.startActivity(intent);
			}
		});
	}
	/**
	 * 生成渠道订单
	 */
	public void GenerateThirdOrder(String action, Object[] as) {
		result_state = State_Doing;
		// Same outcome mapping as GeneratePreOrder; each outcome is pushed to npcMsgHandler.
		messageManager.waitMessage(3001, as,new MessageCallback() {
			
			@Override
			public void operate(int type, int result, Object object) {
				if(result == 200){
					Platform.this.result = new Object[]{(String)object};
					result_state = State_Success;
				}else if(result == -20){
					result_state = State_Timeout;
				}else {
					result_state = State_Fail;
				}
				npcMsgHandler.handle(result_state, result_state == State_Success ? Platform.this.result : null);
			}
		});
	}
	/**
	 * Kept so Destroy can unregister it; Destroy then sets it back to null.
	 */
	NetBroadcastReceiver netBroadcastReceiver;
	/**
	 * 注册网络状态监听
	 */
	public void registerNetReceiver(){
		// Listens for Wi-Fi state changes and general connectivity changes.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE"); 
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED"); 
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");   
		 netBroadcastReceiver = new NetBroadcastReceiver();
		activity.registerReceiver(
				netBroadcastReceiver,
				filter);
	}
	
	/**
	 * 获取服务器列表
	 */
	public void GetServerList(String action, Object[] as) {
		// Runs synchronously. result is messageManager's list for as[0], or an empty array when
		// the list is null or any exception occurs. The state always ends as Success, so an empty
		// result is the only sign of failure.
		result_state = State_Doing;
		try{
			result = messageManager.getServerList((String)as[0]);
			if(result == null){
				result = new Object[]{};
			}
		}catch (Exception e) {
			e.printStackTrace();
			result = new Object[]{};
		}
		
		result_state = State_Success;
		return ;
	}
	/**
	 * 获取单独请求的服务器列表页
	 */
	public void GetServerPageList(String action, Object[] as) {
		// Same contract as GetServerList, but for a single server page named by as[0].
		result_state = State_Doing;
		try{
			result = messageManager.getServerPageLsit((String)as[0]);
			if(result == null){
				result = new Object[]{};
			}
		}catch (Exception e) {
			e.printStackTrace();
			result = new Object[]{};
		}
		result_state = State_Success;
	}
	
	/**
	 * 初始化Socket服务
	 */
	public void InitializeSocket(String action, Object[] as) {
		// as[2] also becomes Appid, which later login verification sends. The callback maps reply
		// 200 to State_SocketSuccess, -21 to State_SocketVersionFail and anything else to Fail. It
		// does not push to npcMsgHandler, so the game must poll.
		result_state = State_Doing;
		try{
			Appid = (String) as[2];
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A seven-element socket argument: the game's first three values, then the effective agent
		// and channel, then the native agent and channel.
		Object[] socketArgs = {as[0],as[1],as[2],agent,channel,natvieAgent,natvieChannel};
		messageManager.initializeSocket(activity,socketArgs,new MessageCallback() {
			
			@Override
			public void operate(int type, int result, Object object) {
				Log.i(TAG, "initializeSocket reply:" + result);
				if(result == 200){
					result_state = State_SocketSuccess;
				}else if(result == -21){
					result_state = State_SocketVersionFail;
				}else{
					result_state = State_Fail;
				}
			}

		});
	}
	/**
	 * Updates Appid from as[2], then restarts the socket through messageManager; the state is not
	 * touched.
	 */
	public void restartScoket(String action, Object[] as) {
		try{
			Appid = (String) as[2];
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		messageManager.restatSocket();
	}
	
	/**
	 * 获取服务器列表
	 */
	public void ServerList(String action, Object[] as) {
		// Waits for message type 2000 and sets only the state from the reply code (200 success,
		// -20 timeout, else fail). The reply object is not stored, and nothing is pushed to
		// npcMsgHandler.
		result_state = State_Doing;
		Log.i(TAG, "do ServerList");
		messageManager.waitMessage(2000, as,new MessageCallback() {
			
			@Override
			public void operate(int type, int result, Object object) {
				if(result == 200){
					result_state = State_Success;
				}else if(result == -20){
					result_state = State_Timeout;
				}else {
					result_state = State_Fail;
				}
			}
		});
	}
	
	/**
	 * 获取单独请求的服务器列表页
	 */
	public void ServerPageList(String action, Object[] as) {
		// Same as ServerList, for message type 2001.
		result_state = State_Doing;
		messageManager.waitMessage(2001, as,new MessageCallback() {
			
			@Override
			public void operate(int type, int result, Object object) {
				if(result == 200){
					result_state = State_Success;
				}else if(result == -20){
					result_state = State_Timeout;
				}else {
					result_state = State_Fail;
				}
			}
		});
	}
	
	
	/**
	 * Output of the most recent action. Some failure paths leave the previous value in place, so
	 * read it only after getState reports success.
	 */
	public Object[] result;
	/**
	 * Arguments of the latest doAction call, stored before dispatch.
	 */
	public Object[] curArgs;
	public int getState(){
		return result_state;
	}
	
	public Object[] getResult(){
		return result;
	}
	
	
	/**
	 * When GlobalConfig.needExitConfirm is set, it shows FinishDialog instead of initialising and
	 * leaves the state Doing; confirming stops MessageManager and finishes the activity. Otherwise
	 * it initialises as described below.
	 */
	public void Initialize(String action, Object[] as){
		result_state = State_Doing;
		
		if(GlobalConfig.needExitConfirm){
			runInThread(new Runnable() {

				@Override
				public void run() {
					new FinishDialog(activity, new FinishDialog.Callback() {
						@Override
						public void exitListen() {
							MessageManager.getInstance().stop();
							activity.finish();
						}
					}).show();
				}
			});

		}else{

		// Clears the logged-in user first. A repeat call then reinitialises the sdk and pushes
		// success at once. The first call initialises the plugins synchronously and the sdk on the
		// main looper, where resultCode 0 means success.
		NPCSdkManager.getInstance().loginedUserData.clear();
		if(initialized){
			sdk.reInitialize();
			result_state = State_Success;

			npcMsgHandler.handle(result_state, null);
		}else
		{
			PluginManager.getInstance().Initialize(activity,as);
			// initialized is set before sdk.Initialize runs on the main looper, so a second
			// Initialize in between already takes the reInitialize path.
			initialized = true;
			runInThread(new Runnable() {
				public void run() {
					Log.i(TAG,"sdk.init");
				sdk.Initialize(true,false,new NPCInitSDKListener() {

					@Override
					public void onInitFinish(int resultCode, String object) {
						if(resultCode == 0){
							result_state = State_Success;
							npcMsgHandler.handle(result_state, null);
						}else{
							result_state = State_Fail;
							npcMsgHandler.handle(result_state, null);
						}

					}

				});}
			});
		}
		}
		
	}
	
	/**
	 * These setters change only result_state or result. They never push to npcMsgHandler.
	 */
	public void setStateDoing(){
		result_state = State_Doing;
	}
	public void setStateSuccess(){
		result_state = State_Success;
	}
	public void setStateFail(){
		result_state = State_Fail;
	}
	public void setStateResult(Object[] result){
		this.result = result;
	}
	/**
	 * When true, runInThread posts work to the main looper. When false, the work runs inline on
	 * the caller's thread, so its state is already set when doAction returns.
	 */
	public boolean enableHandler = true;
	
	/**
	 * 查询防沉迷状态
	 */
	public void AntiAddiction(){
		// Queried after each submitGameInfo, once the sdk submit has run; the returned code does
		// not change state or result here.
		sdk.doAntiAddictionQuery(new NPCAntiAddictionQueryListerner() {
			public void onAntiAddictionQuery(int code) {
				switch (code) {
					
				}
			}
		});	
	}
	
	/**
	 * Shared by the constructor and InitNpcImpl; each callback turns an sdk login or logout event
	 * into result_state and an npcMsgHandler push.
	 */
	NPCUserListener userListener = new NPCUserListener(){
		
		@Override
		public void onLoginSuccess(NPCUser user,Object params) {

			// Restores the screen orientation that Login or Pay saved before showing the sdk UI;
			// the failure and socket-login callbacks do the same.
			NPCSdkManager.getInstance().resetRequestedOrientation(activity);

			String Openid = user.getUid();
			String token = user.getToken();

			// Agents below 500 verify the third-party login through messageManager using Appid,
			// which NpcSdkHelper.onCreate, InitializeSocket or restartScoket set, and the sdk's uid
			// and token. Agents of 500 or more report the sdk user directly.
			if(Integer.parseInt(agent) < 500){
				// Argument order for message 2011: Appid, agent, channel, the sdk uid, the sdk
				// token, extra and type.
				String[] args = new String[]{Appid,agent,channel,Openid,token,user.getExtra(),user.getType()};
				messageManager.waitMessage(2011,args,new MessageCallback() {

					@Override
					public void operate(int type, int result, Object object) {
						// A timeout shows a toast, restarts the socket and pushes State_Timeout.
						// Any other non-200 code shows the code in a toast and pushes Fail.
						if(result == -20){
							runInThread(new Runnable() {

                                public void run() {
                                    ToastUtil.show(activity,"Network error",Toast.LENGTH_SHORT);
                                }
                            });
							result_state = State_Timeout;
							messageManager.restatSocket();
							npcMsgHandler.handle(result_state, null);
							return;
						}else if(result != 200){

							runInThread(new Runnable() {

								public void run() {
									ToastUtil.show(activity, "访问异常，错误码;"+result, Toast.LENGTH_SHORT);
								}
							});

							result_state = State_Fail;
							npcMsgHandler.handle(result_state, null);
							return;
						}
						// The reply JSON carries "extra" and a "tokens" array. A JSON error or a
						// missing field is only printed, which leaves the state Doing.
						try{
							JSONObject jsonObject = new JSONObject((String)object);
							final String extra = jsonObject.getString("extra");
							final JSONArray tokens = jsonObject.getJSONArray("tokens");
							// Exactly one token with status 1 logs in directly, and one token with
							// any other status fails. Zero or several tokens open the chooser
							// below, and the state stays Doing.
							if(tokens.length()==1){
								JSONObject token = (JSONObject)tokens.get(0);
								LogUtil.info(TAG,"token status:"+token.optInt("status"));
								if(token.getInt("status") != 1){
									runInThread(new Runnable() {
										
										public void run() {
											ToastUtil.show(activity, "账号异常，请联系客服", Toast.LENGTH_SHORT);
										}
									});
									result_state = State_Fail;
									npcMsgHandler.handle(result_state, null);
								}else{
									
									NPCSdkManager.LoginedUserData loginedUserData = NPCSdkManager.getInstance().loginedUserData;
									loginedUserData.token = token;
									// Marks a third-party login. GetCurUser returns this array,
									// and SdkModPwd refuses it because user[3] is not "normal".
									loginedUserData.user = new Object[]{true,null,null,"thrid"};
									
									NPCUser user = new NPCUser(
											token.getString("uid"),
											token.getString("token")
											);
									user.setAllParams(NPCUser.jsonToArr(token));
									
									// result becomes the flattened token parameters. The sdk
									// receives the raw reply through loginCAReply before the
									// handler push.
									Platform.this.result = user.getAllParams();
									result_state = State_Success;
									sdk.loginCAReply((String)object);
									npcMsgHandler.handle(result_state, Platform.this.result);
									String pwd = null;
									if(token.has("pwd")){
										pwd = token.getString("pwd");
									}
									// Saves a passport record only when the token includes "pwd";
									// the record holds "third", the native agent, the uid and the
									// password.
									if (pwd!=null) NPCSdkManager.getInstance().savePassportRecord(new String[]{"third",natvieAgent,user.getUid(),pwd});
								}
								
								return;
							}
							// After a 200 ms delay on the main looper, ChildAccountActivity is
							// started for a result with request code 1000, carrying every token
							// and the extra.
							new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.setClass(activity, ChildAccountActivity.class);
									intent.putExtra("token", tokens.toString());
									intent.putExtra("extra", extra);
									intent.putExtra("user", new Object[]{true,null,null,"other"});
									activity.startActivityForResult(intent, 1000);
								}
							}, 200);
							
							
						}catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});

			}else{
				// Agents of 500 or more report the sdk user's parameters directly, with no server
				// round trip.
				result = user.getAllParams();
				result_state = State_Success;
				npcMsgHandler.handle(result_state, result);
				Log.i(TAG,"onLoginSuccess 1");
			}
			
		}

		@Override
		public void onLoginSuccessSocket(NPCUser user, Object params) {
			NPCSdkManager.getInstance().resetRequestedOrientation(activity);
			result = new Object[]{user.getUid(),user.getToken()};
			Log.i(TAG, "Login : " + Arrays.toString(result));
			result_state = State_Success;
			npcMsgHandler.handle(result_state, result);
			Log.i(TAG,"onLoginSuccess 2");
		}

		@Override
		public void onLoginFailed(String msg,Object params) {
			NPCSdkManager.getInstance().resetRequestedOrientation(activity);
			result_state = State_Fail;
			npcMsgHandler.handle(result_state, null);
		}

		@Override
		public void onLogout(Object param) {
			Log.i(TAG, "logout:" + isLogout);
			if(!isLogout){
				restartGame();
				Log.i(TAG, "重启游戏");
			}
			isLogout = false;
			result_state = State_Success;
			npcMsgHandler.handle(result_state, null);
		}
		
	};
	/**
	 * Set inside Logout's posted runnable just before sdk.logout; read and reset by onLogout.
	 */
	boolean isLogout = false;
	
	public void Exit(String action, Object[] as){
		
		// Plugins exit first. sdk.exit then either leaves the exit to NPCSdkManager when it has no
		// exit UI of its own, or reports a code. Only code 4 finishes the activity, stops
		// messageManager and kills the process.
		PluginManager.getInstance().exit(activity, null);
		sdk.exit(new NPCExitListener() {

			@Override
			public void onNo3rdExiterProvide() {
				
				NPCSdkManager.getInstance().exit(activity);
			}

			@Override
			public void onHas3rdExiterProvide(int code) {
				if(code == 4){
					activity.finish();
					messageManager.stop();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}

		});
	}
    /**
     * 退出pop提示
     */
    public void exitConfirm_() {
		// A dialog that cannot be cancelled, with its title and button labels taken from string
		// resources. Yes finishes the activity; no only closes the dialog.
		DialogInterface.OnClickListener y_listen = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
		DialogInterface.OnClickListener n_listen = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		AlertDialog.Builder buider = new AlertDialog.Builder(activity);
		buider.setCancelable(false);
		buider.setTitle(getString("app_info_exit", "string"));
		buider.setPositiveButton(getString("app_info_y", "string"), y_listen);
		buider.setNegativeButton(getString("app_info_n", "string"), n_listen);
		AlertDialog dialog = buider.create();
		dialog.show();
    }
    
    /**
     * Resolves a resource by name and type in the app package. getIdentifier returns 0 for an
     * unknown name, and getString(0) then throws Resources.NotFoundException; the static overload
     * below behaves the same way.
     */
    public String getString(String name,String type){
    	int i = activity.getResources().getIdentifier(name, type, activity.getPackageName());
    	return activity.getString(i);
    }
    public static String getString(Context context,String name,String type){
    	int i = context.getResources().getIdentifier(name, type, context.getPackageName());
    	return context.getString(i);
    }
    /**
     * Reads the "globalvar" string resource, removes double quotes and splits on commas;
     * "\"a\",\"b\"" gives {"a","b"}.
     */
    public String[] getGlobalvar(){
    	return getString(activity, "globalvar", "string").replace("\"", "").split(",");
    }
    /**
     * 销毁
     */
    public void Destroy(String action, Object[] as){
		// Plugins are notified, then the sdk, and then the network receiver is unregistered.
		// Nulling the field makes a repeated Destroy skip unregisterReceiver, which would
		// otherwise throw for a receiver that is no longer registered.
		PluginManager.getInstance().onDestroy(activity);
    	sdk.onDestroy();
		// The field can be null here after a previous Destroy.
		if(netBroadcastReceiver != null){
			activity.unregisterReceiver(netBroadcastReceiver);
			netBroadcastReceiver = null;
		}
		
		
    }
    /**
     * 社区中心
     */
    public void UserCenter(String action, Object[] as){
    	sdk.enterUserCenter();
    }
    
    /**
     * BBS
     */
    public void BBS(String action, Object[] as){
    	
    }
    /**
     * 工具条
     */
    public void Toolbar(String action, Object[] as){
    	
    }
    
    public void Result(String action, Object[] as){
    	// as must hold an Integer requestCode, an Integer resultCode and an Intent, in that order.
    	// A wrong type throws ClassCastException, which doAction catches.
    	sdk.onActivityResult((Integer)as[0], (Integer)as[1], (android.content.Intent)as[2]);
    }
    
    /**
     * 挂起
     */
    public void Pause(String action, Object[] as){

		// In Pause, Resume, Stop and Start, the plugins are notified before the sdk.
		PluginManager.getInstance().onPause(activity);
    	sdk.onPause();
    }
    /**
     * 恢复
     */
    public void Resume(String action, Object[] as){
		PluginManager.getInstance().onResume(activity);
    	sdk.onResume();
    }
    /**
     * 停止
     */
    public void Stop(String action, Object[] as){
		PluginManager.getInstance().onStop(activity);
    	sdk.onStop();
    }
    /**
     * 新Intent
     */
    public void Intent(String action, Object[] as){
    	// as[0] must be an android.content.Intent; it is passed on to the sdk's onNewIntent.
    	sdk.onNewIntent((android.content.Intent)as[0]);
    }
    /**
     * 开始
     */
    public void Start(String action, Object[] as){
		PluginManager.getInstance().onStart(activity);
    	sdk.onStart();
    }
    
    
    /**
     * 创角
     */
    public void CreateRole(String action, Object[] params){
	}

	/**
	 * Plugins are told synchronously. The role info update, the sdk call and the switch to Success
	 * happen later, on the main looper.
	 */
	public void CreateRole2(String action, Object[] params){

		result_state = State_Doing;
	PluginManager.getInstance().CreateRole(activity,params);
	runInThread(new Runnable() {
		@Override
		public void run() {
			npcRoleInfo.setCreateRoleArgs(params);
			sdk.onCreateRole(npcRoleInfo);
			result_state = State_Success;
		}
	});
}

	/**
	 * Same pattern as CreateRole2, using the register arguments and sdk.onRegister.
	 */
	public void Register(String action, Object[] params){

		result_state = State_Doing;
		PluginManager.getInstance().Register(activity,params);
		runInThread(new Runnable() {
			@Override
			public void run() {
				npcRoleInfo.setRegisterArgs(params);
				sdk.onRegister(npcRoleInfo);
				result_state = State_Success;
			}
		});
	}
	
	/**
     * 角色升级
     */
    public void Level_up(String action, Object[] params) {

		// Same pattern as CreateRole2, using the level-up arguments and sdk.onLevelUP.
		result_state = State_Doing;
		PluginManager.getInstance().Level_up(activity,params);
		runInThread(new Runnable() {
			@Override
			public void run() {
				npcRoleInfo.setLevelupArgs(params);
				sdk.onLevelUP(npcRoleInfo);
				result_state = State_Success;
			}
		});
	}
    
	/**
     * 请求登录
     */
	public void Login(final String action, final Object[] params){
		// The orientation saved here is restored by the userListener callbacks. The login result
		// arrives through that listener, not from this method.
		NPCSdkManager.getInstance().saveRequestedOrientation(activity);  //保存登陆前屏幕方向
		result_state = State_Doing;
		PluginManager.getInstance().login(activity,params);
		runInThread(new Runnable() {
			@Override
			public void run() {
				sdk.login();
			}
		});
	}

	private void showLoginInfo(String uid, String token)
    {
		// Copies "[uid,token]" to the clipboard; uid "7" and token "t" copy "[7,t]".
		SetClipboardTxt("",new Object[]{"[" + uid + "," + token + "]"});
    }
    
    public void Logout(final String action, final Object[] params){
    	// The outcome is pushed by userListener.onLogout, which resets isLogout.
    	result_state = State_Doing;

		PluginManager.getInstance().logout(activity,params);
		runInThread(new Runnable() {
    		@Override
    		public void run() {
    			// The flag is set just before sdk.logout, on the same looper pass, so onLogout can
    			// tell this requested logout from one started by the sdk.
    			isLogout = true;
    			sdk.logout();
    		}
    	});
    	
    }
     /**
      * 发起支付
      */
	public void Pay(final String action, final Object[] params){
		// One NPCPayInfo, built from the role info and the params, is shared by the plugins and
		// the chosen payment path.
		NPCSdkManager.getInstance().saveRequestedOrientation(activity);
		result_state = State_Doing;
		NPCPayInfo payInfo = new NPCPayInfo(npcRoleInfo,params);
		PluginManager.getInstance().pay(activity, payInfo, null);
		runInThread(new Runnable() {
			
			@Override
			public void run() {
				// Checked inside the posted runnable, so the flag value when the runnable runs
				// decides between NPCSdkManager's payment and sdk.pay.
				if(GlobalConfig.enableNpcPay) { //如果启动原生支付，则调用原生支付
					DoOffcialPay(action,params);
				}else{
					sdk.pay(payInfo, new NPCPayResultListener() {
						@Override
						public void onPayResult(int resultCode, String object) {
							Log.i(TAG,"code:"+resultCode+" info:"+object);
							NPCSdkManager.getInstance().resetRequestedOrientation(activity);
							// Code 0 updates the balance and succeeds, codes 1 and 2 fail, and any
							// other code leaves Doing; the handler then receives that state.
							switch (resultCode) {
								case 0:
									// Only on result code 0 is the role's balance updated from the
									// payment params.
									npcRoleInfo.setBalance(params);
									result_state = State_Success;
									break;
								case 1:
									result_state = State_Fail;
									break;
								case 2:
									result_state = State_Fail;
									break;
							}
							npcMsgHandler.handle(result_state, null);
						}
					});
				}
			}
		});

		
	}
	
	private void ListenCrash(String action, Object[] params) {
		
		// Arguments are the app id, the channel, the host and a debug flag string that
		// Boolean.parseBoolean reads.
		final String _appid = (String) params[0];
		final String _channel = (String) params[1];
		final String _host = (String) params[2];
		final boolean _debug = Boolean.parseBoolean((String) params[3]);
		
		// The first call initialises CrashReporterApi on the main looper. Later calls only update
		// the URL, app key, channel and debug setting on the existing reporter.
		if(init_crash_){
			NetConfig.setUrl(_host);
			GlobalValue.getInstance().appkey = _appid;
			GlobalValue.getInstance().channel = _channel;
			npc.sdk.crasher.LogUtil.setDebug(_debug);
		}else{
			init_crash_ = true;
		runInThread(new Runnable() {
			
			@Override
			public void run() {
				// Device fields are passed as name/value pairs; a missing key passes a null value.
				String [] args = new String[]{
						"devid",deviceInfo.get("devid"),
						"imei",deviceInfo.get("imei"),
						"mac",deviceInfo.get("mac"),
						"resolution",deviceInfo.get("resolution"),
						};
				CrashReporterApi.init(activity, _appid, _channel, _host, _debug, args);
			}
		});
		}
	}

	/**
	 * 显示网页
	 */
	private void ShowUrlView(String action, Object[] params) {
		// WebDialog.setDimensions receives the whole params array, with the URL at index 0.
		// doPay_alipay and doPay_tenpay call this with a one-element array and a null action.
		final String url_ = (String) params[0];
		WebDialog.setDimensions(params);
		runInThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i(TAG, url_);
				new WebDialog(activity, url_).show();
			}
		});
		
	}
	
	/**
	 * 手机状态监听
	 */
	private void MachineState(String action, Object[] params) {
		// result is {network state, root state}, each converted to a string. Success is set only
		// once the runnable has run.
		result_state = State_Doing;
		runInThread(new Runnable() {
			@Override
			public void run() {
				int net = HardwareState.getNetwrokState(activity);
				int root = HardwareState.getRootState(activity);
				Log.i(TAG, root+"");
				result = new Object[] { net+"", root+"" };
				result_state = State_Success;
			}
		});
	}
	
	// ========================================数据库相关接口=============================================
	
	private void selectDB(String action, Object[] as) {
		result_state = State_Doing;
		final String key = (String) as[0];
		runInThread(new Runnable() {
			public void run() {
				// GAME_80S reads the "KeyValue" table and decodes the value with
				// KVRecord.getArgsFromValue; a missing record gives an empty result and still
				// succeeds.
				if (GAME_TYPE == GAME_80S) {
					KeyValueDB kvDB = KeyValueDB.getInstance(activity);
					kvDB.useTable("KeyValue");
					KVRecord record = kvDB.getKVRecord(key);
					if (record == null) {
						result = new Object[0];
					} else
						result = KVRecord.getArgsFromValue(record.getValue());
					result_state = State_Success;
					Log.i(TAG,"record-----"+record);
				} else {
					Log.i(TAG,"sdkAccDir, sdkAccFile:"+sdkAccDir+sdkAccFile);
					// 读取sdk的账号
					setStateDoing();
					// Other games load the record file named by sdkAccDir and sdkAccFile and split
					// the stored string on commas; an absent key fails. For example, a stored
					// "u,p" gives {"u","p"}.
					FileRecord.loadRecord(sdkAccDir, sdkAccFile);
					String value = FileRecord.readFileRecord(key);
					if (value == null) {
						setStateFail();
					} else {
						result = value.split(",");
						Log.i(TAG,"file selectDB:"+Arrays.toString(result));
						setStateSuccess();
					}
				}
			}
		});

	}

	private void saveDB(String action, Object[] as) {
		result_state = State_Doing;
		final String key = (String) as[0];
		// For GAME_80S, KVRecord.getValueFromArgs encodes the whole argument array and stores it
		// under as[0].
		final String value = KVRecord.getValueFromArgs(as);
		runInThread(new Runnable() {
			public void run() {
				if (GAME_TYPE == GAME_80S) {
					KeyValueDB kvDB = KeyValueDB.getInstance(activity);
					kvDB.useTable("KeyValue");
					kvDB.store(key, value);
					result_state = State_Success;
					Log.i(TAG,"saveDB end-----");
				} else {
					setStateDoing();
					// Other games store every argument joined by commas, the key included. For
					// example, {"k","u","p"} stores "k,u,p" under "k", and selectDB then returns
					// {"k","u","p"}.
					String value = acc_arrToStr(as);
					FileRecord.loadRecord(sdkAccDir, sdkAccFile);
					FileRecord.saveFileRecord(key, value);
					Log.i(TAG,"impl saveDB:"+key+" "+value);
					setStateSuccess();
				}
			}
		});
	}
	
	public void deleteDB(String action, Object[] as) {
		setStateDoing();
		// Runs synchronously and clears the whole record file, not a single key.
		FileRecord.loadRecord(sdkAccDir, sdkAccFile);
		FileRecord.clearFileRecord();
		setStateSuccess();
	}
	
	
	private String acc_arrToStr(Object[] as) {
		StringBuffer buf = new StringBuffer();
		// Joins with commas and no trailing comma, using each element's string form. A value that
		// contains a comma comes back from selectDB as two elements.
		for (int i = 0; i < as.length; i++) {
			buf.append(as[i]);
			if (i < as.length - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	/**
	 * Arguments of the last submitGameInfo call.
	 */
	Object[] gameInfo = null;
	private void submitGameInfo(String action, final Object[] as) {
		// Plugins get the submit with type 1 synchronously. The sdk submit, the switch to Success
		// and the anti-addiction query run on the main looper.
		result_state = State_Doing;
		gameInfo = as;
		npcRoleInfo.setSubmitArgs(as);
		PluginManager.getInstance().submitGameInfo(activity,1, npcRoleInfo);
		runInThread(new Runnable() {
			@Override
			public void run() {
				sdk.submitGameInfo(1, npcRoleInfo);	//进入sdk提交数据
				result_state = State_Success;
				AntiAddiction();
			}
		});
	}
	Set<String> method_implements = null;
    /**
     * 获取未验证的列表
     */
	private void getUnVerifiedOrder(String action, Object[] params) {
		// Skipped when the sdk implements this method itself. ReqTask runs doTask and hands its
		// return value to doReplay.
		if(method_implements.contains(getUnVerifiedOrder)) return;
		result_state = State_Doing;
		ReqTask re = new ReqTask(new ReqTask.Delegate() {
			@Override
			public String doTask() {
				KeyValueDB kvDB = KeyValueDB.getInstance(activity);
				kvDB.useTable("payTable");
				List<KVRecord> list = kvDB.getAllKVRecord();
				String orderKey=null;
				// Returns the key of the first "payTable" record whose value is not "2". Keys have
				// the form "out_trade_no,productid", so "A1,p9" gives the result {"A1","p9"}.
				for (int i = 0; i < list.size(); i++) {
					KVRecord record = list.get(i);
					if( !"2".equals(record.getValue()) ){
						orderKey = record.getKey();
						break;
					}
				}
				return orderKey;
			}

			@Override
			public void doReplay(String result_) {
				// No unverified order gives Fail. A key without a comma throws at arr[1].
				if (result_ == null) {
					result_state = State_Fail;
				} else {
					String[] arr = result_.split(",");
					String out_trade_no = arr[0];
					String productid = arr[1];
					result = new Object[] { out_trade_no, productid };
					result_state = State_Success;
				}

			}
		});
		re.execute();
	}
    /**
     * 验证订单
     */
	
	private void VerifiedOrder(String action, Object[] params) {
		if(method_implements.contains(VerifiedOrder)) return;
		result_state = State_Doing;
		// The key is "params[0],params[1]" and "2" marks it verified. doTask always returns null,
		// so result is always {null, null} with State_Success.
		final String verifiedOrderId = params[0]+","+params[1];
		ReqTask re = new ReqTask(new ReqTask.Delegate() {
			@Override
			public String doTask() {
				KeyValueDB kvDB = KeyValueDB.getInstance(activity);
				kvDB.useTable("payTable");
				kvDB.store(verifiedOrderId, "2");
				return null;
			}

			@Override
			public void doReplay(String result_) {
				if (result_ == null) {
					result = new Object[] { null, null };
				} else {
					String[] arr = result_.split(",");
					String out_trade_no = arr[0];
					String productid = arr[1];
					result = new Object[] { out_trade_no, productid };
				}
				result_state = State_Success;
			}
		});
		re.execute();
	}
	
    /**
     * 是否打开支付
     */
	private void EnablePay(String action, Object[] params) {
		// result is {"true"} or {"false"}, following AppEnablePay, and the state is always
		// Success.
		result_state = State_Doing;
		boolean enable = false;
		if(AppEnablePay){
			enable = true;
		}
		result = new Object[]{enable+""};
		result_state = State_Success;
	}

     /**
      * 官方支付
      */
	private void pay_official(final String action, final Object[] params) {
		// Only agents below 500 proceed. params[0] selects the payment type and params[1] is
		// passed to its handler. alipay and tenpay open the parameter as a URL through
		// ShowUrlView. No branch sets result_state, so it stays Doing.
		if( Integer.parseInt(agent) >= 500){
			return;
		}
		result_state = State_Doing;
		final String type = (String)params[0];
		final String param = (String)params[1];
		runInThread(new Runnable() {
			
			@Override
			public void run() {
				if("alipay".equals(type)){
					doPay_alipay(param);
				}else if("tenpay".equals(type)){
					doPay_tenpay(param);
				}else if("alipay_direct".equals(type)){
					doPay_alipay_direct(param);
				}else if("wechat".equals(type)){
					doPay_wechat(param);
				}else if("unionpay".equals(type)){
					doPay_unionpay(param);
				}else if("payeco".equals(type)){
					doPay_payeco(param);
				}
			}
		});
		
	}
    /**
     * 设置剪切板
     */
    @SuppressLint("NewApi")
	public void SetClipboardTxt(String action, Object[] params){
		String txt = (String)params[0];
		Log.i(TAG, "Product Model: " + Build.MODEL + "," //手机型号
				+ Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE);
    	// API level 11 and above use android.content.ClipboardManager; older levels use the
    	// android.text one. The text is trimmed in both cases, and the state is not touched.
    	if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
    		ClipboardManager cmb = (ClipboardManager) activity
	                .getSystemService(Context.CLIPBOARD_SERVICE);
	        cmb.setText(txt.trim());
    	}else{
    		android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity
	                .getSystemService(Context.CLIPBOARD_SERVICE);
	        cmb.setText(txt.trim());
    	}
    }
    private void show_local_web(){
    	// A bundled asset page, opened in UrlShowActivity with the URL in the "url" extra.
    	String url = "file:///android_asset/login/page/login.html";
    	Intent intent = new Intent();
		intent.setClass(activity, UrlShowActivity.class);
		intent.putExtra("url", url);
		
		activity.startActivity(intent);
    }

	/**
	 * True while copyAssetsToUpdate is copying files. ExtractPlugin sets it back to false on every
	 * path.
	 */
	public boolean doing_copyAssets = false;
	public Activity activity;

	Actionable actionable;
	
	/**
	 * Each call creates a new Handler on the main looper. Posted work runs after doAction returns,
	 * so any state it sets is seen only on a later poll.
	 */
	public void runInThread(Runnable runnable){
		if(enableHandler)
		new Handler(activity.getMainLooper()).post(runnable);
		else
		runnable.run();
	}
	/**
	 * 创建系统线程，而不是Ui的主线程。
	 * @param runnable
     */
	public void runInSysThread(Runnable runnable){
		// Starts a new background thread for every call, instead of using the main looper.
		new Thread(runnable).start();
		Log.i(TAG, "thread start");
	}

	public void enableRunInThread(boolean eh){
		enableHandler = eh;
	}

     /**
      * 保存支付消息列表
      */
	public void savePayMessage(String action, final Object[] params){
		// params[0] is the device and params[1] the account. Errors are only printed, and the
		// state is not changed.
		runInThread(new Runnable() {
			
			@Override
			public void run() {
                String dev = (String)params[0];
                String acc = (String)params[1];
				try {
					FileRecordHelper.savePayMessage(dev,acc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
     /**
      * 读取支付消息
      */
	public void readPayMesssage(String action, final Object[] params){
		Log.i(TAG, "readPayMesssage...1");
		// result is whatever FileRecordHelper.readPayMesssage returns; an exception gives Fail and
		// keeps the previous result.
		result_state = State_Doing;
		runInThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i(TAG, "readPayMesssage...2");
				try {
					result = FileRecordHelper.readPayMesssage();
					Log.i(TAG, "结果:" + Arrays.toString(result));
				} catch (Exception e) {
					e.printStackTrace();
					result_state = State_Fail;
					return;
				}
				result_state = State_Success;
			}
		});
	}
     /**
      * 删除支付列表
      */
	public void deletePayMessage(String action, final Object[] params){
		// Runs on the main looper. Errors are only printed, and the state is not changed.
		runInThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					FileRecordHelper.deletePayMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Only plugins see this action through the handler; the sdk saw it earlier in doAction.
	 */
	public void EnableDataTrack(String action, Object[] params) {
		PluginManager.getInstance().EnableDataTrack(activity,params);
	}
	public void EnableThirdSdk(String action, Object[] params) {
	}
	public void InitNpcImpl(String action, Object[] params) {
		// Replaces sdk with a new NPC_impl, calling appOnCreate before appAttachBaseContext. It
		// initialises with a null listener, so no init result is reported, and then registers
		// userListener again. method_implements still describes the class chosen in the
		// constructor.
		Log.i(TAG, "InitNpcImpl");
		sdk = new NPC_impl();
		sdk.appOnCreate(this);
    	Log.i(TAG, "InitNpcImpl appOnCreate");
    	sdk.appAttachBaseContext(activity);
    	sdk.Initialize(true, false, null);
		Log.i(TAG, "InitNpcImpl appAttachBaseContext");
    	sdk.setUserListener(userListener);
	}

	private void doPay_tenpay(String param) {
		Log.i(TAG,"doPay_tenpay:"+param);
		// Shows the payment parameter as a URL in a WebDialog; doPay_alipay below does the same.
		ShowUrlView(null, new Object[]{param});
	}
	private void doPay_alipay(String param) {
		Log.i(TAG,"doPay_alipay:"+param);
		ShowUrlView(null, new Object[]{param});
	}
	private void doPay_unionpay(String param) {
		
	}
	private Map<String, String> parseofficialParam(String param) {
		Map<String, String> map = new HashMap<String, String>();
		try{
			// Splits "a=1&b=2" into {a=1, b=2}. A pair without "=" throws, and the whole map
			// becomes null. A value containing "=" keeps only the part before the second "=", so
			// "k=a=b" maps k to "a".
			String args[] = param.split("&");
			for(int i=0 ;i<args.length;i++){
				String kv[] = args[i].split("=");
				map.put(kv[0], kv[1]);
			}
		}catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	private void doPay_payeco(String param) {
		
	}
	private void doPay_wechat(String param) {
		
	}
	private void doPay_alipay_direct(String param) {
		
	}

	private void DeviceInfo(String action, Object[] params) {
		result_state = State_Doing;
		// Looks up params[0] in deviceInfo. A missing key gives Fail and leaves the previous
		// result.
		String key = (String)params[0];
		String value = deviceInfo.get(key);
		if(value==null){
			result_state = State_Fail;
		}else{
			result = new Object[]{value+""};
			Log.i(TAG, key+" "+value);
			result_state = State_Success;
		}
	}
	private void FreeDisk(String action, Object[] params) {
		result_state = State_Doing;
		// Divides the available size by 1024 twice with integer division, so 1,572,864,000 gives
		// 1500.
		int size = (int) (MemorySpaceCheck.getSDAvailableSize()/1024/1024);
		result = new Object[]{size+""};
		result_state = State_Success;
	}
	boolean init_crash_ = false;
	/**
	 * Used by login verification as message 2011's first argument; InitializeSocket and
	 * restartScoket replace it with their third argument.
	 */
	public String Appid = "27";
	
	public void restartGame(){
		// Asks the game to restart through a single "RestartGame" action.
		actionable.putAction(new String[]{"RestartGame"});
	}
	
	public void Contacts(String action, Object[] params){
		// result is the list of strings returned by ContactUtil. Any exception gives Fail and
		// keeps the previous result.
		result_state = State_Doing;
		List<String> list;
		try {
			list = ContactUtil.getThis(activity).getPeopleInPhone();
		} catch (Exception e) {
			e.printStackTrace();
			result_state = State_Fail;
			return;
		}
		Log.i(TAG, "联系人查询结果:" + list.toString());
		result= list.toArray();
		result_state = State_Success;
	}
	
	/**
	 * Static versions set by ExtractPlugin. When clientConfigVersion is below initConfigVersion,
	 * as with 459 and 460, copyAssetsToUpdate overwrites files that already exist.
	 */
	public static int clientConfigVersion = 459,initConfigVersion = 460;
	//解压插件
	public void ExtractPlugin(String action,Object[] params) {
		result_state = State_Doing;
		try {
			// params[0] is the local version. In the plugin.txt asset, the first line holds the
			// bundled version and the second holds the plugin names separated by "|". Empty params
			// skip the extraction. Any exception is only logged, and the state always ends as
			// Success.
			if (params.length > 0) {

				clientConfigVersion = Integer.parseInt((String)params[0]); //本地版本号
				
				InputStreamReader inputReader = new InputStreamReader(activity.getResources().getAssets().open("plugin.txt") );
				BufferedReader bufReader = new BufferedReader(inputReader);		
				String line1 = bufReader.readLine(); //assets里面配置版本号
				String line2 = bufReader.readLine(); //plugin插件列表
				initConfigVersion = Integer.parseInt(line1);
				copyAssetsToUpdate(line2); //解压过程
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, e.getMessage());
		}
		doing_copyAssets = false;
		result_state = State_Success;
	}
	public static final String UpdateDirectory = "update";
	
	private void copyAssetsToUpdate(String pluginStr){
		Log.i(TAG, "检查资源copyAssetsToUpdate");
		// The target is external storage under the app_name_en string, with files copied into its
		// "update" subdirectory.
		String name = activity.getString(activity.getResources().getIdentifier("app_name_en","string", activity.getPackageName()) );
		String directory = Environment.getExternalStorageDirectory() + "/"+name+"/";
		String storageFolderAbsolutePath = directory + UpdateDirectory ;
		Log.i(TAG, "directory:" + directory);
		Log.i(TAG, "storageFolderAbsolutePath:" + storageFolderAbsolutePath);
		boolean overide = false;
		// The log below prints the overwrite flag where initConfigVersion's value would be
		// expected.
		if(clientConfigVersion < initConfigVersion){
			overide = true;
		}
		Log.i(TAG,"clientConfigVersion:"+clientConfigVersion + " initConfigVersion:" +overide);
		
		// The marker file fststartgame_1 records a finished copy. If it exists, nothing is copied
		// and no restart is requested.
		File file_rec = new File(directory + "/fststartgame_" + 1);
		boolean firstStartGame = !file_rec.exists();
		if(!firstStartGame ){
			doing_copyAssets = false;
			result_state = State_Success;
			Log.i(TAG,"firstStartGame:"+firstStartGame+"");
			return;
		}

		runInThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), "正在解压游戏资源", Toast.LENGTH_SHORT).show();
			}
		});
		Log.i(TAG, "开始资源拷贝:"+"copyAssetsToUpdate");
		doing_copyAssets = true;
		// Plugin names are split on a literal pipe; the regex escape is needed because split takes
		// a pattern. For example, "a.jar|b.jar" yields two asset files.
		String[] arr = pluginStr.split("\\|");
		new File(storageFolderAbsolutePath).mkdirs();
		try {
			for(int i=0;i<arr.length;i++){
				String file = arr[i];
				File outputFile = new File(storageFolderAbsolutePath + "/" + file);
				// An existing file is copied again only when overide is true.
				if (!outputFile.exists() || overide) {
					OutputStream myOutput = new FileOutputStream(outputFile);
					InputStream myInput = activity.getAssets().open(file);
					byte[] buffer = new byte[1024];
					// Copies in 1 KB chunks until read returns -1, or 0.
					int length = myInput.read(buffer);
					while (length > 0) {
						myOutput.write(buffer, 0, length);
						length = myInput.read(buffer);
					}
					myOutput.flush();
					myInput.close();
					myOutput.close();
					Log.i(TAG, "end");
				}

			}
			try {
				// The marker is written only after every listed file has been copied without an
				// exception.
				OutputStream out = new FileOutputStream(file_rec);
				out.write(1);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "资源拷贝完成:"+"copyAssetsToUpdate");
			doing_copyAssets = false;
			result_state = State_Success;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i(TAG, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, e.getMessage());
		}
		// Reached after a successful copy and after a caught FileNotFoundException or IOException,
		// so the game is asked to restart in both cases.
		actionable.putAction(new String[]{"RestartGame"});
		doing_copyAssets = false;
	}
	// *************************************    GME接口       *************************************

	/*******************************************
	 * 初始化引擎
	 */
	public void GME_init(String action,Object[] params){
		// params[0] is the user id handed to GME_Audio.init; the state is not changed.
		String userid = (String) params[0];
		GME_Audio.getInstance().init(activity,userid);
	}

	/*******************************************
	 * 开始录音
	 */
	public void GME_audio_start_record(String action,Object[] params){
		GME_Audio.getInstance().audio_start();
	}

	/*******************************************
	 * 停止
	 */
	public void GME_audio_stop_record(String action,Object[] params){
		result_state = State_Doing;
		// Callback state "0" means success. The file path is URL-encoded and returned as the
		// single result element; any other state gives Fail.
		GME_Audio.getInstance().audio_stop(new Callback() {
			@Override
			public void operate(String state, Object[] obj) {
				if(state.equalsIgnoreCase("0")){
					//录音成功
					String recordfilePath = (String)obj[0];
					recordfilePath = URLEncoder.encode(recordfilePath);
					LogUtil.info(TAG,"result recordfilePath:"+recordfilePath);
					result = new Object[]{recordfilePath};
					LogUtil.info(TAG,Arrays.toString(result));
					result_state = State_Success;
				}else{
					result_state = State_Fail;
				}
			}
		});
	}


	/*******************************************
	 * 取消
	 */
	public void GME_audio_cancel_record(String action,Object[] params){
		GME_Audio.getInstance().audio_cancel();
	}

	/*******************************************
	 * 上传
	 */
	public void GME_audio_upload(String action,Object[] params){
		result_state = State_Doing;
		String recordfilePath = (String) params[0];
		// Decoding reverses the encoding done by the stop-record handler; "/a b" is encoded as
		// "%2Fa+b" and decoded back to "/a b". The returned download URL is encoded again.
		recordfilePath = URLDecoder.decode(recordfilePath);
		GME_Audio.getInstance().audio_upload(recordfilePath, new Callback() {
			@Override
			public void operate(String state, Object[] obj) {
				if(state.equalsIgnoreCase("0")){
					//上传成功
					String downLoadUrlPath = (String)obj[0];
					downLoadUrlPath = URLEncoder.encode(downLoadUrlPath);
					result = new Object[]{downLoadUrlPath};
					result_state = State_Success;
				}else{
					result_state = State_Fail;
				}
			}
		});
	}


	/*******************************************
	 * 下载
	 */
	public void GME_audio_downlaod(String action,Object[] params){
		result_state = State_Doing;
		// Takes an encoded URL and returns the encoded local path of the downloaded file.
		String donwLoadUrlPath = (String) params[0];
		donwLoadUrlPath = URLDecoder.decode(donwLoadUrlPath);
		GME_Audio.getInstance().audio_downlaod(donwLoadUrlPath, new Callback() {
			@Override
			public void operate(String state, Object[] obj) {
				if(state.equalsIgnoreCase("0")){
					//下载成功
					String downLoadLoacalPath = (String)obj[0];
					downLoadLoacalPath = URLEncoder.encode(downLoadLoacalPath);
					result = new Object[]{downLoadLoacalPath};
					result_state = State_Success;
				}else{
					result_state = State_Fail;
				}
			}
		});
	}



	/*******************************************
	 * 播放
	 */
	public void GME_audio_play(String action,Object[] params){
		result_state = State_Doing;
		String donwLoadLoacalPath = (String) params[0];
		// Plays the decoded local path; success only changes the state and leaves result
		// unchanged.
		donwLoadLoacalPath = URLDecoder.decode(donwLoadLoacalPath);
		GME_Audio.getInstance().audio_play(donwLoadLoacalPath, new Callback() {
			@Override
			public void operate(String state, Object[] obj) {
				if(state.equalsIgnoreCase("0")){
					//播放成功
					LogUtil.info(TAG,"播放结束");
					result_state = State_Success;
				}else{
					result_state = State_Fail;
				}
			}
		});
	}

	/*******************************************
	 * 停止播放
	 */
	public void GME_audio_stop_play(String action,Object[] params){
		GME_Audio.getInstance().audio_stopPlay();
	}

	/*******************************************
	 * 获取音量
	 */
	public void GME_get_speaklevel(String action,Object[] params){
		result_state = State_Doing;
		// A synchronous call; the level is returned as a string.
		int level = GME_Audio.getInstance().getSpeakLevel();
		result = new Object[]{level+""};
		result_state = State_Success;
	}


	/*******************************************
	 * 录音转文字
	 */
	public void GME_audio_text(String action,Object[] params){
		result_state = State_Doing;
		// Returns the converted text obj[0] as it is, without URL encoding.
		String donwLoadUrlPath = (String) params[0];
		donwLoadUrlPath = URLDecoder.decode(donwLoadUrlPath);
		GME_Audio.getInstance().audio_text(donwLoadUrlPath, new Callback() {
			@Override
			public void operate(String state, Object[] obj) {
				if(state.equalsIgnoreCase("0")){
					//转换成功
					result = new Object[]{obj[0]};
					result_state = State_Success;
				}else{
					result_state = State_Fail;
				}
			}
		});
	}

	/*******************************************
	 * 录音长度
	 */
	public void GME_audio_length(String action,Object[] params){
		String donwLoadLoacalPath = (String) params[0];
		donwLoadLoacalPath = URLDecoder.decode(donwLoadLoacalPath);
		// Returns obj[0] from the callback as the length, without converting it.
		result_state = State_Doing;
		GME_Audio.getInstance().audio_length(donwLoadLoacalPath, new Callback() {
			@Override
			public void operate(String state, Object[] obj) {
				if(state.equalsIgnoreCase("0")){
					//获取成功
					result = new Object[]{obj[0]};
					result_state = State_Success;
				}else{
					result_state = State_Fail;
				}
			}
		});
	}


	/*******************************************
	 * 初始化房间
	 */
	public void GME_Real_time_enableRoom(String action,Object[] params){
		result_state = State_Doing;

		// Five string arguments in order: user id, max mix, speaker type, room id and server time.
		// enterRoom runs on the main looper, and its callback sets the state.
		final String userid = (String)params[0];
		final String strMaxMix = (String)params[1];
		final String speakerType = (String)params[2];
		final String roomID = (String)params[3];
		final String serverTime = (String)params[4];
		runInThread(new Runnable() {
			@Override
			public void run() {
				GME_Real_time.getInstance().enterRoom(activity,userid,strMaxMix,speakerType,roomID,serverTime, new Callback() {
					@Override
					public void operate(String state, Object[] obj) {
						if(state.equalsIgnoreCase("0")){
							result_state = State_Success;
						}else{
							result_state = State_Fail;
						}
					}
				});
			}
		});


	}


	/*******************************************
	 * 退出房间
	 */
	public void GME_Real_time_exitRoom(String action,Object[] params){
		result_state = State_Doing;
		runInThread(new Runnable() {
			@Override
			public void run() {
				GME_Real_time.getInstance().exitRoom(new Callback() {
					@Override
					public void operate(String state, Object[] obj) {
						if(state.equalsIgnoreCase("0")){
							result_state = State_Success;
						}else{
							result_state = State_Fail;
						}
					}
				});
			}
		});
	}


	/*******************************************
	 *麦克风开	
	 */
	public void GME_Real_time_openMic(String action,Object[] obj){
		// The mic and speaker toggles below post a single setter call and leave the state
		// unchanged.
		runInThread(new Runnable() {
			@Override
			public void run() {
				GME_Real_time.getInstance().setMicState(true);
			}
		});
	}

	/*******************************************
	 *麦克风关
	 */
	public void  GME_Real_time_disMic(String action,Object[] obj){
		runInThread(new Runnable() {
			@Override
			public void run() {
				GME_Real_time.getInstance().setMicState(false);
			}
		});
	}



	/*******************************************
	 * 扬声器开
	 */
	public void  GME_Real_time_openSpeaker(String action,Object[] obj){
		runInThread(new Runnable() {
			@Override
			public void run() {
				GME_Real_time.getInstance().setSpeakerState(true);
			}
		});
	}


	/*******************************************
	 * 扬声器关
	 */
	public void  GME_Real_time_disSpeaker(String action,Object[] obj){
		runInThread(new Runnable() {
			@Override
			public void run() {
				GME_Real_time.getInstance().setSpeakerState(false);
			}
		});
	}


	/*******************************************
	 * 获取麦克风
	 */
	public void  GME_Real_time_getMicState(String action,Object[] obj){
		result_state = State_Doing;
		runInThread(new Runnable() {
			@Override
			public void run() {
				// On success, result is the callback's array as it is; the speaker-state query
				// below works the same way.
				GME_Real_time.getInstance().getMicState(new Callback() {
					@Override
					public void operate(String state, Object[] obj) {
						if(state.equalsIgnoreCase("0")){
							result = obj;
							result_state = State_Success;
						}else{
							result_state = State_Fail;
						}
					}
				});
			}
		});

	}



	/*******************************************
	 * 获取扬声器
	 */
	public void  GME_Real_time_getSpeakerState(String action,Object[] obj){
		result_state = State_Doing;
		runInThread(new Runnable() {
			@Override
			public void run() {
				GME_Real_time.getInstance().getSpeakerState(new Callback() {
					@Override
					public void operate(String state, Object[] obj) {
						if(state.equalsIgnoreCase("0")){
							result = obj;
							result_state = State_Success;
						}else{
							result_state = State_Fail;
						}
					}
				});
			}
		});

	}


	/*******************************************
	 * 连麦
	 */
	public void  GME_setVoiceType(String action,Object[] obj){
		runInThread(new Runnable() {
			@Override
			public void run() {
				// The value is parsed inside the posted runnable, so a non-numeric value throws on
				// the main looper, outside doAction's catch.
				int type = Integer.parseInt((String)obj[0]);
				GME_Real_time.getInstance().setVoiceType(type);
			}
		});
	}


	/*******************************************
	 * 获取用户信息
	 */
	public void  GME_Get_userState(String action,Object[] obj){
		result_state = State_Doing;
		runInThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the main looper; result is getUserInfo's return value, and the state
				// becomes Success afterwards.
				result = GME_Real_time.getInstance().getUserInfo();
				result_state = State_Success;
			}
		});
	}

	/*******************************************
	 * 屏蔽第三方sdk
	 */
	public void  SetLoginConfig(String action,Object[] obj){
		// Parsed synchronously; a non-numeric value throws, and doAction's catch logs it. The
		// state is not changed.
		final int config = Integer.parseInt((String)obj[0]);
				GlobalConfig.loginConfig = config;
	}
}
