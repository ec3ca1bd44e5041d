/*
 * Converts between epoch milliseconds, second-count strings, date-time text and calendar fields,
 * and builds relative-time and period-start strings. The long-to-text formatters pin the zone to
 * GMT+8. Parsing goes through SimpleDateFormat in the device's default zone. The sd2* helpers
 * first turn a seconds string into milliseconds with sd2lt and then reuse the formatters. The
 * compareTime overloads each fill in their missing fields and pass them on, ending in
 * getTimeDifferent. Parse failures are printed and turned into 0, an empty string or null, not
 * thrown.
 */
package com.almevel.android.ywy.util;

import android.text.TextUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期相关操作
 */
public class DateUtil {
    /**
     * 格式化时间
     * 
     * @param date
     *            毫秒时间
     * 
     * @return 返回格式化后的时间字符串
     */
    public static String formatDateTime(long date) {
        Date currentdate = new Date(date);
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Output is in GMT+8 whatever the device zone is, so an instant at 16:00 UTC prints as
        // 00:00:00 of the next day.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(currentdate);
    }

    /**
     * 格式化时间，精确到天
     * 
     * @param date
     * 
     * @return
     */
    public static String formatDate(long date) {
        Date currentdate = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(currentdate);
    }

    /**
     * 格式化时间 精确到秒
     * 
     * @param date
     * 
     * @return
     */
    public static String formatTime(long date) {
        Date currentdate = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(currentdate);
    }

    /**
     * Same as formatTime but with hyphens instead of colons, e.g. "08-05-09".
     */
    public static String formatTimeHorizontal(long date) {
        Date currentdate = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(currentdate);
    }

