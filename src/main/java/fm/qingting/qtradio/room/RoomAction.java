package fm.qingting.qtradio.room;

/**
 * What a live room is asked to do; a room's doAction takes any of these.
 */
public abstract class RoomAction {
}
