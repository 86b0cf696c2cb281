package com.ralvavia.lookmovieenglish.dao;

import android.content.Context;

/**
 * Opens the older Java version's greenDAO database once per application and hands out its
 * session.
 */
public class DbManager {
    private static final String DB_NAME = "lookmovie_old.db";
    private static Context owner;
    private static DaoSession daoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        Context app = context.getApplicationContext();
        // Reopens when the application context differs from the one the session was made for;
        // otherwise every caller shares one session.
        if (daoSession == null || owner != app) {
            owner = app;
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
