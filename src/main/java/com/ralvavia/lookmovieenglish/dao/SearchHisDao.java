/*
 * Maps the SEARCHHIS table onto SearchHis: a Long row id key plus two text columns. FieldDao
 * supplies all reads, binds and key handling.
 */
package com.ralvavia.lookmovieenglish.dao;

import com.ralvavia.lookmovieenglish.bean.SearchHis;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of table "SEARCHHIS" (entity SearchHis). */
public class SearchHisDao extends FieldDao<SearchHis, Long> {
    public static final String TABLENAME = "SEARCHHIS";

    public static class Properties {
        /**
         * A null id on insert lets SQLite assign the next row id, which FieldDao then writes back
         * into the entity.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Kw = new Property(1, String.class, "kw", false, "KW");
        /**
         * Stored as TEXT, so ordering by this column compares strings, not dates.
         */
        public static final Property Date = new Property(2, String.class, "date", false, "DATE");
    }

    public SearchHisDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, SearchHis.class);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME, Properties.Id, Properties.Kw, Properties.Date);
    }

    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }
}
