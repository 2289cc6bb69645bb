package com.dranodor.base.domain;

import java.math.BigDecimal;

/**
 * A balance record. The status (BaseObj) is 2 failed, 5 or 6 succeeded, anything else in progress.
 */
public class Transaction extends BaseObj {

    private String title;
    private int inOrOut;//0: 支出, 1: 收入
    private BigDecimal amount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getInOrOut() {
        return inOrOut;
    }

    public void setInOrOut(int inOrOut) {
        this.inOrOut = inOrOut;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
