/*
 * Timer job that runs PayCheck.checkOrder and cancels itself after its third run.
 */
package com.brarorio.ast.hwsdk.task;

import android.content.Context;
import android.util.Log;

import com.brarorio.ast.hwsdk.pay.PayCheck;

import java.util.TimerTask;

/**
 * 定时检查google是否有未消耗订单，执行3次后取消
 */

public class GooglePayCheckTask extends TimerTask {

	private Context context;

	/**
	 * This counter is static, so all instances share it. Each constructor call resets it, which
	 * also restarts the count of any instance already scheduled.
	 */
	private static int i = 0;

	public GooglePayCheckTask(Context ctx) {
		this.context = ctx;
		i = 0;
	}

	@Override
	public void run() {    	
    	Log.i(GooglePayCheckTask.class.getSimpleName(), "timer执行，检查google是否有未消耗订单");
    	PayCheck.checkOrder(context);
    	Log.i(GooglePayCheckTask.class.getSimpleName(), "timer执行结束，检查google是否有未消耗订单完成");
		i++;
		if (i >= 3) {
			this.cancel();
		}
	}
}
