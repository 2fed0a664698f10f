/*
 * Backs a list view with a List of plain objects. Each object becomes a row view built by an
 * IAdapterIViewFactory, and row events are passed up to one IEventHandler.
 */
package fm.qingting.framework.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.view.IView;

import java.util.List;

/**
 * Rows are IViews made by the factory and kept as their view's tag; each gets
 * update("content", item). A row's event comes up as "itemCallback" with an ItemParam of its type,
 * position and param.
 */
public class CustomizedAdapter2 extends BaseAdapter {
	protected List<Object> data;
	protected IAdapterIViewFactory factory;
	protected IEventHandler eventHandler;

	public CustomizedAdapter2(List<Object> data, IAdapterIViewFactory factory) {
		this.data = data;
		this.factory = factory;
	}

	public void setData(List<Object> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public List<Object> getData() {
		return data;
	}

	public void setEventHandler(IEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IView itemView;
		if (convertView == null) {
			// A new row is made for the row type, which is 0 for every position unless a subclass
			// overrides getItemViewType. The IView is stored as its view's tag so a recycled view
			// can find it again.
			itemView = factory.createView(getItemViewType(position));
			itemView.getView().setTag(itemView);
		} else {
			itemView = (IView) convertView.getTag();
		}
		// A recycled row may now show a different position, so its handler is replaced on every
		// bind.
		itemView.setEventHandler(new ItemEventHandler(position));
		itemView.update("content", getItem(position));
		return itemView.getView();
	}

	private class ItemEventHandler implements IEventHandler {
		private final int position;

		ItemEventHandler(int position) {
			this.position = position;
		}

		@Override
		public void onEvent(Object sender, String type, Object param) {
			if (eventHandler != null) {
				eventHandler.onEvent(CustomizedAdapter2.this, "itemCallback", new ItemParam(type, position, param));
			}
		}
	}
}
