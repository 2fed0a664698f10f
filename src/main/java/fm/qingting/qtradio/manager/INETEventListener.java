/*
 * A callback that NetWorkManage calls on every connectivity broadcast while the listener is added.
 */
package fm.qingting.qtradio.manager;

public interface INETEventListener {
    /** event is "NoNet", "WiFi" or "Mobile". */
    void onNetChanged(String event);
}
