// Stand-in for BRV's PageRefreshLayout (com.drake.brv, not served): only the members this app
// calls, on SmartRefreshLayout v2's own refresh and load-more.
package com.drake.brv

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshComponent
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * A SmartRefreshLayout whose content is a RecyclerView with a [BindingAdapter]. A refresh runs the
 * [onRefresh] block with [index] reset to [startIndex]; a load-more runs the [onLoadMore] block,
 * or the [onRefresh] block where none is set.
 * The blocks hand their page to [addData], which replaces the rows after a refresh and appends
 * them after a load-more, then ends the refresh or load-more. The content sits in a frame with a
 * text that shows the empty and error states; a tap on it refreshes again.
 */
open class PageRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SmartRefreshLayout(context, attrs) {

    /** The first page number. */
    var startIndex = 1

    /** The page the next [addData] fills: reset to [startIndex] by a refresh, raised by [addData]. */
    var index = startIndex

    var rv: RecyclerView? = null
        get() = field ?: findRecyclerView(this).also { field = it }
        private set

    private var onRefresh: (PageRefreshLayout.() -> Unit)? = null
    private var onLoadMore: (PageRefreshLayout.() -> Unit)? = null
    private var stateView: TextView? = null

    override fun onFinishInflate() {
        wrapContent()
        super.onFinishInflate()
    }

    // SmartRefreshLayout refreshes only with a header: without one from the layout or a default
    // creator, the Material header and the classic footer are used.
    override fun onAttachedToWindow() {
        if (refreshHeader == null && sHeaderCreator == null) setRefreshHeader(MaterialHeader(context))
        if (refreshFooter == null && sFooterCreator == null) setRefreshFooter(ClassicsFooter(context))
        super.onAttachedToWindow()
    }

    /** Puts the first non-header child in a frame together with the state text. */
    private fun wrapContent() {
        var content: View? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !is RefreshComponent) {
                content = child
                break
            }
        }
        if (content == null) return
        if (content is RecyclerView) rv = content
        val position = indexOfChild(content)
        val params = content.layoutParams
        removeViewAt(position)
        val frame = FrameLayout(context)
        frame.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val text = TextView(context)
        text.gravity = Gravity.CENTER
        text.visibility = View.GONE
        text.setOnClickListener { autoRefresh() }
        frame.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        stateView = text
        addView(frame, position, params)
    }

    private fun findRecyclerView(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findRecyclerView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    fun onRefresh(block: PageRefreshLayout.() -> Unit): PageRefreshLayout {
        onRefresh = block
        setOnRefreshListener {
            index = startIndex
            block()
        }
        setOnLoadMoreListener { (onLoadMore ?: block).invoke(this) }
        return this
    }

    fun onLoadMore(block: PageRefreshLayout.() -> Unit): PageRefreshLayout {
        onLoadMore = block
        setOnLoadMoreListener { block() }
        return this
    }

    /** Runs the refresh block at once, without the pull animation. */
    fun refresh() {
        index = startIndex
        onRefresh?.invoke(this)
    }

    /**
     * Hands a page to the list: appended while a load-more runs, otherwise replacing the rows.
     * Then shows the empty state or the content and ends the refresh or load-more; [hasMore]
     * false marks the end of the data.
     */
    fun addData(
        data: List<Any?>?,
        adapter: BindingAdapter? = null,
        isEmpty: () -> Boolean = { (adapter ?: bindingAdapter()).modelCount == 0 },
        hasMore: BindingAdapter.(List<Any?>?) -> Boolean = { !it.isNullOrEmpty() }
    ) {
        val target = adapter ?: bindingAdapter()
        val loadingMore = state == RefreshState.Loading
        if (loadingMore) target.addModels(data) else target.setModels(data)
        val more = target.hasMore(data)
        index++
        if (isEmpty()) showEmpty() else showContent()
        if (loadingMore) finishLoadMore(0, true, !more) else finishRefresh(0, true, !more)
    }

    private fun bindingAdapter(): BindingAdapter =
        rv?.adapter as? BindingAdapter
            ?: throw IllegalStateException("PageRefreshLayout: its RecyclerView has no BindingAdapter (call setup first)")

    fun showContent() {
        stateView?.visibility = View.GONE
        rv?.visibility = View.VISIBLE
    }

    fun showEmpty(tag: Any? = null) {
        showState(tag as? CharSequence ?: "暂无数据")
    }

    /**
     * Ends a running refresh or load-more as failed. A failed load-more keeps the rows shown;
     * otherwise the error text replaces the list ([tag], when a text, is shown as the message).
     * [force]: show the error again even if it is already shown (it always is here).
     */
    fun showError(tag: Any? = null, force: Boolean = false) {
        if (state == RefreshState.Loading) {
            finishLoadMore(false)
            return
        }
        finishRefresh(false)
        showState(tag as? CharSequence ?: "加载失败，点击重试")
    }

    // The app also spells the flag of showError as refresh = true and shouldRefresh = true.
    fun showError(refresh: Boolean, tag: Any? = null) = showError(tag, refresh)

    fun showError(shouldRefresh: Boolean, tag: CharSequence? = null) = showError(tag, shouldRefresh)

    private fun showState(text: CharSequence) {
        val view = stateView
        if (view == null) return
        view.text = text
        view.visibility = View.VISIBLE
        rv?.visibility = View.INVISIBLE
    }
}
