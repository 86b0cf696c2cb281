package com.ralvavia.lookmovieenglish.bean

/**
 * One course video; mediaUrl is the one played, isSelected marks the playing item.
 */
class VideoBean(var id: String?, var title: String?, var playUrl: String?, var mediaUrl: String?, var isSelected: Boolean, var time: String?) {
}
