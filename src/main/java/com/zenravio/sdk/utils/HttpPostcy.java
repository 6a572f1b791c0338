/*
 * Builds a signed pay-order request and posts it with URL fallback. http_payOfficial turns a
 * positional argument array into an MD5 token and a form body. tryHttpRequestList then calls
 * pt_httpClient on each URL in reqPayOrder until one returns a response. reqPayOrder must be set
 * before an order is placed; while it is null the call returns null without touching the network.
 */
package com.zenravio.sdk.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpPostcy {

    // 下单地址：字符串资源 URL_reqPayOrder（CAConstants.initParams 读取）
    public static String[] reqPayOrder;

    /**
     * Needs at least 13 args in the order read below; orderTime is sent as title and orderNo as
     * productid. Returns the raw response body, or null when no endpoint answered.
     */
    public static String http_payOfficial(String orderTime, String orderNo, String[] args) {
        int i = 0;
        String appid = args[0];
        String version = args[1];
        String model = args[2];
        String serverid = args[3];
        String username = args[4];
        String roleid = args[5];
        String agent = args[6];
        String channel = args[7];
        String os = args[8];
        String deviceid = args[9];
        String type = args[10];
        String money = args[11];
        String paytoken = args[12];
        long timestamp = System.currentTimeMillis();
        // Values are joined without separators, in the same order they take in the body.
        String token = appid + version + model + serverid + username + roleid
                + orderTime + orderNo + agent + channel + os + deviceid + type
                + money + paytoken;
        // 13 个固定参数之后为可选的 key,value 对
        for (int index = 13; index + 1 < args.length; index++) {
            // Odd indices hold keys, so only the value after each key is signed. With 17 args the
            // pairs are 13/14 and 15/16, and an unpaired trailing arg is dropped by the index + 1
            // bound.
            if (index % 2 != 0) {
                token = token + args[index + 1];
            }
        }
        // The timestamp, which is also sent in the body, and a fixed key string close the signed
        // string before hashing.
        token = token + timestamp + "YOUR_PAY_ORDER_KEY";
        token = md5(token);

        String httpParams = "appid=" + appid + "&version=" + version
                + "&model=" + model + "&serverid=" + serverid + "&username="
                + username + "&roleid=" + roleid + "&title=" + orderTime
                + "&productid=" + orderNo + "&agent=" + agent + "&channel="
                + channel + "&os=" + os + "&deviceid=" + deviceid + "&type="
                + type + "&money=" + money + "&paytoken=" + paytoken;
        for (i = 13; i + 1 < args.length; i++) {
            if (i % 2 != 0) {
                httpParams = httpParams + "&" + args[i] + "=" + args[i + 1];
            }
        }
        httpParams = httpParams + "&token=" + token + "&timestamp="
                + timestamp;
        return tryHttpRequestList(reqPayOrder, "", httpParams, "POST");
    }

    /**
     * Returns the first non-null response in list order; an empty body still counts and stops the
     * loop. Returns null for a null or empty list or when every URL fails.
     */
    public static String tryHttpRequestList(String[] reqUrlList, String costUrl, String httpParams, String httpMetod) {
        long timeStamp = System.currentTimeMillis();
        String retReq = null;
        if (reqUrlList != null) {
            for (int i = 0; i < reqUrlList.length; i++) {
                retReq = pt_httpClient(new String[] {reqUrlList[i]}, httpParams, httpMetod);
                if (retReq != null) {
                    break;
                }
            }
            if (retReq != null) {
                LogUtil.debug("aaa", "http=" + retReq);
            } else {
                long costTime = System.currentTimeMillis() - timeStamp;
                final int timeSecondLevel = 6;
                if (costTime < timeSecondLevel) {
                    final int timeSecondGap = 48;
                    final long timeSleep = (timeSecondLevel - costTime) * timeSecondGap;
                }
            }
        }
        return retReq;
    }

    /**
     * Gives 32 lowercase hex characters, or an empty string for null or empty input or when MD5 is
     * unavailable.
     */
    public static String md5(String info) {
        String result = "";
        if (TextUtils.isEmpty(info)) {
            return result;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(info.getBytes());
            for (byte b : digest) {
                String str = Integer.toHexString(b & 0xFF);
                // Pads single digits, so byte 0x0A gives "0a" instead of "a" and the length stays
                // fixed.
                if (str.length() == 1) {
                    str = "0" + str;
                }
                result += str;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Sends httpParamReq as the body of a request to httpUrl[0] and returns the reply with line
     * breaks removed. Returns null on a bad URL or any I/O failure, which includes HTTP error
     * statuses because getInputStream throws for them.
     */
    public static String pt_httpClient(String httpUrl[], String httpParamReq, String httpMetod) {
        String requestUrl = httpUrl[0];
        String ptResult = null;
        URL url = null;
        try {
            url = new URL(requestUrl);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod(httpMetod);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.getOutputStream().write(httpParamReq.getBytes());
            InputStreamReader inputStr = new InputStreamReader(httpConnection.getInputStream());
            BufferedReader buffReader = new BufferedReader(inputStr);
            StringBuffer strBuff = new StringBuffer();
            String lineStr;
            while ((lineStr = buffReader.readLine()) != null) {
                strBuff.append(lineStr);
            }
            ptResult = strBuff.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ptResult;
    }

}
