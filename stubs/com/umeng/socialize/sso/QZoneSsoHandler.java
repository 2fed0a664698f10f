// Stand-in for the umeng social SDK (not available here): QZone single sign-on, which cannot be
// reached here.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {
    public QZoneSsoHandler(Activity activity) {
    }
}
