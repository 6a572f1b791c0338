/*
 * Runs a payment screen. initData copies the caller's "payParams" extras into fields, the layout's
 * pay view calls do_pay with a pay type, and do_pay sends an order request through MessageManager
 * under tag 3001 while a full-screen loading popup blocks input. A successful reply sets isPaying
 * and opens a WebDialog, either on the returned order URL or on a WeChat H5 wrapper URL. The next
 * onResume then finishes the activity. popwindow and webDialog are shared between the reply
 * callback and the main-thread runnables that show and dismiss them.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.moudles.PayConstants;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ToastUtil;
import com.zenravio.sdk.view.ConfirmDialog;
import com.zenravio.sdk.view.NpcPayView;
import com.zenravio.sdk.view.WebDialog;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

import platform.network.MessageCallback;
import platform.network.MessageManager;

public class PayActivity extends Activity {
	WebDialog webDialog;
	ImageView imageView_close;//关闭支付
	private int baseOri, lastOri;
	String appid = "14";
	String version = "0.0.9";
	String model = "release";
	String serverid = "9991";//暂时默认为9991
	String roleId = "";// 角色ID
	String roleName = "";// 角色名称
	String title = "一档";// 是根据支付对象情况定义的文案
	String productid = "0";// 商品ID* 0:表示金额充值 >1表示商品充值
	String agent = "500"; //暂时默认
	String channel = "1"; //暂时默认
	String os = "1";

	/**
	 * Held in hundredths of the passed amount: initData multiplies by 100 and every reader divides
	 * by 100 again, so an input of "6" is stored as 600.0 and sent as "6.0".
	 */
	float money = 0.1f;// 要支付的金额，单位分
	String basePrice = "0.1";// 基准金额 人民币单位是元
	String num = "1";// 充值数量
	String appkey = "";// 与充值页带上的一致
	String preOrder = "";// 从SDK充值初始化接口得到
	String extra = "";// CP商回调里需要的透传参数
	String order = "";
	private NpcPayView npcPayView;
	private String alipay_order;
	public boolean isPaying = false;
	private static final String TAG = "SdkInvoker";
    public static String[] pay_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.activity_pay);
		// initData must run before initMoney below, otherwise the pay view would show the field
		// default instead of the caller's amount.
		initData(savedInstanceState);
		npcPayView = (NpcPayView) findViewById(R.id.npc_pay);
		imageView_close=(ImageView) findViewById(R.id.imageView_pay_close);
		imageView_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		npcPayView.initMoney(money / 100 + "");
		pay_url = CAConstants.URL_Pay;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  //hide navigation bars
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            LogUtil.debug("SdkInvoker","SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
        }
	}

	/**
	 * Returning true consumes every touch that reaches the activity without acting on it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void exitPayConfirm() {//有取消、继续支付的对话框

		// The flag stops repeated calls from stacking dialogs; either button clears it so the
		// dialog can be shown again, and only the exit button finishes the activity.
		if(!isShowConfirm) {
			isShowConfirm=true;
			ConfirmDialog confirmDialog = new ConfirmDialog(this,
					"支付尚未完成,你确定要放弃此次支付吗", "取消支付", "继续支付", new ConfirmDialog.Callback() {
				@Override
				public void exitListen() {
					isShowConfirm=false;
					finish();
				}
				@Override
				public void cannelListen() {
					isShowConfirm=false;
				}
			});
			confirmDialog.show();
		}
	}

	boolean isShowConfirm=false;

	String timestamp=System.currentTimeMillis()+"";
	private void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // Without extras the field defaults above are kept. With extras, "payParams" must be an
        // Object array of at least 18 entries, all Strings, and entry 11 must parse as a float or
        // initData throws.
        if (bundle != null) {
            Object[] payParams = (Object[]) bundle.get("payParams");
			LogUtil.debug("SdkInvoker","init payParams:"+ Arrays.toString(payParams));
            appid=(String) payParams[0];//游戏ID
            version=(String) payParams[1];
            model=(String) payParams[2];
            serverid=(String) payParams[3];
            roleId=(String) payParams[4];
            roleName=(String) payParams[5];
            title=(String) payParams[6];
            productid=(String) payParams[7];
            agent=(String) payParams[8];
            channel=(String) payParams[9];
            os=(String) payParams[10];
            money=Float.parseFloat((String) payParams[11])*100;
			basePrice=(String) payParams[12];
			num=(String) payParams[13];
			appkey=(String) payParams[14];
			preOrder=(String) payParams[15];
			extra=(String) payParams[16];
            order=(String) payParams[17];
        }
	}

	// 支付方式(1.支付宝 3.微信)
	public void do_pay(View view, final int payType) {
		LogUtil.info("SdkInvoker","do_pay："+payType);
		show_popwindow(view);
		// Any payType other than the WeChat constant ends up as "1".
		String payway = "1";// 支付方式默认支付宝
		if (payType == PayConstants.PAY_TYPE_ALIPAY)
			payway = "1";// 支付类型
		else if (payType == PayConstants.PAY_TYPE_WEIXIN)
			payway = "3";

		String[] param = new String[] { appid,model,agent,channel, preOrder,
				"" + money / 100, extra, payway};
		// The server reads the parameters by position: app id, model, agent, channel, pre-order,
		// amount converted back from hundredths, extra and pay way.
		MessageManager.getInstance().waitMessage(3001, param,new MessageCallback() {
			@Override
			public void operate(int tag, int code, Object content) {
				close_popwindow();
				if(code==200) {
					// Set only on a successful order, so the next onResume of this activity
					// finishes it.
					isPaying=true;
					String orderStr=(String) content;
					LogUtil.info("SdkInvoker","payType:"+payType+"   "+PayConstants.PAY_TYPE_WEIXIN);
					if (payType == PayConstants.PAY_TYPE_WEIXIN)
						doPay_wechat(orderStr);
					else {
						Log.i("SdkInvoker","orderStr:"+orderStr);
						// The URL and three sizing values, all passed as strings to
						// WebDialog.setDimensions.
						ShowUrlView(null,new Object[]{orderStr,"" + 35,// 35dp
                                "" + 30,// 30dp
                                "" + true});
					}
				}else if(code==-20){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(PayActivity.this, "拉起订单超时，请稍后再试",Toast.LENGTH_SHORT);
						}
					});
					// Code -20 is treated as a timeout: the user sees a toast and the socket is
					// restarted before any next attempt.
					MessageManager.getInstance().restatSocket();
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(PayActivity.this, "拉起订单失败",Toast.LENGTH_SHORT);
						}
					});
				}
			}
		});
	}

	private interface PayCallback {
		void successful(String orderStr);

		void fail();
	}

	PopupWindow popwindow;

	public void show_popwindow(View view) {// /显示空白菊花窗口
		try {
			// A new popup is built only when none is showing, so a second call while loading keeps
			// the first one; the focusable MATCH_PARENT window covers the screen and takes all
			// input.
			if (popwindow == null || !popwindow.isShowing()) {
				View contentView = LayoutInflater.from(this).inflate(
						R.layout.popwindow_blank2, null, false);
				// 初始化popUpWindow 对象
				popwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT,true);
				popwindow.setTouchable(true);
				// 设置popUpWindow的位置
				popwindow.showAtLocation(view, Gravity.CENTER, 0, 0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close_popwindow() {// 关闭空白菊花窗口
		runInThread(new Runnable() {
			@Override
			public void run() {
				if (popwindow != null) {
					try {
						popwindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					popwindow = null;
				}
			}
		});
	}

	public void runInThread(Runnable runnable) {// 主线程执行
		// A Handler on the main looper posts the runnable, so it always runs later on the UI
		// thread, even when called from it.
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(runnable);
	}

	private void ShowUrlView(String view, Object[] content) {//显示url内容(第三方发过来的支付窗口地址)
		close_popwindow();
		// content[0] must be the URL String; the whole array, URL included, is handed to
		// WebDialog.setDimensions before the dialog is built.
		final String url_ =(String) content[0];
		WebDialog.setDimensions(content);
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.debug("SdkInvoker",url_+"111");
				webDialog = new WebDialog(PayActivity.this, url_);
				LogUtil.debug("SdkInvoker",url_+" end");
				webDialog.show();
			}
		});
	}


	private void doPay_wechat(String param) {
		try {
			JSONObject result=new JSONObject(param);
			// mweb_url is read from the JSON reply and percent-encoded with the GBK charset so it
			// can travel as the url query parameter of the H5 wrapper page. A missing key or bad
			// JSON drops into the catch, so no dialog opens and only a log line is written.
			String url_ = URLEncoder.encode(result.getString("mweb_url"), "GBK");
			Log.i("SdkInvoker","param:"+param);
			Log.i("SdkInvoker","url--:"+url_);
			url_=CAConstants.URL_Pay_wxh5 +"?url="+ url_;
			final String url = url_;
			LogUtil.info("SdkInvoker", " show webview:" + url_);
			runInThread(new Runnable() {
				@Override
				public void run() {
					webDialog = new WebDialog(PayActivity.this, url);
					webDialog.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("SdkInvoker",e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug("SdkInvoker","pay Resume");
		// Also fires on first start; isPaying is false then, so the screen stays open.
		close_popwindow();

		if(isPaying){
			cancelPay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.debug("SdkInvoker","pay Pause");
	}




	/**
	 * 第三方支付调用支付完成后采用此函数回调
	 */
	public void payEnd(){
		// Ends the screen the same way as a cancel; both paths just call finish.
		Log.d("SdkInvoker","payEnd");
		cancelPay();
	}

	/**
	 * 取消支付
	 */
	private  void  cancelPay(){
		Log.d("SdkInvoker","调用取消支付界面");
		finish();
	}
}
