/*
 * Takes a program from request to file. startDownLoad turns a node into an OnDemandProgramNode
 * copy with a URL and a target path, appends it to mLstNodes and queues fetch on one worker
 * thread. fetch streams the file and posts progress and its result to the main thread, where
 * finish keeps or drops the entry. deleteDownLoad stops a running fetch by setting the state to
 * none, which the read loop checks before each read. mLstNodes is changed by the callers' thread
 * and by finish on the main thread; the worker touches only the item's DownloadInfo.
 */
package fm.qingting.qtradio.model;

import fm.qingting.qtradio.data.LocalStore;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;


import fm.qingting.qtradio.view.personalcenter.DownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download list: OnDemandProgramNode copies (type "DownloadProgram", parent this node) in the
 * order they were started, sibling-linked in that order. One worker thread fetches them one after
 * another over HTTP into the app's "download" directory; listeners hear of each change on the main
 * thread. Finished downloads are kept across restarts.
 */
public class DownLoadInfoNode extends Node {
    /**
     * type is one of the two constants below. Calls from startDownLoad and deleteDownLoad come on
     * the caller's thread, and those from the worker come on the main thread.
     */
    public interface IDownloadInfoEventListener {
        void onDownLoadInfoUpdated(int type, Node node);
    }

    /** A download was added or removed. */
    public static final int DOWNLOAD_LIST_CHANGED = 0;
    /** A download's state or progress changed. */
    public static final int DOWNLOAD_STATE_CHANGED = 1;

    /**
     * The store key, used only for finished downloads.
     */
    private static final String ENTITY = "download_program";

    private transient List<Node> mLstNodes = new ArrayList<Node>();
    private transient List<IDownloadInfoEventListener> mLstListeners = new ArrayList<IDownloadInfoEventListener>();
    private transient Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so downloads run one at a time in the order they were started.
     */
    private transient ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public DownLoadInfoNode() {
        nodeName = "downloadinfo";
    }

    /** Restores the finished downloads whose files are still there. */
    public void init() {
        mLstNodes.clear();
        for (Object item : PersonalCenterNode.restore(ENTITY)) {
            OnDemandProgramNode node = (OnDemandProgramNode) item;
            // Entries whose file has gone are dropped here and leave the store at the next save;
            // stored nodes must have downloadInfo set.
            if (new File(node.downloadInfo.filePath).exists()) {
                node.parent = this;
                mLstNodes.add(node);
            }
        }
        // Rebuilds the sibling links to match the restored order.
        linkNodes();
    }

    private void saveToDB() {
        List<Node> done = new ArrayList<Node>();
        for (Node node : mLstNodes) {
            // Only completed entries are stored, so waiting or unfinished downloads are not
            // restored after a restart.
            if (((OnDemandProgramNode) node).downloadInfo.state == DownloadState.completed)
                done.add(node);
        }
        PersonalCenterNode.store(ENTITY, done);
    }

    /** Every download in the list, finished or not, in a new list. */
    public List<Node> getDownLoadedList() {
        return new ArrayList<Node>(mLstNodes);
    }

    /** 0: not in the list, 1: waiting or downloading, 2: finished. */
    public int hasDownLoad(Node node) {
        int index = hasInDownLoadList(node);
        if (index == -1)
            return 0;
        // finish removes failed downloads, so an entry present but not completed is waiting or in
        // progress.
        if (((OnDemandProgramNode) mLstNodes.get(index)).downloadInfo.state == DownloadState.completed)
            return 2;
        return 1;
    }

    /** The node's place in the download list, matched by programId, or -1. */
    public int hasInDownLoadList(Node node) {
        String programId = null;
        if (node == null)
            return -1;
        // Only on-demand programs and programs are recognised; other nodes and a missing programId
        // give -1.
        if (node.nodeName.equalsIgnoreCase("ondemandprogram"))
            programId = ((OnDemandProgramNode) node).programId;
        else if (node.nodeName.equalsIgnoreCase("program"))
            programId = ((ProgramNode) node).programId;
        if (programId == null)
            return -1;
        for (int i = 0; i < mLstNodes.size(); i++) {
            // Compared exactly with the programId of the stored copy.
            if (programId.equals(((OnDemandProgramNode) mLstNodes.get(i)).programId))
                return i;
        }
        return -1;
    }

