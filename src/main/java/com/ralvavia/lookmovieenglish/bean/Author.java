/*
 * Plain bean with a no-argument constructor, a constructor taking every field, and a getter and
 * setter per field; it holds no logic.
 */
package com.ralvavia.lookmovieenglish.bean;

/** greenDAO entity (table AUTHOR): A subscribed video author (a me_yxg_zj record), keyed by its cloud object id. */
public class Author {
    private String object_id;
    private String author;
    private String desc;
    private String image_url;
    /**
     * c is the only primitive field, so with the no-argument constructor it starts at 0 rather
     * than null.
     */
    private long c;
    private String category;
    private String tag;

    public Author() {
    }

    /**
     * Arguments follow field order; six of the seven are Strings, so two swapped arguments compile
     * without error.
     */
    public Author(String object_id, String author, String desc, String image_url, long c, String category, String tag) {
        this.object_id = object_id;
        this.author = author;
        this.desc = desc;
        this.image_url = image_url;
        this.c = c;
        this.category = category;
        this.tag = tag;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public long getC() {
        return c;
    }

    public void setC(long c) {
        this.c = c;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
