/*
 * Tells whether the device's SDK level is at least the given one.
 */
package fm.qingting.qtradio.manager;

import android.os.Build;

public class QtApiLevelManager {
    public static boolean isApiLevelSupported(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
