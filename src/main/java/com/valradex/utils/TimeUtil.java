/*
 * Turns timestamps into display strings with `SimpleDateFormat`, using the default locale and time
 * zone. `getTimeFormat1` to `getTimeFormat5` take milliseconds, while `getTimeStr` and
 * `getCurrentFormatTime` take seconds and multiply by 1000 themselves. `getCurrentFormatTime`
 * measures against local midnight to choose between a time only, 昨天 plus a time, or a `DateTool`
 * prefix plus a time. A new formatter is built on each call, so none is shared between threads.
 */
package com.valradex.utils;

import com.valradex.R;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.util.DateTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * A non-static inner class, so an instance can only be created through an enclosing `TimeUtil`
     * instance.
     */
    public class YDate {
        public long dateTime;//时间
        public String dateFormatter;//格式化
    }

    public static String getTimeFormat1(long timesamp){
        // `E` prints the day of the week and `a` the AM/PM marker, both in the default locale's
        // language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 Ea");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timesamp);
        String timeStr = format.format(calendar.getTime());
        return timeStr;
    }
    public static String getTimeFormat2(long timesamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timesamp);
        String timeStr = format.format(calendar.getTime());
        return timeStr;
    }
    public static String getTimeFormat3(long timesamp){
        // The trailing space in the pattern is copied into every result.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm ");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timesamp);
        String timeStr = format.format(calendar.getTime());
        return timeStr;
    }
    public static String getTimeFormat4(long timesamp){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timesamp);
        String timeStr = format.format(calendar.getTime());
        return timeStr;
    }

    public static String getTimeFormat5(long timesamp){
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timesamp);
        String timeStr = format.format(calendar.getTime());
        return timeStr;
    }
    /**
     * 转换时间格式
     * @param timeInt 秒级时间戳
     * @param format 格式
     */
    public static String getTimeStr(long timeInt, String format){
        // `timeInt * 1000` is computed in `long`, so large second values do not overflow `int`.
        // Passing milliseconds here gives a result 1000 times too large.
        Long timeL = timeInt * 1000;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeL);
        String timeStr = formatter.format(cal.getTime());
        return timeStr;
    }

    /**
     * @param formatter  yyyy-MM-dd
     */
    public static String DateToStr(Date date, String formatter) {
        SimpleDateFormat format = new SimpleDateFormat(formatter);
        return format.format(date);
    }

    public static String getCurrentFormatTime(long time){
        String formatTime = null;
        Date d1 = new Date();
        // Rebuilds today's date with hours, minutes and seconds at zero, giving local midnight.
        // `getYear()` returns years since 1900, which is the value this constructor expects.
        Date todayD = new Date(d1.getYear(),d1.getMonth(),d1.getDate(),0,0,0);
        long todayS = todayD.getTime()/1000L;
        // `diff` is how many seconds `time` lies before midnight. It is negative when `time` is
        // later than midnight.
        long diff = todayS - time;

        // At or after midnight; future times also land here.
        if(time-todayS >= 0){//今天
            long pTime = time * 1000L;
            formatTime = new SimpleDateFormat("HH:mm").format(pTime);
        }else if(diff-24*60*60>0){//昨天之前
            SimpleDateFormat shortDate = new SimpleDateFormat("HH:mm");
            long pTime = time * 1000L;
            String shortFormat = shortDate.format(pTime);
            String longFormat = DateTool.getDispTimeStr(pTime);
            formatTime = longFormat+" "+shortFormat;
        }else{//昨天
            SimpleDateFormat shortDate = new SimpleDateFormat("HH:mm");
            long pTime = time * 1000L;
            String shortFormat = shortDate.format(pTime);
            // Reads the 昨天 text from `HiChatSdk.mContext`, so that context must be set before this
            // branch can run.
            formatTime = HiChatSdk.mContext.getString(R.string.yesterday) +" "+ shortFormat;
        }
        return formatTime;
    }
}
