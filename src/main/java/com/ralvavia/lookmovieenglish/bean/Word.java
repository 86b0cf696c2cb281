/*
 * Bean with eleven fields, an empty constructor, a constructor taking them all in declaration
 * order, and a getter and setter per field.
 */
package com.ralvavia.lookmovieenglish.bean;

/** greenDAO entity (table WORD): A word saved to the word book. w_jz_en also carries "saved"/"unsave" while a list shows it. */
public class Word {
    /**
     * A nullable Long id; the other ten fields are Strings.
     */
    private Long id;
    private String w_en;
    private String w_cn;
    private String w_yb;
    /**
     * w_mp3 and w_jz_mp3 are plain Strings, and nothing here checks that they hold a playable
     * address.
     */
    private String w_mp3;
    private String tags;
    /**
     * The bean does not tell the "saved"/"unsave" markers apart from a real value in w_jz_en; both
     * come back through getW_jz_en.
     */
    private String w_jz_en;
    private String w_jz_cn;
    private String w_jz_mp3;
    private String moviw_course;
    /**
     * date is a String, stored and returned as given.
     */
    private String date;

    public Word() {
    }

    /**
     * Ten of the eleven parameters are Strings, so passing two of them in swapped order, such as
     * w_en and w_cn, compiles without error.
     */
    public Word(Long id, String w_en, String w_cn, String w_yb, String w_mp3, String tags, String w_jz_en, String w_jz_cn, String w_jz_mp3, String moviw_course, String date) {
        this.id = id;
        this.w_en = w_en;
        this.w_cn = w_cn;
        this.w_yb = w_yb;
        this.w_mp3 = w_mp3;
        this.tags = tags;
        this.w_jz_en = w_jz_en;
        this.w_jz_cn = w_jz_cn;
        this.w_jz_mp3 = w_jz_mp3;
        this.moviw_course = moviw_course;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getW_en() {
        return w_en;
    }

    public void setW_en(String w_en) {
        this.w_en = w_en;
    }

    public String getW_cn() {
        return w_cn;
    }

    public void setW_cn(String w_cn) {
        this.w_cn = w_cn;
    }

    public String getW_yb() {
        return w_yb;
    }

    public void setW_yb(String w_yb) {
        this.w_yb = w_yb;
    }

    public String getW_mp3() {
        return w_mp3;
    }

    public void setW_mp3(String w_mp3) {
        this.w_mp3 = w_mp3;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getW_jz_en() {
        return w_jz_en;
    }

    public void setW_jz_en(String w_jz_en) {
        this.w_jz_en = w_jz_en;
    }

    public String getW_jz_cn() {
        return w_jz_cn;
    }

    public void setW_jz_cn(String w_jz_cn) {
        this.w_jz_cn = w_jz_cn;
    }

    public String getW_jz_mp3() {
        return w_jz_mp3;
    }

    public void setW_jz_mp3(String w_jz_mp3) {
        this.w_jz_mp3 = w_jz_mp3;
    }

    public String getMoviw_course() {
        return moviw_course;
    }

    public void setMoviw_course(String moviw_course) {
        this.moviw_course = moviw_course;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
