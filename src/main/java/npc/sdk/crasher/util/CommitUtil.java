/*
 * Builds crash records and the JSON bodies sent for them. makeRecord fills a Record from the
 * shared GlobalValue singleton, device status, the first line of /proc/cpuinfo and, when enough
 * heap is free, thread traces and logs; storeSubmit hands a finished record to CrashDB.
 * composeAsException and composeAsNormal later turn a stored Record back into an upload body,
 * URL-decoding the stack trace and message that makeRecord encoded, and messageHeader wraps such a
 * body in an envelope with the app key and a timestamp. Each builder catches its own exceptions,
 * reports them through CrashExceptionHandler and returns whatever it had filled so far.
 */
package npc.sdk.crasher.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import npc.sdk.crasher.Breadcrumb;
import npc.sdk.crasher.CrashExceptionHandler;
import npc.sdk.crasher.CrashUtil;
import npc.sdk.crasher.GlobalValue;
import npc.sdk.crasher.LogUtil;
import npc.sdk.crasher.ReporterHandler;
import npc.sdk.crasher.conf.ParamPref;
import npc.sdk.crasher.db.CrashDB;
import npc.sdk.crasher.db.Record;
import npc.sdk.crasher.proto.AppInfo;
import npc.sdk.crasher.proto.NetInfo;
import npc.sdk.crasher.proto.RecordSubmit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitUtil {
	private static final String TAG = "CommonUtil";
	
	public CommitUtil(){
		
	}
	

	
	public JSONObject toJSON() {
		JSONObject jobj = new JSONObject();
		
		return jobj;
	}
	
	
	/**
	 * Opens a new CrashDB on every call; makeRecord does not call this, so callers persist records
	 * themselves.
	 */
	public static void storeSubmit(final Context context, Record record){
		CrashDB crash_db = new CrashDB(context);
		crash_db.storeSubmit(record);
	}
	
	/**
	 * The payload is stored under "ac" as a plain string value, so it appears escaped inside the
	 * returned JSON. "tm" is whole seconds: 12,345 ms becomes "12". If a put fails, the partly
	 * filled envelope is still returned.
	 */
	public static String messageHeader(String json) {
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("ak", GlobalValue.getInstance().appkey);
			jobj.put("ty", "0");
			jobj.put("pro", "5.1");
			jobj.put("tm", String.valueOf(System.currentTimeMillis()/1000));
			jobj.put("ac", json);
			
		} catch (JSONException e1) {
			CrashExceptionHandler.reportException(e1);
		}
		
		return jobj.toString();
		
	}
	
	/**
	 * Returns a two-element array: first the user info under "une", then the breadcrumb list under
	 * "list". Every call first inserts a "tm" crumb holding GlobalValue.lastTotalCpu at the front
	 * of the shared GlobalValue.breadList, so repeated calls add one such crumb each time. On
	 * failure, whatever was already added to the array is returned.
	 */
	public static JSONArray buildUserBreadcrumbs() {
		JSONObject jObject = null;
		JSONArray array = null;
		try {
			array = new JSONArray();
			
			jObject = new JSONObject();
			jObject.put("une", GlobalValue.getInstance().userinfo);
			array.put(jObject);
			
		    Breadcrumb first = new Breadcrumb("tm",String.valueOf(GlobalValue.lastTotalCpu));
		    GlobalValue.breadList.add(0, first);
			
			
			jObject = new JSONObject();
			jObject.put("list", GlobalValue.breadList.toJSONObject());
			array.put(jObject);
		} catch (Exception e) {
			CrashExceptionHandler.reportException(e);
		}

		return array;
	}
	

	/**
	 * lang becomes the record type and tag the record TAG; tag also decides how much extra data is
	 * gathered. Any exception stops filling, but the partly filled record is still returned, so
	 * later fields may be unset.
	 */
	public static Record makeRecord(Context cnt, int lang, int tag, String reason,
			String stacktrace, String uuid) {
		long starttime = System.currentTimeMillis();
		Record record = new Record();

		try {
			NetInfo netInfo = GlobalValue.getInstance().getNetInfo();
			AppInfo appInfo = GlobalValue.getInstance().getAppInfo();
			// NetInfo and AppInfo are built on first use; after the init call they are read back
			// from GlobalValue.
			if (netInfo == null) {
				ReporterHandler.initNetInfo(cnt);
				netInfo = GlobalValue.getInstance().getNetInfo();
			}

			if (appInfo == null) {
				ReporterHandler.initAppInfo(cnt);
				appInfo = GlobalValue.getInstance().getAppInfo();
			}

			// The same status object supplies the storage and memory figures copied into AppInfo
			// and the raw device status string stored below.
			JSONObject av = CrashUtil.deviceStatu(cnt);

			appInfo.setAsd("" + av.get("asd"));
			appInfo.setAssd("" + av.get("assd"));
			appInfo.setTsd("" + av.get("tsd"));
			appInfo.setTssd("" + av.get("tssd"));
			appInfo.setMemory("" + av.get("mem"));
			String cpu = CommitUtil.getCpuInfo();
			appInfo.setCpu(cpu);

			record.setType(String.valueOf(lang));
			record.setTime(String.valueOf(System.currentTimeMillis() / 1000));
			record.setTAG(String.valueOf(tag));
			record.setPro("5.1");
			record.setAppInfo(appInfo.toJson().toString());
			record.setDeviceStatu(av.toString());

			Runtime rt = Runtime.getRuntime();
			// Heap headroom in bytes: memory the VM may still claim plus free space inside the
			// heap already claimed. With max 64 MB, total 40 MB and free 8 MB this gives 32 MB.
			long freeMemory = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
			LogUtil.Info(TAG, "freeMemory is : " + freeMemory);

			// 可用内存不足时不采集线程堆栈和日志
			switch (tag) {
			// Below 3,200,000 bytes of headroom, tag 10 stores an empty JSON array for the thread
			// traces and an empty log instead of collecting them.
			case 10: {
				if (freeMemory < 3200000L){
					record.setOti(new JSONArray().toString());
					record.setLog("");
				} else {
					record.setOti(CrashUtil.threadStatckTraces().toString());
					record.setLog(CrashUtil.fecthLog(cnt));
				}
				break;
			}
			// Tag 11 only collects the log and leaves the thread traces unset; any other tag
			// collects neither.
			case 11: {
				if (freeMemory < 3200000L) 
					record.setLog("");
				else 
					record.setLog(CrashUtil.fecthLog(cnt));
				
				break;
			}
			default:
				break;
			}

			// Runs before the network info, activity, stack trace and message are set, so the
			// record it receives lacks them.
			LogUtil.logRecord(cnt, lang, tag, reason, stacktrace, record);

			record.setNwt(netInfo.toJson().toString());
			record.setAct(CrashUtil.activityName(cnt));
			// Stack trace and message are stored URL-encoded as UTF-8; the compose methods decode
			// them again. A null stacktrace or reason throws here, leaving every later field
			// unset.
			record.setEt(URLEncoder.encode(stacktrace, "utf-8"));
			record.setMsg(URLEncoder.encode(reason, "utf-8"));

			record.setBreadcrumbs(buildUserBreadcrumbs().toString());
			record.setCrashedNum(0);
			record.setUuid(uuid);
			record.setMaxUploadNum(ParamPref.getMaxUploadNum(cnt));
			
			long endtime = System.currentTimeMillis();
			LogUtil.Info(TAG, "数据采集耗时（毫秒） : "+(endtime-starttime));
		
		} catch (Exception e) {
			CrashExceptionHandler.reportException(e);
		}

		return record;
	}
	
	/**
	 * Builds the exception form: the payload carries the message but no other-info array or uuid,
	 * and "record" is always an empty object. The stored app and network strings are parsed back
	 * into JSON objects; if any parse or decode fails, only the keys put so far are returned.
	 */
	public static String composeAsException(Record record) {
		JSONObject jsonObject = new JSONObject();
		try{
			RecordSubmit recordSubmit = new RecordSubmit();
			recordSubmit.setActivity(record.getAct());
			recordSubmit.setStackTrace(URLDecoder.decode(record.getEt(), "utf-8"));
			recordSubmit.setLog(record.getLog());
			recordSubmit.setType(record.getType());
			recordSubmit.setBreadcrumbs(new JSONArray(record.getCsc()));
			recordSubmit.setMessage(URLDecoder.decode(record.getMsg(),"utf-8"));
			recordSubmit.setTime(record.getTime());
			recordSubmit.setCount(record.getCt());
			
			jsonObject.put("pro", record.getPro());
			jsonObject.put("dei", new JSONObject(record.getAppInfo()));
			jsonObject.put("record", new JSONObject());
		    jsonObject.put("nwt", new JSONObject(record.getNwt()));
		    jsonObject.put("data", recordSubmit.toExcption());
		} catch (Exception e) {
			CrashExceptionHandler.reportException(e);
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * Same envelope as composeAsException, but the payload carries the other-info array and the
	 * uuid instead of the message, and comes from toNormal.
	 */
	public static String composeAsNormal(Record record) {
		JSONObject jsonObject = new JSONObject();
		try{
			RecordSubmit recordSubmit = new RecordSubmit();
			recordSubmit.setActivity(record.getAct());
			recordSubmit.setStackTrace(URLDecoder.decode(record.getEt(), "utf-8"));
			recordSubmit.setLog(record.getLog());
			recordSubmit.setType(record.getType());
			recordSubmit.setBreadcrumbs(new JSONArray(record.getCsc()));
			recordSubmit.setOtherInfo(new JSONArray(record.getOti()));
			recordSubmit.setTime(record.getTime());
			recordSubmit.setUuid(record.getUuid());
			recordSubmit.setCount(record.getCt());
			
		    jsonObject.put("pro", record.getPro());
		    jsonObject.put("dei", new JSONObject(record.getAppInfo()));
		    jsonObject.put("record", new JSONObject());
		    jsonObject.put("nwt", new JSONObject(record.getNwt()));
		    jsonObject.put("data", recordSubmit.toNormal());
		} catch (Exception e) {
			CrashExceptionHandler.reportException(e);
		}
		
		return jsonObject.toString();
	}
	
    /**
     * Returns the first line's fields from the third one on, each followed by a space. For
     * "Processor : ARMv7 rev 1" the split gives five fields and the result is "ARMv7 rev 1 ". An
     * IOException returns "".
     */
    public static String getCpuInfo(){
    	
    	String path = "/proc/cpuinfo";
    	String line="";
    	String[] cpuInfo={"",""};  
    	String[] fields;  
    	try {
    			FileReader fr = new FileReader(path);
    			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
				line = localBufferedReader.readLine();  
				fields = line.split("\\s+");  
				for (int i = 2; i < fields.length; i++) {  
				cpuInfo[0] = cpuInfo[0] + fields[i] + " ";  
				}  
				line = localBufferedReader.readLine();  
				fields = line.split("\\s+");  
				cpuInfo[1] += fields[2];  
				localBufferedReader.close(); 
				
			} catch (IOException e) {
			}
    	return cpuInfo[0];
    } 	
	
	
	
}
