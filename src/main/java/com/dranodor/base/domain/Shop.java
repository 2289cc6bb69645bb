/*
 * Holds one shop's data as a bean of private fields with matching getters and setters, plus three
 * derived helpers. getFavorableRateDisplay and getReviewPointDisplay turn the stored rate and the
 * review totals into display strings, each formatted with the device's default locale. isMyShop
 * compares the shop's userId with the user id read from SPUtils, so its answer depends on the
 * login state stored there. The status and type constants are plain int codes that the int fields
 * can hold, but nothing in the class checks stored values against them.
 */
package com.dranodor.base.domain;

import android.text.TextUtils;

import com.dranodor.base.utils.SPUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * No field has a default except through Java's own zero, false and null, so BigDecimal and List
 * members stay null until a setter fills them.
 */
public class Shop extends BaseObj {
    /**
     * Every non-normal status is negative and STATUS_NORMAL is zero, so a check such as status <
     * STATUS_NORMAL matches all four listed non-normal states at once.
     */
    public static final int STATUS_CLOSEDOWN     = -5;
    public static final int STATUS_CLOS          = -4;
    public static final int STATUS_VERIFYING     = -3;
    public static final int STATUS_PENDING_DEPOSIT     = -2;
    public static final int STATUS_NORMAL = 0;

    /**
     * shopType is a plain int, so values other than these two codes can be stored and are returned
     * unchanged.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_OFFICIAL = 1;
    private String id;//店铺id
    private String userId;//用户id
    private String name;//店铺名称
    private String logo;//店铺logo
    private String description;//店铺描述
    private String zipcode;//邮政编码
    private String regionCode;//地区代码
    private String region;//地区名称
    private String address;//地址
    private String phone;//电话
    private BigDecimal postage;
    /**
     * getFavorableRateDisplay appends a percent sign without scaling, so the value is read as a
     * percentage: 98.5 shows as 98.5%, while 0.985 would show as 1.0%.
     */
    private BigDecimal favorableRate ;//好评率
    private BigDecimal freePostage;
    private List<Cart> shoppingCartList;//购物车商品
    //商品
    private int productQuantity;
    private int numberOfProduct;//总商品数
    private int onlineProductQuantity;//已上架的商品数量

    //订单
    private int ordersCount;//订单数量

    private boolean hasAuctionPermission;//是否有开启拍卖商品权限
    private boolean hasCouponCode;
    private int numberOfAuciton;//正在拍卖的商品数量
    private int numberOfLimitDiscount;//正在限时优惠的商品数量
    private int featured;//展示类型
    private boolean hasShopTag;//是否有工单标签
    private List<Product> productList;//最新商品

    //评价相关
    private int reviewCount ;
    private int reviewPositiveCount;
    private boolean isFavorite;
    /**
     * Sum of all review points. getReviewPointDisplay divides it by reviewCount to get the
     * average.
     */
    private int reviewTotalPoint;

    private int viewCount;
    private int favoriteCount;
    private int shopType;
    private BigDecimal deposit;//保证金
    private long depositTime;//押金提交时间

    private String levelCode;//等级

    public Shop() {
    }

    public Shop(String regionCode,String address) {
        this.regionCode = regionCode;
        this.address = address;
    }

    /**
     * Java's Formatter rounds a BigDecimal HALF_UP for %.1f, so 97.25 becomes 97.3%. The decimal
     * separator follows the device locale, and a null rate is printed as the text null before the
     * percent sign.
     */
    public String getFavorableRateDisplay() {
        return String.format(Locale.getDefault(), "%.1f%%", favorableRate);
    }

