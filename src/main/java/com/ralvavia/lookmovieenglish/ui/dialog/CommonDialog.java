/*
 * Builds a generic dialog shell from the common_dialog layout at 80% of the screen width, holding
 * a title, a container for a body view, and cancel and confirm buttons. Subclasses declare
 * themselves as B, so every chained setter returns the subclass type. They insert their body with
 * setCustomView and handle the button clicks themselves, calling autoDismiss so callers can keep
 * the dialog open. The line between the buttons follows their visibility: it shows only while both
 * buttons are visible.
 */
package com.ralvavia.lookmovieenglish.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.hjq.base.BaseDialog;
import com.ralvavia.lookmovieenglish.R;

/** A dialog frame: a title, a custom view, and cancel and confirm buttons. */
public final class CommonDialog {

    private CommonDialog() {}

    /**
     * The unchecked (B) this casts hold because each subclass passes its own type as B, as
     * MessageDialog.Builder does.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        /**
         * True by default, so a button press closes the dialog unless a caller opts out.
         */
        private boolean autoDismiss = true;

        private final ViewGroup containerLayout;
        private final TextView titleView;
        private final TextView cancelView;
        private final View lineView;
        private final TextView confirmView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.common_dialog);
            // For example, a 1080 px wide screen gives an 864 px dialog.
            setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8f));
            containerLayout = findViewById(R.id.ll_ui_container);
            titleView = findViewById(R.id.tv_ui_title);
            cancelView = findViewById(R.id.tv_ui_cancel);
            lineView = findViewById(R.id.v_ui_line);
            confirmView = findViewById(R.id.tv_ui_confirm);
            // Hands both buttons to the base builder's click handling; MessageDialog.onClick then
            // tells them apart by id.
            setOnClickListener(cancelView, confirmView);
        }

        /** Puts the given layout between the title and the buttons. */
        public B setCustomView(@LayoutRes int id) {
            // Inflating with the container as parent but not attached gives the view the
            // container's layout params without adding it twice.
            View view = LayoutInflater.from(getContext()).inflate(id, containerLayout, false);
            // Index 1 puts the view right after the container's first child; a second call lands
            // before the earlier custom view.
            containerLayout.addView(view, 1);
            return (B) this;
        }

        public B setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public B setTitle(CharSequence text) {
            titleView.setText(text);
            // A null or empty title hides the title view instead of leaving a blank row.
            titleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        /** An empty text hides the cancel button. */
        public B setCancel(CharSequence text) {
            cancelView.setText(text);
            cancelView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            // Called after the visibility change so the divider reflects the new state.
            updateLine();
            return (B) this;
        }

        public B setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        /** An empty text hides the confirm button. */
        public B setConfirm(CharSequence text) {
            confirmView.setText(text);
            confirmView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            updateLine();
            return (B) this;
        }

        /** Whether a button press closes the dialog (see {@link #autoDismiss()}). */
        public B setAutoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return (B) this;
        }

        /** Closes the dialog unless auto-dismiss was turned off. */
        public void autoDismiss() {
            if (autoDismiss) {
                dismiss();
            }
        }

        /**
         * For example, setCancel("") hides cancel, so the line is hidden too, even though confirm
         * still shows.
         */
        private void updateLine() {
            boolean both = cancelView.getVisibility() == View.VISIBLE
                    && confirmView.getVisibility() == View.VISIBLE;
            lineView.setVisibility(both ? View.VISIBLE : View.GONE);
        }
    }
}
