/*
 * Sends one login report on whatever thread runs it. It MD5-signs the account and device fields,
 * builds a query string and posts it to CAConstants.URL_log_login through Http_CA with an empty
 * suffix. The result is only logged: a failed login report is never saved for resend.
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

final class DataTrackingLogin implements Runnable {

    /**
     * All fields are set once by the constructor and only read in run.
     */
    final Activity activity;
    final String agent;
    final String channel;
    final String deviceid;
    final String zhanghao;
    DataTrackingLogin(Activity activity,String agent,String channel, String deviceid, String zhanghao) {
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

        // The values are joined in alphabetical order of field name, with zhanghao sent as zhid.
        // The key is a literal here rather than DataTracking.md5Key.
        String token = agent + channel + deviceid + game + imei + mac + timestamp + zhanghao + "YOUR_TRACKING_MD5_KEY";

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

        String[] url = CAConstants.URL_log_login;

        LogUtil.info(DataTracking.TAG,"data_login 2");

        String ret = Http_CA.tryHttpRequestList(url, "", path, 10000);

        LogUtil.info(DataTracking.TAG,"data_login 3");

        // A null reply ends the run with nothing stored. A non-"0" code or a parse error is only
        // logged.
        if (ret != null) {
            try {
                JSONObject json = new JSONObject(ret);
                String code = json.getString("ret");
                if (!"0".equals(code)) {
                    LogUtil.debug(DataTracking.TAG, "data_login 登录上报失败");
                } else {
                    LogUtil.debug(DataTracking.TAG, "data_login 登录上报成功");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
