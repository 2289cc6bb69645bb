/*
 * Holds one after-sales record of an order as the client receives it: the kind of claim, the
 * chosen reason as a key and a text, and two refund sums, alongside the base fields inherited from
 * BaseObj. It only stores values; nothing here checks or derives them.
 */
package com.dranodor.base.domain;

import java.math.BigDecimal;

/**
 * An after-sales log entry of an order.
 */
public class OrderHistory extends BaseObj {

    private int type;//101: 退货退款, 其他: 仅退款
    /**
     * Stores a Reason key as an int, while Reason.key itself is a String, so the key text must be
     * numeric to match one.
     */
    private int reasonType;//Reason.key
    private String reason;
    private BigDecimal refundAmount;//退款金额
    private BigDecimal platRefundAmount;//平台退款金额

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReasonType() {
        return reasonType;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public BigDecimal getPlatRefundAmount() {
        return platRefundAmount;
    }

    public void setPlatRefundAmount(BigDecimal platRefundAmount) {
        this.platRefundAmount = platRefundAmount;
    }
}
