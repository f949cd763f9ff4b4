/*
 * Formats and parses dates with one shared SimpleDateFormat fixed to Asia/Shanghai time, swapping
 * in the caller's pattern on each call. SimpleDateFormat is mutable, so the methods that touch it
 * are synchronized.
 */
package com.evtenia.wutong.zjj.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MyDateUtils
{
    private static SimpleDateFormat format;

    static
    {
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    public static synchronized String format(String template, Date date)
    {
        try
        {
            format.applyPattern(template);
            return format.format(date);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached when the pattern is invalid or formatting fails; the caller then gets the
        // literal "0".
        return "0";
    }

    public static String format(String template, long time)
    {
        // Example: pattern yyyy-MM-dd with time 0 gives 1970-01-01, because epoch zero is 08:00 in
        // Shanghai.
        return format(template, new Date(time));
    }

    public static synchronized Date parse(String template, String string)
    {
        try
        {
            format.applyPattern(template);
            return format.parse(string);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // On a bad pattern or unparseable text, the current time is returned.
        return new Date();
    }

}
