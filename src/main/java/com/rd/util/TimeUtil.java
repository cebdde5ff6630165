/*
 * Formats epoch-millisecond times in the China locale and the default time zone, as a date or a
 * full timestamp.
 */
package com.rd.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    /** 毫秒数转成 yyyy-MM-dd，其他写法原样返回 */
    public static String formatDate(String date) {
        // Null, empty or non-digit input such as "today" comes back unchanged, and only all-digit
        // strings are parsed. A digit string beyond the long range makes parseLong throw
        // NumberFormatException.
        if (TextUtils.isEmpty(date) || !TextUtils.isDigitsOnly(date)) {
            return date;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(date)));
    }

    /** 到期时间（毫秒）转成 yyyy-MM-dd HH:mm:ss */
    public static String formatExpiry(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
