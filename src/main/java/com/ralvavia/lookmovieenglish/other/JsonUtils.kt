package com.ralvavia.lookmovieenglish.other

import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    /**
     * The words of one iFlytek dictation result: the first candidate ("cw"[0]."w") of each word in
     * "ws", joined. A result that is not valid JSON gives what was read before the fault.
     */
    fun parseIatResult(json: String?): String {
        val text = StringBuilder()
        try {
            // Null input or a result without "ws" gives an empty string.
            val words = JSONObject(json ?: return "").optJSONArray("ws") ?: return ""
            for (i in 0 until words.length()) {
                // Words without "cw" are skipped, and an empty candidate list adds nothing.
                val candidates = words.getJSONObject(i).optJSONArray("cw") ?: continue
                if (candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"))
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return text.toString()
    }
}
