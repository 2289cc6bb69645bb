/*
 * Describes a coupon and turns it into two display strings. getCouponTitle picks a wording by
 * type. getCouponLimit picks a validity wording from daysAfterGet, beginTime and endTime, and
 * formats dates and durations through TimeUtils. Everything else is plain accessors, and the
 * constructor fills only the offer and validity fields, so type, id, shop and the claim counters
 * need setters.
 */
package com.dranodor.base.domain;

import com.dranodor.base.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.Locale;

public class CouponCode extends BaseObj {

    public static final int TYPE_SHOP = 1;
    public static final int TYPE_SERVICE = 4099;

    public static final int COUPON_ALL = 0;//通用
    public static final int COUPON_NEW_USER = 1;//新用户

    private int type;

    private int allDay;

    private int daysAfterGet;

    private int totalNum;

    private int gotNum;

    private Shop shop;

    private String id;

    private String title;

    private BigDecimal amount;

    private BigDecimal minOrderAmount;

    private int onlyNewUser;

    private long beginTime;

    private long endTime;

    private int usedNum;

    /**
     * Leaves type at 0 and shop and id at null, and gotNum and usedNum start at 0.
     */
    public CouponCode(String title, BigDecimal amount, BigDecimal minOrderAmount, int onlyNewUser, long beginTime, long endTime, int daysAfterGet, int totalNum) {
        this.title = title;
        this.amount = amount;
        this.minOrderAmount = minOrderAmount;
        this.onlyNewUser = onlyNewUser;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.daysAfterGet = daysAfterGet;
        this.totalNum = totalNum;
    }


    /**
     * Compares type with the literals 1 and 4099, the values of TYPE_SHOP and TYPE_SERVICE; any
     * other type, including the 0 the constructor leaves, yields an empty string. %.0f rounds
     * BigDecimals to whole units half-up, so minOrderAmount 100 and amount 20.5 show as 100 and 21
     * in the spend-and-save wording. A service coupon prints the rounded amount followed by title.
     */
    public String getCouponTitle() {
        return type == 1
                ? String.format(Locale.getDefault(), "满%.0f元减%.0f元", minOrderAmount, amount)
                : type == 4099 ? String.format(Locale.getDefault(), "%.0f元%s", amount, title) : "";
    }

    public String getCouponLimit() {
        // A positive daysAfterGet wins and gives a days-after-claim wording. Otherwise a positive
        // beginTime gives a yyyy-MM-dd range from beginTime to endTime. Otherwise endTime minus
        // the current time goes to TimeUtils.getUnitDay, which receives a negative value once
        // endTime has passed.
        long end = endTime, current = TimeUtils.getCurrentLong();

        return daysAfterGet > 0
                ? String.format(Locale.getDefault(), "有效期：领取后%d天内有效", daysAfterGet)
                : beginTime > 0 ? String.format(Locale.getDefault(), "有效期：%s至%s"
                , TimeUtils.getString(beginTime, "yyyy-MM-dd")
                , TimeUtils.getString(end, "yyyy-MM-dd"))
                : String.format(Locale.getDefault(), "有效期：还剩下%s", TimeUtils.getUnitDay(end - current));

    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getMinOrderAmount() {
        return minOrderAmount;
    }

    public void setMinOrderAmount(BigDecimal minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public int getOnlyNewUser() {
        return onlyNewUser;
    }

    public void setOnlyNewUser(int onlyNewUser) {
        this.onlyNewUser = onlyNewUser;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getDaysAfterGet() {
        return daysAfterGet;
    }

    public void setDaysAfterGet(int daysAfterGet) {
        this.daysAfterGet = daysAfterGet;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getGotNum() {
        return gotNum;
    }

    public void setGotNum(int gotNum) {
        this.gotNum = gotNum;
    }

    public int getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(int usedNum) {
        this.usedNum = usedNum;
    }
}
