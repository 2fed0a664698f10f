/*
 * Lists the entries of a user's personal area and maps each one to a display title and to a themed
 * icon resource id looked up by name through ThemeManager.
 */
package fm.qingting.qtradio.view.user;

import fm.qingting.qtradio.manager.ThemeManager;

public enum UserInfoType {
    Collection, // 我的收藏
    History, // 最近收听
    Download,// 我的下载
    Reserve;// 我的预约

    public String getTitle() {
        // Collection has no case of its own, so it keeps this default title.
        String res = "我的收藏";
        switch (this) {
        case History:
            res = "最近收听";
            break;
        case Download:
            res = "我的下载";
            break;

        case Reserve:
            res = "我的预约";
            break;
        }
        return res;
    }

    public int getRes() {
        // Every constant has its own case below, so this default is always replaced.
        int res = ThemeManager.getResId("userinfo_history");
        switch (this) {
        case Collection:
            res = ThemeManager.getResId("userinfo_collection");
            break;
        case History:
            res = ThemeManager.getResId("userinfo_history");
            break;
        case Download:
            res = ThemeManager.getResId("userinfo_download");
            break;

        case Reserve:
            res = ThemeManager.getResId("userinfo_reserve");
            break;
        }
        return res;
    }
}
