/*
 * Holds one shop item as a data object and works out display text and whether it can be bought
 * from its fields. It covers fixed-price, auction and time-limited-discount sales, and the two
 * full constructors fill either the fixed-price or the auction set of fields. Time checks compare
 * stored times with TimeUtils.getCurrentLong() on every call, so results can change without any
 * field changing. getLimitStatus feeds isLimitDiscount, isIngLimitDiscount and isBuyLimitDiscount,
 * and those in turn drive getType and isBuy. Images are kept as one semicolon-separated string and
 * are split on demand into a first image, a list or full addresses.
 */
package com.dranodor.base.domain;

import android.text.TextUtils;

import com.dranodor.base.utils.SPUtils;
import com.dranodor.base.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * product
 */
public class Product extends BaseObj {

    /**
     * getType returns TYPE_LIMIT in place of the stored productType while a discount id is set and
     * the discount has not ended; the other two values only come back through productType.
     */
    public static final int TYPE_MOUTH = 0;
    public static final int TYPE_AUCTION = 1;
    public static final int TYPE_LIMIT = 2;
    public static final int ORDER_PRICE_UP = 1;//从低到高;
    public static final int ORDER_PRICE_DOWN = -1;//从高到低
    /**
     * These codes are matched against the inherited getStatus() in getAuctionPrice; STATUS_DOWN
     * has no case there, so it falls through to the trailing current-or-starting price rule.
     */
    public static final int STATUS_DOWN = 0;
    public static final int STATUS_UP = 1;
    public static final int STATUS_FLOW = 10;
    public static final int STATUS_WIN = 20;
    public static final int STATUS_PAY = 30;
    public static final int STATUS_PAY_NO = 40;

    private String id;//id
    private String orderId;
    private String shopId;
    private String collectionId;//单品收藏id
    private String colNum;//商品编号
    private String auctionId;// 拍品所属拍卖id
    private String name;//名称
    private String images;
    private String attribute;//属性
    private String quality;
    private String qualityDisplay;
    /**
     * The type as stored; getType can report TYPE_LIMIT instead of this value.
     */
    private int productType;// 类型
    /**
     * Also read as the current or final auction price in getAuctionPrice, where null and zero are
     * both treated as no bid yet.
     */
    private BigDecimal price;// 一口价
    /**
     * getResidueQuantity subtracts saledQuantity from this total without clamping, so it goes
     * negative if sales exceed the total.
     */
    private int totalQuantity;//总件数
    private int saledQuantity;//已出售件数
    private int limitQuantity;//限购数量
    private BigDecimal startPrice;//拍卖商品起拍价
    private BigDecimal reservePrice;//拍卖商品委托价
    private BigDecimal deposit;//拍卖商品保证金
    private BigDecimal freight;//运费
    private int fiveMinutesExtend;//是否延时
    private int preview;//是否允许围观
    private String descriptionUrl;//详情文件地址
    private String description;//详情
    private int viewCount;//浏览量
    private int alertCount;//提醒量

    private int favoriteCount;// 收藏数
    /**
     * Compared with TimeUtils.getCurrentLong() in isEnd, so it must use the same time unit as that
     * clock.
     */
    private long endTime;
    private boolean isFavorite;
    private Shop shop;//店铺
    private Tag category;//类目
    private List<Tag> tags;//标签
    private List<Classify> shopProductTags;//店铺标签
    private boolean isPaidDeposit;
    private int bidCount;// 出价次数
    private Auction auction;
    private List<Bid> bidList;

    // 限时折扣
    private String limitDiscountId;
    private BigDecimal limitDiscountPrice;
    /**
     * Begin and end bound the discount window inclusively: getLimitStatus reports "in progress"
     * when the time equals either bound.
     */
    private long limitDiscountBeginTime;
    private long limitDiscountEndTime;
    /**
     * Discount stock is counted apart from the regular stock; isBuy uses it instead of the regular
     * stock while a discount is running.
     */
    private int limitDiscountTotalQuantity;
    private int limitDiscountSaledQuantity;
    private int limitDiscountLimitQuantity;
    private int limitDiscountAllDay;

