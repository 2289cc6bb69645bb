package com.dranodor.base.domain;

/**
 * Body of POST favorite/{type}. The status (BaseObj) is 0 to add, -1 to remove.
 */
public class Favorite extends BaseObj {

    private String itemId;
    private int itemType;//1: 帖子, 2: 商品, 3: 店铺

    public Favorite(String itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
