/*
 * A lazily created singleton that turns connectivity broadcasts into one of three strings and
 * passes them to its listeners. The first addListener that finds a context in InfoManager
 * registers the receiver on the application context. onReceive then works out the network type and
 * calls every listener with it.
 */
package fm.qingting.qtradio.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import fm.qingting.qtradio.model.InfoManager;

/**
 * Tells its listeners each connectivity change. The receiver is registered with the first
 * listener.
 */
public class NetWorkManage {
    private static NetWorkManage _instance;
    private final List<INETEventListener> listeners = new ArrayList<INETEventListener>();
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = getNetType(context);
            // Iterates a copy, so a listener may add or remove listeners inside onNetChanged
            // without a ConcurrentModificationException.
            for (INETEventListener l : new ArrayList<INETEventListener>(listeners)) {
                l.onNetChanged(event);
            }
        }
    };

    public static NetWorkManage getInstance() {
        if (_instance == null) {
            _instance = new NetWorkManage();
        }
        return _instance;
    }

    public void addListener(INETEventListener listener) {
        // A listener added twice is stored once and hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!registered) {
            Context context = InfoManager.getInstance().getContext();
            // Without a context yet, registration is skipped and tried again on the next
            // addListener; listeners added meanwhile hear nothing until then.
            if (context != null) {
                // The application context ties the receiver to the process rather than to one
                // activity.
                context.getApplicationContext().registerReceiver(receiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                registered = true;
            }
        }
    }

    public void removeListener(INETEventListener listener) {
        listeners.remove(listener);
    }

    private String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "NoNet";
        // Any connected type other than WiFi is reported as "Mobile".
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WiFi";
        return "Mobile";
    }
}
