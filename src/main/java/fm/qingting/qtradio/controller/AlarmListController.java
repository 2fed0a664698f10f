/*
 * Shows the alarm list kept in the personal-center AlarmInfoNode and edits it in place. View
 * events toggle or delete an alarm by its row index and save the node at once. The bar's right
 * item flips the view between normal and manage mode. The view always gets a fresh copy of
 * mLstAlarms, so it has to be re-sent after any change that shifts the rows.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.model.NavigationBarItem;
import fm.qingting.qtradio.model.AlarmInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.view.navigation.NaviFaceType;
import fm.qingting.qtradio.view.navigation.NavigationBarTopView;
import fm.qingting.qtradio.view.personalcenter.clock.AlarmListView;

import java.util.ArrayList;

/**
 * The alarms: a row's switch turns its alarm on or off, the right item switches the manage mode
 * (delete), the footer button opens the add-alarm screen. Every change is saved.
 */
public class AlarmListController extends ViewController implements
		NavigationBar.INavigationBarListener {

	private NavigationBarTopView barTempView;
	private AlarmListView mainView;
	/**
	 * Which face the right item shows: false for EDIT, true for CONFIRM; each click flips it.
	 */
	private boolean manage = false;

	public AlarmListController(Context context) {
		super(context);
		controllerName = "alarmlist";
		barTempView = new NavigationBarTopView(context);
		barTempView.setLeftItem(NaviFaceType.BACK);
		barTempView.setRightItem(NaviFaceType.EDIT);
		barTempView.setTitleItem(new NavigationBarItem("闹钟"));
		barTempView.setBarListener(this);
		topBarView = barTempView;
		mainView = new AlarmListView(context);
		attachView(mainView);
		mainView.update("setData", new ArrayList<Object>(alarms().mLstAlarms));
	}

	private AlarmInfoNode alarms() {
		return InfoManager.getInstance().root().mPersonalCenterNode.alarmInfoNode;
	}

	@Override
	protected void onViewEvent(Object sender, String event, Object param) {
		if (event.equalsIgnoreCase("openAlarm") || event.equalsIgnoreCase("closeAlarm")) {
			// param is the row index into mLstAlarms; openAlarm sets isAvailable to true and
			// closeAlarm to false, and the list is not re-sent because the rows keep their places.
			alarms().mLstAlarms.get((Integer) param).isAvailable = event.equalsIgnoreCase("openAlarm");
			alarms().saveToDB();
		} else if (event.equalsIgnoreCase("deleteAlarm")) {
			// intValue() selects List.remove(int), which removes by index; a bare Integer would
			// call remove(Object) and remove nothing.
			alarms().mLstAlarms.remove(((Integer) param).intValue());
			alarms().saveToDB();
			// Re-sent because the rows after the removed one move up by one, e.g. deleting index 1
			// of three alarms leaves indices 0 and 1.
			mainView.update("setData", new ArrayList<Object>(alarms().mLstAlarms));
		} else if (event.equalsIgnoreCase("addAlarm")) {
			ControllerManager.getInstance().redirectToAddAlarmView(null);
		}
	}

	@Override
	public void onNavigationBarUpdate(NavigationBar navigationBar) {
	}

	@Override
	public void onItemClick(int itemType, NavigationBar navigationBar) {
		// Item type 2 pops this screen; type 3 toggles manage mode.
		if (itemType == 2) {
			ControllerManager.getInstance().popLastController();
		} else if (itemType == 3) {
			manage = !manage;
			mainView.update(manage ? "showManage" : "hideManage", null);
			barTempView.setRightItem(manage ? NaviFaceType.CONFIRM : NaviFaceType.EDIT);
		}
	}

	@Override
	public void onBack(NavigationBar navigationBar) {
	}

	@Override
	public void controllerDidPopped() {
		mainView.close(false);
		super.controllerDidPopped();
	}
}
