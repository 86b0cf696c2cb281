package com.ralvavia.lookmovieenglish.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

/**
 * Base of the older Java screens: sets the layout from getLayoutId(), then calls initView, init,
 * initListener and getData in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The runtime subclass's name.
     */
    protected final String TAG = getClass().getSimpleName();
    /** Glide options a screen sets up for its images. */
    protected RequestOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first, so the views exist for init and the listeners. getData comes last.
        setContentView(getLayoutId());
        initView();
        init();
        initListener();
        getData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void init();

    public abstract void initListener();

    public abstract void getData();
}
