/*
 * Serializable record mirroring the wordbook table columns, one nullable camel-cased field per
 * column.
 */
package com.ralvavia.lookmovieenglish.bean

import java.io.Serializable

class WordBookBean(var id: Int?,var en: String?,var cn: String?,var ybEn: String?,var ybAm: String?,var pnEn:String?,var pnAm:String?,var pnTts: String?, var actionTime: String?):Serializable{

}
