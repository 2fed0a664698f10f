/*
 * Keeps a PullThread running for the life of the service: it starts in onCreate and is interrupted
 * in onDestroy. The service cannot be bound, since onBind returns null.
 */
package com.jalrovio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalrovio.notification.PullThread;

/**
 * Runs the notification pull thread from its creation until the service is stopped.
 */
public class NotificationService extends Service {
	private PullThread pullThread;

	@Override
	public void onCreate() {
		super.onCreate();
		pullThread = new PullThread(this);
		pullThread.start();
	}

	@Override
	public void onDestroy() {
		pullThread.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
