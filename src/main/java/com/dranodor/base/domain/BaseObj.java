package com.dranodor.base.domain;

import java.io.Serializable;

/**
 * Base of the server entities: the status and the creation time (epoch ms) every row carries.
 * Serializable so that entities travel as Intent extras. Sent alone as the body of product/upline.
 */
public class BaseObj implements Serializable {

    private int status;//状态
    private long createdAt;//创建时间

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
