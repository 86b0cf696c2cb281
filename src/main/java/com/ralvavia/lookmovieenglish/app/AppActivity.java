/*
 * Base activity that hooks up the title bar found in its content view, applies an ImmersionBar
 * status bar configuration, and counts nested requests for one shared, non-cancelable wait dialog.
 * Subclasses change the status bar by overriding isStatusBarEnabled, isStatusBarDarkFont or
 * createStatusBarConfig. Title bar clicks arrive through the TitleBarAction listener methods, and
 * the left button goes back.
 */
package com.ralvavia.lookmovieenglish.app;

import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.ralvavia.lookmovieenglish.action.TitleBarAction;
import com.ralvavia.lookmovieenglish.action.ToastAction;
import com.ralvavia.lookmovieenglish.ui.dialog.WaitDialog;

/** The app's activity: status bar set-up, the title bar, toasts and a wait dialog. */
public abstract class AppActivity extends BaseActivity implements ToastAction, TitleBarAction {

    private TitleBar titleBar;
    private ImmersionBar statusBarConfig;
    private BaseDialog waitDialog;
    /**
     * Number of showDialog calls not yet matched by hideDialog; the dialog is dismissed only when
     * this falls back to 0.
     */
    private int dialogCount;

    @Override
    protected void initLayout() {
        super.initLayout();
        TitleBar bar = getTitleBar();
        if (bar != null) {
            bar.setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (bar != null) {
                ImmersionBar.setTitleBar(this, bar);
            }
        }
    }

    /** Whether this screen lays its content under a transparent status bar. */
    public boolean isStatusBarEnabled() {
        return true;
    }

    /** Whether the status bar text is dark. */
    public boolean isStatusBarDarkFont() {
        return true;
    }

    public ImmersionBar getStatusBarConfig() {
        if (statusBarConfig == null) {
            statusBarConfig = createStatusBarConfig();
        }
        return statusBarConfig;
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    @Override
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            // A found bar is cached; if none exists the field stays null and the tree is searched
            // again on the next call.
            titleBar = obtainTitleBar(findViewById(android.R.id.content));
        }
        return titleBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TitleBar bar = getTitleBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onTitleClick(View view) {}

    @Override
    public void onRightClick(View view) {}

    public boolean isShowDialog() {
        return waitDialog != null && waitDialog.isShowing();
    }

    /** Shows the wait dialog; each call needs a matching {@link #hideDialog()}. */
    public void showDialog() {
        // A finishing or destroyed activity neither counts the call nor shows the dialog, so the
        // count stays as it was.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        dialogCount++;
        if (waitDialog == null) {
            waitDialog = new WaitDialog.Builder(this).setCancelable(false).create();
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    public void hideDialog() {
        if (dialogCount > 0) {
            dialogCount--;
        }
        // Example: two showDialog calls followed by one hideDialog leave the count at 1 and the
        // dialog showing; the second hideDialog dismisses it. Extra hideDialog calls stop at 0.
        if (dialogCount == 0 && waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from staying attached to a destroyed activity.
        // The count is not reset.
        if (isShowDialog()) {
            waitDialog.dismiss();
        }
        waitDialog = null;
        super.onDestroy();
    }
}
