/*
 * Keeps one main-thread Handler loop that calls listeners every second, and runs the sleep timer:
 * one Clock whose end is fixed at addTimer. Each tick first checks whether the timer has expired,
 * clearing it and telling listeners onTimeStop, then sends every listener the current epoch
 * second. Adding a listener or a timer restarts the loop, so it runs from the first of these calls
 * onward. Listener lists are copied before each round, so callbacks may add or remove listeners.
 */
package fm.qingting.qtradio.alarm;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import fm.qingting.qtradio.model.Clock;

/**
 * Ticks every second on the main thread, and runs the sleep timer: one Clock counting down from
 * its length.
 */
public class ClockManager {
    public interface IClockListener {
        /** Every second, with the time in epoch seconds. */
        void onClockTime(int time);

        void onTime(Clock clock);

        void onTimeStart(Clock clock);

        void onTimeStop(Clock clock);

        void onRefresh(List<Clock> clocks);

        void onTimerRemoved();
    }

    private static ClockManager _instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IClockListener> listeners = new ArrayList<IClockListener>();
    private Clock timer = null;
    /**
     * The end time on the elapsedRealtime clock, in milliseconds; unlike wall-clock time it is not
     * affected when the user changes the system time.
     */
    private long timerEnd = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
            // The loop reposts itself after each tick, so a single chain of ticks keeps running.
            handler.postDelayed(this, 1000);
        }
    };

    public static ClockManager getInstance() {
        if (_instance == null) {
            _instance = new ClockManager();
        }
        return _instance;
    }

    public void addListener(IClockListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        startTicking();
    }

    public void removeListener(IClockListener listener) {
        listeners.remove(listener);
    }

    public void addTimer(Clock clock) {
        timer = clock;
        // clock.getTime() is taken as seconds: 600 gives an end 600000 ms from now.
        timerEnd = SystemClock.elapsedRealtime() + clock.getTime() * 1000L;
        startTicking();
        for (IClockListener l : new ArrayList<IClockListener>(listeners)) {
            l.onTimeStart(clock);
        }
    }

    public void removeTimer() {
        timer = null;
        for (IClockListener l : new ArrayList<IClockListener>(listeners)) {
            l.onTimerRemoved();
        }
    }

    public Clock getTimer() {
        return timer;
    }

    public boolean getTimerAvailable() {
        return timer != null;
    }

    /**
     * Seconds left on the sleep timer, rounded up; 0 without one.
     */
    public int getTimerLeft() {
        if (timer == null)
            return 0;
        // Adding 999 rounds up: 1500 ms left gives (1500 + 999) / 1000 = 2 seconds.
        return (int) ((timerEnd - SystemClock.elapsedRealtime() + 999) / 1000);
    }

    private void startTicking() {
        // Removing first means only one tick chain runs, however often this is called; the next
        // tick comes a full second after the last call.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    private void onTick() {
        List<IClockListener> ls = new ArrayList<IClockListener>(listeners);
        // The timer is cleared before listeners hear onTimeStop, so it fires only once and
        // getTimer is already null inside the callback.
        if (timer != null && SystemClock.elapsedRealtime() >= timerEnd) {
            Clock ended = timer;
            timer = null;
            for (IClockListener l : ls) {
                l.onTimeStop(ended);
            }
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        for (IClockListener l : ls) {
            l.onClockTime(now);
        }
    }
}
