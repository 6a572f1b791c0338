/*
 * Collects basic device facts on each initState call and publishes them into the shared
 * Platform.deviceInfo map. initState must store the Activity before anything else, because
 * getResolution and getMac read it from the field; the static gpid is copied in as it stands, null
 * if nothing has set it. The published device id comes from NPCSdkManager, while getDeviceId
 * offers a separate chain: MAC, then Android ID, then a random UUID.
 */
package platform.common;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.UUID;

import platform.Platform;

/**
 * 
 * @总类名：DeviceState
 * @功能说明：这个类用于把当前设备的一些基本的信息取出来，并写入 Platform.deviceInfo
 *
 */
public class DeviceState {
	/**
	 * 接口通用的 tag 
	 * 
	 */
	public static final String TAG = "SdkInvoker";
	
  /**
   * 
   * @属性：MODEL
   * @功能说明：型号_SDK 版本
   */
	private String model;
	/**
	 * 
	 * @属性：SysVersion
	 * @功能说明：系统版本
	 */
	private String sysversion;
	/**
	 * 
	 * @属性：resolution
	 * @功能说明：分辨率,800*440
	 */
	private String resolution;
	/**
	 * 
	 * @属性：baseband
	 * @功能说明：基带版本
	 */
	private String baseband;
	/**
	 * 
	 * @属性：imei
	 * @功能说明：固定为空串
	 */
	private String imei;
	/**
	 * 
	 * @属性：mac
	 * @功能说明：mac值,00:00:00:00:00:00
	 */
	private String mac;
	/**
	 * 
	 * @属性：devid
	 * @功能说明：sdk 的设备id
	 */
	private String devid;
	
	/**
	 * 
	 * @属性：gpid
	 */
	public static String gpid =null;
	/**
	 * 
	 * @属性：roBuindTime
	 * @功能说明：ro.build.date.utc，获取失败时为 -1
	 */
	private String roBuindTime;
	
	private Activity activity;
	   /**
	    * 
	    * 功能说明：初始化数据
	    * @参数说明： @param activity
	    */
	   public void initState(Activity activity){
		      // Assigned first because getResolution and getMac dereference this field.
		      this.activity=activity;
		      model=getModel();
		      sysversion=""+android.os.Build.VERSION.SDK_INT;
		      resolution=getResolution();
		      baseband=getbaseband();
		      imei =getImei();
		      mac =getMac();
		      roBuindTime=getPhoneProductionTime();
		      devid= NPCSdkManager.getInstance().getDeviceid(activity);
		      Platform.deviceInfo.put("model", model);
		      Platform.deviceInfo.put("sysversion", sysversion);
		      Platform.deviceInfo.put("resolution", resolution);
		      Platform.deviceInfo.put("baseband", baseband);
		      Platform.deviceInfo.put("imei", imei);
		      Platform.deviceInfo.put("mac", mac);
		      Platform.deviceInfo.put("devid", devid);
		      // gpid is static and not set anywhere in this class, so it may still be null here.
		      Platform.deviceInfo.put("gpid", gpid);
		      Platform.deviceInfo.put("productionTime", roBuindTime);
		      toString();
	   }
		/**
		 * 
		 * 功能说明： 获得型号与 SDK 版本
		 * @return		
		 */
		public String getModel() {
			String s = android.os.Build.BRAND + " " + android.os.Build.MODEL;
			// Model and SDK level joined by an underscore: model "X1" on level 23 gives "X1_23".
			// VERSION.SDK is the string form of the level.
			String model= android.os.Build.MODEL+"_"+Build.VERSION.SDK;
			Log.i(TAG, model);
			return model;
		}
		
		/**
		 * 
		 * 功能说明：查看分辨率
		 *  
		 * @return		
		 */
		public String getResolution(){
			DisplayMetrics metric=new DisplayMetrics();
			// Reads the activity's default display, so the result is in pixels: 1080 wide by 1920
			// high gives "1080*1920".
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width=metric.widthPixels;
			int height=metric.heightPixels;
			
			String resolution= width+"*"+height;
			Log.i(TAG, "分辨率:"+resolution);
			return resolution;
		}
		
