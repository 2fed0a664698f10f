/*
 * Callback for a grid item moved from one position to another.
 */
package fm.qingting.qtradio.view.mychannels;

public interface OnRearrangeListener {
    public void onRearrange(int oldIndex, int newIndex);
}
