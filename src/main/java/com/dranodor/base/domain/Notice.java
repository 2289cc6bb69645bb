/*
 * Data holder for a system notice: id, title, intro and a read flag, plus the BaseObj status and
 * creation time.
 */
package com.dranodor.base.domain;

/**
 * A system notice of the user.
 */
public class Notice extends BaseObj {

    private String id;
    private String title;
    private String intro;
    /**
     * Defaults to false, so a new notice counts as unread until the flag is set.
     */
    private boolean isReaded;//是否已读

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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }
}
