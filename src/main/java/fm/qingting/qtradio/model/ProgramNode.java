/*
 * Derives a program's times from whichever fields are set. getDuration, startTime and the absolute
 * getters fall back from explicit seconds to the "HH:mm" strings, which are taken as today in the
 * device's time zone. The setters place the program at a new start and rewrite both forms.
 * getCurrPlayStatus compares the derived times with the clock.
 */
package fm.qingting.qtradio.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One program of a channel's schedule. broadcastTime/broadcastEndTime are "HH:mm";
 * absoluteStartTime/absoluteEndTime are epoch seconds (0 = not placed in time, as for an
 * advertisement waiting to be played). Durations are in seconds.
 */
public class ProgramNode extends Node {
	public String programId;
	public String title;
	public String broadcastTime;
	public String broadcastEndTime;
	public int broadcastDuration;
	public long absoluteStartTime;
	public long absoluteEndTime;
	public boolean available = true;
	public String mTranscode;
	// "program", or another value for an advertisement
	public String programType = "program";
	public int weight;
	public int uniqueId;
	public int belongChannelId;
	public String belongChannelName;
	public String from;
	public long updateTime;
	public List<BroadcasterNode> mLstBroadcasters = new ArrayList<BroadcasterNode>();

	public ProgramNode() {
		nodeName = "program";
	}

	private static int secondsOfDay(String hhmm) {
		if (hhmm == null)
			return 0;
		try {
			// For example, "07:30" gives 7*3600 + 30*60 = 27000. Text without a colon, or with
			// non-digits, throws inside and gives 0.
			String[] parts = hhmm.trim().split(":");
			int secs = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
			if (parts.length > 2)
				secs += Integer.parseInt(parts[2]);
			return secs;
		} catch (Exception e) {
			return 0;
		}
	}

	private static long todayStart() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() / 1000;
	}

	private static String hhmm(long sec) {
		return new SimpleDateFormat("HH:mm").format(new Date(sec * 1000));
	}

	public int getDuration() {
		if (broadcastDuration > 0)
			return broadcastDuration;
		if (absoluteStartTime > 0 && absoluteEndTime > absoluteStartTime)
			return (int) (absoluteEndTime - absoluteStartTime);
		// Across midnight the difference is negative, so a day is added: "23:00" to "01:00" gives
		// 3600 - 82800 = -79200, plus 86400 = 7200.
		int duration = secondsOfDay(broadcastEndTime) - secondsOfDay(broadcastTime);
		if (duration < 0)
			duration += 24 * 3600;
		return duration;
	}

	/**
	 * Start as seconds since midnight.
	 */
	public int startTime() {
		if (broadcastTime != null)
			return secondsOfDay(broadcastTime);
		// Falls back to the absolute start, formatted in local time and parsed back.
		if (absoluteStartTime > 0)
			return secondsOfDay(hhmm(absoluteStartTime));
		return 0;
	}

	/**
	 * A program with only "HH:mm" times is taken to run today.
	 */
	public long getAbsoluteStartTime() {
		if (absoluteStartTime != 0)
			return absoluteStartTime;
		if (broadcastTime != null)
			return todayStart() + secondsOfDay(broadcastTime);
		return 0;
	}

	public long getAbsoluteEndTime() {
		if (absoluteEndTime != 0)
			return absoluteEndTime;
		long start = getAbsoluteStartTime();
		if (start == 0)
			return 0;
		return start + getDuration();
	}

	/**
	 * 1: on air now, 2: still to come, 3: over.
	 */
	public int getCurrPlayStatus() {
		long now = System.currentTimeMillis() / 1000;
		// With no start at all, both getters give 0, so any present clock reads as 3.
		if (now < getAbsoluteStartTime())
			return 2;
		if (now < getAbsoluteEndTime())
			return 1;
		return 3;
	}

	public int getWeight() {
		return weight;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Places the program to start at sec and keeps its duration.
	 */
	public void setAbsoluteStartTime(long sec) {
		// Read before the fields change, since getDuration may derive the length from the old
		// absolute times. For example, an 1800-second program placed at 1000 ends at 2800.
		int duration = getDuration();
		absoluteStartTime = sec;
		absoluteEndTime = sec + duration;
		broadcastTime = hhmm(absoluteStartTime);
		broadcastEndTime = hhmm(absoluteEndTime);
	}

	/**
	 * Places the program at sec unless it is on air at that moment already.
	 */
	public void autoSetAbsoluteTime(long sec) {
		// With start 100, end 200 and sec 150, the program keeps its times. Otherwise it moves,
		// even when it was placed before.
		if (absoluteStartTime != 0 && absoluteStartTime <= sec && sec < getAbsoluteEndTime())
			return;
		setAbsoluteStartTime(sec);
	}

	/**
	 * Moves a program read back from storage to today, at the same time of day.
	 */
	public void recomputeBroadcastDetail() {
		if (broadcastTime == null)
			return;
		// Taken first, as in setAbsoluteStartTime, because the old absolute times feed
		// getDuration. The stored times are replaced even when they lay on another day.
		int duration = getDuration();
		absoluteStartTime = todayStart() + secondsOfDay(broadcastTime);
		absoluteEndTime = absoluteStartTime + duration;
	}
}
