package com.ralvavia.lookmovieenglish.bean

/**
 * checked 是否选中
 */
class TagBean(var tagText: String?, var checked: Boolean) {
}
