/*
 * Base of room message payloads; each subclass sets type in its constructor.
 */
package fm.qingting.qtradio.room;

/**
 * A message of a live room: type 1 is a chat message (ChatData), type 2 a weibo (WeiboData).
 */
public class CustomData {
    public int type;
}
