/*
 * Two-button dialog that forwards the user's choice to a Callback. Confirm dismisses first and
 * then calls exitListen; cancel calls cannelListen first and then dismisses. Tapping outside does
 * not close it.
 */
package com.zenravio.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenravio.caui.R;

public class CheckOPSDialog extends Dialog {

    private TextView mConfirm;
    private TextView mCancel;
    private Context mContext;
    private Callback mCallback;

    /**
     * Uses the ExitDialog style; callback must be non-null, since both buttons call it without a
     * check.
     */
    public CheckOPSDialog(Context context, Callback callback) {
        super(context, R.style.ExitDialog);
        this.mContext = context;
        this.mCallback = callback;
    }

    public CheckOPSDialog(Context context, int theme, Callback callback) {
        super(context, theme);
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_sdk_dialog_open_float);
        // The back key can still close the dialog, and that path calls neither callback method.
        setCanceledOnTouchOutside(false);
        mConfirm = (TextView) findViewById(R.id.npc_sdk_confirm_tv);
        mCancel = (TextView) findViewById(R.id.npc_sdk_cancel_tv);

        mConfirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.exitListen();
            }
        });

        mCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.cannelListen();
                dismiss();
            }
        });
    }

    /**
     * Each button tap calls one of these methods.
     */
    public interface Callback {
        abstract void exitListen();

        abstract void cannelListen();
    }
}
