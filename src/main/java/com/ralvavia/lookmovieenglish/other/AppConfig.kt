package com.ralvavia.lookmovieenglish.other

/**
 * The one setting place for the addresses the app calls. Each address keeps the one the code
 * gives as its default; the system property "app.server" (set by the tests and the Launch runner)
 * points them all at one server on this machine, which sees the original host as the first path
 * segment.
 */
object AppConfig {
    private const val LEANCLOUD_SERVER = "https://api.leancloud.cn"

    fun isLogEnable(): Boolean = true

    private fun server(): String? = System.getProperty("app.server")?.trimEnd('/')

    fun getLeanCloudServer(): String = server() ?: LEANCLOUD_SERVER

    fun url(address: String): String {
        val server = server() ?: return address
        return server + "/" + address.substringAfter("://")
    }
}