    private boolean isFeatured;//是否推荐
    private boolean isNewlyRecommend;//新品推荐
    /**
     * Null means the name getters add no "LOT n" prefix; it is boxed so that no lot can be told
     * apart from lot 0.
     */
    private Integer lotNum;// lot No.1  为 1

    /**
     * Leaves every field at its default (null, 0 or false) for the setters to fill.
     */
    public Product() {
    }

    public Product(BigDecimal price) {
        this.price = price;
    }

    /**
     * 一口价、 编辑商品时  用
     */
    public Product(String colNum, String name, String quality, int totalQuantity, int productType, BigDecimal price,
                   String description, Tag category, List<Tag> tags, List<Classify> classify) {
        // Leaves the auction and discount fields at their defaults; the lists are stored as
        // passed, and classify goes into shopProductTags.
        this.colNum = colNum;
        this.name = name;
        this.quality = quality;
        this.totalQuantity = totalQuantity;
        this.productType = productType;
        this.price = price;
        this.description = description;
        this.category = category;
        this.tags = tags;
        this.shopProductTags = classify;
    }

    // 拍卖商品创建  用
    public Product(String colNum, String name, String quality, BigDecimal startPrice, BigDecimal reservePrice, BigDecimal deposit, int fiveMinutesExtend,
                   int preview, String auctionId, int productType, String description, Tag category, List<Tag> tags) {
        // totalQuantity stays 0 here, so getResidueQuantity is 0 and isBuy is false unless stock
        // is set later or a discount is running.
        this.colNum = colNum;
        this.name = name;
        this.quality = quality;
        this.startPrice = startPrice;
        this.reservePrice = reservePrice;
        this.deposit = deposit;
        this.fiveMinutesExtend = fiveMinutesExtend;
        this.preview = preview;
        this.auctionId = auctionId;
        this.productType = productType;
        this.description = description;
        this.category = category;
        this.tags = tags;
    }

    /**
     * Strictly earlier than now counts as ended, and equal does not; an unset endTime of 0 always
     * counts as ended.
     */
    public boolean isEnd() {
        long time = TimeUtils.getCurrentLong();
        if (endTime < time) {
            return true;
        }
        return false;
    }

    // 0: 进行中, 1: 未开始, 2: 已结束
    public int getLimitStatus() {
        // Before-begin is checked first, then after-end. With begin 100 and end 200: time 50 gives
        // 1, time 150 or 200 gives 0, and time 201 gives 2.
        long time = TimeUtils.getCurrentLong();
        if (time < limitDiscountBeginTime) {
            return 1;
        } else if (limitDiscountEndTime < time) {
            return 2;
        } else {
            return 0;
        }
    }

    public boolean isLimitDiscount() {
        // True both for a discount not yet started and for one in progress; a null or empty id
        // always gives false.
        return !TextUtils.isEmpty(limitDiscountId) && getLimitStatus() != 2;
    }

    public boolean isIngLimitDiscount() {
        // Excludes both "ended" and "not started", so only status 0 passes; the clock is read once
        // for each getLimitStatus call.
        return !TextUtils.isEmpty(limitDiscountId) && getLimitStatus() != 2 && getLimitStatus() != 1;
    }

    public boolean isBuyLimitDiscount() {
        // Also needs discount stock left; for example, a total of 10 with 10 sold gives false even
        // while the discount is running.
        return isIngLimitDiscount() && limitDiscountTotalQuantity - limitDiscountSaledQuantity > 0;
    }

    public int getType() {
        // A scheduled or running discount takes precedence over the stored type; once the discount
        // ends, the stored type is reported again.
        if (isLimitDiscount()) {
            return Product.TYPE_LIMIT;
        } else {
            return getProductType();
        }
    }

    public String getProductDetailName() {
        // With lotNum 3, name "Vase" and qualityDisplay "A", this gives "LOT 3 Vase 【A】"; the
        // fields are joined as they are.
        if (lotNum != null) {// lot No.1  为 1
            return "LOT " + lotNum + " " + name + " 【" + qualityDisplay + "】";
        } else {
            return name + " 【" + qualityDisplay + "】";
        }
    }

    public String getProductName() {
        // Same as getProductDetailName but without the quality suffix.
        if (lotNum != null) {// lot No.1  为 1
            return "LOT " + lotNum + " " + name;
        } else {
            return name;
        }
    }

