/*
 * Fragment base that finds the title bar in its own view and routes the bar's clicks to the
 * fragment. For subclasses that enable it, it reapplies an ImmersionBar status bar configuration
 * each time the fragment resumes. Dark status bar text follows the host activity, and defaults to
 * dark when no activity is attached.
 */
package com.ralvavia.lookmovieenglish.app;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.ralvavia.lookmovieenglish.action.TitleBarAction;

/** A fragment with its own status bar settings and an optional title bar. */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> implements TitleBarAction {

    private TitleBar titleBar;
    private ImmersionBar statusBarConfig;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Both caches are cleared because a recreated view has a new title bar, and the cached one
        // would belong to the discarded view.
        titleBar = null;
        statusBarConfig = null;
        TitleBar bar = getTitleBar();
        if (bar != null) {
            bar.setOnTitleBarListener(this);
            if (isStatusBarEnabled()) {
                ImmersionBar.setTitleBar(this, bar);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            // Applied on every resume, so this fragment's settings take effect again each time it
            // comes back.
            getStatusBarConfig().init();
        }
    }

    /** Whether this fragment sets the status bar itself when it is shown. */
    public boolean isStatusBarEnabled() {
        return false;
    }

    public boolean isStatusBarDarkFont() {
        A activity = getAttachActivity();
        return activity == null || activity.isStatusBarDarkFont();
    }

    @NonNull
    public ImmersionBar getStatusBarConfig() {
        if (statusBarConfig == null) {
            statusBarConfig = createStatusBarConfig();
        }
        return statusBarConfig;
    }

    @NonNull
    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    @Override
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            // getView is null before the view exists, which gives null here; the next call then
            // searches again.
            titleBar = obtainTitleBar(getView());
        }
        return titleBar;
    }
}
