/*
 * Receives a finished ResponseBody on the request thread, decides between success and failure, and
 * posts the outcome as a Message to MyHandler, which calls onSuccess or onFailure on its Looper.
 * Subclasses override those two callbacks, which do nothing here.
 */
package com.brarorio.ast.hwsdk.http.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.util.LogUtils;

/**
 * Results are handed back through an Android Handler, so onSuccess and onFailure run on the Looper
 * thread that created this object (the main thread if that thread has no Looper).
 */
public class AsyncHttpResponseHandler {
    private static final String TAG = AsyncHttpResponseHandler.class.getSimpleName();
    private Handler handler;


    /**
     * Uses message code 0 for success and 1 for failure, and reaches the outer object through its
     * explicit back reference.
     */
    static class MyHandler extends Handler {
        private AsyncHttpResponseHandler httpResponseHandler;

        MyHandler(AsyncHttpResponseHandler httpResponseHandler, Looper looper) {
            super(looper);
            this.httpResponseHandler = httpResponseHandler;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // A null body text is delivered as an empty string, so onSuccess never
                    // receives null.
                    if (message.obj == null) {
                        httpResponseHandler.handlerSuccessMessage("");
                    } else {
                        httpResponseHandler.handlerSuccessMessage((String) message.obj);

                    }
                    break;
                case 1:
                    // Every failure reports NO_RESPONSE, whatever the HTTP status; the status,
                    // when present, is only logged.
                    httpResponseHandler.handlerFailureMessage(CodeTransfer.NO_RESPONSE);
                    if (message.obj != null) {
                        Log.i(TAG, "" + message.obj);
                    }
                    break;
            }
        }
    }

    protected AsyncHttpResponseHandler() {
        // On a thread without a Looper, the results are handed to the main thread instead.
        handler = new MyHandler(this, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public void onSuccess(String result) {

    }

    public void onFailure(int errorCode) {

    }

    /**
     * No-op hook that AsyncHttpRequest calls before sending; sendFinishMessage is its counterpart
     * after the response.
     */
    void sendStartMessage() {

    }

    private void handlerFailureMessage(int errorCode) {
        onFailure(errorCode);
    }

    private void handlerSuccessMessage(String result) {
        onSuccess(result);
    }


    void sendResponseMessage(ResponseBody responseBody) {
        if (responseBody == null) {
            sendFailureMessage(null);
        } else {
            LogUtils.i(TAG, responseBody.toString());
            Integer responseCode = responseBody.getResponseCode();
            String result = responseBody.getResult();
            // Any status below 300 counts as success, 1xx included; a missing status or one of 300
            // and above fails. For example a 404 posts message 1 with 404 as its object, which
            // MyHandler logs before calling onFailure(NO_RESPONSE).
            if (responseCode != null && responseCode < 300) {
                sendSuccessMessage(result);
            } else {
                sendFailureMessage(responseBody);
            }
        }
    }

    private void sendSuccessMessage(String responseBody) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, responseBody));
        }
    }

    private void sendFailureMessage(ResponseBody responseBody) {
        if (handler != null) {
            // The message object is the Integer status, or null when no ResponseBody came back.
            handler.sendMessage(handler.obtainMessage(1, responseBody == null ? null : responseBody.getResponseCode()));
        }
    }


    void sendFinishMessage() {

    }

}
