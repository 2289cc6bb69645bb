/*
 * Formats amounts, with or without trailing zeros and with or without the yuan sign, and checks
 * amounts typed as text. Every formatter goes through scale2, which treats null as 0 and rounds
 * half up to two places. Both checks go through parse, which returns null for empty or non-numeric
 * input.
 */
package com.dranodor.kljiyou.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式化与比较。金额四舍五入到分，null 当作 0。
 */
public class BigDecimalHelp {

    private static final String RMB = "¥";

    /**
     * 去掉末尾的 0：12.50 → "12.5"，10.00 → "10"
     */
    public static String price2Str(BigDecimal price) {
        BigDecimal p = scale2(price);
        // Zero is handled separately: e.g. 0.004 rounds to 0.00 and is returned as "0".
        return p.signum() == 0 ? "0" : p.stripTrailingZeros().toPlainString();
    }

    /**
     * 固定两位小数：10 → "10.00"
     */
    public static String price2Str2(BigDecimal price) {
        return scale2(price).toPlainString();
    }

    /**
     * "¥12.5"
     */
    public static String price2StrRMB(BigDecimal price) {
        return RMB + price2Str(price);
    }

    /**
     * "¥12.50"
     */
    public static String price2Str2RMB(BigDecimal price) {
        return RMB + price2Str2(price);
    }

    /**
     * 输入是大于 0 的数字；空或不是数字为 false
     */
    public static boolean gtZero(String value) {
        BigDecimal v = parse(value);
        return v != null && v.signum() > 0;
    }

    /**
     * 输入是数字且不大于 max
     */
    public static boolean compareLe(String value, BigDecimal max) {
        BigDecimal v = parse(value);
        // A null max counts as 0, so only zero or negative input passes.
        return v != null && v.compareTo(max == null ? BigDecimal.ZERO : max) <= 0;
    }

    private static BigDecimal scale2(BigDecimal price) {
        // Example: 2.345 becomes 2.35, and 2.344 becomes 2.34.
        return (price == null ? BigDecimal.ZERO : price).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 输入的数字；空或不是数字为 null
     */
    public static BigDecimal parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
