/*
 * Runs the app's single stream player and reports its states. play and the replay methods choose a
 * node and a URL list, setPlaying records them on the RootNode, open splits the list, and
 * openCurrent prepares a MediaPlayer asynchronously. An error moves on to the next URL; onPrepared
 * seeks and starts. Every state change passes through setState, which feeds PlayLogRecorder first
 * and then the listeners. The player field marks the current MediaPlayer, so callbacks from a
 * released one are ignored.
 */
package fm.qingting.qtradio.fm;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.qtradio.fmdriver.FMManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.GlobalCfg;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RootNode;
import fm.qingting.qtradio.view.personalcenter.DownloadState;

/**
 * Plays a node through MediaPlayer: a channel live, a program live or as a replay, an on-demand
 * episode from its file or URL. A node's URLs are tried in order until one prepares. A radio
 * channel is tuned on the FM tuner instead. Listeners hear each state on the main thread.
 */
public class PlayerAgent implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private static PlayerAgent _instance;
    /**
     * This handler is bound to the main looper, so listener notifications and the quit timer run
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IMediaEventListener> listeners = new ArrayList<IMediaEventListener>();
    private MediaPlayer player;
    /**
     * This is true only between onPrepared and release. seek uses it to choose between seekTo and
     * saving startPosition.
     */
    private boolean prepared = false;
    private final List<String> urls = new ArrayList<String>();
    /**
     * urlIndex is the entry now being tried. Moving past the end of urls reports ERROR.
     */
    private int urlIndex = 0;
    /** Where to start once prepared, in ms. */
    private int startPosition = 0;
    /**
     * This node is what the play log records, what onCompletion looks up in playList, and where
     * seek takes its duration.
     */
    private Node playingNode;
    private List<Node> playList;
    /**
     * The last state set; isPlaying reads it.
     */
    private int state = PlayStatus.STOP;
    private final PlayLogRecorder playLog = new PlayLogRecorder();

    private final Runnable quit = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public static PlayerAgent getInstance() {
        if (_instance == null) {
            _instance = new PlayerAgent();
        }
        return _instance;
    }

    public void addMediaEventListener(IMediaEventListener listener) {
        // Duplicates are ignored, so a listener hears each state once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMediaEventListener(IMediaEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * A program that has ended is replayed; one on air or not begun plays its channel live.
     */
    public void play(Node node) {
        if (node == null)
            return;
        // The cast relies on nodeName matching the node's class.
        if (node.nodeName.equalsIgnoreCase("radiochannel")) {
            playFM((RadioChannelNode) node, node);
        } else if (node.nodeName.equalsIgnoreCase("channel")) {
            // once the schedule is known, the screens show the program on air as playing
            ProgramNode onAir = ((ChannelNode) node).getProgramNodeByTime(System.currentTimeMillis());
            // The on-air program is kept only if the schedule gives one that is available with
            // getCurrPlayStatus 1.
            if (onAir == null || !onAir.available || onAir.getCurrPlayStatus() != 1)
                onAir = null;
            setPlaying(onAir != null ? onAir : node, RootNode.PlayMode.NORMALPLAY, false);
            // setPlaying has just set playingNode to onAir; it is reset to the channel, so the log
            // and seek use the channel while the root shows the program.
            playingNode = node;
            openLive(node, onAir);
        } else if (node.nodeName.equalsIgnoreCase("program")) {
            ProgramNode program = (ProgramNode) node;
            Node channel = program.parent;
            if (channel != null && channel.nodeName.equalsIgnoreCase("radiochannel")) {
                playFM((RadioChannelNode) channel, program);
            } else if (program.getCurrPlayStatus() == 3) {
                replay(program);
            } else {
                setPlaying(program, RootNode.PlayMode.NORMALPLAY, false);
                // A null parent gives openLive no source URLs, so the program plays from its
                // recording at the present offset.
                openLive(channel, program);
            }
        } else if (node.nodeName.equalsIgnoreCase("ondemandprogram")) {
            setPlaying(node, RootNode.PlayMode.NORMALPLAY, false);
            open(getOnDemandUrl((OnDemandProgramNode) node), 0);
        }
    }

    public void replay(Node node) {
        if (node == null || !node.nodeName.equalsIgnoreCase("program"))
            return;
        setPlaying(node, RootNode.PlayMode.REPLAY, false);
        // A null from getReplayUrls reaches openCurrent as an empty list, which reports ERROR.
        open(getReplayUrls((ProgramNode) node), 0);
    }

    /**
     * Instant replay: the channel's program at time (epoch ms) is replayed from that time on. A
     * time not yet come is live.
     */
    public void replayByTime(Node node, long time) {
        if (node == null || !node.nodeName.equalsIgnoreCase("channel"))
            return;
        if (time >= System.currentTimeMillis()) {
            play(node);
            return;
        }
        ProgramNode program = ((ChannelNode) node).getProgramNodeByTime(time);
        if (program == null || !program.available) {
            // The old stream is released first, so it stops before ERROR is reported.
            release();
            setState(PlayStatus.ERROR);
            return;
        }
        setPlaying(program, RootNode.PlayMode.REPLAY, true);
        // The start time is in seconds, hence the times 1000. A time 300000 ms after the program's
        // start opens the replay 5 minutes in.
        open(getReplayUrls(program), (int) (time - program.getAbsoluteStartTime() * 1000));
    }

    /**
     * Stops the stream, and the FM tuner when it plays.
     */
    public void stop() {
        release();
        RootNode root = InfoManager.getInstance().root();
        // The mode is checked before setState, while it still tells whether the tuner is on.
        if (root.currentPlayMode() == RootNode.PlayMode.FMPLAY) {
            FMManager.getInstance().turnOff();
            root.tuneFM(false);
        }
        setState(PlayStatus.STOP);
    }

    /**
     * Goes to position (0 to 1) of the program or episode playing.
     */
    public void seek(float position) {
        int duration = 0;
        // The node gives its duration in seconds. When that is 0 or less and the player is
        // prepared, MediaPlayer's own duration is used. For a 1800 s program, 0.25 seeks to 450000
        // ms. If neither duration is known, ms is 0.
        if (playingNode instanceof ProgramNode) {
            duration = ((ProgramNode) playingNode).getDuration() * 1000;
        } else if (playingNode instanceof OnDemandProgramNode) {
            duration = ((OnDemandProgramNode) playingNode).getDuration() * 1000;
        }
        if (duration <= 0 && prepared) {
            duration = player.getDuration();
        }
        int ms = (int) (position * duration);
        if (prepared) {
            player.seekTo(ms);
        } else {
            // Before preparing, the target is saved and applied in onPrepared.
            startPosition = ms;
        }
    }

    public boolean isPlaying() {
        // CONNECTING and BUFFER count as playing, so the headset hook stops a stream that is still
        // connecting.
        return state == PlayStatus.PLAYING || state == PlayStatus.BUFFER
                || state == PlayStatus.CONNECTING;
    }

    /**
     * The wheel's choice. Nothing is kept: the controller's changeChannel plays it.
     */
    public void setSource(Node node) {
    }

    /**
     * Tells the listeners a state without the stream player, which stops: the FM tuner plays, or
     * a node waits to be played.
     */
    public void dispatchPlayStateInFM(int playState) {
        // No MediaPlayer is left running, and its callbacks no longer match.
        release();
        // the player plays nothing of its own now, so no play of it is logged
        playingNode = null;
        setState(playState);
    }

    /**
     * Makes node the one a later play starts, without starting it.
     */
    public void setWillPlayNode(Node node) {
        if (node != null) {
            // Only the root is updated; no stream opens and no state is sent.
            InfoManager.getInstance().root().setPlayingNode(node);
        }
    }

    /**
     * Makes node the replay that a later play starts, without starting it.
     */
    public void updateRePlayInfoByNode(Node node) {
        if (node != null) {
            // The current stream stops, but no state is dispatched, so the state field and the
            // listeners keep their last value.
            release();
            setPlaying(node, RootNode.PlayMode.REPLAY, false);
        }
    }

    /**
     * The episodes to go on with: when one of them ends, the next in the list plays.
     */
    public void updatePlayInfo(List<Node> nodes) {
        // The list is kept as given; onCompletion finds the next node by looking up playingNode in
        // it.
        playList = nodes;
    }

    /**
     * Playback stops at GlobalCfg's quit time (epoch seconds); the sleep timer's end on the
     * clock (the player's "QTquit") closes the app.
     */
    public void startQuitTimer() {
        // Any earlier quit is cancelled first, so at most one is pending.
        handler.removeCallbacks(quit);
        Context context = InfoManager.getInstance().getContext();
        long quitTime = GlobalCfg.getInstance(context).getQuitTime();
        // Long.MAX_VALUE means no quit time is set.
        if (quitTime == Long.MAX_VALUE)
            return;
        // The quit time is in seconds, so it is scaled to ms. A time already past is posted with
        // no delay, and stop runs on the next pass of the main loop.
        long delay = quitTime * 1000 - System.currentTimeMillis();
        handler.postDelayed(quit, delay > 0 ? delay : 0);
    }

    public void stopQuitTimer() {
        handler.removeCallbacks(quit);
    }

    private void playFM(RadioChannelNode channel, Node node) {
        release();
        playingNode = node;
        FMManager.getInstance().tune(Integer.valueOf(channel.freq));
        RootNode root = InfoManager.getInstance().root();
        root.setPlayingNode(node);
        root.tuneFM(true);
        // PLAYING is reported at once; the tuner has no prepare step.
        setState(PlayStatus.PLAYING);
    }

    /**
     * The stream takes over from the FM tuner.
     */
    private void setPlaying(Node node, RootNode.PlayMode mode, boolean instantReplay) {
        playingNode = node;
        RootNode root = InfoManager.getInstance().root();
        // The tuner is turned off only when the old mode was FM; the new mode then replaces it.
        if (root.currentPlayMode() == RootNode.PlayMode.FMPLAY) {
            FMManager.getInstance().turnOff();
        }
        root.setPlayMode(mode, instantReplay);
        root.setPlayingNode(node);
    }

    /**
     * The replay is the program's transcoded recording at the best data centres, built as
     * ChannelNode builds its live URLs.
     */
    private String getReplayUrls(ProgramNode program) {
        // Without a transcode path or any hosts the result is null, which ends in ERROR.
        if (program.mTranscode == null)
            return null;
        List<String> hosts = InfoManager.getInstance().getBestDataCenterByName(
                "transcodeCenterList", "hls");
        if (hosts == null)
            return null;
        String result = "";
        for (String host : hosts) {
            result += "http://" + host + program.mTranscode + "?deviceId="
                    + InfoManager.getInstance().getDeviceId() + ";;";
        }
        return result;
    }

    /**
     * The channel's stream. A virtual channel has none: its program plays from its recording, at
     * the time now.
     */
    private void openLive(Node channel, ProgramNode program) {
        String urls = channel instanceof ChannelNode ? ((ChannelNode) channel).getSourceUrls() : null;
        // A program that began 10 minutes ago opens its recording 600000 ms in.
        if (urls == null && program != null) {
            open(getReplayUrls(program), (int) (System.currentTimeMillis() - program.getAbsoluteStartTime() * 1000));
        } else {
            open(urls, 0);
        }
    }

    /**
     * A downloaded episode plays from its file.
     */
    private String getOnDemandUrl(OnDemandProgramNode node) {
        // Only a completed download with a path plays from disk; otherwise the node's source URLs
        // are used.
        if (node.downloadInfo != null && node.downloadInfo.state == DownloadState.completed
                && node.downloadInfo.filePath != null) {
            return node.downloadInfo.filePath;
        }
        return node.getSourceUrls();
    }

    private void open(String sourceUrls, int position) {
        // Releasing first sets player to null, so late callbacks from the old player fail the mp
        // == player check.
        release();
        urls.clear();
        urlIndex = 0;
        // Negative positions become 0.
        startPosition = position > 0 ? position : 0;
        if (sourceUrls != null) {
            for (String url : sourceUrls.split(";;")) {
                // Empty pieces, such as one after a trailing ";;", are skipped.
                if (url.length() > 0) {
                    urls.add(url);
                }
            }
        }
        openCurrent();
    }

    private void openCurrent() {
        // An empty list reaches this at once, so ERROR is reported without any attempt.
        if (urlIndex >= urls.size()) {
            setState(PlayStatus.ERROR);
            return;
        }
        // A new MediaPlayer is made for each URL, with this as all its listeners.
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        // CONNECTING is sent before each attempt, so listeners hear it once per URL tried.
        setState(PlayStatus.CONNECTING);
        try {
            player.setDataSource(urls.get(urlIndex));
            player.prepareAsync();
        } catch (Exception e) {
            // A failure to set or prepare moves straight to the next URL, recursing once per URL
            // at most.
            tryNext();
        }
    }

    private void tryNext() {
        release();
        urlIndex++;
        openCurrent();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player)
            return;
        prepared = true;
        // The offset saved by open or seek is applied only now that seeking is possible.
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        mp.start();
        // where it plays, in seconds into the program: an instant replay's knob starts there
        for (IMediaEventListener l : new ArrayList<IMediaEventListener>(listeners)) {
            // Only listeners that are also IEventHandler get queryPosition, in whole seconds:
            // 300000 ms gives 300.
            if (l instanceof IEventHandler)
                ((IEventHandler) l).onEvent(this, "queryPosition", (long) (startPosition / 1000));
        }
        setState(PlayStatus.PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // An error on the current player tries the next URL. Returning true tells MediaPlayer the
        // error is handled, so it does not call onCompletion too.
        if (mp == player) {
            tryNext();
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            // Buffering start and end become BUFFER and PLAYING; other info codes change nothing.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(PlayStatus.BUFFER);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(PlayStatus.PLAYING);
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player)
            return;
        release();
        // With playList [a, b, c] and a ending, b plays. The end of c, or a node not in the list,
        // gives STOP.
        int index = playList == null ? -1 : playList.indexOf(playingNode);
        if (index >= 0 && index + 1 < playList.size()) {
            play(playList.get(index + 1));
        } else {
            setState(PlayStatus.STOP);
        }
    }

    private void setState(final int playState) {
        state = playState;
        // The log is updated on the calling thread before any listener hears the state.
        playLog.update(playingNode, playState);
        // Off the main thread, listeners hear the state later through post; state and the log are
        // already updated by then.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(playState);
                }
            });
        } else {
            notifyListeners(playState);
        }
    }

    private void notifyListeners(int playState) {
        PlayStatus status = new PlayStatus(playState);
        // A copy is iterated, so a listener may add or remove listeners while being notified.
        for (IMediaEventListener l : new ArrayList<IMediaEventListener>(listeners)) {
            l.onPlayStatusUpdated(status);
        }
    }
}
