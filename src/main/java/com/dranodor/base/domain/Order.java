/*
 * Data holder for one shop's order as exchanged with the server. It carries ids with nested Shop
 * and User objects, the order lines and item count, the delivery company and shipping details. It
 * also holds a set of BigDecimal money amounts, two coupons and one client-side display total. It
 * adds no logic: every field is read and written through a plain getter and setter pair, and
 * status and creation time come from BaseObj.
 */
package com.dranodor.base.domain;

import java.math.BigDecimal;
import java.util.List;

/**
 * An order of one shop. The status (BaseObj) runs 1 unpaid, 20 paid, 50 shipped, 98 received,
 * 99 done, 100-199 after-sales steps, 200 closed. Money fields are BigDecimal as sent.
 */
public class Order extends BaseObj {

    private String id;
    private String orderNum;//订单号
    /**
     * Both shopId and the nested shop are held; nothing here keeps them in step, so either may be
     * set without the other.
     */
    private String shopId;
    /**
     * As with shopId, userId and user are separate fields that this class does not keep
     * consistent.
     */
    private String userId;
    private Shop shop;
    private User user;
    /**
     * The list is stored as passed, not copied, so later changes to it show through getOrderLines.
     */
    private List<OrderLine> orderLines;//订单商品
    /**
     * Held separately from orderLines; this class does not recompute it from the line quantities.
     */
    private int totalQuantity;//商品总件数
    private String expressId;//快递公司
    /**
     * The shipTo fields store the recipient's details as plain strings on the order itself rather
     * than as a reference to an Address.
     */
    private String shipToName;//收货人
    private String shipToPhone;
    private String shipToRegion;
    private String shipToAddress;
    private String shipToZipcode;
    /**
     * Every money field is a BigDecimal, so amounts stay exact; none is initialized, so each is
     * null until set.
     */
    private BigDecimal totalPrice;//商品总价
    private BigDecimal subtotal;//小计
    private BigDecimal shippingFee;//运费
    private BigDecimal shopDiscount;//店铺优惠
    private BigDecimal depositOffset;//保证金抵扣
    private BigDecimal userServiceFee;//买家服务费
    private BigDecimal shopServiceFee;//卖家服务费
    /**
     * Stored as received; this class derives no amount from the others, so any relation between
     * subtotal, fees, discounts and the due amount is kept by whoever sets them.
     */
    private BigDecimal dueAmount;//应付金额
    private BigDecimal shopIncome;//卖家收入
    private BigDecimal total;//合计
    /**
     * Two fields share the CouponCode type; the field, not the object, tells which coupon it is.
     */
    private CouponCode couponCode;//店铺优惠券
    private CouponCode serviceCouponCode;//服务费优惠券
    /**
     * Not one of the server amounts: it stays null until setTotalDisplay is called on the client.
     */
    private BigDecimal totalDisplay;//确认订单页显示的合计, 客户端计算

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<OrderLine> getOrderLines() {
        return orderLines;
    }

    public void setOrderLines(List<OrderLine> orderLines) {
        this.orderLines = orderLines;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public String getShipToName() {
        return shipToName;
    }

    public void setShipToName(String shipToName) {
        this.shipToName = shipToName;
    }

    public String getShipToPhone() {
        return shipToPhone;
    }

    public void setShipToPhone(String shipToPhone) {
        this.shipToPhone = shipToPhone;
    }

    public String getShipToRegion() {
        return shipToRegion;
    }

    public void setShipToRegion(String shipToRegion) {
        this.shipToRegion = shipToRegion;
    }

    public String getShipToAddress() {
        return shipToAddress;
    }

    public void setShipToAddress(String shipToAddress) {
        this.shipToAddress = shipToAddress;
    }

    public String getShipToZipcode() {
        return shipToZipcode;
    }

    public void setShipToZipcode(String shipToZipcode) {
        this.shipToZipcode = shipToZipcode;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public BigDecimal getShopDiscount() {
        return shopDiscount;
    }

    public void setShopDiscount(BigDecimal shopDiscount) {
        this.shopDiscount = shopDiscount;
    }

    public BigDecimal getDepositOffset() {
        return depositOffset;
    }

    public void setDepositOffset(BigDecimal depositOffset) {
        this.depositOffset = depositOffset;
    }

    public BigDecimal getUserServiceFee() {
        return userServiceFee;
    }

    public void setUserServiceFee(BigDecimal userServiceFee) {
        this.userServiceFee = userServiceFee;
    }

    public BigDecimal getShopServiceFee() {
        return shopServiceFee;
    }

    public void setShopServiceFee(BigDecimal shopServiceFee) {
        this.shopServiceFee = shopServiceFee;
    }

    public BigDecimal getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(BigDecimal dueAmount) {
        this.dueAmount = dueAmount;
    }

    public BigDecimal getShopIncome() {
        return shopIncome;
    }

    public void setShopIncome(BigDecimal shopIncome) {
        this.shopIncome = shopIncome;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public CouponCode getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(CouponCode couponCode) {
        this.couponCode = couponCode;
    }

    public CouponCode getServiceCouponCode() {
        return serviceCouponCode;
    }

    public void setServiceCouponCode(CouponCode serviceCouponCode) {
        this.serviceCouponCode = serviceCouponCode;
    }

    public BigDecimal getTotalDisplay() {
        return totalDisplay;
    }

    /**
     * Setting it has no effect on total or dueAmount; the display total and those amounts are
     * independent fields.
     */
    public void setTotalDisplay(BigDecimal totalDisplay) {
        this.totalDisplay = totalDisplay;
    }
}