		/**
		 * 
		 * 功能说明： 获取产品生产的时间
		 * @return		
		 */
		public static String getPhoneProductionTime() {
			String productionTime="-1"; 
			try {
				// SystemProperties is a hidden platform class, so it is reached by reflection; get
				// is static, so the Class passed as receiver is ignored. Any failure, including a
				// missing class or method, keeps "-1".
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getDeclaredMethod("get", String.class);
				productionTime = (String) (get.invoke(c, "ro.build.date.utc"));
			} catch (Exception e) {
			} 
			
			return productionTime;
		}

		/**
		 * 
		 * 功能说明：获取设备的  基带 的版本 
		 *
		 * @return		
		 */
		public String getbaseband(){
			String baseband ="";
			try {
				Class<?> cls = Class.forName("android.os.SystemProperties");
				// SystemProperties 的构造方法是私有的，get 为静态方法，不需要实例
				Object instance = null;
				// The two-argument get returns its second argument when the property is absent, so
				// a device without one gives "no message"; "" remains only when reflection itself
				// fails.
				Method method = cls.getMethod("get", new Class[] { String.class, String.class });
				Object result = method.invoke(instance, "gsm.version.baseband", "no message");
				Log.i(TAG, "基带版本:"+result);
				baseband =(String) result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return baseband;
		}
		
		/**
		 * 功能说明：  imei 不再获取，固定返回空串
		 * @return		
		 */
		public String getImei(){
			return "";
		}
		
		/**
		 * Only logs when gpid is unset and still returns null in that case.
		 */
		public String getGPid(){
			if(gpid==null){
				LogUtil.info(TAG, "gpid null  not inited ");
			}
			return gpid;
		}
		
		/**
		 * 
		 * 功能说明： 获取设备的  mac  地址
		 * @return		
		 */
		public String getMac(){
			// Goes through the application context of the activity stored by initState, so it
			// throws if initState has not stored one.
			WifiManager wm =(WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
				WifiInfo info = wm.getConnectionInfo(); 
				return info.getMacAddress(); 
		}

		@Override
		public String toString() {
			return "DeviceState [model=" + model + ", sysversion=" + sysversion
					+ ", resolution=" + resolution + ", baseband=" + baseband
					+ ", imei=" + imei + ", mac=" + mac + ", activity="
					+ activity + "]";
		}
		/**
		 * android  deviceid：依次尝试 mac、android id，都没有时用随机 UUID
		 * @param activity
		 * @return
		 */
		public String getDeviceId(Activity activity){
	           // Each step runs only while resultId is still null or empty; resultId starts empty,
	           // so the MAC is always tried first, with its colons removed.
	           String resultId="";
				if(resultId==null || "".equals(resultId)){
					try {
						resultId = getLocalMac(activity).replace(":", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 系统不给出真实 mac 时返回固定的 02:00:00:00:00:00，不能作为设备 id
				if(resultId==null || "".equals(resultId) || "020000000000".equals(resultId)){
					try {
						resultId = getAndroidId(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if(resultId==null || "".equals(resultId)){
					if(resultId==null || "".equals(resultId)){
						// The last fallback is a fresh random UUID without dashes, 32 hex
						// characters; nothing here stores it, so each call that reaches this step
						// returns a different id.
						UUID uuid = java.util.UUID.randomUUID();
						resultId = uuid.toString().replace("-", "");
					}
				}

				return resultId;
	    }
			
			
		private static String getLocalMac(Context context) {

			// A null Wi-Fi service or connection info throws here, which getDeviceId catches.
			WifiManager wm =(WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
			WifiInfo info = wm.getConnectionInfo(); 
			return info.getMacAddress(); 

		}

		private static String getAndroidId(Context context) {

			// Returns null when the setting is absent; getDeviceId treats null like an empty id.
			return Settings.Secure.getString(context.getContentResolver(), "android_id");

		}

}
