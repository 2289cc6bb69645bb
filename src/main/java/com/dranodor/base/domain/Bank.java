/*
 * One class serves two shapes of data. A bank entry for a picker list uses name and bankLogo, and
 * getPickerViewText returns its name. A user's bank card carries the bank name, card number,
 * holder, phone, validation code and default flag. The static getAddBank factory builds the
 * card-shaped request body.
 */
package com.dranodor.base.domain;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A bank (name and logo, for the picker) or a saved bank card of the user.
 */
public class Bank extends BaseObj implements IPickerViewData {

    private String id;
    private String name;//银行名称 (银行列表)
    private String bankName;//银行卡所属银行
    private String bankLogo;
    private String cardNum;//卡号
    private String holderName;//持卡人
    private String phone;//预留手机号
    private String validationCode;
    private int isDefault;//1: 默认卡

    /**
     * 添加银行卡的请求实体
     */
    public static Bank getAddBank(String bankName, String cardNum, String holderName, String phone, String validationCode, int isDefault) {
        Bank bank = new Bank();
        bank.setBankName(bankName);
        bank.setCardNum(cardNum);
        bank.setHolderName(holderName);
        bank.setPhone(phone);
        bank.setValidationCode(validationCode);
        bank.setIsDefault(isDefault);
        return bank;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
