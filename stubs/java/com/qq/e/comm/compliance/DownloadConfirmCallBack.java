// Stand-in for the GDT ad SDK (not served): only the members this app calls.
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
