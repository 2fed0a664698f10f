/*
 * Holds the Context it is created with; nothing else is done with it here.
 */
package com.jalrovio.notification;

import android.content.Context;

/* The service's notifications; the poll (PullThread) creates it with the service as context */

public class NotifyManager {

	private Context context;

	public NotifyManager(Context ctx) {
		this.context = ctx;
	}
}
