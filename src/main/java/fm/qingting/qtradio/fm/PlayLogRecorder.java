/*
 * Turns the player's state changes into play-log lines. PlayerAgent feeds update every state
 * together with the node it is playing. begin captures the channel, the program, the play mode and
 * the start time. store builds a PlayBean from them and writes it with the elapsed seconds. The
 * node field is the flag for an open play: begin sets it and store clears it, so at most one play
 * is open at any time.
 */
package fm.qingting.qtradio.fm;

import android.content.Context;

import fm.qingting.qtradio.data.PlayBean;
import fm.qingting.qtradio.logger.QTLogger;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RootNode;
import fm.qingting.track.PlayLogDB;
import fm.qingting.track.PlayLogger;
import fm.qingting.track.Tracker;
import fm.qingting.track.bean.UserAction;

/**
 * The player's play log. A play begins when its node reaches PLAYING: the program on air (or the
 * node itself) goes to the Tracker. It ends on STOP or ERROR, or when the player moves to another
 * node; then one line for it is stored in the play-log database, which PlayLogSender sends.
 */
class PlayLogRecorder {
    private Node node;
    private Node channel;
    private Node program;
    private RootNode.PlayMode mode;
    private long startTime;
    private PlayLogDB db;
    private Context dbContext;

    /**
     * Closing comes before opening, so one call can end the old play and begin the new. With A
     * open, update(B, PLAYING) stores A and then begins B. update(B, CONNECTING) stores A, and B
     * begins only when its PLAYING arrives. update(A, BUFFER) does nothing.
     */
    void update(Node playingNode, int state) {
        if (node != null && (node != playingNode || state == PlayStatus.STOP || state == PlayStatus.ERROR)) {
            store();
        }
        if (node == null && playingNode != null && state == PlayStatus.PLAYING) {
            begin(playingNode);
        }
    }

    private void begin(Node playingNode) {
        node = playingNode;
        startTime = System.currentTimeMillis();
        // The mode is taken at the start, so a later mode change does not alter this play's line.
        mode = InfoManager.getInstance().root().currentPlayMode();
        // These are the defaults for a program or an episode: the parent is the channel and the
        // node itself is the program.
        channel = node.parent;
        program = node;
        if (node instanceof ChannelNode) {
            ChannelNode c = (ChannelNode) node;
            channel = c;
            // Without a schedule, the channel's getProgramTempNode is taken. store swaps it for
            // the scheduled program if the schedule has arrived by then.
            program = c.mProgramsScheduleNode != null ? c.getProgramNodeByTime(startTime)
                    : c.getProgramTempNode();
        } else if (node instanceof RadioChannelNode) {
            channel = node;
            program = ((RadioChannelNode) node).getCurrentPlayingProgramNode(startTime);
        }
        Tracker.getInstance().addPlayingNode(node);
        // For a program or an episode, program is the node itself, so it is tracked only once.
        if (program != node) {
            Tracker.getInstance().addPlayingNode(program);
        }
    }

    private void store() {
        if (channel instanceof ChannelNode && program == ((ChannelNode) channel).getProgramTempNode()
                && ((ChannelNode) channel).mProgramsScheduleNode != null) {
            // the schedule came after the play began: the line names the program on air then
            program = ((ChannelNode) channel).getProgramNodeByTime(startTime);
            Tracker.getInstance().addPlayingNode(program);
        }
        PlayBean pb = new PlayBean();
        // A channel of none of these types, or a null parent, leaves the channel fields as
        // PlayBean has them.
        if (channel instanceof ChannelNode) {
            pb.mChannelName = ((ChannelNode) channel).name;
            pb.mChannelId = ((ChannelNode) channel).channelId;
            pb.mContentType = String.valueOf(((ChannelNode) channel).ContentType);
        } else if (channel instanceof RadioChannelNode) {
            pb.mChannelName = ((RadioChannelNode) channel).channelName;
            pb.mChannelId = ((RadioChannelNode) channel).channelId;
        } else if (channel instanceof AlbumNode) {
            pb.mChannelName = ((AlbumNode) channel).title;
            pb.mChannelId = ((AlbumNode) channel).albumId;
            pb.mContentType = String.valueOf(((AlbumNode) channel).ContentType);
        }
        if (program instanceof ProgramNode) {
            pb.mProgramName = ((ProgramNode) program).title;
            pb.mProgramId = ((ProgramNode) program).programId;
            pb.mProgramUniqueId = String.valueOf(((ProgramNode) program).uniqueId);
        } else if (program instanceof OnDemandProgramNode) {
            pb.mProgramName = ((OnDemandProgramNode) program).title;
            pb.mProgramId = ((OnDemandProgramNode) program).programId;
        }
        // node is never null here, because update calls store only when a play is open.
        pb.mBroadcastType = node.nodeName;
        pb.mBroadcastMode = mode.name();
        // Every line records a pause count of "0" and an empty from.
        pb.mPauseCnt = "0";
        pb.mFrom = "";
        pb.mActionPath = Tracker.getInstance().getPlayingPath();
        Context context = InfoManager.getInstance().getContext();
        pb.mCommonStr = UserAction.addQuotes(InfoManager.getInstance().getDeviceId()) + ","
                + UserAction.addQuotes(QTLogger.getInstance().getVersionName(context)) + ","
                + UserAction.addQuotes(QTLogger.getInstance().getAndroidOsVersion()) + ",";
        // The database is reopened only when InfoManager's context has changed since the last
        // store.
        if (db == null || dbContext != context) {
            db = new PlayLogDB(context);
            dbContext = context;
        }
        // The elapsed time is in whole seconds by integer division, so 90500 ms gives 90.
        db.store(PlayLogger.buildPlayLogString(pb, (System.currentTimeMillis() - startTime) / 1000));
        // Clearing node closes the play, so the next PLAYING can begin one.
        node = null;
    }
}
