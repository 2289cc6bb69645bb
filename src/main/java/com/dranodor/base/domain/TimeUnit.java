package com.dranodor.base.domain;

/**
 * A duration split into days, hours, minutes and seconds, for the count-downs. Leading zero units
 * are left out: 90,000 ms gives "1分30秒" (getStr1) and "1分" (getStr2), 26 h 5 min gives
 * "1天2小时5分0秒" and "1天2小时5分". A negative duration (time already past) counts as 0.
 */
public class TimeUnit {

    private long day;
    private long hour;
    private long minute;
    private long second;

    public static TimeUnit getBetween(long millis) {
        long s = Math.max(millis, 0) / 1000;
        TimeUnit unit = new TimeUnit();
        unit.day = s / 86400;
        unit.hour = s % 86400 / 3600;
        unit.minute = s % 3600 / 60;
        unit.second = s % 60;
        return unit;
    }

    /**
     * 精确到秒
     */
    public String getStr1() {
        return getStr2() + second + "秒";
    }

    /**
     * 精确到分
     */
    public String getStr2() {
        StringBuilder builder = new StringBuilder();
        if (day > 0) {
            builder.append(day).append("天");
        }
        if (day > 0 || hour > 0) {
            builder.append(hour).append("小时");
        }
        return builder.append(minute).append("分").toString();
    }
}
