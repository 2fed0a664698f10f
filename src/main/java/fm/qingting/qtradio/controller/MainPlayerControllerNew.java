/*
 * Singleton controller for the playing screen. It turns view taps, navigation-bar clicks and
 * config keywords into choices of what to show and play, and hands that choice to PlayerAgent, or
 * to FMManager for radio frequencies. Many public entry points act at once when their lists are
 * loaded. Otherwise they start a load through InfoManager or AlbumProgramCache and record a
 * pending "locate" request, which onNotification consumes when "RLCL", "RAL", "RPS" or "ROPL"
 * arrives. playingChannelNode and playingType are the shared state that nearly every handler
 * reads. resetLocate must run before a new request's fields are written, so stale flags from an
 * earlier request do not leak into it.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;
import android.widget.Toast;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.qtradio.fm.IMediaEventListener;
import fm.qingting.qtradio.fm.PlayStatus;
import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.fmdriver.FMManager;
import fm.qingting.qtradio.fmdriver.FMcontrol;
import fm.qingting.qtradio.logger.QTLogger;
import fm.qingting.qtradio.manager.INETEventListener;
import fm.qingting.qtradio.manager.NetWorkManage;
import fm.qingting.qtradio.mem.cache.program.AlbumProgramCache;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.BroadcasterNode;
import fm.qingting.qtradio.model.CategoryNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.CollectionNode;
import fm.qingting.qtradio.model.DownLoadInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.ProgramTopicNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RadioNode;
import fm.qingting.qtradio.model.RootNode;
import fm.qingting.qtradio.model.SharedCfg;
import fm.qingting.qtradio.model.SubCategoryNode;
import fm.qingting.qtradio.room.FlowerAction;
import fm.qingting.qtradio.room.GetHistoryAction;
import fm.qingting.qtradio.room.RoomDataCenter;
import fm.qingting.qtradio.room.RoomManager;
import fm.qingting.qtradio.room.UserInfo;
import fm.qingting.qtradio.tencentAgent.TencentAgent;
import fm.qingting.qtradio.view.playingview.PlayMainView;
import fm.qingting.qtradio.weiboAgent.WeiboAgent;
import fm.qingting.track.Tracker;
import fm.qingting.utils.QTMSGManage;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener interfaces are wired in two places: media, network and root play-info listeners in
 * the constructor through registerListeners, and the room data/state listeners only while the
 * controller is pushed (controllerDidPushed / controllerDidPopped).
 */
