/*
 * Shows a half-screen dialog that lists the replies under one parent record and lets the user post
 * a new reply. The builder's init sets up the list binding and a paging refresh layout whose
 * refresh queries "crazy_xy_records" for rows of type "0" with a matching parentId. setParent
 * stores the parent and record ids and starts the first load, so rows appear only after it is
 * called. Send builds a record from MyGlobal.userBean and the typed text, saves it in the
 * background, reports it to the listener and closes the dialog.
 */
package com.ralvavia.lookmovieenglish.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.view.SimpleDraweeView
import com.hjq.base.BaseDialog
import com.hjq.widget.view.ClearEditText
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.SingleClick
import com.ralvavia.lookmovieenglish.other.DateUtils
import com.ralvavia.lookmovieenglish.other.MyGlobal

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 *    desc   : 回复评论对话框
 */
class HfDialog {

    /**
     * Chainable builder; every setter returns this, and its onClick handles both the close and the
     * send buttons.
     */
    class Builder(context: Context) : BaseDialog.Builder<Builder>(context),
        View.OnClickListener {

        /** 点击监听器  */
        private var listener: OnListener? = null

        /** 是否自动关闭对话框 */
        private var autoDismiss = true

        /** 标题栏  */
        private val titleView: TextView? by lazy { findViewById(R.id.tv_hf_title) }

        /** 关闭按钮  */
        private val closeView: ImageView? by lazy { findViewById(R.id.iv_hf_close) }

        /** 发送按钮  */
        internal val ivSend: ImageView? by lazy { findViewById(R.id.iv_send) }

        /** 进度圈  */
        internal val pbLoading: ProgressBar? by lazy { findViewById(R.id.pb_loading) }

        /** 回复输入框  */
        private val etHf: ClearEditText? by lazy { findViewById(R.id.et_hf) }

        /**
         * Internal so other code can reach the paging layout that drives every query in this
         * dialog.
         */
        internal val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_hf_refresh) }

        /** 列表控件  */
        private val recyclerView:RecyclerView? by lazy { findViewById(R.id.rv_hf_list) }


        /**
         * Used both as the query limit and as the skip step per page; it is read with !!, so it
         * must stay non-null.
         */
        private var pageSize:Int? = 200
        private var page:Int?  = 1

        private var parentId:String? = ""
        /**
         * Not used for querying; it is only copied into the xy_objectId field of each reply sent
         * from this dialog.
         */
        private var xyObjectId:String = ""




        init {
            setContentView(R.layout.hf_dialog)
            // Half the screen height in pixels, e.g. 1000 on a 2000-pixel-tall display.
            setHeight(getResources().getDisplayMetrics().heightPixels / 2)
            setCancelable(true)
            // Routes both buttons to onClick, where they are told apart by identity.
            setOnClickListener(closeView, ivSend)

            recyclerView?.linear()?.setup {
                addType<LCObject> { R.layout.item_xy_record_hf }
                onBind {
                    // Content that trims to nothing hides the view instead of leaving an empty gap
                    // in the row.
                    if (!getModel<LCObject>().getString("content").trim().equals("")) {
                        findView<TextView>(R.id.tvContent)?.setVisibility(View.VISIBLE)
                        findView<TextView>(R.id.tvContent)?.setText(getModel<LCObject>().getString("content"))
                    } else {
                        findView<TextView>(R.id.tvContent)?.setVisibility(View.GONE)
                    }

                    val tvName = findView<TextView>(R.id.tvName);
                    tvName.setText(getModel<LCObject>().getString("name"))


                    val tvTime = findView<TextView>(R.id.tvTime);
                    // The row's creation time is formatted by DateUtils.Util.showTime before
                    // display.
                    tvTime.setText(DateUtils.Util.showTime(getModel<LCObject>().getCreatedAt(), null))

                    //加载头像
                    val avatarView =
                        findView<SimpleDraweeView>(R.id.s_image_icon);
                    // The avatar comes straight from the row's iconUrl field.
                    avatarView.setImageURI(getModel<LCObject>().getString("iconUrl"))
                }
            }

            // Runs on autoRefresh from setParent and again on each pull-to-refresh or load-more.
            refreshLayout?.onRefresh {
                val query = LCQuery<LCObject>("crazy_xy_records");
                query.whereEqualTo("parentId",parentId)
                query.whereEqualTo("type","0")
                query.setLimit(pageSize!!)
                // The layout's index is 1 on a refresh and raised by each page, so a refresh loads
                // the first 200 replies and a load-more the next 200.
                query.setSkip((index - 1) * pageSize!!)
                query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(lcObjects: List<LCObject>) {
                        // Each fetched page is handed to the layout's addData.
                        addData(lcObjects)
                    }

                    override fun onError(e: Throwable) {
                        // force = true puts the layout in its error state even if rows are already
                        // shown.
                        refreshLayout?.showError(force = true);
                    }

                    override fun onComplete() {
                    }
                })
            }



        }

        fun setTitle(id: Int): Builder {
            return setTitle(getString(id))
        }

        fun setTitle(title: CharSequence?): Builder {
            if(titleView!= null) {
                titleView!!.setText(title)
            }
            return this
        }

        /**
         * Call this after construction: autoRefresh runs the query immediately, using the parentId
         * stored here.
         */
        fun setParent(parentId: String?, xyObjectId:String): Builder {
            this.parentId = parentId
            this.xyObjectId = xyObjectId

            refreshLayout?.autoRefresh()

            return this
        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        /**
         * 设置点击监听
         */
        fun setListener(listener:OnListener?) : Builder{
            this.listener = listener
            return this;
        }

        @SingleClick
        override fun onClick(view: View) {
            if (view === closeView) {
                if (autoDismiss) {
                    dismiss()
                }
                if (listener != null) {
                    listener!!.onCancel(dialog)
                }
            }

            if (view === ivSend) {
                // An empty field does nothing; the length check counts spaces, so a field holding
                // only spaces is still sent.
                if (etHf?.length() == 0) {

                } else {
                    // The send icon gives way to the spinner until the save reports back.
                    ivSend?.visibility = View.INVISIBLE
                    pbLoading?.visibility = View.VISIBLE

                    val  record =  LCObject("crazy_xy_records");
                    // Author fields come from the global user bean, so the reply carries whoever
                    // is signed in at send time.
                    record.put("home_town",MyGlobal.userBean?.home_town)
                    record.put("iconUrl",MyGlobal.userBean?.iconurl)
                    record.put("name",MyGlobal.userBean?.name)
                    record.put("jxh",MyGlobal.userBean?.jxh)
                    record.put("parentId",parentId)
                    record.put("content",etHf?.getText().toString())
                    // Type "0" with this parentId matches the refresh query, so the new reply
                    // shows up on the next load.
                    record.put("type","0")
                    record.put("user_objectId",MyGlobal.userBean?.object_id)
                    record.put("unionid",MyGlobal.userBean?.unoinid)
                    record.put("xy_objectId",xyObjectId)
                    record.saveInBackground().subscribe(object : Observer<LCObject> {
                        override fun onSubscribe(d: Disposable) {}
                        // On failure the spinner is reset and the dialog stays open with the typed
                        // reply, so it can be sent again.
                        override fun onError(e: Throwable) {
                            ivSend?.visibility = View.VISIBLE
                            pbLoading?.visibility = View.INVISIBLE

                        }
                        // Resets the button and spinner the same way the error and success paths
                        // do.
                        override fun onComplete() {
                            ivSend?.visibility = View.VISIBLE
                            pbLoading?.visibility = View.INVISIBLE

                        }

                        // On success the listener gets the saved object, then the dialog closes
                        // whether or not autoDismiss is set.
                        override fun onNext(lcObject: LCObject) {

                            ivSend?.visibility = View.VISIBLE
                            pbLoading?.visibility = View.INVISIBLE

                            if (listener != null) {
                                listener!!.onSendHfCompleted(dialog,lcObject)
                            }
                            dismiss()
                        }
                    })


                }
            }
        }
    }

    /**
     * onCancel has an empty default body, so implementers must provide only onSendHfCompleted.
     */
    interface OnListener {
        /**
         * 回复评论成功
         *
         * @param dialog           对话框
         */
        fun onSendHfCompleted(dialog: BaseDialog?, lcObject: LCObject)

        /**
         * 点击取消
         *
         * @param dialog           对话框
         */
        fun onCancel(dialog: BaseDialog?) {}
    }


}
