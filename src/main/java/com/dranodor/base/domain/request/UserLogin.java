/*
 * Carries the inputs of a login request in one serializable, mutable holder: third-party identity
 * fields, a validation code with its type, profile fields and the client device, each read and
 * replaced through a plain getter and setter pair.
 */
package com.dranodor.base.domain.request;

import com.dranodor.base.domain.UserDevice;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding,
 * removing or renaming fields stops older serialized copies from being read back.
 */
public class UserLogin implements Serializable {

    private String thirdPartyOpenId;
    private Integer thirdPartyUserType;
    private String thirdPartyAccessToken;
    /**
     * Neither this nor codeType is set by the constructor, so both stay null until their setters
     * are called.
     */
    private String validationCode;
    private Integer codeType;
    private String nickName;
    private String avatar;
    private UserDevice userDevice;

    /**
     * The only constructor; nulls are stored as given, with no checks.
     */
    public UserLogin(String thirdPartyOpenId, Integer thirdPartyUserType, String thirdPartyAccessToken, String nickName, String avatar, UserDevice userDevice) {
        this.thirdPartyOpenId = thirdPartyOpenId;
        this.thirdPartyUserType = thirdPartyUserType;
        this.thirdPartyAccessToken = thirdPartyAccessToken;
        this.nickName = nickName;
        this.avatar = avatar;
        this.userDevice = userDevice;
    }

    public String getThirdPartyOpenId() {
        return thirdPartyOpenId;
    }

    public void setThirdPartyOpenId(String thirdPartyOpenId) {
        this.thirdPartyOpenId = thirdPartyOpenId;
    }

    public Integer getThirdPartyUserType() {
        return thirdPartyUserType;
    }

    public void setThirdPartyUserType(Integer thirdPartyUserType) {
        this.thirdPartyUserType = thirdPartyUserType;
    }

    public String getThirdPartyAccessToken() {
        return thirdPartyAccessToken;
    }

    public void setThirdPartyAccessToken(String thirdPartyAccessToken) {
        this.thirdPartyAccessToken = thirdPartyAccessToken;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    public Integer getCodeType() {
        return codeType;
    }

    public void setCodeType(Integer codeType) {
        this.codeType = codeType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    /**
     * Stores the reference itself, so later changes to that UserDevice show through this object.
     */
    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }
}
