/*
 * One withdrawal of balance to a bank card, holding the amount and the card's bank, number and
 * holder name, stored without checks.
 */
package com.dranodor.base.domain;

import java.math.BigDecimal;

/**
 * A withdrawal to a bank card, as answered by POST withdraw.
 */
public class Withdraw extends BaseObj {

    /**
     * BigDecimal keeps sums such as 0.10 exact; compare amounts with compareTo, because equals
     * also compares scale (0.1 is not equal to 0.10).
     */
    private BigDecimal amount;
    private String bank;//银行名称
    /**
     * A String keeps leading zeros and lengths beyond the range of long.
     */
    private String cardNum;
    private String accountName;//户名

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
