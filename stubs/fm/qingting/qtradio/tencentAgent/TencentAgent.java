// Stand-in for the Tencent sign-in service, which cannot be reached here: there is never a session,
// so nothing is checked in and a login only says that sign-in is not available.
package fm.qingting.qtradio.tencentAgent;

import android.content.Context;
import android.widget.Toast;

import fm.qingting.framework.view.IView;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;

public class TencentAgent {
    private static TencentAgent instance;
    private IView mView;

    public static synchronized TencentAgent getInstance() {
        if (instance == null)
            instance = new TencentAgent();
        return instance;
    }

    public void setScreenView(IView view) {
        mView = view;
    }

    public boolean isSessionValid() {
        return false;
    }

    /** Checking in needs a session; there is none. */
    public void checkIn(Node node) {
    }

    public void login() {
        Context context = mView != null ? mView.getView().getContext()
                : InfoManager.getInstance().getContext();
        Toast.makeText(context, "此处无法登录腾讯微博", Toast.LENGTH_SHORT).show();
    }
}
