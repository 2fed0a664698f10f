// Stand-in for the friends service, which cannot be reached here: without a session there are no
// friend requests to fetch.
package fm.qingting.qtradio.social;

public class SocialManager {
    private static SocialManager instance;

    public static synchronized SocialManager getInstance() {
        if (instance == null)
            instance = new SocialManager();
        return instance;
    }

    /**
     * The listener is never called back.
     */
    public void pullAddFriend(Object listener) {
    }
}
