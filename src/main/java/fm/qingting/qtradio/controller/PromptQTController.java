/*
 * Controller for a screen titled with a fixed app-recommendation label. The constructor builds a
 * top bar with a back-style left item, sets itself as the bar's listener, and attaches a
 * PromptQTView as the main content.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.model.NavigationBarItem;
import fm.qingting.qtradio.view.PromptQTView;
import fm.qingting.qtradio.view.navigation.NaviFaceType;
import fm.qingting.qtradio.view.navigation.NavigationBarTopView;

public class PromptQTController extends ViewController implements
		NavigationBar.INavigationBarListener {

	private PromptQTView mainView;
	private NavigationBarTopView barTempView;

	public PromptQTController(Context context) {
		super(context);
		barTempView = new NavigationBarTopView(context);
		barTempView.setLeftItem(NaviFaceType.BACK);
		barTempView.setTitleItem(new NavigationBarItem("应用推荐"));
		barTempView.setBarListener(this);
		// The bar goes into the inherited topBarView, while barTempView keeps the concrete
		// NavigationBarTopView type.
		topBarView = barTempView;

		mainView = new PromptQTView(context);
		attachView(mainView);
	}

	@Override
	public void onNavigationBarUpdate(NavigationBar navigationBar) {

	}

	@Override
	public void onItemClick(int itemType, NavigationBar navigationBar) {
		// Item type 2 pops the last controller from ControllerManager. All other item types have
		// no effect here, and neither do onBack and bar updates.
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
