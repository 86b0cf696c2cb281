/*
 * Holds two nullable strings, lj and mp3, as one mutable record.
 */
package com.ralvavia.lookmovieenglish.bean

class LjBean(var lj: String?, var mp3: String?) {
}
