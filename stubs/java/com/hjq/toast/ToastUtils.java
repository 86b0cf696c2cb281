// Stand-in for the com.hjq.toast library (not served): only the members this app calls.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/** Shows one Android toast at a time, from any thread. */
public final class ToastUtils {

    private static Application application;
    private static Toast toast;

    private ToastUtils() {}

    public static void init(Application app) {
        application = app;
    }

    public static void show(@StringRes int id) {
        checkInit();
        show(application.getResources().getText(id));
    }

    public static void show(CharSequence text) {
        checkInit();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable showing = () -> {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showing.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showing);
        }
    }

    private static void checkInit() {
        if (application == null) {
            throw new IllegalStateException("ToastUtils.init(Application) has not been called");
        }
    }
}
