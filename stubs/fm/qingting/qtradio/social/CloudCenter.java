// Stand-in for the cloud account service, which cannot be reached here: no user is registered and
// a login only says that sign-in is not available.
package fm.qingting.qtradio.social;

import android.widget.Toast;

import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.room.UserInfo;

public class CloudCenter {
    private static CloudCenter instance;

    public static synchronized CloudCenter getInstance() {
        if (instance == null)
            instance = new CloudCenter();
        return instance;
    }

    /** type 1 is Sina Weibo, 2 Tencent. */
    public void login(int type) {
        // The type is ignored; both kinds of login get the same message.
        Toast.makeText(InfoManager.getInstance().getContext(), "此处无法登录", Toast.LENGTH_SHORT).show();
    }

    /** Registering needs the service; there is none. */
    public void registerUser(UserInfo user) {
    }
}
