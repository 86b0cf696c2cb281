/*
 * Maps the AUTHOR table onto the Author entity, keyed by a String object id. All reading, binding
 * and key handling come from FieldDao. This class only declares the columns and the create and
 * drop calls that DaoMaster invokes.
 */
package com.ralvavia.lookmovieenglish.dao;

import com.ralvavia.lookmovieenglish.bean.Author;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of table "AUTHOR" (entity Author). */
public class AuthorDao extends FieldDao<Author, String> {
    public static final String TABLENAME = "AUTHOR";

    public static class Properties {
        /**
         * Ordinals must run from 0 without gaps, because FieldDao indexes its field array and
         * cursor columns by them. Each name must equal a field declared on Author.
         */
        public static final Property Object_id = new Property(0, String.class, "object_id", true, "OBJECT_ID");
        public static final Property Author = new Property(1, String.class, "author", false, "AUTHOR");
        public static final Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public static final Property Image_url = new Property(3, String.class, "image_url", false, "IMAGE_URL");
        /**
         * Declared as primitive long, so createTable gives it INTEGER NOT NULL and FieldDao.read
         * always takes getLong for it, without a null check.
         */
        public static final Property C = new Property(4, long.class, "c", false, "C");
        public static final Property Category = new Property(5, String.class, "category", false, "CATEGORY");
        public static final Property Tag = new Property(6, String.class, "tag", false, "TAG");
    }

    public AuthorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, Author.class);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Listed in ordinal order; the table's column order follows this list.
        createTable(db, ifNotExists, TABLENAME, Properties.Object_id, Properties.Author, Properties.Desc, Properties.Image_url, Properties.C, Properties.Category, Properties.Tag);
    }

    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }
}
