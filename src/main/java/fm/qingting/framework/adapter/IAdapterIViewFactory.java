/*
 * Makes a new row IView for the adapter's row type.
 */
package fm.qingting.framework.adapter;

import fm.qingting.framework.view.IView;

public interface IAdapterIViewFactory {
	public IView createView(int type);
}
