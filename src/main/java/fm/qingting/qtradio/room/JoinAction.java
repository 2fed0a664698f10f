/*
 * Room action carrying the connection target and the joining user, set together by setConnectUrl,
 * plus a count set separately. recordCount stays 0 until setRecordCount is called.
 */
package fm.qingting.qtradio.room;

/**
 * Joins a room as user (null for an anonymous listener), asking for recordCount past messages.
 */
public class JoinAction extends RoomAction {
    public String server;
    public String roomId;
    public int roomType;
    public UserInfo user;
    public int recordCount;

    public void setConnectUrl(String server, String roomId, int roomType, UserInfo user) {
        this.server = server;
        this.roomId = roomId;
        this.roomType = roomType;
        this.user = user;
    }

    public void setRecordCount(int count) {
        recordCount = count;
    }
}
