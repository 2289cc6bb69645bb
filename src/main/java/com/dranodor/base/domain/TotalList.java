package com.dranodor.base.domain;

import java.util.List;

/**
 * One page of a list answer: {objects, totalCount, ...}. The extra fields are filled only by the
 * endpoints that send them (order counts and shops for the order lists, users for seller orders
 * and shop reviews, reasonTypes for the after-sales log); elsewhere they stay null or 0.
 */
public class TotalList<T> {

    private List<T> objects;//本页数据
    private int totalCount;//总数

    private int pendingPaymentCount;//待付款
    private int pendingShipCount;//待发货
    private int shippingCount;//配送中
    private int aftersalesCount;//售后
    private List<Shop> shops;
    private List<User> users;
    private List<Reason> reasonTypes;

    public List<T> getObjects() {
        return objects;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPendingPaymentCount() {
        return pendingPaymentCount;
    }

    public int getPendingShipCount() {
        return pendingShipCount;
    }

    public int getShippingCount() {
        return shippingCount;
    }

    public int getAftersalesCount() {
        return aftersalesCount;
    }

    public List<Shop> getShops() {
        return shops;
    }

    public List<User> getUsers() {
        return users;
    }

    public List<Reason> getReasonTypes() {
        return reasonTypes;
    }
}
