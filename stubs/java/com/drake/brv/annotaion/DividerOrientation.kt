// Stand-in for BRV's DividerOrientation (com.drake.brv.annotaion, not served).
package com.drake.brv.annotaion

/** Where a DefaultDecoration draws: between rows, between columns, or both (grid). */
enum class DividerOrientation {
    VERTICAL, HORIZONTAL, GRID
}