    /**
     * Averages reviewTotalPoint over reviewCount and formats it to two decimals. For example, 14
     * points over 3 reviews gives 4.666… at DECIMAL64 precision, then 4.67 after formatting.
     */
    public String getReviewPointDisplay(){
        // DecimalFormat takes its symbols from the default locale and rounds HALF_EVEN, so the
        // separator can differ between devices.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Starting at zero means a shop with no reviews shows 0.00 instead of dividing by zero.
        BigDecimal reviewPoint = BigDecimal.ZERO;
        if(reviewCount!=0) {
            // 限定精度，避免除不尽时抛出异常
            reviewPoint = (new BigDecimal(reviewTotalPoint)).divide(new BigDecimal(reviewCount), MathContext.DECIMAL64);
        }
        // The average passes through double before formatting. At two decimals the precision lost
        // in that conversion does not change the output for ordinary review totals.
        return decimalFormat.format(reviewPoint.doubleValue());
    }

    /**
     * Returns true only when a stored user id exists and equals this shop's userId. A missing or
     * empty stored id gives false, and a null userId on the shop also gives false because
     * equals(null) is false.
     */
    public boolean isMyShop() {
        String uid = SPUtils.getUserId();
        if(!TextUtils.isEmpty(uid)){
            return uid.equals(userId);
        }
        return false;
    }

    public boolean isHasShopTag() {
        return hasShopTag;
    }

    public void setHasShopTag(boolean hasShopTag) {
        this.hasShopTag = hasShopTag;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public int getNumberOfAuciton() {
        return numberOfAuciton;
    }

    public void setNumberOfAuciton(int numberOfAuciton) {
        this.numberOfAuciton = numberOfAuciton;
    }

    public int getNumberOfLimitDiscount() {
        return numberOfLimitDiscount;
    }

    public void setNumberOfLimitDiscount(int numberOfLimitDiscount) {
        this.numberOfLimitDiscount = numberOfLimitDiscount;
    }

    public int getNumberOfProduct() {
        return numberOfProduct;
    }

    public void setNumberOfProduct(int numberOfProduct) {
        this.numberOfProduct = numberOfProduct;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public int getReviewPositiveCount() {
        return reviewPositiveCount;
    }

    public void setReviewPositiveCount(int reviewPositiveCount) {
        this.reviewPositiveCount = reviewPositiveCount;
    }

    public int getReviewTotalPoint() {
        return reviewTotalPoint;
    }

    public void setReviewTotalPoint(int reviewTotalPoint) {
        this.reviewTotalPoint = reviewTotalPoint;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this shop and by
     * every other holder of the same reference.
     */
    public List<Cart> getShoppingCartList() {
        return shoppingCartList;
    }

    public void setShoppingCartList(List<Cart> shoppingCartList) {
        this.shoppingCartList = shoppingCartList;
    }

    /**
     * Like the cart list, the product list is shared by reference rather than copied.
     */
    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public int getOnlineProductQuantity() {
        return onlineProductQuantity;
    }

    public void setOnlineProductQuantity(int onlineProductQuantity) {
        this.onlineProductQuantity = onlineProductQuantity;
    }

    public int getOrdersCount() {
        return ordersCount;
    }

    public void setOrdersCount(int ordersCount) {
        this.ordersCount = ordersCount;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BigDecimal getPostage() {
        return postage;
    }

    public void setPostage(BigDecimal postage) {
        this.postage = postage;
    }

    public BigDecimal getFreePostage() {
        return freePostage;
    }

    public void setFreePostage(BigDecimal freePostage) {
        this.freePostage = freePostage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public BigDecimal getFavorableRate() {
        return favorableRate;
    }

    public void setFavorableRate(BigDecimal favorableRate) {
        this.favorableRate = favorableRate;
    }

    public boolean isHasAuctionPermission() {
        return hasAuctionPermission;
    }

    public void setHasAuctionPermission(boolean hasAuctionPermission) {
        this.hasAuctionPermission = hasAuctionPermission;
    }

    public boolean isHasCouponCode() {
        return hasCouponCode;
    }

    public void setHasCouponCode(boolean hasCouponCode) {
        this.hasCouponCode = hasCouponCode;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getShopType() {
        return shopType;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    /**
     * The deposit is kept as BigDecimal, with no null default, and is separate from the
     * depositTime value next to it.
     */
    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public long getDepositTime() {
        return depositTime;
    }

    public void setDepositTime(long depositTime) {
        this.depositTime = depositTime;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }
}
