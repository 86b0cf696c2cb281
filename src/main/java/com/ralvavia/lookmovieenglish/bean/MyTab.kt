package com.ralvavia.lookmovieenglish.bean

/**
 * A tab that shows a count above its title.
 */
class MyTab(var count: String, var title: String) {
}
