/*
 * Holds one user's account data and provides static builders for the request payloads of sign-in,
 * password reset, profile edits and security settings. Some builders return a User with only the
 * relevant fields set, and others return a HashMap whose keys match the field names. Any password
 * is first turned into a lowercase MD5 hex string through EncryptUtils before it is stored.
 * isLogin depends only on the token kept in SPUtils. Two getters substitute values: getBalance
 * never returns null, and getNickName falls back to a fixed name.
 */
package com.dranodor.base.domain;

import android.text.TextUtils;

import com.dranodor.base.utils.EncryptUtils;
import com.dranodor.base.utils.SPUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class User extends BaseObj {

    /**
     * These codes match the values listed for realNameAuth, but that field is a plain int and
     * accepts any number.
     */
    public static final int NO_REAL_NAME     = 0;
    public static final int HAS_REAL_NAME    = 1;
    public static final int IN_REAL_NAME    = 2;
    public static final int FAILD_REAL_NAME    = 3;

    private String id;
    private String userToken;//用户token
    private String nickName;//昵称
    private String userNum;//用户号
    private String userName;//帐号  登陆使用
    private String password;//密码 小写的MD5
    private String emergencyPhone;//紧急联系人手机号
    private String mobilePhone;//手机号
    private String email;//邮箱
    private String qqId;//QQ昵称
    private String wechatId;//微信昵称
    private String avatar;//头像
    private String validationCode;//验证码
    private int point;//积分
    private int gender;//性别
    private int toast;// 是否提示
    private String birthday;//出生日期
    /**
     * getSignRequest fills this from UserDevice.get with the token it is passed, while
     * getLogRequest puts the same kind of object into its map instead.
     */
    private UserDevice userDevice;
    private String recommendedCode;//推荐码
    private int deviceLock;//设备锁
    private BigDecimal balance;//用户余额
    private int realNameAuth;//实名认证：0、未提交 1、已通过 2、审核中 3、被拒绝
    /**
     * These five order counters are stored as reported with no bounds check, and no total is
     * derived from them.
     */
    private int oNumPendingPayment;    //待付款
    private int oNumPendingShip;   //待发货
    private int oNumShipping;   //配送中
    private int oNumPendingReview; //待评价
    private int oNumAftersales; //售后

    private String securityPhone;//安全手机号
    private String name;//姓名
    private String idCard;//身份证号码
    private String idCardImages;//身份证照片
    private String realNameAuthFailedReason;
    private boolean hasShop;
    private boolean hasBankCard;//是否有银行卡
    private boolean hasPayPassword;//是否设置支付密码
    private int shopStatus;//店铺状态
    private String shopId;
    private String levelCode;//等级

    /**
     * Login state is decided only by whether a non-empty token is stored locally, and no server is
     * consulted.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(SPUtils.getUserToken());
    }

    /**
     * 获取登录实体信息
     */
    public static User getSignRequest(String username, String password, String code,String token) {
        // Only userName, password, validationCode and userDevice are set, so every other field
        // keeps its default.
        User user = new User();
        user.setUserName(username);
        // Lowercasing the MD5 hex gives a fixed case for the digest, matching the lowercase form
        // noted on the password field. The same hashing line recurs in every builder that takes a
        // password.
        user.setPassword(EncryptUtils.encryptMD5ToString(password).toLowerCase());
        user.setValidationCode(code);
        user.setUserDevice(UserDevice.get(token));
        return user;
    }

    /**
     * 获取密码重置信息
     */
    public static Map<String, Object> getForgetRequest(String username, String password, String code) {
        // The keys match the field names userName, password and validationCode, so the map carries
        // the same names a User object would.
        Map<String, Object> params = new HashMap<>();
        params.put("userName", username);
        params.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
        params.put("validationCode", code);
        return params;
    }

    /**
     * 获取登录实体信息
     */
    public static Map<String, Object> getLogRequest(String username, String password, String code,int codeType,String token) {
        // Unlike the forget-password map, this one adds optional parts. A validation code is
        // included only when non-empty, and codeType only when it is not -1. For example, codeType
        // 0 is sent, while -1 leaves the key out.
        Map<String, Object> params = new HashMap<>();
        params.put("userName", username);
        params.put("password", EncryptUtils.encryptMD5ToString(password).toLowerCase());
        if (!TextUtils.isEmpty(code)) {
            params.put("validationCode", code);
        }
        if (codeType!=-1) {
            params.put("codeType", codeType);
        }
        // The device object goes into the map as is, not as separate keys.
        params.put("userDevice", UserDevice.get(token));
        return params;
    }

    /**
     * 获取修改密码信息
     */
    public static User getUpdatePwd( String password, String code) {
        // Sets only password and validationCode, so the rest of the User stays at defaults.
        User user = new User();
        user.setPassword(EncryptUtils.encryptMD5ToString(password).toLowerCase());
        user.setValidationCode(code);
        return user;
    }

    /**
     * 获取修改支付密码信息
     */
    public static User getUpdatePayPwd( String password, String code) {
        // Built the same way as getUpdatePwd: the new pay password is hashed and carried in the
        // same password field, with nothing in the object marking it as a pay password.
        User user = new User();
        user.setPassword(EncryptUtils.encryptMD5ToString(password).toLowerCase());
        user.setValidationCode(code);
        return user;
    }

    /**
     * 获取修改邮箱信息
     */
    public static User getUpdateEmail( String email, String code) {
        // Sets only email and validationCode. The email is not hashed or checked.
        User user = new User();
        user.setEmail(email);
        user.setValidationCode(code);
        return user;
    }

    /**
     * 获取修改电话信息
     */
    public static User getUpdatePhone( String phone, String code) {
        // The new number is carried in mobilePhone alongside the validation code.
        User user = new User();
        user.setMobilePhone(phone);
        user.setValidationCode(code);
        return user;
    }

    /**
     * 获取修改实名信息
     */
    public static User getRealName( String name, String idcard,String image) {
        // The name, ID number and image string are stored exactly as given, with no hashing or
        // checks.
        User user = new User();
        user.setName(name);
        user.setIdCard(idcard);
        user.setIdCardImages(image);
        return user;
    }

    /**
     * 获取修改资料信息
     */
    public static Map<String, Object> getUpdateProfile(String nickName, String avatar, String birthday) {
        // Only non-empty arguments become entries, so fields left unchanged are absent from the
        // map. If all three arguments are empty, the map is empty.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(nickName)) {
            params.put("nickName", nickName);
        }
        if (!TextUtils.isEmpty(avatar)) {
            params.put("avatar", avatar);
        }
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        return params;
    }

    /**
     * 获取设置安全手机号信息
     */
    public static Map<String, Object> getSecurityPhone(String phone, String code) {
        // Uses the key securityPhone, which matches the field name, together with the validation
        // code.
        Map<String, Object> params = new HashMap<>();
        params.put("securityPhone", phone);
        params.put("validationCode", code);
        return params;
    }

    /**
     * 获取设置紧急联系人手机号信息
     */
    public static Map<String, Object> getEmergencyPhone(String phone, String code) {
        // Same shape as the security-phone map, under the key emergencyPhone.
        Map<String, Object> params = new HashMap<>();
        params.put("emergencyPhone", phone);
        params.put("validationCode", code);
        return params;
    }

    /**
     * 获取设置设备锁信息
     */
    public static Map<String, Object> getDeviceLock(int deviceLock) {
        // The int is boxed to Integer, and this is the only entry in the map.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceLock", deviceLock);
        return params;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getShopStatus() {
        return shopStatus;
    }

    public void setShopStatus(int shopStatus) {
        this.shopStatus = shopStatus;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public boolean isHasShop() {
        return hasShop;
    }

    public void setHasShop(boolean hasShop) {
        this.hasShop = hasShop;
    }

    public boolean isHasBankCard() {
        return hasBankCard;
    }

    public void setHasBankCard(boolean hasBankCard) {
        this.hasBankCard = hasBankCard;
    }

    public boolean isHasPayPassword() {
        return hasPayPassword;
    }

    public void setHasPayPassword(boolean hasPayPassword) {
        this.hasPayPassword = hasPayPassword;
    }

    public int getToast() {
        return toast;
    }

    public void setToast(int toast) {
        this.toast = toast;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getDeviceLock() {
        return deviceLock;
    }

    public void setDeviceLock(int deviceLock) {
        this.deviceLock = deviceLock;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }

    public int getRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(int realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardImages() {
        return idCardImages;
    }

    public void setIdCardImages(String idCardImages) {
        this.idCardImages = idCardImages;
    }

    public BigDecimal getBalance() {
        // The getter writes zero into the field when it is null, so after one call balance is
        // non-null. A later setBalance(null) is again replaced by zero on the next read.
        if (balance == null) {
            balance = BigDecimal.ZERO;
        }
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getRecommendedCode() {
        return recommendedCode;
    }

    public void setRecommendedCode(String recommendedCode) {
        this.recommendedCode = recommendedCode;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public String getRealNameAuthFailedReason() {
        return realNameAuthFailedReason;
    }

    public void setRealNameAuthFailedReason(String realNameAuthFailedReason) {
        this.realNameAuthFailedReason = realNameAuthFailedReason;
    }

    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getNickName() {
        // A null or empty nickname comes back as 匿名, so this getter never returns null. Callers
        // cannot tell a missing nickname from one that is literally 匿名.
        if(TextUtils.isEmpty(nickName)){
            return "匿名";
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public int getoNumPendingPayment() {
        return oNumPendingPayment;
    }

    public void setoNumPendingPayment(int oNumPendingPayment) {
        this.oNumPendingPayment = oNumPendingPayment;
    }

    public int getoNumPendingShip() {
        return oNumPendingShip;
    }

    public void setoNumPendingShip(int oNumPendingShip) {
        this.oNumPendingShip = oNumPendingShip;
    }

    public int getoNumShipping() {
        return oNumShipping;
    }

    public void setoNumShipping(int oNumShipping) {
        this.oNumShipping = oNumShipping;
    }

    public int getoNumPendingReview() {
        return oNumPendingReview;
    }

    public void setoNumPendingReview(int oNumPendingReview) {
        this.oNumPendingReview = oNumPendingReview;
    }

    public int getoNumAftersales() {
        return oNumAftersales;
    }

    public void setoNumAftersales(int oNumAftersales) {
        this.oNumAftersales = oNumAftersales;
    }
}
