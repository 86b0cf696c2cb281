/*
 * Fills the CommonDialog shell with a message text and preset confirm and cancel labels. Confirm
 * and cancel clicks are told apart by view id. Each calls autoDismiss first and then the matching
 * OnListener method, when a listener is set.
 */
package com.ralvavia.lookmovieenglish.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;


import com.hjq.base.BaseDialog;
import com.ralvavia.lookmovieenglish.R;

/** A question with cancel and confirm. */
public final class MessageDialog {

    private MessageDialog() {}

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final TextView messageView;
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            // The body must be inflated first, because the message view exists only after
            // setCustomView adds it.
            setCustomView(R.layout.message_dialog);
            messageView = findViewById(R.id.tv_message_message);
            // Both default labels are non-empty, so both buttons and the line between them start
            // out visible.
            setConfirm(R.string.base_dialog_confirm);
            setCancel(R.string.base_dialog_cancel);
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            messageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_ui_confirm) {
                // autoDismiss, not dismiss, so setAutoDismiss(false) keeps the dialog open while
                // the listener runs.
                autoDismiss();
                if (listener != null) {
                    listener.onConfirm(getDialog());
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss();
                if (listener != null) {
                    listener.onCancel(getDialog());
                }
            }
        }
    }

    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        default void onCancel(BaseDialog dialog) {}
    }
}
