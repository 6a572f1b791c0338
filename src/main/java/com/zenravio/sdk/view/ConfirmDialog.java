/*
 * Confirmation dialog with a caller-supplied message and button labels that reports the outcome to
 * a Callback. getInstacne keeps one static instance, so a second request while it is showing
 * reuses it instead of stacking dialogs. Texts are stored by the constructor and applied in
 * onCreate. Confirm calls exitListen, and both the cancel button and the back key call
 * cannelListen.
 */
package com.zenravio.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenravio.caui.R;

public class ConfirmDialog extends Dialog {

    private Button mConfirm;
    private Button mCancel;
    private TextView textView_content;
    private Context mContext;
    private Callback mCallback;

    /**
     * Shared by getInstacne; replaced whenever it is null or not currently showing.
     */
    private static ConfirmDialog instance;

    private String text_content;
    private String text_confirm;
    private String text_cancel;

    /**
     * Leaves all three texts null, so the message shows as "null" through the "" prefix in
     * onCreate.
     */
    public ConfirmDialog(Context context, Callback callback) {
        super(context, R.style.ExitDialog);
        this.mContext = context;
        this.mCallback = callback;
    }

    public ConfirmDialog(Context context, int theme, Callback callback) {
        super(context, theme);
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * While the current instance is showing, it is returned as is, and the new content, labels and
     * callback are ignored.
     */
    public static ConfirmDialog getInstacne(Context context,String content,String confirm,String cancel, Callback callback){
        if(instance==null || !instance.isShowing()){
            instance = new ConfirmDialog(context,content,confirm,cancel,callback);
        }
        return instance;
    }

    public ConfirmDialog(Context context,String content,String confirm,String cancel, Callback callback) {
        super(context, R.style.ExitDialog);
        this.mContext = context;
        this.mCallback = callback;
        this.text_cancel = cancel;
        this.text_confirm = confirm;
        this.text_content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switcha_dialog);
        setCanceledOnTouchOutside(false);
        mConfirm = (Button) findViewById(R.id.dialog_confirm);
        mCancel = (Button) findViewById(R.id.dialog_cancel);
        textView_content = (TextView) findViewById(R.id.dialog_switch_content);

        textView_content.setText(""+text_content);
        mConfirm.setText(text_confirm);
        mCancel.setText(text_cancel);


        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first key-down of a back press counts, so holding the key does not fire
                // cannelListen again. Returning false still lets the dialog's own back handling
                // run.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dismiss();
                    mCallback.cannelListen();
                }
                return false;
            }
        });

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

    public interface Callback {
        abstract void exitListen();

        abstract void cannelListen();
    }
}
