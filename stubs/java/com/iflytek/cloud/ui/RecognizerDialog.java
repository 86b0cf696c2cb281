// Stand-in for the iFlytek speech SDK (not served): only the members this app calls.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog extends Dialog {
    /**
     * The init listener is never called here, unlike the real dialog.
     */
    public RecognizerDialog(Context context, InitListener listener) {
        super(context);
    }
}
