/*
 * An IView that arranges a ViewController's views through LayoutView and reports whether it spans
 * the full width.
 */
package fm.qingting.framework.view;

import fm.qingting.framework.controller.ViewController;

/**
 * A shell around a controller's main view and its bars.
 */
public interface IViewModel extends IView {
	public void LayoutView(ViewController viewController);

	public boolean isFullWidth();
}
