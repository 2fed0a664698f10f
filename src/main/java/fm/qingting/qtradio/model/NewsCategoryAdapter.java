/*
 * Shows section headers inside a list: positions registered with addTitle show their title text on
 * the row view, and every other row is told to hide its title.
 */
package fm.qingting.qtradio.model;

import android.view.View;
import android.view.ViewGroup;

import fm.qingting.framework.adapter.CustomizedAdapter2;
import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.view.IView;

import java.util.ArrayList;
import java.util.List;

public class NewsCategoryAdapter extends CustomizedAdapter2 {
	public NewsCategoryAdapter(List<Object> list, IAdapterIViewFactory factory) {
		super(list, factory);
	}

	/**
	 * titleRows and titles are parallel lists: the entry at i in one pairs with the entry at i in
	 * the other. If a position is added twice, the first entry wins.
	 */
	private ArrayList<Integer> titleRows = new ArrayList<Integer>();

	private ArrayList<String> titles = new ArrayList<String>();

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View childView = super.getView(index, convertView, parent);
		// The row's IView is expected in the view's tag, as set by the base adapter's factory.
		IView iv = (IView) childView.getTag();
		boolean isFind = false;
		for (int i = 0; i < titleRows.size(); i++) {
			// The Integer is unboxed, so values are compared. After addTitle(3, "News"), row 3
			// gets showTitle with "News".
			if (titleRows.get(i) == index) {
				isFind = true;
				iv.update("showTitle", titles.get(i));
				return iv.getView();
			}
		}
		if (!isFind) {
			iv.update("hideTitle", null);
			return iv.getView();
		}
		return iv.getView();
	}

	/**
	 * Clear before registering titles for new data; otherwise titles stay on their old positions.
	 */
	public void clearTitles() {
		titleRows.clear();
		titles.clear();
	}

	public void addTitle(int index, String title) {
		titleRows.add(index);
		titles.add(title);
	}

}
