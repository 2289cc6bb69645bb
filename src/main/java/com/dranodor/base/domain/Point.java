/*
 * One entry of the user's points history, a title and the signed change in points, stored without
 * checks.
 */
package com.dranodor.base.domain;

/**
 * A points record of the user.
 */
public class Point extends BaseObj {

    private String title;
    private int point;//积分变动

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
