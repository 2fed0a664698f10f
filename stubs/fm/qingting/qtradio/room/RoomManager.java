// Stand-in for the live chat service, which cannot be reached here: a room takes the actions it is
// given and keeps them; no server is asked.
package fm.qingting.qtradio.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomManager {
    private static RoomManager instance;
    private final Map<Integer, Room> mRooms = new HashMap<Integer, Room>();

    public static synchronized RoomManager getInstance() {
        if (instance == null)
            instance = new RoomManager();
        return instance;
    }

    public synchronized Room getRoomByType(int type) {
        Room room = mRooms.get(type);
        if (room == null) {
            room = new Room();
            mRooms.put(type, room);
        }
        return room;
    }

    public static class Room {
        private final List<RoomAction> mActions = new ArrayList<RoomAction>();

        public synchronized void doAction(RoomAction action) {
            mActions.add(action);
        }
    }
}
