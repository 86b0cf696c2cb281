/*
 * On process start, stores the application as the context that getAppContext returns. It then
 * fills MyGlobal with the preferences helper, the database helper and the writable database before
 * the rest of the set-up. initLeanCloud points LeanCloud's caches at subfolders of the app's files
 * and cache directories before initialize is called.
 */
package com.ralvavia.lookmovieenglish.app

import android.app.Application
import android.content.Context
import cn.leancloud.cache.InMemorySetting
import cn.leancloud.core.AppConfiguration
import cn.leancloud.core.LeanCloud
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.hjq.toast.ToastUtils
import com.ralvavia.lookmovieenglish.db.MyDatabaseHelper
import com.ralvavia.lookmovieenglish.manager.ActivityManager
import com.ralvavia.lookmovieenglish.other.AppConfig
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.other.PlayerUtil
import com.ralvavia.lookmovieenglish.other.SharedPreferencesHelper
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Sets up what the screens read: the local database and preferences in MyGlobal, the word-study
 * sound effects, LeanCloud (answers on the main thread), Fresco, toasts and the activity list.
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so that code reached from the calls below can already use getAppContext.
        appContext = this

        MyGlobal.sharedPreferencesHelper = SharedPreferencesHelper(this, PREFERENCES_NAME)
        MyGlobal.dbHelper = MyDatabaseHelper(this, DATABASE_NAME, DATABASE_VERSION)
        MyGlobal.db = MyGlobal.dbHelper?.getWritableDatabase()
        PlayerUtil.createSoundPoolIfNeeded(this)

        initLeanCloud()

        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .build())

        ToastUtils.init(this)
        ActivityManager.getInstance().init(this)
    }

    private fun initLeanCloud() {
        val files = filesDir.absolutePath
        val cache = cacheDir.absolutePath
        // The first two paths lie under filesDir, which the system keeps. The other four lie under
        // cacheDir, which the system may clear.
        AppConfiguration.configCacheSettings(
            "$files/lc/important/", "$files/lc/doc/", "$cache/lc/file/",
            "$cache/lc/query/", "$cache/lc/command/", "$cache/lc/analytics/", InMemorySetting())
        AppConfiguration.config(true) { AndroidSchedulers.mainThread() }
        LeanCloud.initialize(LEANCLOUD_APP_ID, LEANCLOUD_APP_KEY, AppConfig.getLeanCloudServer())
    }

    companion object {
        private const val PREFERENCES_NAME = "lookmovieenglish"
        private const val DATABASE_NAME = "lookmovieenglish.db"
        private const val DATABASE_VERSION = 2
        private const val LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID"
        private const val LEANCLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY"

        /**
         * lateinit: reading it through getAppContext before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var appContext: Application

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
