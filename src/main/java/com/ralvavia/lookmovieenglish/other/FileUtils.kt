/*
 * True only for a non-empty path that names an existing regular file; a directory gives false.
 */
package com.ralvavia.lookmovieenglish.other

import java.io.File

object FileUtils {
    fun fileIsExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).isFile
}
