package com.dranodor.base.domain;

/**
 * A row of my bids: the lot and, once won, its order. The status (BaseObj) is -1 when outbid.
 */
public class Deal extends BaseObj {

    private Product product;
    private String orderId;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
