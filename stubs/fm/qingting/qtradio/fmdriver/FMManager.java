// Stand-in for the device's FM tuner driver, which no host here has: a tuner that is always
// there, logs what it is told and finds the stations of the list below in a scan.
package fm.qingting.qtradio.fmdriver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FMManager {
    /** Frequencies in kHz that a scan finds. */
    private static final int[] STATIONS = {87600, 91500, 97400, 101700, 103900};
    /** Time a scan takes from one station to the next, in ms. */
    private static final int SCAN_STEP = 300;

    public interface IScanListener {
        void onStationFound(int freq);

        void onScanFinished();
    }

    private static FMManager _instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FMManager getInstance() {
        if (_instance == null) {
            _instance = new FMManager();
        }
        return _instance;
    }

    public boolean isAvailable() {
        return true;
    }

    /** freq in kHz. */
    public void tune(int freq) {
        Log.i("FMManager", "tune " + freq);
    }

    public void turnOff() {
        Log.i("FMManager", "off");
    }

    public void setSpeakerOn(boolean on) {
        Log.i("FMManager", "speaker " + on);
    }

    /**
     * Reports each station found, then the end, on the main thread.
     */
    public void scan(final IScanListener listener) {
        for (int i = 0; i <= STATIONS.length; i++) {
            final int index = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (index < STATIONS.length) {
                        listener.onStationFound(STATIONS[index]);
                    } else {
                        listener.onScanFinished();
                    }
                }
            }, (i + 1) * SCAN_STEP);
        }
    }
}
