package com.jalrovio;

import android.app.Activity;
import android.os.Bundle;

import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.view.LaunchView;

/**
 * The program's start: sets the theme before any view is built and shows the launch screen.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setThemeName("jalrovio");
		setContentView(new LaunchView(this));
	}
}
