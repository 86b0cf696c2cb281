/*
 * Maps the WORD table onto Word: a Long row id key and ten text columns. FieldDao matches each
 * Property name to a Word field by reflection, so the field names must stay exactly as spelled
 * here.
 */
package com.ralvavia.lookmovieenglish.dao;

import com.ralvavia.lookmovieenglish.bean.Word;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of table "WORD" (entity Word). */
public class WordDao extends FieldDao<Word, Long> {
    public static final String TABLENAME = "WORD";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each name here is both the Word field FieldDao looks up and the column's source.
         * Changing one changes the schema, and an existing table matches again only after
         * SCHEMA_VERSION is raised.
         */
        public static final Property W_en = new Property(1, String.class, "w_en", false, "W_EN");
        public static final Property W_cn = new Property(2, String.class, "w_cn", false, "W_CN");
        public static final Property W_yb = new Property(3, String.class, "w_yb", false, "W_YB");
        public static final Property W_mp3 = new Property(4, String.class, "w_mp3", false, "W_MP3");
        public static final Property Tags = new Property(5, String.class, "tags", false, "TAGS");
        public static final Property W_jz_en = new Property(6, String.class, "w_jz_en", false, "W_JZ_EN");
        public static final Property W_jz_cn = new Property(7, String.class, "w_jz_cn", false, "W_JZ_CN");
        public static final Property W_jz_mp3 = new Property(8, String.class, "w_jz_mp3", false, "W_JZ_MP3");
        /**
         * Must equal Word's field name exactly as spelled; renaming only one side makes the
         * WordDao constructor throw a DaoException.
         */
        public static final Property Moviw_course = new Property(9, String.class, "moviw_course", false, "MOVIW_COURSE");
        public static final Property Date = new Property(10, String.class, "date", false, "DATE");
    }

    public WordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, Word.class);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // List order sets the column order and must follow ordinals 0 to 10.
        createTable(db, ifNotExists, TABLENAME, Properties.Id, Properties.W_en, Properties.W_cn, Properties.W_yb, Properties.W_mp3, Properties.Tags, Properties.W_jz_en, Properties.W_jz_cn, Properties.W_jz_mp3, Properties.Moviw_course, Properties.Date);
    }

    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }
}
