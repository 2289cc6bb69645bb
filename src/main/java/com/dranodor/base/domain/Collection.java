/*
 * Data holder for a collection catalogue entry: id, name, catalogue number, issue date, face
 * value, description and images, plus the BaseObj status and creation time, each with a getter and
 * setter.
 */
package com.dranodor.base.domain;

import java.math.BigDecimal;

/**
 * A catalogue entry of the collection library.
 */
public class Collection extends BaseObj {

    private String id;
    private String name;
    private String colNum;//编号
    /**
     * Kept as a String, so the class does no date parsing; callers display or parse it as they
     * need.
     */
    private String publishedAt;//发行日期
    /**
     * BigDecimal keeps the face value exact, avoiding binary rounding in money amounts.
     */
    private BigDecimal faceValue;//面值
    private String description;
    private String images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColNum() {
        return colNum;
    }

    public void setColNum(String colNum) {
        this.colNum = colNum;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public BigDecimal getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(BigDecimal faceValue) {
        this.faceValue = faceValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
