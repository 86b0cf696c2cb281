package com.ralvavia.lookmovieenglish.other

class ToolUtils {
    object Util {
        /** Level titles by the least points they need; each uploaded recording earns 50 points. */
        private val LEVELS = listOf(
            0L to "Lv1 初来乍到",
            100L to "Lv2 小试牛刀",
            300L to "Lv3 渐入佳境",
            600L to "Lv4 乡音达人",
            1000L to "Lv5 方言高手",
            2000L to "Lv6 方言大师"
        )

        /**
         * LEVELS must stay in ascending order. 650 points gives "Lv4 乡音达人"; negative points give
         * Lv1.
         */
        fun getLevel(points: Long): String = (LEVELS.lastOrNull { points >= it.first } ?: LEVELS.first()).second

        fun isOdd(n: Int): Boolean = n % 2 != 0
    }
}
