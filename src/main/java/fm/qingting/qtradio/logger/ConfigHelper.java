/*
 * Loads server addresses from a bundled properties resource once at startup and answers lookups by
 * key. A system property with the same key wins over the file. The named getters are fixed keys
 * passed to get. Until init has run, or when loading fails, only system properties can answer.
 */
package fm.qingting.qtradio.logger;

import android.content.Context;

import com.jalrovio.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * The addresses the program talks to, read by init from res/raw/serverconfig ("key=value" lines)
 * before anything is requested. A system property of the same key overrides the file, so a run
 * that starts the server elsewhere points the program at it.
 */
public class ConfigHelper {
	/**
	 * Filled by init; stays empty if the resource cannot be read.
	 */
	private static final Properties config = new Properties();

	public static synchronized void init(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.serverconfig);
			// Properties.load reads "key=value" lines; a second init overwrites keys already
			// loaded.
			config.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized String get(String key) {
		// Checked on every call, so a property set later still takes effect.
		String value = System.getProperty(key);
		return value != null ? value : config.getProperty(key);
	}

	/** The play-log collector. */
	public static String getPostURL() {
		return get("playlog_url");
	}

	/** The API base URL; a request goes to this plus its type. */
	public static String getApiURL() {
		return get("api_url");
	}
}
