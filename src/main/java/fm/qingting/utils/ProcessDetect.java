/*
 * Checks for a running process by scanning one snapshot of top output for a line containing the
 * name. It returns false on a null name, when no line matches, or when running or reading the
 * command throws.
 */
package fm.qingting.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ProcessDetect {

	public static boolean processExists(String name, String excludeName) {
		boolean exists = false;
		if (name != null) {
			try {
				Process process = Runtime.getRuntime().exec("top -n 1");
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));

				String result;
				while ((result = reader.readLine()) != null) {
					if (result.contains(name)) {
						// A matching line that also contains excludeName is skipped and the scan
						// continues, so another line can still count as a match.
						if (excludeName != null && result.contains(excludeName)) {
							continue;
						}
						exists = true;
						break;
					}
				}
				reader.close();
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return exists;
	}
}
