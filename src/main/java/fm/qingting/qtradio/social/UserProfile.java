/*
 * Holds the current room UserInfo in memory: init resets it to null and setUserInfo replaces it.
 */
package fm.qingting.qtradio.social;

import fm.qingting.qtradio.room.UserInfo;

/**
 * The signed-in user, if any.
 */
public class UserProfile {
    private UserInfo mUserInfo;

    /**
     * Called once at start. No user is kept between runs, so the profile starts without one.
     */
    public void init() {
        mUserInfo = null;
    }

    public void setUserInfo(UserInfo user) {
        mUserInfo = user;
    }
}
