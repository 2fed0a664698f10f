// Stand-in for the live chat service's data centre, which cannot be reached here: listeners are
// kept, but no room data or state ever arrives, so there is no message to show.
package fm.qingting.qtradio.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomDataCenter {
    public interface IRoomDataEventListener {
        void onRoomData(String event);
    }

    public interface IRoomStateListener {
        void onRoomState(String event);
    }

    private static RoomDataCenter instance;
    private final Map<String, List<IRoomDataEventListener>> mDataListeners =
            new HashMap<String, List<IRoomDataEventListener>>();
    private final Map<String, List<IRoomStateListener>> mStateListeners =
            new HashMap<String, List<IRoomStateListener>>();

    public static synchronized RoomDataCenter getInstance() {
        if (instance == null)
            instance = new RoomDataCenter();
        return instance;
    }

    public synchronized void registerRoomDataEventListener(IRoomDataEventListener listener,
            String event) {
        List<IRoomDataEventListener> list = mDataListeners.get(event);
        if (list == null) {
            list = new ArrayList<IRoomDataEventListener>();
            mDataListeners.put(event, list);
        }
        list.add(listener);
    }

    public synchronized void unRegisterRoomDataEventListener(String event,
            IRoomDataEventListener listener) {
        List<IRoomDataEventListener> list = mDataListeners.get(event);
        if (list != null)
            list.remove(listener);
    }

    public synchronized void registerRoomStateEventListener(IRoomStateListener listener,
            String event) {
        List<IRoomStateListener> list = mStateListeners.get(event);
        if (list == null) {
            list = new ArrayList<IRoomStateListener>();
            mStateListeners.put(event, list);
        }
        list.add(listener);
    }

    public synchronized void unRegisterRoomStateEventListener(String event,
            IRoomStateListener listener) {
        List<IRoomStateListener> list = mStateListeners.get(event);
        if (list != null)
            list.remove(listener);
    }

    /** The latest message fit for a bubble; none ever arrives. */
    public CustomData getQualifyData() {
        return null;
    }
}
