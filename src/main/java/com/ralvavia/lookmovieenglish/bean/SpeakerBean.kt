/*
 * Pairs tag text with a speaker, printing as the tag text, or empty when null.
 */
package com.ralvavia.lookmovieenglish.bean

class SpeakerBean(var tagText: String?, var speaker: String?) {
    override fun toString(): String = tagText ?: ""
}
