/*
 * Pairs an icon-and-name title with a callback type string; the static fields are callback type
 * keys a caller can pass, and getCallBackType returns the one given at construction.
 */
package fm.qingting.qtradio.view.personalcenter;

import fm.qingting.qtradio.model.IconNameAndId;

public class PersonalItem {

    public static String MYCOLLECTION = "collection";
    public static String MYTIMER = "mytimer";
    public static String ADVICES = "advices";
    public static String ABOUTQT = "aboutqt";
    public static String USERTIPS = "usertips";
    public static String HISTORY = "history";

    public static String SUBCRIB_PODCAST = "subcrib_podcast";
    public static String SUBCRIB_NOVEL = "subcrib_novel";

    public static String RESERVE = "reserve";
    public static String ALARM = "alarm";
    public static String FAQ = "qtfaq";
    public static String DOWNLOAD = "download";
    public static String ACCOUNT = "account";

    private IconNameAndId title;
    /**
     * Replaced by the constructor argument, which may be null.
     */
    private String callbackType = "";

    public PersonalItem(IconNameAndId _title, String _callbackType) {
        title = _title;
        callbackType = _callbackType;
    }

    public IconNameAndId getTitle() {
        return title;
    }

    public String getCallBackType() {
        return callbackType;
    }
}
