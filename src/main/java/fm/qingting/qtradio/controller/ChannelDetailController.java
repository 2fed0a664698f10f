/*
 * Shows one channel's detail view under a bar with only a back item. ControllerManager passes the
 * channel through config before pushing, and the view later reports the title to show through a
 * resetNavi event.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.model.NavigationBarItem;
import fm.qingting.qtradio.view.navigation.NaviFaceType;
import fm.qingting.qtradio.view.navigation.NavigationBarTopView;
import fm.qingting.qtradio.view.virtualchannels.ChannelDetailView;

/**
 * A virtual channel's or novel's program list, titled with the name the view reports.
 */
public class ChannelDetailController extends ViewController implements
		NavigationBar.INavigationBarListener {

	private NavigationBarTopView barTempView;
	private ChannelDetailView mainView;

	public ChannelDetailController(Context context) {
		super(context);
		controllerName = "channeldetail";
		barTempView = new NavigationBarTopView(context);
		barTempView.setLeftItem(NaviFaceType.BACK);
		barTempView.setBarListener(this);
		topBarView = barTempView;
		mainView = new ChannelDetailView(context);
		attachView(mainView);
	}

	@Override
	public void config(String type, Object param) {
		// Only setData is forwarded to the view; other config types are ignored.
		if (type.equalsIgnoreCase("setData")) {
			mainView.update("setData", param);
		}
	}

	@Override
	protected void onViewEvent(Object sender, String type, Object param) {
		if (type.equalsIgnoreCase("resetNavi")) {
			// param must be the title String; the title item is replaced on each event.
			barTempView.setTitleItem(new NavigationBarItem((String) param));
		}
	}

	@Override
	public void onNavigationBarUpdate(NavigationBar navigationBar) {
	}

	@Override
	public void onItemClick(int itemType, NavigationBar navigationBar) {
		if (itemType == 2) {
			ControllerManager.getInstance().popLastController();
		}
	}

	@Override
	public void onBack(NavigationBar navigationBar) {
	}

	@Override
	public void controllerDidPopped() {
		// The view is closed before the framework's own pop handling runs.
		mainView.close(false);
		super.controllerDidPopped();
	}
}
