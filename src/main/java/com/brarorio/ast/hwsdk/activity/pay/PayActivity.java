/*
 * Runs a Google Play in-app purchase for one game product, then reports the result to the game and
 * to the SDK server. The static pay method stores the order parameters and starts the activity.
 * onCreate shows a loading dialog, checks Google Play services and binds the billing service. Once
 * connected, it replays owned purchases on a worker thread. It also looks up the product price,
 * creates a server order and launches the Play buy flow. onActivityResult reports the outcome and
 * hands successful purchases to payGame, which stores the purchase locally, confirms it with the
 * server and either consumes it or starts a retry task.
 */
package com.brarorio.ast.hwsdk.activity.pay;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.log.SdkLogHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.CreateOrderHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.Order;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.task.GooglePayCheckTask;
import com.brarorio.ast.hwsdk.task.PayGameTask;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google支付
 */
public class PayActivity extends BaseActivity {
    /**
     * Billing service proxy: null until onServiceConnected sets it, and reset to null on
     * disconnect. Worker threads in onActivityResult and payGame check it for null before calling
     * it.
     */
    private IInAppBillingService iInAppBillingService;
    ServiceConnection mServiceConn;
    /**
     * Request code passed with the buy intent; onActivityResult only reads purchase extras when
     * the result carries this code.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Static so pay can hand the parameters across startActivity; each pay call replaces the
     * previous map. Keys read here are yx, roleId, serverId, product_name, gold, extra and
     * appsflyer_id, and product_name is the Play product id.
     */
    private static Map<String, Object> payParam;

