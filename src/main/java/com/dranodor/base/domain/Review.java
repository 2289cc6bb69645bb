/*
 * One review of an order or of a product: its kind (shop, delivery or product), a score that may
 * have decimals, the text, the anonymity flag and the writer's id. orderLine ties a product review
 * to the order item it rates. The class only stores values.
 */
package com.dranodor.base.domain;

import java.math.BigDecimal;

/**
 * A review or rating of an order; product reviews are also listed per product.
 */
public class Review extends BaseObj {

    private int type;//1001: 店铺, 2001: 物流, 3001: 商品
    /**
     * BigDecimal keeps a score such as 4.5 exact, where a float cannot hold every decimal exactly.
     */
    private BigDecimal point;//评分, 可有小数
    private String productId;
    private String content;
    private int anonymous;//1: 匿名
    private String userId;
    private OrderLine orderLine;//对应的订单商品, 客户端关联

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public OrderLine getOrderLine() {
        return orderLine;
    }

    public void setOrderLine(OrderLine orderLine) {
        this.orderLine = orderLine;
    }
}
