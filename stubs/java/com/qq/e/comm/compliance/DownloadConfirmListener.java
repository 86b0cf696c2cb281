// Stand-in for the GDT ad SDK (not served): only the members this app calls.
package com.qq.e.comm.compliance;

import android.app.Activity;

/** Asked before an ad starts an app download; the app answers through the callback. */
public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
