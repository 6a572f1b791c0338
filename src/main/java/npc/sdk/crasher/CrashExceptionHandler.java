/*
 * Captures uncaught exceptions, turns each into a crash record, and either uploads it to the
 * crash-log endpoint or stores it locally, depending on the configured upload type. get() lazily
 * creates one shared handler that remembers the default handler installed before it.
 * uncaughtException() calls submitCrashInfo(), which does the work on a new thread and busy-waits
 * on the volatile crashInfpoReported flag. reportRecord() or the store path sets that flag, after
 * which control returns and the earlier default handler runs. Once the flag is set, a later
 * uncaught exception just kills the process.
 */
package npc.sdk.crasher;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;

import npc.sdk.crasher.conf.NetConfig;
import npc.sdk.crasher.conf.ParamPref;
import npc.sdk.crasher.db.Record;
import npc.sdk.crasher.db.StartDB;
import npc.sdk.crasher.proto.HttpSubmit;
import npc.sdk.crasher.util.CommitUtil;
import npc.sdk.crasher.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private Context context_;
    /**
     * Volatile because the worker thread sets it while the calling thread polls it.
     */
    private volatile boolean crashInfpoReported = false;
    private boolean exceptionInfpoReported = false;
    private static CrashExceptionHandler handler_;
    private Thread.UncaughtExceptionHandler default_handler_;
    private CrashExceptionHandler(Context context) {
        context_ = context;
        // Captured at construction, so it is whatever default was installed before this handler.
        default_handler_ = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    public static CrashExceptionHandler get(Context context) {
       // Later calls ignore their context argument and return the first instance.
       if(CrashExceptionHandler.handler_ == null) {
           CrashExceptionHandler.handler_ = new CrashExceptionHandler(context);
       }
       return CrashExceptionHandler.handler_;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // After one report, any further uncaught exception ends the process without reporting or
        // calling the earlier handler.
        if(crashInfpoReported) {
            LogUtil.Info(TAG, "Crash info is reported");
            Process.killProcess(Process.myPid());
        } else {
            // Crash type 0 with an empty uuid; this blocks until the record is handled, then
            // passes the exception on.
            submitCrashInfo(0, StringUtil.descStackTrace(throwable),"");
            default_handler_.uncaughtException(thread, throwable);
        }
    }
    
    public void submitCrashInfo(final int crashType, final String data, final String uuid) {
        if(context_ != null) {
            CrashUtil.addThreadMonitor(null);
            new Thread() {
        
                @Override
                public void run() {
                    LogUtil.Log("*******************************************");
                    // Tag 10 makes reportRecord use the normal "submit" action and format.
                    int tag = 10;
                    Record record = CommitUtil.makeRecord(context_, crashType, tag, "", data,uuid);
                    int upload_type = ParamPref.getUploadType(context_);
                    switch (upload_type) {
                    // Upload type 0 uploads now and type 1 only stores the record; any other value
                    // skips both.
                    case 0:
                        reportRecord(record);
                        break;
                    case 1:
                        try {
                        CommitUtil.storeSubmit(context_, record);
                        } catch (Exception e) {
                            reportException(e);
                        } finally {
                            // Set in finally so the waiting caller is released even if storing
                            // throws.
                            crashInfpoReported = true;
                        }
                        break;
                    default:
                        break;
                    }
                    super.run();
                }
            }.start();
            
            // Wait until the worker thread has handled the record
            while(!crashInfpoReported) {
                try {
                    // Polls every millisecond; an interrupt is reported and the loop keeps
                    // waiting.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    reportException(e);
                }
            }
        }
    }
    
    private void reportRecord(Record record) {
        int timeout;
        String data;
        HttpSubmit http_submit = new HttpSubmit();
        StartDB start_db = new StartDB(context_);
        // A previously stored submission, if any, is sent in the same batch as this record.
        HttpSubmit http_submit_last = start_db.getLastToSubmit();
        // When offline, the record is kept for later and the waiter is released at once.
        if(!NetConfig.netConnected(context_)) {
            CommitUtil.storeSubmit(context_, record);
            LogUtil.Info(TAG, "Current network is disconnected or disabled");
            crashInfpoReported = true;
        } else {
            // Tag 11 uses the "exception" action and format; any other tag leaves the action and
            // post data unset.
            switch(Integer.valueOf(record.getTAG())) {
                case 10:
                    http_submit.setAction("submit");
                    http_submit.setPostData(CommitUtil.composeAsNormal(record));
                    break;
                case 11:
                    http_submit.setAction("exception");
                    http_submit.setPostData(CommitUtil.composeAsException(record));
                    break;
                default:
                    { 	
                        break;
                    }
        	}   	
            try {
                JSONArray json_array = new JSONArray();
                json_array.put(http_submit.toJSONObject());
                if(http_submit_last != null) {
                    json_array.put(http_submit_last.toJSONObject());
                }
        		CrashUtil.addThreadMonitor(null);
        		timeout = ParamPref.getTimeout(context_);        
                // The array of this submission plus the stored one is Base64-encoded, then
                // URL-encoded as the POST body.
                data = Base64.encodeToString(json_array.toString().getBytes(), Base64.DEFAULT);
                String result = HttpHandler.urlPost(NetConfig.hostProtocol("/cpi/crashlog"), URLEncoder.encode(data), timeout);
                // An empty reply counts as a failed upload, so the record is stored and the
                // earlier stored submission is left alone.
                if(TextUtils.isEmpty(result)) {
                    CommitUtil.storeSubmit(context_, record);
                } else {
                    JSONObject json_result = new JSONObject(result);
                    // With ret 0 the current record is not stored; any other ret stores it. Either
                    // way, if an earlier submission was sent, start_db.remove(-1) is called.
                    switch(json_result.getInt("ret")) {
                        case 0:
                            if(http_submit_last != null) {
                                start_db.remove(-1);
                            }
                            break;
                        default:
                            CommitUtil.storeSubmit(context_, record);
                            if(http_submit_last != null) {
                                start_db.remove(-1);
                            }
                    }
                }   
            } catch (JSONException e) {
                // A JSON failure, in building the batch or parsing the reply, stores the record
                // and reports the error.
                CommitUtil.storeSubmit(context_, record);
                reportException(e);
            } finally {
                // The finally block releases the waiting caller whatever the upload outcome.
                crashInfpoReported = true;
            }
        }
    }

    /**
     * Sends an internal error's stack trace under key "et" to the crash endpoint, tagged
     * "sdkcatch" with timeout value 30000; a JSON failure is only logged.
     */
    public static void reportException(Exception ex) {
		try {
			JSONObject jobj = new JSONObject();
			String et = StringUtil.descStackTrace(ex);
			jobj.put("et", et);
			HttpHandler.report(NetConfig.hostProtocol("/cpi/crash"), jobj.toString(), "sdkcatch", 30000);
		} catch (JSONException e) {
			LogUtil.Err(TAG, "Exception: "+e.toString());
		}
    }
}
