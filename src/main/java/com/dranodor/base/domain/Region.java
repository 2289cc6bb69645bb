/*
 * A greenDAO entity for one province, city or district, stored as a row of a local table and keyed
 * by its code string. The two constructors build either an empty row or a complete one in a single
 * call.
 */
package com.dranodor.base.domain;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 省市区地区，code 如 "110000"（省）、"110100"（市）、"110101"（区）。本地表由 RegionDao 读写。
 */
@Entity
public class Region {
    /**
     * The String code is the primary key, so two Regions with the same code stand for the same
     * row.
     */
    @Id
    private String code;
    private String name;
    private int enabled;// 1 可用
    private long updatedAt;

    public Region() {
    }

    public Region(String code, String name, int enabled, long updatedAt) {
        this.code = code;
        this.name = name;
        this.enabled = enabled;
        this.updatedAt = updatedAt;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
