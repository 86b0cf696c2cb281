/*
 * Creates its status panel lazily, on the first show call, and adds it as a child on top of the
 * existing content. showLoading shows the progress bar and clears the retry listener. showHint
 * shows an icon and keeps the given listener, which the panel calls when tapped. hide only makes
 * the panel gone, so the next show reuses it. getHint returns null until the panel exists.
 */
package com.ralvavia.lookmovieenglish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ralvavia.lookmovieenglish.R;

/**
 * Lays a status panel (loading, or an icon with a hint) over its children; a tap on the panel
 * retries when a retry listener is set.
 */
public final class StatusLayout extends FrameLayout {

    private View panel;
    private ProgressBar progressView;
    private ImageView iconView;
    private TextView hintView;
    private OnRetryListener listener;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates and adds the panel at most once; later calls return at once.
     */
    private void ensurePanel() {
        if (panel != null) {
            return;
        }
        panel = LayoutInflater.from(getContext()).inflate(R.layout.status_layout, this, false);
        progressView = panel.findViewById(R.id.pb_status_progress);
        iconView = panel.findViewById(R.id.iv_status_icon);
        hintView = panel.findViewById(R.id.tv_status_text);
        // The lambda reads the field at tap time, so it always uses the listener set by the latest
        // show call.
        panel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetry(this);
            }
        });
        addView(panel);
    }

    public void showLoading(CharSequence hint) {
        ensurePanel();
        progressView.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        hintView.setText(hint);
        // Clearing the listener means a tap during loading does nothing.
        listener = null;
        panel.setVisibility(VISIBLE);
        // Brings the panel above children added after it, so it stays on top.
        panel.bringToFront();
    }

    public void showHint(@DrawableRes int icon, CharSequence hint, OnRetryListener listener) {
        ensurePanel();
        progressView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(icon);
        hintView.setText(hint);
        this.listener = listener;
        panel.setVisibility(VISIBLE);
        panel.bringToFront();
    }

    public void hide() {
        if (panel != null) {
            // Before any show call there is no panel, and hide does nothing.
            panel.setVisibility(GONE);
        }
    }

    public boolean isShow() {
        return panel != null && panel.getVisibility() == VISIBLE;
    }

    public CharSequence getHint() {
        // Null until ensurePanel has run.
        return hintView == null ? null : hintView.getText();
    }

    public interface OnRetryListener {
        void onRetry(StatusLayout layout);
    }
}
