/*
 * One product of an order: the product's id, name, images, price and quantity, plus the review
 * text and score that the buyer fills in on the client before the review is sent. It only stores
 * values; nothing here splits the image string or computes a line total.
 */
package com.dranodor.base.domain;

import java.math.BigDecimal;

/**
 * One product line of an Order. content and point hold the buyer's review input until it is sent.
 */
public class OrderLine extends BaseObj {

    private String id;
    private String productId;
    private String productName;
    /**
     * There is no helper here to split this string (Post has images2List), so callers split on ";"
     * themselves.
     */
    private String images;//";"分隔的图片路径
    private BigDecimal price;
    private int quantity;
    private String content;//评价内容, 客户端填写
    /**
     * Stays 0 until the client sets a score.
     */
    private int point;//评分, 客户端填写

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
