/*
 * A plain value object describing one timer, with a flag telling whether it is on.
 */
package fm.qingting.qtradio.model;

/**
 * A clock handed to ClockManager. type 2 is the sleep timer; length is in seconds.
 */
public class Clock {
    public int type;
    public int length;
    public boolean available;

    public Clock(int type, int length, boolean available) {
        this.type = type;
        this.length = length;
        this.available = available;
    }

    /**
     * Returns the length unchanged, in seconds.
     */
    public int getTime() {
        return length;
    }
}
