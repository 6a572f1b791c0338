/*
 * Blocking notice dialog that tells the user a major game update needs a restart to take effect.
 * The back key and outside touches cannot cancel it, and its close icon is hidden. Its single OK
 * button, which dismisses and then calls exitListen, is the only way out.
 */
package com.zenravio.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.caui.R;

public class FinishDialog extends Dialog {

    private ImageView close;
    private Button mConfirm;
    private TextView textView_content;
    private Context mContext;
    /**
     * Must be non-null; the OK button calls it without a check.
     */
    private Callback callback;

    public FinishDialog(Context context,  Callback callback) {
        super(context, R.style.ExitDialog);
        this.mContext = context;
        this.callback = callback;
    }

    public FinishDialog(Context context, int theme, Callback callback) {
        super(context, theme);
        this.mContext = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_sdk_include_message);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        close = (ImageView) findViewById(R.id.iv_message_close);
        close.setVisibility(View.GONE);
        textView_content = (TextView) findViewById(R.id.tv_message_content);
        textView_content.setText("        游戏中有重大更新需要重启后才能生效,谢谢你的支持，祝你游戏愉快！");

        mConfirm = (Button) findViewById(R.id.button_message_ok);

        mConfirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.exitListen();
            }
        });
    }

    /**
     * Has only exitListen, as the dialog offers no cancel choice.
     */
    public interface Callback {
        abstract void exitListen();

    }
}
