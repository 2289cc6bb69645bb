/*
 * Data holder for a news article: its id, title, main image, intro, source and comment count, plus
 * the BaseObj status and creation time, each exposed through a getter and setter pair.
 */
package com.dranodor.base.domain;

/**
 * A news article.
 */
public class Article extends BaseObj {

    private String id;
    private String title;
    /**
     * Image reference kept as a plain String; the class does no URL checking, so it may be empty
     * or null.
     */
    private String mainImage;
    private String intro;
    private String from;//来源
    private int followCount;//评论数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }
}
