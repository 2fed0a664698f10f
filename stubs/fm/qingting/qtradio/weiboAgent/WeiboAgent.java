// Stand-in for the Sina Weibo sign-in and posting service, which cannot be reached here: there is
// never a session, so nothing is posted and a login only says that sign-in is not available.
package fm.qingting.qtradio.weiboAgent;

import android.content.Context;
import android.widget.Toast;

import fm.qingting.framework.view.IView;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;

import java.util.Map;

public class WeiboAgent {
    public enum WeiboDataType {
        TO_ADD
    }

    private static WeiboAgent instance;
    private IView mView;

    public static synchronized WeiboAgent getInstance() {
        if (instance == null)
            instance = new WeiboAgent();
        return instance;
    }

    public void setScreenView(IView view) {
        mView = view;
    }

    /** Forgets the screen view if it is this one. */
    public void compareView(IView view) {
        if (mView == view)
            mView = null;
    }

    public boolean isSessionValid() {
        return false;
    }

    /** Signing in to a program needs a session; there is none. */
    public void sendSign(Node node, Object listener, String from) {
    }

    /** Posting needs a session; there is none. */
    public void sendWeibo(WeiboDataType type, Map<String, Object> params, Object listener,
            Object extra) {
    }

    public void openLogin() {
        Context context = mView != null ? mView.getView().getContext()
                : InfoManager.getInstance().getContext();
        Toast.makeText(context, "此处无法登录微博", Toast.LENGTH_SHORT).show();
    }
}
