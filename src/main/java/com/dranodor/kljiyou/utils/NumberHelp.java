/*
 * Parses decimal strings to int and compares the results, so callers can test user-entered numbers
 * without handling exceptions themselves. Null, empty or unparseable strings, including values
 * outside the int range, make every string overload return false; the int overloads do the actual
 * comparison.
 */
package com.dranodor.kljiyou.utils;

import android.text.TextUtils;

/**
 * name:NumberHelp
 * describe:数字、数字字符串帮助
 */

public class NumberHelp {

    /**
     * 判断数字字符串是否大于0
     * @return 是，返回true；反之为false
     */
    public static boolean gtZero(String number) {
        boolean result = false;
        // "3" gives true, while "0", "-3", "abc" and null all give false.
        if(!TextUtils.isEmpty(number)) {
            try {
                int res = Integer.parseInt(number);
                result = res > 0;
            } catch (NumberFormatException e) {

            }
        }

        return result;
    }

    /**
     * 判断第一个数字字符串是否>=第二个数字字符串
     * @return 是，返回true；反之为false
     */
    public static boolean compareGe(String number1, String number2) {
        boolean result = false;
        // Both strings must parse; if either fails the result is false.
        if(!TextUtils.isEmpty(number1) && !TextUtils.isEmpty(number2)) {
            int res1 = 0;
            int res2 = 0;
            try {
                res1 = Integer.parseInt(number1);
                res2 = Integer.parseInt(number2);
            } catch (NumberFormatException e) {
                // Because failure returns false in both compareGe and compareLe, compareGe("x",
                // "1") and compareLe("x", "1") are both false, so one is not the negation of the
                // other.
                return result;
            }

            result = compareGe(res1, res2);
        }

        return result;
    }

    /**
     * 判断第一个数字是否>=第二个数字
     * @return 是，返回true；反之为false
     */
    public static boolean compareGe(int number1, int number2) {
        return number1 >= number2;
    }

    /**
     * 判断第一个数字字符串是否<=第二个数字字符串
     * @return 是，返回true；反之为false
     */
    public static boolean compareLe(String number1, String number2) {
        boolean result = false;
        if(!TextUtils.isEmpty(number1) && !TextUtils.isEmpty(number2)) {
            int res1 = 0;
            int res2 = 0;
            try {
                res1 = Integer.parseInt(number1);
                res2 = Integer.parseInt(number2);
            } catch (NumberFormatException e) {
                return result;
            }

            result = compareLe(res1, res2);
        }

        return result;
    }

    /**
     * 判断第一个数字字符串是否<=第二个数字
     * @return 是，返回true；反之为false
     */
    public static boolean compareLe(String number1, int number2) {
        boolean result = false;
        // Only the string needs parsing; for example compareLe("5", 5) is true and compareLe("",
        // 5) is false.
        if(!TextUtils.isEmpty(number1)) {
            int res1 = 0;
            try {
                res1 = Integer.parseInt(number1);
            } catch (NumberFormatException e) {
                return result;
            }

            result = compareLe(res1, number2);
        }

        return result;
    }

    /**
     * 判断第一个数字是否<=第二个数字
     * @return 是，返回true；反之为false
     */
    public static boolean compareLe(int number1, int number2) {
        return number1 <= number2;
    }
}
