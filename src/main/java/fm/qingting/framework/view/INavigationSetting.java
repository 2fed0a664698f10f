/*
 * A contract with no code here: it supplies an IViewModel for a view type string, answers
 * questions about a navigation bar object, and is told before a ViewController is pushed or popped
 * within a parent FrameLayout.
 */
package fm.qingting.framework.view;

import android.content.Context;
import android.widget.FrameLayout;

import fm.qingting.framework.controller.ViewController;

public interface INavigationSetting {
	public IViewModel getLayoutView(Context context, String viewType);

	public boolean isViewRemove(Object navigationBar);

	public void resetLayout(Object navigationBar);

	public void navigationWillPopped(ViewController viewController, FrameLayout parentView, IView openIView);

	public void navigationWillPushed(ViewController viewController, FrameLayout parentView, IView closeIView);

	public boolean isRemoverNavigation(ViewController viewController);
}
