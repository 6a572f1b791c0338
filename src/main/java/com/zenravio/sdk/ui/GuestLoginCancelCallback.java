/*
 * Confirm-dialog callback whose cancel path starts a guest login from the static LoginActivity
 * instance's quick-login view, passing the manager's active view; it does nothing on exit or when
 * no view is active.
 */
package com.zenravio.sdk.ui;

import android.view.View;

import com.zenravio.sdk.view.ConfirmDialog;

class GuestLoginCancelCallback implements ConfirmDialog.Callback {

    final LoginActivity activity;

    GuestLoginCancelCallback(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void exitListen() {
    }

    @Override
    public void cannelListen() {
        View activityView = activity.manager.getActivatedView();
        if (activityView != null) {// 游客登录的逻辑
            LoginActivity._this.getQuickLoginView().do_guestLogin(activityView);
        }
    }
}
