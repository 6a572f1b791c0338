package npc.sdk.crasher;

import android.content.Context;

import npc.sdk.crasher.conf.NetConfig;

public class CrashReporterApi {
    /**
     * A null host leaves the report URL unchanged. Only the application context is kept, not
     * the context passed in.
     */
    public static void init(Context context, String appid, String channel, String host, boolean debug, String[] appInfos) {
        if (host != null) {
            NetConfig.setUrl(host);
        }
        LogUtil.setDebug(debug);
        Context applicationContext = context.getApplicationContext();
        start(applicationContext, appid, channel, appInfos);
    }

    /**
     * Stores the settings in GlobalValue, then starts ReporterHandler.
     */
    private static void start(Context context, String appid, String channel, String[] appInfos) {
        GlobalValue.getInstance().appkey = appid;
        GlobalValue.getInstance().channel = channel;
        GlobalValue.getInstance().context = context;
        GlobalValue.getInstance().setAppArgs(appInfos);
        new ReporterHandler().start(context);
    }
}
