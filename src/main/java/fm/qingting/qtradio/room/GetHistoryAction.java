/*
 * Room action addressed by server, room id and room type, all three set together by setConnectUrl.
 */
package fm.qingting.qtradio.room;

/**
 * Fetches the recent messages of a room.
 */
public class GetHistoryAction extends RoomAction {
    public String server;
    public String roomId;
    public int roomType;

    public void setConnectUrl(String server, String roomId, int roomType) {
        this.server = server;
        this.roomId = roomId;
        this.roomType = roomType;
    }
}
