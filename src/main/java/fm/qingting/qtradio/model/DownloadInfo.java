/*
 * Plain record of one program's download progress.
 */
package fm.qingting.qtradio.model;

import fm.qingting.qtradio.view.personalcenter.DownloadState;

/**
 * Download state of one program. fileSize is the whole file in bytes (0 until the server tells),
 * downloadSize the bytes written so far, filePath the local file the player plays.
 */
public class DownloadInfo {
    public String url;
    public String filePath;
    public long fileSize;
    public long downloadSize;
    /**
     * Volatile, so a state that one thread writes is seen at once by other threads that read it.
     */
    public volatile DownloadState state = DownloadState.waiting;
}
