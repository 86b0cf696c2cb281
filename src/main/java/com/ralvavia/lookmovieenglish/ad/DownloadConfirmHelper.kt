package com.ralvavia.lookmovieenglish.ad

import android.app.AlertDialog
import com.qq.e.comm.compliance.DownloadConfirmListener

/**
 * Whether ads that download an app ask through the app's own dialog (USE_CUSTOM_DIALOG), and the
 * listener that shows it: the user confirms or cancels the download.
 */
object DownloadConfirmHelper {
    const val USE_CUSTOM_DIALOG = false

    @JvmField
    val DOWNLOAD_CONFIRM_LISTENER = DownloadConfirmListener { activity, _, infoUrl, callBack ->
        if (activity == null || activity.isFinishing) {
            // A gone or finishing activity can't show a dialog, so the download is cancelled
            // rather than left waiting.
            callBack?.onCancel()
            return@DownloadConfirmListener
        }
        // Each way out calls back once: the confirm button, the cancel button, or a back press or
        // outside touch.
        AlertDialog.Builder(activity)
            .setTitle("下载确认")
            .setMessage(if (infoUrl.isNullOrEmpty()) "确定下载该应用吗？" else "确定下载该应用吗？\n$infoUrl")
            .setPositiveButton("下载") { _, _ -> callBack?.onConfirm() }
            .setNegativeButton("取消") { _, _ -> callBack?.onCancel() }
            .setOnCancelListener { callBack?.onCancel() }
            .show()
    }
}
