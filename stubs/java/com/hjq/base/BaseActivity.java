// Stand-in for the com.hjq.base library (not served): only the members this app calls.
package com.hjq.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.base.action.ActivityAction;
import com.hjq.base.action.BundleAction;
import com.hjq.base.action.ClickAction;
import com.hjq.base.action.HandlerAction;

/** onCreate -> initActivity -> initLayout (the content view) -> initView -> initData. */
public abstract class BaseActivity extends AppCompatActivity
        implements ActivityAction, ClickAction, HandlerAction, BundleAction {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    protected void initActivity() {
        initLayout();
        initView();
        initData();
    }

    /**
     * Only a positive layout id sets a content view. Unlike the library's BaseActivity, this stub
     * does not also set up hiding the soft keyboard when the content is tapped.
     */
    protected void initLayout() {
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public Context getContext() {
        return this;
    }

    @Nullable
    @Override
    public Bundle getBundle() {
        return getIntent() == null ? null : getIntent().getExtras();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
