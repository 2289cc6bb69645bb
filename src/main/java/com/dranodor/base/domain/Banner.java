/*
 * Data holder for a banner slide: where it is shown, what kind of item it opens and that item's
 * id, plus its title and image, each with a getter and setter.
 */
package com.dranodor.base.domain;

/**
 * A banner page and the item it opens.
 */
public class Banner extends BaseObj {

    private int bannerType;//位置
    private int itemType;//1: 新闻, 2: 公告, 3/4: 商品, 5: 拍品
    /**
     * Read together with itemType: the same id string names a different kind of item depending on
     * that code.
     */
    private String itemId;
    private String title;
    private String image;

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
