package com.ralvavia.lookmovieenglish.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * A vertical list for picking one item: scrolling stops with an item in the middle, and that item
 * is the picked one. The list is padded by half its height less half an item, so the first and
 * last items can reach the middle too; the visible-item lookups of LinearLayoutManager then see
 * only the middle row. Items fade with their distance from the middle.
 */
class PickerLayoutManager private constructor(context: Context) :
    LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

    private val snapHelper = LinearSnapHelper()
    private var recyclerView: RecyclerView? = null
    private var paddedHeight = -1

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        // Items sit inside the top and bottom padding, which would clip them without this.
        view.clipToPadding = false
        snapHelper.attachToRecyclerView(view)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        // Removes the snap helper's fling and scroll listeners from the view being left.
        snapHelper.attachToRecyclerView(null)
        recyclerView = null
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        val view = recyclerView
        // Pads only when the height has changed, since setPadding asks for another layout. Only
        // position 0 is measured, so every item is taken to be that height.
        if (view != null && state.itemCount > 0 && !state.isPreLayout && height != paddedHeight) {
            val item = recycler.getViewForPosition(0)
            measureChildWithMargins(item, 0, 0)
            // Height 300 and item 60 give padding 120 above and below, so item 0 can sit in the
            // middle.
            val padding = maxOf(0, (height - getDecoratedMeasuredHeight(item)) / 2)
            recycler.recycleView(item)
            view.setPadding(view.paddingLeft, padding, view.paddingRight, padding)
            paddedHeight = height
        }
        super.onLayoutChildren(recycler, state)
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
        super.onLayoutCompleted(state)
        fadeChildren()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        fadeChildren()
        return scrolled
    }

    /** The adapter position of the item nearest the middle, or NO_POSITION when there is none. */
    fun getPickedPosition(): Int {
        val view = snapHelper.findSnapView(this) ?: return RecyclerView.NO_POSITION
        return getPosition(view)
    }

    private fun fadeChildren() {
        // Height is 0 before the first layout; skipping then avoids dividing by it.
        if (height == 0) {
            return
        }
        val middle = height / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val distance = abs((getDecoratedTop(child) + getDecoratedBottom(child)) / 2f - middle)
            // Alpha falls from 1 in the middle to no less than 0.4. Height 400 with a child 100
            // off the middle gives 0.75.
            child.alpha = 1f - min(distance / height, 0.6f)
        }
    }

    class Builder(private val context: Context) {
        fun build(): PickerLayoutManager = PickerLayoutManager(context)
    }
}
