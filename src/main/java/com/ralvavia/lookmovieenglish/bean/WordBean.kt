/*
 * Serializable word record whose fields mirror the myword table columns, with answerFlag kept as
 * flag.
 */
package com.ralvavia.lookmovieenglish.bean

import java.io.Serializable

class WordBean(var id: Int?, var en: String?, var cn: String?, var ybEn: String?,var ybUs: String?,var ttsEn: String?,var ttsUs: String?,var name: String?, var answerFlag: String?,var actionTime: String?):Serializable {

}
