package com.dranodor.base.domain;

import java.io.Serializable;

/**
 * An after-sales reason: key is the reason type sent to the server, value its text.
 */
public class Reason implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