    public String getAuctionPrice(int auctionStatus) {
        // The outer switch uses the item's own status from BaseObj; the inner one uses the
        // auctionStatus passed in by the caller.
        switch (super.getStatus()) {
            case STATUS_UP:
                switch (auctionStatus) {
                    // auctionStatus 0 and 1 both show the starting price, whatever price holds.
                    case 0:
                        return String.format("起拍价: ￥%.0f", startPrice);
                    case 1:
                        return String.format("起拍价: ￥%.0f", startPrice);
                    case 2:
                        // compareTo returns 1 only when price is above zero, so a null or zero
                        // price falls back to the starting price.
                        if (price != null && price.compareTo(BigDecimal.ZERO) == 1) {
                            return String.format("当前价: ￥%.0f", price);
                        } else {
                            return String.format("起拍价: ￥%.0f", startPrice);
                        }
                }
                // Any other auctionStatus leaves the switch and reaches the trailing rule, which
                // makes the same choice as case 2.
                break;
            case STATUS_FLOW:
                // %.0f rounds a BigDecimal half-up to a whole number, so 99.5 prints as "100" and
                // 99.4 as "99".
                return String.format("最高价: ￥%.0f", price);
            case STATUS_WIN:
            case STATUS_PAY:
            case STATUS_PAY_NO:
                return String.format("交易价: ￥%.0f", price);
        }
        // Reached for STATUS_DOWN, for any status with no case above, and for STATUS_UP with an
        // unrecognised auctionStatus.
        if (price != null && price.compareTo(BigDecimal.ZERO) == 1) {
            return String.format("当前价: ￥%.0f", price);
        } else {
            return String.format("起拍价: ￥%.0f", startPrice);
        }
    }

    public String getImageMain() {
        String image = "";
        // A null or empty images string gives "" without splitting.
        if (TextUtils.isEmpty(images)) {
            return "";
        }
        String[] urls = images.split(";");
        // The guard is needed because split drops trailing empty strings: images of ";" gives a
        // zero-length array, so "" is returned.
        if (urls.length > 0) {
            image = urls[0];
        }
        return image;
    }

    /**
     * "a.jpg;b.jpg" gives [a.jpg, b.jpg]; a leading empty segment is kept as "", and trailing ones
     * are dropped by split.
     */
    public List<String> images2List() {
        List<String> list;
        if (TextUtils.isEmpty(images)) {
            list = new ArrayList<>();
        } else {
            String[] split = images.split(";");
            // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
            // UnsupportedOperationException; the empty case returns a growable ArrayList instead.
            list = Arrays.asList(split);
        }
        return list;
    }

    public List<String> images2ListFull() {
        // Builds a new list on each call by putting a fixed base address in front of each relative
        // path; no images gives an empty list.
        List<String> fullList = new ArrayList<>();
        List<String> imgList = images2List();
        for (String path : imgList) {
            fullList.add("http://cdn.shop.example/" + path);
        }
        return fullList;
    }

    public int getResidueQuantity() {
        // Not clamped at zero; isBuy only checks whether the result is positive.
        return totalQuantity - saledQuantity;
    }

    public int getLimitResidueQuantity() {
        return limitDiscountTotalQuantity - limitDiscountSaledQuantity;
    }

    public boolean isBuy() {
        // While a discount is running, only discount stock counts and regular stock is ignored; a
        // discount not yet started uses regular stock.
        if (isIngLimitDiscount()) {
            return getLimitResidueQuantity() > 0;
        }
        return getResidueQuantity() > 0;
    }

    public boolean isMyProduct() {
        // Reads the saved user through SPUtils on each call; true only when that user has a shop
        // and that shop's id equals this shopId, and a null shopId makes equals return false.
        User user = SPUtils.getUser();
        return user.isHasShop() && user.getShopId().equals(shopId);
    }

    public List<Classify> getShopProductTags() {
        return shopProductTags;
    }