    /**
     * Runs GooglePayCheckTask; it is cancelled only on the success branch of onActivityResult.
     */
    private Timer timer = new Timer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        // Reads payParam immediately, so pay must have stored it before this activity starts; logs
        // the "start" stage of the sdkCharge event.
        EventUtil.log("sdkCharge", userInfo.getUserId(), payParam.get("roleId"), payParam.get("serverId"), payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "start");
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View v = inflater.inflate(getResIdByName(getApplicationContext(), "layout", "ast_mob_sdk_dialogview"), null);
        LinearLayout layout = (LinearLayout) v.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_dialog_view"));
        ImageView spaceshipImage = (ImageView) v.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_img"));
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), getResIdByName(getApplicationContext(), "anim", "ast_mob_sdk_loading_animation"));
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // Loading dialog. It is not cancelable at first, but setCanceledOnTouchOutside(true) below
        // lets an outside tap cancel it, and the cancel listener then finishes the activity.
        dialog = new Dialog(this, getResIdByName(getApplicationContext(), "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        // Fixed width of 500 pixels; height wraps the spinner and message.
        dialog.addContentView(layout, new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                PayActivity.this.finish();
            }
        });
        TextView tv = (TextView) layout.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_info"));
        tv.setText("请稍等。。。");

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int PS = googleAPI.isGooglePlayServicesAvailable(PayActivity.this);
        // isUserResolvableError is true only for Play services states the user can fix, such as a
        // missing or outdated install. A SUCCESS code returns false, so the purchase continues.
        // Otherwise the error dialog is shown with request code 2404, the game gets payFail, and
        // the activity ends before the billing service is bound.
        if (googleAPI.isUserResolvableError(PS)) { // 判读目前游戏使用设备google play状态
            googleAPI.getErrorDialog(PayActivity.this, PS, 2404).show();
            Toast.makeText(getApplicationContext(), "当前手机不支持google支付，请更新google play", Toast.LENGTH_SHORT).show();
            PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
            if (payCallbackListener != null) {
                payCallbackListener.payFail(payParam, "当前手机不支持google支付，请更新google play");
            }
            finish();
            return;
        }

        // All billing calls start from this connection callback, because the service proxy exists
        // only after onServiceConnected runs.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                iInAppBillingService = null;
                LogUtils.e(TAG, "onServiceDisconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
                try {
                // getPurchases and consumePurchase are blocking IPC calls, so this thread runs
                // them off the main thread. It finds purchases still owned from earlier attempts,
                // sends each one through payGame and then consumes it. The three lists are
                // parallel, so index i refers to the same purchase in each.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bundle bundle = iInAppBillingService.getPurchases(3, getPackageName(), "inapp",
                                    null);
                            int response = bundle.getInt("RESPONSE_CODE");
                            if (response == 0) {
                                ArrayList<String> ownedSkus = bundle
                                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                ArrayList<String> purchaseDataList = bundle
                                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                ArrayList<String> signatureList = bundle
                                        .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                String continuationToken = bundle
                                        .getString("INAPP_CONTINUATION_TOKEN");
                                if (ownedSkus != null && purchaseDataList != null
                                        && signatureList != null) {
                                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                                        String purchaseData = purchaseDataList.get(i);
                                        String signature = signatureList.get(i);
                                        String sku = ownedSkus.get(i);
                                        payGame(purchaseData, signature);
                                        JSONObject jo = new JSONObject(purchaseData);
                                        // Consumes the purchase right after payGame posts it,
                                        // without waiting for the server reply; consumePurchase
                                        // returns 0 on success, and the code is only logged.
                                        int res11 = iInAppBillingService.consumePurchase(3,
                                                getPackageName(), jo.getString("purchaseToken"));
                                        LogUtils.i(TAG, res11 + "----" + jo.getString("purchaseToken"));

                                    }
                                }
                            } else {
                                // A worker thread has no Looper, and Toast needs one. prepare
                                // creates the Looper, and loop then keeps this thread running its
                                // message queue so the toast can appear.
                                Looper.prepare();
                                Toast.makeText(PayActivity.this, "无法连接Google支付", Toast.LENGTH_SHORT).show();
                                Looper.loop();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // An empty moneyStr means no matching product was found. These synchronous
                // getSkuDetails calls run on the main thread, because onServiceConnected is
                // delivered there.
                String moneyStr = "";
                String currency_code = null;
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add((String) payParam.get("product_name"));
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = iInAppBillingService.getSkuDetails(3,
                        getPackageName(), "inapp", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    if (responseList != null) {
                        for (String thisResponse : responseList) {
                            LogUtils.i(TAG, "product:" + thisResponse);
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            // The price is kept only for the entry whose productId equals the
                            // requested product. currency_code is overwritten for every entry, so
                            // it ends up as the currency of the last entry. With one queried id,
                            // there is normally a single entry.
                            if (sku.equals((String) payParam.get("product_name"))) {
                                moneyStr = object.getString("price");
                            }
                            currency_code = object.getString("price_currency_code");

                        }
                    }
                } else {
                    Toast.makeText(PayActivity.this, "无法连接Google支付", Toast.LENGTH_SHORT).show();
                }
                // Covers both a non-zero getSkuDetails response and a product missing from
                // DETAILS_LIST. Either way the game gets payFail and the activity ends.
                if (moneyStr == null || moneyStr.length() == 0) {
                    Toast.makeText(PayActivity.this, "无法从google中获取当前商品", Toast.LENGTH_SHORT).show();
                    PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                    if (payCallbackListener != null) {
                        payCallbackListener.payFail(payParam, "无法从google中获取当前商品");
                    }
                    finish();
                } else {
                    // Turns the localized price string into a plain number. For example,
                    // "US$1,299.00" becomes "US$1299.00", and the decimal pattern extracts
                    // "1299.00". For "¥120", the decimal pattern fails and the integer pattern
                    // extracts "120". A comma used as a decimal mark is removed as well, so "1,99
                    // €" yields "199".
                    moneyStr = moneyStr.replace(",", "");
                    Pattern p = Pattern.compile("(\\d+\\.\\d+)");// 小数匹配
                    Matcher m = p.matcher(moneyStr);
                    if (!m.find()) {
                        p = Pattern.compile("(\\d+)");// 整数
                        // 创建 Matcher 对象
                        m = p.matcher(moneyStr);
                        // Neither a decimal nor an integer was found in the price string, so the
                        // purchase is reported as failed.
                        if (!m.find()) {
                            Toast.makeText(PayActivity.this, "无法从google中获取当前商品", Toast.LENGTH_SHORT).show();
                            PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                            if (payCallbackListener != null) {
                                payCallbackListener.payFail(payParam, "无法从google中获取当前商品");
                            }
                            finish();
                            return;
                        }
                    }
                    // group(0) is the whole matched number, taken from whichever pattern matched
                    // last.
                    String money = m.group(0);

                    // Creates the server order with the Play currency and numeric price. In
                    // onSuccess, the returned Order's id is passed as the developer payload of
                    // getBuyIntent, tying the Play purchase to this server order.
                    CreateOrderHandler createOrderHandler = new CreateOrderHandler((String) payParam.get("yx"), (String) payParam.get("serverId"), (String) payParam.get("roleId"), (String) payParam.get("product_name"),
                            currency_code, money.trim(), (String) payParam.get("gold"), (String) payParam.get("extra"), SdkInfoConfig.isDebugMode, new HttpCallBack() {
                        @Override
                        public void onSuccess(int code, String msg, Object data) {
                            Order order = (Order) data;
                            try {
                                Bundle bundle = iInAppBillingService.getBuyIntent(3, getPackageName(),
                                        (String) payParam.get("product_name"), "inapp", order.getOrderId());
                                // BUY_INTENT is null when Play refuses the purchase, for example
                                // when the product is unavailable; that case is reported as an
                                // order creation failure.
                                PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                                if (pendingIntent != null) {
                                    // Opens the Play purchase screen; its result arrives in
                                    // onActivityResult with RC_REQUEST.
                                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                                            RC_REQUEST, new Intent(), 0, 0, 0);
                                    TimerTask timerTask = new GooglePayCheckTask(getApplicationContext());
                                    // Starts GooglePayCheckTask 300000 ms (5 minutes) after the
                                    // buy flow opens and repeats it every 5 minutes until
                                    // timer.cancel runs.
                                    timer.schedule(timerTask, 300000L, 300000L);

                                } else {
                                    PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                                    if (payCallbackListener != null) {
                                        payCallbackListener.payFail(payParam, "订单创建失败");
                                    }
                                    finish();
                                }
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                                PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                                if (payCallbackListener != null) {
                                    payCallbackListener.payFail(payParam, "google pay连接异常");
                                }
                                finish();
                            } catch (IntentSender.SendIntentException e1) {
                                e1.printStackTrace();
                                PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                                if (payCallbackListener != null) {
                                    payCallbackListener.payFail(payParam, "google pay连接异常");
                                }
                                finish();
                            }

                        }

                        @Override
                        public void onFailure(int code, String msg, Object data) {
                            Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                            PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                            if (payCallbackListener != null) {
                                payCallbackListener.payFail(payParam, msg);
                            }
                            finish();
                        }
                    });
                    // Sends the order request; the callbacks above run when it completes.
                    createOrderHandler.post();

                }

                } catch (RemoteException e1) {
                    e1.printStackTrace();
                    PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                    if (payCallbackListener != null) {
                        payCallbackListener.payFail(payParam, "google pay连接异常");
                    }
                    finish();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };

        // Android 5.0 and later reject implicit intents in bindService, so the Play Store package
        // is set explicitly. BIND_AUTO_CREATE starts the billing service if it is not already
        // running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        // A null result intent is treated as a user cancel. The activity finishes without logging
        // to the server or rescanning purchases.
        if (data == null) {
            PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
            if (payCallbackListener != null) {
                payCallbackListener.payFail(payParam, "购买取消");
            }
            finish();
        } else {
            String purchaseData = "";
            String dataSignature = "";
            int responseCode = 0;
            // Reads the extras here only to build the server log line. A missing RESPONSE_CODE
            // defaults to 0, and any exception while reading extras also leaves it at 0.
            if (requestCode == RC_REQUEST) {
                try {
                    responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                } catch (Exception e) {
                    responseCode = 0;
                }
            }


            // Reports the raw result to the server as "pay
            // onActivityResult#userId#requestCode#resultCode#responseCode#purchaseData#signature".
            // Exceptions are caught so a logging failure cannot stop the result handling below.
            try {
                UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
                String paramStr = "pay onActivityResult#";
                if (userInfo != null) {
                    paramStr += userInfo.getUserId();
                } else {
                    paramStr += "";
                }
                paramStr += "#" + requestCode + "#" + resultCode + "#" + responseCode + "#" + purchaseData + "#" + dataSignature;

                SdkLogHandler logHandler = new SdkLogHandler(paramStr, SdkInfoConfig.isDebugMode, new HttpCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        Log.i(TAG, "sdk日志上报成功");
                    }
                });
                logHandler.post();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage(), e);
            }


            // Reads RESPONSE_CODE again. Because the default is 0, a result intent without this
            // extra follows the success path.
            if (requestCode == RC_REQUEST) {
                responseCode = 0;
                try {
                    responseCode = data.getIntExtra("RESPONSE_CODE", 0);

                } catch (Exception e) {
                }
                // In Play billing, 0 means the purchase went through. paySuccess reaches the game
                // before payGame has confirmed the purchase with the server.
                if (responseCode == 0) { //如果返回码是0,表示支付成功,其它查看错误码
                    purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                    if (payCallbackListener != null) {
                        payCallbackListener.paySuccess(payParam, purchaseData);
                    }

                    payGame(purchaseData, dataSignature);
                    // Stops the periodic GooglePayCheckTask once a purchase has come back and been
                    // handed to payGame.
                    timer.cancel();
                } else {
                    // Response code 1 means the user cancelled. Any other code reaches the game as
                    // "购买失败：" followed by the number.
                    if (responseCode == 1) {
                        PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                        if (payCallbackListener != null) {
                            payCallbackListener.payFail(payParam, "购买取消");
                        }
                    } else {
                        PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
                        if (payCallbackListener != null) {
                            payCallbackListener.payFail(payParam, "购买失败：" + responseCode);
                        }
                    }

                    // After a failed or cancelled purchase, scans owned purchases the same way
                    // onCreate does. Each one is sent through payGame and consumed, so the product
                    // is not left owned.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (iInAppBillingService != null) {
                                try {
                                    Bundle bundle = iInAppBillingService.getPurchases(3, getPackageName(), "inapp",
                                            null);
                                    int response = bundle.getInt("RESPONSE_CODE");
                                    if (response == 0) {
                                        ArrayList<String> ownedSkus = bundle
                                                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                        ArrayList<String> purchaseDataList = bundle
                                                .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                        ArrayList<String> signatureList = bundle
                                                .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                        String continuationToken = bundle
                                                .getString("INAPP_CONTINUATION_TOKEN");
                                        if (ownedSkus != null && purchaseDataList != null
                                                && signatureList != null) {
                                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                                String purchaseData = purchaseDataList.get(i);
                                                String signature = signatureList.get(i);
                                                String sku = ownedSkus.get(i);
                                                payGame(purchaseData, signature);
                                                JSONObject jo = new JSONObject(purchaseData);
                                                int res11 = iInAppBillingService.consumePurchase(3, getPackageName(), jo.getString("purchaseToken"));
                                                LogUtils.i(TAG, res11 + "----" + jo.getString("purchaseToken"));

                                            }
                                        }
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }

            }
            // Both result paths end the activity, and onDestroy then unbinds the billing service.
            // Worker threads that are still running keep using the proxy they read from the field.
            finish();
        }
    }

    /**
     * Delivers one purchase to the server. The purchase is first written to the sdk_google_pay
     * table so a copy exists if delivery fails. A server code of 1 deletes that row and consumes
     * the purchase. Any other code, or a failed request, starts PayGameTask with the same data. It
     * is called from the main thread and from worker threads.
     */
    private void payGame(final String purchaseData, final String dataSignature) {
        SQLiteDatabase sqLiteDatabase = null;
        String appsflyer_id;
        // appsflyer_id is optional in payParam; a missing value is stored and sent as an empty
        // string.
        if (payParam.get("appsflyer_id") == null) {
            appsflyer_id = "";
        } else {
            appsflyer_id = payParam.get("appsflyer_id").toString();
        }
        try {
            // If opening the database or inserting fails, the error is only logged. db stays null,
            // so the delete on success is skipped, and the server request still goes out.
            MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext(), "sdk_google_pay.db", null, 2);
            sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
            sqLiteDatabase.execSQL("insert into sdk_google_pay(purchaseData,dataSignature, appsflyer_id) values(?,?,?)", new Object[]{purchaseData, dataSignature, appsflyer_id});

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }


        // Final copies so the anonymous callback can capture the database handle and id.
        final SQLiteDatabase db = sqLiteDatabase;
        final  String s = appsflyer_id;
        GooglePayHandler pay = new GooglePayHandler(purchaseData, dataSignature, appsflyer_id, SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // Only code 1 counts as delivered. The HTTP call itself succeeded here, but any
                // other code still hands the purchase to PayGameTask.
                if (1 != code) {
                    Log.i(TAG, "充值失败开始补单线程");
                    Thread payGameTask = new PayGameTask(purchaseData, dataSignature, s, getPackageName());
                    payGameTask.start();

                } else {
                    try {
                        if (db != null) {
                            // Removes the stored copy by its purchaseData, matching the row
                            // inserted above, once the server has confirmed delivery.
                            db.execSQL("delete from sdk_google_pay where purchaseData=?", new Object[]{purchaseData});
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    Log.i(TAG, "充值成功");
                    Toast.makeText(PayActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                    JSONObject jo;
                    try {
                        jo = new JSONObject(purchaseData);
                        LogUtils.i(TAG, "购买成功" + purchaseData);

                        // Consumes the purchase on a new thread, because consumePurchase is a
                        // blocking IPC call. Until it is consumed, the same product cannot be
                        // bought again.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (iInAppBillingService != null) {
                                        int res11 = iInAppBillingService.consumePurchase(3, getPackageName(), jo.getString("purchaseToken"));
                                        LogUtils.i(TAG, res11 + "----" + jo.getString("purchaseToken"));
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
                UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
                // Logs the sdkCharge "success" stage whenever the request completes, including
                // non-1 codes sent to PayGameTask.
                EventUtil.log("sdkCharge", userInfo.getUserId(), payParam.get("roleId"), payParam.get("serverId"), payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "success");
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "充值失败开始补单线程");
                // On a network or HTTP failure, PayGameTask receives the same purchase data,
                // signature, id and package name.
                Thread payGameTask = new PayGameTask(purchaseData, dataSignature, s, getPackageName());
                payGameTask.start();


                UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
                // Logs the "fail" stage of the sdkCharge event with the same order fields as the
                // other stages.
                EventUtil.log("sdkCharge", userInfo.getUserId(), payParam.get("roleId"), payParam.get("serverId"), payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "fail");
            }
        });
        pay.post();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mServiceConn is still null when the Play services check ended onCreate early, and
        // unbindService on a connection that was never bound would throw.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Entry point for the game: it stores the parameters in the static payParam, which onCreate
     * reads, and then starts the activity.
     */
    public static void pay(Map<String, Object> param, Context context) {
        payParam = param;
        Intent it = new Intent();
        it.setClass(context, PayActivity.class);
        context.startActivity(it);
        return;
    }

}
