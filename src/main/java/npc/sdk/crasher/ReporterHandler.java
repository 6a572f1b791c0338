/*
 * Boots crash reporting and handles the register call to the server. start stores the context and
 * runs setup on a new thread, which publishes the context to GlobalValue and checks that five
 * permissions are granted. Only then does it install the crash handler as the default
 * uncaught-exception handler, fill the shared network and app info, and start the cached-report
 * uploader. register posts device metadata to the register action. It caches the payload in
 * StartDB when the reply is empty, rejected or unparseable, and on success stores server-sent
 * values in ParamPref.
 */
package npc.sdk.crasher;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import npc.sdk.crasher.conf.NetConfig;
import npc.sdk.crasher.conf.ParamPref;
import npc.sdk.crasher.db.StartDB;
import npc.sdk.crasher.proto.AppInfo;
import npc.sdk.crasher.proto.NetInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReporterHandler {

    private static final String TAG = "ReporterHandler";
    /**
     * Set by start before the worker thread runs; checkPermission reads this field, so start must
     * have set it first.
     */
    private Context context;

    //需要权限列表
    private static final String[] checkPermissions = {
        "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.ACCESS_WIFI_STATE",
        "android.permission.READ_PHONE_STATE",
        "android.permission.GET_TASKS"};

    /**
     * 初始化上报入口
     *
     * @param cnt 应用上下文环境
     */
    public void start(Context cnt) {
        context = cnt;
        new Thread() {
            @Override
            public void run() {

                //初始化全局数据
                GlobalValue.getInstance().context = context;

                //检查权限
                boolean isContinue = checkPermission();
                // If any permission is missing, setup stops here and neither the handler nor the
                // uploader is started.
                if (!isContinue) {
                    LogUtil.Log("CrashReporter init failed!");
                    return;
                }

                //设置java异常捕获句柄
                CrashExceptionHandler cHandler = CrashExceptionHandler.get(context);
                // Replaces the process-wide default handler, so an uncaught exception on any
                // thread without its own handler goes to cHandler.
                Thread.setDefaultUncaughtExceptionHandler(cHandler);
                //初始化数据
                initData(context);
                //启动缓存失败报告提交任务
                startCacheUploader(context);
                LogUtil.Log("CrashReporter init Succeed!");
                super.run();
            }
        }.start();
    }

    /**
     * 检查权限
     *
     * @return boolean
     */
    public boolean checkPermission() {
        boolean check = true;
        // All five must be granted; the loop stops at the first one refused.
        for (String p : checkPermissions) {
            if (!CrashUtil.permission(context, p)) {
                check = false;
                break;
            }
        }
        return check;
    }

    /**
     * 初始化数据
     *
     * @param cnt 应用上下文环境
     */
    public static void initData(Context cnt) {

        // 添加线程监控
        CrashUtil.addThreadMonitor(null);

        // 网络环境信息
        if (GlobalValue.getInstance().getNetInfo() == null) {
            // Each info block is built only once; a later call keeps the existing GlobalValue
            // objects rather than refreshing them.
            initNetInfo(cnt);
        }

        // app信息初始化
        if (GlobalValue.getInstance().getAppInfo() == null) {
            initAppInfo(cnt);
        }
    }

    /**
     * 初始化网络环境数据
     *
     * @param cnt 应用上下文环境
     */
    public static void initNetInfo(Context cnt) {
        NetInfo desc = new NetInfo();
        desc.setIsp(NetConfig.getNetworkOperator(cnt));
        // Concatenating the boolean with "" stores the text "true" or "false".
        desc.setNetworkType(NetConfig.netConnected(cnt) + "");
        GlobalValue.getInstance().setNetInfo(desc);
    }

    /**
     * 初始化App数据
     *
     * @param cnt 应用上下文环境
     */
    public static void initAppInfo(Context cnt) {
        AppInfo desc = new AppInfo();
        desc.setUnd("");
        desc.setAv(CrashUtil.versionName(cnt));
        desc.setVersionCode(CrashUtil.versionCode(cnt));
        desc.setOn("1");
        desc.setPgn(cnt.getPackageName());
        desc.setOV(android.os.Build.VERSION.RELEASE);
        desc.setMt(android.os.Build.BRAND + "/" + android.os.Build.MODEL);

        desc.setPro("5.1");
        desc.setSv("1.7.4");
        // Channel and app arguments are read from GlobalValue at this moment, so they must be set
        // before initData runs; later changes are not picked up.
        desc.setChannel(GlobalValue.getInstance().channel);
        desc.setAppArgs(GlobalValue.getInstance().appArgs);
        GlobalValue.getInstance().setAppInfo(desc);
    }

    /**
     * 注册上报
     *
     * @param context 应用上下文环境
     */
    public void register(Context context) {

        String action = "register";
        String post_data = CrashUtil.metaData(context);
        LogUtil.Info("sdki", "register:========" + post_data);
        StartDB start_db = new StartDB(context);
        // When offline, the method returns before sending; unlike the failure paths below, this
        // payload is not stored in StartDB.
        if (!NetConfig.netConnected(context)) {
            //网络不可用
            LogUtil.Info("sdki", "Current network is disconnected or disabled");
            return;
        }

        String reporturl = NetConfig.hostProtocol("/cpi/crash");
        // hostProtocol returns the configured URL, and its "submore" segment is replaced by the
        // action name, so the post goes to the register path.
        reporturl = reporturl.replace("submore", action);

        String result = HttpHandler.report(reporturl, post_data, action, 30000);
        LogUtil.Info("sdki", result);
        // An empty reply counts as a failed send, and the payload is cached in StartDB.
        if (TextUtils.isEmpty(result)) {
            //缓存未上报的启动数据
            start_db.store(post_data);
        } else {
            try {
                JSONObject obj_return = new JSONObject(result);
                // optInt yields 0 when "en" is absent, so a reply without that key counts as
                // success.
                if (obj_return.optInt("en") == 0) {
                    if (obj_return.has("to")) {
                        // The "to" value is stored multiplied by 1000, so 30 becomes 30000.
                        ParamPref.setTimeout(context, obj_return.optInt("to") * 1000);
                    }
                    if (obj_return.has("po")) {
                        ParamPref.setPo(context, obj_return.optInt("po"));
                    }
                    if (obj_return.has("rc")) {
                        ParamPref.setRc(context, obj_return.optInt("rc"));
                    }
                    if (obj_return.has("mc")) {
                        ParamPref.setMc(context, obj_return.optInt("mc"));
                    }
                    if (obj_return.has("ep")) {
                        ParamPref.setEp(context, obj_return.optInt("ep"));
                    }
                    // Level and tag are saved only as a pair; if either key is missing, neither is
                    // written.
                    if (obj_return.has("tag") && obj_return.has("lv")) {
                        ParamPref.setLevelAndTag(context, obj_return.getString("lv"), obj_return.getString("tag"));
                    }
                } else {
                    start_db.store(post_data);
                    LogUtil.Info("ReporterHandler", "Regist failed " + obj_return.optString("ms"));
                }
            } catch (JSONException e) {
                // A malformed reply caches the payload and passes the parse error to the crash
                // handler's reporter.
                start_db.store(post_data);
                CrashExceptionHandler.reportException(e);
            }
        }
    }

    /**
     * 启动缓存上传
     *
     * @param context 应用上下文环境
     */
    public void startCacheUploader(Context context) {
        // Starts the uploader that getUploader returns for this context.
        CacheUploader.getUploader(context).start();
    }
}
