/*
 * Auction and sharing helpers for products. They step a bid up or down by a price-dependent
 * increment, choose which price to show for a given status, and build the share text, image and
 * link. getChangePrice relies on getChangeBetween for its step.
 */
package com.dranodor.kljiyou.utils;

import android.app.Activity;

import com.dranodor.base.domain.Product;

import java.math.BigDecimal;

public class ProductUtils {

    /**
     * 获取竞拍价
     */
    public static BigDecimal getChangePrice(boolean isAdd, BigDecimal disPrice, BigDecimal nowPrice) {
        // The step comes from the current price, not from the result. E.g. lowering from 50 uses
        // step 5 and gives 45, while lowering from 49.9 uses step 2.
        BigDecimal changePrice, between = getChangeBetween(nowPrice);
        if (isAdd) {
            changePrice = nowPrice.add(between);
        } else {
            // Lowering never goes below disPrice: now 46 with floor 45 gives max(44, 45) = 45. A
            // price already at or below the floor is set to it.
            if (nowPrice.compareTo(disPrice) > 0) {
                changePrice = nowPrice.subtract(between).max(disPrice);
            } else {
                changePrice = disPrice;
            }
        }
        return changePrice;
    }

    /**
     * 获取竞拍加价
     */
    public static BigDecimal getChangeBetween(BigDecimal nowPrice) {
        BigDecimal between;
        // Tiers use strict less-than, so a boundary belongs to the upper tier: 49.99 steps by 2,
        // 50 by 5, and 10000 or above by 200.
        if (nowPrice.compareTo(new BigDecimal(50)) < 0) {
            between = new BigDecimal(2);
        } else if (nowPrice.compareTo(new BigDecimal(100)) < 0) {
            between = new BigDecimal(5);
        } else if (nowPrice.compareTo(new BigDecimal(500)) < 0) {
            between = new BigDecimal(10);
        } else if (nowPrice.compareTo(new BigDecimal(1000)) < 0) {
            between = new BigDecimal(20);
        } else if (nowPrice.compareTo(new BigDecimal(5000)) < 0) {
            between = new BigDecimal(50);
        } else if (nowPrice.compareTo(new BigDecimal(10000)) < 0) {
            between = new BigDecimal(100);
        } else {
            between = new BigDecimal(200);
        }
        return between;
    }

    /**
     * 分享商品
     */
    public static void share(Activity activity, Product product) {
        String title = product.getProductName();
        String text = "我在”快乐集邮“发现了一个不错的东西，赶快来看看吧。";
        // The main image path is appended to the CDN host.
        String imageUrl = "http://cdn.shop.example/" + MyUtils.getImgMain(product.getImages());
        String link;
        // Type 2 links to the limited-discount id; every other type links to the product id.
        switch (product.getType()) {
            case 2:
                link = String.format("https://www.shop.example/web/product/detail/%s?forShare=true", product.getLimitDiscountId());
                break;
            default:
                link = String.format("https://www.shop.example/web/product/detail/%s?forShare=true", product.getId());
                break;
        }
        ShareUtils.showShareUI(activity, title, text, link, imageUrl, null, 0, null);
    }

    /**
     * 获取显示的竞拍价
     */
    public static BigDecimal getCompetePrice(Product product, int status) {
        BigDecimal competePrice;
        // Statuses 2 and 3 show the current price when it is positive, otherwise the start price;
        // e.g. price 0 with start 10 shows 10. Every other status shows the start price.
        switch (status) {
            case 2:
            case 3:
                BigDecimal price = product.getPrice();
                if (price.compareTo(BigDecimal.ZERO) > 0) {
                    competePrice = price;
                } else {
                    competePrice = product.getStartPrice();
                }
                break;
            default:
                competePrice = product.getStartPrice();
                break;
        }
        return competePrice;
    }

}
