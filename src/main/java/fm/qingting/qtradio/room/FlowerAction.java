/*
 * Room action whose setContentInfo fills the room type, content type and receiving user in one
 * call.
 */
package fm.qingting.qtradio.room;

/**
 * Sends a flower to a DJ.
 */
public class FlowerAction extends RoomAction {
    public int roomType;
    public int contentType;
    public UserInfo to;

    public void setContentInfo(int roomType, int contentType, UserInfo to) {
        this.roomType = roomType;
        this.contentType = contentType;
        this.to = to;
    }
}
