/*
 * Acts as a process-wide singleton that loads radio content into a node tree rooted at RootNode
 * and tells interested parties when data arrives. Most public load methods post a numbered message
 * to LoadDataHandler on a background looper. The handler first tries the local database through
 * RootNode.loadDataFromDB, reports a cache hit to the caller's listener through DispatchHandler on
 * the main looper, and then usually asks DataManager for fresh data with this object as the
 * receiver. onRecvResult routes each answer by data or request type: it first hands parsed nodes
 * to tree nodes registered as INodeEventListener, then notifies ISubscribeEventListener callers,
 * which are dropped after one notification except for user-info updates. The two listener
 * registries are shared between threads under the object's lock, and DataStoreHandler runs
 * database writes on a thread of its own.
 */
package fm.qingting.qtradio.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalrovio.notification.INotificationServiceControl;

import fm.qingting.framework.data.DataError;
import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.IResultRecvHandler;
import fm.qingting.framework.data.IResultToken;
import fm.qingting.framework.data.Result;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.MobileState;
import fm.qingting.qtradio.fmdriver.FMManager;
import fm.qingting.qtradio.location.LocationManageCommon;
import fm.qingting.qtradio.location.MyLocation;
import fm.qingting.qtradio.logger.QTLogger;
import fm.qingting.qtradio.room.ExitAction;
import fm.qingting.qtradio.room.GetHistoryAction;
import fm.qingting.qtradio.room.JoinAction;
import fm.qingting.qtradio.room.RoomManager;
import fm.qingting.qtradio.room.UserInfo;
import fm.qingting.qtradio.social.CloudCenter;
import fm.qingting.qtradio.social.UserProfile;
import fm.qingting.track.PlayLogSender;
import fm.qingting.utils.QTMSGManage;

import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives DataManager answers through onRecvResult and location updates through onEvent. Both
 * feed the same node tree and the same listener registries, so every result path ends in the
 * dispatch methods below.
 */
public class InfoManager implements IResultRecvHandler, IEventHandler {
    /**
     * Category ids accepted by loadRecommendContentById. Most of them share the recommend_podcast
     * request, so onRecvResult reads the id back from the request parameters to pick the matching
     * event pair. RECOMMEND_CHANNEL, RECOMMEND_NOVEL and RECOMMEND_FRONTPAGE each get a request
     * type of their own.
     */
    public static final int RECOMMEND_AMUSEMENT = 225;
    public static final int RECOMMEND_BROADCASTER = 238;
    public static final int RECOMMEND_BUSINESS = 222;
    public static final int RECOMMEND_CHANNEL = 100002;
    public static final int RECOMMEND_EDUCATION = 223;
    public static final int RECOMMEND_FEEL = 239;
    public static final int RECOMMEND_FRONTPAGE = 100001;
    public static final int RECOMMEND_LIFE = 240;
    public static final int RECOMMEND_MUSIC = 221;
    public static final int RECOMMEND_NEWS = 220;
    public static final int RECOMMEND_NOVEL = 219;
    public static final int RECOMMEND_OTHER = 241;
    public static final int RECOMMEND_TECHNOLOGY = 224;
    /**
     * Log tag used when the new-version collection answer arrives.
     */
    public static final String Tag = "Collection Test";

    /**
     * Outcome handed to subscribe listeners. OK leads to onNotification and the other values to
     * onRecvDataException. Status304 is chosen when a failed result carries the DATA_304 code, and
     * Timeout is used for every other failure code.
     */
    public enum DataExceptionStatus {
        OK,
        Timeout,
        Status304,
    }

    /**
     * Adapter with a no-op failure callback, so a caller such as upgradeCollection only has to
     * write onNotification. It is an inner class, so each instance needs an enclosing InfoManager.
     */
    public abstract class SubscribeEventListener implements ISubscribeEventListener {
        public void onRecvDataException(String type, DataExceptionStatus status) {
        }
    }

    /**
     * Callback for callers waiting on data. Each constant is a short event key used both when
     * registering and when dispatching, so a listener hears only the keys it registered for, and
     * most registrations last for a single notification.
     */
    public interface ISubscribeEventListener {
        public final static String SUBSCRIBE_ALL_EVENTS = "SAE";
        public final static String RECV_FRONTPAGE_LOADED = "RFL";
        public final static String RECV_SEARCH_RESULT_LIST = "RSRL";
        public final static String RECV_USER_INFO_UPDATE = "RUIU";
        public final static String RECV_RECOMMEND_CONFIGURE_LIST = "RRCFL";
        public final static String RECV_CONTENT_CATEGORY = "RCC";
        public final static String RECV_LIVE_CATEGORY = "RLC";
        public final static String RECV_LIVE_CHANNEL_LIST = "RLCL";
        public final static String RECV_VIRTUAL_DIMENTION_LIST = "RVDL";
        public final static String RECV_VIRTUAL_CATEGORY_LIST = "RVCAL";
        public final static String RECV_PODCAST_CATEGORY = "RPC";
        public final static String RECV_ONDEMAND_PROGRAM_LIST = "ROPL";
        public final static String RECV_NOVEL_CATEGORY = "RNC";
        public final static String RECV_ALBUM_LIST = "RAL";
        public final static String RECV_VIRTUAL_CHANNEL_LIST = "RVCL";
        public final static String RECV_SUB_CATEGORY = "RSC";
        public final static String RECV_PROGRAMS_SCHEDULE = "RPS";
        public final static String RECV_RINGTONE_LIST = "RRTNL";
        public final static String RECV_RECOMMEND_CHANNEL_LIST = "RRCL";
        public final static String RECV_RECOMMEND_NOVEL_LIST = "RRNOL";
        public final static String RECV_CURRENT_PROGRAM_TOPICS = "RCPT";
        public final static String RECV_CURRENT_PLAYING_PROGRAMS_LIST = "RCPPL";
        public final static String RECV_ACTIVITY_LIST = "RACTL";
        public final static String RECV_CHECK_IN_STATUS = "RCIS";
        public final static String RECV_RECOMMEND_NEWS_LIST = "RRNL";
        public final static String RECV_RECOMMEND_MUSIC_LIST = "RRML";
        public final static String RECV_RECOMMEND_BUSINESS_LIST = "RRBUL";
        public final static String RECV_RECOMMEND_AMUSEMENT_LIST = "RRAL";
        public final static String RECV_RECOMMEND_BROADCASTER_LIST = "RRBL";
        public final static String RECV_RECOMMEND_LIFE_LIST = "RRLL";
        public final static String RECV_RECOMMEND_FEEL_LIST = "RRFL";
        public final static String RECV_RECOMMEND_EDUCATION_LIST = "RREL";
        public final static String RECV_RECOMMEND_TECHNOLOGY_LIST = "RRTL";
        public final static String RECV_RECOMMEND_OTHER_LIST = "RROL";

        /**
         * Registered by _loadRecommendForCategory and dispatched when a
         * recommend_for_specific_category answer carries data.
         */
        public final static String Recv_recommend_for_category = "Recv_recommend_for_category";

        /**
         * Called with the event key after a successful answer, or with the registered key after a
         * database hit is posted through DispatchHandler.
         */
        public void onNotification(String type);

        /**
         * Called instead of onNotification when a request failed. Failures are dispatched under
         * the request type string, not under the RECV_ keys.
         */
        public void onRecvDataException(String type, DataExceptionStatus status);
    }

    /**
     * Callback for tree nodes that take in parsed data. Node values are passed directly to
     * registerNodeEventListener, so nodes implement this interface and receive results themselves
     * before any subscribe listener is told.
     */
    public interface INodeEventListener {
        public final static String ADD_CHECK_IN_STATUS = "ACIS";
        public final static String ADD_CURRENT_PLAYING_PROGRAMS = "ACPP";
        public final static String ADD_CURRENT_PROGRAM_TOPICS = "ACPT";
        public final static String ADD_RECOMMEND_CHANNEL_LIST = "ARCL";
        public final static String ADD_RECOMMEND_NOVEL_LIST = "ARNL";
        public final static String ADD_RECOMMEND_NEWS_LIST = "ARNEL";
        public final static String ADD_RECOMMEND_MUSIC_LIST = "ARML";
        public final static String ADD_RECOMMEND_BUSINESS_LIST = "ARBUL";
        public final static String ADD_RECOMMEND_AMUSEMENT_LIST = "ARAL";
        public final static String ADD_RECOMMEND_BROADCASTER_LIST = "ARBL";
        public final static String ADD_RECOMMEND_LIFE_LIST = "ARLL";
        public final static String ADD_RECOMMEND_FEEL_LIST = "ARFL";
        public final static String ADD_RECOMMEND_EDUCATION_LIST = "AREL";
        public final static String ADD_RECOMMEND_TECHNOLOGY_LIST = "ARTL";
        public final static String ADD_RECOMMEND_OTHER_LIST = "AROL";
        public final static String ADD_RECOMMEND_PODCAST_LIST = "ARPL";
        public final static String ADD_RADIO_CHANNEL_PROGRAMS_SCHEDULE = "ARCPS";
        public final static String ADD_RINGTONE_LIST = "ARTNL";
        public final static String ADD_RADIO_INFO = "ARADIO";
        public final static String ADD_FREQ_CHANNELS = "AFC";
        public final static String ADD_LIVE_CHANNEL = "ALC";
        public final static String ADD_VIRTUAL_CHANNEL = "AVC";
        public final static String ADD_ONDEMAND_CHANNEL = "AOC";
        public final static String ADD_VIRTUAL_DIMENTION_LIST = "AVDIL";
        public final static String ADD_ONDEMAND_PROGRAMS_LIST = "ADPL";
        public final static String ADD_PROGRAMS_SCHEDULE = "APS";
        public final static String ADD_VIRTUAL_PROGRAMS_SCHEDULE = "AVPS";
        public final static String ADD_CATEGORY_LIST = "ACAL";
        public final static String ADD_VIRTUAL_CATEGORY_LIST = "AVCAL";
        public final static String ADD_VIRTUAL_CHANNEL_LIST = "AVCL";
        public final static String ADD_CHANNEL_LIST = "ACL";
        public final static String ADD_ALBUM_LIST = "AAL";
        public final static String ADD_SUB_CATEGORY_LIST = "ASCL";
        public final static String ADD_SUB_CATEGORY = "ASC";
        public final static String ADD_CATEGORY = "ACA";
        public final static String ADD_ACTIVITY_LIST = "AACTL";
        public final static String Add_recommend_for_category = "Add_recommend_for_category";

        /**
         * Used for answers that carry a single node, such as a programs schedule, channel or album
         * info, frequency channels or a check-in status.
         */
        public void onNodeUpdated(Node node, String type);

        /**
         * Used for list answers. Listeners for list events are called from the most recently
         * registered back to the first.
         */
        public void onNodeUpdated(List<Node> lstNodes, String type);
    }

    /**
     * Last accepted location. initInfoTree seeds it from saved preferences and onRecvLocation
     * replaces it. The front page and radio info requests read its region and city.
     */
    private QTLocation currentLocation;
    /**
     * Page size used whenever paging is off, so one request asks for up to 512 items.
     */
    private static final int MAX_PAGE_SIZE = 512;
    /**
     * The channel and album page sizes apply only when mEnableChannelPaging or mEnableAlbumPaging
     * is set.
     */
    private static final int CHANNEL_PAGE_SIZE = 10;
    private static final int ALBUM_PAGE_SIZE = 2;
    private MyLocation myLocation;
    private LocationManageCommon locationManageCommon;
    /**
     * Node listeners per event key. registerNodeEventListener keeps each listener at most once per
     * key, and a listener stays until it is unregistered or the registry is cleared.
     */
    private Map<String, List<INodeEventListener>> mapNodeEventListeners = new HashMap<String, List<INodeEventListener>>();
    /**
     * Subscribe listeners per event key. Duplicates are allowed, and dispatchSubscribeEvent
     * removes the entries it has notified.
     */
    private Map<String, List<ISubscribeEventListener>> mapSubscribeEventListeners = new HashMap<String, List<ISubscribeEventListener>>();
    private Context mContext;
    private String mDeviceId;
    /**
     * Root of the content tree; every load fills nodes that hang below it.
     */
    private RootNode mRootNode = new RootNode();
    /**
     * Counter behind randomItem. It is static, so all callers share it.
     */
    private static long mRandomSeed = 0;
    /**
     * Tokens returned by DataManager.getData. Some act as in-flight guards (front page, content
     * category, configure), some allow cancelling (radio info, search), and the rest are only
     * remembered or cleared when an answer arrives.
     */
    private IResultToken recommendItemRT;
    private IResultToken recommendConfigureRT;
    private IResultToken subCategoryRT;
    private IResultToken programsScheduleRT;
    private IResultToken onDemandProgramListRT;
    private IResultToken albumListRT;
    private IResultToken channelRT;
    private IResultToken contentCategoryRT;
    private IResultToken searchRT;
    private IResultToken frontPageRT;
    private IResultToken cLocationRT;
    private IResultToken loadDataCenterRT;
    private IResultToken iRadioInfoRT = null;
    private IResultToken activityInfoRT = null;
    private IResultToken playingProgramsRT;
    private IResultToken podcastRT;
    private IResultToken novelRT;
    private IResultToken liveRegionCategoryRT;

    /**
     * Data center list. initInfoTree restores it from the database, the get_datacenter_list answer
     * replaces its map, and reset saves it.
     */
    private DataCenter mDataCenter = new DataCenter();
    /**
     * Page size for paged virtual programs. _loadVirtualProgramsScheduleNode sets it to 30 or 20
     * on every call, depending on whether the network is Wi-Fi.
     */
    private int PROGRAM_PAGE_SIZE = 30;
    /**
     * Page size for search requests; loadSearch sets it to 10 when the network is not Wi-Fi.
     */
    private int SEARCH_PAGE_SIZE = 20;
    private String channelNodePath;

    /**
     * Page counters per category id, stored as decimal strings. _loadChannelNodes and
     * _loadAlbumListNodes raise the counter by one on each call.
     */
    private Map<String, String> mapChannelSize = new HashMap<String, String>();
    private Map<String, String> mapAlbumSize = new HashMap<String, String>();
    /**
     * Gates automatic follow-up loads of channels and dimensions after a list arrives. It also
     * gates extra logging, the content tree save in reset and loadFreqChannelsInfo.
     */
    private boolean autoGenerateDataBase = false;
    /**
     * While these flags are off, channel and album lists are fetched as a single page of
     * MAX_PAGE_SIZE.
     */
    private boolean mEnableChannelPaging = false;
    private boolean mEnableAlbumPaging = false;
    /**
     * Cache for enableOriginalSource, which rereads the preference on every call.
     */
    private boolean mEnableOriginalSource = true;
    public String chatServer = "http://chat.radio.example/";
    /**
     * Marks album list loads that have already started. The key is the album id plus the parent's
     * node name, and loadAlbumListNodes skips any key marked true.
     */
    private Map<String, Boolean> mapLoadTask = new HashMap<String, Boolean>();

