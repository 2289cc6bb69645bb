/*
 * Holds one auction session: ids, shop and display text, preview, start and end times, counts and
 * BigDecimal money totals split by lot state, and its list of Products. Almost all members are
 * plain accessors that store and return values unchanged, with no validation. Two methods add
 * logic. getShopNames substitutes a fixed default label when no shop name is set. getAuctionStatus
 * derives the current phase by comparing the clock from TimeUtils with previewBeginTime, beginTime
 * and realEndTime, and the STATUS_ constants name the four phases it can return.
 */
package com.dranodor.base.domain;

import android.text.TextUtils;

import com.dranodor.base.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

public class Auction extends BaseObj {

    private String id;//id

    private String parentId;//父拍品专场的id

    private String shopId;//父拍品专场的店铺id

    private String title;//拍品专场标题

    private String description;//拍品专场描述

    private String shopNames;//拍品专场的店铺名

    private String image;//专场首页展示图片

    /**
     * When shopNames is null or empty, this getter writes the default label into the field itself.
     * The default then persists, and a later setShopNames(null) is replaced again on the next
     * read.
     */
    public String getShopNames() {
        if (TextUtils.isEmpty(shopNames)) {
            shopNames = "官方店铺";
        }
        return shopNames;
    }

    /**
     * realEndTime, not endTime, is the boundary into STATUS_PAST in getAuctionStatus, so a cut-off
     * stored in endTime does not change the reported phase.
     */
    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        this.realEndTime = realEndTime;
    }

    public void setShopNames(String shopNames) {
        this.shopNames = shopNames;
    }

    public int getBidCount() {
        return bidCount;
    }

    public void setBidCount(int bidCount) {
        this.bidCount = bidCount;
    }

    private int bidCount;//多场拍品竞价次数

    /**
     * Null until setProducts is called; the setter keeps the caller's list reference, so later
     * changes to that list show through getProducts.
     */
    private List<Product> products;


    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }


    /**
     * Checks the latest boundary first: past realEndTime gives STATUS_PAST, else past beginTime
     * gives STATUS_COMPETE, else past previewBeginTime gives STATUS_PREVIEW, else STATUS_NEW. With
     * preview 100, begin 200 and realEnd 300, a time of 250 is COMPETE, and exactly 200 is still
     * PREVIEW because every comparison is strict. The times must share TimeUtils.getCurrentLong's
     * unit, and an object whose times were never set (all 0) reports STATUS_PAST for any positive
     * clock.
     */
    public int getAuctionStatus() {
        long currentLong = TimeUtils.getCurrentLong();
        return currentLong > realEndTime
                ? STATUS_PAST
                : currentLong > beginTime
                    ? STATUS_COMPETE
                    : currentLong > previewBeginTime
                        ? STATUS_PREVIEW
                        : STATUS_NEW;
    }

    public static final int ALL_DAY = 1;

    /**
     * The values rise with the phase order, so a status of at least STATUS_COMPETE means beginTime
     * has passed.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_PREVIEW = 1;
    public static final int STATUS_COMPETE = 2;
    public static final int STATUS_PAST = 3;

    private int abortiveQty;//流拍数量

    private int delayQty;//延时拍卖中的数量

    private int onlineQty;//竞拍中的数量
    private int totalQty;//拍品总数量
    private int pendingPaymentQty;//待付款数量
    private int paidQty;//已付款数量
    private int notPaidQty;//未付款数量

    /**
     * The BigDecimal totals stay null until set, unlike the int counters, which default to 0; code
     * that formats or adds them must handle null.
     */
    private BigDecimal total;//总成交额
    private BigDecimal onlineTotal;//进行中的出价流水（元）
    private BigDecimal delayTotal;//延时拍卖中的出价流水（元）
    private BigDecimal abortiveTotal;//流拍拍品出价流水（元）

    private BigDecimal pendingPaymentTotal;//待付款订单总额
    private BigDecimal paidTotal;//已付款订单总额
    private BigDecimal notPaidTotal;//未付款订单总额


    /**
     * beginTime, realEndTime and previewBeginTime drive getAuctionStatus; endTime is stored but no
     * logic here reads it.
     */
    private long beginTime;//开始时间

    private long realEndTime;//真实结束时间（不管是否有截拍时间都是最后一个拍品的结束时间）

    private long endTime;//结束时间（有设置截拍的是截拍时间）

    private long previewBeginTime;//预展开始时间

    private int productQuantity;//拍品专场下的拍品总数量

    private int soldQuantity;//拍品专场下的成交数量

    /**
     * Stored as given; the ALL_DAY constant is not compared against it anywhere in this class.
     */
    private int allDay;//是否全天开放预览

    private int onlineProductQuantity;//拍品专场下的在线拍品数量

    private BigDecimal transactionAmount;//提供的最高出价停留总和，在界面展示的就是专场的最高出价总和

    private BigDecimal actualTransactionAmount;//专场已成交下的所有商品总金额


    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getPreviewBeginTime() {
        return previewBeginTime;
    }

    public void setPreviewBeginTime(long previewBeginTime) {
        this.previewBeginTime = previewBeginTime;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getOnlineProductQuantity() {
        return onlineProductQuantity;
    }

    public void setOnlineProductQuantity(int onlineProductQuantity) {
        this.onlineProductQuantity = onlineProductQuantity;
    }

    public BigDecimal getActualTransactionAmount() {
        return actualTransactionAmount;
    }

    public void setActualTransactionAmount(BigDecimal actualTransactionAmount) {
        this.actualTransactionAmount = actualTransactionAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public int getSoldQuantity() {
        return soldQuantity;
    }

    public void setSoldQuantity(int soldQuantity) {
        this.soldQuantity = soldQuantity;
    }

    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(BigDecimal transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    /**
     * The quantity and total accessors from here to the end pass values straight through with no
     * range checks, so negative counts are stored as given.
     */
    public int getAbortiveQty() {
        return abortiveQty;
    }

    public void setAbortiveQty(int abortiveQty) {
        this.abortiveQty = abortiveQty;
    }

    public int getDelayQty() {
        return delayQty;
    }

    public void setDelayQty(int delayQty) {
        this.delayQty = delayQty;
    }

    public int getOnlineQty() {
        return onlineQty;
    }

    public void setOnlineQty(int onlineQty) {
        this.onlineQty = onlineQty;
    }

    public int getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(int totalQty) {
        this.totalQty = totalQty;
    }

    public int getPendingPaymentQty() {
        return pendingPaymentQty;
    }

    public void setPendingPaymentQty(int pendingPaymentQty) {
        this.pendingPaymentQty = pendingPaymentQty;
    }

    public int getPaidQty() {
        return paidQty;
    }

    public void setPaidQty(int paidQty) {
        this.paidQty = paidQty;
    }

    public int getNotPaidQty() {
        return notPaidQty;
    }

    public void setNotPaidQty(int notPaidQty) {
        this.notPaidQty = notPaidQty;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getOnlineTotal() {
        return onlineTotal;
    }

    public void setOnlineTotal(BigDecimal onlineTotal) {
        this.onlineTotal = onlineTotal;
    }

    public BigDecimal getDelayTotal() {
        return delayTotal;
    }

    public void setDelayTotal(BigDecimal delayTotal) {
        this.delayTotal = delayTotal;
    }

    public BigDecimal getAbortiveTotal() {
        return abortiveTotal;
    }

    public void setAbortiveTotal(BigDecimal abortiveTotal) {
        this.abortiveTotal = abortiveTotal;
    }

    public BigDecimal getPendingPaymentTotal() {
        return pendingPaymentTotal;
    }

    public void setPendingPaymentTotal(BigDecimal pendingPaymentTotal) {
        this.pendingPaymentTotal = pendingPaymentTotal;
    }

    public BigDecimal getPaidTotal() {
        return paidTotal;
    }

    public void setPaidTotal(BigDecimal paidTotal) {
        this.paidTotal = paidTotal;
    }

    public BigDecimal getNotPaidTotal() {
        return notPaidTotal;
    }

    public void setNotPaidTotal(BigDecimal notPaidTotal) {
        this.notPaidTotal = notPaidTotal;
    }
}
