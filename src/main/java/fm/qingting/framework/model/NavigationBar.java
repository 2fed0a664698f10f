/*
 * Declares the callbacks of a navigation bar: the listener that hears updates, item taps and back,
 * and the view contract of a bar item.
 */
package fm.qingting.framework.model;

import android.view.View;

import fm.qingting.framework.event.IEventHandler;

/**
 * The navigation bar handed to its listener.
 */
public class NavigationBar {
	public interface INavigationBarListener {
		public void onNavigationBarUpdate(NavigationBar navigationBar);

		/**
		 * itemType: 2 is the left item, 3 and up the right ones.
		 */
		public void onItemClick(int itemType, NavigationBar navigationBar);

		public void onBack(NavigationBar navigationBar);
	}

	/**
	 * An item view of the bar; it reports a tap with onEvent(this, "click", itemType).
	 */
	public interface INavigationItemDefaultView {
		public View getView();

		/**
		 * Tap events from the item arrive through this handler.
		 */
		public void setEventHandler(IEventHandler eventHandler);

		public void setTitle(String title);
	}
}
