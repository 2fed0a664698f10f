/*
 * Registers this listener with every enabled provider except the passive one, on the main looper.
 * The first fix unregisters it from all of them, so one startLocate normally hands on one result.
 * getQTLocation is shared with LocationManageCommon. It reverse-geocodes a fix to one address and
 * takes the locality, or else the sub-admin area, as the city and the admin area as the region.
 */
package fm.qingting.qtradio.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.qtradio.model.QTLocation;

/**
 * Asks the device's location providers for a fix. The first fix is turned into a city and region
 * and handed on as "get_geo_success"; without a fix or an address nothing is handed on.
 */
public class MyLocation implements LocationListener {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IEventHandler eventHandler;

    public MyLocation(Context context) {
        this.context = context;
    }

    public void setEventHandler(IEventHandler handler) {
        eventHandler = handler;
    }

    public void startLocate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getProviders(true)) {
                // The passive provider only relays fixes that others request, so it is skipped.
                if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                    // Updates come at least 60000 ms and 1000 m apart, and callbacks run on the
                    // main looper.
                    lm.requestLocationUpdates(provider, 60000, 1000, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Without permission the loop stops; providers registered before the exception stay
            // registered.
            e.printStackTrace();
        }
    }

    public void stopLocate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // removeUpdates drops this listener from every provider at once.
        lm.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unregistering comes first, so later fixes start no more lookups.
        stopLocate();
        handOn(location);
    }

    /**
     * The address is looked up on a thread of its own; the event goes, on the main thread, to the
     * handler set then.
     */
    private void handOn(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final QTLocation loc = getQTLocation(context, location);
                if (loc == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventHandler != null) {
                            eventHandler.onEvent(MyLocation.this, "get_geo_success", loc);
                        }
                    }
                });
            }
        }).start();
    }

    static QTLocation getQTLocation(Context context, Location location) {
        // Without a geocoder backend the result is null, and nothing is handed on.
        if (!Geocoder.isPresent())
            return null;
        try {
            // A single address is asked for. The lookup may block, which is why both callers run
            // it on a worker thread.
            List<Address> addresses = new Geocoder(context).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty())
                return null;
            Address a = addresses.get(0);
            // An address with no locality but a sub-admin area takes that sub-admin area as its
            // city.
            String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
            // Both a city and a region are needed; missing either gives null.
            if (city == null || a.getAdminArea() == null)
                return null;
            QTLocation loc = new QTLocation();
            loc.city = city;
            loc.region = a.getAdminArea();
            return loc;
        } catch (Exception e) {
            // Any failure of the lookup, such as an IOException from Geocoder, gives null.
            return null;
        }
    }
}
