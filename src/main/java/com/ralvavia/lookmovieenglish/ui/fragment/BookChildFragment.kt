/*
 * Lists word books from the cloud class "wcw_book" in a three-column grid, filtered by the
 * category passed in the arguments and, for some categories, by a tag chosen from a row of chips.
 * When a book is tapped and confirmed in a dialog, its word list is downloaded and stored in the
 * local SQLite "word" table, and the book is recorded as the selected row of the "book" table and
 * in MyGlobal.bookBean. initView wires the grid and the paging callbacks, and initData reads the
 * category, builds the chips and starts the first refresh. Chip clicks update tagList and tagText
 * and refresh again. category, tagText, page and tagList are shared by all of these steps.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.androidx.wiget.RadiusProgressView
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.flexbox.FlexboxLayout
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.bean.BookBean
import com.ralvavia.lookmovieenglish.bean.TagBean
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BookChildFragment : TitleBarFragment<AppActivity>() {

    /**
     * Each view is looked up once, on first access, and stays nullable, so every use goes through
     * a safe call.
     */
    private val flexBoxLayout: FlexboxLayout? by lazy { findViewById(R.id.fbl_tag) }
    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_book_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_book_list) }

    /**
     * initData replaces this default with the argument. A tagText of "全部" means no tag filter,
     * because both queries add the tag condition only when the text differs from it.
     */
    private var category: String? = "我的"
    private var tagText: String? = "全部"
    /**
     * Paging uses skip = pageSize * (page - 1). For example, page 3 skips 20 rows and asks for
     * rows 21 to 30.
     */
    private var pageSize = 10
    private var page = 1
    /**
     * Holds one TagBean per chip, in chip order. The chips are rebuilt from this list, so its
     * checked flags decide which chip is highlighted.
     */
    val tagList = ArrayList<TagBean>()

    companion object {
        // newInstance and initData both use this key, so the category written into the arguments
        // is the one read back.
        private const val INTENT_BOOK_CATEGORY = "category"
        // Puts the category into the arguments bundle instead of a field, so it is kept when the
        // system recreates the fragment.
        @Log
        fun newInstance(category: String): BookChildFragment {
            val bookChildFragment = BookChildFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_BOOK_CATEGORY, category)
            bookChildFragment.arguments = bundle
            return bookChildFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.book_child_fragment
    }

    override fun isStatusBarEnabled(): Boolean {
        // Returns the opposite of the base class's setting.
        return !super.isStatusBarEnabled()
    }

    override fun initView() {
        // Items are raw LCObjects bound to item_book. Tapping an item's container opens the
        // download dialog for that book.
        recyclerView?.grid(3)?.setup {
            addType<LCObject>(R.layout.item_book)
            onBind {
                findView<TextView>(R.id.tv_name).text = getModel<LCObject>().getString("name")
                findView<TextView>(R.id.tv_total).text = "${getModel<LCObject>().getInt("total")}词"
                // The cover is decoded at a 100 x 100 dp size, not at full resolution.
                showThumb(findView(R.id.image_cover),getModel<LCObject>().getString("image_url"),100f,100f)
            }
            onClick(R.id.fl_container) {
                getWordBook(getModel<LCObject>())
            }
        }

        // A refresh always restarts at page 1. The query is rebuilt on each call, so it reads the
        // current category and tagText, including a tag that was just clicked.
        refreshLayout?.onRefresh { page = 1
            var list = ArrayList<LCObject>()
            val query = LCQuery<LCObject>("wcw_book")
            query.whereEqualTo("category",category)
            if (tagText!="全部") query.whereContains("tags",tagText)
            query.limit = pageSize
            // With page = 1 this gives skip 0.
            query.skip = pageSize*(page-1)
            // Sorting newest-updated first gives a fixed order, so consecutive pages follow on
            // from each other.
            query.orderByDescending("updatedAt")
            // Results are collected in onNext and only handed to the layout in onComplete, so a
            // failed query adds no rows and shows the error state instead.
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(lcObjects: List<LCObject>) {
                    list.addAll(lcObjects)
                }
                override fun onError(e: Throwable) {
                    refreshLayout?.showError(null, true)
                }
                override fun onComplete() {
                    this@onRefresh.addData(list)
                }
            })
        }?.onLoadMore { page++
            var list = ArrayList<LCObject>()
            // page was already incremented, so the first load-more after a refresh asks for page
            // 2, which means skip 10.
            val query = LCQuery<LCObject>("wcw_book")
            query.whereEqualTo("category",category)
            if (tagText!="全部") query.whereContains("tags",tagText)
            query.limit = pageSize
            query.skip = pageSize*(page-1)
            query.orderByDescending("updatedAt")
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(lcObjects: List<LCObject>) {
                    list.addAll(lcObjects)
                }
                override fun onError(e: Throwable) {
                    // On failure the page goes back, so the next load-more asks for it again.
                    page--
                    refreshLayout?.finishLoadMore(false)
                }
                override fun onComplete() {
                    this@onLoadMore.addData(list)
                }
            })
        }

    }

    override fun initData() {
        // The category must be present in the arguments. If it is missing, category is null and
        // the !! calls below throw.
        category = getString(INTENT_BOOK_CATEGORY)
        // "我的" and "新概念" get no tag chips. Every other category builds them before the first
        // refresh.
        if(!category?.equals("我的")!! && !category?.equals("新概念")!!){
            initTag(category)
        }

        // autoRefresh runs the onRefresh block set up in initView, which loads page 1.
        refreshLayout?.autoRefresh()
    }

    /**
     * Chooses a fixed label list for the given category. The first label always comes from the
     * string resource, and the others are literal values matched against the "tags" field of the
     * query.
     */
    private fun initTag(type:String?){
        var labels : Array<String?>? = null
        if(type.equals("大学")){
            labels = arrayOfNulls<String>(7)
            labels[0] = getString(R.string.home_fy_top_all)
            labels[1] = "四级"
            labels[2] = "六级"
            labels[3] = "考研"
            labels[4] = "英专"
            labels[5] = "专升本"
            labels[6] = "成人自考"
        }else if(type.equals("高中")){
            labels = arrayOfNulls<String>(8)
            labels[0] = getString(R.string.home_fy_top_all)
            labels[1] = "高考"
            labels[2] = "人教版"
            labels[3] = "译林版"
            labels[4] = "外研社"
            labels[5] = "北师大"
            labels[6] = "牛津上海"
            labels[7] = "冀教版"
        }else if(type.equals("初中")){
            labels = arrayOfNulls<String>(10)
            labels[0] = getString(R.string.home_fy_top_all)
            labels[1] = "中考"
            labels[2] = "人教版"
            labels[3] = "译林版"
            labels[4] = "外研社"
            labels[5] = "仁爱版"
            labels[6] = "沪教版"
            labels[7] = "冀教版"
            labels[8] = "鲁教版"
            labels[9] = "北师大"
        }else if(type.equals("小学")){
            labels = arrayOfNulls<String>(15)
            labels[0] = getString(R.string.home_fy_top_all)
            labels[1] = "人教版"
            labels[2] = "译林版"
            labels[3] = "外研社"
            labels[4] = "北师大"
            labels[5] = "北京版"
            labels[6] = "沪教版"
            labels[7] = "冀教版"
            labels[8] = "闽教版"
            labels[9] = "湘少版"
            labels[10] = "小升初"
            labels[11] = "剑桥JOIN版"
            labels[12] = "鲁科版"
            labels[13] = "MSE"
            labels[14] = "剑桥少儿"
        }else if(type.equals("留学")){
            labels = arrayOfNulls<String>(6)
            labels[0] = getString(R.string.home_fy_top_all)
            labels[1] = "SAT"
            labels[2] = "雅思"
            labels[3] = "托福"
            labels[4] = "GRE"
            labels[5] = "GMAT"
        }else if(type.equals("职业")){
            labels = arrayOfNulls<String>(6)
            labels[0] = getString(R.string.home_fy_top_all)
            labels[1] = "托业"
            labels[2] = "商务"
            labels[3] = "医学"
            labels[4] = "计算机"
            labels[5] = "话题"
        }else if(type.equals("综合能力")){
            labels = arrayOfNulls<String>(6)
            labels[0] = getString(R.string.home_fy_top_all)
            labels[1] = "高频词"
            labels[2] = "完美之路"
            labels[3] = "医学"
            labels[4] = "计算机"
            labels[5] = "话题"
        }

        // Only the listed categories assign labels. Any other category that reaches this point
        // leaves labels null, and labels!! throws.
        for(i in labels!!.indices){
            // Only the first chip starts checked, which matches the unfiltered starting value of
            // tagText.
            if(i == 0){
                tagList.add(TagBean(labels[i],true))
            }else
                tagList.add(TagBean(labels[i],false))
        }

        tagList.forEach {
            flexBoxLayout?.addView(createNewFlexItemTextView(it))
        }
    }

    /**
     * Builds one chip. Its background shows the bean's checked flag, and a click makes this bean
     * the only checked one, redraws all chips, stores its text as the filter and reloads page 1.
     */
    private fun createNewFlexItemTextView(bean: TagBean): TextView {
        val textView = TextView(attachActivity)
        textView.gravity = Gravity.CENTER
        textView.text = bean.tagText
        textView.textSize = 15F
        textView.setTextColor(resources.getColor(R.color.black60))

        // checked must be non-null here, or the !! throws.
        if(bean.checked!!){
            textView.setBackgroundResource(R.drawable.word_bg_checked)
        }else{
            textView.setBackgroundResource(R.drawable.word_bg)
        }

        textView.setOnClickListener {
            bean.checked = true
            tagList.forEach {
                if(it!=bean)
                    it.checked = false
            }

            // The chips are redrawn before the reload starts, so the new highlight shows while the
            // query is running.
            checkLabel()
            // If the resource label on the first chip is not exactly "全部", choosing that chip
            // filters by that text instead of clearing the filter.
            tagText = bean.tagText
            refreshLayout?.autoRefresh()
        }

        // The padding is 6 dp on every side. At a density of 2.0 this is 12 px.
        val paddingV: Int = attachActivity?.let { Util.dpToPixel(it, 6) }!!
        val paddingH: Int = attachActivity?.let { Util.dpToPixel(it, 6) }!!
        ViewCompat.setPaddingRelative(textView, paddingH, paddingV, paddingH, paddingV)

        val layoutParams = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT,
            FlexboxLayout.LayoutParams.WRAP_CONTENT
        )

        val marginH: Int = attachActivity?.let { Util.dpToPixel(it, 4) }!!
        val marginV: Int = attachActivity?.let { Util.dpToPixel(it, 6) }!!
        // The chip gets a 4 dp side margin and a 6 dp top margin, with no bottom margin. Rows stay
        // apart because each chip carries its own top margin.
        layoutParams.setMargins(marginH, marginV, marginH, 0)
        textView.layoutParams = layoutParams
        return textView
    }

    private fun checkLabel(){
        // All chip views are thrown away and created again from tagList. Each click therefore
        // replaces the views and their listeners, and only the beans are kept.
        flexBoxLayout?.removeAllViews()


        tagList.forEach {
            flexBoxLayout?.addView(createNewFlexItemTextView(it))
        }
    }

    /**
     * These methods convert between dp and pixels with the display density and round the result.
     * Negative inputs come back unchanged, so special values such as -1 pass through.
     */
    object Util {
        fun pixelToDp(context: Context, pixel: Int): Int {
            val resources: Resources = context.getResources()
            val displayMetrics: DisplayMetrics = resources.getDisplayMetrics()
            return if (pixel >= 0) Math.round(pixel / displayMetrics.density) else pixel
        }

        fun dpToPixel(context: Context, dp: Int): Int {
            val resources: Resources = context.getResources()
            val displayMetrics: DisplayMetrics = resources.getDisplayMetrics()
            // At a density of 3.0, 6 dp gives 18 px. pixelToDp does the reverse, so 45 px gives 15
            // dp.
            return if (dp >= 0) Math.round(dp * displayMetrics.density) else dp
        }
    }

    /**
     * Reads the local "book" row with this object_id and returns null when there is none. A null
     * id is searched as the text "null", since toString on null gives that.
     */
    fun findBook(objectId: String?):BookBean? {
        var book:BookBean? = null
        val cursor = MyGlobal.db?.query("book",null,"object_id=?",arrayOf(objectId.toString()),null,null,null)

        val count = cursor!!.count
        // If several rows match, each one overwrites book, so the last row returned is the one
        // kept.
        if (count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // 游标的下标是从0开始的
                    with(cursor){
                        book = BookBean(
                            this.getString(this.getColumnIndex("object_id")),
                            this.getString(this.getColumnIndex("name")),
                            this.getString(this.getColumnIndex("json_url")),
                            this.getString(this.getColumnIndex("image_url")),
                            this.getString(this.getColumnIndex("selected")),
                            this.getString(this.getColumnIndex("tags")),
                            this.getLong(this.getColumnIndex("per")),
                            this.getLong(this.getColumnIndex("learned")),
                            this.getLong(this.getColumnIndex("total"))
                        )
                    }
                } while (cursor.moveToNext())
            }
        }

        return book
    }

    /**
     * Opens a dialog that cannot be closed by touching outside it or by pressing back. Only the
     * confirm and cancel buttons end it. Confirm downloads the book's word list and then selects
     * the book.
     */
    fun getWordBook(bean: LCObject?){
        BaseDialog.Builder<BaseDialog.Builder<*>>(attachActivity!!)
            // 设置点击对话框外是否可以取消
            .setCanceledOnTouchOutside(false)
            // 设置对话框按返回键是否可以取消
            .setCancelable(false)
            // 设置对话框布局
            .setContentView(R.layout.custom_dialog_word)
            // 设置对话框标题
            .setText(R.id.tv_title, bean?.getString("name"))
            .setAnimStyle(AnimAction.ANIM_SCALE)
            // 设置对话框点击事件
            .setOnClickListener(R.id.btn_confirm, object : BaseDialog.OnClickListener<Button> {
                override fun onClick(dialog: BaseDialog?, view: Button) {

                    // The dialog layout must contain these three views, or the !! calls throw. The
                    // progress view and the content are shown, and the tips are hidden.
                    val rpvWord = dialog?.findViewById<RadiusProgressView>(R.id.rpv_word)
                    val tvContent =  dialog?.findViewById<AppCompatTextView>(R.id.tv_content)
                    val tvTips =  dialog?.findViewById<AppCompatTextView>(R.id.tv_tips)
                    rpvWord!!.visibility = View.VISIBLE
                    tvContent!!.visibility = View.VISIBLE
                    tvTips!!.visibility = View.GONE

                    // A new client and request builder are made on every confirm. The thread only
                    // enqueues the call, and OkHttp does the network work.
                    val client = OkHttpClient()
                    val request = Request.Builder()
                    Thread {
                        // The request runs asynchronously on OkHttp's thread, so the callbacks
                        // below run off the main thread and hand the views to it.
                        client.newCall(request.url(bean?.getString("json_url")!!).build()).enqueue(object : Callback {
                            // A network error only shows the message. The database is not touched.
                            override fun onFailure(call: Call, e: IOException) {
                                toast("错误：${e.message}")
                            }
                            override fun onResponse(call: Call, response: Response) {
                                // The whole body is read into a string before it is closed.
                                // Parsing then works on that copy.
                                var json = response.body!!.string()
                                response.body!!.close()
                                // An error status or a body that is no JSON list fails as
                                // onFailure does, and the stored words stay.
                                if (!response.isSuccessful) { toast("错误：${response.code}"); return }
                                var jsonArray = try { JSONArray(json) } catch (e: JSONException) { toast("错误：${e.message}"); return }
                                // Progress is set to each index in turn, so the maximum is the
                                // last index. For example, 50 words give max 49, and the final
                                // progress is 49.
                                attachActivity?.runOnUiThread { rpvWord?.max = jsonArray.length()-1 }

                                // All inserts share one transaction, so they are committed
                                // together at the end instead of once per row. Every stored word
                                // is removed first, whatever book the words came from.
                                MyGlobal.db?.beginTransaction()
                                MyGlobal.db?.delete("word",null,null)
                                // One compiled statement is reused for every row. Its columns come
                                // from the "word" and "des" keys and from the book's name.
                                val statement = MyGlobal.db?.compileStatement("insert into word (en,cn,name) values (?,?,?)")

                                for (index in 0..(jsonArray.length()-1)) {
                                    // Each element is expected to be a JSON object that has both
                                    // "word" and "des" keys.
                                    val wordJson = jsonArray.get(index) as JSONObject
                                    //key-value推入SQL
                                    statement?.bindString(1,wordJson.getString("word"))
                                    statement?.bindString(2, wordJson.getString("des"))
                                    statement?.bindString(3, bean?.getString("name"))
                                    statement?.execute()
                                    //重复执行记得恢复状态
                                    statement?.clearBindings()
                                    // Each row posts its index to the UI thread, so the bar moves
                                    // as the rows are inserted.
                                    attachActivity?.runOnUiThread { rpvWord?.progress = index }
                                }
                                // The transaction must be marked successful before it ends.
                                // Otherwise endTransaction rolls back the delete and all of the
                                // inserts.
                                MyGlobal.db?.setTransactionSuccessful()
                                MyGlobal.db?.endTransaction()

                                // 传入的是单词数，空列表时为0
                                attachActivity?.runOnUiThread {
                                    selectBook(bean,jsonArray.length().toLong())

                                    if (dialog != null) {
                                        dialog.dismiss()
                                    }
                                }
                            }
                        })
                    }.start()

                }
            }).setOnClickListener(R.id.btn_cancel, object : BaseDialog.OnClickListener<View> {

                override fun onClick(dialog: BaseDialog?, view: View) {
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }
            })
            .show()
    }

    /**
     * Makes this book the selected one, in both the "book" table and MyGlobal.bookBean. A book
     * that is already stored keeps its row, total included. A new book gets a new row.
     */
    fun selectBook(bean: LCObject?,total:Long?){
            MyGlobal.bookBean = findBook(bean?.objectId)

            if(MyGlobal.bookBean!=null){
                val valuesY = ContentValues().apply {
                    put("selected", "y")
                }
                val valuesN = ContentValues().apply {
                    put("selected", "n")
                }

                // Every row is cleared first and then this one is marked, so any earlier selection
                // is removed before this book's rows become "y".
                MyGlobal.db?.update("book",valuesN,null,null)
                MyGlobal.db?.update("book",valuesY,"object_id=?", arrayOf(bean?.objectId))
                // Keeps the in-memory copy in step with the row that was just updated.
                MyGlobal.bookBean?.selected = "y"
            }else{

                val valuesN = ContentValues().apply {
                    put("selected", "n")
                }

                MyGlobal.db?.update("book",valuesN,null,null)

                val values = ContentValues().apply {
                    put("object_id", bean?.objectId)
                    put("name", bean?.getString("name"))
                    put("json_url", bean?.getString("json_url"))
                    put("image_url", bean?.getString("image_url"))
                    put("selected", "y")
                    put("tags", bean?.getString("tags"))
                    // A newly added book starts with per = 20 and learned = 0. total is the
                    // number of words passed in by the caller.
                    put("per", 20)
                    put("learned", 0)
                    put("total", total)
                }

                MyGlobal.db?.insert("book", null, values)
                // The bean is built from the same values that were inserted, so MyGlobal.bookBean
                // matches the new row without reading it back.
                MyGlobal.bookBean = BookBean(bean?.objectId,bean?.getString("name"),bean?.getString("json_url"),
                bean?.getString("image_url"),"y",bean?.getString("tags"),20,0,total)
            }

            // Shows the book name and then closes the screen.
            toast(bean?.getString("name"))
            finish()
    }

    fun showThumb(draweeView: SimpleDraweeView?, url:String?, resizeWidthDp: Float, resizeHeightDp: Float) {
        // A null or empty URL, or a missing view, leaves the view as it is.
        if (url == null || "" == url) {
            return
        } else if (draweeView == null) {
            return
        }
        // The resize options make Fresco decode the image at the given dp sizes converted to
        // pixels, which saves memory in the grid.
        val imageRequest =
            ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(
                ResizeOptions(
                    DensityUtil.dip2px(
                        draweeView.context, resizeWidthDp
                    ), DensityUtil.dip2px(draweeView.context, resizeHeightDp)
                )
            ).build()
        // The listener is an empty base listener, so no load events are handled.
        val controllerListener: ControllerListener<Any?> = object : BaseControllerListener<Any?>() {}
        val controller =
            Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.controller)
                .setControllerListener(controllerListener)
                .build()
        draweeView.controller = controller
    }
}
