package com.dranodor.base.domain;

/**
 * A channel button of the home page; code decides the screen it opens.
 */
public class Channel {

    private String code;//"0001", "0002", ...
    private String icon;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
