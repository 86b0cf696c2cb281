/*
 * Default toast methods that hand text or a string resource id straight to ToastUtils.
 */
package com.ralvavia.lookmovieenglish.action;

import androidx.annotation.StringRes;

import com.hjq.toast.ToastUtils;

/** Toasts from screens (any thread). */
public interface ToastAction {

    default void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    default void toast(@StringRes int id) {
        ToastUtils.show(id);
    }
}
