package com.ralvavia.lookmovieenglish.manager

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

/** The size of the app's cache folders (internal and external), and emptying them. */
object CacheDataManager {

    fun getTotalCacheSize(context: Context): String =
        formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    /** Deletes everything inside the cache folders; the folders themselves stay. */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> {
        val dirs = mutableListOf(context.cacheDir)
        // externalCacheDir is asked for only while external storage is mounted, and even then it
        // can be null.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.externalCacheDir?.let { dirs.add(it) }
        }
        return dirs
    }

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    /** Bytes as "512B", "3.4KB", "1.2MB" or "2.0GB". */
    private fun formatSize(bytes: Long): String {
        // 1536 bytes gives kb = 1.5, so "1.5KB"; 1023 bytes stays "1023B".
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            kb < 1 -> "${bytes}B"
            // Locale.US keeps the decimal separator a dot in every locale.
            mb < 1 -> String.format(Locale.US, "%.1fKB", kb)
            gb < 1 -> String.format(Locale.US, "%.1fMB", mb)
            else -> String.format(Locale.US, "%.1fGB", gb)
        }
    }
}
