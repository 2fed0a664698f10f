/*
 * A channel list adapter that remembers which position shows the headset hint and redraws the list
 * when that changes.
 */
package fm.qingting.qtradio.model;

import fm.qingting.framework.adapter.CustomizedAdapter2;
import fm.qingting.framework.adapter.IAdapterIViewFactory;

import java.util.List;

/**
 * The channels of a category.
 */
public class ChannelCategoryAdapter extends CustomizedAdapter2 {
    /** the row that needs the headset (the FM row); no row in this tree draws it */
    private int headSetPosition = -1;

    public ChannelCategoryAdapter(List<Object> data, IAdapterIViewFactory factory) {
        super(data, factory);
    }

    public void showHeadSet(int position) {
        // -1 marks no row; the position is not checked against the data size.
        headSetPosition = position;
        notifyDataSetChanged();
    }
}
