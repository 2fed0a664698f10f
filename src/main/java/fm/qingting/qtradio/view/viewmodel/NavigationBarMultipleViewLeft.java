/*
 * Adds no behaviour: the constructor passes the Context straight to NavigationBarFullModel, so
 * measuring, layout and updates are all inherited.
 */
package fm.qingting.qtradio.view.viewmodel;

import android.content.Context;

/**
 * The shell of "navigation_multiple_view_left": laid out like the full shell.
 */
public class NavigationBarMultipleViewLeft extends NavigationBarFullModel {
	public NavigationBarMultipleViewLeft(Context context) {
		super(context);
	}
}
