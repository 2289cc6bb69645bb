/*
 * Plain data holder for one bid: the bid amount, a base price, a maximum price limit, an int type
 * code and the bidding User, all stored and returned by accessors without checks.
 */
package com.dranodor.base.domain;

import java.math.BigDecimal;

public class Bid extends BaseObj {

    private BigDecimal maxPrice;//出价最高限价

    private BigDecimal basePrice;//底价

    private BigDecimal bidPrice;//出价额

    /**
     * No type codes are defined in this class, so any int is accepted and returned unchanged.
     */
    private int type;//出价类型

    private User user;//用户

    public BigDecimal getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(BigDecimal maxPrice) {
        this.maxPrice = maxPrice;
    }

    public BigDecimal getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    public BigDecimal getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(BigDecimal bidPrice) {
        this.bidPrice = bidPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
