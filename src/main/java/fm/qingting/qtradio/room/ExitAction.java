/*
 * Room action for leaving, carrying the room and content types that setContentInfo fills in
 * together.
 */
package fm.qingting.qtradio.room;

/**
 * Leaves the room that was joined.
 */
public class ExitAction extends RoomAction {
    public int roomType;
    public int contentType;

    public void setContentInfo(int roomType, int contentType) {
        this.roomType = roomType;
        this.contentType = contentType;
    }
}
