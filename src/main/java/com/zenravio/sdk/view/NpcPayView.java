/*
 * Shows a payment panel inside a PayActivity where the user picks one of three payment methods and
 * then submits. init inflates the layout, selects PAY_TYPE_ALIPAY by default and sends clicks on
 * the three options and the submit area to onClick. initMoney stores the amount, which the option
 * branches then put into the label. Submitting hands the current payType to the hosting activity's
 * do_pay.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravio.caui.R;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.moudles.PayConstants;
import com.zenravio.sdk.ui.PayActivity;
import com.zenravio.sdk.utils.LogUtil;

public class NpcPayView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "SdkInvoker";

    LinearLayout image_alipay;
    ImageView image_select_alipay_icon;
    LinearLayout image_weichatpay;
    ImageView image_select_wechatpay_icon;

    LinearLayout image_unionpay_icon;
    ImageView image_select_unionpay_icon;
    TextView tx_amount;
    TextView tx_amount_title;
    RelativeLayout layout_pay;

    /**
     * Static, so the value from CAConstants.URL_Pay is shared by every instance and reassigned
     * each time a view is constructed.
     */
    public static String[] pay_url ;

    /**
     * Stays empty until initMoney runs, so choosing an option before then leaves the label without
     * an amount.
     */
    private String money="";

    private PayActivity payActivity;
    public NpcPayView(Context context) {
        super(context);
        init();
    }

    public NpcPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        pay_url = CAConstants.URL_Pay;
        // The view must be built with a PayActivity as its context; any other context makes this
        // cast throw ClassCastException.
        payActivity = (PayActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_pay, this);

        image_alipay = (LinearLayout) findViewById(R.id.image_alipay);
        image_select_alipay_icon = (ImageView) findViewById(R.id.image_select_alipay_icon);
        image_select_wechatpay_icon = (ImageView) findViewById(R.id.image_select_wechatpay_icon);
        image_unionpay_icon = (LinearLayout)findViewById(R.id.image_unionpay_icon);
        image_weichatpay = (LinearLayout) findViewById(R.id.image_weichatpay);
        image_select_unionpay_icon = (ImageView) findViewById(R.id.image_select_unionpay_icon);
        tx_amount  =(TextView) findViewById(R.id.tx_amount);
        tx_amount_title  =(TextView) findViewById(R.id.textView3);
        layout_pay  =(RelativeLayout) findViewById(R.id.layout_pay_submit);


        //默认选中支付宝进行支付
        image_select_alipay_icon.setVisibility(View.VISIBLE);
        image_select_wechatpay_icon.setVisibility(View.GONE);
        image_select_unionpay_icon.setVisibility(View.GONE);

        // Fixed placeholder amount; initMoney replaces it with the real one.
        tx_amount.setText("使用支付宝支付6.00元");
        payType =  PayConstants.PAY_TYPE_ALIPAY;

        image_alipay.setOnClickListener(this);
        image_weichatpay.setOnClickListener(this);
        image_unionpay_icon.setOnClickListener(this);
        layout_pay.setOnClickListener(this);
    }

    public void initMoney(String money) {
        LogUtil.info(TAG,"initMoney:"+money);
        // The label wording matches the default option; the title view gets only the amount
        // followed by 元, so "6.00" shows as "6.00元".
        tx_amount.setText("使用支付宝支付"+money+"元");
        tx_amount_title.setText(money+"元");
        this.money = money;
    }
    /**
     * Field initializers run before the constructor body, so init replaces this -1 with
     * PAY_TYPE_ALIPAY during construction.
     */
    int payType = -1;

    /**
     * 点击支付方式
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        //当前支付宝支付方式
        if (v.getId() == image_alipay.getId()) {
            // Each option branch keeps exactly one check icon visible by hiding the other two,
            // rewrites the amount label with the stored money and records its pay type.
            Log.i(TAG, "image_alipay");

            //选中支付图标
            image_select_alipay_icon.setVisibility(View.VISIBLE);
            image_select_wechatpay_icon.setVisibility(View.GONE);
            image_select_unionpay_icon.setVisibility(View.GONE);

            tx_amount.setText("使用支付宝支付"+money+"元");
            payType =  PayConstants.PAY_TYPE_ALIPAY;
            Log.i(TAG, "clickArea_down");

            //当前微信支付方式
        } else if (v.getId() == image_weichatpay.getId()) {
            //选中支付图标
            image_select_wechatpay_icon.setVisibility(View.VISIBLE);
            image_select_alipay_icon.setVisibility(View.GONE);
            image_select_unionpay_icon.setVisibility(View.GONE);

            tx_amount.setText("使用微信支付"+money+"元");
            payType = PayConstants.PAY_TYPE_WEIXIN;
            Log.i(TAG, "image_weichatpay");

            //当前银联支付方式
        } else if (v.getId() == image_unionpay_icon.getId()) {
            //选中支付图标
            image_select_unionpay_icon.setVisibility(View.VISIBLE);
            image_select_wechatpay_icon.setVisibility(View.GONE);
            image_select_alipay_icon.setVisibility(View.GONE);

            tx_amount.setText("使用银联支付"+money+"元");
            payType =  PayConstants.PAY_TYPE_CARDPAY;

            //点击充值
        } else if (v.getId() == layout_pay.getId()) {
            LogUtil.info(TAG,"开始支付");
            // Submitting passes the clicked view and the selected type to PayActivity.do_pay; a -1
            // value would send nothing, and init prevents that by choosing a default.
            if(payType!=-1){
                payActivity.do_pay(v,payType);
            }

        }
    }
}
