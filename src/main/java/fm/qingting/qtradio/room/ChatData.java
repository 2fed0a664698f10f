/*
 * Chat message payload holding the sender and text, tagged with type 1 on construction.
 */
package fm.qingting.qtradio.room;

public class ChatData extends CustomData {
    public UserInfo user;
    public String content;

    public ChatData() {
        type = 1;
    }
}
