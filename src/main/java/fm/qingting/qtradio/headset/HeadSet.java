/*
 * Maps headset key releases onto PlayerAgent for the node the RootNode marks as playing. The hook
 * toggles by isPlaying, so a stream that is connecting or buffering is stopped rather than
 * restarted.
 */
package fm.qingting.qtradio.headset;

import android.view.KeyEvent;

import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.ProgramNode;

/**
 * The headset's keys: the hook plays or stops, next and previous play the neighbouring program.
 */
public class HeadSet {
    private static HeadSet _instance;

    public static HeadSet getInstance() {
        if (_instance == null) {
            _instance = new HeadSet();
        }
        return _instance;
    }

    /**
     * Acts on the key's release; both the press and the release are consumed.
     */
    public boolean onKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_HEADSETHOOK && code != KeyEvent.KEYCODE_MEDIA_NEXT
                && code != KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            return false;
        if (event.getAction() != KeyEvent.ACTION_UP)
            return true;
        Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
        // With no playing node, the key is consumed and ignored.
        if (node == null)
            return true;
        PlayerAgent agent = PlayerAgent.getInstance();
        if (code == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (agent.isPlaying()) {
                agent.stop();
            } else {
                agent.play(node);
            }
        } else if (node.nodeName.equalsIgnoreCase("program")
                || node.nodeName.equalsIgnoreCase("ondemandprogram")) {
            Node other = (code == KeyEvent.KEYCODE_MEDIA_NEXT) ? node.nextSibling : node.prevSibling;
            // A sibling of the same kind that has begun.
            if (other != null && other.nodeName.equalsIgnoreCase(node.nodeName)
                    && !(other instanceof ProgramNode && ((ProgramNode) other).getCurrPlayStatus() == 2)) {
                agent.play(other);
            }
        }
        return true;
    }
}
