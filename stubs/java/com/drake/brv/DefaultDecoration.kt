// Stand-in for BRV's DefaultDecoration (com.drake.brv, not served): only the members this app calls.
package com.drake.brv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.annotaion.DividerOrientation

/**
 * Draws a drawable between rows (HORIZONTAL), between columns (VERTICAL) or after each cell on
 * both sides (GRID). The drawable's intrinsic size is the divider's thickness (1 px if it has none).
 */
class DefaultDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    var orientation = DividerOrientation.HORIZONTAL

    /** Whether a divider also runs before the first row/column, after the last, and along a grid's outer edges. */
    var startVisible = false
    var endVisible = true
    var includeVisible = true

    private var drawable: Drawable? = null

    fun setDrawable(@DrawableRes drawableRes: Int) {
        drawable = ContextCompat.getDrawable(context, drawableRes)
    }

    private val thicknessH: Int get() = drawable?.intrinsicHeight?.takeIf { it > 0 } ?: 1
    private val thicknessW: Int get() = drawable?.intrinsicWidth?.takeIf { it > 0 } ?: 1

    private fun drawsRows() = orientation != DividerOrientation.VERTICAL
    private fun drawsColumns() = orientation != DividerOrientation.HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (drawable == null) return
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        val span = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val lastRow = position >= (count - 1) / span * span
        val lastColumn = span > 1 && position % span == span - 1
        val right = drawsColumns() && !(lastColumn && !includeVisible)
        val bottom = drawsRows() && !(lastRow && !endVisible)
        val top = drawsRows() && startVisible && position < span
        outRect.set(0, if (top) thicknessH else 0, if (right) thicknessW else 0, if (bottom) thicknessH else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = drawable ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val left = child.left
            val top = child.top
            val right = child.right
            val bottom = child.bottom
            if (drawsRows()) {
                d.setBounds(left, bottom, right + if (drawsColumns()) thicknessW else 0, bottom + thicknessH)
                d.draw(canvas)
            }
            if (drawsColumns()) {
                d.setBounds(right, top, right + thicknessW, bottom)
                d.draw(canvas)
            }
        }
    }
}
