/*
 * Runs a background loop that asks the social manager to pull friend additions, then sleeps for
 * the poll period, until the thread is interrupted.
 */
package com.jalrovio.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrovio.NotificationService;

import fm.qingting.qtradio.social.SocialManager;

/* Polls the server now and then for new friend requests */

public class PullThread extends Thread {

    private Context context;
    private NotifyManager notifyManager;
	private SharedPreferences sharedPrefs;

	/**
	 * Kept in seconds; waiting multiplies by 1000L so the result is a long, e.g. 3600 gives
	 * 3600000 ms.
	 */
	private int duration = 3600;  /* Poll period, seconds */

	public PullThread(NotificationService ctx) {
		this.context = ctx;
		this.notifyManager = new NotifyManager(ctx);
    	this.sharedPrefs = context.getSharedPreferences("client_preferences",
    		Context.MODE_PRIVATE);
	}

	public void run() {
		try {
			while (!isInterrupted()) {
				pullMessage();
				// An interrupt during sleep throws InterruptedException, which ends the loop.
				Thread.sleep(waiting());
			}
		} catch (InterruptedException e) {
			/* ok, finish */
		}
	}

	private void pullMessage() {
		try {
			SocialManager.getInstance().pullAddFriend(null);
		} 
		catch (Exception e) {
			/* poll errors are ignored */
		}
	}

	private long waiting() {
		return duration * 1000L;  /* milliseconds */
	}
}
