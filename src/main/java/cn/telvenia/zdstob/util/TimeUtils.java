/*
 * Formats the current time with SimpleDateFormat in the default locale and time zone. Also tests
 * whether the current wall-clock time falls inside a daily hour:minute window, which may run past
 * midnight, using android.text.format.Time values built from a single timestamp.
 */
package cn.telvenia.zdstob.util;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
        public static String formatDate(String pattern) {
                Date date = new Date();
                // A new formatter is created on each call because SimpleDateFormat is not
                // thread-safe, so it is never shared.
                return new SimpleDateFormat(pattern).format(date);
        }

        public static String getCurrentTime() {
                String pattern = "yyyy-MM-dd HH:mm:ss";

                return new SimpleDateFormat(pattern).format(new Date());
        }

        /**
         * 当前时间是否在 startHour:startMinute 到 endHour:endMinute 的时间范围内
         */
        public static boolean isInTimeRange(int startHour,int startMinute,int endHour,int endMinute){
                // All three Time values come from one timestamp, so they share today's date and
                // seconds; only the hour and minute of the bounds are replaced.
                long timestamp = System.currentTimeMillis();
                Time curTime=new Time();
                curTime.set(timestamp);
                Time left=new Time();
                left.set(timestamp);
                left.hour=startHour;
                left.minute=startMinute;
                Time right=new Time();
                right.set(timestamp);
                right.hour=endHour;
                right.minute=endMinute;
                boolean inTimeRange=true;

                // Example: window 08:00–18:00 at 12:30. left is before right, and the current time
                // lies between them, so the result stays true.
                if( left.before(right)){//左区间在右区间前
                        if(!curTime.before(left) && !curTime.after(right)){//在左区间之后并且在右区间之前

                        }else{
                                inTimeRange=false;
                        }
                }else{//左区间在右区间之后
                        // This branch handles a window that runs past midnight, such as
                        // 22:00–06:00, and also equal bounds.
                        long oneDay= 24*60*60*1000;
                        long leftMillis = left.toMillis(true);
                        //前一天的左区间
                        left.set(leftMillis-oneDay);


                        if(!curTime.before(left) && !curTime.after(right)){//在前一天左区间之后并且在右区间之前

                        }else{
                                //当天的左区间
                                right.set(left.toMillis(true)+oneDay);
                                if (curTime.before(right)){//在当天左区间之前
                                        inTimeRange=false;
                                }
                        }
                }
                return inTimeRange;
        }
}