    private UserProfile mUserProfile = new UserProfile();
    /**
     * In-memory copy of the Wi-Fi-only preference. initInfoTree loads it and setUsedOnlyInWifi
     * writes it.
     */
    private boolean mUsedOnlyInWifi = false;
    /**
     * Stays true until the saved home-page preference says otherwise; see firstPageIsPlayView.
     */
    private boolean mFirstPagetIsPlayView = true;
    /**
     * Room that the live chat helpers refresh. While it is null or empty, both refresh methods do
     * nothing.
     */
    private String currLiveRoomId = null;
    /**
     * Prefix that getLocalRoomId extends with the local category id.
     */
    private String mMarsRoomId = "86000";

    /**
     * The locate flags and ids steer LoadDataHandler cases 4, 6 and 7. When a cached list lacks
     * the wanted item, that item is fetched on its own. Turning a flag off also drops its id.
     */
    private boolean enableLocateAlbum = false;
    private String locateAlbumId = null;
    private boolean enableLocateChannel = false;
    private String locateChannelId = null;

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * Stores the user and registers it with CloudCenter. Through message 16 it also tells
     * RECV_USER_INFO_UPDATE subscribers on the main thread.
     */
    public void setUserInfo(UserInfo user) {
        // 用户信息发生变化
        mUserProfile.setUserInfo(user);
        // Message 16 carries no data. LoadDataHandler builds the event map and forwards it to
        // DispatchHandler, whose general dispatch keeps these listeners registered because
        // user-info updates are never removed automatically.
        Message msg = Message.obtain(mLoadHandler, 16, null);
        mLoadHandler.sendMessage(msg);
        CloudCenter.getInstance().registerUser(user);
    }

    /**
     * Writes the preference first, then the in-memory flag that applyRules reads.
     */
    public void setUsedOnlyInWifi(boolean flag) {
        SharedCfg.getInstance(mContext).setOnlyUsedInWifi(flag);
        mUsedOnlyInWifi = flag;
    }

    public boolean getUsedOnlyInWifi() {
        return mUsedOnlyInWifi;
    }

    /**
     * True when network use is allowed. It is always true while the Wi-Fi-only setting is off, and
     * otherwise only while the active network is Wi-Fi. Without a context getNetWorkType gives -1,
     * which counts as not Wi-Fi.
     */
    public boolean applyRules() {
        if (mUsedOnlyInWifi) {
            // network type 1 is Wi-Fi
            if (getNetWorkType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else
                return false;
        } else
            return true;
    }

    /**
     * The preference getters in this group fall back to false, or to 0 for audio quality, while no
     * context has been set.
     */
    public boolean saveBattery() {
        if (mContext == null)
            return false;
        return SharedCfg.getInstance(mContext).getSaveBattery();
    }

    public boolean enableEasterEgg() {
        if (mContext == null)
            return false;
        return SharedCfg.getInstance(mContext).getEnableEasterEgg();
    }

    public boolean enableClockSearch() {
        if (mContext == null)
            return false;
        return SharedCfg.getInstance(mContext).getEnableClockSearch();
    }

    public int getAudioQuality() {
        if (mContext == null)
            return 0;
        return SharedCfg.getInstance(mContext).getAudioQuality();
    }

    /**
     * Without a context the new quality is dropped without notice.
     */
    public void setAudioQuality(int quality) {
        if (mContext != null)
            SharedCfg.getInstance(mContext).setAudioQuality(quality);
    }

    public boolean getMutiRate() {
        if (mContext == null)
            return false;
        return SharedCfg.getInstance(mContext).getMutiRate();
    }

    /**
     * Reads the preference on every call and caches the value in mEnableOriginalSource.
     */
    public boolean enableOriginalSource() {
        mEnableOriginalSource = SharedCfg.getInstance(mContext)
                .getEnableOriginalSource();
        return mEnableOriginalSource;
    }

    public boolean enableGenerateDB() {
        return autoGenerateDataBase;
    }

    public boolean enableForeignChannels() {
        return SharedCfg.getInstance(mContext).getEnableForeignChannels();
    }

    public boolean enableDelChannelCache() {
        return SharedCfg.getInstance(mContext).getEnableDelChannelCache();
    }

    public boolean enableChannelPaging() {
        return mEnableChannelPaging;
    }

    public boolean enableALbumPaging() {
        return mEnableAlbumPaging;
    }

    public void setFirstPageIsPlayView(boolean flag) {
        mFirstPagetIsPlayView = flag;
    }

    /**
     * Saved settings are checked only while the flag is still true. Once the preference turns it
     * false, later calls return false without reading it again, until setFirstPageIsPlayView sets
     * it back.
     */
    public boolean firstPageIsPlayView() {
        if (mFirstPagetIsPlayView && mContext != null) {
            mFirstPagetIsPlayView = SharedCfg.getInstance(mContext)
                    .getHomePageIsPlayView();
            String catId = SharedCfg.getInstance(mContext).getPlayCategoryId();
            // An empty or missing saved play category means nothing has been played yet, so a
            // fixed default category and channel are written as the playing entry.
            if (catId == null
                    || catId.equalsIgnoreCase("")) {
                String channelid = null;
                if (root().mContentCategory != null
                        && root().mContentCategory.mLiveNode != null) {
                    root().mContentCategory.mLiveNode
                            .getLocalCategoryNode();
                    catId = "54";
                    channelid = "386";
                }
                if (catId != null && channelid != null)
                    SharedCfg.getInstance(mContext).setPlayingInfo(catId, catId,
                            channelid, null, 0, 0);
                else
                    SharedCfg.getInstance(mContext).setPlayingInfo("54", "54",
                            "386", null, 0, 0);
            }

        }
        return mFirstPagetIsPlayView;
    }

    private static InfoManager _instance = null;

    /**
     * Lazily created singleton. The first call runs the constructor, which queues the data-center
     * request.
     */
    public static InfoManager getInstance() {
        if (_instance == null) {
            _instance = new InfoManager();
        }
        return _instance;
    }

    /**
     * Saves favourites and, when the live radio node exists, the radio data. Each step checks the
     * node path for null first.
     */
    public void savePersonalData() {
        if (mRootNode != null) {
            mRootNode.saveFavToDB();
            if (mRootNode.mContentCategory != null
                    && mRootNode.mContentCategory.mLiveNode != null
                    && mRootNode.mContentCategory.mLiveNode.mRadioNode != null)
                mRootNode.mContentCategory.mLiveNode.mRadioNode.saveToDB();
        }
    }

    /**
     * Reports no network while no context has been set.
     */
    public boolean isNetworkAvailable() {
        if (mContext == null)
            return false;
        return MobileState.isNetWorkEnable(mContext);
    }

    /**
     * Returns -1 without a context. Callers compare the result with ConnectivityManager.TYPE_WIFI.
     */
    public int getNetWorkType() {
        if (mContext == null)
            return -1;
        return MobileState.getNetWorkType(mContext);
    }

    public void startNotificationInQuit() {

    }

    public void savePersonalOtherToDB() {
        mRootNode.savePersonalContentToDB();
    }

    /**
     * Shutdown path. It saves the front page, the content tree when database generation is on, the
     * frequency channels, radio data and data centers. It then empties both listener registries,
     * so later answers find no old listener.
     */
    public void reset() {
        if (mRootNode != null) {
            mRootNode.saveFrontPageToDB();
            if (enableGenerateDB())
                mRootNode.mContentCategory.saveChildToDB();
            if (mRootNode.mContentCategory.mLiveNode != null
                    && mRootNode.mContentCategory.mLiveNode.mRadioNode != null) {
                mRootNode.mContentCategory.mLiveNode.mRadioNode
                        .saveFreqChannelToDB();
                mRootNode.mContentCategory.mLiveNode.mRadioNode.saveToDB();
            }
        }
        // Saved outside the root-node check, so the data center list is kept even without a tree.
        mDataCenter.saveToDB();
        clearAllRegisterListeners();
        unBindService();
    }

    /**
     * Two background loopers are created when the class loads. dataBaseThread serves
     * DataStoreHandler writes and mLoadThread serves LoadDataHandler requests.
     */
    private static HandlerThread dataBaseThread = new HandlerThread(
            "InfoManager_DataBase_Update_Thread");
    private static HandlerThread mLoadThread;
    static {
        // Both threads start in the static block, so their loopers exist before the instance
        // fields below ask for them. HandlerThread.getLooper waits until the looper is ready.
        dataBaseThread.start();
        mLoadThread = new HandlerThread(
                "InfoManager_DataBase_Update_Thread");
        mLoadThread.start();
    }
    /**
     * Runs database writes away from the caller's thread.
     */
    private DataStoreHandler dataStoreHandler = new DataStoreHandler(dataBaseThread.getLooper());
    /**
     * Posts cache-hit notifications to the main looper, so those listeners run on the UI thread.
     */
    private Handler mDispatchHandler = new DispatchHandler(Looper.getMainLooper());
    /**
     * Queue for load requests. Messages run one at a time, in the order they arrive.
     */
    private LoadDataHandler mLoadHandler = new LoadDataHandler(mLoadThread.getLooper());

    /**
     * Private, so getInstance is the only way to get an instance. Construction queues the
     * data-center list load.
     */
    private InfoManager() {
        init();
    }

    private void init() {
        loadDataCenterList();
    }

    /**
     * Returns a display count: a base chosen by the seed modulo 4, plus a random 0 to 29. Seed 6
     * gives index 2 and base 47, so the result is between 47 and 76. A negative seed gives 0.
     */
    public static int randomListeners(int seed) {
        if (seed < 0)
            return 0;
        final int[] bases = {23, 37, 47, 67, 79};
        int index = seed % 4;
        return bases[index] + (int) (Math.random() * 30);
    }

    /**
     * Returns the next number in a process-wide sequence that starts at 1.
     */
    public static long randomItem() {
        mRandomSeed++;
        return mRandomSeed;
    }

    public RootNode root() {
        return mRootNode;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    private void unBindService() {
        if (mContext == null)
            return;
    }

    private void setServiceControl(INotificationServiceControl serviceControl) {
    }

    /**
     * Adopts the given context and starts play-log sending through the application context.
     */
    public void startMain(Context context) {
        if (mContext != context)
            mContext = context;
        PlayLogSender.getInstance(context.getApplicationContext()).startSend();
    }

    public void activityHasStart() {

    }

    public void activityHasQuit() {
    }

    /**
     * Starts the finer location service after an IP fix. Its results come back through onEvent.
     */
    private void locationPosition() {
        if (mContext != null) {
            locationManageCommon = new LocationManageCommon(mContext);
            locationManageCommon.setEventHandler(this);
            locationManageCommon.startLocation();
        }
    }

    /**
     * Sends an exit action to the room registered under type 1.
     */
    public void exitLiveRoom() {
        ExitAction action = new ExitAction();
        action.setContentInfo(1, 1);
        RoomManager.getInstance().getRoomByType(1).doAction(action);
    }

    public void setCurrLiveRoomId(final String roomId) {
        this.currLiveRoomId = roomId;
    }

    /**
     * Reloads the chat history and rejoins the current room. It is skipped when no room is set or
     * when the reported OS version starts with 2.1.
     */
    public void refreshLiveRoomInside() {
        if (currLiveRoomId != null && !currLiveRoomId.equalsIgnoreCase("")
                && !QTLogger.getInstance().getAndroidOsVersion().startsWith("2.1")) {
            GetHistoryAction getAction = new GetHistoryAction();
            getAction.setConnectUrl(getInstance().chatServer, currLiveRoomId, 1);
            RoomManager.getInstance().getRoomByType(1).doAction(getAction);
            // The join action asks for a record count of 0 and is queued after the history action.
            JoinAction action = new JoinAction();
            action.setConnectUrl(getInstance().chatServer, currLiveRoomId, 1,
                    null);
            action.setRecordCount(0);
            RoomManager.getInstance().getRoomByType(1).doAction(action);
        }
    }

    /**
     * Lighter refresh used outside the room screen: it requests the chat history only and does not
     * join.
     */
    public void refreshLiveRoomOutside() {
        if (currLiveRoomId != null && !currLiveRoomId.equalsIgnoreCase("")
                && !QTLogger.getInstance().getAndroidOsVersion().startsWith("2.1")) {
            GetHistoryAction action = new GetHistoryAction();
            action.setConnectUrl(getInstance().chatServer, currLiveRoomId, 1);
            RoomManager.getInstance().getRoomByType(1).doAction(action);
        }
    }

    /**
     * Builds the room id by appending the local category id to mMarsRoomId; for example, category
     * id 12 gives 8600012. Without a local category node the bare prefix is returned, and a node
     * that is neither a category nor a subcategory also leaves the prefix unchanged.
     */
    public String getLocalRoomId() {
        String RoomId = mMarsRoomId;
        Node node = getInstance().root().mContentCategory.mLiveNode
                .getLocalCategoryNode();
        if (node == null)
            return RoomId;
        if (node.nodeName.equalsIgnoreCase("category"))
            RoomId += ((CategoryNode) node).categoryId;
        else if (node.nodeName.equalsIgnoreCase("subcategory"))
            RoomId += ((SubCategoryNode) node).categoryId;
        return RoomId;
    }

    /**
     * Stops the device locator and detaches this object, so a late fix no longer reaches onEvent.
     */
    public void stopLocate() {
        if (myLocation != null) {
            myLocation.stopLocate();
            myLocation.setEventHandler(null);
            myLocation = null;
        }
    }

    /**
     * Starts two location sources at once. The device locator reports through onEvent and the
     * get_ip_location request through onRecvResult, and both end in onRecvLocation.
     */
    public void startLocate() {
        if (mContext != null) {
            myLocation = new MyLocation(mContext);
            myLocation.setEventHandler(this);
            myLocation.startLocate();
            cLocationRT = DataManager.getInstance().getData("get_ip_location",
                    this, null);
        }
    }

    public void setLocateChannelId(String id) {
        locateChannelId = id;
    }

    /**
     * Turning the flag off also clears the id, so an old target is not used later.
     */
    public void setLocateChannel(boolean flag) {
        enableLocateChannel = flag;
        if (!flag)
            locateChannelId = null;
    }

    public boolean enableLocateChannel() {
        return enableLocateChannel;
    }

    /**
     * Finds the position of a channel id in a category's or subcategory's channel list, comparing
     * ids without regard to case. Any other node type, a null node or a null id gives -1.
     */
    private int findIndexByChannelId(Node node, String channelId) {
        if (node == null || channelId == null)
            return -1;
        List<Node> lstChannels = null;
        if (node.nodeName.equalsIgnoreCase("category"))
            lstChannels = ((CategoryNode) node).mLstChannelNodes;
        else if (node.nodeName.equalsIgnoreCase("subcategory"))
            lstChannels = ((SubCategoryNode) node).mLstChannelNodes;
        return findIndexByChannelId(lstChannels, channelId);
    }

    /**
     * Every element is cast to ChannelNode, so the list must hold channel nodes. The first match
     * wins.
     */
    private int findIndexByChannelId(List<Node> channels, String channelId) {
        if (channels == null || channelId == null)
            return -1;
        for (int i = 0; i < channels.size(); i++) {
            ChannelNode cn = (ChannelNode) channels.get(i);
            if (cn.channelId.equalsIgnoreCase(channelId))
                return i;
        }
        return -1;
    }

    public void setLocateAlbumId(String id) {
        locateAlbumId = id;
    }

    public void setLocateAlbum(boolean flag) {
        enableLocateAlbum = flag;
        if (!flag)
            locateAlbumId = null;
    }

    public boolean enableLocateAlbum() {
        return enableLocateAlbum;
    }

    /**
     * Album counterpart of findIndexByChannelId. It reads the same mLstChannelNodes field, which
     * holds album nodes in album categories.
     */
    public int findIndexByAlbumId(Node node, String albumId) {
        if (node == null || albumId == null)
            return -1;
        List<Node> lstChannels = null;
        if (node.nodeName.equalsIgnoreCase("category"))
            lstChannels = ((CategoryNode) node).mLstChannelNodes;
        else if (node.nodeName.equalsIgnoreCase("subcategory"))
            lstChannels = ((SubCategoryNode) node).mLstChannelNodes;
        return findIndexByAlbumId(lstChannels, albumId);
    }

    /**
     * Elements are cast to AlbumNode. Returns the index of the first match, ignoring case, or -1.
     */
    public int findIndexByAlbumId(List<Node> channels, String albumId) {
        if (channels == null || albumId == null)
            return -1;
        for (int i = 0; i < channels.size(); i++) {
            AlbumNode cn = (AlbumNode) channels.get(i);
            if (cn.albumId.equalsIgnoreCase(albumId))
                return i;
        }
        return -1;
    }

    /**
     * Builds the tree at start-up. Location and the user profile are restored first, but only when
     * no location is known yet and a context exists. The root is initialised before the content
     * category, front page, ring tone and activity loads are started, so their results have nodes
     * to land in.
     */
    public void initInfoTree() {
        if (currentLocation == null && mContext != null) {
            try {
                String city = SharedCfg.getInstance(mContext)
                        .getLastAvailableCity();
                String region = SharedCfg.getInstance(mContext)
                        .getLastAvailableRegion();
                // Both the saved city and the saved region are needed; a partial saved location is
                // ignored.
                if (city != null && region != null) {
                    currentLocation = new QTLocation();
                    currentLocation.city = city;
                    currentLocation.region = region;
                }
            } catch (Exception e1) {
            }

            mUserProfile.init();
        }
        mRootNode.init();
        loadContentCategoryNode(null);
        loadRecommendFrontPage(null);
        mDataCenter.restoreFromDB();
        loadRingToneList(null);
        loadActivityListNodes(mRootNode.mActivityInfoNode, null);
        // Old favourites are collected until the collection node reports the old data as deleted.
        if (!mRootNode.mPersonalCenterNode.myCollectionNode.hasDelOldCollection()) {
            mRootNode.mPersonalCenterNode.myCollectionNode.collectOldFavouriteChannels();
        }
        // Converts old novel and podcast subscriptions. It runs after the tree is initialised
        // because it reads the personal center nodes.
        upgradeCollection();

        // Read last, so applyRules uses the saved preference from here on.
        if (mContext != null) {
            mUsedOnlyInWifi = SharedCfg.getInstance(mContext)
                    .getOnlyUsedInWifi();
        }

    }

    public QTLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Returns null when there is no data center object, no data-center name or no service key;
     * otherwise it defers to DataCenter.
     */
    public List<String> getBestDataCenterByName(String dataCenter,
                                                String serviceKey) {
        if (mDataCenter == null || serviceKey == null || dataCenter == null)
            return null;
        else
            return mDataCenter.getBestDataCenterByName(dataCenter, serviceKey);
    }

    /**
     * Rebuilds the tree from the database only, without queueing any network load.
     */
    public void initInfoTreeFromDB() {
        if (mRootNode != null) {
            mRootNode.init();
            mRootNode.restoreContentFromDB();
        }
    }

    /**
     * The same listener may be registered more than once for a type. Dispatch then leaves one of
     * its entries registered. The load thread registers while the UI thread dispatches, so the
     * registries are changed and read under the InfoManager's lock.
     */
    public synchronized void registerSubscribeEventListener(ISubscribeEventListener listener,
                                               String type) {
        // Null listeners and null types are ignored, so a null event key never finds a listener
        // during dispatch.
        if (listener == null || type == null)
            return;
        // A new key gets a fresh list and an existing key appends, so each list keeps registration
        // order for dispatch.
        List<ISubscribeEventListener> lstListeners = null;
        if (mapSubscribeEventListeners.containsKey(type)) {
            lstListeners = mapSubscribeEventListeners.get(type);
            lstListeners.add(listener);
        } else {
            lstListeners = new ArrayList<ISubscribeEventListener>();
            lstListeners.add(listener);
            mapSubscribeEventListeners.put(type, lstListeners);
        }
        return;
    }

    /**
     * Registers a node at most once per key, compared by identity, so repeated loads for the same
     * node do not duplicate its callbacks.
     */
    public synchronized void registerNodeEventListener(INodeEventListener listener,
                                          String type) {
        if (listener == null || type == null)
            return;
        List<INodeEventListener> lstListeners = null;
        if (mapNodeEventListeners.containsKey(type)) {

            lstListeners = mapNodeEventListeners.get(type);
            for (int i = 0; i < lstListeners.size(); i++) {
                if (lstListeners.get(i) == listener) {
                    return;
                }
            }
            mapNodeEventListeners.get(type).add(listener);
        } else {
            lstListeners = new ArrayList<INodeEventListener>();
            lstListeners.add(listener);
            mapNodeEventListeners.put(type, lstListeners);
        }
        return;
    }

    /**
     * Removes only the first identity match. Registration avoids duplicates, so that is the only
     * entry.
     */
    public synchronized void unRegisterNodeEventListener(String type, INodeEventListener listener) {
        List<INodeEventListener> lstListeners = null;
        if (listener == null) {
            return;
        }
        if (!mapNodeEventListeners.containsKey(type))
            return;
        lstListeners = mapNodeEventListeners.get(type);
        if (lstListeners == null) {
            return;
        }
        for (int i = 0; i < lstListeners.size(); i++) {
            if (lstListeners.get(i) == listener) {
                lstListeners.remove(i);
                return;
            }
        }
    }

    /**
     * Empties every list before dropping the map, so a list reference still held elsewhere also
     * ends up empty.
     */
    public synchronized void clearAllRegisterListeners() {

        Iterator<Map.Entry<String, List<INodeEventListener>>> iter = mapNodeEventListeners
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<INodeEventListener>> entry = iter.next();
            List<INodeEventListener> val = entry.getValue();
            val.clear();
        }
        mapNodeEventListeners.clear();

        Iterator<Map.Entry<String, List<ISubscribeEventListener>>> iterator = mapSubscribeEventListeners
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<ISubscribeEventListener>> entry = iterator.next();
            List<ISubscribeEventListener> val = entry.getValue();
            val.clear();
        }
        mapSubscribeEventListeners.clear();
    }

