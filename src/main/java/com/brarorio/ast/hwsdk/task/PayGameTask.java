/*
 * Retries server-side delivery of one Google Play purchase. Each payGame pass waits, posts the
 * purchase data and signature through GooglePayHandler, and then acts on the response. A code of 1
 * deletes the stored row from sdk_google_pay.db and binds to the Play billing service so the
 * purchase is consumed. Any other code, or a failed request, starts another pass. All passes share
 * the count field: it caps them at ten and is pushed past the cap on success.
 */
package com.brarorio.ast.hwsdk.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补单线程
 */
public class PayGameTask extends Thread {
	
	private String dataSignature;
	
	private String purchaseData;
	
	private String appsflyer_id;
	
	private String packageName;

	/**
	 * count starts at 1 and is raised before each check, so passes run with count 2 through 10,
	 * nine passes at most.
	 */
	private int count = 1;

	private IInAppBillingService iInAppBillingService;
	
	private MySQLiteOpenHelper mySQLiteOpenHelper;

	public PayGameTask(String purchaseData, String dataSignature, String appsflyer_id, String packageName) {
		this.dataSignature = dataSignature;
		this.purchaseData = purchaseData;
		this.appsflyer_id = appsflyer_id;
		this.packageName = packageName;
	}

	@Override
	public void run() {

		payGame();
	}

	private void payGame() {
		
		Log.i(PayGameTask.class.getSimpleName(), "充值失败开始补单线程");
		
		this.count++;
		if (this.count <= 10) {
			try {
				// The delay grows with each pass: 60 s at count 2, 90 s at count 3, up to 300 s at
				// count 10. An interrupt ends the wait early and the post still goes ahead.
				Thread.sleep(this.count * 30000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

			new GooglePayHandler(this.purchaseData, this.dataSignature, this.appsflyer_id,
					SdkInfoConfig.isDebugMode, new HttpCallBack() {

						@Override
						public void onSuccess(int code, String msg, Object data) {
							// 充值失败
							if (1 != code) {
								LogUtils.i("充值失败", "充值失败重试");
								// This call sleeps and posts again from inside this callback,
								// before any code below it runs.
								payGame();
								// 重试超过次数后，从数据库删除该订单
								if (count > 2) {
									try {
										mySQLiteOpenHelper = new MySQLiteOpenHelper(AstGamePlatform.getInstance()
												.getmCtx(), "sdk_google_pay.db", null, 2);
										SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
										if (db != null) {
											db.execSQL("delete from sdk_google_pay where purchaseData=?",
													new Object[] { PayGameTask.this.purchaseData });
										}
									} catch (Exception e) {
										Log.e(PayGameTask.class.getSimpleName(), e.getMessage(), e);
									}

									// 用于消耗原本订单的服务连接
									mServiceConn = new ServiceConnection() {
										@Override
										public void onServiceDisconnected(ComponentName name) {
											iInAppBillingService = null;
										}

										@Override
										public void onServiceConnected(ComponentName name, IBinder service) {
											iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
											try {
												final JSONObject jo = new JSONObject(purchaseData);
												new Thread(new Runnable() {
													public void run() {
														try {
															// The first argument is the billing API version. The
															// token comes from the "purchaseToken" field of the
															// stored purchase JSON, and the binder call runs on
															// a new thread rather than inside the connection
															// callback.
															int response = iInAppBillingService.consumePurchase(3,
																	packageName, jo.getString("purchaseToken"));
															LogUtils.i(PayGameTask.class.getSimpleName(),
																	String.valueOf(response));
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
									};
								}
							} else {
								// 充值成功,从数据库删除该订单
								try {
									mySQLiteOpenHelper = new MySQLiteOpenHelper(AstGamePlatform.getInstance()
											.getmCtx(), "sdk_google_pay.db", null, 2);
									SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
									if (db != null) {
										// The row is matched on the full purchaseData string, the
										// same value this retry was started with.
										db.execSQL("delete from sdk_google_pay where purchaseData=?",
												new Object[] { PayGameTask.this.purchaseData });
									}
								} catch (Exception e) {
									Log.e(PayGameTask.class.getSimpleName(), e.getMessage(), e);
								}

								// 停止重试，并准备消耗原本订单的服务连接
								PayGameTask.this.count = 11;
								mServiceConn = new ServiceConnection() {
									@Override
									public void onServiceDisconnected(ComponentName name) {
										iInAppBillingService = null;
									}

									@Override
									public void onServiceConnected(ComponentName name, IBinder service) {
										iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
										try {
											final JSONObject jo = new JSONObject(PayGameTask.this.purchaseData);
											new Thread(new Runnable() {
												public void run() {
													try {
														int response = iInAppBillingService.consumePurchase(3,
																packageName, jo.getString("purchaseToken"));
														LogUtils.i(PayGameTask.class.getSimpleName(),
																String.valueOf(response));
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
								};
								// Binding leads to onServiceConnected above, which is where the
								// consume call is made; mServiceConn holds the connection.
								Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
								serviceIntent.setPackage("com.android.vending");
								AstGamePlatform.getInstance().getmCtx().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
							}
						}

						@Override
						public void onFailure(int code, String msg, Object data) {
							// The new thread runs this same object's run(), so count keeps rising
							// across threads and the ten-pass cap still applies.
							LogUtils.i("充值失败", "充值失败重试");
							// Callbacks run on the main thread: the next try waits on a thread of its own.
							new Thread(PayGameTask.this).start();
						}

					}).post();
		}
	}

	ServiceConnection mServiceConn;
}