    public void setShopProductTags(List<Classify> shopProductTags) {
        this.shopProductTags = shopProductTags;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public Integer getLotNum() {
        // May be null; see the lotNum field.
        return lotNum;
    }

    public void setLotNum(Integer lotNum) {
        this.lotNum = lotNum;
    }

    public long getLimitDiscountBeginTime() {
        return limitDiscountBeginTime;
    }

    public void setLimitDiscountBeginTime(long limitDiscountBeginTime) {
        this.limitDiscountBeginTime = limitDiscountBeginTime;
    }

    public long getLimitDiscountEndTime() {
        return limitDiscountEndTime;
    }

    public void setLimitDiscountEndTime(long limitDiscountEndTime) {
        this.limitDiscountEndTime = limitDiscountEndTime;
    }

    public int getLimitDiscountTotalQuantity() {
        return limitDiscountTotalQuantity;
    }

    public void setLimitDiscountTotalQuantity(int limitDiscountTotalQuantity) {
        this.limitDiscountTotalQuantity = limitDiscountTotalQuantity;
    }

    public int getLimitDiscountSaledQuantity() {
        return limitDiscountSaledQuantity;
    }

    public void setLimitDiscountSaledQuantity(int limitDiscountSaledQuantity) {
        this.limitDiscountSaledQuantity = limitDiscountSaledQuantity;
    }

    public int getLimitDiscountLimitQuantity() {
        return limitDiscountLimitQuantity;
    }

    public void setLimitDiscountLimitQuantity(int limitDiscountLimitQuantity) {
        this.limitDiscountLimitQuantity = limitDiscountLimitQuantity;
    }

    public int getLimitDiscountAllDay() {
        return limitDiscountAllDay;
    }

    public void setLimitDiscountAllDay(int limitDiscountAllDay) {
        this.limitDiscountAllDay = limitDiscountAllDay;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setFeatured(boolean featured) {
        isFeatured = featured;
    }

    public boolean isNewlyRecommend() {
        return isNewlyRecommend;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNewlyRecommend(boolean newlyRecommend) {
        isNewlyRecommend = newlyRecommend;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getLimitDiscountId() {
        return limitDiscountId;
    }

    public void setLimitDiscountId(String limitDiscountId) {
        this.limitDiscountId = limitDiscountId;
    }

    public BigDecimal getLimitDiscountPrice() {
        return limitDiscountPrice;
    }

    public void setLimitDiscountPrice(BigDecimal limitDiscountPrice) {
        this.limitDiscountPrice = limitDiscountPrice;
    }

    public int getBidCount() {
        return bidCount;
    }

    public void setBidCount(int bidCount) {
        this.bidCount = bidCount;
    }

    public Auction getAuction() {
        return auction;
    }

    public boolean isPaidDeposit() {
        return isPaidDeposit;
    }

    public void setPaidDeposit(boolean paidDeposit) {
        isPaidDeposit = paidDeposit;
    }

    public List<Bid> getBidList() {
        return bidList;
    }

    public void setBidList(List<Bid> bidList) {
        this.bidList = bidList;
    }

    public void setAuction(Auction auction) {
        this.auction = auction;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public Tag getCategory() {
        return category;
    }

    public void setCategory(Tag category) {
        this.category = category;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getColNum() {
        return colNum;
    }

    public void setColNum(String colNum) {
        this.colNum = colNum;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getQualityDisplay() {
        return qualityDisplay;
    }

    public void setQualityDisplay(String qualityDisplay) {
        this.qualityDisplay = qualityDisplay;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public int getSaledQuantity() {
        return saledQuantity;
    }

    public void setSaledQuantity(int saledQuantity) {
        this.saledQuantity = saledQuantity;
    }

    public int getLimitQuantity() {
        return limitQuantity;
    }

    public void setLimitQuantity(int limitQuantity) {
        this.limitQuantity = limitQuantity;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public BigDecimal getPrice() {
        // May be null; getAuctionPrice checks for null before comparing.
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(BigDecimal startPrice) {
        this.startPrice = startPrice;
    }

    public BigDecimal getReservePrice() {
        return reservePrice;
    }

    public void setReservePrice(BigDecimal reservePrice) {
        this.reservePrice = reservePrice;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public int getFiveMinutesExtend() {
        return fiveMinutesExtend;
    }

    public void setFiveMinutesExtend(int fiveMinutesExtend) {
        this.fiveMinutesExtend = fiveMinutesExtend;
    }

    public int getPreview() {
        return preview;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getAlertCount() {
        return alertCount;
    }

    public void setAlertCount(int alertCount) {
        this.alertCount = alertCount;
    }

}
