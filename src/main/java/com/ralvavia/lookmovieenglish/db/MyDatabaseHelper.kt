/*
 * Defines the SQLite schema for the app's local data and lets SQLiteOpenHelper create or rebuild
 * it. The framework calls onCreate when the database file is first created and onUpgrade when the
 * version given to the constructor is higher than the stored one. Both paths end up running the
 * same six CREATE statements kept in the string properties, so a schema change only has to be made
 * in one place.
 */
package com.ralvavia.lookmovieenglish.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Passes a null CursorFactory, so default cursors are used; name picks the database file and
 * version drives onUpgrade.
 */
class MyDatabaseHelper(var context: Context, name: String, version: Int) : SQLiteOpenHelper(context, name, null, version) {
    var createTran = "create table tran (" +
            "id integer primary key autoincrement," +
            "source text," +
            "tag text," +
            "speaker text)"//对话

    /**
     * The declared type long gets NUMERIC affinity in SQLite, which still stores whole numbers as
     * integers.
     */
    var createUser = "create table user (" +
            "unoinid text, name text, iconurl text, gender text, platform text, jxh text," +
            "home_town text, home_town_point text, active_time text, level long, records long," +
            "hzs long, points long, object_id text)"

    /**
     * object_id is the primary key, so a second row with the same object_id is rejected unless the
     * insert uses a replace strategy.
     */
    var createBook = "create table book (" +
            "object_id text primary key," +
            "name text," +
            "json_url text," +
            "image_url text," +
            "selected text," +
            "tags text," +
            "per long," +
            "learned long," +
            "total long)"

    var createWord = "create table word (" +
            "id integer primary key autoincrement," +
            "en text," +
            "cn text," +
            "name text)"

    /**
     * action_time is declared datetime, which also gets NUMERIC affinity, so values are kept as
     * given.
     */
    var createMyWord = "create table myword (" +
            "id integer primary key autoincrement," +
            "en text," +
            "cn text," +
            "yb_en text," +
            "yb_us text,"+
            "tts_en text,"+
            "tts_us text,"+
            "flag text,"+
            "name text,"+
            "action_time datetime)"

    var createWordBook = "create table wordbook (" +
            "id integer primary key autoincrement," +
            "en text," +
            "cn text," +
            "yb_en text," +
            "yb_am text,"+
            "pn_en text,"+
            "pn_am text,"+
            "pn_tts text,"+
            "action_time datetime)"
    /**
     * Table order does not matter here because no table references another.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(createTran)
        db?.execSQL(createBook)
        db?.execSQL(createWord)
        db?.execSQL(createMyWord)
        db?.execSQL(createWordBook)
        db?.execSQL(createUser)
    }

    /**
     * Every table is dropped and then rebuilt through onCreate on any upgrade, so all rows stored
     * locally are discarded.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL("drop table if exists tran")
        db?.execSQL("drop table if exists book")
        db?.execSQL("drop table if exists word")
        db?.execSQL("drop table if exists myword")
        db?.execSQL("drop table if exists wordbook")
        db?.execSQL("drop table if exists user")
        onCreate(db)
    }
}
