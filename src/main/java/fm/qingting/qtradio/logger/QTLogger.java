/*
 * A lazily created, process-wide singleton that reports install facts from the package manager and
 * Build, and holds the region and city that callers set. The getters query the system on each call
 * and cache nothing.
 */
package fm.qingting.qtradio.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the logs and the launch screen say of this install: version, channel, OS version and the
 * last known place.
 */
public class QTLogger {
	private static QTLogger instance;
	private String region;
	private String city;

	/**
	 * Synchronized so two threads cannot both create an instance.
	 */
	public static synchronized QTLogger getInstance() {
		if (instance == null) {
			instance = new QTLogger();
		}
		return instance;
	}

	public String getVersionName(Context context) {
		try {
			// Flag 0 asks for no extra package data; versionName is always present.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returned when the package manager cannot find this package.
			return "";
		}
	}

	/** The distribution channel named by the manifest's UMENG_CHANNEL meta-data, or null. */
	public String getChannelName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, hence the check
			// before getString.
			return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getAndroidOsVersion() {
		// The user-visible release string, not the SDK level.
		return Build.VERSION.RELEASE;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
