/*
 * Boots the app. onCreate starts configuration, the InfoManager, location and NotificationService,
 * then shows LaunchView. Two seconds later showMain swaps in SimpleMainView, with this activity as
 * the view's event handler. Key events and the main view's quit and download events come back
 * here. onDestroy cancels a swap that has not run yet and destroys the main view.
 */
package com.jalrovio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.qtradio.logger.ConfigHelper;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.SharedCfg;
import fm.qingting.qtradio.view.LaunchView;
import fm.qingting.qtradio.view.SimpleMainView;

/**
 * The program's start: sets the theme before any view is built, starts InfoManager, shows the
 * launch screen and then the main view, whose events it handles.
 */
public class MainActivity extends Activity implements IEventHandler {
	/**
	 * Bound to the main looper, so showMain runs on the UI thread. onDestroy removes a still
	 * pending showMain so it cannot reach a destroyed activity.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Null until showMain has run, which dispatchKeyEvent and onDestroy both check.
	 */
	private SimpleMainView mainView;

	private final Runnable showMain = new Runnable() {
		@Override
		public void run() {
			mainView = new SimpleMainView(MainActivity.this);
			mainView.setEventHandler(MainActivity.this);
			setContentView(mainView);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setThemeName("jalrovio");
		ConfigHelper.init(this);
		SharedCfg.getInstance(this).countAppStart();
		InfoManager.getInstance().setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		InfoManager.getInstance().startMain(this);
		InfoManager.getInstance().startLocate();
		startService(new Intent(this, NotificationService.class));
		InfoManager.getInstance().initInfoTreeFromDB();
		InfoManager.getInstance().initInfoTree();
		setContentView(new LaunchView(this));
		// The launch view stays for 2000 ms, after which showMain replaces it.
		handler.postDelayed(showMain, 2000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// No view holds the focus in touch mode, so the keys are handed to the main view here.
		if (mainView != null && mainView.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onEvent(Object sender, String type, Object param) {
		// Type matching ignores case, so "Quit" also counts. Both quit types end the same way:
		// InfoManager is reset, then the activity finishes.
		if (type.equalsIgnoreCase("quit") || type.equalsIgnoreCase("immediateQuit")) {
			InfoManager.getInstance().reset();
			finish();
		} else if (type.equalsIgnoreCase("downloadQTApp")) {
			// The link comes from the config key app_url and opens in whatever app handles
			// ACTION_VIEW for it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigHelper.get("app_url"))));
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(showMain);
		if (mainView != null) {
			mainView.destroy();
		}
		super.onDestroy();
	}
}
