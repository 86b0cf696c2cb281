package com.ralvavia.lookmovieenglish.ui.activity.fx

class LayoutTypeUnnamed(private val layout: Int) : Function2<Any, Int, Int>{
    /**
     * Ignores item and position, so every row uses the same layout.
     */
    override fun invoke(item: Any, position: Int): Int {
        return layout
    }
}
