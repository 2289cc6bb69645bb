/*
 * Carries an event as one value from a fixed ID enum plus a payload of any type. equals and
 * hashCode use both fields, so two events with the same id and equal payloads are interchangeable
 * as keys or in sets.
 */
package com.dranodor.base.domain;

import java.io.Serializable;

/**
 * Serializing an instance also serializes the payload, and Java's serialization throws
 * NotSerializableException if the payload does not implement Serializable.
 */
public class RxEvent<T> implements Serializable {

    public enum ID {// 消息事件主键
        common,// 通用
        log,// 日志
        cartSelect,
        cartDelNull,
        orderRefresh,// 订单列表刷新
        closeMINA,// 关闭MINA
        newBid,// 收到最新价格
        securityPhone,
        emergencyPhone,
        orderCoupon,
        orderServiceCoupon,
        chatSendLink,// 发送链接
        sellRefresh,
        marketRefresh,// 刷新商品操作
        orderPay,// 订单支付
        depositSuccess,// 保证金支付成功
        homeFragmentRefresh,
    }

    private ID id;
    private T object;

    /**
     * Either argument may be null; equals and hashCode handle null in both fields.
     */
    public RxEvent(ID id, T object) {
        this.id = id;
        this.object = object;
    }


    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "RxEvent{" +
                "id=" + id +
                ", object=" + object +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof ignores the type argument, so events whose payloads have different declared
        // types still compare equal when id and payload match.
        if (!(o instanceof RxEvent)) return false;

        RxEvent<?> rxEvent = (RxEvent<?>) o;

        // Enum constants are single instances, so a reference comparison is enough for the id.
        if (id != rxEvent.id) return false;
        return object != null ? object.equals(rxEvent.object) : rxEvent.object == null;

    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 times the id hash plus the payload hash, with null counted
        // as 0. This matches equals, so equal events always hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (object != null ? object.hashCode() : 0);
        return result;
    }
}
