/*
 * Wires the message dialog's buttons to the record screen: confirm calls uploadRecord, cancel
 * shows a toast, and both then dismiss the dialog.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import com.hjq.base.BaseDialog
import com.ralvavia.lookmovieenglish.ui.dialog.MessageDialog

class UploadDialogListener(private val activity: XyRecordActivity):MessageDialog.OnListener{
    override fun onConfirm(dialog: BaseDialog?) {
        activity.uploadRecord()
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        activity.toast("取消了")
        dialog?.dismiss()
    }
}
