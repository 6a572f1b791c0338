/*
 * Sends game analytics reports (activation, account actions through data_common, role creation,
 * level-up and recharge) to remote endpoints, and queues failed reports in a record file for a
 * later resend. Each report runs on a new thread. It gathers device fields, signs the values with
 * MD5 plus md5Key, builds a query string and passes it to Http_CA.tryHttpRequestList with 10000 as
 * the last argument. Failed reports are saved through FileRecord, keyed by the query string, with
 * the endpoint URL as the value. checkFailedReportedData later hands every stored entry to
 * repeatCommit, which deletes an entry once it is accepted. init must run first to set the record
 * file location and EnableTrack. The statics agent, channel and versionName are overwritten by
 * reports and read back by setDendActiveFlag.
 */
package com.zenravio.sdk.caui;

import android.app.Activity;

import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.utils.DeviceInfo;
import com.zenravio.sdk.utils.HardwareState;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.MD5Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class DataTracking {
    /**
     * Shared log tag, also used by DataTrackingLogin and DataTrackingRegister.
     */
    public static final String TAG = "SdkInvoker";
    /**
     * Gates every report and the resend scan. init sets it to true only when the configured value
     * is exactly "true". While it is false, hadSendActive answers true.
     */
    public static Boolean EnableTrack = true;
    /**
     * Refreshed from the package version name by data_common, data_active and hadSendActive, and
     * used as part of the activation flag key.
     */
    public static String versionName = "1.0.6";
    /**
     * Overwritten by data_common and data_active on the calling thread before their worker starts,
     * and read by setDendActiveFlag to build the flag key.
     */
    public static String agent = "500";
    public static String channel = "2";
    /**
     * Set by checkFailedReportedData to whether the record file holds any entry at all, the
     * activation flag entry included.
     */
    public static boolean hadFaildRecord = true;
    /**
     * Appended last to every string this class signs, after the field values and with no
     * separator.
     */
    public static final String md5Key = "YOUR_TRACKING_MD5_KEY";

    /**
     * Record file directory, null until init. Every file helper below hands it to
     * FileRecord.loadRecord before reading or writing.
     */
    private static String sdkAccDir = null;
    // 存档文件名
    private static String sdkAccFile = null;

    /**
     * Generic action report. Built-in device fields go into a map, extra key/value pairs from args
     * are added, and the result is signed and sent. repeat decides whether a failed report is
     * saved for resend.
     */
    public static void data_common(
            final Activity activity,
            final boolean repeat,
            String upath,
            final String agent,
            final String channel,
            final String deviceid,
            final Object[] args) {

        // "active", in any letter case, is used as-is; anything else is prefixed. For example,
        // "sdkreg" becomes "action/sdkreg".
        final String path = "active".equalsIgnoreCase(upath) ? upath : ("action/" + upath);
        LogUtil.info(TAG, "data_common1 EnableTrack:" + EnableTrack);
        // These statics change even when EnableTrack is false, because the assignment comes before
        // the check.
        DataTracking.agent = agent;
        DataTracking.channel = channel;
        if (EnableTrack) {
            LogUtil.info(TAG, "data_common2");
            DataTracking.runInThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This worker thread reads the device fields, so the caller returns right
                        // away.
                        versionName = DeviceInfo.getPackageVersionName(activity);
                        // The "imei" entry carries the GP id as text, where a null id becomes
                        // "null". The "gpid" entry stores the raw value. Both render the same
                        // because getSortPramas appends "" to every value.
                        String gpid = DeviceInfo.getGpId() + "";
                        String mac = DeviceInfo.getMac(activity);
                        String game = CAConstants.URL_Realname_gameId;
                        // Unix time in whole seconds.
                        String dt = (System.currentTimeMillis() / 1000) + "";

                        String phone_type = DeviceInfo.getPhoneType(activity);
                        String phone_net = HardwareState.getNetwrokState(activity);
                        String phone_resolution = DeviceInfo.getPhoneResolution(activity);
                        String androidid = DeviceInfo.getAndroidId(activity);
                        String phone_os = "android";

                        String sortedParams;
                        String sign;

                        // A HashMap's order does not matter here because getSortPramas sorts the
                        // keys before joining.
                        Map<String, String> paramsMap = new HashMap<String, String>();

                        paramsMap.put("game",game);
                        paramsMap.put("androidid",androidid);
                        paramsMap.put("agent",agent);
                        paramsMap.put("channel",channel);
                        paramsMap.put("imei",gpid);
                        paramsMap.put("mac",mac);
                        paramsMap.put("gpid",DeviceInfo.getGpId());
                        paramsMap.put("phone_net",phone_net);
                        paramsMap.put("phone_resolution",phone_resolution);
                        paramsMap.put("dev",deviceid);
                        paramsMap.put("phone_os",phone_os);
                        paramsMap.put("dt",dt);
                        paramsMap.put("phone_type",phone_type);

                        LogUtil.info(TAG,"data_common4");
                        // args is read two at a time: an even index is a key and the next index
                        // its value. A key equal to a built-in name, such as "dt", replaces the
                        // built-in value.
                        if (args != null) {
                            int i = 0;
                            while (i < args.length) {
                                paramsMap.put("" +String.valueOf(args[i]),"" + String.valueOf(args[i+1]));
                                i += 2;
                            }
                        }

                        // The signature input is the sorted raw pairs plus md5Key. For example,
                        // {agent=500, channel=2} gives "agent=500&channel=2" followed by the key,
                        // then an MD5 of that.
                        sortedParams = DataTracking.getSortPramas(paramsMap,1);
                        String token = sortedParams + md5Key;
                        sign = MD5Util.MD5(token);
                        LogUtil.debug(TAG,sortedParams);

                        // sign is added only after signing, so it is not part of its own input.
                        // The second pass then URL-encodes every value and places sign in its
                        // sorted spot.
                        paramsMap.put("sign",sign);

                        sortedParams = DataTracking.getSortPramas(paramsMap,2);

                        // Only url[0] is stored with a failed record, so a resend goes to the
                        // first endpoint.
                        String[] url = CAConstants.URL_log_common;

                        LogUtil.info(TAG, Arrays.toString(url) + "," + path);
                        // Here path is the URL suffix and sortedParams the body. The other reports
                        // pass an empty suffix.
                        String ret = Http_CA.tryHttpRequestList(url, path, sortedParams, 10000);

                        LogUtil.info(TAG,"data_common5");

                        // A null reply counts as a failure.
                        if (ret == null) {
                            // 远程，存在记录
                            LogUtil.debug(TAG, "data_active common数据上报失败");
                            if (repeat) {
                                // The record key is the encoded query and the value is url[0] plus
                                // the suffix, so repeatCommit can post to that full address with
                                // an empty suffix.
                                DataTracking.saveFileRecord(sortedParams, url[0] + path);
                            }
                        } else {
                            // A reply that is not JSON or lacks "ret" throws here and goes to the
                            // catch below, so no record is saved.
                            JSONObject json = new JSONObject(ret);
                            String code = json.getString("ret");
                            // This endpoint counts only "200" as success. The other reports look
                            // for "0"; repeatCommit takes either.
                            if (!"200".equals(code)) {
                                LogUtil.debug(TAG, "data_active common数据上报失败");
                                if (repeat) {
                                    DataTracking.saveFileRecord(sortedParams, url[0] + path);
                                }
                            } else {
                                LogUtil.debug(TAG, "data_active common数据上报成功");
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends this report with only a stack trace. The caller is
                        // never told.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*
    获取 map 集合方法  type 1:按key字典排序，key=value&key=value... 转成token

     type 2:按key字典排序，key=UrlEncode(value)&key=UrlEncode(vlaue)...转成字符串

     */
    private static String getSortPramas(Map<String, String> map,int type){
        // Keys are sorted in natural String order, so "agent" comes before "androidid", and upper
        // case comes before lower case. For example, {b="x y", a="1"} gives "a=1&b=x y" with type
        // 1 and "a=1&b=x+y" with any other type.
        Collection<String> keyset= map.keySet();
        List<String> list=new ArrayList<String>(keyset);
        Collections.sort(list);
        StringBuffer result = new StringBuffer();

        for(int i=0;i<list.size();i++){
            String key = list.get(i);
            String value = map.get(key);

            if (type == 1) {
                if (i != 0) {
                    result.append("&");
                }
                // A null value is written as "null".
                value = value + "";
                result.append(key).append("=").append(value);
            } else {
                if (i != 0) {
                    result.append("&");
                }
                // URLEncoder.encode turns a space into "+" and escapes "&" and "=", so a value
                // cannot split the query.
                value = URLEncoder.encode(value + "");
                result.append(key).append("=").append(value);
            }
        }
        return result.toString();
    }

    /**
     * Activation report. The token is an MD5 of the raw values joined with no separators, in
     * alphabetical order of the sent field names. Every outcome that throws no exception ends by
     * writing the activation flag.
     */
    public static void data_active(final Activity activity, final String agent, final String channel, final String deviceid) {

        if (EnableTrack) {
            DataTracking.agent = agent;
            DataTracking.channel = channel;

            DataTracking.runInThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        versionName = DeviceInfo.getPackageVersionName(activity);
                        String imei = DeviceInfo.getImei(activity);
                        String mac = DeviceInfo.getMac(activity);
                        String gpid = DeviceInfo.getGpId();
                        String game = CAConstants.URL_Realname_gameId;
                        String dt = (System.currentTimeMillis() / 1000) + "";

                        String phone_type = DeviceInfo.getPhoneType(activity);
                        String phone_net = HardwareState.getNetwrokState(activity);
                        String phone_resolution = DeviceInfo.getPhoneResolution(activity);
                        String androidid = DeviceInfo.getAndroidId(activity);
                        String phone_os = "android";

                        // The order follows the field names: agent, androidid, channel, dev, dt,
                        // game, gpid, imei, mac, phone_net, phone_os, phone_resolution,
                        // phone_type, then md5Key. Changing the order changes the token.
                        String token = agent + androidid + channel + deviceid + dt + game + gpid + imei + mac + phone_net + phone_os + phone_resolution + phone_type + md5Key;
                        token = MD5Util.MD5(token);
                        LogUtil.debug(TAG, agent + channel + deviceid + game + gpid + imei + mac+phone_net + phone_os + phone_resolution + phone_type + dt);

                        // Encoding comes after hashing, so the token is computed over raw values
                        // while the query carries the encoded ones. agent, androidid, channel and
                        // imei are inserted without encoding.
                        token = URLEncoder.encode(token + "");
                        phone_type = URLEncoder.encode(phone_type + "");
                        phone_resolution = URLEncoder.encode(phone_resolution + "");
                        phone_net = URLEncoder.encode(phone_net + "");
                        mac = URLEncoder.encode(mac + "");
                        gpid = URLEncoder.encode(gpid + "");

                        // Despite its name, this is the query string, sent as the body with an
                        // empty URL suffix.
                        final String path = "game=" + game
                                + "&gpid=" + gpid
                                + "&agent=" + agent
                                + "&androidid=" + androidid
                                + "&channel=" + channel
                                + "&imei=" + imei
                                + "&mac=" + mac
                                + "&phone_net=" + phone_net
                                + "&phone_resolution=" + phone_resolution
                                + "&dev=" + URLEncoder.encode(deviceid)
                                + "&phone_os=" + phone_os
                                + "&dt=" + dt
                                + "&phone_type=" + phone_type
                                + "&token=" + token;

                        final String[] url = CAConstants.URL_log_active;
                        // The suffix is empty, so url[0] alone is the endpoint, which matches the
                        // value saved with a failed record.
                        String ret = Http_CA.tryHttpRequestList(url, "", path, 10000);

                        if (ret == null) {
                            // 远程，存在记录
                            LogUtil.debug(TAG, "data_active 激活数据上报失败， 本地存档");
                            // On failure the report is queued for resend and the flag is still
                            // written. After that, hadSendActive answers true, and the queued copy
                            // is delivered by checkFailedReportedData.
                            DataTracking.saveFileRecord(path, url[0]);
                            DataTracking.setDendActiveFlag();
                        } else {
                            JSONObject json = new JSONObject(ret);
                            String code = json.getString("ret");
                            if (!"0".equals(code)) {
                                LogUtil.debug(TAG, "data_active 激活数据上报失败， 本地存档");
                                DataTracking.saveFileRecord(path, url[0]);
                                DataTracking.setDendActiveFlag();
                            } else {
                                LogUtil.debug(TAG, "data_active 激活数据上报成功");
                                DataTracking.setDendActiveFlag();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends an "action/sdkreg" report through data_common, adding the account as the "zhanghao"
     * field. repeat is true, so a failure is saved for resend.
     */
    public static void data_register(final Activity activity,final String agent,final String channel,final String deviceid,final String zhanghao) {
        if (EnableTrack) {
            String[] args = new String[]{"zhanghao", zhanghao};
            data_common(activity, true,"sdkreg",agent,channel,deviceid,args);
        }
    }

    /**
     * Same as data_register but with "action/sdklogin" and repeat false, so a failed login report
     * is only logged.
     */
    public static void data_login(final Activity activity,final String agent,final String channel,final String deviceid,final String zhanghao) {
        LogUtil.info(TAG,"data_login 1 EnableTrack:" + EnableTrack);
        if (EnableTrack) {
            String[] args = {"zhanghao", zhanghao};
            data_common(activity, false,"sdklogin",agent,channel,deviceid,args);
        }
    }

    /**
     * 游戏内创建角色数据上报
    */
    public static void data_createRole( final Activity activity,final String agent,final String channel,final String deviceid,
                                        final String rolepk,final String rolename,final String serverid,final String zhid) {
        // Role-creation report. The token signs the raw values in the order agent, channel,
        // deviceid, game, imei, mac, rolename, rolepk, serverid, timestamp, zhid, then md5Key.
        if (EnableTrack) {
            DataTracking.runInThread(new Runnable() {
                @Override
                public void run() {
                    // These device calls sit outside the try below, which catches only
                    // JSONException.
                    String imei = DeviceInfo.getImei(activity);
                    String mac = DeviceInfo.getMac(activity);
                    String game = CAConstants.URL_Realname_gameId;
                    String timestamp = (System.currentTimeMillis() / 1000) + "";

                    // 数据验证码校验值
                    String token = MD5Util.MD5(agent + channel + deviceid + game + imei + mac + rolename + rolepk + serverid + timestamp + zhid + md5Key);
                    // Only rolename, zhid and deviceid are URL-encoded in the query. The other
                    // values are inserted as they are.
                    String rolename1 = URLEncoder.encode(rolename);
                    String zhid1 = URLEncoder.encode(zhid);
                    token = URLEncoder.encode(token);

                    String path = "game=" + game
                            + "&agent=" + agent
                            + "&channel=" + channel
                            + "&imei=" + imei
                            + "&mac=" + mac
                            + "&deviceid=" + URLEncoder.encode(deviceid)
                            + "&timestamp=" + timestamp
                            + "&rolepk=" + rolepk
                            + "&rolename=" + rolename1
                            + "&serverid=" + serverid
                            + "&zhid=" + zhid1
                            + "&token=" + token;

                    String[] url = CAConstants.URL_log_create_role;

                    LogUtil.debug(TAG, url[0] + " ?" + path);

                    // Empty suffix: url[0] is the full endpoint, the same value stored with a
                    // failed record.
                    String ret = Http_CA.tryHttpRequestList(url, "", path, 10000);
                    LogUtil.debug(TAG, ret + "");


                    try {
                        // A null reply or a non-"0" code saves the query for resend. A JSON parse
                        // error saves nothing.
                        if (ret == null) {
                            // 远程，存在记录
                            DataTracking.saveFileRecord(path, url[0]);
                            LogUtil.debug(TAG, "data_createRole 建角数据上报失败， 本地存档");
                        } else {
                            JSONObject json = new JSONObject(ret);
                            String code = json.getString("ret");

                            if (!"0".equals(code)) {
                                DataTracking.saveFileRecord(path, url[0]);
                                LogUtil.debug(TAG, "data_createRole 建角数据上报失败， 本地存档");
                            } else {
                                LogUtil.debug(TAG, "data_createRole 建角数据上报成功");
                            }
                        }
                    } catch (JSONException e) {
                            e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * 游戏内升级数据上报
     */
    public static void data_levelup(final Activity activity,final String[] arg) {
            // arg must hold at least 9 entries: agent, channel, deviceid, rolepk, rolename,
            // serverid, zhid, level, vip. They are read on the calling thread before the worker
            // starts.
            if (EnableTrack) {


                final String agent = arg[0];
                final String channel = arg[1];
                final String deviceid = arg[2];
                final String rolepk = arg[3];
                final String rolename = arg[4];
                final String serverid = arg[5];
                final String zhid = arg[6];
                final String level = arg[7];
                final String vip = arg[8];


                DataTracking.runInThread(new Runnable() {
                    @Override
                    public void run() {
                        String imei = DeviceInfo.getImei(activity);
                        String mac = DeviceInfo.getMac(activity);
                        String game = CAConstants.URL_Realname_gameId;
                        String timestamp = (System.currentTimeMillis() / 1000) + "";

                        // 数据验证码校验值
                        String token = MD5Util.MD5(agent + channel + deviceid + game + imei + level + mac+ rolename + rolepk + serverid + timestamp + vip + zhid + md5Key);

                        // The token above signs the raw values in the order agent, channel,
                        // deviceid, game, imei, level, mac, rolename, rolepk, serverid, timestamp,
                        // vip, zhid, then md5Key. Only rolename, zhid and deviceid are encoded.
                        String rolename1 = URLEncoder.encode(rolename);
                        String zhid1 = URLEncoder.encode(zhid);
                        token = URLEncoder.encode(token);

                        String path = "game=" + game
                                + "&agent=" + agent
                                + "&channel=" + channel
                                + "&imei=" + imei
                                + "&mac=" + mac
                                + "&deviceid=" + URLEncoder.encode(deviceid)
                                + "&timestamp=" + timestamp
                                + "&rolepk=" + rolepk
                                + "&rolename=" + rolename1
                                + "&serverid=" + serverid
                                + "&zhid=" + zhid1
                                + "&vip=" + vip
                                + "&level=" + level
                                + "&token=" + token;

                        String[] url = CAConstants.URL_log_levelup;
                        LogUtil.debug(TAG, url[0] + " ?" + path);
                        String ret = Http_CA.tryHttpRequestList(url, "", path, 10000);
                        LogUtil.debug(TAG, ret + "");

                        try {
                            // Level-up failures are only logged and never saved for resend. A
                            // non-"0" code logs nothing at all.
                            if (ret == null) {
                                LogUtil.debug(TAG, "data_levelup 升级数据上报失败");
                            } else {
                                JSONObject json = new JSONObject(ret);
                                String code = json.getString("ret");

                                if ("0".equals(code)) {
                                    LogUtil.debug(TAG, "data_levelup 升级数据上报成功");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
    }

    /**
     * 游戏充值上报
     */
    public static void data_recharge(final Activity activity,final String[] arg) {
        // arg must hold at least 14 entries, at indexes 0 to 13, as read below. Note that newvip
        // is at 7 and level at 8, the reverse of data_levelup's level at 7 and vip at 8.
        if (EnableTrack) {

            final String agent = arg[0];
            final String channel = arg[1];
            final String deviceid = arg[2];
            final String rolepk = arg[3];
            final String rolename = arg[4];
            final String serverid = arg[5];
            final String zhid = arg[6];
            final String newvip = arg[7];
            final String level = arg[8];
            final String coin0 = arg[9];
            final String coin1 = arg[10];
            final String product_id = arg[11];
            final String product_num = arg[12];
            final String money = arg[13];


            DataTracking.runInThread(new Runnable() {
                @Override
                public void run() {
                    String imei = DeviceInfo.getImei(activity);
                    String mac = DeviceInfo.getMac(activity);
                    String game = CAConstants.URL_Realname_gameId;
                    String timestamp = (System.currentTimeMillis() / 1000) + "";

                    // 数据验证码校验值
                    /*
                     * 校验值计算方式 agent,channel,coin0,coin1,deviceid,game,imei,level,mac
                     * money,newvip,product_id,product_num,rolename,rolepk,serverid
                     * timestamp,zhid,md5_key
                     */
                    String token = MD5Util.MD5(agent + channel + coin0 + coin1 + deviceid + game + imei + level + mac+ money +newvip+ product_id + product_num + rolename + rolepk + serverid + timestamp + zhid + md5Key);
                    // Only rolename, zhid and deviceid are URL-encoded in the query. The signature
                    // uses the raw values.
                    String rolename1 = URLEncoder.encode(rolename);
                    String zhid1 = URLEncoder.encode(zhid);
                    token = URLEncoder.encode(token);

                    String path = "game=" + game
                            + "&agent=" + agent
                            + "&channel=" + channel
                            + "&imei=" + imei
                            + "&mac=" + mac
                            + "&deviceid=" + URLEncoder.encode(deviceid)
                            + "&timestamp=" + timestamp
                            + "&rolepk=" + rolepk
                            + "&rolename=" + rolename1
                            + "&serverid=" + serverid
                            + "&zhid=" + zhid1
                            + "&newvip=" + newvip
                            + "&level=" + level
                            + "&coin0=" + coin0
                            + "&coin1=" + coin1
                            + "&product_id=" + product_id
                            + "&product_num=" + product_num
                            + "&money=" + money
                            + "&token=" + token;

                    String[] url = CAConstants.URL_log_recharge;
                    LogUtil.debug(TAG, url[0] + " ?" + path);
                    String ret = Http_CA.tryHttpRequestList(url, "", path,10000);
                    LogUtil.debug(TAG, ret + "");

                    try {
                        // A null reply or a non-"0" code saves the query with url[0] for resend. A
                        // JSON parse error saves nothing.
                        if (ret == null) {
                            // 远程，存在记录
                            DataTracking.saveFileRecord(path, url[0]);
                            LogUtil.debug(TAG, "data_recharge 充值数据上报失败， 本地存档");
                        } else {
                            JSONObject json = new JSONObject(ret);
                            String code = json.getString("ret");

                            if (!"0".equals(code)) {
                                DataTracking.saveFileRecord(path, url[0]);
                                LogUtil.debug(TAG, "data_recharge 充值数据上报失败， 本地存档");
                            } else {
                                LogUtil.debug(TAG, "data_recharge 充值数据上报成功");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Loads every stored record on a worker thread and resends them one after another on that
     * thread, in the map's iteration order.
     */
    public static void checkFailedReportedData() {
        LogUtil.info(TAG,"checkFailedReportedData...");

        if (EnableTrack) {
            DataTracking.runInThread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, String> map = DataTracking.findFileRecordMap();
                    // The activation flag entry is counted too, so this becomes true even when no
                    // report is waiting.
                    if (map.size() > 0) {
                        DataTracking.hadFaildRecord = true;
                    } else {
                        DataTracking.hadFaildRecord = false;
                    }

                    // Each key is a stored query string and each value the endpoint URL it is
                    // posted to.
                    for (String path : map.keySet()) {
                        String url = map.get(path);
                        DataTracking.repeatCommit(url, path);
                    }
                }
            });
        }
    }

    /**
     * Only values beginning with "http" are resent. The activation flag's value, "sended", fails
     * this test, so that entry is never posted or deleted here.
     */
    public static void repeatCommit(String url, String path) {
        if (url.startsWith("http")) {
            LogUtil.debug(TAG, "repeatCommit: " + url + " : " + path);

            // The stored URL already includes any suffix, so it is wrapped as a one-element list
            // and an empty suffix is passed.
            String[] urlArr = {url};
            String ret = Http_CA.tryHttpRequestList(urlArr, "", path, 10000);
            LogUtil.debug(TAG, ret + "");

            // With no reply the record stays in the file for the next scan. It is deleted when
            // "ret" is "0", or "200" for a data_common record.
            if (ret == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(ret);
                String code = json.getString("ret");
                if ("0".equals(code) || "200".equals(code)) {
                    deleteFileRecord(path);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a new unpooled thread for each call, so reports can run in any order relative to each
     * other.
     */
    public static void runInThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
    }

    ////////////////////////////查询存档文件//////////////////////////////////

    public static void init(Activity activity, String fileDir) {
        // Must run before any report or lookup, because every file helper reads these two fields.
        DataTracking.sdkAccDir = fileDir;
        DataTracking.sdkAccFile = "tracking.bin";
        // Tracking is on only when the value is exactly "true". Anything else, including a missing
        // value, turns it off.
        String enable_data_tracking = CAConstants.getString(activity, "enable_data_tracking", "string");
        if ("true".equals(enable_data_tracking)) {
            EnableTrack = true;
        } else {
            EnableTrack = false;
        }
    }

    /**
     * Answers whether the activation flag exists for this version, agent and channel. For example,
     * version "1.0.6", agent "500" and channel "2" give the key "011.0.6_500_2". It answers true
     * when tracking is off. The agent and channel statics are left unchanged.
     */
    public static boolean hadSendActive(Activity activity, String agent, String channel) {
        LogUtil.info(TAG,"EnableTrack:" + EnableTrack);
        if (EnableTrack) {
            versionName = DeviceInfo.getPackageVersionName(activity);
            String flag = DataTracking.findFileRecord("01" + versionName + "_" + agent + "_" + channel);
            return !(flag == null);
        } else {
            return true;
        }

    }

    public static void setDendActiveFlag() {
        // This relies on data_active having just refreshed the static versionName, agent and
        // channel. It stores the flag under the same key hadSendActive looks up.
        DataTracking.saveFileRecord("01" + versionName + "_" + agent + "_" + channel, "sended");
    }

    /**
     * Each file helper reloads the record file from the directory and name set by init before
     * acting on it.
     */
    private static String findFileRecord(String key) {
        LogUtil.debug(TAG, "findFileRecord:" + sdkAccDir + " : " + sdkAccFile+"key:"+key);
        FileRecord.loadRecord(DataTracking.sdkAccDir, DataTracking.sdkAccFile);
        return FileRecord.readFileRecord(key);
    }

    private static Map<String, String> findFileRecordMap() {
        LogUtil.debug(TAG, "findFileRecordMap:" + sdkAccDir + " : " + sdkAccFile);
        FileRecord.loadRecord(DataTracking.sdkAccDir, DataTracking.sdkAccFile);
        return FileRecord.readFileRecordMap();
    }

    ////////////////////////////保存信息到文件//////////////////////////////////	
    static void saveFileRecord(String key, String value) {
        LogUtil.debug(TAG, "saveFileRecord:" + sdkAccDir + " : " + sdkAccFile);
        LogUtil.debug(TAG, "saveFileRecord: " + key + " : " + value);
        FileRecord.loadRecord(DataTracking.sdkAccDir, DataTracking.sdkAccFile);
        FileRecord.saveFileRecord(key, value);
    }

    ////////////////////////////删除文件//////////////////////////////////	
    private static void deleteFileRecord(String key) {
        LogUtil.debug(TAG, "deleteFileRecord:" + sdkAccDir + " : " + sdkAccFile);
        LogUtil.debug(TAG, "deleteFileRecord: " + key);
        FileRecord.loadRecord(DataTracking.sdkAccDir, DataTracking.sdkAccFile);
        FileRecord.deleteFileRecord(key);
    }
}
