package com.dranodor.kljiyou.utils;

import com.dranodor.kljiyou.R;

/**
 * 店铺等级
 */
public class ShopUtils {

    /**
     * 等级图标和个数 {drawableRes, count}。levelCode 是 1-20 的数字：
     * 1-5 为 1-5 颗心，6-10 为 1-5 个钻，11-15 为 1-5 个皇冠，16-20 为 1-5 个金冠。
     * 空或不是数字时个数为 0（不显示）。
     */
    public static int[] getShopLevel(String levelCode) {
        int level;
        try {
            level = Integer.parseInt(levelCode.trim());
        } catch (RuntimeException e) {
            level = 0;
        }
        if (level <= 0) {
            return new int[]{R.mipmap.ic_level_heart, 0};
        }
        int[] icons = {R.mipmap.ic_level_heart, R.mipmap.ic_level_diamond, R.mipmap.ic_level_crown,
                R.mipmap.ic_level_gold_crown};
        int tier = Math.min((level - 1) / 5, icons.length - 1);
        return new int[]{icons[tier], Math.min(level - tier * 5, 5)};
    }
}