public class MainPlayerControllerNew extends ViewController implements NavigationBar.INavigationBarListener, IMediaEventListener,
        InfoManager.ISubscribeEventListener, INETEventListener, RootNode.IPlayInfoEventListener, IEventHandler,
        RadioNode.IRadioEventListener, RoomDataCenter.IRoomStateListener,
        RoomDataCenter.IRoomDataEventListener {

    /**
     * Lazily created by getInstance; the Context of the first caller is the one the controller
     * keeps, and later Context arguments are ignored.
     */
    private static MainPlayerControllerNew _instance;
    /**
     * Created once in the constructor; all later UI changes go through its update(key, value)
     * keyword calls or its setChannels/setAlbums list setters.
     */
    private PlayMainView mainView;
    /**
     * Current container whose nodeName (channel, radiochannel, album, downloadinfo,
     * ondemandprogram, ...) selects the branch in most handlers; written by the setProgram family,
     * setChannels(List, int) and setOndemandProgram.
     */
    private Node playingChannelNode = null;

    /**
     * Id to find inside the list loaded for locateCategoryNode: a channel id or radio freq for
     * "RLCL", an album id for "RAL".
     */
    private String locateId = null;
    /**
     * Category, subcategory or collection whose child list is read when the load notification
     * arrives; "RLCL" and "RAL" do nothing while it is null.
     */
    private Node locateCategoryNode = null;
    /**
     * Program id to pick once a list or schedule arrives; both null and the empty string are
     * treated as "no program" by the notification branches.
     */
    private String locateProgramId = null;
    /**
     * Program node to replay once the channel schedule arrives ("RPS" branch), used only when
     * enableLocateLiveProgram is set and locateProgramId is null or empty.
     */
    private Node locateProgramNode = null;

    /**
     * Gate for the "RLCL", "RAL" and "ROPL" branches; each branch clears it before acting, so a
     * request is consumed by one notification only.
     */
    private boolean enableLocate = false;
    /**
     * Gate for the program-locating part of the "RPS" branch; cleared there before use.
     */
    private boolean enableLocateLiveProgram = false;
    /**
     * Stored by setOnDemandPrograms and the four-argument setAlbumList; resetLocate sets it back
     * to 0.
     */
    private long locatePlayedPosition = 0;
    /**
     * When false, the next located item is prepared (setWillPlayNode / updatePlayInfo plus a
     * dispatched state) instead of started, and the consuming branch puts it back to true.
     * resetLocate also sets it to true, so callers must assign it after resetLocate.
     */
    private boolean autoPlay = true;
    /**
     * When set, the "RLCL" branch calls config("showReplay") after locating and then clears it.
     */
    private boolean locateShowMoreContent = false;
    /**
     * When set, the default path of the "RPS" branch opens the chat room after starting the
     * channel and then clears it.
     */
    private boolean locateOpenChatRoom = false;
    /**
     * Kind of content on screen; compared by config("showReplay"), onItemClick case 4,
     * hasNewFeature and the bubble handlers in onRoomData/onRoomState.
     */
    private enum PlayingType {
        live, ondemand, replay, immediatereplay
    }

    /**
     * Changed only through the two refreshNavi methods.
     */
    private PlayingType playingType = PlayingType.live;

    /**
     * Lets openParentController dispatch "setContent" only on its first call while the play view
     * is the root.
     */
    private boolean first = true;
    /**
     * Read once from InfoManager when the controller is built; chooses between revealing more
     * content and popping the controller on back.
     */
    private boolean playViewAsRoot = true;
    /**
     * Restored from SharedCfg in the constructor and toggled by the "speaker" view event, which
     * writes it back.
     */
    private boolean speakerOn = false;

    /**
     * Running count of found radio channels; seeded by config("scanFm") and incremented before
     * each "scanUpdate" dispatch in onRadioNotification.
     */
    private int fmNumber = 0;

    /**
     * The view is created and attached before registerListeners, so any callback arriving after
     * registration already finds mainView set.
     */
    private MainPlayerControllerNew(Context context) {
        super(context);
        controllerName = "mainplayview";
        playViewAsRoot = InfoManager.getInstance().firstPageIsPlayView();
        mainView = new PlayMainView(context);
        attachView(mainView);
        registerListeners();
        speakerOn = SharedCfg.getInstance(context).getSpeakerState();
    }

    /**
     * Returns the single instance, creating it on the first call with that call's Context.
     */
    public static MainPlayerControllerNew getInstance(Context context) {
        if (_instance == null) {
            _instance = new MainPlayerControllerNew(context);
        }
        return _instance;
    }

    /**
     * Routes PlayMainView events by their type string, compared case-insensitively; parameter
     * types depend on the event (Float for "SeekTime", Long for "replayPoint", Integer for
     * "naviClick", Node for channel changes).
     */
    @Override
    protected void onViewEvent(Object object, String type, Object parameter) {
        // In REPLAY mode the node the root reports as currently playing is replayed; every other
        // mode restarts playingChannelNode.
        if (type.equalsIgnoreCase("play")) {
            RootNode.PlayMode mode = InfoManager.getInstance().root().currentPlayMode();
            switch (mode) {
            case REPLAY:
                PlayerAgent.getInstance().replay(InfoManager.getInstance().root().getCurrentPlayingNode());
                break;
            default: {
                // Radio channels bypass PlayerAgent playback: the freq string is parsed as an
                // integer and tuned on the FM hardware, then the PLAYING state and root playing
                // node are set by hand. The break leaves the switch so PlayerAgent.play below is
                // not reached.
                if (playingChannelNode.nodeName.equalsIgnoreCase("radiochannel")) {
                    FMManager.getInstance()
                            .tune(Integer.valueOf(((RadioChannelNode) playingChannelNode).freq));
                    PlayerAgent.getInstance().dispatchPlayStateInFM(PlayStatus.PLAYING);
                    InfoManager.getInstance().root().setPlayingNode(playingChannelNode);
                    InfoManager.getInstance().root().tuneFM(true);
                    break;
                }
                PlayerAgent.getInstance().play(playingChannelNode);
            }
                break;
            }
        } else if (type.equalsIgnoreCase("playondemand")) {
            PlayerAgent.getInstance().play((Node) parameter);
        } else if (type.equalsIgnoreCase("stop")) {
            // Stops the stream player and, when FM hardware is available, also turns the tuner off
            // and dispatches STOP, so either playback path ends stopped.
            PlayerAgent.getInstance().stop();
            if (FMManager.getInstance().isAvailable()) {
                FMManager.getInstance().turnOff();
                PlayerAgent.getInstance().dispatchPlayStateInFM(PlayStatus.STOP);
                InfoManager.getInstance().root().tuneFM(false);
            }
        } else if (type.equalsIgnoreCase("changeChannel")) {
            // "changeChannel" and "selectChannel" do the same thing: hide the chat bubble and show
            // and start the given node through setProgram with load=true.
            mainView.update("hideBubble", null);
            setProgram((Node) parameter, true);
        } else if (type.equalsIgnoreCase("selectChannel")) {
            mainView.update("hideBubble", null);
            setProgram((Node) parameter, true);
        } else if (type.equalsIgnoreCase("SeekTime")) {
            // The seek value is forwarded both to the player and to the view, so the time label
            // moves without waiting for a position callback.
            PlayerAgent.getInstance().seek((Float) parameter);
            mainView.update("refreshTime", parameter);
        } else if (type.equalsIgnoreCase("replayPoint")) {
            QTMSGManage.getInstance().sendStatistcsMessage("replay_Instant");
            // Replays playingChannelNode from the given point, passed as a Long.
            PlayerAgent.getInstance().replayByTime(playingChannelNode, (Long) (parameter));
        } else if (type.equalsIgnoreCase("backtoLive")) {
            PlayerAgent.getInstance().play(playingChannelNode);
        } else if (type.equalsIgnoreCase("releaseOutside")) {
            // Tapping outside the player goes back the same way as navigation item 2 in
            // onItemClick.
            openParentController();
            QTMSGManage.getInstance().sendStatistcsMessage("TotalClick", "ClickBackInPlayView");
        } else if (type.equalsIgnoreCase("playNext")) {
            playNext();
        } else if (type.equalsIgnoreCase("playPre")) {
            playPre();
        } else if (type.equalsIgnoreCase("viewcomment")) {
            // Opens the chat room for whatever the root reports as currently playing, cast to
            // ProgramNode.
            openChatRoom((ProgramNode) (InfoManager.getInstance().root().getCurrentPlayingNode()));
        } else if (type.equalsIgnoreCase("gotoChatroom")) {
            Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (node != null && node.nodeName.equalsIgnoreCase("program")) {
                QTMSGManage.getInstance().sendStatistcsMessage("bubble_go2chatroom");
                openChatRoom((ProgramNode) node);
            }
        } else if (type.equalsIgnoreCase("replaycomment")) {
            Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (node != null && node.nodeName.equalsIgnoreCase("program")) {
                openChatRoom((ProgramNode) node);
            }
        } else if (type.equalsIgnoreCase("checkin")) {
            // Check-in is only offered for live or on-demand programs. The Weibo session is tried
            // first, then Tencent, and only when neither is valid is the login screen requested.
            Node temp = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (temp != null
                    && (temp.nodeName.equalsIgnoreCase("program") || temp.nodeName
                            .equalsIgnoreCase("ondemandprogram"))) {
                // Both agents get the screen view before either one is used, so whichever sends
                // the sign has a view to attach to.
                WeiboAgent.getInstance().setScreenView(view);
                TencentAgent.getInstance().setScreenView(view);
                // 签到
                if (WeiboAgent.getInstance().isSessionValid()) {
                    WeiboAgent.getInstance().sendSign(temp, null, "播放页");
                } else if (TencentAgent.getInstance().isSessionValid()) {
                    TencentAgent.getInstance().checkIn(temp);
                } else {
                    EventDispacthManager.getInstance().dispatchAction("showLogin",
                            true);
                }
            }
        } else if (type.equalsIgnoreCase("speaker")) {
            if (FMManager.getInstance().isAvailable()) {
                // Toggles only when FM hardware is available; the new state is applied to
                // FMManager and persisted in SharedCfg so the constructor restores it next time.
                speakerOn = speakerOn ? false : true;
                FMManager.getInstance().setSpeakerOn(speakerOn);
                SharedCfg.getInstance(getContext()).setSpeakerOn(speakerOn);
            }
        } else if (type.equalsIgnoreCase("addalarm")) {
            // The alarm view is only opened for a live "channel" container, not for albums or
            // radio channels.
            if (playingChannelNode != null
                    && playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
                ControllerManager.getInstance().redirectToAddAlarmView(playingChannelNode);
            }
        } else if (type.equalsIgnoreCase("refreshFm")) {
            // Goes through config("scanFm"), so the headset check there also applies to a refresh.
            config("scanFm", null);
        } else if ((type.equalsIgnoreCase("selectBroadcaster"))
                || (type.equalsIgnoreCase("selectedTitle"))
                || (type.equalsIgnoreCase("selectTimer"))
                || (type.equalsIgnoreCase("QTwillquit"))
                || (type.equalsIgnoreCase("QTquit"))
                || (type.equalsIgnoreCase("showEducate"))) {
            // These events are not handled here; they are passed unchanged to the global
            // EventDispacthManager.
            EventDispacthManager.getInstance().dispatchAction(type, parameter);
        } else if (type.equalsIgnoreCase("joinChat")) {
            joinChat();
        } else if (type.equalsIgnoreCase("getTopic")) {
            getTopic();
        } else if (type.equalsIgnoreCase("naviClick")) {
            // Item 2 pops the last controller; item 3 opens the chat room for a playing program
            // and sends a statistics message first.
            int item = ((Integer) parameter).intValue();
            switch (item) {
            case 2: {
                ControllerManager.getInstance().popLastController();
                break;
            }
            case 3: {
                Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
                if (node != null && node.nodeName.equalsIgnoreCase("program")) {
                    QTMSGManage.getInstance().sendStatistcsMessage("chatroom_enterclick");
                    openChatRoom((ProgramNode) node);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Asks for the current topic only when a live (non-REPLAY) channel is playing a program and no
     * cached topic exists. The lookup key is programId, channelId and the current time in whole
     * seconds; for example 5,000,999 ms gives 5000. A miss starts loadCurrentProgramTopics with
     * this controller as listener.
     */
    private void getTopic() {
        if (playingChannelNode == null)
            return;
        if (playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
            RootNode.PlayMode mode = InfoManager.getInstance().root().currentPlayMode();
            if (mode != RootNode.PlayMode.REPLAY) {
                Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
                if (node != null) {
                    long curTime = System.currentTimeMillis() / 1000;
                    if (node.nodeName.equalsIgnoreCase("program")) {
                        Node topicNode = InfoManager.getInstance().root().mProgramTopicInfoNode
                                .getCurrentProgramTopic(((ProgramNode) node).programId,
                                        ((ChannelNode) playingChannelNode).channelId, curTime);
                        if (topicNode == null) {
                            InfoManager
                                    .getInstance()
                                    .loadCurrentProgramTopics(
                                            ((ChannelNode) playingChannelNode).channelId, curTime,
                                            this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for any channel in REPLAY mode. In other modes it is true only when a cached
     * topic exists for the current program and its type is not "global". A null or non-channel
     * playingChannelNode, or a current node that is missing or not a "program", gives false.
     * openChatRoom and joinChat use the result to decide whether a local room may replace the
     * channel room.
     */
    private boolean hasValidTopic() {
        boolean validTopic = false;
        if (playingChannelNode == null)
            return validTopic;
        if (playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
            RootNode.PlayMode mode = InfoManager.getInstance().root().currentPlayMode();
            if (mode == RootNode.PlayMode.REPLAY) {
                validTopic = true;
            }
            else {
                Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
                if (node != null) {
                    long curTime = System.currentTimeMillis() / 1000;
                    if (node.nodeName.equalsIgnoreCase("program")) {
                        Node topicNode = InfoManager.getInstance().root().mProgramTopicInfoNode
                                .getCurrentProgramTopic(((ProgramNode) node).programId,
                                        ((ChannelNode) playingChannelNode).channelId, curTime);
                        if (topicNode == null) {
                            validTopic = false;
                        }
                        else {
                            if (((ProgramTopicNode) topicNode).type.equalsIgnoreCase("global")) {
                                validTopic = false;
                            }
                            else {
                                validTopic = true;
                            }
                        }
                    }
                }
            }
        }
        return validTopic;
    }

    /**
     * Only acts when an on-demand program plays inside an album. The sibling direction depends on
     * the album's is_novel flag: for "0" the next episode is prevSibling, otherwise nextSibling.
     * When that sibling is missing, a short toast is shown instead.
     */
    private void playNext()
    {
        Node thisNode = InfoManager.getInstance().root().getCurrentPlayingNode();
        if (thisNode == null)
            return;
        if (thisNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
            // 点播只处理album
            if (playingChannelNode.nodeName.equalsIgnoreCase("album")) {
                if (((AlbumNode) playingChannelNode).is_novel.equalsIgnoreCase("0")) {
                    Node next = ((OnDemandProgramNode) thisNode).prevSibling;
                    if (next != null)
                        PlayerAgent.getInstance().play(next);
                    else {
                        Toast.makeText(getContext(), "已经是最新一集", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Node next = ((OnDemandProgramNode) thisNode).nextSibling;
                    if (next != null) {
                        PlayerAgent.getInstance().play(next);
                    } else {
                        Toast.makeText(getContext(), "已经是最后一集", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /**
     * Mirror of playNext: for is_novel "0" the previous episode is nextSibling, otherwise
     * prevSibling, with a toast when there is none.
     */
    private void playPre() {
        Node thisNode = InfoManager.getInstance().root().getCurrentPlayingNode();
        if (thisNode == null)
            return;
        if (thisNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
            // 点播只处理album
            if (playingChannelNode.nodeName.equalsIgnoreCase("album")) {
                if (((AlbumNode) playingChannelNode).is_novel.equalsIgnoreCase("0")) {
                    Node pre = ((OnDemandProgramNode) thisNode).nextSibling;
                    if (pre != null)
                        PlayerAgent.getInstance().play(pre);
                    else {
                        Toast.makeText(getContext(), "已经是第一集", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Node pre = ((OnDemandProgramNode) thisNode).prevSibling;
                    if (pre != null) {
                        PlayerAgent.getInstance().play(pre);
                    } else {
                        Toast.makeText(getContext(), "已经是最后一集", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Popups are hidden first. When the play view is the root, the content page is set once
     * (first) and then revealed with "showMoreContent"; otherwise the player controller is popped.
     */
    private void openParentController() {
        mainView.update("hidePop", null);
        if (playViewAsRoot) {
            if (first) {
                EventDispacthManager.getInstance().dispatchAction("setContent",
                        null);
                first = false;
            }
            EventDispacthManager.getInstance().dispatchAction("showMoreContent",
                    null);
        } else
            ControllerManager.getInstance().popLastController();

    }

    /**
     * Handles keyword requests sent to this controller, including the ones it sends to itself
     * (scanFm, showReplay, openChatRoom).
     */
    @Override
    public void config(String info, Object object) {
        // FM scanning requires a connected headset; without one a toast is shown and nothing is
        // dispatched or loaded.
        if (info.equalsIgnoreCase("scanFm")) {
            if (!FMcontrol.getInstance().isHeadsetConnected()) {
                Toast.makeText(getContext(), "请插入耳机", Toast.LENGTH_SHORT).show();
                return;
            }
            EventDispacthManager.getInstance().dispatchAction(info, object);
            // The scan reports through onRadioNotification because this controller is passed as
            // the radio listener.
            InfoManager
                    .getInstance()
                    .root().mContentCategory.mLiveNode.mRadioNode
                    .loadRadioNodes(this);
            // fmNumber starts from whatever mLstChannelNodes holds right after loadRadioNodes
            // returns; if it holds 3, the first "RRAC" dispatches 4.
            fmNumber = InfoManager
                    .getInstance()
                    .root().mContentCategory.mLiveNode.mRadioNode.mLstChannelNodes
                    .size();
        } else if (info.equalsIgnoreCase("scanCancel")) {
            EventDispacthManager.getInstance().dispatchAction("scanCancel", null);
            setChannels(
                    InfoManager
                            .getInstance()
                            .root().mContentCategory.mLiveNode.mRadioNode.mLstChannelNodes, 0, true);
            InfoManager
                    .getInstance()
                    .root().mContentCategory.mLiveNode.mRadioNode
                    .loadRadioInfo(this);
        } else if (info.equalsIgnoreCase("toSay")) {
            speakToDj(object);
        } else if (info.equalsIgnoreCase("addringtone")) {
            ControllerManager.getInstance().redirectToAddAlarmViewByRingtone(
                    (BroadcasterNode) object, playingChannelNode);
        } else if (info.equalsIgnoreCase("flower")) {
            flowerToDj(object);
        } else if (info.equalsIgnoreCase("signin")) {
            signIn(object);
        } else if (info.equalsIgnoreCase("share")) {
            share();
        } else if (info.equalsIgnoreCase("openChatRoom")) {
            Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (node != null && node.nodeName.equalsIgnoreCase("program")) {
                openChatRoom((ProgramNode) node);
            }
        } else if (info.equalsIgnoreCase("showTimer")) {
            mainView.update(info, object);
        } else if (info.equalsIgnoreCase("showReplay")) {
            // Only live and replay send "scheduleChoose" (false and true); ondemand and
            // immediatereplay leave the view unchanged.
            if (playingType == PlayingType.live) {
                mainView.update("scheduleChoose", false);
            } else if (playingType == PlayingType.replay) {
                mainView.update("scheduleChoose", true);
            }
        } else if (info.equalsIgnoreCase("changeBottomBarState")) {
            mainView.update(info, object);
        } else if (info.equalsIgnoreCase("showSchedule")) {
            mainView.update(info, object);
        }
    }

    /**
     * Acts only when channelID is found in nodes; unlike the "RLCL" branch, there is no fallback
     * to index 0.
     */
    public void setChannels(List<Node> nodes, String channelID) {
        int index = findIndexByChannelId(nodes, channelID);
        if (index >= 0) {
            setChannels(nodes, index, true);
        }
    }

    /**
     * Same as setChannels(List, String) but returns early on a null list.
     */
    public void setFmChannels(List<Node> nodes, String channelID) {
        if (nodes == null)
            return;
        int index = findIndexByChannelId(nodes, channelID);
        if (index >= 0) {
            setChannels(nodes, index, true);
        }
    }

    /**
     * Live entry point for category, subcategory or collection nodes; the loader is started with
     * this controller as listener. The locate fields written afterwards are what the "RLCL" branch
     * of onNotification reads to pick channelId. The id is also handed to InfoManager's own locate
     * state.
     */
    public void setChannels(Node node, String channelId) {
        if (node != null) {
            refreshNavi(PlayingType.live);
            if (node.nodeName.equalsIgnoreCase("category")) {
                InfoManager.getInstance().loadLiveChannelNode(channelId, node, this);
            } else if (node.nodeName.equalsIgnoreCase("subcategory")) {
                InfoManager.getInstance().loadLiveChannelNode(channelId, node, this);
            } else if (node.nodeName.equalsIgnoreCase("collection")) {
                InfoManager.getInstance().loadLiveChannelNode(channelId, node, this);
            }
            resetLocate();
            locateId = channelId;
            locateCategoryNode = node;
            enableLocate = true;
            locateProgramId = null;
            locateProgramNode = null;
            InfoManager.getInstance().setLocateChannel(true);
            InfoManager.getInstance().setLocateChannelId(channelId);
        }
    }

    /**
     * On-demand counterpart of setChannels(Node, String): requests the album list, and the "RAL"
     * branch later selects albumId from it, falling back to the first album.
     */
    public void setAlbums(Node catNode, String albumId) {
        if (catNode != null) {
            refreshNavi(PlayingType.ondemand);
            if (catNode.nodeName.equalsIgnoreCase("category")) {
                InfoManager.getInstance().loadOnDemandChannelNode(albumId, catNode, this);
            } else if (catNode.nodeName.equalsIgnoreCase("subcategory")) {
                InfoManager.getInstance().loadOnDemandChannelNode(albumId, catNode, this);
            }
            resetLocate();
            locateId = albumId;
            locateCategoryNode = catNode;
            enableLocate = true;
            InfoManager.getInstance().setLocateAlbum(true);
            InfoManager.getInstance().setLocateAlbumId(albumId);
        }
    }

    /**
     * Like setAlbums but loads the album list by categoryId. It also records programId, so the
     * "RAL" branch goes through setAlbumList(nodes, index, programId) to start that episode.
     */
    public void setOnDemandPrograms(Node catNode, String albumId, String programId) {
        if (catNode != null) {
            refreshNavi(PlayingType.ondemand);
            if (catNode.nodeName.equalsIgnoreCase("category")) {
                InfoManager.getInstance().loadAlbumListNodes(((CategoryNode) catNode).categoryId,
                        catNode, this);
            } else if (catNode.nodeName.equalsIgnoreCase("subcategory")) {
                InfoManager.getInstance().loadAlbumListNodes(((SubCategoryNode) catNode).categoryId,
                        catNode, this);
            }
            resetLocate();
            locateId = albumId;
            locateCategoryNode = catNode;
            locateProgramId = programId;
            enableLocate = true;
            InfoManager.getInstance().setLocateAlbum(true);
            InfoManager.getInstance().setLocateAlbumId(albumId);
        }
    }

    /**
     * Same as the three-argument form plus a played position and autoPlay. Both are assigned after
     * resetLocate, which would otherwise overwrite autoPlay with true.
     */
    public void setOnDemandPrograms(Node catNode, String albumId, String programId,
            long playedPos, boolean autoPlay) {
        if (catNode != null) {
            refreshNavi(PlayingType.ondemand);
            if (catNode.nodeName.equalsIgnoreCase("category")) {
                InfoManager.getInstance().loadAlbumListNodes(((CategoryNode) catNode).categoryId,
                        catNode, this);
            } else if (catNode.nodeName.equalsIgnoreCase("subcategory")) {
                InfoManager.getInstance().loadAlbumListNodes(((SubCategoryNode) catNode).categoryId,
                        catNode, this);
            }
            resetLocate();
            this.autoPlay = autoPlay;
            locateId = albumId;
            locateCategoryNode = catNode;
            locateProgramId = programId;
            locatePlayedPosition = playedPos;
            enableLocate = true;
            InfoManager.getInstance().setLocateAlbum(true);
            InfoManager.getInstance().setLocateAlbumId(albumId);
        }
    }

    /**
     * Works on an already loaded list: only records the album at index and the program id as a
     * locate request, without starting a load. Out-of-range indexes, a null programId and
     * non-album entries are ignored.
     */
    public void setOnDemandPrograms(List<Node> nodes, int index, String programId) {
        if ((nodes != null) && (programId != null) && (index < nodes.size()) && (index >= 0)) {
            Node channelNode = nodes.get(index);
            if ((channelNode).nodeName.equalsIgnoreCase("album")) {
                refreshNavi(PlayingType.ondemand);
                resetLocate();
                locateId = ((AlbumNode) channelNode).albumId;
                locateCategoryNode = channelNode;
                locateProgramId = programId;
                enableLocate = true;
            }
        }
    }

    /**
     * Linear search returning the first match: "channel" entries are compared by channelId and
     * "radiochannel" entries by freq, both case-insensitively. It returns -1 for null input or no
     * match. For [album, channel "12", radiochannel freq "12"] and id "12" the result is 1.
     */
    private int findIndexByChannelId(List<Node> channels, String itemId) {
        if ((channels == null) || (itemId == null)) {
            return (-1);
        }
        for (int i = 0; i < channels.size(); ++i) {
            Node tempNode = channels.get(i);
            if (tempNode.nodeName.equalsIgnoreCase("channel")) {
                if (((ChannelNode) tempNode).channelId.equalsIgnoreCase(itemId)) {
                    return (i);
                }
            } else if (tempNode.nodeName.equalsIgnoreCase("radiochannel")) {
                if (((RadioChannelNode) tempNode).freq.equalsIgnoreCase(itemId)) {
                    return (i);
                }
            }
        }
        return (-1);
    }

    /**
     * First "album" whose albumId equals itemId ignoring case, else -1; a null list or id also
     * gives -1.
     */
    private int findIndexByAlbumId(List<Node> channels, String itemId) {
        if ((channels == null) || (itemId == null)) {
            return (-1);
        }
        for (int i = 0; i < channels.size(); ++i) {
            if (channels.get(i).nodeName.equalsIgnoreCase("album")
                    && ((AlbumNode) channels.get(i)).albumId.equalsIgnoreCase(itemId)) {
                return (i);
            }
        }
        return (-1);
    }

    /**
     * Continuation for setPlayTarget: holds the category, subcategory and channel ids until
     * InfoManager can supply the subcategory node.
     */
    public class CCB implements InfoManager.ContinuationCallBack {
        private String catId;
        private String subCatId;
        private String channelId;

        public CCB() {
        }

        public CCB(String cat, String subCat, String channel) {
            catId = cat;
            subCatId = subCat;
            channelId = channel;
        }

        /**
         * Repeats the subcategory request with the same ids, passing itself again as the callback.
         */
        @Override
        public void onNotification(String info) {
            InfoManager.getInstance().getSubCatNode(this.catId, this.subCatId, this);
        }

        /**
         * Returns Boolean false for a null node and null otherwise. When the node already has
         * channels, playback goes through setChannels(List, String), which only acts if channelId
         * is present. Otherwise it issues a load with an empty program id, which the "RLCL" branch
         * treats like no program id.
         */
        @Override
        public Object doit(Node _node) {
            if (_node == null)
                return false;
            List<Node> list = null;
            if (_node.nodeName.equalsIgnoreCase("category"))
                list = ((CategoryNode) _node).mLstChannelNodes;
            else if (_node.nodeName.equalsIgnoreCase("subcategory"))
                list = ((SubCategoryNode) _node).mLstChannelNodes;
            if ((list != null) && (list.size() > 0))
                MainPlayerControllerNew.this.setChannels(list, channelId);
            else
                MainPlayerControllerNew.this.setChannels(_node, channelId, "", true);
            return null;
        }

        public String getCatId() {
            return catId;
        }

        public void setCatId(String catId) {
            this.catId = catId;
        }

        public String getSubCatId() {
            return subCatId;
        }

        public void setSubCatId(String subCatId) {
            this.subCatId = subCatId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        @Override
        public void onRecvDataException(String info, InfoManager.DataExceptionStatus e) {
        }
    }

    /**
     * Single shared continuation; setPlayTarget overwrites its ids, so a later call replaces the
     * target of a request still waiting on it.
     */
    CCB ccb = new CCB();

    /**
     * When subCat is null or equals cat, the category node is taken directly and handled at once
     * by ccb.doit. Otherwise getSubCatNode is asked for the subcategory and calls ccb back.
     */
    public void setPlayTarget(String cat, String subCat, String channel) {
        ccb.setCatId(cat);
        ccb.setSubCatId(subCat);
        ccb.setChannelId(channel);
        Node _node = null;
        if (subCat == null) {
            _node = InfoManager.getInstance().getCategoryNodeFromAnchor(cat, null);
            ccb.doit(_node);
        } else if (subCat.equalsIgnoreCase(cat)) {
            _node = InfoManager.getInstance().getCategoryNodeFromAnchor(cat, null);
            ccb.doit(_node);
        } else {
            InfoManager.getInstance().getSubCatNode(cat, subCat, ccb);
        }
    }

    /**
     * Index of the first program whose programId matches ignoring case, or -1; used by
     * setProgram(Node, String), which falls back to index 0.
     */
    private int findIndexByProgramIdNew(List<OnDemandProgramNode> programs, String itemId) {
        if ((programs == null) || (itemId == null)) {
            return (-1);
        }
        for (int i = 0; i < programs.size(); ++i) {
            OnDemandProgramNode temp = programs.get(i);
            if (temp.programId.equalsIgnoreCase(itemId))
                return i;
        }
        return (-1);
    }

    /**
     * Like findIndexByProgramIdNew but over generic nodes, skipping any that are not
     * "ondemandprogram".
     */
    private int findIndexByProgramId(List<Node> programs, String itemId) {
        if ((programs == null) || (itemId == null)) {
            return (-1);
        }
        for (int i = 0; i < programs.size(); ++i) {
            Node temp = programs.get(i);
            if (temp.nodeName.equalsIgnoreCase("ondemandprogram"))
                if (((OnDemandProgramNode) temp).programId.equalsIgnoreCase(itemId))
                    return i;
        }
        return (-1);
    }

    /**
     * Skips everything when the current program's channel already sits under a category with the
     * same categoryId (program → channel → category). Otherwise it switches to live and either
     * plays the first loaded channel or records a locate without an id. In that case the "RLCL"
     * branch falls back to index 0 once the channels arrive.
     */
    public void setCategory(CategoryNode categoryNode) {
        if (categoryNode != null) {
            Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
            boolean sameCategory = false;
            if (node != null && node.nodeName.equalsIgnoreCase("program")) {
                if (node.parent != null && node.parent.nodeName.equalsIgnoreCase("channel")) {
                    Node parent = node.parent.parent;
                    if (parent != null && parent.nodeName.equalsIgnoreCase("category")) {
                        if (((CategoryNode) parent).categoryId
                                .equalsIgnoreCase(categoryNode.categoryId)) {
                            sameCategory = true;
                        }
                    }
                }
            }
            if (!sameCategory) {
                refreshNavi(PlayingType.live);
                if (categoryNode.mLstChannelNodes != null) {
                    setChannels(categoryNode.mLstChannelNodes, 0, true);
                } else {
                    resetLocate();
                    locateCategoryNode = categoryNode;
                    enableLocate = true;
                    InfoManager.getInstance().loadChannelNodes(categoryNode.categoryId,
                            categoryNode, this);
                }
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The view is given the index before it is clamped to 0. For example, index 5 on three nodes
     * selects nodes.get(0) for playing. autoPlay is passed to setProgram as its load flag.
     */
    public void setChannels(List<Node> nodes, int index, boolean autoPlay) {
        refreshNavi();
        mainView.setChannels(nodes, index);
        if (index < 0 || index >= nodes.size())
            index = 0;
        setProgram(nodes.get(index), autoPlay);
    }

    /**
     * Clamps the index first, then lets setProgramById pick and possibly start the program;
     * autoPlay only gates playback there.
     */
    public void setChannels(List<Node> nodes, int index, String programId, boolean autoPlay) {
        refreshNavi();
        if (index < 0 || index >= nodes.size())
            index = 0;
        mainView.setChannels(nodes, index);
        setProgramById(nodes.get(index), programId, autoPlay);
    }

    /**
     * Used by the "RLCL" branch when a program id was requested; the two-argument setProgramById
     * always starts playback.
     */
    public void setChannels(List<Node> nodes, int index, String programId) {
        refreshNavi();
        if (index < 0 || index >= nodes.size())
            index = 0;
        mainView.setChannels(nodes, index);
        setProgramById(nodes.get(index), programId);
    }

    /**
     * Loads the channel list by categoryId instead of a single live channel. The pending locate
     * (channelId, autoPlay) is consumed by the "RLCL" branch; autoPlay is stored after resetLocate
     * so it survives.
     */
    public void setChannelLists(Node catNode, String channelId, boolean autoPlay) {
        if (catNode != null) {
            if (catNode.nodeName.equalsIgnoreCase("category")) {
                InfoManager.getInstance().loadChannelNodes(((CategoryNode) catNode).categoryId,
                        catNode, this);
            } else if (catNode.nodeName.equalsIgnoreCase("subcategory")) {
                InfoManager.getInstance().loadChannelNodes(((SubCategoryNode) catNode).categoryId,
                        catNode, this);
            }

            refreshNavi();
            resetLocate();
            locateId = channelId;
            locateCategoryNode = catNode;
            enableLocate = true;
            this.autoPlay = autoPlay;
            InfoManager.getInstance().setLocateChannel(true);
            InfoManager.getInstance().setLocateChannelId(channelId);
        }
    }

    /**
     * A subcategory whose parent category has type "virtualchannel" is loaded with
     * loadVirtualChannelNode, other nodes with loadLiveChannelNode. The recorded programId makes
     * the "RLCL" branch go through setChannels(nodes, index, programId).
     */
    public void setChannels(Node catNode, String channelId, String programId, boolean autoPlay) {
        if (catNode != null) {
            if (catNode.nodeName.equalsIgnoreCase("category")) {
                {
                    InfoManager.getInstance().loadLiveChannelNode(channelId, catNode, this);
                }
            } else if (catNode.nodeName.equalsIgnoreCase("subcategory")) {
                boolean virtual = false;
                Node parent = catNode.parent;
                if (parent != null && parent.nodeName.equalsIgnoreCase("category")) {
                    if (((CategoryNode) parent).type.equalsIgnoreCase("virtualchannel")) {
                        virtual = true;
                    }
                }
                if (virtual) {
                    InfoManager.getInstance().loadVirtualChannelNode(channelId, catNode, this);
                }
                else
                    InfoManager.getInstance().loadLiveChannelNode(channelId, catNode, this);
            }

            refreshNavi();
            resetLocate();
            locateId = channelId;
            locateProgramId = programId;
            locateCategoryNode = catNode;
            enableLocate = true;
            this.autoPlay = autoPlay;
            InfoManager.getInstance().setLocateChannel(true);
            InfoManager.getInstance().setLocateChannelId(channelId);
        }
    }

    /**
     * Selects without playing: only the view, playingChannelNode and the bottom info change.
     * Nothing happens for a null list or an index not below its size.
     */
    public void setChannels(List<Node> nodes, int index) {
        if ((nodes != null) && (nodes.size() > index)) {
            refreshNavi();
            mainView.setChannels(nodes, index);
            playingChannelNode = nodes.get(index);
            setBottomInfo();
        }
    }

    /**
     * Shows the list, then lets setProgramByNode decide between replay and live for the given
     * program node.
     */
    public void setChannels(List<Node> nodes, int index, Node programnode) {
        refreshNavi();
        mainView.setChannels(nodes, index);

        setProgramByNode(nodes.get(index), programnode);
    }

    /**
     * Returns every locate field to its default, including autoPlay back to true. The public entry
     * points call it before writing their own fields.
     */
    private void resetLocate() {
        autoPlay = true;
        locateId = null;
        locateCategoryNode = null;
        locateProgramId = null;
        locateProgramNode = null;
        enableLocate = false;
        enableLocateLiveProgram = false;
        locatePlayedPosition = 0;
        locateOpenChatRoom = false;
        locateShowMoreContent = false;
    }

    /**
     * Consumed by the "RLCL" branch. Because resetLocate clears it, it must be set after the
     * setChannels/setAlbums call that starts the request.
     */
    public void setShowMoreContent(boolean show) {
        locateShowMoreContent = show;
    }

    /**
     * Consumed by the default path of "RPS"; like setShowMoreContent, it must be called after the
     * entry point that calls resetLocate.
     */
    public void setOpenChatRoom(boolean open) {
        locateOpenChatRoom = open;
    }

    /**
     * Records a program node to replay once the channel's schedule arrives;
     * enableLocateLiveProgram routes the "RPS" branch to locateProgramNode. Non-virtual categories
     * use the live loader, "virtualchannel" categories the virtual one.
     */
    public void setChannels(Node catNode, String channelId, Node programNode) {
        if ((catNode != null) && (programNode != null)) {
            if (catNode.nodeName.equalsIgnoreCase("category")) {
                {
                    if (!((CategoryNode) catNode).type.equalsIgnoreCase("virtualchannel"))
                        InfoManager.getInstance().loadLiveChannelNode(channelId, catNode, this);
                    else
                        InfoManager.getInstance().loadVirtualChannelNode(channelId, catNode, this);
                }
            } else if (catNode.nodeName.equalsIgnoreCase("subcategory")) {
                InfoManager.getInstance().loadLiveChannelNode(channelId, catNode, this);
            }

            resetLocate();
            enableLocateLiveProgram = true;
            locateId = channelId;
            locateProgramNode = programNode;
            locateCategoryNode = catNode;
            enableLocate = true;
            refreshNavi();
        }
    }

    /**
     * Only refreshes the view's album list with the given album selected; nothing is played.
     */
    private void setAlbumList(List<Node> nodes, Node node) {
        mainView.setChannels(nodes, node);
    }

    /**
     * Only index -1 is rejected before nodes.get(index). The album is shown and, when autoPlay is
     * set, its first program starts via setProgram.
     */
    public void setAlbumList(List<Node> nodes, int index, boolean autoPlay) {
        if ((nodes != null) && (index != -1)) {
            refreshNavi(PlayingType.ondemand);
            mainView.setAlbums(nodes, index);
            setProgram(nodes.get(index), autoPlay);
        }
    }

    /**
     * Picks programId inside the album through setProgram(Node, String), which plays it at once if
     * the album's programs are cached or waits for "ROPL" otherwise.
     */
    public void setAlbumList(List<Node> nodes, int index, String programId) {
        if ((nodes != null) && (index != -1) && (programId != null)) {
            refreshNavi(PlayingType.ondemand);
            mainView.setAlbums(nodes, index);
            setProgram(nodes.get(index), programId);
        }
    }

    /**
     * Download lists always start playing the selected entry, since setProgram is called with
     * load=true.
     */
    public void setDownloadList(List<Node> nodes, int index) {
        if ((nodes != null) && (index != -1)) {
            refreshNavi(PlayingType.ondemand);
            mainView.setAlbums(nodes, index);
            setProgram(nodes.get(index), true);
        }
    }

    /**
     * Pushes playingChannelNode to the view's bottom bar; every method that changes
     * playingChannelNode through the setProgram family calls it right after.
     */
    private void setBottomInfo() {
        mainView.update("setBottomInfo", playingChannelNode);
    }

    /**
     * Enables locating before the view and program are set, so a "ROPL" arriving for an uncached
     * album still finds enableLocate set, together with the played time.
     */
    public void setAlbumList(List<Node> nodes, int index, String programId, long playedTime) {
        if ((nodes != null) && (index != -1) && (programId != null)) {
            resetLocate();
            enableLocate = true;
            locatePlayedPosition = playedTime;
            refreshNavi(PlayingType.ondemand);
            mainView.setAlbums(nodes, index);
            setProgram(nodes.get(index), programId);
        }
    }

    /**
     * Only album containers are handled. With cached programs, the matching episode, or the first
     * one when the id is missing, is shown and played at once. Without cache, the id is stored for
     * the "ROPL" branch, a load is started with this as listener, and a temporary program node is
     * shown meanwhile.
     */
    private void setProgram(Node channelNode, String itemId) {
        if ((channelNode == null) || (itemId == null))
            return;
        playingChannelNode = channelNode;
        setBottomInfo();
        if (playingChannelNode.nodeName.equalsIgnoreCase("album")) {
            List<OnDemandProgramNode> programs = AlbumProgramCache.getInstance().getAllPrograms(
                    ((AlbumNode) playingChannelNode).albumId);
            if (programs != null) {
                Node tempNode = null;
                int index = findIndexByProgramIdNew(programs, itemId);
                if (index == -1) {
                    index = 0;
                }
                tempNode = programs.get(index);
                mainView.update("ondemandprogram", tempNode);
                PlayerAgent.getInstance().play(tempNode);
            } else {
                locateProgramId = itemId;
                enableLocate = true;
                AlbumProgramCache.getInstance().getAllPrograms(
                        ((AlbumNode) playingChannelNode).albumId, (AlbumNode) playingChannelNode,
                        this);
                mainView.update("ondemandprogram_temp",
                        ((AlbumNode) playingChannelNode).geOnDemandProgramTempNode());
            }
        }
    }

    /**
     * Shows the node and, when load is true, starts it; the schedule or program list is requested
     * when not yet present.
     */
    private void setProgram(Node channelNode, boolean load) {
        if (channelNode == null)
            return;
        playingChannelNode = channelNode;
        setBottomInfo();
        if (playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
            ChannelNode channelNd = ((ChannelNode) playingChannelNode);
            // With a loaded schedule, the view shows the program that getNextPlayingProgramByTime
            // picks for the current time in milliseconds.
            if (channelNd.mProgramsScheduleNode != null) {
                mainView.update("program_schedule", channelNd
                        .getNextPlayingProgramByTime(System.currentTimeMillis()));
                if (load) {
                    PlayerAgent.getInstance().play(playingChannelNode);
                }
            } else {
                // Without a schedule, playback of the whole channel starts first, then the
                // schedule is requested; its "RPS" notification later replaces the placeholder
                // program shown here.
                if (load) {
                    PlayerAgent.getInstance().play(playingChannelNode);
                }
                InfoManager.getInstance().loadProgramsScheduleNode((ChannelNode) playingChannelNode,
                        this, 0);
                mainView.update("program_temp", channelNd.getProgramTempNode());
            }
        } else if (playingChannelNode.nodeName.equalsIgnoreCase("album")) {
            // A cached album list shows and optionally plays its first program. Otherwise the list
            // is requested and the temporary node stands in until "ROPL".
            List<OnDemandProgramNode> programs = AlbumProgramCache.getInstance().getAllPrograms(
                    ((AlbumNode) playingChannelNode).albumId);
            if (programs != null) {
                mainView.update("ondemandprogram", programs.get(0));
                if (load) {
                    PlayerAgent.getInstance().play(programs.get(0));
                }
            } else {
                AlbumProgramCache.getInstance().getAllPrograms(
                        ((AlbumNode) playingChannelNode).albumId, (AlbumNode) playingChannelNode,
                        this);
                mainView.update("ondemandprogram_temp",
                        ((AlbumNode) playingChannelNode).geOnDemandProgramTempNode());
            }
        } else if (playingChannelNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
            // A single on-demand program is both the container and the thing played.
            mainView.update("ondemandprogram", playingChannelNode);
            if (load) {
                PlayerAgent.getInstance().play(playingChannelNode);
            }
        } else if (playingChannelNode.nodeName.equalsIgnoreCase("radiochannel")) {
            // Radio channels use their own per-time schedule; when the current program is not
            // available, the schedule for getProgramsDuraion() is requested and "RPS" updates the
            // view later.
            Tracker.getInstance().addChannel(playingChannelNode);
            ProgramNode currentPlaying = ((RadioChannelNode) playingChannelNode)
                    .getCurrentPlayingProgramNode(System.currentTimeMillis());
            if (!currentPlaying.available) {
                InfoManager
                        .getInstance()
                        .loadProgramsSchedulNode(
                                playingChannelNode,
                                ((RadioChannelNode) playingChannelNode).getProgramsDuraion(), this);
            }
            if (currentPlaying != null) {
                mainView.update("program_schedule", currentPlaying);
                // Like the "play" view event, a load tunes the FM hardware to the integer value of
                // freq and sets the PLAYING state and root playing node by hand.
                if (load) {
                    FMManager.getInstance().tune(
                            Integer.valueOf(((RadioChannelNode) playingChannelNode).freq));
                    PlayerAgent.getInstance().dispatchPlayStateInFM(PlayStatus.PLAYING);
                    InfoManager.getInstance().root().setPlayingNode(currentPlaying);
                    InfoManager.getInstance().root().tuneFM(true);
                }
            }

        }
    }

    /**
     * Chooses replay or live by comparing the program's absolute end time with the current time,
     * both in seconds. For example, an end of 1000 with now at 1200 replays, while an end of 1300
     * plays live. autoPlay only gates starting playback; the view is always updated. If the schedule
     * is not loaded, the id is stored for the later "RPS" notification, without
     * enableLocateLiveProgram.
     */
    private void setProgramById(Node channelNode, String itemId, boolean autoPlay) {
        if ((channelNode == null) || (itemId == null))
            return;
        playingChannelNode = channelNode;
        setBottomInfo();
        if (playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
            ChannelNode channelNd = ((ChannelNode) playingChannelNode);
            if (channelNd.mProgramsScheduleNode != null) {
                // The program is looked up in the loaded schedule by id.
                Node tempNode = channelNd.getProgramNodeByProgramId(itemId);
                if (tempNode != null) {
                    long nPlayingTime = System.currentTimeMillis() / 1000;
                    mainView.update("program_schedule", tempNode);
                    // 节目已结束则回放，否则直播
                    if (((ProgramNode) tempNode).getAbsoluteEndTime() < nPlayingTime)
                    {
                        if (autoPlay == true)
                            PlayerAgent.getInstance().replay(tempNode);
                    } else {
                        if (autoPlay == true)
                            PlayerAgent.getInstance().play(tempNode);
                    }
                } else {
                    // An unknown id falls back to the whole channel: it is started only when
                    // autoPlay is set, and the schedule is requested again with the extra 0
                    // argument.
                    if (autoPlay == true)
                        PlayerAgent.getInstance().play(playingChannelNode);
                    InfoManager.getInstance().loadProgramsScheduleNode(
                            (ChannelNode) playingChannelNode, this, 0);
                    mainView.update("program_temp",
                            ((ChannelNode) playingChannelNode).getProgramTempNode());
                }
            } else {
                // The id is kept for the "RPS" branch that handles a locateProgramId without
                // enableLocateLiveProgram. That branch starts the program when autoPlay is set and
                // otherwise marks it to play later.
                if (itemId != null) {
                    locateProgramId = itemId;
                }
                InfoManager.getInstance().loadProgramsScheduleNode((ChannelNode) playingChannelNode,
                        this);
                mainView.update("program_temp",
                        ((ChannelNode) playingChannelNode).getProgramTempNode());
            }
        }
    }

    /**
     * Differs from the three-argument form in three ways: playback always starts, an unknown id
     * shows the next program by time and plays the channel without reloading, and an unloaded
     * schedule also sets enableLocateLiveProgram. The end-time rule for replay versus live is the
     * same.
     */
    private void setProgramById(Node channelNode, String itemId) {
        if ((channelNode == null) || (itemId == null))
            return;
        playingChannelNode = channelNode;
        setBottomInfo();
        if (playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
            ChannelNode channelNd = ((ChannelNode) playingChannelNode);
            if (channelNd.mProgramsScheduleNode != null) {
                Node tempNode = channelNd.getProgramNodeByProgramId(itemId);
                if (tempNode != null) {
                    long nPlayingTime = System.currentTimeMillis() / 1000;
                    mainView.update("program_schedule", tempNode);
                    // 节目已结束则回放，否则直播
                    if (((ProgramNode) tempNode).getAbsoluteEndTime() < nPlayingTime)
                    {
                        PlayerAgent.getInstance().replay(tempNode);
                    } else {
                        PlayerAgent.getInstance().play(tempNode);
                    }
                } else {
                    mainView.update("program_schedule", channelNd
                            .getNextPlayingProgramByTime(System.currentTimeMillis()));
                    PlayerAgent.getInstance().play(playingChannelNode);
                }
            } else {
                if (itemId != null) {
                    locateProgramId = itemId;
                    // With this flag, "RPS" uses only an available program and replays it or plays
                    // it according to its end time, falling back to channel playback when it is
                    // missing or unavailable.
                    enableLocateLiveProgram = true;
                }
                InfoManager.getInstance().loadProgramsScheduleNode((ChannelNode) playingChannelNode,
                        this);
                mainView.update("program_temp",
                        ((ChannelNode) playingChannelNode).getProgramTempNode());
            }
        }
    }

    /**
     * With a loaded schedule, the program node's own play status decides: status 3 is replayed,
     * any other value is played. Without a schedule, the node is stored for the "RPS" branch,
     * which replays it.
     */
    private void setProgramByNode(Node channelNode, Node programNode) {
        if ((channelNode == null) || (programNode == null))
            return;
        playingChannelNode = channelNode;
        setBottomInfo();
        if (playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
            ChannelNode channelNd = ((ChannelNode) playingChannelNode);
            if (channelNd.mProgramsScheduleNode != null) {
                mainView.update("program_schedule", programNode);
                if (((ProgramNode) programNode).getCurrPlayStatus() == 3) {
                    PlayerAgent.getInstance().replay(programNode);
                } else {
                    PlayerAgent.getInstance().play(programNode);
                }
            } else {
                enableLocateLiveProgram = true;
                locateProgramNode = programNode;
                InfoManager.getInstance().loadProgramsScheduleNode((ChannelNode) playingChannelNode,
                        this);
                mainView.update("program_temp",
                        ((ChannelNode) playingChannelNode).getProgramTempNode());
            }
        }
    }

    /**
     * Matches by programId, case-insensitively, treating every downloaded entry and lastNode as
     * OnDemandProgramNode; returns the first index or -1.
     */
    private int findIndexInDownloadInfo(DownLoadInfoNode downloadInfoNode, Node lastNode) {
        if ((downloadInfoNode == null) || (lastNode == null)) {
            return (-1);
        }
        for (int i = 0; i < downloadInfoNode.getDownLoadedList().size(); ++i) {
            if (((OnDemandProgramNode) downloadInfoNode.getDownLoadedList().get(i)).programId
                    .equalsIgnoreCase(((OnDemandProgramNode) lastNode).programId)) {
                return (i);
            }
        }
        return (-1);
    }

    /**
     * The node's parent becomes the container. For an album, the album list of the grandparent
     * category or subcategory is shown with the album selected, and nothing is started by that
     * step.
     */
    public void setOndemandProgram(Node node, boolean autoPlay) {
        if (node.nodeName.equalsIgnoreCase("ondemandprogram")) {
            Node tempParentNode = node.parent;
            playingChannelNode = tempParentNode;
            setBottomInfo();
            if (playingChannelNode.nodeName.equalsIgnoreCase("album")) {
                playingChannelNode = tempParentNode;
                Node temp = tempParentNode.parent;
                if (temp.nodeName.equalsIgnoreCase("category")) {
                    setAlbumList(((CategoryNode) temp).mLstChannelNodes, playingChannelNode);
                } else if (temp.nodeName.equalsIgnoreCase("subcategory")) {
                    setAlbumList(((SubCategoryNode) temp).mLstChannelNodes, playingChannelNode);
                }
            } else if (playingChannelNode.nodeName.equalsIgnoreCase("downloadinfo")) {
                // setDownloadList itself calls setProgram with load=true for the matched entry,
                // which then stands as the playing node and is not played a second time below.
                playingChannelNode = tempParentNode;
                int index = findIndexInDownloadInfo((DownLoadInfoNode) playingChannelNode, node);
                if (index == -1) {
                    index = 0;
                }
                setDownloadList(((DownLoadInfoNode) playingChannelNode).getDownLoadedList(), index);
            }
            mainView.update("ondemandProgram", node);
            // For an album parent, playingChannelNode is the album and not node, so node is
            // started here when autoPlay is set.
            if (autoPlay && playingChannelNode != node) {
                PlayerAgent.getInstance().play(node);
            }
            // ondemand is set last, after any list setters have run.
            refreshNavi(PlayingType.ondemand);
        }
    }

    @Override
    public void onNavigationBarUpdate(NavigationBar bar) {

    }

    /**
     * Item 2 leaves the player like "releaseOutside". Item 3 opens the chat room for a live
     * program and otherwise sends a Weibo sign for the current node.
     */
    @Override
    public void onItemClick(int itemid, NavigationBar bar) {
        switch (itemid) {
        case 2:
            openParentController();
            break;
        case 3:
            Node playingNode = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (playingNode != null) {
                if (playingNode.nodeName.equalsIgnoreCase("program")) {
                    openChatRoom((ProgramNode) playingNode);
                } else {
                    WeiboAgent.getInstance().setScreenView(view);
                    WeiboAgent.getInstance().sendSign(playingNode, null, "播放页");
                    TencentAgent.getInstance().setScreenView(view);
                }
            }
            break;
        // Item 4 doubles as a back-to-live button: in REPLAY mode, unless playingType is
        // immediatereplay, it restarts the channel; otherwise it opens the chat room for a playing
        // program.
        case 4:
            Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (node != null) {
                if (node.nodeName.equalsIgnoreCase("program")) {
                    RootNode.PlayMode mode = InfoManager.getInstance().root().currentPlayMode();
                    if (mode == RootNode.PlayMode.REPLAY
                            && playingType != PlayingType.immediatereplay) {
                        if ((playingChannelNode != null)
                                && playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
                            PlayerAgent.getInstance().play(playingChannelNode);
                        }
                    } else {
                        QTMSGManage.getInstance().sendStatistcsMessage("chatroom_enterclick");
                        openChatRoom((ProgramNode) node);
                    }
                }
            }

            break;
            case 5:
                open3Dots();
                break;
            default:
                break;
        }
    }

    private void open3Dots() {

    }

    /**
     * Used by the live entry points: only ondemand is switched to live, so a replay type stays in
     * place.
     */
    private void refreshNavi() {
        if (playingType == PlayingType.ondemand) {
            playingType = PlayingType.live;
        }
    }

    /**
     * Sets playingType to the given value.
     */
    private void refreshNavi(PlayingType type) {
        if (playingType != type) {
            playingType = type;
        }
    }

    /**
     * In FMPLAY mode the FM flag is read regardless of playingType. Otherwise the flag for live,
     * ondemand or replay is read, and immediatereplay yields false.
     */
    private boolean hasNewFeature() {
        boolean newfeature = false;
        if (InfoManager.getInstance().root().currentPlayMode() == RootNode.PlayMode.FMPLAY) {
            newfeature = SharedCfg.getInstance(getContext()).hasNewFeatureFm();
        } else {
            switch (playingType) {
            case live:
                newfeature = SharedCfg.getInstance(getContext()).hasNewFeatureLive();
                break;
            case ondemand:
                newfeature = SharedCfg.getInstance(getContext()).hasNewFeatureOndemand();
                break;
            case replay:
                newfeature = SharedCfg.getInstance(getContext()).hasNewFeatureReplay();
                break;
            default:
                break;
            }
        }
        return newfeature;

    }

    @Override
    public void onBack(NavigationBar bar) {

    }

    @Override
    public int getNavigationType() {
        return 6;
    }

    /**
     * State 16384 is ignored entirely. State 2 is sent to the view as 0, and every other state is
     * sent as-is after the error check.
     */
    @Override
    public void onPlayStatusUpdated(PlayStatus playStatus) {
        if (playStatus.state != 16384) {
            if (playStatus.state == 2) {
                mainView.update("playstatus", 0);
            } else {
                // On ERROR, a long toast with the channel name is shown when the schedule metadata
                // reports channelStatus 0. The channel is taken from a program's parent or from
                // playingChannelNode itself.
                if (playStatus.state == PlayStatus.ERROR) {
                    if (playingChannelNode != null) {
                        if (playingChannelNode.nodeName.equalsIgnoreCase("program")) {
                            Node channelNode = playingChannelNode.parent;
                            if (channelNode != null
                                    && channelNode.nodeName.equalsIgnoreCase("channel")) {
                                if (((ChannelNode) channelNode).mProgramsScheduleNode != null
                                        && ((ChannelNode) channelNode).mProgramsScheduleNode.meta != null) {
                                    if (((ChannelNode) channelNode).mProgramsScheduleNode.meta.channelStatus == 0) {
                                        String toast = ((ChannelNode) channelNode).name;
                                        toast += " 该电台方面目前正在维修，造成无法收听的情况我们目前也束手无策.";
                                        Toast.makeText(getContext(), toast, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            }
                        }
                        else if (playingChannelNode.nodeName.equalsIgnoreCase("channel"))
                        {
                            if (((ChannelNode) playingChannelNode).mProgramsScheduleNode != null
                                    && ((ChannelNode) playingChannelNode).mProgramsScheduleNode.meta != null) {
                                if (((ChannelNode) playingChannelNode).mProgramsScheduleNode.meta.channelStatus == 0) {
                                    String toast = ((ChannelNode) playingChannelNode).name;
                                    toast += " 该电台方面目前正在维修，造成无法收听的情况我们目前也束手无策.";
                                    Toast.makeText(getContext(), toast, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                mainView.update("playstatus", playStatus.state);
            }
        }
    }

    /**
     * On an Android version string starting with "2.1", only a toast is shown. With a valid topic
     * the plain room is opened. Otherwise SharedCfg decides from the location's region whether
     * "startLocalRoom" is requested, and joinChat is called to fetch history.
     */
    private void openChatRoom(ProgramNode node) {
        WeiboAgent.getInstance().setScreenView(view);
        TencentAgent.getInstance().setScreenView(view);
        if (QTLogger.getInstance().getAndroidOsVersion().startsWith("2.1")) {
            Toast.makeText(getContext(), "非常抱歉直播间只能在Android2.2版本以上使用", Toast.LENGTH_SHORT).show();
        } else {
            if (hasValidTopic()) {
                ControllerManager.getInstance().openChatRoom("", null, null, node);
            } else {
                String adminType = null;
                if (InfoManager.getInstance().getCurrentLocation() != null) {
                    adminType = InfoManager.getInstance().getCurrentLocation().region;
                }
                boolean local = SharedCfg.getInstance(getContext()).allowLocalLiveRoom(adminType);
                ControllerManager.getInstance().openChatRoom("", local ? "startLocalRoom" : null,
                        null,
                        node);
                joinChat();
            }

        }
    }

    /**
     * Live programs open the chat room in "signin" mode with the parameter, subject to the same OS
     * version check. On-demand programs are signed through Weibo directly.
     */
    private void signIn(Object parameter) {
        Node playingNode = InfoManager.getInstance().root().getCurrentPlayingNode();
        if (playingNode != null) {
            if (playingNode.nodeName.equalsIgnoreCase("program")) {
                WeiboAgent.getInstance().setScreenView(view);
                TencentAgent.getInstance().setScreenView(view);
                if (QTLogger.getInstance().getAndroidOsVersion().startsWith("2.1")) {
                    Toast.makeText(getContext(), "非常抱歉直播间只能在Android2.2版本以上使用", Toast.LENGTH_SHORT).show();
                } else {
                    ControllerManager.getInstance().openChatRoom("signin", null, null, playingNode,
                            parameter);
                }
            } else if (playingNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
                WeiboAgent.getInstance().setScreenView(view);
                WeiboAgent.getInstance().sendSign(playingNode, null, "播放页");
                TencentAgent.getInstance().setScreenView(view);
            }
        }
    }

    /**
     * Only live programs can be shared, and sharing goes through the chat room; other node kinds
     * do nothing.
     */
    private void share() {
        Node playingNode = InfoManager.getInstance().root().getCurrentPlayingNode();
        if (playingNode != null) {
            if (playingNode.nodeName.equalsIgnoreCase("program")) {
                openChatRoom((ProgramNode) playingNode);
            }
        }
    }

    /**
     * Opens the chat room with the "speakTodj" action for a live program. Other node kinds, and OS
     * versions starting with "2.1", get no room.
     */
    private void speakToDj(Object parameter) {
        Node playingNode = InfoManager.getInstance().root().getCurrentPlayingNode();
        if (playingNode != null) {
            if (playingNode.nodeName.equalsIgnoreCase("program")) {
                if (QTLogger.getInstance().getAndroidOsVersion().startsWith("2.1")) {
                    Toast.makeText(getContext(), "非常抱歉直播间只能在Android2.2版本以上使用", Toast.LENGTH_SHORT).show();
                } else {
                    ControllerManager.getInstance().openChatRoom("", null, "speakTodj", playingNode,
                            parameter);
                }
            }
        }
    }

    /**
     * Live programs send the flower through the chat room. For on-demand programs the parameter
     * must be a BroadcasterNode, whose id, vuid and nick are copied into a UserInfo and sent as a
     * FlowerAction to the room of type 1.
     */
    private void flowerToDj(Object parameter) {
        Node playingNode = InfoManager.getInstance().root().getCurrentPlayingNode();
        if (playingNode != null) {
            if (playingNode.nodeName.equalsIgnoreCase("program")) {
                if (QTLogger.getInstance().getAndroidOsVersion().startsWith("2.1")) {
                    Toast.makeText(getContext(), "非常抱歉直播间只能在Android2.2版本以上使用", Toast.LENGTH_SHORT).show();
                } else {
                    ControllerManager.getInstance().openChatRoom("flower", null, null, playingNode,
                            parameter);
                }
            }
            else if (playingNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
                BroadcasterNode node = ((BroadcasterNode) parameter);
                UserInfo dj = new UserInfo();
                dj.userId = node.broadcasterId;
                dj.snsInfo.sns_id = node.vuid;
                dj.snsInfo.sns_name = node.nick;
                FlowerAction flower = new FlowerAction();
                flower.setContentInfo(1, 2,
                        dj);
                RoomManager.getInstance().getRoomByType(1).doAction(flower);
            }
        }
    }

    /**
     * Completion callback for the loads started above; each event string pairs with the kind of
     * data that arrived, and each branch consumes its own locate flags.
     */
    @Override
    public void onNotification(String event) {
        if (event.equalsIgnoreCase("RPS")) {
            if (playingChannelNode != null) {
                if (playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
                    // The flag is cleared before use, so a repeated "RPS" takes the default path.
                    if (enableLocateLiveProgram) {
                        enableLocateLiveProgram = false;
                        if (locateProgramId != null && !locateProgramId.equalsIgnoreCase("")) {
                            Node programNode = null;
                            if (locateProgramId != null) {
                                programNode = ((ChannelNode) playingChannelNode)
                                        .getProgramNodeByProgramId(locateProgramId);
                            }
                            long nCurTime = System.currentTimeMillis() / 1000;
                            // Only an available program is used. If it is missing or unavailable,
                            // control falls through to the default channel playback further down.
                            if (programNode != null && ((ProgramNode) programNode).available) {
                                mainView.update("program_schedule", programNode);
                                // Same end-time rule as setProgramById. An ended program either
                                // replays or, with autoPlay false, gets replay info prepared with
                                // a PLAYING state dispatched and no playback started. A program
                                // not yet ended is always played.
                                if (((ProgramNode) programNode).getAbsoluteEndTime() < nCurTime) {
                                    if (autoPlay) {
                                        PlayerAgent.getInstance().replay(programNode);
                                    } else {
                                        PlayerAgent.getInstance().updateRePlayInfoByNode(
                                                programNode);
                                        PlayerAgent.getInstance().dispatchPlayStateInFM(
                                                PlayStatus.PLAYING);
                                        autoPlay = true;
                                    }
                                } else {
                                    PlayerAgent.getInstance().play(programNode);
                                }
                                return;
                            }
                        } else if (locateProgramNode != null) {
                            mainView.update("program_schedule", locateProgramNode);
                            PlayerAgent.getInstance().replay(locateProgramNode);
                            return;
                        }
                    } else if (locateProgramId != null && !locateProgramId.equalsIgnoreCase("")) {
                        Node programNode = null;
                        if (locateProgramId != null) {
                            programNode = ((ChannelNode) playingChannelNode)
                                    .getProgramNodeByProgramId(locateProgramId);
                        }
                        if (autoPlay) {
                            if (programNode != null) {
                                mainView.update("program_schedule", programNode);
                                PlayerAgent.getInstance().play(programNode);
                            }
                        } else {
                            // With autoPlay false, the program is only marked to play later, STOP
                            // is dispatched, and autoPlay is restored to true.
                            PlayerAgent.getInstance().setWillPlayNode(programNode);
                            PlayerAgent.getInstance().dispatchPlayStateInFM(
                                    PlayStatus.STOP);
                            autoPlay = true;
                        }
                        return;
                    }
                    // Default path: shows the program that getNextPlayingProgramByTime returns and
                    // plays the whole channel, or marks it to play later when autoPlay is false.
                    mainView.update("program_schedule",
                            ((ChannelNode) playingChannelNode)
                                    .getNextPlayingProgramByTime(System
                                            .currentTimeMillis()));
                    if (autoPlay) {
                        PlayerAgent.getInstance().play(playingChannelNode);
                    } else {
                        PlayerAgent.getInstance().setWillPlayNode(playingChannelNode);
                        PlayerAgent.getInstance().dispatchPlayStateInFM(
                                PlayStatus.STOP);
                        autoPlay = true;
                    }
                    if (locateOpenChatRoom) {
                        // 开启聊天室
                        config("openChatRoom", null);
                        locateOpenChatRoom = false;
                    }
                } else if (playingChannelNode.nodeName.equalsIgnoreCase("radiochannel")) {
                    mainView.update("program_schedule",
                            ((RadioChannelNode) playingChannelNode)
                                    .getCurrentPlayingProgramNode(System.currentTimeMillis()));
                    InfoManager
                            .getInstance()
                            .root()
                            .setPlayingNode(
                                    ((RadioChannelNode) playingChannelNode)
                                            .getCurrentPlayingProgramNode(System
                                                    .currentTimeMillis()));
                }
            }
        } else if (event.equalsIgnoreCase("ROPL")) {
            // Album programs arrived. With a pending locate, the stored program id is found in the
            // album and started, or, with autoPlay false, the whole cached list is handed to the
            // player with a PLAYING state.
            if ((playingChannelNode != null)
                    && playingChannelNode.nodeName.equalsIgnoreCase("album")) {
                if (enableLocate) {
                    enableLocate = false;
                    Node programNode = null;
                    if (locateProgramId != null && !locateProgramId.equalsIgnoreCase("")) {
                        if (locateProgramId != null) {
                            programNode = ((AlbumNode) playingChannelNode)
                                    .getOnDemandProgramNodeByProgramId(locateProgramId);
                        }
                        if (programNode != null) {
                            mainView.update("ondemandprogram", programNode);
                            if (autoPlay) {
                                PlayerAgent.getInstance().play(programNode);
                            } else {
                                List<OnDemandProgramNode> list = AlbumProgramCache.getInstance()
                                        .getAllPrograms(
                                                ((AlbumNode) playingChannelNode).albumId);
                                List<Node> lists = new ArrayList<Node>();
                                lists.addAll(list);
                                PlayerAgent.getInstance().updatePlayInfo(lists);
                                PlayerAgent.getInstance().dispatchPlayStateInFM(
                                        PlayStatus.PLAYING);
                                autoPlay = true;
                            }
                        } else {
                            // When the id is not in the album, a missing cache re-arms
                            // enableLocate and subscribes again to "ROPL", while a present cache
                            // plays the first program.
                            List<OnDemandProgramNode> programs = AlbumProgramCache.getInstance()
                                    .getAllPrograms(((AlbumNode) playingChannelNode).albumId);
                            if (programs == null) {
                                enableLocate = true;
                                InfoManager.getInstance()
                                        .registerSubscribeEventListener(this, "ROPL");
                            } else {
                                Node tempNode = programs.get(0);
                                if (tempNode != null) {
                                    mainView.update("ondemandprogram", tempNode);
                                    PlayerAgent.getInstance().play(tempNode);
                                }
                            }
                        }
                    }
                } else {
                    // Without a pending locate, the first cached program is shown and played.
                    if (playingChannelNode != null) {
                        List<OnDemandProgramNode> programs = AlbumProgramCache.getInstance()
                                .getAllPrograms(((AlbumNode) playingChannelNode).albumId);
                        if (programs != null) {
                            mainView.update("ondemandprogram", programs.get(0));
                            PlayerAgent.getInstance().play(programs.get(0));
                        }
                    }
                }
            }
        } else if (event.equalsIgnoreCase("RLCL")) {
            // Channel list arrived. The list comes from the locate node's kind: favourites for a
            // collection, mLstChannelNodes otherwise. The index falls back to 0 when locateId is
            // missing or unmatched, so a requested id "8" absent from three channels selects the
            // first.
            if (enableLocate) {
                if (locateCategoryNode != null) {
                    enableLocate = false;
                    String locateNodeId = locateId;
                    List<Node> channels = null;
                    if (locateCategoryNode.nodeName.equalsIgnoreCase("category")) {
                        channels = ((CategoryNode) locateCategoryNode).mLstChannelNodes;
                    } else if (locateCategoryNode.nodeName.equalsIgnoreCase("subcategory")) {
                        channels = ((SubCategoryNode) locateCategoryNode).mLstChannelNodes;
                    } else if (locateCategoryNode.nodeName.equalsIgnoreCase("collection")) {
                        channels = ((CollectionNode) locateCategoryNode).getFavouriteNodes();
                    }
                    // A null list returns before mainView.updateChannels below, so the view keeps
                    // its old channels.
                    if (channels == null)
                        return;
                    int itemIndex = -1;

                    if (locateNodeId != null) {
                        itemIndex = findIndexByChannelId(channels, locateNodeId);
                    }
                    if (itemIndex == -1) {
                        itemIndex = 0;
                    }
                    // A non-empty program id goes through setChannels(nodes, index, programId),
                    // which always plays. Otherwise autoPlay decides whether the selected channel
                    // starts.
                    if (locateProgramId != null && !locateProgramId.equalsIgnoreCase("")) {

                        setChannels(channels, itemIndex, locateProgramId);
                    } else {
                        setChannels(channels, itemIndex, autoPlay);
                    }
                    if (locateShowMoreContent) {
                        config("showReplay", null);
                        locateShowMoreContent = false;
                    }
                }
            }
            // Runs for every "RLCL", located or not, so loaded channel lists refresh the view.
            if (mainView != null) {
                mainView.updateChannels();
            }
        } else if (event.equalsIgnoreCase("RAL")) {
            // Album list arrived. findIndexByAlbumId returns -1 for a null list, so the index
            // falls back to 0; nothing is selected unless the list is non-empty.
            if (enableLocate) {
                if (locateCategoryNode != null) {
                    enableLocate = false;
                    String locateAlbumId = locateId;
                    List<Node> channels = null;
                    if (locateCategoryNode.nodeName.equalsIgnoreCase("category")) {
                        channels = ((CategoryNode) locateCategoryNode).mLstChannelNodes;
                    } else if (locateCategoryNode.nodeName.equalsIgnoreCase("subcategory")) {
                        channels = ((SubCategoryNode) locateCategoryNode).mLstChannelNodes;
                    }
                    int selectIndex = -1;
                    if (locateAlbumId != null) {
                        selectIndex = findIndexByAlbumId(channels, locateAlbumId);
                    }
                    if (selectIndex == -1) {
                        selectIndex = 0;
                    }
                    if (channels != null && channels.size() != 0) {
                        if (locateProgramId != null && !locateProgramId.equalsIgnoreCase("")) {
                            setAlbumList(channels, selectIndex, locateProgramId);
                        } else {
                            setAlbumList(channels, selectIndex, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Network changes other than "NoNet" are forwarded to the view; losing the network is not
     * reported here.
     */
    @Override
    public void onNetChanged(String event) {
        if ((!event.equalsIgnoreCase("NoNet"))) {
            mainView.update("networkChanged", event);
        }
    }

    /**
     * Handles the two root subscription kinds registered in registerListeners.
     */
    @Override
    public void onPlayInfoUpdated(int nPlayMode) {
        switch (nPlayMode) {
        case 0:
            RootNode.PlayMode mode = InfoManager.getInstance().root().currentPlayMode();

            // Entering REPLAY marks playingType as replay and tells the view. NORMALPLAY returns
            // to live only when ondemand is not showing, so on-demand playback keeps its type.
            if (mode == RootNode.PlayMode.REPLAY) {
                refreshNavi(PlayingType.replay);
                mainView.update("playModechanged", null);
            } else if (mode == RootNode.PlayMode.NORMALPLAY) {
                if (playingType != PlayingType.ondemand) {
                    refreshNavi(PlayingType.live);
                }
            }
            break;
        case 1:
            // The current playing node changed; the view gets the scheduled program of a channel,
            // the program itself, or the on-demand program.
            Node playingNode = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (playingNode != null) {
                if (playingNode.nodeName.equalsIgnoreCase("channel")) {
                    mainView.update("program",
                            ((ChannelNode) playingNode).getNextPlayingProgramByTime(System
                                    .currentTimeMillis()));
                } else if (playingNode.nodeName.equalsIgnoreCase("program")) {
                    mainView.update("program", playingNode);
                }
                else if (playingNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
                    mainView.update("ondemandprogram", playingNode);
                }
            }
            break;
        default:
            break;
        }

    }

    /**
     * "selectSingle" plays a chosen on-demand program with autoPlay; "queryPosition" forwards the
     * position to the seek bar.
     */
    @Override
    public void onEvent(Object object, String type, Object parameter) {
        if (type.equalsIgnoreCase("selectSingle")) {
            setOndemandProgram((Node) parameter, true);
        }
        else if (type.equalsIgnoreCase("queryPosition")) {
            mainView.update("refreshSeek", parameter);
        }
    }

    /**
     * Called once from the constructor. The root listener kinds 1 and 0 are the ones
     * onPlayInfoUpdated switches on.
     */
    private void registerListeners() {
        PlayerAgent.getInstance().addMediaEventListener(this);
        NetWorkManage.getInstance().addListener(this);
        InfoManager.getInstance().root().registerSubscribeEventListener(this,
                1);
        InfoManager.getInstance().root()
                .registerSubscribeEventListener(this, 0);
    }

    /**
     * Removes exactly what registerListeners added, with the root kinds passed in the argument
     * order unRegisterSubscribeEventListener takes.
     */
    private void unregisterListeners() {
        PlayerAgent.getInstance().removeMediaEventListener(this);
        NetWorkManage.getInstance().removeListener(this);
        InfoManager.getInstance().root()
                .unRegisterSubscribeEventListener(1, this);
        InfoManager.getInstance().root()
                .unRegisterSubscribeEventListener(0, this);
    }

    /**
     * Removes the room listeners added in controllerDidPushed, so chat bubbles only arrive while
     * the player is on screen.
     */
    @Override
    public void controllerDidPopped() {
        WeiboAgent.getInstance().compareView(view);
        mainView.update("hidePop", null);
        RoomDataCenter.getInstance().unRegisterRoomDataEventListener(
                "RLRCD", this);
        RoomDataCenter.getInstance().unRegisterRoomStateEventListener(
                "RLRJ", this);
    }

    /**
     * Registers for room history and join events, then runs the first-visit hook.
     */
    @Override
    public void controllerDidPushed() {
        RoomDataCenter.getInstance().registerRoomDataEventListener(this,
                "RLRCD");
        RoomDataCenter.getInstance().registerRoomStateEventListener(this,
                "RLRJ");
        if (isFirstTimeToPlayController())
            open3Dots();

        // The alarm reminder is dispatched only when the app start count is exactly 2 and no
        // reminder was shown and no alarm added; setAlarmReminded keeps it from showing again.
        if (SharedCfg.getInstance(getContext()).getAppStartCount() == 2
                && !SharedCfg.getInstance(getContext()).hasAlarmReminded()
                && !SharedCfg.getInstance(getContext()).hasAddedAlarm()) {
            EventDispacthManager.getInstance().dispatchAction("showAlarmRemind", null);
            SharedCfg.getInstance(getContext()).setAlarmReminded();
        }

        mainView.update("doAnimation", null);
    }

    /**
     * Joins only for a live channel whose schedule list is loaded; on an OS version string
     * starting with "2.1" it does nothing.
     */
    public void joinChatFromMini() {
        if (QTLogger.getInstance().getAndroidOsVersion().startsWith("2.1"))
            ;
        else {
            if ((playingChannelNode != null)
                    && playingChannelNode.nodeName.equalsIgnoreCase("channel")
                    && ((ChannelNode) playingChannelNode).mProgramsScheduleNode != null
                    && ((ChannelNode) playingChannelNode).mProgramsScheduleNode.mLstProgramsScheduleNodes != null) {
                joinChat();
            }

        }
    }

    /**
     * Read-and-clear: returns true on the first call only, because the persisted flag is cleared
     * as soon as it is seen.
     */
    private boolean isFirstTimeToPlayController() {
        boolean result = SharedCfg.getInstance(getContext()).isFirst2PlayController();
        if (result) {
            SharedCfg.getInstance(getContext()).setFirst2PlayController();
        }
        return result;
    }

    /**
     * The room id starts as the channel id. For channelType 1 it becomes the playing program's
     * belongChannelId. Without a valid topic, a local room id replaces it when SharedCfg allows
     * local rooms for the location's city.
     */
    private void joinChat() {
        if (QTLogger.getInstance().getAndroidOsVersion().startsWith("2.1"))
            ;
        else {
            if ((playingChannelNode != null)
                    && playingChannelNode.nodeName.equalsIgnoreCase("channel")) {
                String roomId = ((ChannelNode) playingChannelNode).channelId;
                if (((ChannelNode) playingChannelNode).channelType == 1) {
                    Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
                    if (node != null && node.nodeName.equalsIgnoreCase("program")) {
                        roomId = String.valueOf(((ProgramNode) node).belongChannelId);
                    }
                }
                if (!hasValidTopic()) {
                    String adminType = null;
                    if (InfoManager.getInstance().getCurrentLocation() != null) {
                        if (InfoManager.getInstance().getCurrentLocation() != null) {
                            adminType = InfoManager.getInstance().getCurrentLocation().city;
                        }
                    }
                    boolean local = SharedCfg.getInstance(getContext()).allowLocalLiveRoom(adminType);
                    if (local) {
                        roomId = InfoManager.getInstance().getLocalRoomId();
                    }
                }
                // A null or empty room id sends nothing. Otherwise history is requested from the
                // chat server for the room of type 1, and the id is recorded as the current live
                // room.
                if (roomId != null && !roomId.equalsIgnoreCase("")) {
                    GetHistoryAction getHistory = new GetHistoryAction();
                    getHistory.setConnectUrl(InfoManager.getInstance().chatServer, roomId,
                            1);
                    RoomManager.getInstance().getRoomByType(1)
                            .doAction(getHistory);
                    InfoManager.getInstance().setCurrLiveRoomId(roomId);
                }
            }
        }
    }

    /**
     * "RRAC" increments fmNumber before dispatching, so each found channel reports the new total.
     * "RRACC" finishes the scan like config("scanCancel"). "RRI" plays the first radio channel.
     */
    @Override
    public void onRadioNotification(String event) {
        if (event.equalsIgnoreCase("RRAC")) {
            EventDispacthManager.getInstance().dispatchAction("scanUpdate", ++fmNumber);
        } else if (event.equalsIgnoreCase("RRACC")) {
            EventDispacthManager.getInstance().dispatchAction("scanCancel", null);
            setChannels(
                    InfoManager
                            .getInstance()
                            .root().mContentCategory.mLiveNode.mRadioNode.mLstChannelNodes, 0, true);
            InfoManager
                    .getInstance()
                    .root().mContentCategory.mLiveNode.mRadioNode
                    .loadRadioInfo(this);
        } else if (event.equalsIgnoreCase("RRI")) {
            setChannels(
                    InfoManager
                            .getInstance()
                            .root().mContentCategory.mLiveNode.mRadioNode.mLstChannelNodes, 0, true);
        }
    }

    /**
     * Chat bubble data is shown only while a program plays and the mode is not REPLAY, or when
     * playingType is immediatereplay.
     */
    @Override
    public void onRoomData(String event) {
        if (event.equalsIgnoreCase("RLRCD")) {
            Node playingNode = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (playingNode != null && playingNode.nodeName.equalsIgnoreCase("program")) {
                RootNode.PlayMode mode = InfoManager.getInstance().root().currentPlayMode();
                // 回放时不显示气泡
                if (mode != RootNode.PlayMode.REPLAY || playingType == PlayingType.immediatereplay) {
                    mainView.update("bubbleData", RoomDataCenter.getInstance().getQualifyData());
                }
            }
        }
    }

    /**
     * Same bubble rule as onRoomData, triggered by a room-join event instead of room data.
     */
    @Override
    public void onRoomState(String event) {
        if (event.equalsIgnoreCase("RLRJ")) {
            Node playingNode = InfoManager.getInstance().root().getCurrentPlayingNode();
            if (playingNode != null && playingNode.nodeName.equalsIgnoreCase("program")) {
                RootNode.PlayMode mode = InfoManager.getInstance().root().currentPlayMode();
                // 回放时不显示气泡
                if (mode != RootNode.PlayMode.REPLAY || playingType == PlayingType.immediatereplay) {
                    mainView.update("bubbleData", RoomDataCenter.getInstance().getQualifyData());
                }
            }
        }
    }

    @Override
    public void onRecvDataException(String event, InfoManager.DataExceptionStatus e) {

    }
}
