/*
 * Runs one HTTP call as a Runnable: run signals start, sends the request through HttpUtil, passes
 * the ResponseBody to the response handler, then signals finish, all on whichever thread executes
 * it. With a null response handler the request still goes out, but its result is dropped.
 */
package com.brarorio.ast.hwsdk.http.util;

public class AsyncHttpRequest implements Runnable {
    private String url;
    private RequestParams requestParams;
    private String httpMethod;
    private AsyncHttpResponseHandler asyncHttpResponseHandler;

    public AsyncHttpRequest(String url, RequestParams requestParams, String httpMethod, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        this.url = url;
        this.requestParams = requestParams;
        this.httpMethod = httpMethod;
        this.asyncHttpResponseHandler = asyncHttpResponseHandler;
    }

    /**
     * Shorthand for a POST request.
     */
    public AsyncHttpRequest(String url, RequestParams requestParams, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        this.url = url;
        this.requestParams = requestParams;
        this.httpMethod = "POST";
        this.asyncHttpResponseHandler = asyncHttpResponseHandler;
    }


    @Override
    public void run() {
        if (asyncHttpResponseHandler != null) {
            asyncHttpResponseHandler.sendStartMessage();
        }

        sendRequest();

        if (asyncHttpResponseHandler != null) {
            asyncHttpResponseHandler.sendFinishMessage();
        }
    }

    private void sendRequest() {
        ResponseBody responseBody;
        // Only the exact string GET selects a GET; null, lowercase get or any other value is sent
        // as POST.
        if ("GET".equals(httpMethod)){
            responseBody = HttpUtil.sendByGet(url, requestParams);
        }else {
            responseBody = HttpUtil.sendByPost(url, requestParams);
        }
        if (asyncHttpResponseHandler != null) {
            // The body is passed on even when null; the handler treats that as a failure.
            asyncHttpResponseHandler.sendResponseMessage(responseBody);
        }
    }
}
