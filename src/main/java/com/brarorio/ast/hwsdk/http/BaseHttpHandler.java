/*
 * Base for signed HTTP requests. Each subclass supplies debug and release URLs, fills parameters
 * in prepareRequestOther, and turns the response body into a ResponseEntity in parseDate. post or
 * get rebuilds the parameter set and lets the subclass fill it through setParam. It then runs an
 * AsyncHttpRequest on a new thread. The shared responseHandler passes the raw result to parseDate
 * and routes it to the HttpCallBack, where code 1 means success, and getSign builds the request
 * signature from the values already set.
 */
package com.brarorio.ast.hwsdk.http;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.http.util.AsyncHttpRequest;
import com.brarorio.ast.hwsdk.http.util.AsyncHttpResponseHandler;
import com.brarorio.ast.hwsdk.http.util.RequestParams;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * @ClassName: BaseHttpHandler
 * @Description: 网络请求基类
 */
public abstract class BaseHttpHandler {

    /**
     * Replaced by prepareRequest on every post or get, so setParam and getRequestParam only work
     * after that, in practice from inside prepareRequestOther.
     */
    private RequestParams requestParams;

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            // A null entity suppresses the callback entirely; every code other than 1, including a
            // parsed server error code, goes to onFailure.
            ResponseEntity response = parseDate(result);
            if (httpCallBack != null && response != null) {
                if (response.getCode() == 1) {
                    httpCallBack.onSuccess(response.getCode(), response.getMsg(), response.getData());
                } else {
                    httpCallBack.onFailure(response.getCode(), response.getMsg(), response.getData());
                }
            }
        }

        @Override
        public void onFailure(int code) {
            if (httpCallBack != null) {
                // Transport-level failures carry no data, only the code and its message from
                // CodeTransfer.
                httpCallBack.onFailure(code, CodeTransfer.getErrorMsg(code), null);
            }
        }
    };

    /**
     * getTAG runs while the base object is still being built, before subclass fields are assigned,
     * so overrides must return a constant or static value.
     */
    private String TAG = getTAG();

    private String url;

    private HttpCallBack httpCallBack;

    public BaseHttpHandler(boolean isDebugProject, final HttpCallBack httpCallBack) {
        if (isDebugProject) {
            // The endpoint is fixed once here and does not change between debug and release
            // afterwards.
            this.url = getDebugUrl();
        } else {
            this.url = getReleaseUrl();
        }
        this.httpCallBack = httpCallBack;
    }

    public abstract String getDebugUrl();

    public abstract String getReleaseUrl();

    /**
     * @method: prepareRequestOther
     * @Description: 请求的参数及其它
     */
    public abstract void prepareRequestOther();

    /**
     * @method getTAG
     * @Description 设置日志tag
     */
    public abstract String getTAG();

    /**
     * @param: data 请求返回的结果
     * @method: parseDate
     * @Description: 解析参数
     */
    public abstract ResponseEntity parseDate(String data);

    /**
     * @method: post
     * @Description: post方式提交
     */
    public void post() {
        // 初始化请求参数
        prepareRequest();

        LogUtils.i(TAG, "post url:" + url + " params:" + requestParams);

        AsyncHttpRequest request = new AsyncHttpRequest(url, requestParams, responseHandler);
        // The request runs off the calling thread, so post returns immediately and results arrive
        // later through responseHandler.
        new Thread(request).start();
    }

    /**
     * @method: get
     * @Description: get方式访问网络
     */
    public void get() {
        // 初始化请求参数
        prepareRequest();

        LogUtils.i(TAG, "post url:" + url + " params:" + requestParams);

        AsyncHttpRequest request = new AsyncHttpRequest(url, requestParams, "GET", responseHandler);
        new Thread(request).start();
    }

    /**
     * @method: prepareRequest
     * @Description: 请求参数准备
     */
    private void prepareRequest() {
        requestParams = new RequestParams();
        prepareRequestOther();
    }

    /**
     * @param: key 请求参数的key
     * @param: value 请求的value
     * @method: setParam
     * @Description: 设置请求参数
     */
    protected void setParam(String key, Object value) {
        // A null value is sent as an empty string rather than skipped, so the key still appears in
        // the request and in the signature.
        String valueStr = "";
        if (value == null) {
            valueStr = "";
        } else {
            valueStr = value.toString();
        }
        try {
            // Values are stored URL-encoded as UTF-8, e.g. "a b" becomes "a+b"; getSign decodes
            // them again before hashing.
            requestParams.put(key, URLEncoder.encode(valueStr, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * @method: getRequestParam
     * @Description: 获取请求参数
     */
    protected Map<String, String> getRequestParam() {
        return requestParams.getUrlParam();
    }

    /**
     * @param: requestParam
     * @param: key
     * @method: getSign
     * @Description: 生成签名
     */
    protected String getSign(Map<String, String> requestParam, String key) {
        // Copying into a TreeMap orders entries by key, so the values are concatenated in
        // alphabetical key order and the keys themselves are not part of the string.
        Map<String, String> params = new TreeMap<String, String>();
        params.putAll(requestParam);

        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            stringBuilder.append(stringStringEntry.getValue());
        }

        // The secret goes last, then the whole string is URL-decoded to undo setParam's encoding:
        // with device "a+b", gameId "7" and key "k", the hashed string is "a b7k".
        stringBuilder.append(key);
        String str = stringBuilder.toString();

        try {
            str = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String s = Md5Util.getMd5Str(str);
        return s;
    }
}