    /**
     * Calls the node listeners for one node in registration order while holding the lock. Keys
     * with no listeners are ignored.
     */
    private synchronized void dispatchNodeEvent(Node node, String type) {
        if (mapNodeEventListeners.containsKey(type)) {
            List<INodeEventListener> lstListeners = mapNodeEventListeners
                    .get(type);
            for (int i = 0; i < lstListeners.size(); i++) {
                lstListeners.get(i).onNodeUpdated(node, type);
            }
            return;
        }
    }

    // seconds elapsed since midnight for the given time in milliseconds
    private int getRelativeTime(long time) {
        // Example: a time that falls at 10:30:15 local time gives 10 * 3600 + 30 * 60 + 15 =
        // 37815.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int secs = calendar.get(Calendar.SECOND);
        return hours * 60 * 60 + minutes * 60 + secs;
    }

    /**
     * Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7.
     */
    private int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Monday to Friday are 2 to 6 in Calendar numbering.
     */
    private boolean isWorkDayToday() {
        int day = getDayOfWeek();
        return day >= Calendar.MONDAY && day <= Calendar.FRIDAY;
    }

    // last second of today, in seconds
    public long getEndDayTime() {
        // Current time in whole seconds. Subtracting the seconds since midnight gives local
        // midnight.
        long time = System.currentTimeMillis() / 1000;
        time -= getRelativeTime(time * 1000);
        // 86399 is one second short of a full day, so the result is 23:59:59 today. At 01:00:00, a
        // relative time of 3600 moves the value back to midnight, and then 86399 is added.
        return 86399 + time;
    }

