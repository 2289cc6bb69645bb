package com.dranodor.base.domain;

/**
 * A line of the home page's scrolling notice.
 */
public class Scroll extends BaseObj {

    private String id;
    private String intro;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
