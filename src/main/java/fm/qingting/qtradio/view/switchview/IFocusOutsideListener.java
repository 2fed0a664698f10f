/*
 * Declares only the two callbacks and holds no state; each implementer decides what they do.
 */
package fm.qingting.qtradio.view.switchview;

/**
 * Told when the user's attention leaves a view (a list scrolls, the page goes away) and when it
 * comes back.
 */
public interface IFocusOutsideListener {
    public void onFocusOutside();

    public void onFocusBack();
}
