/*
 * Intercepts setScrimsShown to remember the last state passed through it. The listener is told
 * only when that state changes, so repeated calls with the same value stay silent. The stored
 * state starts as false, so a first call with false reports nothing.
 */
package com.ralvavia.lookmovieenglish.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/** A CollapsingToolbarLayout that reports when its scrim appears or goes. */
public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private OnScrimsListener listener;
    private boolean scrimsShown;

    public XCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, animate);
        // The state is compared after super runs, so the listener sees a layout whose scrim state
        // has already been applied.
        if (scrimsShown != shown) {
            scrimsShown = shown;
            if (listener != null) {
                listener.onScrimsStateChange(this, shown);
            }
        }
    }

    /**
     * Returns the last value that passed through setScrimsShown, false before any call.
     */
    public boolean isScrimsShown() {
        return scrimsShown;
    }

    public void setOnScrimsListener(OnScrimsListener listener) {
        this.listener = listener;
    }

    public interface OnScrimsListener {
        void onScrimsStateChange(XCollapsingToolbarLayout layout, boolean shown);
    }
}
