/*
 * Singleton that sends requests through GameSocket by message type and keeps a locked queue of
 * pending entries, each pairing a type with a callback and a deadline. Replies come back through
 * receiveMessage, which calls the callback of every entry with the same type. A 100 ms handler
 * loop fails expired entries with state -20, and socketClosed does the same for all pending ones.
 * Two permanent entries are registered at construction: type 3 answers the handshake by sending
 * type 1100, and type 2 stores the server config. getInstance(Activity) must come first, and
 * initializeSocket must run before a type-3 reply arrives.
 */
package platform.network;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.DeviceInfo;
import com.zenravio.sdk.utils.HardwareState;
import com.zenravio.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import platform.common.Base64;
import platform.common.SharedPreferencesUtil;

public class MessageManager {
	public static final String TAG = "SdkInvoker";
	
	/**
	 * Created lazily by getInstance(Activity) without synchronization.
	 */
	private static MessageManager messageManager;

	/**
	 * Holds both permanent entries, which are never removed, and per-request entries; every access
	 * is guarded by lock.
	 */
	private List<SocketMessage> msgQueue = new LinkedList<SocketMessage>();
	private Object lock = new Object();
	
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the timeout loop
	 * runs on that thread.
	 */
	Handler handler = new Handler();
	
	// 清理过期信息
	Runnable checkQueueTask = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {
				try {
					long curTime = System.currentTimeMillis();
					
					List<SocketMessage> overTimeMsg = new ArrayList<SocketMessage>();
					
					for ( SocketMessage message : msgQueue ) {
						if ( message.isGlobalMessage() == false && curTime >= message.sysTimeout ) {
							overTimeMsg.add(message);
						}
					}
					
					// 移除过期消息并回调超时
					for ( int i = 0; i < overTimeMsg.size(); ++i ) {
						SocketMessage message = overTimeMsg.get(i);
						msgQueue.remove(message);
						message.getMessageCallback().operate(message.getMsgType(), -20, null);
					}
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				
				// Reposted after the catch, so an exception in a callback does not stop the loop.
				handler.postDelayed(checkQueueTask, 100);
			}
		}
	};
	
	private MessageCallback initMessageCallback;
	private Object[] initializeSocketArgs;
	
	/**
	 * Permanent type-3 entry. The reply is expected as an Object[] whose first element is the app
	 * key; elements 2 to 6 of the initializeSocket arguments supply the ids. The type-1100 request
	 * then goes out with the caller's callback and the default 10 s timeout.
	 */
	private SocketMessage initMessage = new SocketMessage( 3, null, new MessageCallback() {

		@Override
		public void operate(int type, int state, Object msg) {
			String appkey = (String)((Object[])msg)[0];
			
			String appid = (String)initializeSocketArgs[2];
			String agent = (String)initializeSocketArgs[3];
			String channel = (String)initializeSocketArgs[4];
			String attach = getActiveData(appid, agent, channel);
			String native_agent = (String)initializeSocketArgs[5];
			String native_channel = (String)initializeSocketArgs[6];
			Object[] args = new Object[] {appid, agent, channel, appkey, attach, native_agent, native_channel};
			waitMessage( 1100, args, initMessageCallback );
		}
		
	}, -1 );

	// 配置信息获取
    private SocketMessage sdkConfigMessage = new SocketMessage( 2, null, 
            new MessageCallback() {

        @Override
        public void operate(int type, int state, Object msg) {
            if ( msg == null || "".equalsIgnoreCase("" + msg) ) {
                LogUtil.info(TAG,"sdkConfigMessage is null");
				return;
			}

			if ( state != 200 ) {
				return;
			}

			String configResult = "" + msg;
			try {
				JSONObject jsonObj = new JSONObject( configResult );
				// 保存SDK配置信息
				if ( jsonObj.has("android") ) {
					LogUtil.info(TAG,"sdkconfigMessage serverconfig");
					String encodeStr = Base64.encode(configResult.getBytes());
					LogUtil.info(TAG,"appconf encode:"+encodeStr);
					SharedPreferencesUtil.save(activity,GlobalConfig.Config_Record,GlobalConfig.Config_Key,encodeStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}, -1 );

	// GameSocket 实现
	GameSocket gameSocket;
	Activity activity;
	
	private String packageName;
	private String versionName;
	
	
	/**
	 * Registers with GameSocket before adding the permanent entries and starting the timeout loop.
	 */
	private MessageManager() {
		gameSocket = GameSocket.getInstance();
		gameSocket.setMessageManager(this);
		
		addGlobalMessage(initMessage);
		addGlobalMessage(sdkConfigMessage);
		
		handler.postDelayed(checkQueueTask, 100);
	}
	
	/**
	 * The activity is stored only on first creation; later arguments are ignored.
	 */
	public static MessageManager getInstance(Activity activ) {
		if ( messageManager == null ) {
			messageManager = new MessageManager();
			messageManager.activity = activ;
		}
		
		return messageManager;
	}
	
	/**
	 * Returns null until getInstance(Activity) has run.
	 */
	public static MessageManager getInstance() {
		return messageManager;
	}
	
	/**
	 * Stops any running socket before starting a new one; the stored args and callback are read
	 * later by the type-3 handler.
	 */
	public void initializeSocket(Activity activity, Object[] args, MessageCallback messageCallback) {
		this.packageName = DeviceInfo.getPackageName(activity);
		this.versionName = DeviceInfo.getPackageVersionName(activity);
		
		this.initMessageCallback = messageCallback;
		this.initializeSocketArgs = args;
		
		GameSocket.getInstance().stop();
		GameSocket.getInstance().InitializeSocket(activity, args);
	}
	
	public void waitMessage( int msgType, Object[] args, MessageCallback messageCallback ) {
		waitMessage( msgType, args, messageCallback, 10000 );
	}
	
	/**
	 * No network or no connection reports type -1 with state -20 and queues nothing. An unknown
	 * type is only logged, and its callback is never called. A request is tracked only when a
	 * callback is given; e.g. a 3000 request with the default timeout gets a deadline 10000 ms
	 * after sending.
	 */
	public void waitMessage( int msgType, Object[] args, MessageCallback messageCallback, int overTime ) {
		
		if ( overTime < 3000 ) {
			throw new RuntimeException("消息超时时长不能小于3秒");
		}
		
		boolean sendSuccess = true;
		
		boolean isNetWork = gameSocket.netEnable();
			
		// 检测连接
		if ( isNetWork == false ) {
			if ( messageCallback != null ) {
				messageCallback.operate(-1, -20, null);
			}
		} else if ( gameSocket.connected == false ) {
			// 未连接
			if ( messageCallback != null ) {
				messageCallback.operate(-1, -20, null);
			}
		} else {	
			switch ( msgType ) {
			case 2000:		// 服务器列表获取
				gameSocket.sendSeverList(args);
				break;
			case 2001:		// 服务器分页列表获取
				gameSocket.sendSeverPageList( args );
				break;
			case 3000:		// 请求预订单
				gameSocket.sendPreOrderCmd( args );
				break;
			case 3001:		// 请求第三方订单
				gameSocket.sendThirdOrderCmd( args );
				break;
			case 3002:		// 订单验证
				gameSocket.sendVerifyOrderCmd( args );
				break;
			case 2010:		// 请求游客登录
				gameSocket.sendGuestLoginCmd( args );
				break;
			case 2011:		// 请求第三方登录
				gameSocket.sendThirdLoginCmd( args );
				break;
			case 4000:		// 请求登录验证码
				gameSocket.sendReqCodeCmd( args );
				break;
			case 4001:		// 验证登录验证码
				gameSocket.sendVerifyCodeCmd( args );
				break;
			case 2012:		// 验证码登录
				gameSocket.sendCodeLoginCmd( args );
				break;
			case 2016:		// 邮箱登录
				gameSocket.sendLoginEmailCmd( args );
				break;
			case 2013:		// 登录注册
				gameSocket.sendLoginRegCmd(args, 2013);
				break;
			case 2015:		// 通行证登录
				gameSocket.sendLoginPassportCmd( args );
				break;
			case 2014:		// 登录注册
				gameSocket.sendLoginRegCmd(args, 2014);
			break;
			case 5000:		// 请求邮箱验证码
				gameSocket.sendReqEmailCode( args );
				break;
			case 5001:		// 验证邮箱验证码
				gameSocket.sendVerifyEmailCodeCmd( args );
				break;
			case 2020:		// 通行证绑定
				gameSocket.sendPhoneBindCmd( args );
				break;
			case 2021:		// 通行证修改密码
				gameSocket.sendPhoneModPwd( args );
				break;
			case 2022:		// 实名认证
				gameSocket.sendRealNameAuth( args );
				break;
			case 2023:		// 绑定邮箱
				gameSocket.sendEmailBind( args );
				break;
			case 2024:		// 邮箱修改密码
				gameSocket.sendEmailModPwd( args );
				break;
				
			case 1100:		// 初始化命令
				gameSocket.sendInitCmd( args );
				break;
			default:
				sendSuccess = false;
				Log.i(TAG, "unrecognized msg:"+msgType);
				break;
			}
			
			if ( sendSuccess==true && messageCallback!=null ) {
				synchronized (lock) {
					msgQueue.add(new SocketMessage(msgType, args, messageCallback, overTime));
				}
			}
		}
	}
	
	public void sendMessage(int type, Object[] args) {
	}
	
	public void addGlobalMessage( SocketMessage message ) {
		synchronized (lock) {
			msgQueue.add(message);
		}
	}
	
	/**
	 * Every non-permanent entry gets state -20 before removal; the permanent ones stay for the
	 * next connection.
	 */
	public void socketClosed() {
		synchronized (lock) {
			List<SocketMessage> list = new ArrayList<MessageManager.SocketMessage>();
			for ( SocketMessage message : msgQueue ) {
				if ( message.isGlobalMessage() == false )
				{
					list.add(message);
					message.getMessageCallback().operate(message.getMsgType(), -20, null);
				}
			}
		
			for ( int i = 0; i < list.size(); ++i) {
				msgQueue.remove( list.get(i) );
			}
		}
	}
	
	private long restartTime = 0;
	/**
	 * Restarts at most once per 3000 ms; the first call always passes since restartTime starts at
	 * 0, while calls at t and t+2000 restart only once.
	 */
	public void restatSocket() {
		long curtime = System.currentTimeMillis();
		if ( curtime-restartTime>=3000 ) {
			restartTime = curtime;
			GameSocket.getInstance().restartSocket();
		}
	}
	
	public void stop() {
		GameSocket.getInstance().stop();
	}
	
	public Object[] getServerList( String key ) {
		return GameSocket.getInstance().getServerList(key);
	}
	
	public Object[] getServerPageLsit( String key ) {
		return GameSocket.getInstance().getServerPageLsit(key);
	}
	
	/**
	 * Every entry of the matching type receives the same reply, so two pending requests of one
	 * type both get it; non-permanent entries are removed so each is answered once. Callbacks run
	 * while holding lock, and the type-3 handler's call into waitMessage re-enters it on the same
	 * thread.
	 */
	public void receiveMessage( int msgType, int state, Object msgData ) {
		synchronized (lock) {
			List<SocketMessage> disabledMsg = new ArrayList<MessageManager.SocketMessage>();
			
			for ( SocketMessage sObj : msgQueue ) {
				if ( sObj.getMsgType() == msgType ) {
					disabledMsg.add(sObj);
				}
			}
			
			for ( int i=0; i<disabledMsg.size(); ++i ) {
				SocketMessage message = disabledMsg.get(i);
				if ( message.isGlobalMessage() == false ) {
					msgQueue.remove(message);
				}
				message.getMessageCallback().operate(msgType, state, msgData);
			}
		}
		
		
	}
	
	/**
	 * A negative timeout marks the entry permanent and leaves its deadline at 0.
	 */
	class SocketMessage {
		private int msgType;
		private Object[] args;
		private boolean globalMessage = false;
		private MessageCallback messageCallback;
		
		private int timeout = 0;
		private long sysTimeout = 0;
		
		
		public SocketMessage(int msgType, Object[] args, MessageCallback messageCallback, int timeout) {
			this.msgType = msgType;
			this.args = args;
			this.messageCallback = messageCallback;
			
			setTimeout(timeout);
		}
		
		public int getMsgType() {
			return msgType;
		}
		
		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}
		
		public boolean isGlobalMessage() {
			return globalMessage;
		}
		public void setGlobalMessage(boolean globalMessage) {
			this.globalMessage = globalMessage;
		}
		public MessageCallback getMessageCallback() {
			return messageCallback;
		}
		public void setMessageCallback(MessageCallback messageCallback) {
			this.messageCallback = messageCallback;
		}
		
		// 设置超时，负值表示全局消息
		public void setTimeout( int timeout ) {
			if ( timeout < 0 ){
				globalMessage = true;
			} else {
				this.timeout = timeout;	
				this.sysTimeout = System.currentTimeMillis() + this.timeout;
			}
		}
		
		public long getSysTimeout() {
			return sysTimeout;
		}
		
		public Object[] getArgs() {
			return args;
		}
	}
 
	/**
	 * Builds the JSON text sent as the attach argument of type 1100. dt is in seconds, and
	 * breaken_type is "1" when DeviceInfo.isRoot() is true; packageName becomes "null" if
	 * initializeSocket has not run.
	 */
	private String  getActiveData( String appid, String agent, String channel ) {
		String imei = DeviceInfo.getImei(activity);		
		String mac = DeviceInfo.getMac(activity);
		String game = appid;
		String dt = (System.currentTimeMillis()/1000) + "";
		String type = DeviceInfo.getPhoneType(activity);
		String net = HardwareState.getNetwrokState(activity);
		String resolution = DeviceInfo.getPhoneResolution(activity);
		String os = "android";
		String deviceid = NPCSdkManager.getInstance().getDeviceid( activity );
		
		Log.i(TAG , Build.BRAND);
		Log.i(TAG , DeviceInfo.isRoot()+"");
		Log.i(TAG , DeviceInfo.getBrowserUserAgent(activity));
		String device_name = DeviceInfo.getDecieName() ;
		int breaken_type = DeviceInfo.isRoot() ? 1 : 0;
		String user_agent = DeviceInfo.getBrowserUserAgent(activity) ;
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("game", game);
			jsonObj.put("agent", agent);
			jsonObj.put("channel", channel);
			jsonObj.put("imei", imei);
			jsonObj.put("mac", mac);
			jsonObj.put("phone_net", net);
			jsonObj.put("phone_resolution", resolution);
			jsonObj.put("dev",  deviceid);
			jsonObj.put("phone_os", os);
			jsonObj.put("dt", dt);
			jsonObj.put("phone_type", type);
			
			jsonObj.put("device_name", device_name);
			jsonObj.put("breaken_type", breaken_type+"");
			jsonObj.put("user_agent", user_agent);
			jsonObj.put("packge_name", packageName+"");
			jsonObj.put("app_version", versionName);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}
	
	public String getModel(String model){
		return GameSocket.getInstance().getModel( model );
	}
	
	public String getReleaseVersion(String releaseVersion){
		return GameSocket.getInstance().getReleaseVersion( releaseVersion );
	}

	
}
