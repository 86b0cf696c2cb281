package com.ralvavia.lookmovieenglish.bean

/**
 * One row of the book table; selected is "y" for the current book.
 */
class BookBean(var objectId: String?, var name: String?, var jsonUrl: String?, var imageUrl: String?, var selected: String?, var tags: String?, var per: Long?, var learned: Long?, var total: Long?) {
}
