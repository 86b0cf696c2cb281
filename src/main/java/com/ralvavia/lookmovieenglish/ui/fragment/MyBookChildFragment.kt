/*
 * Shows the word books stored in the local SQLite "book" table as a refreshable list, and lets the
 * user pick one to study or delete one. The refresh callback reads every row through getMyBook and
 * binds each BookBean to an item with its name, counts, progress and cover, which showThumb loads
 * through Fresco. Tapping a card opens getWordBook's dialog, which downloads the book's JSON word
 * list, swaps it into the "word" table in one transaction, and then hands off to selectBook on the
 * main thread. selectBook clears the "selected" flag on all rows, marks the chosen book "y"
 * (inserting it first when findBook finds no row), and keeps the choice in MyGlobal.bookBean.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.androidx.wiget.RadiusProgressView
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.widget.view.DrawableTextView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.bean.BookBean
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.dialog.MessageDialog
import android.view.View
import java.io.IOException
import java.util.ArrayList
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyBookChildFragment : TitleBarFragment<AppActivity>() {
    private var category: String? = "我的"
    /**
     * Resolved lazily on first use, so it must not be touched before the fragment's view exists;
     * initView, the delete dialog and initData all go through it.
     */
    internal val refreshLayout: PageRefreshLayout? by lazy {
        findViewById<PageRefreshLayout>(R.id.rl_book_refresh)
    }
    private val recyclerView: RecyclerView? by lazy {
        findViewById<RecyclerView>(R.id.rv_book_list)
    }

    companion object {
        @Log
        fun newInstance(category: String): MyBookChildFragment {
            val fragment = MyBookChildFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_BOOK_CATEGORY, category)
            fragment.arguments = bundle
            return fragment
        }

        private const val INTENT_BOOK_CATEGORY = "category"
    }

    override fun initView() {
        recyclerView?.linear()?.setup {
            addType<BookBean>(R.layout.item_mybook)
            // For a row with total 3000 and learned 150, the item shows "3000词" and a progress
            // view at 150 of 3000; the !! calls assume both counts are set, which they are for
            // rows built by getMyBook because getLong always returns a value.
            onBind {
                findView<AppCompatTextView>(R.id.tv_name).text = getModel<BookBean>().name
                findView<DrawableTextView>(R.id.tv_learned_count).text = getModel<BookBean>().learned.toString()
                findView<AppCompatTextView>(R.id.tv_total).text = getModel<BookBean>().total.toString() + "词"
                findView<RadiusProgressView>(R.id.rpv_word).setMax(getModel<BookBean>().total!!.toInt())
                findView<RadiusProgressView>(R.id.rpv_word).setProgress(getModel<BookBean>().learned!!.toInt())
                showThumb(findView(R.id.image_cover), getModel<BookBean>().imageUrl, 100f, 100f)
                // Only the row whose selected column is "y" shows the current-book label;
                // INVISIBLE rather than GONE keeps the item layout the same for every row.
                if (getModel<BookBean>().selected == "y") {
                    findView<AppCompatTextView>(R.id.tv_curr).setVisibility(View.VISIBLE);
                } else {
                    findView<AppCompatTextView>(R.id.tv_curr).setVisibility(View.INVISIBLE);
                }
            }
            onClick(R.id.cv_container) {
                getWordBook(getModel())
            }
            onClick(R.id.btn_delete) {
                // The current book cannot be deleted, so the "y" row that selectBook keeps is never
                // removed here.
                if (getModel<BookBean>().selected == "y") {
                    toast("无法删除正在学的词书")
                } else {
                    MessageDialog.Builder(getAttachActivity()!!)
                        .setTitle("提示")
                        .setMessage("确定删除该词书？")
                        // 确定按钮文本
                        .setConfirm(getString(R.string.common_confirm))
                        .setCancel(getString(R.string.common_cancel))
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                // Deletes by object_id, so every stored row with that id goes; the
                                // refresh that follows reloads the list from the table, so the
                                // removed item disappears.
                                MyGlobal.db?.delete("book", "object_id=?", arrayOf(getModel<BookBean?>()?.objectId))
                                refreshLayout?.autoRefresh()
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                            }

                        })
                        .show()
                }
            }
        }
        refreshLayout?.onRefresh {
            // The whole table is read in one go, and the false result tells the refresh layout
            // that there is no further page to load.
            addData(getMyBook()) { false }
        }
    }

    override fun initData() {
        category = getString(INTENT_BOOK_CATEGORY)
        // Triggers the onRefresh callback set in initView, so initView must have run first for the
        // list to fill.
        refreshLayout?.autoRefresh()
    }

    /**
     * Reads every row of "book" in query order with no filter; an empty table makes moveToFirst
     * false and yields an empty list.
     */
    fun getMyBook(): ArrayList<BookBean> {
        var myBooks: ArrayList<BookBean> = ArrayList()
        var cursor = MyGlobal.db?.query("book", null, null, null, null, null, null)
        if (cursor!!.moveToFirst()) {
            do {
                val book = BookBean(
                    cursor.getString(cursor.getColumnIndex("object_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("json_url")),
                    cursor.getString(cursor.getColumnIndex("image_url")),
                    cursor.getString(cursor.getColumnIndex("selected")),
                    cursor.getString(cursor.getColumnIndex("tags")),
                    cursor.getLong(cursor.getColumnIndex("per")),
                    cursor.getLong(cursor.getColumnIndex("learned")),
                    cursor.getLong(cursor.getColumnIndex("total"))
                )
                myBooks.add(book)
            } while (cursor.moveToNext())
        }
        return myBooks
    }

    /**
     * The query is keyed by object_id; if several rows match, the loop overwrites book each time,
     * so the last row read wins.
     */
    fun findBook(objectId: String?): BookBean? {
        var book: BookBean? = null
        val cursor: Cursor? = MyGlobal.db?.query("book", null, "object_id=?", arrayOf(objectId.toString()), null, null, null)
        // When no row matches, the result stays null, which selectBook takes to mean the book is not
        // stored yet.
        var count : Int = cursor!!.count
        if (count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    book = BookBean(
                        cursor.getString(cursor.getColumnIndex("object_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("json_url")),
                        cursor.getString(cursor.getColumnIndex("image_url")),
                        cursor.getString(cursor.getColumnIndex("selected")),
                        cursor.getString(cursor.getColumnIndex("tags")),
                        cursor.getLong(cursor.getColumnIndex("per")),
                        cursor.getLong(cursor.getColumnIndex("learned")),
                        cursor.getLong(cursor.getColumnIndex("total"))
                    )
                } while (cursor.moveToNext())
            }
        }
        return book
    }

    fun getWordBook(bookBean: BookBean?) {
        // The dialog cannot be dismissed by touching outside or pressing back, so it stays up
        // until the download finishes or the user presses cancel.
        BaseDialog.Builder<BaseDialog.Builder<*>>(getAttachActivity()!!)
            // 设置点击外部不会被取消
            .setCanceledOnTouchOutside(false)
            // 设置点击返回键不会被取消
            .setCancelable(false)
            .setContentView(R.layout.custom_dialog_word)
            .setText(R.id.tv_title, bookBean?.name)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setOnClickListener(R.id.btn_confirm) { dialog, view: Button ->
                var rpv: RadiusProgressView = dialog?.findViewById<RadiusProgressView>(R.id.rpv_word)!!
                var tvContent: AppCompatTextView = dialog?.findViewById<AppCompatTextView>(R.id.tv_content)!!
                var tvTips: AppCompatTextView = dialog?.findViewById<AppCompatTextView>(R.id.tv_tips)!!
                // Pressing confirm swaps the tips text for the progress view and content text that
                // track the download.
                rpv.visibility = View.VISIBLE
                tvContent.visibility = View.VISIBLE
                tvTips.visibility = View.GONE
                val okHttpClient = OkHttpClient()
                val request: Request.Builder = Request.Builder()
                Thread(Runnable {
                    // enqueue runs the request asynchronously and reports to the callback below;
                    // the URL comes from the chosen book's jsonUrl.
                    okHttpClient.newCall(request.url(bookBean?.jsonUrl!!).build())
                        .enqueue(object : okhttp3.Callback {
                            override fun onFailure(call: okhttp3.Call, e: IOException) {
                                toast("错误：" + e.message)
                            }

                            // This runs on an OkHttp worker thread, not the main thread, so the
                            // progress view, the book choice and the dialog go to the main thread.
                            override fun onResponse(call: okhttp3.Call, response: Response) {
                                val responseData = response.body!!.string()
                                response.body!!.close()
                                // An error status or a body that is no JSON list fails as
                                // onFailure does, and the stored words stay.
                                if (!response.isSuccessful) { toast("错误：" + response.code); return }
                                val jsonArray = try { JSONArray(responseData) } catch (e: JSONException) { toast("错误：" + e.message); return }
                                // The maximum is the last index, so for 50 words max is 49 and the
                                // loop's final setProgress(49) fills the bar.
                                getAttachActivity()?.runOnUiThread { rpv.setMax(jsonArray.length() - 1) }
                                // Everything up to setTransactionSuccessful is one transaction, so
                                // the delete and all inserts are committed together;
                                // endTransaction without that call would roll them back.
                                MyGlobal.db?.beginTransaction();  //手动管理及提高批量插入速度
                                // The words of the book studied so far go only now that the new
                                // list has come, in the same transaction.
                                MyGlobal.db?.delete("word", null, null)
                                val insertStatement: SQLiteStatement? =
                                    MyGlobal.db?.compileStatement("insert into word (en,cn,name) values (?,?,?)")
                                // Each element must be a JSON object with "word" and "des"
                                // strings; they fill en and cn, and name ties every row to the
                                // chosen book. An empty array skips the loop and gives selectBook
                                // a total of 0.
                                for (i in 0..(jsonArray.length()-1)) {
                                    var jsonObject: JSONObject = jsonArray[i] as JSONObject
                                    //substitute ? value
                                    insertStatement?.bindString(1, jsonObject.getString("word"))
                                    insertStatement?.bindString(2, jsonObject.getString("des"))
                                    insertStatement?.bindString(3, bookBean?.name)
                                    insertStatement?.execute()
                                    // One compiled statement is reused for every row; clearing its
                                    // bindings after each execute starts the next row with no
                                    // values left over.
                                    insertStatement?.clearBindings()
                                    // Posts one progress update to the main thread per word, since
                                    // the view cannot be changed from this thread.
                                    getAttachActivity()?.runOnUiThread { rpv.setProgress(i) }
                                }
                                MyGlobal.db?.setTransactionSuccessful()
                                MyGlobal.db?.endTransaction()
                                // Runs only after the commit, so the book is marked selected only
                                // once its words are stored, and the dialog closes at the same
                                // time.
                                getAttachActivity()?.runOnUiThread {
                                    selectBook(bookBean, jsonArray.length().toLong())
                                    dialog?.dismiss()
                                }
                            }
                        })
                }).start()
            }
            .setOnClickListener(R.id.btn_cancel) { dialog, view: View ->
                dialog?.dismiss()
            }
            .show()
    }

    /**
     * Uses the stored row when one exists, so its learned and per values stay; otherwise it stores
     * the downloaded bean as a new row.
     */
    fun selectBook(bookBean: BookBean?, total: Long?) {
        MyGlobal.bookBean = findBook(bookBean?.objectId)
        if (MyGlobal.bookBean != null) {
            var values = ContentValues()
            values.put("selected", "y")
            var closeValues = ContentValues()
            closeValues.put("selected", "n")
            // Clearing every row before marking this one matters: in the opposite order the
            // blanket "n" update would also clear the book just chosen.
            MyGlobal.db?.update("book", closeValues, null, null)
            MyGlobal.db?.update("book", values, "object_id=?", arrayOf(bookBean?.objectId))
            // The row was read before the update, so its in-memory copy is set to "y" by hand to
            // match the table.
            MyGlobal.bookBean?.selected = "y"
        } else {
            var closeValues = ContentValues()
            closeValues.put("selected", "n")
            MyGlobal.db?.update("book", closeValues, null, null)
            var values = ContentValues()
            values.put("object_id", bookBean?.objectId)
            values.put("name", bookBean?.name)
            values.put("json_url", bookBean?.jsonUrl)
            values.put("image_url", bookBean?.imageUrl)
            values.put("selected", "y")
            values.put("tags", bookBean?.tags)
            // A new book starts with per at 20, learned at 0 and total equal to the number of
            // words just downloaded.
            values.put("per", 20)
            values.put("learned", 0)
            values.put("total", total)
            MyGlobal.db?.insert("book", null, values)
            MyGlobal.bookBean = bookBean
        }
        // Shows the book's name as confirmation, then calls the base fragment's finish().
        toast(bookBean?.name)
        finish()
    }

    /**
     * 加载缩略图
     * @param url 地址
     * @param resizeWidthDp 宽
     * @param resizeHeightDp 高
     */
    fun showThumb(draweeView: SimpleDraweeView?, url: String?, resizeWidthDp: Float, resizeHeightDp: Float) {
        // A null or empty URL leaves the view as it is, and so does a null view.
        if (url == null || "" == url) {
            return
        }
        val draweeView = draweeView ?: return
        // The decoded bitmap is limited to the dp sizes converted by DensityUtil.dip2px, so a 100
        // by 100 dp cover is not decoded at the full size of the source image.
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(ResizeOptions(
                DensityUtil.dip2px(draweeView.getContext(), resizeWidthDp),
                DensityUtil.dip2px(draweeView.getContext(), resizeHeightDp)))
            .build()
        val controller: AbstractDraweeController<*, *> = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setOldController(draweeView.getController())
            .setControllerListener(BaseControllerListener<Any?>())
            .build()
        draweeView.setController(controller)
    }

    override fun isStatusBarEnabled(): Boolean {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled()
    }

    override fun getLayoutId(): Int {
        // The layout must contain rl_book_refresh and rv_book_list, which the lazy views look up.
        return R.layout.mybook_child_fragment
    }
}
