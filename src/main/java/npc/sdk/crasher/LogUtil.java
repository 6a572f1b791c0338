/*
 * Gates Android logcat output behind one static debug switch and formats crash and
 * handled-exception reports into a multi-line logcat dump. The plain log methods and logRecord all
 * check the same flag, which starts true and changes only through setDebug. logRecord also needs
 * the global ANR switch on. It splits the raw report into reason and stack text by crash kind,
 * gathers device, storage, CPU and memory figures, and prints them under the fixed class tag.
 */
package npc.sdk.crasher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import npc.sdk.crasher.db.Record;

public class LogUtil {

	// debug
	private static final String TAG = "SdkInvoker";
	/**
	 * Shared by every method here; it starts true, so output flows until setDebug(false) is
	 * called.
	 */
	private static boolean debug_ = true;
	
	public static void setDebug(boolean debug) {
		debug_ = debug;
	}
	
	/**
	 * The TAG parameter shadows the class constant, so the caller's tag is used; Debug and Err do
	 * the same.
	 */
	public static void Info(String TAG, String msg) {
		if (debug_) {
			Log.i(TAG, msg);
		}
	}
	
	public static void Debug(String TAG, String msg) {
		if (debug_) {
			Log.d(TAG, msg);
		}
	}
	
	public static void Err(String TAG, String msg) {
		if (debug_) {
			Log.e(TAG, msg);
		}
	}
	
	/**
	 * Only this plain method and logRecord use the fixed class tag.
	 */
	public static void Log(String msg) {
		if (debug_) {
			Log.i(TAG, msg);
		}
	}
	
	public static void logRecord(Context context, int Language,int TAGNUM,final String reason,String reportmsg,Record record) {
	if(debug_){
		try{
            String extrainfo="";
			if (GlobalValue.getInstance().anrEnabled) {
				String CRASH_TYPE = "";
				String REASON = "";
				// TAGNUM 10 marks a crash whose reason is cut out of reportmsg. 11 marks a handled
				// exception whose reason comes from the reason argument. Any other value leaves
				// type and reason empty and prints reportmsg whole.
				switch (TAGNUM) {
				case 10:
					switch (Language) {
					case 0:
						CRASH_TYPE = "Java crash";
						// The reason is the first line, and the remainder, which keeps its leading
						// newline, becomes the stack text. With no newline, indexOf gives -1,
						// substring throws, and the empty catch below drops the whole dump.
						int end1 = reportmsg.indexOf("\n");
						REASON = reportmsg.substring(0, end1);
						reportmsg = reportmsg.substring(end1,reportmsg.length());
						break;
					case 1:
						CRASH_TYPE = "NDK crash";
						// Drops a fixed 15-character prefix and takes the next line as the reason.
						// It then skips that line's newline plus six more characters and appends
						// the following line to the reason.
						reportmsg = reportmsg.substring(15,reportmsg.length());
						int end2 = reportmsg.indexOf("\n");
						REASON = reportmsg.substring(0, end2);
						reportmsg = reportmsg.substring(end2, reportmsg.length());
						reportmsg = reportmsg.substring(7, reportmsg.length());
						int end3 = reportmsg.indexOf("\n");
						REASON = REASON +"\n"+reportmsg.substring(0, end3);
						reportmsg = reportmsg.substring(end3, reportmsg.length());
						// Only the NDK path reads the stored uuid, which is printed as an extra
						// line after the device info.
						SharedPreferences prefs = GlobalValue.getInstance().context.
								getSharedPreferences("ReporterCrash", Context.MODE_PRIVATE);
						String crash_uuid = prefs.getString("uuidInfo", "");
						extrainfo = crash_uuid;
						break;
					default:
						break;
				}
			break;
				case 11:	
				// Here the caller's reason is used as given, and a Language value not listed below
				// leaves the crash type empty in the header.
				REASON=reason;
					switch (Language) {
					case 0:
						CRASH_TYPE = "user-handled exception";
						break;
					case 3:
						CRASH_TYPE = "Lua exception";
						break;
					case 4:
						CRASH_TYPE = "JavaScript exception";
						break;
					case 5:
						CRASH_TYPE = "C# exception";
						break;
					default:
						break;
				}
					break;
				default:
					break;
				}
				// PKG and APPINFO both come from record.getAppInfo(), so the header and the
				// PackageName line show the same value.
				String PKG = record.getAppInfo();
				String DEVICE = Build.MODEL;
				String OS = android.os.Build.VERSION.RELEASE;
				String APPVERSIONNAME = CrashUtil.versionName(context);
				String APPINFO = record.getAppInfo();
				// Below, byte counts parsed as long are integer-divided by 1024*1024 into MB, so
				// 5368709120 becomes 5120. CPU is a fraction times 100, so "0.25" prints as 25.0.
				// A value that fails to parse throws, and nothing is logged.
				String ACTIVITY = CrashUtil.activityName(context);
				//获取应用数据分区总空间
				String allDATA = "" + Long.parseLong(
                        CrashUtil.ttldatasize()) / (1024 * 1024);
				//获取应用数据分区可用空间
				String usefulDATA = "" + Long.parseLong(
                        CrashUtil.avldatasize()) / (1024 * 1024);
				//获取SD卡总空间
				String allSD = "" + Long.parseLong(
                        CrashUtil.ttlstorage()) / (1024 * 1024);
				//获取SD卡可用空间
				String useSD = "" + Long.parseLong(
                        CrashUtil.avlstorage()) / (1024 * 1024);
				//获取CPU占用率
				String usecpu = "" + Float.parseFloat(
                        CrashUtil.cpuStatu()) * 100;
				//获取内存占用
				String menS = "" + Long.parseLong(
                        CrashUtil.menStatu()) / (1024 * 1024);

				Log.e(TAG, "****************************************\n");
				Log.e(TAG,
						"A " + CRASH_TYPE + " caught by " + "TestinAgent" + ", pkg=" + APPINFO
								+ " \n");
				Log.e(TAG, "----------------------------------------\n");
				Log.e(TAG, "reason: " + REASON + " \n");
				Log.e(TAG, "----------------------------------------\n");
				Log.e(TAG, "stacktrace: " + "\n" + reportmsg);
				Log.e(TAG, "----------------------------------------\n");
				
				Log.e(TAG, "deviceinfo: " + "\n" + "\tDevice: " + DEVICE+"\n"+
						"\tOS: " + OS + "\n" + "\tAppVersion: " + APPVERSIONNAME
						+ "\n" + "\tPackageName: " + PKG  +"\n"+"\tActivity: "+ACTIVITY+"\n"
				+ "\tTotal Disk Space: " + allDATA + " MB ; Free Disk Space: " + usefulDATA
				+ " MB "+  "\n" + "\tTotal SD Space: "+ allSD + " MB ; Free SD Space: "+useSD+" MB "+"\n"
				+ "\tCPU Usage: " + usecpu + " % "+"\n" + "\tMemory Usage: " + menS + " MB"
						+"\n" + "\tUserinfo: " + GlobalValue.getInstance().userinfo + " \n");
				// The UUID line appears only after an NDK crash whose stored uuid is non-empty.
				if(!TextUtils.isEmpty(extrainfo)){
					Log.e(TAG,"\tUUIDinfo: " + extrainfo+"\n");
				}
				Log.e(TAG, "****************************************\n");
			}
		} catch (Exception e) {
		}
	}
	}
}
