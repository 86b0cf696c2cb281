/*
 * Holds one row of the YXGVIDEO table as nine String fields with getters and setters. YxgVideoDao,
 * through FieldDao, reads and writes these private fields by reflection, looking each one up by
 * its Property name. Renaming a field without renaming its Property makes the DAO constructor
 * throw a DaoException when a session is built.
 */
package com.ralvavia.lookmovieenglish.bean;

/** greenDAO entity (table YXGVIDEO): A favourite short video (a me_yxg record), keyed by its cloud object id. */
public class YxgVideo {
    /**
     * The table's TEXT PRIMARY KEY NOT NULL column. FieldDao fills in only Long keys after an
     * insert, so this must be set before the entity is saved.
     */
    private String object_id;
    private String title;
    private String en_title;
    private String image_url;
    private String media_url;
    private String author;
    private String desc;
    private String category;
    private String source;

    /**
     * FieldDao.readEntity creates entities with Class.newInstance, which needs this no-argument
     * constructor.
     */
    public YxgVideo() {
    }

    /**
     * Parameters follow the column order of YxgVideoDao.Properties, ordinals 0 to 8.
     */
    public YxgVideo(String object_id, String title, String en_title, String image_url, String media_url, String author, String desc, String category, String source) {
        this.object_id = object_id;
        this.title = title;
        this.en_title = en_title;
        this.image_url = image_url;
        this.media_url = media_url;
        this.author = author;
        this.desc = desc;
        this.category = category;
        this.source = source;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEn_title() {
        return en_title;
    }

    public void setEn_title(String en_title) {
        this.en_title = en_title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
