/*
 * Builds a waiting dialog from the wait_dialog layout that stays up when the user taps outside it.
 * Its optional message is hidden when empty.
 */
package com.ralvavia.lookmovieenglish.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;


import com.hjq.base.BaseDialog;
import com.ralvavia.lookmovieenglish.R;

/** A spinner with an optional message, shown while work runs. */
public final class WaitDialog {

    private WaitDialog() {}

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView messageView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.wait_dialog);
            // Outside taps are ignored, so only code dismisses the dialog.
            setCanceledOnTouchOutside(false);
            messageView = findViewById(R.id.tv_wait_message);
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            // A null or empty message hides the text view.
            messageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }
    }
}
