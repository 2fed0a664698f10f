/*
 * List adapter for program rows that builds each row through the given view factory and also holds
 * a start position recorded by setFirstIndex.
 */
package fm.qingting.qtradio.model;

import fm.qingting.framework.adapter.CustomizedAdapter2;
import fm.qingting.framework.adapter.IAdapterIViewFactory;

import java.util.List;

/**
 * The programs of a channel or album.
 */
public class VirtualChannelAdapter extends CustomizedAdapter2 {
    /** the position the list starts from once loaded, -1 while nothing is; no row reads it */
    private int firstIndex = -1;

    public VirtualChannelAdapter(List<Object> data, IAdapterIViewFactory factory) {
        super(data, factory);
    }

    public void setFirstIndex(int index) {
        firstIndex = index;
    }
}
