/*
 * Small wrapper over one private SharedPreferences file. Every setter commits at once, so the
 * value is written before the call returns.
 */
package fm.qingting.qtradio.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values shared with the app's other parts (the local city and region, the sleep timer's quit
 * time), kept in SharedPreferences.
 */
public class GlobalCfg {
	private static final String PREFS = "global_cfg";
	private SharedPreferences mPrefs;

	/**
	 * Each call builds a new wrapper, but all of them use the same preferences file, so a value
	 * set through one is read by the others.
	 */
	public static GlobalCfg getInstance(Context context) {
		return new GlobalCfg(context);
	}

	private GlobalCfg(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setLocalCity(String city) {
		mPrefs.edit().putString("local_city", city).commit();
	}

	public void setLocalRegion(String region) {
		mPrefs.edit().putString("local_region", region).commit();
	}

	/**
	 * Epoch seconds at which the sleep timer quits the app; Long.MAX_VALUE when no timer is set.
	 */
	public void setQuitTime(long sec) {
		mPrefs.edit().putLong("quit_time", sec).commit();
	}

	public long getQuitTime() {
		return mPrefs.getLong("quit_time", Long.MAX_VALUE);
	}
}
