// Stand-in for the umeng social SDK (not available here): instead of the SDK's share panel,
// openShare offers the share text through Android's share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    private final Config mConfig = new Config();
    private String mShareContent;

    public Config getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    /** The chooser shares text only, so the image is not sent. */
    public void setShareMedia(UMImage image) {
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, mShareContent);
        activity.startActivity(Intent.createChooser(send, "分享"));
    }

    /**
     * The SDK's platform settings. The chooser lists the apps the system offers, so none of these
     * change what it shows.
     */
    public static class Config {
        public void setSsoHandler(Object handler) {
        }

        public void removePlatform(SHARE_MEDIA... platforms) {
        }

        public void supportWXPlatform(Context context, String appId, String url) {
        }

        public void supportWXCirclePlatform(Context context, String appId, String url) {
        }

        public void supportQQPlatform(Activity activity, String url) {
        }
    }
}
