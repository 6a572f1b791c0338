package com.zenravio.sdk.floatset;

import android.app.Activity;
import android.content.Context;

import com.zenravio.sdk.floatset.ui.FloatWebActivity;
import com.zenravio.sdk.moudles.CAConstants;

public class FloatManager {

    public static Context context;
    private static FloatManager instance = null;
    public Activity activity;
    private static SettingFloat settingFloat;
    private FloatManager(Context ctx) {
        FloatManager.context = ctx.getApplicationContext();
        this.activity = (Activity) ctx;
        settingFloat = SettingFloat.getInstance(context);
    }
    public static synchronized FloatManager getInstance(Context ctx) {
        if (instance == null)
            instance = new FloatManager(ctx);
        return instance;
    }
    public static void remove(){
        try {
            if (settingFloat != null)
                settingFloat.remove();
            instance = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void show(){
        try {
            settingFloat.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void checkFloatPermission(){
    }
    public void dismissFloat() {
        try {
            settingFloat.remove();
            instance = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void destroyFloat(){
        dismissFloat();
    }

    public void dismissFloatWith(String first,String second){
        dismissFloat();
    }

    public int getVisibility() {
        return settingFloat.Rlayout.getVisibility();
    }

    public static void showRealNameAuth(){
        FloatManager.remove();
        FloatWebActivity.intentActivity(context,"实名认证",CAConstants.URL_web_realName);
    }

}
