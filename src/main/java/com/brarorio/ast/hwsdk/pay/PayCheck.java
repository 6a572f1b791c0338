/*
 * Recovers Google Play in-app purchases that the game has not yet delivered. checkOrder starts a
 * FailOrderReTryTask thread and then binds to the Play billing service. Once the binding is up, a
 * worker thread lists owned in-app items, reports each purchase and its signature to the server
 * through payGame, and consumes it. payGame posts a GooglePayHandler: result code 1 consumes the
 * purchase on another thread, while any other code or a request failure starts a PayGameTask
 * thread to retry. The binder and the context are kept in static fields shared by the connection
 * callback and payGame, so checkOrder must run before any payGame callback reads mContext.
 */
package com.brarorio.ast.hwsdk.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.task.FailOrderReTryTask;
import com.brarorio.ast.hwsdk.task.PayGameTask;
import com.brarorio.ast.hwsdk.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值验证服务
 */
public class PayCheck {
    /**
     * Set when the billing service connects and cleared when it disconnects; payGame checks it for
     * null before consuming.
     */
    private static IInAppBillingService iInAppBillingService;
    /**
     * Kept for the package name used by payGame's callbacks, which receive no context of their
     * own.
     */
    private static Context mContext;
    private static String TAG = PayCheck.class.getSimpleName();
    /**
     * 补单线程
     * @param context
     */
    public static void checkOrder(Context context){
        mContext = context;
        // The retry thread starts whatever the Play services status is.
        Thread bud = new FailOrderReTryTask(context);
        bud.start();

        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int resultcode = gApi.isGooglePlayServicesAvailable(context);
        // Binds only when the status is not a user-resolvable error, which includes the success
        // status and errors the user cannot fix.
        if (!gApi.isUserResolvableError(resultcode)) {
            ServiceConnection mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    iInAppBillingService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
                    // Billing calls are blocking IPC, and onServiceConnected runs on the main
                    // thread, so the query runs on its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {   //仅仅需要API>=3的版本支持
                            try {
                                // Billing API version 3, in-app items; a null continuation token
                                // asks for the first page of results.
                                Bundle ownedItems = iInAppBillingService.getPurchases(3, context.getPackageName(), "inapp", null);
                                int response = ownedItems.getInt("RESPONSE_CODE");
                                // 0 is the billing service's OK response; any other code skips
                                // recovery.
                                if (response == 0) {
                                    ArrayList<String> ownedSkus =
                                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                    ArrayList<String> purchaseDataList =
                                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                    ArrayList<String> signatureList =
                                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                    String continuationToken =
                                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                                    // The three lists are parallel, and entry i of each describes
                                    // the same purchase.
                                    if (ownedSkus!=null && purchaseDataList!=null && signatureList!=null){
                                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                                            String purchaseData =purchaseDataList.get(i);
                                            String signature = signatureList.get(i);
                                            String sku = ownedSkus.get(i);
                                            // payGame only posts the report, so the consume below
                                            // runs straight away without waiting for the server's
                                            // answer.
                                            payGame(purchaseData,signature);
                                            JSONObject jsonObject=new JSONObject(purchaseData);
                                            // The purchaseToken field of the purchase JSON
                                            // identifies the purchase to consume; the returned
                                            // response code is only logged.
                                            int consume = iInAppBillingService.consumePurchase(3,context.getPackageName(),jsonObject.getString("purchaseToken"));
                                            LogUtils.i(PayCheck.class.getSimpleName(),consume+"----"+jsonObject.getString("purchaseToken"));
                                        }
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the Play Store package makes the intent explicit, which bindService requires
            // on newer Android versions.
            serviceIntent.setPackage("com.android.vending");
            context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }
    private static void payGame(final String purchaseData, final String dataSignature ) {
        // Read once, so the server call and any retry thread send the same id.
        final String appsflyer_id = SdkInfoConfig.appsflyer_id;
        new GooglePayHandler(purchaseData,dataSignature,appsflyer_id,SdkInfoConfig.isDebugMode,new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // The boxed 1 is unboxed, so this is a numeric test: code 1 means the server
                // accepted the purchase, and any other code starts a retry.
                if (Integer.valueOf(1) != code){
                    Log.i(TAG,"充值失败开始补单线程");
                    // The retry thread gets the same purchase data, signature and id, plus the
                    // package name from the context stored by checkOrder.
                    Thread bud = new PayGameTask(purchaseData, dataSignature, appsflyer_id,mContext.getPackageName());
                    bud.start();
                }else {
                    Log.i(TAG,"充值成功");
                    try {
                        final JSONObject jo = new JSONObject(purchaseData);
                        LogUtils.i(TAG,"购买成功"+purchaseData);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the service has disconnected, the purchase stays
                                    // unconsumed and the next checkOrder run finds it again.
                                    if (iInAppBillingService != null){
                                        int cui = iInAppBillingService.consumePurchase(3,mContext.getPackageName(),jo.getString("purchaseToken"));
                                        LogUtils.i(TAG,cui+"----"+jo.getString("purchaseToken"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int code, String msg, Object data) {
                // A failed request retries the same way as a rejected purchase.
                Log.i(TAG,"充值失败开始补单线程");
                Thread bud = new PayGameTask(purchaseData, dataSignature, appsflyer_id,mContext.getPackageName());
                bud.start();
            }
        }).post();
    }

}
