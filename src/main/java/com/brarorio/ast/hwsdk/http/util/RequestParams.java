package com.brarorio.ast.hwsdk.http.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：值已由调用方 URL 编码，同名参数后设的覆盖先设的
 */
public class RequestParams {

    private Map<String, String> urlParam = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        urlParam.put(key, value);
    }

    public Map<String, String> getUrlParam() {
        return urlParam;
    }

    /**
     * k=v&k=v, as sent in the body (POST) or the query (GET).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParam.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
