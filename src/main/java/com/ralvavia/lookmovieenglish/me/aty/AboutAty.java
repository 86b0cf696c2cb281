/*
 * Shows a static about screen: the toolbar gets a fixed Chinese title, a version label is filled
 * in, and the navigation button closes the activity.
 */
package com.ralvavia.lookmovieenglish.me.aty;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.base.BaseActivity;

public class AboutAty extends BaseActivity {
    private Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_aty;
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        // The title is a string literal, not a resource, so it does not change with the device
        // language.
        toolbar.setTitle("关于我们");
    }

    @Override
    public void init() {
        getVersion();
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void getData() {

    }

    private void getVersion() {
        TextView tvVersion = findViewById(R.id.tvVersion);
        // The version shown is a fixed literal and is not read from the package info, so it
        // changes only when this line is edited.
        tvVersion.setText("2.5");
    }
}
