/*
 * An adapter over alarm rows that adds a manage mode to CustomizedAdapter2. Switching the mode
 * redraws the list, so every row is told again which mode to show.
 */
package fm.qingting.qtradio.model;

import android.view.View;
import android.view.ViewGroup;

import fm.qingting.framework.adapter.CustomizedAdapter2;
import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.view.IView;

import java.util.List;

/**
 * The alarms. In manage mode every row hears "showManage", otherwise "hideManage".
 */
public class AlarmAdapter extends CustomizedAdapter2 {
    private boolean manage = false;

    public AlarmAdapter(List<Object> data, IAdapterIViewFactory factory) {
        super(data, factory);
    }

    public void showManage() {
        manage = true;
        // Rebinds the visible rows, so getView sends them the new mode.
        notifyDataSetChanged();
    }

    public void hideManage() {
        manage = false;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((IView) view.getTag()).update(manage ? "showManage" : "hideManage", null);
        return view;
    }
}
