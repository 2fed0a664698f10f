/*
 * Sends the app's analytics events through MobclickAgent and takes the Context from InfoManager on
 * every call. Each named helper sends one fixed event id, and some pass an id as the value.
 * sendStatisticsMessageOnceADay stores a day stamp per event in the "qtmsg" SharedPreferences, so
 * that event goes out at most once per local day. While InfoManager has no Context, nothing is
 * sent and no error is raised.
 */
package fm.qingting.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fm.qingting.qtradio.model.InfoManager;

/**
 * The app's statistics: each message goes to the analytics SDK as an event with a value.
 */
public class QTMSGManage {
    private static QTMSGManage _instance;

    public static QTMSGManage getInstance() {
        if (_instance == null) {
            _instance = new QTMSGManage();
        }
        return _instance;
    }

    public void sendStatistcsMessage(String eventId) {
        // Events without a value send the empty string, not null.
        sendStatistcsMessage(eventId, "");
    }

    public void sendStatistcsMessage(String eventId, String value) {
        Context context = InfoManager.getInstance().getContext();
        // A null Context or event id drops the message silently, so events fired before
        // InfoManager has a Context are lost.
        if (context == null || eventId == null)
            return;
        MobclickAgent.onEvent(context, eventId, value);
    }

    /**
     * The day of the last send is kept per event, so a second send on the same day is dropped.
     */
    public void sendStatisticsMessageOnceADay(String eventId) {
        Context context = InfoManager.getInstance().getContext();
        if (context == null || eventId == null)
            return;
        SharedPreferences sp = context.getSharedPreferences("qtmsg", Context.MODE_PRIVATE);
        // The stamp is the local date as year, month and day digits, formatted with the US locale
        // so the digits never vary; two sends match only within the same local day.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // An event that was never stamped reads as null, which never equals today, so its first
        // send always goes out.
        if (today.equals(sp.getString(eventId, null)))
            return;
        // The stamp is written before the send, and apply() stores it asynchronously; the send
        // itself still happens during this call.
        sp.edit().putString(eventId, today).apply();
        // The day string becomes the event's value.
        sendStatistcsMessage(eventId, today);
    }

    public void shareProgram(String programId) {
        // The id becomes the value of a fixed event name; a null id still goes out as the value,
        // since only the event id is checked.
        sendStatistcsMessage("shareProgram", programId);
    }

    public void shareChannel(String channelId) {
        sendStatistcsMessage("shareChannel", channelId);
    }

    public void clickRecommendCategory(String id) {
        sendStatistcsMessage("clickRecommendCategory", id);
    }

    public void clickSearch(String categoryId) {
        sendStatistcsMessage("clickSearch", categoryId);
    }

    public void clickCategory(String categoryId) {
        sendStatistcsMessage("clickCategory", categoryId);
    }

    public void clickAlarm() {
        // Events with no detail use the one-argument form and carry an empty value.
        sendStatistcsMessage("clickAlarm");
    }

    public void viewMainVersion() {
        sendStatistcsMessage("viewMainVersion");
    }

    public void clickRecentListen() {
        sendStatistcsMessage("clickRecentListen");
    }

    public void clickMyDownload() {
        sendStatistcsMessage("clickMyDownload");
    }

    public void clickMyReserve() {
        sendStatistcsMessage("clickMyReserve");
    }

    public void reserve() {
        sendStatistcsMessage("reserve");
    }
}
