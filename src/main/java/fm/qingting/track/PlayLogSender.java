/*
 * Runs one background thread that uploads stored play logs in batches until the store is drained
 * or a process named fm.qingting.qtradio:local exists. getInstance keeps one shared instance built
 * from the first context, owning one PlayLogDB and one PlayLogger. startSend starts the thread
 * only when the started flag is clear, and the thread clears it on exit. Inside the loop, no
 * network waits the long interval, a failed batch waits the short one, and a full sent batch goes
 * on at once.
 */
package fm.qingting.track;

import android.content.Context;

import fm.qingting.framework.utils.MobileState;
import fm.qingting.utils.ProcessDetect;

public class PlayLogSender {
	private static PlayLogSender _ins;
	private boolean started = false;
	private PlayLogDB db;
	private PlayLogger logger;
	private Context context;

	private PlayLogSender(Context context) {
		this.context = context;
		db = new PlayLogDB(context);
		logger = new PlayLogger();
	}

	public static PlayLogSender getInstance(Context context) {
		if (_ins == null) {
			_ins = new PlayLogSender(context);
		}
		return _ins;
	}

	/**
	 * Seconds; mySleep multiplies by 1000.
	 */
	private final static int WaitForRadioService = 10;
	private final static int SleepShort = 87;
	private final static int SleepLong = 300;
	private final static int MaxFetchLogNum = 20;

	private static void log(String str) {
	}

	private static void mySleep(int secs) {
		try {
			// An interrupt is swallowed, so the sleep just ends early.
			Thread.sleep(secs * 1000);
		} catch (Exception e) {
		}
	}

	public void startSend() {
		if (started == false) {
			started = true;
		} else {
			return;
		}
		Thread playLogSender = new Thread() {
			public void run() {
				log("[thread]started");
				mySleep(WaitForRadioService);
				log("sleep " + WaitForRadioService + "s done");
				while (true) {
					// stop once the main app process is running
					if (ProcessDetect.processExists("fm.qingting.qtradio:local",
							null) == true) {
						log("Main App already Running.");
						break;
					}
					// A network type of -1 is taken as no network; after the 300 s wait the loop
					// rechecks the process first.
					if (MobileState.getNetWorkType(context) == -1) {
						log("[bad network]sleep " + SleepLong + "s");
						mySleep(SleepLong);
						continue;
					}
					// A skipRowId of -1 matches no AUTOINCREMENT id, so no row is skipped.
					PlayLogger.SendResultBean ret = logger
							.sendPlayLogToServer(db, -1, MaxFetchLogNum);
					// A full batch that was sent means more rows may remain, so the next batch is sent
					// at once without sleeping.
					if (ret.fetchedNum >= MaxFetchLogNum && ret.sentNum > 0) {
						log("[go on fetch and send]there may still be logs in database. ");
						continue;
					}
					// Covers an empty store, reported as (0, 0), and a partial batch sent in full,
					// such as 7 fetched and 7 sent; a failed post such as (7, 0) falls through to
					// the 87 s sleep and a retry.
					if (ret.sentNum >= ret.fetchedNum) {
						break;
					}
					log("[send failed][sleep][" + SleepShort + "s]begin");
					mySleep(SleepShort);
					log("[sleep]end");
				}
				// Clearing the flag lets a later startSend launch a new thread.
				started = false;
				log("[thread]stopped");
			}
		};
		playLogSender.start();
	}
}
