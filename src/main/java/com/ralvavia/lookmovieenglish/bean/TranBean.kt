package com.ralvavia.lookmovieenglish.bean

/**
 * One row of the tran table: the text, its dialect tag and the voice that speaks it.
 */
class TranBean(var id: Int, var text: String?, var tagText: String?, var speaker: String?) {
}
