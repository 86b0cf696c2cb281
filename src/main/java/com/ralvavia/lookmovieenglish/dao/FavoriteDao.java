/*
 * Maps the FAVORITE table onto the Favorite entity, with a Long row id key and twelve text
 * columns. FieldDao does all reading and binding by field name. This class only lists the columns
 * and wraps create and drop.
 */
package com.ralvavia.lookmovieenglish.dao;

import com.ralvavia.lookmovieenglish.bean.Favorite;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of table "FAVORITE" (entity Favorite). */
public class FavoriteDao extends FieldDao<Favorite, Long> {
    public static final String TABLENAME = "FAVORITE";

    public static class Properties {
        /**
         * A Long key makes createTable declare _id as INTEGER PRIMARY KEY AUTOINCREMENT. After an
         * insert, FieldDao writes the new row id back into id. A null id is left unbound, so
         * SQLite picks the id.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Cn_title = new Property(1, String.class, "cn_title", false, "CN_TITLE");
        public static final Property En_title = new Property(2, String.class, "en_title", false, "EN_TITLE");
        public static final Property Intro = new Property(3, String.class, "intro", false, "INTRO");
        public static final Property Image_url = new Property(4, String.class, "image_url", false, "IMAGE_URL");
        /**
         * Level and both counts are String properties, so they are stored as TEXT and compare as
         * text: "10" sorts before "9".
         */
        public static final Property Level = new Property(5, String.class, "level", false, "LEVEL");
        public static final Property Course_count = new Property(6, String.class, "course_count", false, "COURSE_COUNT");
        public static final Property Words_count = new Property(7, String.class, "words_count", false, "WORDS_COUNT");
        public static final Property Category = new Property(8, String.class, "category", false, "CATEGORY");
        public static final Property Genre = new Property(9, String.class, "genre", false, "GENRE");
        public static final Property Tags = new Property(10, String.class, "tags", false, "TAGS");
        public static final Property Source = new Property(11, String.class, "source", false, "SOURCE");
        public static final Property Date = new Property(12, String.class, "date", false, "DATE");
    }

    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, Favorite.class);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // This list sets the table's column order and must stay in ordinal order, to match the
        // cursor offsets FieldDao reads.
        createTable(db, ifNotExists, TABLENAME, Properties.Id, Properties.Cn_title, Properties.En_title, Properties.Intro, Properties.Image_url, Properties.Level, Properties.Course_count, Properties.Words_count, Properties.Category, Properties.Genre, Properties.Tags, Properties.Source, Properties.Date);
    }

    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }
}
