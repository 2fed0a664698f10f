/*
 * An alarm record whose getNextShoutTime turns the time of day and the weekday mask into the delay
 * until the next ring, using the device's local clock.
 */
package fm.qingting.qtradio.model;

import java.util.Calendar;

/**
 * One alarm. alarmTime is the time of day in seconds after midnight. With repeat on, dayOfWeek
 * holds one bit per Calendar day (bit 0 Sunday ... bit 6 Saturday); otherwise the alarm rings at
 * the next alarmTime.
 */
public class AlarmInfo {
    public String alarmId;
    public long alarmTime;
    public int dayOfWeek;
    public boolean repeat;
    public boolean isAvailable = true;
    public String channelId;
    public String channelName;
    public String categoryId;

    /**
     * Seconds from now to the next ring. A switched-off alarm gives Long.MAX_VALUE.
     */
    public long getNextShoutTime() {
        if (!isAvailable)
            return Long.MAX_VALUE;
        Calendar now = Calendar.getInstance();
        long daySec = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60
                + now.get(Calendar.SECOND);
        // Calendar counts Sunday as 1, so this gives the 0 to 6 bit index of today.
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        // Day 7 is included so an alarm set only for today's weekday, already past, rings a week
        // later. With alarmTime 25200 (07:00) at 08:00 on a Monday, day 0 gives -3600 and is
        // skipped, and day 1 gives 82800 and is taken if the Tuesday bit is set.
        for (int d = 0; d <= 7; d++) {
            long interval = d * 86400L + alarmTime - daySec;
            if (interval <= 0)
                continue;
            // A repeating alarm with no days chosen rings on any day.
            if (repeat && dayOfWeek != 0 && (dayOfWeek & (1 << ((today + d) % 7))) == 0)
                continue;
            return interval;
        }
        return Long.MAX_VALUE;
    }
}
