/*
 * Receives each new player state; PlayerAgent calls it on the main thread, once per change, with a
 * fresh PlayStatus.
 */
package fm.qingting.qtradio.fm;

public interface IMediaEventListener {
    void onPlayStatusUpdated(PlayStatus playStatus);
}
