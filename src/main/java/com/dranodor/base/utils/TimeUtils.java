/*
 * Formats and parses times with SimpleDateFormat in the default locale, moves a time back by whole
 * days, and renders a duration in its largest whole unit.
 */
package com.dranodor.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，时间均为毫秒
 */
public class TimeUtils {
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    public static long getCurrentLong() {
        return System.currentTimeMillis();
    }

    public static String getString(long millis, String pattern) {
        // Each call builds its own formatter, so calls from different threads share no formatter
        // state.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getString(Calendar calendar, String pattern) {
        return getString(calendar.getTimeInMillis(), pattern);
    }

    /**
     * 按格式解析日期；解析失败时返回当前时间
     */
    public static Calendar getCalendar(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            // On a ParseException the calendar keeps the current time.
            calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            LogUtils.e(e);
        }
        return calendar;
    }

    /**
     * millis 所在时间往前 day 天
     */
    public static Calendar getCalendarBefore(long millis, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar carries across month and year boundaries, so the second day of a month minus 5
        // days lands in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -day);
        return calendar;
    }

    /**
     * 时长取最大单位，如 "3天"、"5小时"、"12分钟"（不足1分钟记为"1分钟"，负数记为"0分钟"）
     */
    public static String getUnitDay(long millis) {
        // Integer division truncates: 90,000,000 ms (25 hours) gives "1天", and 3,599,999 ms gives
        // "59分钟".
        if (millis >= DAY) return millis / DAY + "天";
        if (millis >= HOUR) return millis / HOUR + "小时";
        if (millis <= 0) return "0分钟";
        // Under one minute, e.g. 30,000 ms, gives 0 minutes, raised to 1 by Math.max.
        return Math.max(1, millis / MINUTE) + "分钟";
    }
}
