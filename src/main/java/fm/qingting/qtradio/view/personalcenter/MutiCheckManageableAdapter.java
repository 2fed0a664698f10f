/*
 * Keeps a sorted set of checked row positions plus a manage flag and its indent, and pushes all
 * three into each row view as the list asks for it. Every change to the mode or the checks calls
 * notifyDataSetChanged, so the visible rows are rebuilt with the new state. Callers toggle
 * positions with checkIndex and read them back in order with getCheckList.
 */
package fm.qingting.qtradio.view.personalcenter;

import android.view.View;
import android.view.ViewGroup;

import fm.qingting.framework.adapter.CustomizedAdapter2;
import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.view.IView;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * A list whose rows can show check boxes (manage mode) and be checked one by one. Every row it
 * hands out is told the mode ("showManage" with the indent, or "hideManage") and its
 * "checkState".
 */
public class MutiCheckManageableAdapter extends CustomizedAdapter2 {
    /**
     * Positions are stored, not items, so they only mean something while the rows stay the same;
     * setData and hideManage both clear them.
     */
    private final TreeSet<Integer> checked = new TreeSet<Integer>();
    private boolean manage = false;
    private int manageOffset = 0;

    public MutiCheckManageableAdapter(List<Object> data, IAdapterIViewFactory factory) {
        super(data, factory);
    }

    /**
     * New rows drop the checks of the old ones.
     */
    @Override
    public void setData(List<Object> data) {
        checked.clear();
        super.setData(data);
    }

    public void showManage(int offset) {
        manage = true;
        manageOffset = offset;
        notifyDataSetChanged();
    }

    public void hideManage() {
        manage = false;
        checked.clear();
        notifyDataSetChanged();
    }

    public void checkIndex(int index) {
        // remove returns false when the position was not checked, so one call toggles it: checking
        // position 3 twice leaves it unchecked.
        if (!checked.remove(index)) {
            checked.add(index);
        }
        notifyDataSetChanged();
    }

    public void resetCheck() {
        checked.clear();
        notifyDataSetChanged();
    }

    /**
     * The checked positions in ascending order.
     */
    public Iterator<Integer> getCheckList() {
        return checked.iterator();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Relies on the row's tag being its IView; the mode and check updates below go to that
        // object on every bind.
        IView item = (IView) view.getTag();
        if (manage) {
            item.update("showManage", manageOffset);
        } else {
            item.update("hideManage", null);
        }
        item.update("checkState", checked.contains(position));
        return view;
    }
}
