/*
 * Offers null-tolerant string checks: emptiness, plus mobile, email and password shapes matched
 * against the whole string. It also extracts the first mobile number found inside free text.
 */
package com.dranodor.base.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringUtils {
    /**
     * The lookarounds stop a match inside a longer digit run: "x13800000000y" yields the number,
     * but a 12-digit run yields nothing.
     */
    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 大陆手机号：1 开头、第二位 3~9 的 11 位数字
     */
    public static boolean isMobile(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 密码：字母与数字的组合，6~16位
     */
    public static boolean isPassword2(String str) {
        // The lookaheads require at least one digit and one letter; only letters and digits are
        // allowed.
        return str != null && str.matches("(?=.*\\d)(?=.*[a-zA-Z])[0-9a-zA-Z]{6,16}");
    }

    /**
     * 从一段文字（如物流信息）中取出第一个手机号，没有时返回 null
     */
    public static String getMobile(String text) {
        if (isEmpty(text)) return null;
        Matcher m = MOBILE.matcher(text);
        return m.find() ? m.group() : null;
    }
}
