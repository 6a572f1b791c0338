/*
 * Replays stored Google Play purchases. It reads every row of the sdk_google_pay table in
 * sdk_google_pay.db and starts one PayGameTask thread for each row that has purchase data, so the
 * replays run concurrently.
 */
package com.brarorio.ast.hwsdk.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

/**
 * google 支付失败异常补单线程
 */
public class FailOrderReTryTask extends Thread {

	private Context mContext;
	
	public FailOrderReTryTask(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		Cursor cursor = null;
		try {
			MySQLiteOpenHelper openHelper = new MySQLiteOpenHelper(mContext,
					"sdk_google_pay.db", null, 2);
			SQLiteDatabase database = openHelper.getWritableDatabase();
			// With no column list, SQLite returns every column in table order, so indexes 0 to 3
			// below follow the table's column layout.
			cursor = database.query("sdk_google_pay", null, null, null, null,
					null, null);
			
			while (cursor.moveToNext()) {
				int _Id = cursor.getInt(0);
				String purchaseData = cursor.getString(1);
				String dataSignature = cursor.getString(2);
				String appsflyer_id = cursor.getString(3);
				
				Log.i(FailOrderReTryTask.class.getSimpleName(), "开始补单：" + _Id);			
				
				if (purchaseData != null) {
					new PayGameTask(purchaseData, dataSignature, appsflyer_id, mContext.getPackageName()).start();
				}
				
				if (!cursor.isLast()) {
					continue;
				} else {
					break;
				}
			}
		} catch (Exception e) {
			Log.e(FailOrderReTryTask.class.getSimpleName(), e.getMessage(), e);
		} finally {
			try {
				// query can throw before the cursor is assigned, which is why it is checked for
				// null.
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				Log.e(FailOrderReTryTask.class.getSimpleName(), e.getMessage(), e);
			}
		}
	}	
}
