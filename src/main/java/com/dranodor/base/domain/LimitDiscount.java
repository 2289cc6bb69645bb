/*
 * Request body for a time-limited discount. The constructor fills every field except id, which
 * stays null until setId is called. Quantities and price are stored as given, with no range or
 * order checks.
 */
package com.dranodor.base.domain;

import java.math.BigDecimal;

/**
 * Body of POST limitDiscount: a time-limited discount of a product; id is set when editing one.
 */
public class LimitDiscount {

    private String id;
    private String productId;
    private int totalQuantity;
    /**
     * Per-user cap; nothing here ties it to totalQuantity, so a value above the total is not
     * rejected.
     */
    private int limitQuantity;//每人限购
    /**
     * BigDecimal keeps the discount price exact; the constructor also accepts a null price.
     */
    private BigDecimal price;//折扣价
    private long beginTime;
    private long endTime;

    /**
     * Argument order matters: both quantities are ints and both times are longs, so swapped
     * arguments still compile.
     */
    public LimitDiscount(String productId, int totalQuantity, int limitQuantity, BigDecimal price, long beginTime, long endTime) {
        this.productId = productId;
        this.totalQuantity = totalQuantity;
        this.limitQuantity = limitQuantity;
        this.price = price;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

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

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public int getLimitQuantity() {
        return limitQuantity;
    }

    public void setLimitQuantity(int limitQuantity) {
        this.limitQuantity = limitQuantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
