package com.brarorio.ast.hwsdk.http.util;

/**
 * HTTP 应答：状态码和正文
 */
public class ResponseBody {

    private Integer responseCode;

    private String result;

    public ResponseBody(Integer responseCode, String result) {
        this.responseCode = responseCode;
        this.result = result;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "responseCode:" + responseCode + " result:" + result;
    }
}
