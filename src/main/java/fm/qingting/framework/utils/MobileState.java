/*
 * Reads the active network from the system ConnectivityManager and reduces it to a type number.
 * The result is -1 when there is no such service, no active network, or a network that is not
 * connected, and isNetWorkEnable is true for any other value.
 */
package fm.qingting.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MobileState {
	/**
	 * The ConnectivityManager type of the connected network (1 is Wi-Fi, 0 mobile), or -1 with
	 * none.
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	public static boolean isNetWorkEnable(Context context) {
		return getNetWorkType(context) != -1;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		return manager.getActiveNetworkInfo();
	}
}