    /** An episode, or a program that is over, whose audio has an address. */
    public boolean allowDownLoad(Node node) {
        // Builds a throwaway copy just to test for a URL; nothing is added.
        return getUrl(toDownload(node)) != null;
    }

    /** Adds the node to the list and queues its fetch; a node in the list already is left. */
    public void startDownLoad(Node node) {
        // Checked first, so a second request for a listed program does nothing and sends no event.
        if (hasInDownLoadList(node) != -1)
            return;
        final OnDemandProgramNode item = toDownload(node);
        String url = getUrl(item);
        File dir = getDownloadDir();
        // With no URL or no context, nothing is listed and no event is sent.
        if (url == null || dir == null)
            return;
        item.type = "DownloadProgram";
        item.parent = this;
        // A new DownloadInfo, so none of the source node's download state carries over.
        item.downloadInfo = new DownloadInfo();
        item.downloadInfo.url = url;
        // Keeps the URL's extension on a file named by programId: path a/b.mp3 with programId
        // "123" gives "123.mp3", and a name without a dot gives no extension.
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        item.downloadInfo.filePath = new File(dir, item.programId
                + (dot == -1 ? "" : name.substring(dot))).getPath();
        mLstNodes.add(item);
        linkNodes();
        // Listeners hear of the entry before the worker can post any state change for it.
        dispatch(DOWNLOAD_LIST_CHANGED, item);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                fetch(item);
            }
        });
    }

    /** Stops the node's download if it runs, drops it from the list and deletes its file. */
    public void deleteDownLoad(Node node) {
        int index = hasInDownLoadList(node);
        if (index == -1)
            return;
        OnDemandProgramNode item = (OnDemandProgramNode) mLstNodes.remove(index);
        // none stops a running fetch at its next read and makes a queued one skip; finish then
        // deletes any bytes the worker wrote after this point.
        item.downloadInfo.state = DownloadState.none;
        // The file may not exist yet; delete then returns false.
        new File(item.downloadInfo.filePath).delete();
        linkNodes();
        // Stores the remaining finished downloads, without this one.
        saveToDB();
        dispatch(DOWNLOAD_LIST_CHANGED, item);
    }

    public long getAvailableExternalMemorySize() {
        File dir = getDownloadDir();
        if (dir == null)
            return 0;
        // Free bytes on the volume holding the download directory; 0 when there is no context.
        return new StatFs(dir.getPath()).getAvailableBytes();
    }

    public void registerListener(IDownloadInfoEventListener listener) {
        // null and repeated listeners are ignored.
        if (listener != null && !mLstListeners.contains(listener))
            mLstListeners.add(listener);
    }

    public void unregisterListener(IDownloadInfoEventListener listener) {
        mLstListeners.remove(listener);
    }

    /** Runs on the worker thread. A node deleted meanwhile is left alone. */
    private void fetch(final OnDemandProgramNode item) {
        DownloadInfo info = item.downloadInfo;
        // A fetch queued behind others may find its item deleted meanwhile (state none) and then
        // returns without posting anything.
        if (info.state != DownloadState.waiting)
            return;
        info.state = DownloadState.downloading;
        notifyState(item);
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            // Timeouts in milliseconds; a stall longer than these throws and ends as a failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any other response code leaves ok false, so the entry is dropped as an error.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // A response without a length leaves fileSize as it was; finish sets it from the
                // bytes read.
                if (conn.getContentLength() > 0)
                    info.fileSize = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(info.filePath);
                try {
                    byte[] buffer = new byte[8192];
                    long reported = 0;
                    int n;
                    // The state is checked before each read, so a delete stops the loop within one
                    // buffer.
                    while (info.state == DownloadState.downloading && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        info.downloadSize += n;
                        // Posts progress about every 64 KiB; with full 8192-byte reads, that is
                        // every 8th read.
                        if (info.downloadSize - reported >= 64 * 1024) {
                            reported = info.downloadSize;
                            notifyState(item);
                        }
                    }
                    // True only if the stream ended while still downloading; a stop part-way
                    // counts as failure.
                    ok = info.state == DownloadState.downloading;
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Copied to a final so the posted runnable can read it.
        final boolean done = ok;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // finish runs on the main thread, the thread where it changes the list.
                finish(item, done);
            }
        });
    }

    private void notifyState(final OnDemandProgramNode item) {
        // Posted, so the worker never calls listeners itself.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(DOWNLOAD_STATE_CHANGED, item);
            }
        });
    }

    /** Main thread: a finished download is kept, a failed one leaves the list. */
    private void finish(OnDemandProgramNode item, boolean ok) {
        DownloadInfo info = item.downloadInfo;
        // The entry was deleted while it ran, so the partial file is removed again and no event is
        // sent.
        if (!mLstNodes.contains(item)) {
            new File(info.filePath).delete();
            return;
        }
        if (ok) {
            // The size becomes the number of bytes actually written.
            info.fileSize = info.downloadSize;
            info.state = DownloadState.completed;
            // Stores the newly finished entry at once.
            saveToDB();
        } else {
            info.state = DownloadState.error;
            new File(info.filePath).delete();
            // A failed download leaves the list, so it can be started again.
            mLstNodes.remove(item);
            linkNodes();
        }
        // Sent for both outcomes; listeners tell them apart by downloadInfo.state.
        dispatch(DOWNLOAD_STATE_CHANGED, item);
    }

    private void dispatch(int type, Node node) {
        // Iterates a copy, so a listener may unregister during the callback.
        for (IDownloadInfoEventListener listener : new ArrayList<IDownloadInfoEventListener>(mLstListeners))
            listener.onDownLoadInfoUpdated(type, node);
    }

    private void linkNodes() {
        // The first entry gets a null prevSibling and the last a null nextSibling.
        Node prev = null;
        for (Node node : mLstNodes) {
            node.prevSibling = prev;
            node.nextSibling = null;
            if (prev != null)
                prev.nextSibling = node;
            prev = node;
        }
    }

    private File getDownloadDir() {
        Context context = InfoManager.getInstance().getContext();
        if (context == null)
            return null;
        // App-specific external storage when available, otherwise internal storage; mkdirs runs on
        // every call and does nothing when the directory exists.
        File dir = context.getExternalFilesDir("download");
        if (dir == null)
            dir = new File(context.getFilesDir(), "download");
        dir.mkdirs();
        return dir;
    }

    /** A new on-demand program holding what the node says, or null for other nodes. */
    private static OnDemandProgramNode toDownload(Node node) {
        if (node == null)
            return null;
        if (node.nodeName.equalsIgnoreCase("ondemandprogram"))
            return (OnDemandProgramNode) LocalStore.copy(node);
        // Only a program whose play status is 3 is converted.
        if (node.nodeName.equalsIgnoreCase("program") && ((ProgramNode) node).getCurrPlayStatus() == 3) {
            ProgramNode program = (ProgramNode) node;
            OnDemandProgramNode item = new OnDemandProgramNode();
            item.programId = program.programId;
            item.title = program.title;
            item.broadcast_time = program.broadcastTime;
            // The absolute start time, as text.
            item.updatetime = String.valueOf(program.getAbsoluteStartTime());
            item.mTranscode = program.mTranscode;
            item.duration = program.getDuration();
            return item;
        }
        return null;
    }

    /** The first of the program's source URLs. */
    private static String getUrl(OnDemandProgramNode item) {
        if (item == null)
            return null;
        // getSourceUrls must not return null here.
        String urls = item.getSourceUrls();
        int end = urls.indexOf(";;");
        // The text before the first ";;": "u1;;u2" gives "u1". With no ";;", or one at the very
        // start, there is no URL.
        return end > 0 ? urls.substring(0, end) : null;
    }
}
