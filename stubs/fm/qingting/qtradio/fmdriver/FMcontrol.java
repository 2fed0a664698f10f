// Stand-in for the device's FM tuner control, which no host here has: it reports whether a wired
// headset (the tuner's antenna) is plugged in.
package fm.qingting.qtradio.fmdriver;

import android.content.Context;
import android.media.AudioManager;

import fm.qingting.qtradio.model.InfoManager;

public class FMcontrol {
    private static FMcontrol _instance;

    public static FMcontrol getInstance() {
        if (_instance == null) {
            _instance = new FMcontrol();
        }
        return _instance;
    }

    public boolean isHeadsetConnected() {
        Context context = InfoManager.getInstance().getContext();
        if (context == null)
            return false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.isWiredHeadsetOn();
    }
}
