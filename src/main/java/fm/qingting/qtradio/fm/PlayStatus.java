/*
 * Wraps one player state code per notification; the constants are the codes that PlayerAgent,
 * PlayLogRecorder and the listeners compare against.
 */
package fm.qingting.qtradio.fm;

/**
 * A state of the player as its listeners hear it.
 */
public class PlayStatus {
    public static final int STOP = 0;
    public static final int PLAYING = 4096;
    public static final int BUFFER = 4098;
    public static final int CONNECTING = 4101;
    public static final int ERROR = 8192;

    public int state;

    public PlayStatus(int state) {
        this.state = state;
    }
}
