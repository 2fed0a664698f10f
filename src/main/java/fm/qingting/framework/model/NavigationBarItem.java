/*
 * A bar item that holds only its title, fixed at construction.
 */
package fm.qingting.framework.model;

public class NavigationBarItem {
	private final String title;

	public NavigationBarItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
