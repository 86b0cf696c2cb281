/*
 * Registers the five DAO classes with greenDAO at schema version 1 and creates sessions over one
 * Database. DevOpenHelper calls createAllTables on a new database file. On any version change it
 * calls dropAllTables and then onCreate, so all stored rows are lost. The static create and drop
 * helpers forward to each DAO's own createTable and dropTable.
 */
package com.ralvavia.lookmovieenglish.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** greenDAO master of the older Java version's tables. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and DevOpenHelper; raising it triggers onUpgrade, which wipes
     * every table.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        AuthorDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
        SearchHisDao.createTable(db, ifNotExists);
        WordDao.createTable(db, ifNotExists);
        YxgVideoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        AuthorDao.dropTable(db, ifExists);
        FavoriteDao.dropTable(db, ifExists);
        SearchHisDao.dropTable(db, ifExists);
        WordDao.dropTable(db, ifExists);
        YxgVideoDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AuthorDao.class);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(SearchHisDao.class);
        registerDaoClass(WordDao.class);
        registerDaoClass(YxgVideoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // A Session identity scope lets a session hand back the same object for the same key while
        // the session lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open; an upgrade drops and recreates them. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false gives a plain CREATE TABLE, which fails if a table already exists; onUpgrade
            // drops the tables before calling this.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // true adds IF EXISTS, so a missing table is skipped instead of raising an error.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
