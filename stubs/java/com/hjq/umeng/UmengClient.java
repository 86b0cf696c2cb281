// Stand-in for the Umeng social login module com.hjq.umeng (not served): only the members this app calls.
// There is no QQ or WeChat here: a login reports onCancel, unless a test has put a user in
// signedInUser, which is then reported through onSucceed. Answers are posted on the main thread.
package com.hjq.umeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class UmengClient {
    /** The user a login gives back; null (the default) means the user cancels every login. */
    public static volatile UmengLogin.LoginData signedInUser;

    private UmengClient() {
    }

    /** Nothing to set up: there is no Umeng service here. */
    public static void init(Application application, boolean logEnable) {
    }

    public static void login(Activity activity, Platform platform, UmengLogin.OnLoginListener listener) {
        if (listener == null) {
            return;
        }
        UmengLogin.LoginData user = signedInUser;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (user != null) {
                listener.onSucceed(platform, user);
            } else {
                listener.onCancel(platform);
            }
        });
    }

    /**
     * An empty body here, whereas the real module passes the result on to the Umeng SDK to finish
     * the login.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Whether the platform's own app (QQ or WeChat) is installed. */
    public static boolean isAppInstalled(Context context, Platform platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
