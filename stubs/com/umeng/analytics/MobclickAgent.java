// Stand-in for the umeng analytics SDK (com.umeng.analytics), which is not on Maven Central:
// it records each event it is sent in the log instead of sending it to the analytics service.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, String value) {
        Log.i("MobclickAgent", "event " + eventId + " " + value);
    }
}
