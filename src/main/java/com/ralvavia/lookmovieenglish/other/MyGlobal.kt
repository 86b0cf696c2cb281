/*
 * Keeps app-wide mutable state as companion-object fields, readable and replaceable from anywhere
 * without an instance. Nothing here sets up or synchronizes them, so code must assign the nullable
 * ones before use.
 */
package com.ralvavia.lookmovieenglish.other

import android.database.sqlite.SQLiteDatabase
import android.media.MediaPlayer

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import cn.leancloud.LCObject

import com.ralvavia.lookmovieenglish.bean.BookBean
import com.ralvavia.lookmovieenglish.bean.UserBean
import com.ralvavia.lookmovieenglish.db.MyDatabaseHelper

class MyGlobal {
    companion object {
        var sharedPreferencesHelper: SharedPreferencesHelper? = null

        /**
         * Defaults to -1, not null, so a null check alone misses the unset case.
         */
        var currentPos: Int? = -1

        var splashPosId: String = ""

        var interstitialPosId: String = ""

        //首次启动
        var isfirst: Int = 0

        var userBean: UserBean? = null

        var bookBean: BookBean? = null

        var recordNum: Int = 0

        var rate: Int = 4

        var AppId: String = "YOUR_APP_ID"

        var lcObject: LCObject? = null

        var dbHelper: MyDatabaseHelper? = null

        var db: SQLiteDatabase? = null

        /**
         * Mutating this list changes it for every reader; assigning a new one swaps it for all.
         */
        var courseList: MutableList<LCObject> = ArrayList<LCObject>()

        var coursePos: Int? = 0

        var mPlayer: MediaPlayer? = null

        var aivPlayPause: AppCompatImageView? = null

        var tvIndex: AppCompatTextView? = null

        var tvSoundTitle: AppCompatTextView? = null
    }
}
