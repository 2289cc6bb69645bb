/*
 * A list row for BaseRecyclerViewAdapterHelper's multi-type adapters: getItemType returns the type
 * field, which selects the row layout, and the row also carries display names and three BigDecimal
 * prices. The constructor sets only type and shortDisplayName; tagId, the prices and the other
 * names are filled by setters. TYPE_ONE and TYPE_TWO are the two type values defined here.
 */
package com.dranodor.base.domain;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.math.BigDecimal;

public class Market extends BaseObj implements MultiItemEntity {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * The prices and tagId stay null after construction until their setters run.
     */
    public Market(int type, String shortDisplayName) {
        this.type = type;
        this.shortDisplayName = shortDisplayName;
    }

    private String tagId;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getShortDisplayName() {
        return shortDisplayName;
    }

    public void setShortDisplayName(String shortDisplayName) {
        this.shortDisplayName = shortDisplayName;
    }

    private String shortDisplayName;

    private int type;

    private BigDecimal price;

    private BigDecimal marketBuyPrice;

    private BigDecimal platformBuyPrice;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getMarketBuyPrice() {
        return marketBuyPrice;
    }

    public void setMarketBuyPrice(BigDecimal marketBuyPrice) {
        this.marketBuyPrice = marketBuyPrice;
    }

    public BigDecimal getPlatformBuyPrice() {
        return platformBuyPrice;
    }

    public void setPlatformBuyPrice(BigDecimal platformBuyPrice) {
        this.platformBuyPrice = platformBuyPrice;
    }

    public String getShortColNum() {
        return shortColNum;
    }

    public void setShortColNum(String shortColNum) {
        this.shortColNum = shortColNum;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    private String shortColNum;//表头的简写名称

    private String shortName;//简写名称

    @Override
    public int getItemType() {
        // Reads the same field as getType, so setType also changes the item type the adapter sees.
        // Values other than TYPE_ONE or TYPE_TWO pass through unchanged.
        return type;
    }
}
