/*
 * Controller for a placeholder screen. The one-argument constructor builds a top bar with a
 * back-style left item and a title, sets itself as the bar's listener, and attaches a DummyView as
 * its main view. The boolean constructor only calls the superclass constructor. The entry, type
 * and alarm setters have empty bodies.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.model.NavigationBarItem;
import fm.qingting.qtradio.model.BroadcasterNode;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.view.DummyView;
import fm.qingting.qtradio.view.navigation.NaviFaceType;
import fm.qingting.qtradio.view.navigation.NavigationBarTopView;

public class DummyController extends ViewController implements
		NavigationBar.INavigationBarListener {


	private DummyView mainView;
	private NavigationBarTopView barTempView;

	public DummyController(Context context) {
		super(context);
		barTempView = new NavigationBarTopView(context);
		barTempView.setLeftItem(NaviFaceType.BACK);
		barTempView.setTitleItem(new NavigationBarItem("闻太师"));
		barTempView.setBarListener(this);
		// The bar is stored in the inherited topBarView, while barTempView keeps its concrete
		// type.
		topBarView = barTempView;
		mainView = new DummyView(context);
		attachView(mainView);
	}

	public DummyController(Context context, Boolean tmp) {
		super(context);
	}

	public void setEntry(boolean isfromNextMain) {

	}

	public void setEntry() {

	}

	public void setFromType(String type) {

	}

	public void addAlarmByRingtone(BroadcasterNode broadcaster, Node channelNode) {

	}

	@Override
	public void onNavigationBarUpdate(NavigationBar navigationBar) {
		
	}

	@Override
	public void onItemClick(int itemType, NavigationBar navigationBar) {
		// Only item type 2 has an effect: it pops the last controller from ControllerManager.
		// Every other type is ignored, as are onBack and bar updates.
		switch (itemType) {
		case 2:
			ControllerManager.getInstance().popLastController();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBack(NavigationBar navigationBar) {
		
	}

}
