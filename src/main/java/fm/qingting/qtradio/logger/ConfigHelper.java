package fm.qingting.qtradio.logger;

import com.jalrovio.R;

import fm.qingting.qtradio.model.InfoManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * The addresses the program talks to, read once from res/raw/serverconfig ("key=value" lines). A
 * system property of the same key overrides the file, so a run that starts the server elsewhere
 * points the program at it.
 */
public class ConfigHelper {
	private static Properties config;

	public static synchronized String get(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		if (config == null) {
			config = new Properties();
			try {
				InputStream in = InfoManager.getInstance().getContext().getResources().openRawResource(R.raw.serverconfig);
				config.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return config.getProperty(key);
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