    /**
     * 将钟表时间转化为长整型时间 如2015-01-03 12:12:12 -> 1234456678000
     * 
     * @param format
     * @param time
     * @return
     */
    public static long st2lt(String format, String time) {
        // Stays 0 when parsing fails, so callers cannot tell a bad string from the epoch itself.
        long time1 = 0;
        // Parsing uses the device's default time zone, not the GMT+8 the formatters use.
        SimpleDateFormat sd = new SimpleDateFormat(format);
        try {
            Date date = sd.parse(time);
            time1 = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time1;
    }

    /**
     * Turns a seconds count into milliseconds by appending three zeros as text, e.g. "1234456678"
     * becomes 1234456678000; null or empty gives 0, and non-digits make Long.parseLong throw
     * NumberFormatException.
     */
    public static long sd2lt(String sTime) {
        return TextUtils.isEmpty(sTime) ? 0 : Long.parseLong(sTime + "000");
    }

    /**
     * 1234456678 --> 2015-01-01 12:12:12
     * 
     * @param sTime
     * @return
     */
    public static String sd2DateTime(String sTime) {
        return DateUtil.formatDateTime(sd2lt(sTime));
    }

    /**
     * 1234456678 s--> 2015-01-01
     * 
     * @param sTime
     * @return
     */
    public static String sd2Date(String sTime) {
        return DateUtil.formatDate(sd2lt(sTime));
    }

    /**
     * 1234456678 s--> 12:12:12
     * 
     * @param sTime
     * @return
     */
    public static String sd2Time(String sTime) {
        return DateUtil.formatTime(sd2lt(sTime));
    }

    /**
     * 2015-01-01 12:12:12 --> 2015-01-01
     * 
     * @param sTime
     * @return
     */
    public static String split2Date(String sTime) {
        return TextUtils.isEmpty(sTime) ? "" : sTime.split(" ")[0];
    }

    /**
     * 2015-01-01 12:12:12 --> 12:12:12
     * 
     * @param sTime
     * @return
     */
    public static String split2Time(String sTime) {
        String r = "";
        if (TextUtils.isEmpty(sTime)) {
            return r;
        } else {
            // Takes the part after the first space, then keeps at most eight characters, so
            // "12:12:12.0" becomes "12:12:12".
            r = sTime.split(" ")[1];
            if (r.length() > 7) {
                r = r.substring(0, 8);
            }
            return r;
        }
    }

    /**
     * 获得明天
     * 
     * @return
     */
    public static String getTomorrow(String format, String time) {
        // The same format is used to parse the input and to print the result, so the output has
        // the same shape as the input.
        SimpleDateFormat df = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        String tomorrow = "";
        try {
            calendar.setTime(df.parse(time));
            // Adding to DAY_OF_YEAR rolls over month and year ends, e.g. the last day of a month
            // becomes the first of the next; a failed parse leaves the result empty.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            tomorrow = df.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tomorrow;
    }

    /**
     * 根据时间差距返回字符串形式的差距
     * 
     * @param startDate
     * 
     * @return
     */
    public static String getDateDistance(Date startDate) {
        String s = "";
        // The distance is measured from the current moment back to startDate; a null startDate
        // gives an empty string.
        Date endDate = Calendar.getInstance().getTime();
        if (startDate != null && endDate != null) {
            SimpleDateFormat sdf = null;
            long timeLong = endDate.getTime() - startDate.getTime();
            // Each branch is tried from the smallest unit up; e.g. 90,000 ms is not under 60,000
            // but is under 3,600,000, so it becomes 90,000/1000/60 = 1 and reads "1分钟前".
            if (timeLong < 60 * 1000) {
                s = timeLong / 1000 + "秒前";
            } else if (timeLong < 60 * 60 * 1000) {
                timeLong = timeLong / 1000 / 60;
                s = timeLong + "分钟前";
            } else if (timeLong < 60 * 60 * 24 * 1000) {
                timeLong = timeLong / 60 / 60 / 1000;
                s = timeLong + "小时前";
            } else if (timeLong < 60L * 60 * 24 * 1000 * 360) {
                sdf = new SimpleDateFormat("MM月dd号");
                s = sdf.format(startDate);
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                s = sdf.format(startDate);
            }
        }
        return s;

    }

    /**
     * 根据format格式将时间字符串转换成时间
     * 
     * @param str
     * @param format
     * @return
     */
    public static Date stringToDate(String str, String format) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            // Returns null when the text does not match the format.
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 根据默认格式 "yyyy-MM-dd HH:mm:ss”将时间字符串转换成时间
     * 
     * @param str
     * @return
     */
    public static Date stringToDate(String str) {
        return stringToDate(str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将yyyy-MM-dd格式的字符串转为中文型的日期
     * 
     * @param dateStr
     * @return
     */
    public static String formatDate(String dateStr) {
        // The string is parsed in the default zone and reprinted in GMT+8 with Chinese year, month
        // and day markers.
        Date date = stringToDate(dateStr, "yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(date);
    }

    /**
     * 根据时间判断是否是今天
     * 
     * @param time
     * @return
     */
    public static boolean isSameDay(String time) {
        // Both sides are read in the default zone, and only year, month and day-of-month are
        // compared, so any two times on the same calendar day match.
        Date date = stringToDate(time, "yyyy-MM-dd HH:mm:ss");
        Date endDate = Calendar.getInstance().getTime();
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(date);
        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(endDate);
        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR) && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 计算两个时间点的时间差,返回毫秒数
     * 
     * @param time1
     * @param time2
     * @return
     */
    public static long getTimeDifferent(String time1, String time2) {
        // The result is time1 minus time2, positive when time1 is later; a parse failure returns
        // 0, the same as equal times.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long different = 0;
        try {
            Date d1 = df.parse(time1);
            Date d2 = df.parse(time2);
            different = d1.getTime() - d2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return different;
    }

    /**
     * 计算一个月份有多少天
     * 
     * @param year
     *            要计算的年份
     * @param month
     *            要计算的月份
     * 
     * @return 返回总的日期数
     */
    public static int getDateCount(int year, int month) {

        // 是否闰年
        boolean isLeapYear = ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);

        // Month is 1-based (1 = January); any value outside 1 to 12 falls to the default branches
        // and gives 30.
        int dayCount = 30;

        // A year is leap when divisible by 4 but not by 100, or divisible by 400, so 2000 is leap
        // and 1900 is not.
        if (isLeapYear) { // 如果是闰年
            switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayCount = 31;
                break;
            case 2:
                dayCount = 29; // 闰年2月29天
                break;
            default:
                dayCount = 30;
            }
        } else { // 非闰年
            switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayCount = 31;
                break;
            case 2:
                dayCount = 28; // 非闰年2月28天
                break;
            default:
                dayCount = 30;
            }
        }

        return dayCount;
    }

    /**
     * 获取当前系统的日期
     * 
     * @return
     */
    public static int[] getCurrentTime() {
        // Layout is [year, month, day, hour, minute, second].
        int[] time = new int[6];
        Time t = new Time();
        t.setToNow();
        time[0] = t.year;
        // Time.month is zero-based, so 1 is added to give January as 1.
        time[1] = t.month + 1;
        time[2] = t.monthDay;
        time[3] = t.hour;// 时
        time[4] = t.minute;// 分
        time[5] = t.second;// 秒
        return time;
    }

    /**
     * 按照position获取对应天的起始日期
     * 
     * @param position
     * 
     * @return
     */
    public static String getStartDateByPosition(int position) {
        String s = "";
        // Only positions 0 to 2 are handled; any other value returns an empty string.
        if (position >= 0 && position <= 2) {
            // Works on the current moment in GMT+8, so the day boundaries match the GMT+8
            // formatter below.
            Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

            switch (position) {
            case 0:// 本月
                current.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 1:// 半年
                // Calendar.MONTH is zero-based, matching the Calendar.JULY and Calendar.JANUARY
                // constants.
                int month = current.get(Calendar.MONTH);
                // July onward starts the half year at July 1, otherwise at January 1.
                if (month >= Calendar.JULY) {
                    current.set(Calendar.MONTH, Calendar.JULY);
                } else {
                    current.set(Calendar.MONTH, Calendar.JANUARY);
                }
                current.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 2:// 全年
                current.set(Calendar.DAY_OF_MONTH, 1);
                current.set(Calendar.MONTH, Calendar.JANUARY);
                break;
            }
            // Hours, minutes and seconds are zeroed so the result is the very start of the day;
            // milliseconds stay set but the format does not print them.
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.SECOND, 0);
            Date date = current.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            s = sdf.format(date);
        }
        return s;
    }

    /**
     * 按照position获取对应的标签
     * 
     * @param position
     * 
     * @return
     */
    public static String getLableByPosition(int position) {
        // Uses the same 0 to 2 positions as getStartDateByPosition, so the two can label and bound
        // the same choice; other values give an empty string.
        String s = "";
        if (position >= 0 && position <= 2) {
            switch (position) {
            case 0:// 本月
                s = "当月";
                break;
            case 1:// 半年
                s = "半年";
                break;
            case 2:// 全年
                s = "全年";
                break;
            }
        }

        return s;
    }

    /**
     * 计算2个年份的时间差
     * 
     * @return
     */
    public static long compareTime(String startYear, String endYear) {
        // Each shorter overload pads its missing fields, month and day with "1" and hour, minute
        // and second with "0", and passes them to the next longer one.
        return compareTime(startYear, "1", endYear, "1");
    }

    /**
     * 计算2个到月份的时间差
     * 
     * @return
     */
    public static long compareTime(String startYear, String startMonth, String endYear, String endMonth) {
        return compareTime(startYear, startMonth, "1", endYear, endMonth, "1");
    }

    /**
     * 计算2个到天的时间差
     * 
     * @return
     */
    public static long compareTime(String startYear, String startMonth, String startDay, String endYear, String endMonth, String endDay) {
        return compareTime(startYear, startMonth, startDay, "0", endYear, endMonth, endDay, "0");
    }

    /**
     * 计算2个到小时的时间差
     * 
     * @return
     */
    public static long compareTime(String startYear, String startMonth, String startDay, String startHour, String endYear, String endMonth, String endDay,
            String endHour) {
        return compareTime(startYear, startMonth, startDay, startHour, "0", endYear, endMonth, endDay, endHour, "0");
    }

    /**
     * 计算2个到分钟的时间差
     * 
     * @return
     */
    public static long compareTime(String startYear, String startMonth, String startDay, String startHour, String startMin, String endYear, String endMonth,
            String endDay, String endHour, String endMin) {
        return compareTime(startYear, startMonth, startDay, startHour, startMin, "0", endYear, endMonth, endDay, endHour, endMin, "0");
    }

    /**
     * 计算2个到秒的时间差
     * 
     * @return
     */
    public static long compareTime(String startYear, String startMonth, String startDay, String startHour, String startMin, String statSec, String endYear,
            String endMonth, String endDay, String endHour, String endMin, String endSec) {
        String start = "";
        String end = "";
        // Fields are joined without zero padding, e.g. "2-1 8:5:0"; the default lenient
        // SimpleDateFormat still reads single-digit fields with the "yyyy-MM-dd HH:mm:ss" pattern.
        start = startYear + "-" + startMonth + "-" + startDay + " " + startHour + ":" + startMin + ":" + statSec;
        end = endYear + "-" + endMonth + "-" + endDay + " " + endHour + ":" + endMin + ":" + endSec;
        // Result is start minus end in milliseconds, so a start one hour after the end gives
        // 3,600,000.
        return DateUtil.getTimeDifferent(start, end);
    }

}
