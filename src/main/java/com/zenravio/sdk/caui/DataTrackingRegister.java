/*
 * Sends one registration report on whatever thread runs it. It uses the same field set and
 * signature order as DataTrackingLogin but posts to CAConstants.URL_log_reglogin. On a null reply,
 * a non-"0" code or an unparsable reply, it saves the query with url[0] through
 * DataTracking.saveFileRecord, so checkFailedReportedData can resend it later.
 */
package com.zenravio.sdk.caui;

import android.app.Activity;

import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.utils.DeviceInfo;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.MD5Util;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class DataTrackingRegister implements Runnable {

    final Activity activity;
    final String agent;
    final String channel;
    final String deviceid;
    final String zhanghao;
    DataTrackingRegister(Activity activity,String agent,String channel,String deviceid,String zhanghao) {
        this.activity = activity;
        this.zhanghao = zhanghao;
        this.deviceid = deviceid;
        this.channel = channel;
        this.agent = agent;
    }

    @Override
    public void run() {
        String imei = DeviceInfo.getImei(this.activity);
        String mac = DeviceInfo.getMac(activity);

        String game = CAConstants.URL_Realname_gameId;
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        // The order is agent, channel, deviceid, game, imei, mac, timestamp, then the account,
        // followed by a literal key. The raw values are signed, and deviceid and zhanghao are
        // encoded afterwards.
        String token = agent + channel + deviceid + game + imei + mac + timestamp + zhanghao  + "YOUR_TRACKING_MD5_KEY";
        token = MD5Util.MD5(token);
        token = URLEncoder.encode(token);

        String path = "game=" + game
                + "&agent=" + agent
                + "&channel=" + channel
                + "&imei=" + imei
                + "&mac=" + mac
                + "&deviceid=" + URLEncoder.encode(deviceid)
                + "&timestamp=" + timestamp
                + "&zhid=" + URLEncoder.encode(zhanghao)
                + "&token=" + token;

        String[] url = CAConstants.URL_log_reglogin;

        // Empty suffix: url[0] is the full endpoint, which is also the value stored with a failed
        // record.
        String ret = Http_CA.tryHttpRequestList(url, "", path, 10000);

        try {
            if (ret == null) {
                // 远程，存在记录
                DataTracking.saveFileRecord(path, url[0]);
                LogUtil.debug(DataTracking.TAG, "data_register 注册数据上报失败， 本地存档");
            } else {
                JSONObject json = new JSONObject(ret);
                String code = json.getString("ret");

                if (!"0".equals(code)) {
                    DataTracking.saveFileRecord(path, url[0]);
                    LogUtil.debug(DataTracking.TAG, "data_register 注册数据上报失败， 本地存档");
                } else {
                    LogUtil.debug(DataTracking.TAG, "data_register 注册上报成功");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the reports in DataTracking, a reply that cannot be parsed is saved for
            // resend here too.
            DataTracking.saveFileRecord(path, url[0]);
        }
    }
}
