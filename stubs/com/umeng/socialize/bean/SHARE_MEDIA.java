// Stand-in for the umeng social SDK (not available here): the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * This stub has only these two values. The SDK's own enum lists many more share platforms.
     */
    EMAIL, SMS
}
