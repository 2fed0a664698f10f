/*
 * Shows the alarms as a scrolling list whose rows are AlarmItemView instances made by the
 * adapter's factory, with a single-button footer for adding an alarm. Callers drive it through
 * update(): "setData" fills the adapter, and the other ids refresh the list or toggle the
 * adapter's manage mode. Events from rows and from the footer button arrive in onEvent and are
 * passed upward as action events.
 */
package fm.qingting.qtradio.view.personalcenter.clock;

import android.content.Context;

import com.jalrovio.R;

import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.adapter.ItemParam;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ListViewImpl;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.AlarmAdapter;
import fm.qingting.qtradio.view.BottomOneBtnView;

import java.util.ArrayList;
import java.util.List;

public class AlarmListView extends ListViewImpl implements IEventHandler {
    private AlarmAdapter adapter;
    private IAdapterIViewFactory factory;
    private BottomOneBtnView btnView;

    public AlarmListView(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getBackgroundColor());
        // The list's hash code is read once here and passed to every row the factory creates.
        int hash = this.hashCode();
        factory=new IAdapterIViewFactory() {
            @Override
            public IView createView(int type) {
                return new AlarmItemView(getContext(),hash);
            }
        };
        // The adapter starts with an empty list, so no rows appear until "setData" is sent.
        adapter = new AlarmAdapter(new ArrayList(), factory);
        setVerticalFadingEdgeEnabled(false);
        setCacheColorHint(0);
        setVerticalScrollBarEnabled(false);
        setDivider(getResources().getDrawable(R.drawable.seperateline));
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        setSelector(android.R.color.transparent);
        // Row callbacks raised by the adapter come back to onEvent through this handler.
        adapter.setEventHandler(this);
        btnView = new BottomOneBtnView(context);
        btnView.update("setRightText", "添加闹钟");
        btnView.update("setBgColor", ThemeManager.getBackgroundColor());
        btnView.setEventHandler(this);
        // The footer is added before setAdapter, which older Android ListView versions require for
        // footer views.
        addFooterView(btnView);
        setAdapter(adapter);
    }

    @Override
    public void update(String id, Object object) {
        // Ids are matched case-insensitively and unknown ids are ignored; "setData" casts its
        // object to List, so any other type throws ClassCastException.
        if (id.equalsIgnoreCase("setData")) {
            adapter.setData(((List) object));
        } else if (id.equalsIgnoreCase("refreshList")) {
            adapter.notifyDataSetChanged();
        }else if(id.equalsIgnoreCase("showManage")){
            adapter.showManage();
        }else if(id.equalsIgnoreCase("hideManage")){
            adapter.hideManage();
        }
    }

    @Override
    public void onEvent(Object sender, String type, Object param) {
        if (type.equalsIgnoreCase("itemCallback")) {
            ItemParam item = (ItemParam) param;
            // The item's type becomes the action name, with the row position as its parameter.
            dispatchActionEvent(item.type, item.position);
        } else if (type.equalsIgnoreCase("buttonClicked")) {
            dispatchActionEvent("addAlarm", param);
        }
    }

    @Override
    public void close(boolean gc) {
        // Releases the bitmaps cached under this view before the base class closes it.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(gc);
    }
}
