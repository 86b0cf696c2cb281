package com.ralvavia.lookmovieenglish.bean

/**
 * en_dialog 原文
 * cn_dialog 中文
 * timestamp 时间轴
 */
class Lrc(var timestamp: Int = 0, var en_dialog: String? = null, var cn_dialog: String? = null, var checked: Boolean? = false) {
}
