/*
 * Shows a simple message panel with a title, body text, a close icon and an OK button inside an
 * Activity; initData fills the texts after init has inflated the layout, and either button
 * finishes the host activity.
 */
package com.zenravio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.caui.R;

public class NpcMessageView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "SdkInvoker";
    private Activity activity;
    TextView textView_title, textView_content;
    ImageView imageView_close;
    Button button_ok;

    public NpcMessageView(Context context) {
        super(context);
        init();
    }

    public NpcMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor; the Context must be an Activity because both buttons call
     * finish on it.
     */
    public void init() {
        activity = (Activity) getContext();

        LayoutInflater.from(activity)
                .inflate(R.layout.npc_sdk_include_message, this);
        imageView_close = (ImageView) findViewById(R.id.iv_message_close);
        imageView_close.setOnClickListener(this);
        textView_title = (TextView) findViewById(R.id.tv_message_title);
        textView_content = (TextView) findViewById(R.id.tv_message_content);
        button_ok = (Button) findViewById(R.id.button_message_ok);
        button_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close and OK behave the same way, both ending the activity.
        if (v.getId() == imageView_close.getId()) {
            activity.finish();
        } else if (v.getId() == button_ok.getId()) {
            activity.finish();
        }
    }

    /**
     * The text views exist once construction has run init, so this can be called any time after
     * the view is created.
     */
    public void initData(String title, String content) {
        textView_title.setText(title);
        textView_content.setText(content);
    }
}
