/*
 * Holds one playback record as public, mutable String fields covering channel, program, broadcast
 * type and mode, pause count and origin. They are filled all at once by the full constructor, or
 * one by one after the empty constructor.
 */
package fm.qingting.qtradio.data;

/**
 * 整个应用播放流程，所有播放相关记录都可放在此类中
 *
 */
public class PlayBean {
    //节目名称
    public String mProgramName;
    //节目id
    public String mProgramId;
    //直播类型
    public String mBroadcastType;
    //播放模式
    public String mBroadcastMode;
    //暂停次数
    public String mPauseCnt;
    //播放地方
    public String mFrom;
    public String mProgramUniqueId;
    public String mContentType;
    public String mActionPath;
    public String mCommonStr;
    //频道名称
    public String mChannelName;
    //频道ID
    public String mChannelId;

    /**
     * Arguments run channel name and id first, then program, which differs from the field order,
     * so callers must follow this parameter order.
     */
    public PlayBean(String cname, String cid, String pname, String pid, String bType, String bmode, String pauseCnt, String from, String puid, String contentType, String actionPath, String commStr) {
        mChannelName = cname;
        mChannelId = cid;
        mProgramName = pname;
        mProgramId = pid;
        mBroadcastType = bType;
        mBroadcastMode = bmode;
        // Pause count is stored as text, not a number.
        mPauseCnt = pauseCnt;
        mFrom = from;
        mProgramUniqueId = puid;
        mContentType = contentType;
        mActionPath = actionPath;
        mCommonStr = commStr;
    }

    /**
     * Every field stays null until assigned directly.
     */
    public PlayBean() {

    }
}
