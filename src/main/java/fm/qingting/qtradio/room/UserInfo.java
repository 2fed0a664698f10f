/*
 * A user id plus the social account id, name and avatar, which sit in a nested holder.
 */
package fm.qingting.qtradio.room;

/**
 * A user of the live room. snsInfo is created with the user, so its fields can be set at once.
 */
public class UserInfo {
    public String userId;
    public SnsInfo snsInfo = new SnsInfo();

    public static class SnsInfo {
        public String sns_id;
        public String sns_name;
        public String sns_avatar;
    }
}
