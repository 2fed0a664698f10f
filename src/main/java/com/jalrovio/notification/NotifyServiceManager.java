/*
 * Stores a notification icon index as an int in the private client_preferences store, which other
 * code can open by the same name.
 */
package com.jalrovio.notification;

import android.content.Context;
import android.content.SharedPreferences;

/* Saves the chosen notification icon in the client preferences */

public final class NotifyServiceManager {

    private Context context;
    private SharedPreferences sharedPrefs;

	public NotifyServiceManager(Context ctx) {
		this.context = ctx;
		this.sharedPrefs = context.getSharedPreferences("client_preferences",
			Context.MODE_PRIVATE);
	}

    public void setNotificationIcon(int index) {
		final SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putInt("NOTIFICATION_ICON", index);
		// commit writes synchronously, so the value is saved before this method returns.
		edit.commit();
    }
}
