/*
 * Six named states with no fields or behavior; none is listed last.
 */
package fm.qingting.qtradio.view.personalcenter;

public enum DownloadState {
    waiting, downloading, pausing, error, completed, none
}
