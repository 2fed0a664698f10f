/*
 * Keeps one shared play clock: the program's length in seconds and the seconds played so far. The
 * played time is set from a fraction of that length and then stepped one second at a time.
 */
package fm.qingting.utils;

/**
 * The play position shared by the progress views, in seconds of a program of totalLength seconds.
 */
public class PlayProcessSyncUtil {
    private static PlayProcessSyncUtil _instance;
    private int totalLength = 0;
    private int currentPlayTime = 0;

    public static PlayProcessSyncUtil getInstance() {
        if (_instance == null) {
            _instance = new PlayProcessSyncUtil();
        }
        return _instance;
    }

    public void setTotalLength(int seconds) {
        totalLength = seconds;
    }

    public int getTotalLength() {
        return totalLength;
    }

    /**
     * position is the played part of the program, 0 to 1.
     */
    public void setCurrentPlayTime(float position) {
        // The fraction is scaled by the length set last, so setTotalLength must come first: 0.25
        // of 1800 gives 450, and with the length still 0 every position gives 0.
        currentPlayTime = (int) (position * totalLength);
    }

    public int getCurrentPlayTime() {
        return currentPlayTime;
    }

    public void incCurrentPlayTime() {
        currentPlayTime++;
    }
}
