/*
 * Converts between epoch milliseconds, Date objects and text in the "yyyy-MM-dd HH:mm:ss" and
 * "yyyy-MM-dd HH:mm" patterns, and turns a duration into day, hour, minute and second text. Each
 * call builds its own SimpleDateFormat in the default time zone, so no formatter state is shared
 * between calls. The parsers print any ParseException and return null or 0 instead.
 */
package com.sytetor.anbattery.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换. 服务器时间都是 UTC 毫秒, 显示用本地时间
 */
public class DateHelper {

    private static final String SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String MINUTE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * UTC 毫秒 -> 本地时间文本 (到秒)
     */
    public static String timeStampToStringTime(long timeStamp) {
        return new SimpleDateFormat(SECOND_FORMAT).format(new Date(timeStamp));
    }

    /**
     * 本地时间文本 (到秒) -> Date, 格式不对时返回 null
     */
    public static Date StringTimeToDataTime(String time) {
        try {
            return new SimpleDateFormat(SECOND_FORMAT).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 毫秒 -> 秒
     */
    public static long getSeconds(long millis) {
        return millis / 1000;
    }

    /**
     * 毫秒 -> 整天数
     */
    public static long getDay(long millis) {
        // Truncates to whole days: 129,600,000 ms (36 hours) gives 1.
        return millis / (24 * 60 * 60 * 1000L);
    }

    /**
     * 时长文本, 如 "1天2小时3分", 不足一小时带秒 "5分8秒"
     */
    public static String longDateToNormalStringTime(long millis) {
        long seconds = millis / 1000;
        // Worked example: 93,784,000 ms is 93,784 s, giving day 1, hour 2 (7,384 s into the day)
        // and minute 3, so the text is "1天2小时3分".
        long day = seconds / 86400;
        long hour = seconds % 86400 / 3600;
        long minute = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (minute > 0) {
            sb.append(minute).append("分");
        }
        // Seconds appear only below one hour: 308,000 ms gives "5分8秒" and 0 ms gives "0秒".
        if (day == 0 && hour == 0) {
            sb.append(seconds % 60).append("秒");
        }
        return sb.toString();
    }

    /**
     * UTC 毫秒 -> 本地时间文本 "yyyy-MM-dd HH:mm"
     */
    public static String UtcLongDategLocaTimeString(long utc) {
        return new SimpleDateFormat(MINUTE_FORMAT).format(new Date(utc));
    }

    /**
     * 本地时间 -> UTC 毫秒
     */
    public static long LocalDateToUtcLong(Date date) {
        return date.getTime();
    }

    /**
     * 本地时间文本 "yyyy-MM-dd HH:mm" -> UTC 毫秒, 格式不对时返回 0
     */
    public static long localStringToUtcLong(String local) {
        try {
            return new SimpleDateFormat(MINUTE_FORMAT).parse(local).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 doubles as the failure value, so callers can't tell a bad string from the epoch
            // instant itself.
            return 0;
        }
    }
}
