package com.dranodor.base.domain;

import java.math.BigDecimal;

/**
 * A payment transaction prepared by the server; its id is the transactionId of the pay calls.
 */
public class Payment extends BaseObj {

    private String id;//交易id
    private BigDecimal amount;//金额

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
