/*
 * Bean of thirteen fields with an empty constructor, a constructor taking every field in
 * declaration order, and a getter and setter per field. Nothing is validated or derived.
 */
package com.ralvavia.lookmovieenglish.bean;

/** greenDAO entity (table FAVORITE): A favourite movie (or audio album) kept on the device. */
public class Favorite {
    /**
     * id is a boxed Long, so a new object can carry no id until one is set.
     */
    private Long id;
    private String cn_title;
    /**
     * cn_title and en_title are separate fields; neither getter falls back to the other when one
     * is null.
     */
    private String en_title;
    private String intro;
    private String image_url;
    private String level;
    /**
     * Counts are kept as Strings, so comparing them through these getters compares text: "9" sorts
     * after "10".
     */
    private String course_count;
    private String words_count;
    /**
     * category, genre and tags are independent String fields, and no set of allowed values is
     * checked here.
     */
    private String category;
    private String genre;
    private String tags;
    private String source;
    /**
     * date is also a String, stored and returned exactly as the caller gives it.
     */
    private String date;

    public Favorite() {
    }

    /**
     * Twelve of the thirteen parameters are Strings in field order, so two swapped arguments
     * compile without error.
     */
    public Favorite(Long id, String cn_title, String en_title, String intro, String image_url, String level, String course_count, String words_count, String category, String genre, String tags, String source, String date) {
        this.id = id;
        this.cn_title = cn_title;
        this.en_title = en_title;
        this.intro = intro;
        this.image_url = image_url;
        this.level = level;
        this.course_count = course_count;
        this.words_count = words_count;
        this.category = category;
        this.genre = genre;
        this.tags = tags;
        this.source = source;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCn_title() {
        return cn_title;
    }

    public void setCn_title(String cn_title) {
        this.cn_title = cn_title;
    }

    public String getEn_title() {
        return en_title;
    }

    public void setEn_title(String en_title) {
        this.en_title = en_title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCourse_count() {
        return course_count;
    }

    public void setCourse_count(String course_count) {
        this.course_count = course_count;
    }

    public String getWords_count() {
        return words_count;
    }

    public void setWords_count(String words_count) {
        this.words_count = words_count;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
