/*
 * Weibo message payload holding the sender and text, tagged with type 2 on construction.
 */
package fm.qingting.qtradio.room;

public class WeiboData extends CustomData {
    public UserInfo user;
    public String content;

    public WeiboData() {
        type = 2;
    }
}