    /**
     * Formats in the default time zone with the pattern yyyy-MM-dd HH:mm:ss. The three variants
     * below differ only in their pattern.
     */
    public static String msToDate(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String msToDate2(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String msToDate3(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    public static String msToDate4(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Sends the ClockWillActive statistic when any alarm will ring before the end of today.
     * getNextShoutTime is taken as seconds from now, and adding the current second count gives an
     * absolute time to compare with getEndDayTime.
     */
    public void sendAvailAlarmCnt() {
        if (mRootNode == null || mRootNode.mPersonalCenterNode == null
                || mRootNode.mPersonalCenterNode.alarmInfoNode == null
                || mContext == null)
            return;
        List<AlarmInfo> lstAlarm = mRootNode.mPersonalCenterNode.alarmInfoNode.mLstAlarms;
        if (lstAlarm == null || lstAlarm.size() == 0)
            return;
        for (int i = 0; i < lstAlarm.size(); i++) {
            // Example: at 22:30, an alarm due in 3600 seconds lands at 23:30, which is before
            // 23:59:59, so the statistic is sent.
            long interval = lstAlarm.get(i).getNextShoutTime();
            interval += System.currentTimeMillis() / 1000;
            if (interval > 0 && interval < getEndDayTime()) {
                // Called once for each qualifying alarm, through the once-a-day statistics call.
                QTMSGManage.getInstance().sendStatisticsMessageOnceADay("ClockWillActive");
            }
        }
    }

    /**
     * Returns the alarm with the smallest next ring time. It returns null for a negative time, a
     * missing alarm node or an empty list.
     */
    public AlarmInfo getLatestAlarm(long time) {
        if (time < 0)
            return null;
        if (mRootNode == null || mRootNode.mPersonalCenterNode == null
                || mRootNode.mPersonalCenterNode.alarmInfoNode == null)
            return null;
        List<AlarmInfo> lstAlarm = mRootNode.mPersonalCenterNode.alarmInfoNode.mLstAlarms;
        if (lstAlarm == null || lstAlarm.size() == 0)
            return null;
        // Starting from Long.MAX_VALUE with a strict comparison keeps the first of equal times. An
        // alarm whose time equals Long.MAX_VALUE is never chosen, so if all alarms have that time
        // the result is null.
        long latest = Long.MAX_VALUE;
        int index = -1;
        for (int i = 0; i < lstAlarm.size(); i++) {
            long interval = lstAlarm.get(i).getNextShoutTime();
            if (latest > interval) {
                latest = interval;
                index = i;
            }
        }
        if (index != -1 && index < lstAlarm.size())
            return lstAlarm.get(index);
        return null;
    }

    /**
     * Success shorthand that notifies with status OK.
     */
    private void dispatchSubscribeEvent(String type) {
        dispatchSubscribeEvent(type, DataExceptionStatus.OK);
    }

    /**
     * Notifies the subscribe listeners of one key while holding the lock, then drops the notified
     * entries. A null or OK status calls onNotification, and any other status calls
     * onRecvDataException.
     */
    private synchronized void dispatchSubscribeEvent(final String type,
                                        DataExceptionStatus status) {
        if (mapSubscribeEventListeners.containsKey(type)) {
            boolean autoDelete = true;
            List<ISubscribeEventListener> lstListeners = mapSubscribeEventListeners
                    .get(type);
            int size = lstListeners.size();
            for (int i = 0; i < size; i++) {
                if (status == null || status == DataExceptionStatus.OK) {
                    lstListeners.get(i).onNotification(type);
                } else {
                    lstListeners.get(i).onRecvDataException(type, status);
                }
            }
            // User-info listeners stay registered, so every later setUserInfo reaches them again.
            if (type.equalsIgnoreCase(ISubscribeEventListener.RECV_USER_INFO_UPDATE))
                return;
            if (!autoDelete)
                return;
            // drop notified listeners unless the same listener appears again later in the list
            boolean delete = true;
            // Removals shift later entries down. Capping the passes at the original size keeps the
            // loop bounded whatever the removals do to the indices. The notified entries end at
            // end; listeners that registered during the notifications follow it and stay.
            int count = 0;
            int i = 0;
            int end = size;
            // Example: [A, B, A] notified with size 3. At i = 0, A appears again at index 2 and
            // stays. At i = 1, B has no later copy, so it is removed and end becomes 2. The loop
            // stays at index 1, now the second A, which has no later copy and is removed, leaving
            // [A].
            while (i < end && count < size) {
                try {
                    count++;
                    delete = true;
                    for (int j = i + 1; j < end; j++) {
                        if (lstListeners.get(i) == lstListeners.get(j)) {
                            delete = false;
                            break;
                        }
                    }
                    if (delete) {
                        lstListeners.remove(i);
                        end--;
                        i--;
                    }
                    i++;
                } catch (Exception e) {
                    // Any exception while trimming ends the dispatch and leaves the remaining
                    // entries as they are.
                    return;
                }
            }
            return;
        }
    }

    /**
     * Walking in reverse means the most recently registered node hears a list first.
     */
    private synchronized void dispatchNodeEvent(List<Node> lstNodes, String type) {
        if (mapNodeEventListeners.containsKey(type)) {
            List<INodeEventListener> lstListeners = mapNodeEventListeners
                    .get(type);
            for (int i = lstListeners.size() - 1; i >= 0; i--) {
                lstListeners.get(i).onNodeUpdated(lstNodes, type);
            }
            return;
        }
    }

    /**
     * Builds the previous, current and next day numbers, wrapping at the edges of the week.
     * Wednesday (4) gives 3,4,5; Sunday (1) gives 7,1,2; Saturday (7) gives 6,7,1.
     */
    private String getProgramsScheduleDuration() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String duration;
        if (day == Calendar.SUNDAY)
            duration = String.valueOf(Calendar.SATURDAY);
        else
            duration = String.valueOf(day - 1);
        duration += ",";
        duration += String.valueOf(day);
        duration += ",";
        if (day == Calendar.SATURDAY)
            duration += String.valueOf(Calendar.SUNDAY);// 周日
        else
            duration += String.valueOf(day + 1); // 获取下一天
        return duration;
    }

    /**
     * Asks for the check-in status of a program whose parent is a channel; any other node is
     * ignored. The answer goes to the root's check-in node and then to the optional listener.
     */
    public void loadCheckInStatusByProgramNode(Node programNode,
                                               ISubscribeEventListener listener) {
        if (programNode == null
                || !programNode.nodeName.equalsIgnoreCase("program")
                || programNode.parent == null
                || !programNode.parent.nodeName.equalsIgnoreCase("channel"))
            return;

        Map<String, Object> requestParam = new HashMap<String, Object>();
        // The channel id is sent as pid and the raw program title as name.
        requestParam.put("pid", ((ChannelNode) programNode.parent).channelId);
        requestParam.put("name", ((ProgramNode) programNode).title);
        DataManager.getInstance()
                .getData("get_checkin_status", this, requestParam);
        registerNodeEventListener(root().mCheckInInfo,
                INodeEventListener.ADD_CHECK_IN_STATUS);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_CHECK_IN_STATUS);
    }

    /**
     * Sends a check-in for a program under a channel. Unlike the status load, the title is
     * URL-encoded as UTF-8 and the program id is included. If encoding throws, no request is sent.
     */
    public void setCheckInStatusByProgramNode(Node programNode) {
        if (programNode == null
                || !programNode.nodeName.equalsIgnoreCase("program")
                || programNode.parent == null
                || !programNode.parent.nodeName.equalsIgnoreCase("channel"))
            return;

        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("id", ((ProgramNode) programNode).programId);
        try {
            String name = URLEncoder.encode(((ProgramNode) programNode).title,
                    "UTF-8");
            requestParam.put("name", name);
            requestParam.put("pid", ((ChannelNode) programNode.parent).channelId);

            DataManager.getInstance().getData("set_checkin_status", this,
                    requestParam);
        } catch (Exception e) {
        }
    }

    /**
     * Rejects a null user or a count of zero or less before sending.
     */
    public void setDJFlowersByUserId(String userId, int diggCount) {
        if (userId == null || diggCount <= 0) {
            return;
        }
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("id", userId);
        requestParam.put("diggcount", diggCount);
        DataManager.getInstance().getData("set_dj_flowers", this, requestParam);
    }

    /**
     * Null user ids are ignored. Otherwise the flower count is requested with this object as
     * receiver.
     */
    public void loadDJFlowersByUserId(String userId) {
        if (userId == null)
            return;
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("id", userId);
        DataManager.getInstance().getData("get_dj_flowers", this, requestParam);
    }

    // logging is disabled
    private static void clog(String msg) {
    }

    /**
     * One-time migration of old novel and podcast subscriptions. The upgraded flag is set only
     * inside the success callback, so a failed request or an empty old list leaves it unset, and
     * the check runs again the next time it is called.
     */
    public void upgradeCollection() {
        //本地旧格式收藏数据转换
        if (SharedCfg.getInstance(getContext()).isCollectionUpgraded()) {
            clog("collection already upgraded");
            return;
        } else {

            //删除旧电台收藏。
            if (!SharedCfg.getInstance(getContext()).isOldVirtualDeleted()) {
                // Old virtual favourites are removed once, guarded by a flag of their own that is
                // separate from the upgrade flag.
                mRootNode.mPersonalCenterNode.myCollectionNode.removeOldFavoredVirtual();
                SharedCfg.getInstance(getContext()).setOldVirtualDelete();
            }

            // Both subscription lists are merged, and each entry is later cast to AlbumNode to
            // read its id.
            List<Node> favored = mRootNode.mPersonalCenterNode.subscribeNovelNode.getSubscribeNodes();
            List<Node> oldItems = new ArrayList<Node>();
            if (favored != null) {
                clog("fetch favored novels:" + favored.size());
                oldItems.addAll(favored);
            } else {
                clog("favored novels:" + 0);
            }
            favored = mRootNode.mPersonalCenterNode.subscribePodcastNode.getSubscribeNodes();
            if (favored != null) {
                clog("fetch favored pod casts:" + favored.size());
                oldItems.addAll(favored);
            } else {
                clog("favored pod casts:" + 0);
            }
            if (oldItems.size() > 0) {
                clog("show favored list:");
                for (int i = 0; i < oldItems.size(); i++) {
                    AlbumNode album = (AlbumNode) oldItems.get(i);
                    clog(i + ":" + album.title + "," + album.albumId);
                }
                // Only the album ids are sent; loadNewVersionCollection joins them with commas.
                List<String> albumIds = new ArrayList<String>();
                for (Node node : oldItems) {
                    albumIds.add(((AlbumNode) node).albumId);
                }
                // The anonymous listener is registered under get_new_version_collection, so it
                // hears the success dispatch for that key. It then deletes the old subscriptions
                // and marks the upgrade as done.
                loadNewVersionCollection(albumIds, new SubscribeEventListener() {
                    @Override
                    public void onNotification(String type) {
                        mRootNode.mPersonalCenterNode.subscribePodcastNode.deleteAllSubsPodcast();
                        mRootNode.mPersonalCenterNode.subscribeNovelNode.deleteAllSubsNovel();
                        SharedCfg.getInstance(getContext()).setCollectionUpgraded();
                        clog("collection upgrade successfully");
                    }
                });
            } else {
                clog("old collection is empty. stop.");
            }
        }
    }

    /**
     * Queued as message 1, so the request is made from the load thread.
     */
    public void loadDataCenterList() {
        Message msg = Message.obtain(mLoadHandler, 1, null);
        mLoadHandler.sendMessage(msg);
    }

    private void _loadDataCenterList() {
        DataManager.getInstance().getData("get_datacenter_list", this, null);
    }

    /**
     * Sends the request directly from the caller's thread. The answer is stored in the root's ring
     * tone node.
     */
    public void loadRingToneList(ISubscribeEventListener listener) {
        DataManager.getInstance().getData("get_ringtone_list", this, null);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_RINGTONE_LIST);

    }

    /**
     * Queues message 2. LoadDataHandler first tries the stored front page and then calls
     * _loadRecommendFrontPage, so a listener can hear both the cached and the fresh result.
     */
    public void loadRecommendFrontPage(ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        Message msg = Message.obtain(mLoadHandler, 2, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    private void _loadRecommendFrontPage(ISubscribeEventListener listener) {
        // The token doubles as an in-flight guard. While a front page request is outstanding,
        // further calls neither send another request nor register their listener. A token that
        // holds its result is answered, even when the answer came back before it was stored here.
        if (frontPageRT == null || frontPageRT.getResult() != null) {
            Map<String, Object> requestParam = new HashMap<String, Object>();
            // Without a known location the region lookup throws, and the request goes out without
            // a location parameter.
            try {
                requestParam.put("location", currentLocation.region);
            } catch (Exception e) {
            }
            requestParam.put("use_time_stamp_cache", true);
            frontPageRT = DataManager.getInstance().getData(
                    "recommend_frontpage", this, requestParam);
            if (listener != null)
                registerSubscribeEventListener(listener,
                        ISubscribeEventListener.RECV_FRONTPAGE_LOADED);
        }
    }

    /**
     * Queues message 21. The id is passed through unchanged, including a null id.
     */
    public void loadRecommendForCategory(String catid, ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("id", catid);
        Message msg = Message.obtain(mLoadHandler, 21, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Registers the recommend node before sending, so it is in place when the answer is
     * dispatched.
     */
    private void _loadRecommendForCategory(String catid, ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("id", catid);
        String requestType = "recommend_for_specific_category";
        registerNodeEventListener(mRootNode.mRecommendNode, INodeEventListener.Add_recommend_for_category);
        if (listener != null) {
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.Recv_recommend_for_category);
        }
        DataManager.getInstance().getData(requestType, this, requestParam);
    }

    /**
     * The id travels as a string in the message and is parsed back to an int in LoadDataHandler
     * case 3.
     */
    public void loadRecommendContentById(int id, ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("id", String.valueOf(id));
        Message msg = Message.obtain(mLoadHandler, 3, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Picks the request and event keys for a recommend id. Each case registers the recommend node
     * for its ADD_ key and the caller for the matching RECV_ key before the shared request at the
     * end.
     */
    private void _loadRecommendContentById(int id, ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("id", String.valueOf(id));
        String requestType;
        switch (id) {
            case InfoManager.RECOMMEND_CHANNEL:
                requestParam.put("type", "banner");
                requestType = "recommend_channel";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_CHANNEL_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_CHANNEL_LIST);
                }
                break;
            case InfoManager.RECOMMEND_NOVEL:
                requestParam.put("type", "banner");
                requestType = "recommend_novel";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_NOVEL_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_NOVEL_LIST);
                }
                break;
            case InfoManager.RECOMMEND_NEWS:
                requestParam.put("type", "banner");
                // News and the categories after it all use recommend_podcast; onRecvResult tells
                // them apart by the id in the request parameters.
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_NEWS_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_NEWS_LIST);
                }
                break;
            case InfoManager.RECOMMEND_MUSIC:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_MUSIC_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_MUSIC_LIST);
                }
                break;
            case InfoManager.RECOMMEND_BUSINESS:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_BUSINESS_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_BUSINESS_LIST);
                }

                break;
            case InfoManager.RECOMMEND_AMUSEMENT:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_AMUSEMENT_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_AMUSEMENT_LIST);
                }

                break;
            case InfoManager.RECOMMEND_BROADCASTER:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_BROADCASTER_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_BROADCASTER_LIST);
                }

                break;
            case InfoManager.RECOMMEND_LIFE:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_LIFE_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_LIFE_LIST);
                }

                break;
            case InfoManager.RECOMMEND_FEEL:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_FEEL_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_FEEL_LIST);
                }
                break;
            case InfoManager.RECOMMEND_EDUCATION:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_EDUCATION_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_EDUCATION_LIST);
                }

                break;
            case InfoManager.RECOMMEND_TECHNOLOGY:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_TECHNOLOGY_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_TECHNOLOGY_LIST);
                }
                break;
            case InfoManager.RECOMMEND_OTHER:
                requestParam.put("type", "banner");
                requestType = "recommend_podcast";
                registerNodeEventListener(mRootNode.mRecommendNode,
                        INodeEventListener.ADD_RECOMMEND_OTHER_LIST);
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_RECOMMEND_OTHER_LIST);
                }

                break;
            // The front page variant asks for type all and registers no node listener. Its answer
            // goes to the recommend_frontpage branch, which installs the node on the root.
            case InfoManager.RECOMMEND_FRONTPAGE:
                requestParam.put("type", "all");
                requestType = "recommend_frontpage";
                if (listener != null) {
                    registerSubscribeEventListener(listener,
                            ISubscribeEventListener.RECV_FRONTPAGE_LOADED);
                }
                break;
            // Unknown ids send nothing and register nothing.
            default:
                return;
        }
        DataManager.getInstance().getData(requestType, this, requestParam);
    }

    /**
     * Returns epoch seconds at the start of the current hour. At 14:25:40 local time, 25 * 60 + 40
     * = 1540 seconds are removed, giving 14:00:00.
     */
    private long getAbsoluteHourTime() {
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int secondsIntoHour = calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        time = time / 1000 - secondsIntoHour;
        return time;
    }

    /**
     * Sent directly from the caller's thread, with the given time as current_time. A null channel
     * id does nothing.
     */
    public void loadCurrentProgramTopics(String channelId, long time, ISubscribeEventListener listener) {
        if (channelId != null) {
            Map<String, Object> requestParam = new HashMap<String, Object>();
            String requestType = "current_program_topics";
            requestParam.put("id", channelId);
            requestParam.put("current_time", String.valueOf(time));
            DataManager.getInstance().getData(requestType, this, requestParam);
            registerNodeEventListener(mRootNode.mProgramTopicInfoNode,
                    INodeEventListener.ADD_CURRENT_PROGRAM_TOPICS);
            if (listener != null) {
                registerSubscribeEventListener(listener,
                        ISubscribeEventListener.RECV_CURRENT_PROGRAM_TOPICS);
            }
        }
    }

    /**
     * channelids is sent as one string under ids. current_time is rounded down to the hour by
     * getAbsoluteHourTime.
     */
    public void loadCurrentPlayingPrograms(String channelids, ISubscribeEventListener listener) {
        if (channelids != null) {
            Map<String, Object> requestParam = new HashMap<String, Object>();
            String requestType = "get_current_playing_programs";
            requestParam.put("ids", channelids);
            requestParam.put("current_time", String.valueOf(getAbsoluteHourTime()));
            DataManager.getInstance().getData(requestType, this, requestParam);
            registerNodeEventListener(mRootNode.mPlayingProgramInfo,
                    INodeEventListener.ADD_CURRENT_PLAYING_PROGRAMS);
            if (listener != null) {
                registerSubscribeEventListener(listener,
                        ISubscribeEventListener.RECV_CURRENT_PLAYING_PROGRAMS_LIST);
            }
        }
    }

    /**
     * Runs only when the FM hardware is available and database generation is on. The radio node
     * receives the result.
     */
    public void loadFreqChannelsInfo() {
        if (!FMManager.getInstance().isAvailable())
            return;
        if (!enableGenerateDB())
            return;

        DataManager.getInstance().getData("get_freq_channels", this, null);
        registerNodeEventListener(
                mRootNode.mContentCategory.mLiveNode.mRadioNode,
                INodeEventListener.ADD_FREQ_CHANNELS);
    }

    /**
     * Needs frequencies and a complete current location. A request still running is cancelled
     * first, so only the latest frequency list is answered. The country is fixed, while city and
     * region come from currentLocation.
     */
    public void loadRadioInfo(String strFreqs) {
        if (strFreqs == null || currentLocation == null
                || currentLocation.city == null
                || currentLocation.region == null)
            return;
        if (iRadioInfoRT != null)
            iRadioInfoRT.cancel();
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("freq", strFreqs);
        requestParams.put("country", "china");
        requestParams.put("city", currentLocation.city);
        requestParams.put("region", currentLocation.region);
        iRadioInfoRT = DataManager.getInstance().getData("get_radio_info",
                this, requestParams);
        if (mRootNode.mContentCategory.mLiveNode.mRadioNode != null)
            registerNodeEventListener(
                    mRootNode.mContentCategory.mLiveNode.mRadioNode,
                    INodeEventListener.ADD_RADIO_INFO);
    }

    /**
     * Sends the activity request and registers the given node; a null node sends nothing.
     */
    public void loadActivityListNodes(Node node,
                                      ISubscribeEventListener listener) {
        if (node == null)
            return;
        activityInfoRT = DataManager.getInstance().getData("activity_list",
                this, null);
        registerNodeEventListener(node, INodeEventListener.ADD_ACTIVITY_LIST);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_ACTIVITY_LIST);
    }

    /**
     * Synchronous database load on the caller's thread. True means the node was filled from stored
     * data.
     */
    public boolean loadAlbumListNodesInDB(String id, Node node) {
        if (node == null || id == null)
            return false;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("node", node);
        if (mRootNode.loadDataFromDB(RootNode.LoadDataType.ALBUM_LIST, map))
            return true;
        else
            return false;
    }

    /**
     * Queues message 4 once per id and parent name. For example, id 12 under a parent named
     * category gives the key 12category. A repeat call for a key already marked returns early,
     * unless album locating is on.
     */
    public void loadAlbumListNodes(String id, Node node,
                                   ISubscribeEventListener listener) {
        String key = id;
        if (node.parent != null)
            key += node.parent.nodeName;
        if (mapLoadTask.containsKey(key) && mapLoadTask.get(key) && !enableLocateAlbum())
            return;
        mapLoadTask.put(key, true);
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("id", id);
        requestParam.put("node", node);
        Message msg = Message.obtain(mLoadHandler, 4, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Fetches an album page. The use_time_stamp_cache flag is added only when the category or
     * subcategory already holds items.
     */
    private void _loadAlbumListNodes(String id, Node catNode,
                                     ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        String requestType = "album_list";
        requestParam.put("id", id);
        if (catNode instanceof CategoryNode
                && ((CategoryNode) catNode).mLstChannelNodes != null
                && ((CategoryNode) catNode).mLstChannelNodes.size() > 0) {
            requestParam.put("use_time_stamp_cache", true);
        }
        if (catNode instanceof SubCategoryNode
                && ((SubCategoryNode) catNode).mLstChannelNodes != null
                && ((SubCategoryNode) catNode).mLstChannelNodes.size() > 0) {
            requestParam.put("use_time_stamp_cache", true);
        }
        // The per-id page counter rises on every call: the first call uses page 1 and the second
        // page 2. With paging off the counter still rises, but the request always asks for page 1
        // of 512.
        int page = 1;
        if (mapAlbumSize.containsKey(id)) {
            page = Integer.valueOf(mapAlbumSize.get(id));
            page++;
            mapAlbumSize.put(id, String.valueOf(page));
        } else {
            mapAlbumSize.put(id, String.valueOf(page));
        }
        if (mEnableAlbumPaging) {
            requestParam.put("pagesize", String.valueOf(ALBUM_PAGE_SIZE));
            requestParam.put("curpage", String.valueOf(page));
        } else {
            requestParam.put("pagesize", String.valueOf(MAX_PAGE_SIZE));
            requestParam.put("curpage", "1");
        }
        // The node is registered after the request is sent. Registration and dispatch share the
        // object's lock.
        albumListRT = DataManager.getInstance().getData(requestType, this,
                requestParam);
        registerNodeEventListener(catNode, INodeEventListener.ADD_ALBUM_LIST);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_ALBUM_LIST);
    }

    /**
     * Remembers only the key of the most recent on-demand program list request.
     */
    private String lastOnDemandProgramListId = "";

    /**
     * Skips a request identical to the one just before it. Loading A twice in a row sends once,
     * but A, B, A sends three times.
     */
    private void loadOndemandProgramListNode(String id, Node node,
                                             ISubscribeEventListener listener) {
        String key = id;
        if (node.parent != null)
            key += node.parent.nodeName;
        if (lastOnDemandProgramListId.equalsIgnoreCase(key))
            return;
        lastOnDemandProgramListId = key;
        loadOndemandProgramListNodeNew(id, node, listener);
    }

    /**
     * Queues message 5 with no duplicate check. The node listener travels under the node key.
     */
    public void loadOndemandProgramListNodeNew(String id,
                                               INodeEventListener nodeListener,
                                               ISubscribeEventListener listener) {

        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("id", id);
        requestParam.put("node", nodeListener);
        Message msg = Message.obtain(mLoadHandler, 5, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Registers the listener node before sending and asks for one page of up to 512 programs.
     */
    private void _loadOndemandProgramListNode(String id,
                                              INodeEventListener nodeListener,
                                              ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        String requestType = "ondemand_program";
        requestParam.put("id", id);
        requestParam.put("pagesize", String.valueOf(MAX_PAGE_SIZE));
        requestParam.put("curpage", "1");
        registerNodeEventListener(nodeListener,
                INodeEventListener.ADD_ONDEMAND_PROGRAMS_LIST);
        onDemandProgramListRT = DataManager.getInstance().getData(requestType,
                this, requestParam);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_ONDEMAND_PROGRAM_LIST);
    }

    /**
     * Loads a schedule by a list of days; a null days value becomes yesterday, today and tomorrow
     * from getProgramsScheduleDuration. Only radiochannel nodes add the id and day parameters.
     */
    public void loadProgramsSchedulNode(Node node, String days,
                                        ISubscribeEventListener listener) {
        if (node == null)
            return;
        if (days == null) {
            days = getProgramsScheduleDuration();
        }
        String requestType = "programs_schedule_by_day";
        Map<String, Object> param = new HashMap<String, Object>();
        if (node.nodeName.equalsIgnoreCase("radiochannel")) {
            param.put("id", ((RadioChannelNode) node).channelId);
            param.put("day", days);
        }
        DataManager.getInstance().getData(requestType, this, param);
        registerNodeEventListener(node, INodeEventListener.ADD_PROGRAMS_SCHEDULE);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_PROGRAMS_SCHEDULE);
    }

    /**
     * Paged variant: curSize is how many programs the node already holds, and it selects the next
     * page.
     */
    public void loadProgramsScheduleNode(ChannelNode node,
                                         ISubscribeEventListener listener, int curSize) {
        if (node == null)
            return;
        // channel type 1 is loaded as a virtual programs schedule
        if (node.channelType == 1)
            loadVirtualProgramsScheduleNode(node, listener, curSize);
        else
            _loadProgramsScheduleNode(node, listener);

    }

    /**
     * Non-paged variant. Virtual channels go through message 18; the others go through
     * _loadProgramsScheduleNode directly on the caller's thread.
     */
    public void loadProgramsScheduleNode(ChannelNode node,
                                         ISubscribeEventListener listener) {
        if (node == null)
            return;
        if (node.channelType == 1)
            loadVirtualProgramsScheduleNode(node, listener);
        else
            _loadProgramsScheduleNode(node, listener);
    }

    /**
     * Queues message 18, which may answer from the database before, or instead of, the network.
     */
    private void loadVirtualProgramsScheduleNode(ChannelNode node,
                                                 ISubscribeEventListener listener) {
        if (node == null)
            return;
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("node", node);

        Message msg = Message.obtain(mLoadHandler, 18, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Queues message 22 with the current size; size 0 tries the database first.
     */
    private void loadVirtualProgramsScheduleNode(ChannelNode node,
                                                 ISubscribeEventListener listener, int curSize) {
        if (node == null)
            return;
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("node", node);
        requestParam.put("size", curSize);
        Message msg = Message.obtain(mLoadHandler, 22, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Pages virtual programs. Off Wi-Fi, the page size drops from 30 to 20, and back on Wi-Fi it
     * is 30 again. The call does nothing when curSize is not a page boundary and every program is
     * already loaded.
     */
    private void _loadVirtualProgramsScheduleNode(ChannelNode node,
                                                  ISubscribeEventListener listener, int curSize) {
        // network type 1 is Wi-Fi
        if (getNetWorkType() != ConnectivityManager.TYPE_WIFI)
            PROGRAM_PAGE_SIZE = 20;
        else
            PROGRAM_PAGE_SIZE = 30;
        // Returns when curSize is off a page boundary and has already reached programCnt. With a
        // page size of 30, curSize 45 and programCnt 100 still loads page 2, while curSize 45 and
        // programCnt 45 stops here.
        if (!(curSize % PROGRAM_PAGE_SIZE == 0) && !(curSize < node.programCnt))
            return;
        int page = 1;
        // The page number is one past the number of full pages held: curSize 60 gives page 3, and
        // curSize 0 gives page 1.
        if (curSize > 0)
            page = curSize / PROGRAM_PAGE_SIZE + 1;
        if (page < 1)
            return;
        // Marks the node as paging once at least one full page is held, that is, from the second
        // page on.
        if (curSize >= PROGRAM_PAGE_SIZE)
            node.mPaging = true;
        String requestType = "virtual_programs_schedule";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", node.channelId);
        param.put("pagesize", String.valueOf(PROGRAM_PAGE_SIZE));
        param.put("curpage", String.valueOf(page));
        param.put("use_time_stamp_cache", true);
        registerNodeEventListener(node,
                INodeEventListener.ADD_VIRTUAL_PROGRAMS_SCHEDULE);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_PROGRAMS_SCHEDULE);
        DataManager.getInstance().getData(requestType, this, param);
    }

    /**
     * Full-list variant that asks for one page of up to 512 programs. Message 18 uses it, and so
     * does message 22 after a database hit.
     */
    private void _loadVirtualProgramsScheduleNode(ChannelNode node,
                                                  ISubscribeEventListener listener) {
        String requestType = "virtual_programs_schedule";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", node.channelId);
        param.put("pagesize", String.valueOf(MAX_PAGE_SIZE));
        param.put("curpage", "1");
        param.put("use_time_stamp_cache", true);
        registerNodeEventListener(node,
                INodeEventListener.ADD_VIRTUAL_PROGRAMS_SCHEDULE);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_PROGRAMS_SCHEDULE);
        DataManager.getInstance().getData(requestType, this, param);
    }

    /**
     * Live schedule for yesterday, today and tomorrow. The token is cleared again when a
     * successful answer arrives.
     */
    private void _loadProgramsScheduleNode(ChannelNode node,
                                           ISubscribeEventListener listener) {
        String requestType = "programs_schedule_by_day";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", node.channelId);
        param.put("day", getProgramsScheduleDuration());
        programsScheduleRT = DataManager.getInstance().getData(requestType,
                this, param);
        registerNodeEventListener(node, INodeEventListener.ADD_PROGRAMS_SCHEDULE);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_PROGRAMS_SCHEDULE);
    }

    /**
     * Rejects a null or empty channel id, or a null category, before queueing message 6.
     */
    public void loadLiveChannelNode(String channelId, Node catNode,
                                    ISubscribeEventListener listener) {
        if (channelId == null || channelId.equalsIgnoreCase("")
                || catNode == null)
            return;

        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("id", channelId);
        requestParam.put("node", catNode);
        Message msg = Message.obtain(mLoadHandler, 6, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Public, but normally reached through message 6. Fetches one live channel and hands it to the
     * category node.
     */
    public void _loadLiveChannelNode(String channelId, Node catNode,
                                     ISubscribeEventListener listener) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", channelId);
        String requestType = "get_livechannel_info";
        DataManager.getInstance().getData(requestType, this, param);
        registerNodeEventListener(catNode, INodeEventListener.ADD_LIVE_CHANNEL);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
    }

    /**
     * Sent directly from the caller's thread. The category id comes from a category or subcategory
     * node and is empty for other node types. Subscribers wait on RECV_LIVE_CHANNEL_LIST.
     */
    public void loadVirtualChannelNode(String channelId, Node catNode,
                                       ISubscribeEventListener listener) {
        if (channelId == null || channelId.equalsIgnoreCase("")
                || catNode == null)
            return;
        String catid = "";
        if (catNode != null) {
            if (catNode.nodeName.equalsIgnoreCase("category")) {
                catid = ((CategoryNode) catNode).categoryId;
            } else if (catNode.nodeName.equalsIgnoreCase("subcategory")) {
                catid = ((SubCategoryNode) catNode).categoryId;
            }

        }

        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("id", channelId);
        requestParam.put("catid", catid);
        DataManager.getInstance().getData("get_virtualchannel_info", this,
                requestParam);
        registerNodeEventListener(catNode,
                INodeEventListener.ADD_VIRTUAL_CHANNEL);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
    }

    /**
     * Queues message 7, which answers from stored albums when possible and otherwise fetches the
     * album's info.
     */
    public void loadOnDemandChannelNode(String albumId, Node catNode,
                                        ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("id", albumId);
        requestParam.put("node", catNode);
        Message msg = Message.obtain(mLoadHandler, 7, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Fetches one album. onRecvResult dispatches it only when the answer is an album node.
     */
    private void _loadOnDemandChannelNode(String albumId, Node catNode,
                                          ISubscribeEventListener listener) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", albumId);
        String requestType = "get_album_info";
        DataManager.getInstance().getData(requestType, this, param);
        registerNodeEventListener(catNode,
                INodeEventListener.ADD_ONDEMAND_CHANNEL);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_ALBUM_LIST);
    }

    /**
     * Adds an already known channel to a category or subcategory and notifies the listener at once
     * on the caller's thread, with no registration and no request.
     */
    public void addLiveChannelNode(Node catNode, Node channelNode,
                                   ISubscribeEventListener listener) {
        if (catNode == null || channelNode == null)
            return;

        if (catNode.nodeName.equalsIgnoreCase("category")) {
            ((CategoryNode) catNode).addNode(channelNode);
        } else if (catNode.nodeName.equalsIgnoreCase("subcategory")) {
            ((SubCategoryNode) catNode).addNode(channelNode);
        }
        if (listener != null)
            listener.onNotification(ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
    }

    /**
     * Queues message 19: stored categories are reported first, then a network request always
     * follows.
     */
    public void loadVirtualCategoryNodes(Node node,
                                         ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("node", node);
        Message msg = Message.obtain(mLoadHandler, 19, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Queues message 20 for the dimensions of a virtual category.
     */
    public void loadVirtualDimentionNodes(Node node, String id, ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("node", node);
        requestParam.put("id", id);
        Message msg = Message.obtain(mLoadHandler, 20, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * A null id sends nothing. The node and the listener are both optional.
     */
    private void _loadVirtualDimentionNodes(Node node, String id, ISubscribeEventListener listener) {
        if (id == null)
            return;
        Log.e("infomanager", "_loadvirtualDimentionNodes: " + id);
        if (node != null)
            registerNodeEventListener(node,
                    INodeEventListener.ADD_VIRTUAL_DIMENTION_LIST);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_VIRTUAL_DIMENTION_LIST);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        param.put("use_time_stamp_cache", true);
        DataManager.getInstance().getData("virtual_dimension_list", this, param);
    }

    /**
     * Registers the optional node and listener, then requests the whole virtual category list.
     */
    private void _loadVirtualCategoryNodes(Node node,
                                           ISubscribeEventListener listener) {
        if (node != null)
            registerNodeEventListener(node,
                    INodeEventListener.ADD_VIRTUAL_CATEGORY_LIST);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_VIRTUAL_CATEGORY_LIST);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("use_time_stamp_cache", true);
        DataManager.getInstance().getData("virtual_category_list", this, param);
    }

    /**
     * Requests the full virtual channel list; no id is sent.
     */
    private void loadVirtualChannelsNodes(Node catNode,
                                          ISubscribeEventListener listener) {
        if (catNode != null)
            registerNodeEventListener(catNode,
                    INodeEventListener.ADD_VIRTUAL_CHANNEL_LIST);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_VIRTUAL_CHANNEL_LIST);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("use_time_stamp_cache", true);
        DataManager.getInstance().getData("virtual_channels_list", this, param);

    }

    /**
     * A null category or null id is rejected before message 8 is queued.
     */
    public void loadChannelNodes(String id, Node catNode,
                                 ISubscribeEventListener listener) {
        if (catNode == null || id == null)
            return;
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("id", id);
        requestParam.put("node", catNode);
        Message msg = Message.obtain(mLoadHandler, 8, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Uses the same page counting as _loadAlbumListNodes, keyed in mapChannelSize, with
     * CHANNEL_PAGE_SIZE when paging is on. The answer arrives as live_channels, where every
     * channel is stamped with this id.
     */
    private void _loadChannelNodes(String id, Node catNode,
                                   ISubscribeEventListener listener) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        if (catNode instanceof CategoryNode
                && ((CategoryNode) catNode).mLstChannelNodes != null
                && ((CategoryNode) catNode).mLstChannelNodes.size() > 0) {
            param.put("use_time_stamp_cache", true);
        }
        if (catNode instanceof SubCategoryNode
                && ((SubCategoryNode) catNode).mLstChannelNodes != null
                && ((SubCategoryNode) catNode).mLstChannelNodes.size() > 0) {
            param.put("use_time_stamp_cache", true);
        }
        String requestType = "live_channels";
        int page = 1;

        if (mapChannelSize.containsKey(id)) {
            page = Integer.valueOf(mapChannelSize.get(id));
            page++;
            mapChannelSize.put(id, String.valueOf(page));
        } else {
            mapChannelSize.put(id, String.valueOf(page));
        }
        if (mEnableChannelPaging) {
            param.put("curpage", String.valueOf(page));
            param.put("pagesize", String.valueOf(CHANNEL_PAGE_SIZE));
        } else {
            param.put("curpage", "1");
            param.put("pagesize", String.valueOf(MAX_PAGE_SIZE));
        }
        channelRT = DataManager.getInstance().getData(requestType, this, param);

        registerNodeEventListener(catNode, INodeEventListener.ADD_CHANNEL_LIST);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
    }

    /**
     * Queues message 9: stored live categories first, then the network.
     */
    private void loadLiveNode(ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        Message msg = Message.obtain(mLoadHandler, 9, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Needs the live node to know the radio category id. Without it, the content category request
     * is sent instead, with no listener.
     */
    private void _loadLiveNode(ISubscribeEventListener listener) {
        if (mRootNode.mContentCategory != null
                && mRootNode.mContentCategory.mLiveNode != null) {
            Map<String, Object> requestParam = new HashMap<String, Object>();
            String requestType = "live_category";
            requestParam.put("id", mRootNode.mContentCategory.mLiveNode
                    .getRadioCategoryNode().categoryId);
            requestParam.put("use_time_stamp_cache", true);
            DataManager.getInstance().getData(
                    requestType, this, requestParam);
            if (listener != null)
                registerSubscribeEventListener(listener,
                        ISubscribeEventListener.RECV_LIVE_CATEGORY);
        } else {
            _loadContentCategoryNode(null);
        }
    }

    /**
     * Posts message 17 only when the content category exists. The map carries no node, so case 17
     * registers no node listener.
     */
    public void loadVirtualNode(ISubscribeEventListener listener) {
        if (root().mContentCategory != null) {
            Map<String, Object> requestParam = new HashMap<String, Object>();
            requestParam.put("listener", listener);
            Message msg = Message.obtain(mLoadHandler, 17, requestParam);
            mLoadHandler.sendMessage(msg);
        }

    }

    /**
     * Queues message 12. A stored content category ends the load; otherwise the network is asked.
     */
    public void loadContentCategoryNode(ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        Message msg = Message.obtain(mLoadHandler, 12, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Same in-flight guard as the front page: a pending request without a result blocks new
     * requests and the registration of their listener. onRecvResult clears the token on success
     * and on failure.
     */
    private void _loadContentCategoryNode(ISubscribeEventListener listener) {
        if (contentCategoryRT == null || contentCategoryRT.getResult() != null) {
            Map<String, Object> requestParam = new HashMap<String, Object>();
            String requestType = "content_category";
            requestParam.put("use_time_stamp_cache", true);
            contentCategoryRT = DataManager.getInstance().getData(requestType,
                    this, requestParam);
            if (listener != null)
                registerSubscribeEventListener(listener,
                        ISubscribeEventListener.RECV_CONTENT_CATEGORY);
        }
    }

    /**
     * Queues message 13.
     */
    public void loadRecommendConfigureNode(ISubscribeEventListener listener) {
        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        Message msg = Message.obtain(mLoadHandler, 13, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * Requests only while no token is held. The answer does not clear recommendConfigureRT, so
     * after the first request later calls do nothing.
     */
    private void _loadRecommendConfigureNode(ISubscribeEventListener listener) {
        if (recommendConfigureRT == null) {
            Map<String, Object> requestParam = new HashMap<String, Object>();
            String requestType = "content_configure";
            recommendConfigureRT = DataManager.getInstance().getData(
                    requestType, this, null);
            if (listener != null)
                registerSubscribeEventListener(listener,
                        ISubscribeEventListener.RECV_RECOMMEND_CONFIGURE_LIST);
        }
    }

    /**
     * Queues message 14; the handler requires both id and type to be non-null.
     */
    public void loadLiveSubCategoryNode(String id, String type, Node node,
                                        ISubscribeEventListener listener) {

        Map<String, Object> requestParam = new HashMap<String, Object>();
        requestParam.put("listener", listener);
        requestParam.put("id", id);
        requestParam.put("type", type);
        requestParam.put("node", node);
        Message msg = Message.obtain(mLoadHandler, 14, requestParam);
        mLoadHandler.sendMessage(msg);
    }

    /**
     * type is only checked by the handler and is not sent. The answer's sub-categories receive
     * this id as their parentId.
     */
    private void _loadLiveSubCategoryNode(String id, String type, Node node,
                                          ISubscribeEventListener listener) {
        String requestType = "live_sub_category";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        param.put("use_time_stamp_cache", true);
        subCategoryRT = DataManager.getInstance().getData(requestType, this,
                param);
        registerNodeEventListener(node, INodeEventListener.ADD_SUB_CATEGORY_LIST);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_SUB_CATEGORY);
    }

    /**
     * For each live category, sub-categories are loaded when hasChild is positive; otherwise, and
     * only while auto-generation is on, its channels are loaded.
     */
    private void loadAllLiveSubCategoryNodes(List<CategoryNode> lstCategoryNodes) {
        if (lstCategoryNodes == null)
            return;
        for (int i = 0; i < lstCategoryNodes.size(); i++) {
            if (lstCategoryNodes.get(i).hasChild > 0)
                loadLiveSubCategoryNode(lstCategoryNodes.get(i).categoryId,
                        lstCategoryNodes.get(i).subType,
                        lstCategoryNodes.get(i), null);
            else if (autoGenerateDataBase) {
                Log.e("autoGenerate",
                        "222 auto load: " + lstCategoryNodes.get(i).name + " "
                                + lstCategoryNodes.get(i).categoryId);
                loadChannelNodes(lstCategoryNodes.get(i).categoryId,
                        lstCategoryNodes.get(i), null);
            }
        }
    }

    /**
     * Cancels the previous search, so only the newest keyword is answered.
     */
    public void loadSearch(String keyword, String type,
                           ISubscribeEventListener listener) {
        if (searchRT != null)
            searchRT.cancel();

        String requestType = "search_virtual";
        // network type 1 is Wi-Fi
        if (getNetWorkType() != ConnectivityManager.TYPE_WIFI) {
            SEARCH_PAGE_SIZE = 10;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("k", keyword);
        param.put("groups", type);
        param.put("curpage", "1");
        // Always asks for the first page.
        param.put("pagesize", String.valueOf(SEARCH_PAGE_SIZE));
        searchRT = DataManager.getInstance().getData(requestType, this, param);
        if (listener != null)
            registerSubscribeEventListener(listener,
                    ISubscribeEventListener.RECV_SEARCH_RESULT_LIST);
    }

    /**
     * Prefers the node's direct parent when its category id matches, which avoids a tree search;
     * otherwise the whole tree is searched by id.
     */
    public Node getParentCategoryNode(String catId, Node node) {
        if (catId == null || mRootNode == null || node == null)
            return null;
        Node parent = node.parent;
        if (parent != null) {
            boolean flag = false;
            if (parent.nodeName.equalsIgnoreCase("category"))
                flag = ((CategoryNode) parent).categoryId.equalsIgnoreCase(catId);
            else if (parent.nodeName.equalsIgnoreCase("subcategory"))
                flag = ((SubCategoryNode) parent).categoryId.equalsIgnoreCase(catId);
            if (flag)
                return parent;
        }
        return getNodeByCategoryId(catId);
    }

    /**
     * A null anchor restarts the search from the content category node.
     */
    public Node getCategoryNodeFromAnchor(String catId, Node anchor) {
        if (catId == null || mRootNode == null)
            return null;
        if (anchor != null)
            return mRootNode.findCategoryNodeFromAnchor(catId, anchor);
        else
            return getCategoryNodeFromAnchor(catId, mRootNode.mContentCategory);
    }

    /**
     * Listener that can also take a node directly. getSubCatNode calls doit when it can answer at
     * once, and uses the listener side when a load is needed.
     */
    public interface ContinuationCallBack extends ISubscribeEventListener {
        Object doit(Node n);
    }

    /**
     * 异步获取category节点下的subCategory节点
     *
     * @param catId  CategoryNode ID
     * @param subCatId SubcategoryNode ID
     */
    public void getSubCatNode(String catId, String subCatId, final ContinuationCallBack cont) {
        // Looks up the category, starting from the content category root.
        final CategoryNode catNode = (CategoryNode) getCategoryNodeFromAnchor(catId, null);
        final SubCategoryNode scn;
        if (catNode == null) {
            scn = null;
        } else if (catNode.getLstSubcategory() != null && catNode.getLstSubcategory().size() > 0) {
            // The sub-categories are already loaded, so the lookup by id answers at once, possibly
            // with null.
            scn = (SubCategoryNode) catNode.getItemNodeById(subCatId);
        } else if (catNode.parent != null && catNode.parent.nodeName.equalsIgnoreCase("live")) {
            // Under the live node, the sub-categories are loaded and cont is told through
            // onNotification; doit is not called on this path.
            loadLiveSubCategoryNode(catId, "", catNode, cont);
            return;
        } else if (catNode.parent != null && catNode.parent.nodeName.equalsIgnoreCase("virtual")) {
            // Under the virtual node, the dimensions are loaded instead, with the same callback.
            loadVirtualDimentionNodes(catNode, catId, cont);
            return;
        } else {
            scn = null;
        }
        // Reached for a known or missing sub-category, and for a null category, in which case doit
        // receives null.
        cont.doit(scn);
    }

    /**
     * Same anchor fallback as getCategoryNodeFromAnchor, searching by channel id.
     */
    public Node getCategoryNodeFromAnchorByChannelId(String channelId,
                                                     Node anchor) {
        if (channelId == null || mRootNode == null)
            return null;
        if (anchor != null)
            return mRootNode.findCategoryNodeFromAnchorByChannelId(channelId,
                    anchor);
        else
            return getCategoryNodeFromAnchorByChannelId(channelId,
                    mRootNode.mContentCategory);
    }

    /**
     * Returns null for a null node, or for any node that is neither an on-demand program nor a
     * program. For a program, the parent is read as a ChannelNode.
     */
    public Node getCategoryNodeByProgramNode(Node node) {
        if (node == null)
            return null;
        Node categoryNode = null;
        // On-demand programs are looked up across the whole tree. Programs are searched under the
        // live node only, by the category of the channel that holds them.
        if (node.nodeName.equalsIgnoreCase("ondemandprogram")) {
            categoryNode = getInstance().getNodeByCategoryId(
                    ((OnDemandProgramNode) node).categoryId);
        } else if (node.nodeName.equalsIgnoreCase("program")) {

            categoryNode = getInstance().getCategoryNodeFromAnchor(
                    ((ChannelNode) node.parent).categoryId,
                    getInstance().root().mContentCategory.mLiveNode);
        }
        return categoryNode;
    }

    /**
     * Returns the category chain from the matched parent upward, nearest first. Ancestors named
     * category, subcategory, live, podcast or novel are added, and the first ancestor with any
     * other name stops the walk. Returns null when no parent category is found.
     */
    public List<Node> getCategoryPathByNode(String catId, Node node) {
        if (node == null)
            return null;
        List<Node> lstCategoryPath = new ArrayList<Node>();
        Node parent = getParentCategoryNode(catId, node);
        if (parent == null)
            return null;
        lstCategoryPath.add(parent);
        parent = parent.parent;
        while (parent != null) {
            if (parent.nodeName.equalsIgnoreCase("category"))
                lstCategoryPath.add(parent);
            else if (parent.nodeName.equalsIgnoreCase("subcategory"))
                lstCategoryPath.add(parent);
            else if (parent.nodeName.equalsIgnoreCase("live"))
                lstCategoryPath.add(parent);
            else if (parent.nodeName.equalsIgnoreCase("podcast"))
                lstCategoryPath.add(parent);
            else if (parent.nodeName.equalsIgnoreCase("novel"))
                lstCategoryPath.add(parent);
            else
                break;
            parent = parent.parent;
        }
        return lstCategoryPath;
    }

    /**
     * A null id or root gives null; otherwise the whole tree is searched.
     */
    private Node getNodeByCategoryId(String catId) {
        if (catId == null || mRootNode == null)
            return null;
        return mRootNode.findNodeByCategoryId(catId);
    }

    public Node getChannelNodeByChannelId(String channelId) {
        if (channelId == null)
            return null;
        return mRootNode.findNodeByChannelId(channelId);
    }

    /**
     * Single entry point for DataManager answers. Branches are tried in order, some matched by
     * data type and some by request type. Each branch usually dispatches node events before
     * subscribe events, so tree nodes hold the data by the time callers are told.
     */
    @Override
    public void onRecvResult(Result result, Object source,
                             IResultToken resultToken, final Object param) {
        String dataType = resultToken.getDataType();
        String requestType = resultToken.getType();
        if (result.getSuccess()) {
            // The token is cleared first, so a later call can request again. This holds even when
            // the answer is then dropped for an empty show list, in which case no subscriber is
            // told.
            if (dataType.equalsIgnoreCase("recommend_frontpage")) {
                FrontPageNode node = (FrontPageNode) result.getData();
                frontPageRT = null;
                if (node != null
                        && (node.getShowList() == null || node.getShowList()
                        .size() == 0))
                    return;
                if (node != null) {
                    // The node is added to the tree only the first time; later front pages replace
                    // the field without inserting again.
                    if(mRootNode.mFrontPageNode==null){
                        mRootNode.insertChildAtEnd(node);
                    }
                    mRootNode.mFrontPageNode = node;
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_FRONTPAGE_LOADED);
                }
            } else if (dataType.equalsIgnoreCase("content_configure")) {
                // The configure list replaces the recommend node's list directly; no node event is
                // sent.
                List<RecommendConfigureNode> lstConfigureNodes = (List<RecommendConfigureNode>) result
                        .getData();
                mRootNode.mRecommendNode.mLstConfigureNodes = lstConfigureNodes;
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_RECOMMEND_CONFIGURE_LIST);
            } else if (dataType.equalsIgnoreCase("content_category")) {
                // Only the live node id comes back here. RECV_CONTENT_CATEGORY is dispatched
                // later, when the virtual category list arrives.
                String liveId = (String) result.getData();
                if (liveId != null) {
                    mRootNode.mContentCategory.mLiveNode.id = liveId;
                }
                loadVirtualCategoryNodes(
                        mRootNode.mContentCategory.mVirtualNode, null);
                contentCategoryRT = null;
            } else if (dataType.equalsIgnoreCase("programs_schedule_by_day")) {
                // Copies the channel id from the meta block when present. programsScheduleRT is
                // cleared even when the answer holds no node.
                ProgramsScheduleListNode node = (ProgramsScheduleListNode) result.getData();
                if (node != null) {
                    if (node.meta != null)
                        node.channelId = (node.meta).channelId;
                    dispatchNodeEvent(node, INodeEventListener.ADD_PROGRAMS_SCHEDULE);
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_PROGRAMS_SCHEDULE);
                }
                programsScheduleRT = null;
            }
            else if (requestType
                    .equalsIgnoreCase("virtual_programs_schedule")) {
                // Here the channel id is taken from the request's id parameter.
                ProgramsScheduleListNode node = (ProgramsScheduleListNode) result
                        .getData();
                if (node != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> requestParam = (HashMap<String, String>) param;
                    if (requestParam != null)
                        node.channelId = requestParam.get("id");
                    dispatchNodeEvent(node,
                            INodeEventListener.ADD_VIRTUAL_PROGRAMS_SCHEDULE);
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_PROGRAMS_SCHEDULE);
                }
            } else if (dataType.equalsIgnoreCase("live_category")) {
                // Live categories replace the live node's children. Every category with children
                // then starts a sub-category load before subscribers hear RECV_LIVE_CATEGORY.
                List<CategoryNode> lstCategoryNodes = (List<CategoryNode>) result
                        .getData();
                Log.e("infomanager", "recv live_category");
                mRootNode.mContentCategory.mLiveNode.updateChild(lstCategoryNodes);
                loadAllLiveSubCategoryNodes(lstCategoryNodes);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_LIVE_CATEGORY);

            } else if (dataType.equalsIgnoreCase("live_sub_category")) {
                // Each sub-category gets the requested category id as its parentId.
                List<Node> lstCategoryNodes = (List<Node>) result.getData();
                @SuppressWarnings("unchecked")
                Map<String, String> requestParam = (HashMap<String, String>) param;
                if (lstCategoryNodes != null) {
                    if (requestParam != null) {
                        String id = requestParam.get("id");
                        for (int i = 0; i < lstCategoryNodes.size(); i++) {
                            ((SubCategoryNode) lstCategoryNodes.get(i)).parentId = id;
                        }
                    }
                    dispatchNodeEvent(lstCategoryNodes,
                            INodeEventListener.ADD_SUB_CATEGORY_LIST);
                    if (autoGenerateDataBase) {
                        for (int j = 0; j < lstCategoryNodes.size(); j++) {
                            Log.e("autoGenerate", "auto load: "
                                    + ((SubCategoryNode) lstCategoryNodes.get(j)).name
                                    + " "
                                    + ((SubCategoryNode) lstCategoryNodes.get(j)).categoryId);
                            loadChannelNodes(((SubCategoryNode) lstCategoryNodes.get(j)).categoryId,
                                    lstCategoryNodes.get(j), null);
                        }
                    }
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_SUB_CATEGORY);
                }
            } else if (dataType.equalsIgnoreCase("get_album_info")) {
                // Only an album node is passed on; any other payload is dropped without a
                // notification.
                Node node = (Node) result.getData();
                if (node != null && node.nodeName.equalsIgnoreCase("album")) {
                    dispatchNodeEvent(node,
                            INodeEventListener.ADD_ONDEMAND_CHANNEL);
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_ALBUM_LIST);
                }
            } else if (dataType.equalsIgnoreCase("get_livechannel_info")) {
                Node node = (Node) result.getData();
                if (node != null && node.nodeName.equalsIgnoreCase("channel")) {
                    dispatchNodeEvent(node, INodeEventListener.ADD_LIVE_CHANNEL);
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
                }
            }  else if (requestType.equalsIgnoreCase("get_virtualchannel_info")) {
                // Unlike the live channel branch, the virtual channel answer is passed on without
                // checking its node name.
                dispatchNodeEvent((Node) result.getData(), INodeEventListener.ADD_VIRTUAL_CHANNEL);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
            } else if (dataType.equalsIgnoreCase("live_channels")) {
                // An empty or missing channel list still tells subscribers, so callers waiting on
                // the list are answered, but node listeners get nothing.
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                if (lstChannelNodes == null || lstChannelNodes.size() == 0) {
                    Log.e("tt", "lstCahnnelNodes ==null??: " + source);
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
                    return;
                }
                // Every channel is stamped with the requested category id, both as parent and as
                // category.
                @SuppressWarnings("unchecked")
                Map<String, String> requestParam = (HashMap<String, String>) param;
                if (requestParam != null) {
                    String id = requestParam.get("id");
                    for (int i = 0; i < lstChannelNodes.size(); i++) {

                        ((ChannelNode) lstChannelNodes.get(i)).parentId = id;
                        ((ChannelNode) lstChannelNodes.get(i)).categoryId = id;
                    }
                }
                Log.e("autoGenerate", "recv category of channels: "
                        + ((ChannelNode) lstChannelNodes.get(0)).categoryId);

                dispatchNodeEvent(lstChannelNodes,
                        INodeEventListener.ADD_CHANNEL_LIST);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
                channelRT = null;
            } else if (requestType.equalsIgnoreCase("virtual_category_list")) {
                // An empty virtual category list returns without notifying, so content category
                // listeners keep waiting.
                List<Node> lstCatNodes = (List<Node>) result.getData();
                if (lstCatNodes == null || lstCatNodes.size() == 0)
                    return;
                if (autoGenerateDataBase) {
                    for (Node cn : lstCatNodes) {
                        loadVirtualDimentionNodes(cn, ((CategoryNode) cn).categoryId, null);
                    }
                }
                dispatchNodeEvent(lstCatNodes,
                        INodeEventListener.ADD_VIRTUAL_CATEGORY_LIST);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_VIRTUAL_CATEGORY_LIST);
                // the content categories are complete now, as when they come from the database
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_CONTENT_CATEGORY);
            } else if (requestType.equalsIgnoreCase("virtual_dimension_list")) {
                // An empty dimension list notifies nobody.
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                if (lstChannelNodes == null || lstChannelNodes.size() == 0) {
                    return;
                }
                dispatchNodeEvent(lstChannelNodes,
                        INodeEventListener.ADD_VIRTUAL_DIMENTION_LIST);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_VIRTUAL_DIMENTION_LIST);
            } else if (requestType.equalsIgnoreCase("virtual_channels_list")) {
                // Empty and full channel lists both notify subscribers; only a full list reaches
                // node listeners.
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                if (lstChannelNodes == null || lstChannelNodes.size() == 0) {
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_VIRTUAL_CHANNEL_LIST);
                } else {
                    dispatchNodeEvent(lstChannelNodes,
                            INodeEventListener.ADD_VIRTUAL_CHANNEL_LIST);
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_VIRTUAL_CHANNEL_LIST);
                }
            } else if (requestType.equalsIgnoreCase("search_virtual")) {
                // Only the subscribe event is sent for search answers.
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_SEARCH_RESULT_LIST);
            } else if (dataType.equalsIgnoreCase("album_list")) {
                // Albums are stamped like live channels when both the request id and the list are
                // present.
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                @SuppressWarnings("unchecked")
                Map<String, String> requestParam = (HashMap<String, String>) param;
                if (requestParam != null && lstChannelNodes != null) {
                    String id = requestParam.get("id");
                    for (int i = 0; i < lstChannelNodes.size(); i++) {
                        ((AlbumNode) lstChannelNodes.get(i)).parentId = id;
                        ((AlbumNode) lstChannelNodes.get(i)).categoryId = id;
                    }
                }
                if (autoGenerateDataBase)
                    Log.e("autoGenerate",
                            "recv album_list: "
                                    + ((AlbumNode) lstChannelNodes.get(0)).categoryId);
                dispatchNodeEvent(lstChannelNodes,
                        INodeEventListener.ADD_ALBUM_LIST);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_ALBUM_LIST);
            } else if (dataType.equalsIgnoreCase("ondemand_program")) {
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                dispatchNodeEvent(lstChannelNodes,
                        INodeEventListener.ADD_ONDEMAND_PROGRAMS_LIST);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_ONDEMAND_PROGRAM_LIST);
            } else if (requestType.equalsIgnoreCase("get_ringtone_list")) {
                // Ring tones are stored on the root node, and nothing is dispatched.
                List<Node> lstNodes = (List<Node>) result.getData();
                if (lstNodes != null) {
                    root().mRingToneInfoNode.setRingToneList(lstNodes);
                }
            } else if (requestType.equalsIgnoreCase("get_freq_channels")) {
                Node node = (Node) result.getData();
                if (node != null
                        && node.nodeName.equalsIgnoreCase("freqchannelinfo"))
                    dispatchNodeEvent(node, INodeEventListener.ADD_FREQ_CHANNELS);
            } else if (requestType.equalsIgnoreCase("get_datacenter_list")) {
                // Replaces the data center map and recomputes the best center.
                DataCenter dataCenter = (DataCenter) result.getData();
                if (dataCenter != null) {
                    mDataCenter.mapDataCenter = dataCenter.mapDataCenter;
                    mDataCenter.pkBestDataCenter();
                    loadDataCenterRT = null;
                }
            } else if (requestType.equalsIgnoreCase("recommend_channel")) {
                // This branch, the novel, playing-programs and podcast recommend branches call
                // size() on the data, so an empty list returns before any dispatch.
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                if (lstChannelNodes.size() == 0)
                    return;
                dispatchNodeEvent(lstChannelNodes,
                        INodeEventListener.ADD_RECOMMEND_CHANNEL_LIST);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_RECOMMEND_CHANNEL_LIST);
                recommendItemRT = null;
            } else if (dataType.equalsIgnoreCase("recommend_novel")) {
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                if (lstChannelNodes.size() == 0)
                    return;
                dispatchNodeEvent(lstChannelNodes,
                        INodeEventListener.ADD_RECOMMEND_NOVEL_LIST);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_RECOMMEND_NOVEL_LIST);
                recommendItemRT = null;
            } else if (dataType.equalsIgnoreCase("get_current_playing_programs")) {
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                if (lstChannelNodes.size() == 0)
                    return;
                dispatchNodeEvent(lstChannelNodes,
                        INodeEventListener.ADD_CURRENT_PLAYING_PROGRAMS);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_CURRENT_PLAYING_PROGRAMS_LIST);
            } else if (resultToken.getType().equalsIgnoreCase("get_ip_location")) {
                if (result.getData() != null) {
                    onRecvLocation((QTLocation) result.getData());// 处理位置信息
                    locationPosition();
                }

            } else if (dataType.equalsIgnoreCase("current_program_topics")) {
                List<Node> lstNodes = (List<Node>) result.getData();
                if (lstNodes == null || lstNodes.size() == 0)
                    return;
                dispatchNodeEvent(lstNodes,
                        INodeEventListener.ADD_CURRENT_PROGRAM_TOPICS);
                dispatchSubscribeEvent(ISubscribeEventListener.RECV_CURRENT_PROGRAM_TOPICS);
            } else if (dataType.equalsIgnoreCase("get_radio_info")) {
                // Radio info updates the radio node directly, without events.
                List<Node> lstNodes = (List<Node>) result.getData();
                if (lstNodes != null)
                    mRootNode.mContentCategory.mLiveNode.mRadioNode
                            .updateRadioInfo(lstNodes);
            } else if (dataType.equalsIgnoreCase("get_checkin_status")) {
                CheckInNode node = (CheckInNode) result.getData();
                if (node != null) {
                    dispatchNodeEvent(node,
                            INodeEventListener.ADD_CHECK_IN_STATUS);
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_CHECK_IN_STATUS);
                }
            } else if (dataType.equalsIgnoreCase("activity_list")) {
                List<Node> lstNodes = (List<Node>) result.getData();
                if (lstNodes != null) {
                    dispatchNodeEvent(lstNodes,
                            INodeEventListener.ADD_ACTIVITY_LIST);
                    dispatchSubscribeEvent(ISubscribeEventListener.RECV_ACTIVITY_LIST);
                    activityInfoRT = null;
                }
            } else if (dataType.equalsIgnoreCase("recommend_podcast")) {
                // The request id picks the event pair. An id not listed here leaves both keys
                // null, and since no listener can be registered under null, the two dispatches do
                // nothing.
                List<Node> lstChannelNodes = (List<Node>) result.getData();
                if (lstChannelNodes.size() == 0)
                    return;
                @SuppressWarnings("unchecked")
                Map<String, String> requestParam = (HashMap<String, String>) param;
                String nodeEvent = null;
                String subEvent = null;
                if (requestParam != null) {
                    String id = requestParam.get("id");
                    if (id != null) {
                        if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_NEWS))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_NEWS_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_NEWS_LIST;

                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_BROADCASTER))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_BROADCASTER_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_BROADCASTER_LIST;

                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_BUSINESS))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_BUSINESS_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_BUSINESS_LIST;

                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_MUSIC))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_MUSIC_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_MUSIC_LIST;

                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_FEEL))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_FEEL_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_FEEL_LIST;

                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_AMUSEMENT))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_AMUSEMENT_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_AMUSEMENT_LIST;

                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_LIFE))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_LIFE_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_LIFE_LIST;
                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_EDUCATION))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_EDUCATION_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_EDUCATION_LIST;
                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_TECHNOLOGY))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_TECHNOLOGY_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_TECHNOLOGY_LIST;
                        } else if (id.equalsIgnoreCase(String.valueOf(RECOMMEND_OTHER))) {
                            nodeEvent = INodeEventListener.ADD_RECOMMEND_OTHER_LIST;
                            subEvent = ISubscribeEventListener.RECV_RECOMMEND_OTHER_LIST;
                        }
                    }
                }
                dispatchNodeEvent(lstChannelNodes, nodeEvent);
                dispatchSubscribeEvent(subEvent);
                recommendItemRT = null;
            }
            else if (requestType.equalsIgnoreCase("recommend_for_specific_category")) {
                List<Node> data = (List<Node>) result.getData();
                if (data != null) {
                    dispatchNodeEvent(data, INodeEventListener.Add_recommend_for_category);
                    dispatchSubscribeEvent(ISubscribeEventListener.Recv_recommend_for_category);
                }
            } else if (requestType.equalsIgnoreCase("get_new_version_collection")) {
                // Uses the request name as its event key, for both node and subscribe listeners.
                List<Node> data = (List<Node>) result.getData();
                Log.e(Tag, "received get_new_version_collection");
                if (data != null) {
                    dispatchNodeEvent(data, "get_new_version_collection");
                    dispatchSubscribeEvent("get_new_version_collection");
                }

            }
        } else {
            // a failed request no longer blocks the next one
            if (resultToken == frontPageRT)
                frontPageRT = null;
            if (resultToken == contentCategoryRT)
                contentCategoryRT = null;
            // Failure events are keyed by the request type string. Only listeners registered under
            // that exact string, such as the collection upgrade listener, are notified, and they
            // are then dropped just as after a success.
            if (result.getCode().equalsIgnoreCase(DataError.DATA_304.getCode())) {
                dispatchSubscribeEvent(requestType,
                        DataExceptionStatus.Status304);
            } else {
                dispatchSubscribeEvent(requestType,
                        DataExceptionStatus.Timeout);
            }
        }
    }

    /**
     * Saves a complete location to preferences and to the global city and region. It also reports
     * the city as the lastlocation profile value with no receiver, and swallows any exception.
     */
    private void saveLastAvailableLocation(QTLocation location) {
        if (location == null || mContext == null || location.city == null
                || location.region == null)
            return;
        try {
            SharedCfg.getInstance(mContext).setCurrentPosition(location.city,
                    location.region);
            Map<String, Object> cityparam = new HashMap<String, Object>();
            cityparam.put("key", "lastlocation");
            cityparam.put("value", location.city);
            DataManager.getInstance().getData("update_profile_value", null,
                    cityparam);
            GlobalCfg.getInstance(mContext).setLocalCity(location.city);
            GlobalCfg.getInstance(mContext).setLocalRegion(location.region);
        } catch (Exception e1) {
        }
    }

    /**
     * Accepts a location only when it has both city and region. It becomes current when the live
     * node has a region node for it, which also sets the local category and saves the location;
     * otherwise it is kept only if no location was known.
     */
    private void onRecvLocation(QTLocation local) {
        if (local == null || local.region == null || local.city == null)
            return;
        if (mRootNode.mContentCategory != null) {
            if (local.region != null && !local.region.equalsIgnoreCase("")
                    && mRootNode.mContentCategory.mLiveNode != null) {
                Node temp = mRootNode.mContentCategory.mLiveNode
                        .hasRegionNode(local.region);
                if (temp != null) {
                    mRootNode.mContentCategory.mLiveNode
                            .setLocalCategoryNode(temp);
                    currentLocation = local;
                    saveLastAvailableLocation(currentLocation);
                }
                // Radio data for the city is restored whether or not the region matched.
                if (mRootNode.mContentCategory.mLiveNode.mRadioNode != null) {
                    mRootNode.mContentCategory.mLiveNode.mRadioNode
                            .restoreFromDBByCity(local.city);
                }
            }
        }

        if (currentLocation == null)
            currentLocation = local;
        // A front page without a local channel is reloaded. Clearing frontPageRT bypasses the
        // in-flight guard, so a new request is sent with the current region, on the calling thread
        // rather than through the load queue.
        if (root().mFrontPageNode != null
                && root().mFrontPageNode.mLocalChannelNode == null) {
            frontPageRT = null;
            _loadRecommendFrontPage(null);
        }

        try {
            // The logger's region and city follow every fix that passed the null checks, even one
            // that did not become current.
            QTLogger.getInstance().setRegion(local.region);
            QTLogger.getInstance().setCity(local.city);
        } catch (Exception e2) {
        }
    }

    /**
     * Location events from MyLocation and LocationManageCommon both go to onRecvLocation. A
     * payload of the wrong type is caught and printed.
     */
    @Override
    public void onEvent(Object target, String type, Object param) {
        if (type.equalsIgnoreCase("betterlocation")) {
            if (param == null)
                return;
            try {
                onRecvLocation((QTLocation) param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase("get_geo_success")) {
            if (param == null)
                return;
            try {
                onRecvLocation((QTLocation) param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets other classes post database writes, numbered as in DataStoreHandler.
     */
    public Handler getDataStoreHandler() {
        return dataStoreHandler;
    }

    /**
     * Runs on the main looper. A message map with a listener notifies that listener alone; a map
     * without one runs the general dispatch for its type.
     */
    private class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
            ISubscribeEventListener listener = null;
            if (map != null)
                listener = (ISubscribeEventListener) map.get("listener");
            String type = (String) map.get("type");
            if(type != null && listener != null){
                listener.onNotification(type);
            }else if(type != null) {
                dispatchSubscribeEvent(type);
            }
        }
    }

    /**
     * Serves the numbered requests queued by the load methods, one at a time on mLoadThread. Most
     * cases try the database first and forward a hit to DispatchHandler under the same message
     * number, then decide whether to ask the network as well.
     */
    public class LoadDataHandler extends Handler {
        public LoadDataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg == null)
                return;
            switch (msg.what) {
                // 1: data-center list, from the network only.
                case 1:
                    _loadDataCenterList();
                    break;
                // 2: front page. A stored page with a listener is reported at once, and the
                // network request follows regardless, subject to its in-flight guard.
                case 2: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.FRONT_PAGE, map) && listener!=null) {
                        map.put("type", ISubscribeEventListener.RECV_FRONTPAGE_LOADED);
                        mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                    }
                    _loadRecommendFrontPage(listener);
                }
                break;
                // 3: recommend content. The string id is parsed back to an int, and a missing id
                // does nothing.
                case 3: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        id = (String) map.get("id");
                    }
                    if (id != null) {
                        _loadRecommendContentById(Integer.valueOf(id), listener);
                    }
                }
                break;
                // 4: album list. On a cache hit with locating on, a target album missing from the
                // list is fetched on its own and the list refresh is skipped. Otherwise the cached
                // list is reported, and the list is also refreshed from the network after a hit.
                case 4: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        id = (String) map.get("id");
                        node = (Node) map.get("node");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.ALBUM_LIST, map)) {
                        if (enableLocateAlbum() && locateAlbumId != null) {
                            int index = InfoManager.this.findIndexByAlbumId(node, locateAlbumId);
                            String albumId = locateAlbumId;
                            // Locating is one-shot: the flag is turned off whether or not the
                            // album was found.
                            setLocateAlbum(false);
                            if (index == -1) {
                                if (albumId != null)
                                    _loadOnDemandChannelNode(albumId, node, listener);
                                break;
                            }
                        }
                        if (listener != null){
                            map.put("type", ISubscribeEventListener.RECV_ALBUM_LIST);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                        }
                    }
                    if (id != null)
                        _loadAlbumListNodes(id, node, listener);
                }
                break;
                // 5: on-demand programs, from the network only.
                case 5: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    INodeEventListener node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        id = (String) map.get("id");
                        node = (INodeEventListener) map.get("node");
                    }
                    if (id != null) {
                        _loadOndemandProgramListNode(id, node, listener);
                    }
                }
                break;
                // 6: live channel. A cache hit never reaches the network: a locate target missing
                // from the cached list is fetched on its own, and otherwise the cached list is
                // reported. On a miss, the given id is fetched as a single channel.
                case 6: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        id = (String) map.get("id");
                        node = (Node) map.get("node");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.LIVE_CHANNLES, map)) {
                        if (enableLocateChannel() && locateChannelId != null) {
                            int index = findIndexByChannelId(node, locateChannelId);
                            String channelId = locateChannelId;
                            setLocateChannel(false);
                            if (index == -1) {
                                if (channelId != null)
                                    _loadLiveChannelNode(channelId, node, listener);
                                break;
                            } else {
                                if (listener != null) {
                                    map.put("type", ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
                                    mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what, map));
                                    break;
                                }
                            }
                        }
                        if (listener != null) {
                            map.put("type", ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what, map));
                        }
                        break;
                    }
                    if (id != null)
                        _loadLiveChannelNode(id, node, listener);
                }
                break;
                // 7: on-demand channel. Same pattern as case 6, but with albums: a hit ends here,
                // and a miss fetches the album's info.
                case 7: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        id = (String) map.get("id");
                        node = (Node) map.get("node");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.ALBUM_LIST, map)) {
                        if (enableLocateAlbum() && locateAlbumId != null) {
                            int index = InfoManager.this.findIndexByAlbumId(node, locateAlbumId);
                            String albumId = locateAlbumId;
                            setLocateAlbum(false);
                            if (index == -1) {
                                if (albumId != null) {
                                    _loadOnDemandChannelNode(albumId, node, listener);
                                }
                                break;
                            }
                        }
                        if (listener != null) {
                            map.put("type", ISubscribeEventListener.RECV_ALBUM_LIST);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what, map));
                            break;
                        }
                        break;
                    }
                    if (id != null)
                        _loadOnDemandChannelNode(id, node, listener);
                }
                break;
                // 8: channel list. A hit is reported, and the network page is requested in every
                // case where the id is non-null.
                case 8: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        id = (String) map.get("id");
                        node = (Node) map.get("node");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.LIVE_CHANNLES, map)) {
                        if (listener != null){
                            map.put("type", ISubscribeEventListener.RECV_LIVE_CHANNEL_LIST);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                        }
                    }
                    if (id != null)
                        _loadChannelNodes(id, node, listener);
                }
                break;
                // 9: live categories, cache first and then the network.
                case 9: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.LIVE_CATEGORY, map)) {
                        if (listener != null){
                            map.put("type", ISubscribeEventListener.RECV_LIVE_CATEGORY);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                        }
                    }
                    _loadLiveNode(listener);
                }
                break;
                // 10: podcast categories, from the database only; the hit is posted only when
                // there is a listener.
                case 10: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.PODCAST_CATEGORY, map)) {
                        if (listener != null) {
                            map.put("type", ISubscribeEventListener.RECV_PODCAST_CATEGORY);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                        }
                    }
                }
                break;
                // 11: novel categories, from the database only. The hit is posted with or without
                // a listener, and without one DispatchHandler runs the general dispatch.
                case 11: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.NOVEL_CATEGORY, map)) {
                        if (listener != null) {
                            map.put("type", ISubscribeEventListener.RECV_NOVEL_CATEGORY);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                        } else {
                            map.put("type", ISubscribeEventListener.RECV_NOVEL_CATEGORY);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                        }
                    }
                }
                break;
                // 12: content category. A stored tree is announced to the given listener, or to
                // all subscribers when there is none. Virtual categories are then loaded, and the
                // network is skipped.
                case 12: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.CONTENT_CATEGORY, map)) {
                        map.put("type", ISubscribeEventListener.RECV_CONTENT_CATEGORY);
                        mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                        loadVirtualCategoryNodes(
                                mRootNode.mContentCategory.mVirtualNode, null);
                        break;
                    }
                    _loadContentCategoryNode(listener);
                }
                break;
                // 13: recommend configuration, from the network only.
                case 13: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                    }
                    _loadRecommendConfigureNode(listener);
                }
                break;
                // 14: live sub-categories; both id and type are required.
                case 14: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    Node node = null;
                    String type = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        id = (String) map.get("id");
                        node = (Node) map.get("node");
                        type = (String) map.get("type");
                    }
                    if (id != null && type != null)
                        _loadLiveSubCategoryNode(id, type, node, listener);
                }
                break;
                // 15: live programs schedule for a channel node; a null node does nothing.
                case 15: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        node = (Node) map.get("node");
                    }
                    if (node != null) {
                        _loadProgramsScheduleNode(
                                (ChannelNode) node, listener);
                    }
                }
                break;
                // 16: user-info update, forwarded as a general dispatch because the map has no
                // listener.
                case 16: {
                    final HashMap<String, Object> map = new HashMap<>();
                    map.put("type", ISubscribeEventListener.RECV_USER_INFO_UPDATE);
                    mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                }
                break;
                // 17: virtual channels, cache first and then the network.
                case 17: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        node = (Node) map.get("node");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.VIRTUAL_CHANNELS, map)) {
                        if (listener != null) {
                            map.put("type", ISubscribeEventListener.RECV_VIRTUAL_CHANNEL_LIST);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                        }
                    }
                    loadVirtualChannelsNodes(node, listener);
                }
                break;
                // 18: full virtual schedule. A hit with a listener ends with the cached report. A
                // hit without a listener refreshes from the network with no listener. A miss asks
                // the network with the listener.
                case 18: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        node = (Node) map.get("node");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.VIRTUAL_PROGRAMS, map)) {
                        if (listener != null) {
                            map.put("type", ISubscribeEventListener.RECV_PROGRAMS_SCHEDULE);
                            mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what, map));
                        } else
                            _loadVirtualProgramsScheduleNode(
                                    (ChannelNode) node, null);
                        break;
                    }
                    _loadVirtualProgramsScheduleNode((ChannelNode) node,
                            listener);
                }
                break;
                // 19: virtual categories, cache first and then the network.
                case 19: {
                    final HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        node = (Node) map.get("node");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.VIRTUAL_CATEGORY, map) && listener != null) {
                        map.put("type", ISubscribeEventListener.RECV_VIRTUAL_CATEGORY_LIST);
                        mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what,map));
                    }
                    _loadVirtualCategoryNodes(node, listener);
                }
                break;
                // 20: virtual dimensions, cache first and then the network; a null id skips the
                // network step.
                case 20: {
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    Node node = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        node = (Node) map.get("node");
                        id = (String) map.get("id");
                    }
                    if (mRootNode.loadDataFromDB(RootNode.LoadDataType.VIRTUAL_DIMENTION, map) && listener != null) {
                        map.put("type", ISubscribeEventListener.RECV_VIRTUAL_DIMENTION_LIST);
                        mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what, map));
                    }
                    _loadVirtualDimentionNodes(node, id, listener);
                }
                break;
                // 21: recommend for a category, from the network only.
                case 21: {
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    String id = null;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        id = (String) map.get("id");
                    }
                    _loadRecommendForCategory(id, listener);
                }
                break;
                // 22: paged virtual schedule. For size 0, a stored schedule is reported first and
                // the full list is then refreshed without the listener; with nothing stored, page
                // 1 is requested. Any other size asks for the next page.
                case 22: {
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ISubscribeEventListener listener = null;
                    Node node = null;
                    int size = 0;
                    if (map != null) {
                        listener = (ISubscribeEventListener) map.get("listener");
                        node = (Node) map.get("node");
                        size = (Integer) map.get("size");
                    }
                    if (size == 0) {
                        /* 在系统的第一次获取数据时 */
                        if (mRootNode.loadDataFromDB(RootNode.LoadDataType.VIRTUAL_PROGRAMS, map)) {
                            if (listener != null) {
                                map.put("type", ISubscribeEventListener.RECV_PROGRAMS_SCHEDULE);
                                mDispatchHandler.sendMessage(mDispatchHandler.obtainMessage(msg.what, map));
                            }
                            _loadVirtualProgramsScheduleNode((ChannelNode) node,null);
                            break;
                        }
                        _loadVirtualProgramsScheduleNode((ChannelNode) node, listener, size);
                        break;
                    }
                    _loadVirtualProgramsScheduleNode((ChannelNode) node, listener, size);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Joins the ids with commas, so a, b and c become a,b,c. It registers the collection node and
     * the optional listener under the request name, then sends. A null or empty list returns
     * before anything is registered.
     */
    private void loadNewVersionCollection(List<String> idlst, ISubscribeEventListener listener) {
        if (idlst == null || idlst.size() <= 0) {
            return;
        }
        Map<String, Object> requestParam = new HashMap<String, Object>();
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < idlst.size(); i++) {
            ids.append(idlst.get(i));
            if (i != idlst.size() - 1)
                ids.append(',');
        }
        requestParam.put("ids", ids.toString());
        String requestType = "get_new_version_collection";
        registerNodeEventListener(mRootNode.mPersonalCenterNode.myCollectionNode,
                "get_new_version_collection");
        if (listener != null)
            registerSubscribeEventListener(listener, "get_new_version_collection");
        DataManager.getInstance().getData(requestType, this, requestParam);
    }

    /**
     * Serves database writes on dataBaseThread. msg.obj must hold the node type that each message
     * number expects.
     */
    public class DataStoreHandler extends Handler {
        public DataStoreHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null)
                return;
            switch (msg.what) {
                // 1 and 2 save the channels of a subcategory or a category; 3 and 4 save their
                // albums.
                case 1:
                    ((SubCategoryNode) msg.obj).updateChannelToDB();
                    break;
                case 2:
                    ((CategoryNode) msg.obj).updateChannelToDB();
                    break;
                case 3:
                    ((SubCategoryNode) msg.obj).updateAlbumToDB();
                    break;
                case 4:
                    ((CategoryNode) msg.obj).updateAlbumToDB();
                    break;
                // 5 saves a programs schedule, 6 the live node's categories, and 7 a category's
                // sub-categories.
                case 5:
                    ((ProgramsScheduleListNode) msg.obj).updateProgramToDB();
                    break;
                case 6:
                    ((LiveNode) msg.obj).updateCategoryToDB();
                    break;
                case 7:
                    ((CategoryNode) msg.obj).updateSubCategoryToDB();
                    break;
                // 8 saves the virtual node's children from the tree and ignores msg.obj.
                case 8:
                    mRootNode.mContentCategory.mVirtualNode.saveChildToDB();
                    break;
                // 9 saves a category's sub-categories and then the channels of each one.
                case 9:
                    CategoryNode category = (CategoryNode) msg.obj;
                    category.updateSubCategoryToDB();
                    for (int i = 0; i < category.getLstSubcategory().size(); i++) {
                        ((SubCategoryNode) category.getLstSubcategory().get(i)).updateChannelToDB();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
