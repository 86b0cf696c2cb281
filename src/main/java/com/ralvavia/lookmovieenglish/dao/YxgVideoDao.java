/*
 * Maps the YXGVIDEO table onto YxgVideo, keyed by its String object_id. FieldDao handles all
 * reading, binding and key lookup through the entity's private fields.
 */
package com.ralvavia.lookmovieenglish.dao;

import com.ralvavia.lookmovieenglish.bean.YxgVideo;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of table "YXGVIDEO" (entity YxgVideo). */
public class YxgVideoDao extends FieldDao<YxgVideo, String> {
    public static final String TABLENAME = "YXGVIDEO";

    public static class Properties {
        /**
         * A String key gives TEXT PRIMARY KEY NOT NULL. Nothing fills it on insert, so the caller
         * sets it. Inserting the same id twice breaks the primary key constraint unless
         * insertOrReplace is used.
         */
        public static final Property Object_id = new Property(0, String.class, "object_id", true, "OBJECT_ID");
        public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
        public static final Property En_title = new Property(2, String.class, "en_title", false, "EN_TITLE");
        public static final Property Image_url = new Property(3, String.class, "image_url", false, "IMAGE_URL");
        public static final Property Media_url = new Property(4, String.class, "media_url", false, "MEDIA_URL");
        public static final Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        /**
         * createTable quotes every column name, which lets the SQL keyword DESC serve as a column
         * here.
         */
        public static final Property Desc = new Property(6, String.class, "desc", false, "DESC");
        public static final Property Category = new Property(7, String.class, "category", false, "CATEGORY");
        public static final Property Source = new Property(8, String.class, "source", false, "SOURCE");
    }

    public YxgVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, YxgVideo.class);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Order follows ordinals 0 to 8, matching the YxgVideo constructor's parameters.
        createTable(db, ifNotExists, TABLENAME, Properties.Object_id, Properties.Title, Properties.En_title, Properties.Image_url, Properties.Media_url, Properties.Author, Properties.Desc, Properties.Category, Properties.Source);
    }

    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }
}
