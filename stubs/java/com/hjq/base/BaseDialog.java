// Stand-in for the com.hjq.base library (not served): only the members this app calls.
package com.hjq.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.base.action.ResourcesAction;

/** A dialog built by {@link Builder} around a content view. */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        // Theme id 0 gives the context's default dialog theme in this stub, while the library's
        // dialog falls back to its own base dialog theme.
        this(context, 0);
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /** A click on a view of the dialog, with the dialog it belongs to. */
    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements ResourcesAction, ClickAction {

        private final Context context;
        private BaseDialog dialog;
        private View contentView;
        private ViewGroup.LayoutParams contentParams;
        private int animStyle = AnimAction.ANIM_DEFAULT;
        private int gravity = Gravity.CENTER;
        private int width;
        private int height;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private final SparseArray<OnClickListener<? extends View>> clickArray = new SparseArray<>();

        public Builder(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }

        public B setContentView(@LayoutRes int id) {
            return setContentView(LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
        }

        public B setContentView(View view) {
            contentView = view;
            contentParams = view.getLayoutParams();
            if (dialog != null) {
                dialog.setContentView(view);
            }
            return (B) this;
        }

        @Override
        public <V extends View> V findViewById(@IdRes int id) {
            if (contentView == null) {
                throw new IllegalStateException("setContentView has not been called");
            }
            return contentView.findViewById(id);
        }

        public B setText(@IdRes int id, CharSequence text) {
            TextView view = findViewById(id);
            view.setText(text);
            return (B) this;
        }

        public <V extends View> B setOnClickListener(@IdRes int id, OnClickListener<V> listener) {
            clickArray.put(id, listener);
            if (dialog != null) {
                bindDialogClick(id, listener);
            }
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int id) {
            animStyle = id;
            if (dialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            if (dialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setWidth(int width) {
            this.width = width;
            if (dialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setHeight(int height) {
            this.height = height;
            if (dialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(cancel);
            }
            return (B) this;
        }

        public BaseDialog create() {
            if (contentView == null) {
                throw new IllegalArgumentException("setContentView has not been called");
            }
            dialog = new BaseDialog(context);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            applyWindow();
            for (int i = 0; i < clickArray.size(); i++) {
                bindDialogClick(clickArray.keyAt(i), clickArray.valueAt(i));
            }
            return dialog;
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void show() {
            if (dialog == null) {
                create();
            }
            dialog.show();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return dialog;
        }

        private void bindDialogClick(int id, OnClickListener<? extends View> listener) {
            View view = contentView.findViewById(id);
            if (view != null) {
                OnClickListener<View> l = (OnClickListener<View>) listener;
                view.setOnClickListener(v -> l.onClick(dialog, v));
            }
        }

        private void applyWindow() {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            ViewGroup.LayoutParams own = contentParams;
            params.width = width != 0 ? width : own != null && own.width != 0 ? own.width
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = height != 0 ? height : own != null && own.height != 0 ? own.height
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = gravity;
            if (animStyle != AnimAction.ANIM_DEFAULT) {
                params.windowAnimations = animStyle;
            }
            window.setAttributes(params);
        }
    }
}
