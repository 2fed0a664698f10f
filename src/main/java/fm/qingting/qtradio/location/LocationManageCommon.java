/*
 * Picks the last known fix with the latest timestamp across the enabled providers. It then
 * resolves the fix to a QTLocation through MyLocation.getQTLocation on a new thread, away from the
 * main thread. The result is posted to the main thread and given to whichever handler is set when
 * it arrives.
 */
package fm.qingting.qtradio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.qtradio.model.QTLocation;

/**
 * Takes the newest location the device's providers already know, and hands on its city and
 * region as "betterlocation". Without a known location or an address nothing is handed on.
 */
public class LocationManageCommon {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IEventHandler eventHandler;

    public LocationManageCommon(Context context) {
        this.context = context;
    }

    public void setEventHandler(IEventHandler handler) {
        eventHandler = handler;
    }

    public void startLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are listed, the passive one included, and none is asked for a
            // new fix.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the loop ends; a fix found before the exception is still
            // used.
            e.printStackTrace();
        }
        if (best == null)
            return;
        // A final copy is needed for the anonymous Runnable.
        final Location location = best;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final QTLocation loc = MyLocation.getQTLocation(context, location);
                if (loc == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The handler is read when the post runs, so clearing it before then drops
                        // the result.
                        if (eventHandler != null) {
                            eventHandler.onEvent(LocationManageCommon.this, "betterlocation", loc);
                        }
                    }
                });
            }
        }).start();
    }
}
