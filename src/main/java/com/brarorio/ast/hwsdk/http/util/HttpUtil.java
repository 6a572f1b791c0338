package com.brarorio.ast.hwsdk.http.util;

import com.brarorio.ast.hwsdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 HTTP 请求，在调用线程上阻塞执行；网络异常时返回 null
 */
public class HttpUtil {

    private static final String TAG = HttpUtil.class.getSimpleName();

    public static ResponseBody sendByPost(String url, RequestParams params) {
        return send(url, "POST", params == null ? "" : params.toString());
    }

    public static ResponseBody sendByGet(String url, RequestParams params) {
        String query = params == null ? "" : params.toString();
        return send(query.length() == 0 ? url : url + "?" + query, "GET", null);
    }

    private static ResponseBody send(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    result.write(buf, 0, n);
                }
                in.close();
            }
            return new ResponseBody(code, result.toString("UTF-8"));
        } catch (IOException e) {
            LogUtils.e(TAG, "request failed:" + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
