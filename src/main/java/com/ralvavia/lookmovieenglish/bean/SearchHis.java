/*
 * Bean pairing a search keyword kw with a String date and a nullable Long id, with an empty
 * constructor, a full constructor and accessors.
 */
package com.ralvavia.lookmovieenglish.bean;

/** greenDAO entity (table SEARCHHIS): A past search word. */
public class SearchHis {
    private Long id;
    private String kw;
    private String date;

    public SearchHis() {
    }

    /**
     * Both String arguments share a type, so swapping kw and date compiles.
     */
    public SearchHis(Long id, String kw, String date) {
        this.id = id;
        this.kw = kw;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKw() {
        return kw;
    }

    public void setKw(String kw) {
        this.kw = kw;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
