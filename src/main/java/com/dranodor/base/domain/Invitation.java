package com.dranodor.base.domain;

/**
 * The user's invitation: the code entered and the user who introduced them.
 */
public class Invitation extends BaseObj {

    private String code;//邀请码
    private User introducer;//推荐人

    public Invitation() {
    }

    public Invitation(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public User getIntroducer() {
        return introducer;
    }

    public void setIntroducer(User introducer) {
        this.introducer = introducer;
    }
}
