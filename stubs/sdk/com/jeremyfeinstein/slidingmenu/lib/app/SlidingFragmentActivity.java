package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Small working replacement for the SlidingMenu library's activity (no reachable registry serves it): the content
 * and the behind (menu) layout live in one SlidingMenu, so findViewById finds the views of both.
 */
public class SlidingFragmentActivity extends Activity {
	private SlidingMenu slidingMenu;

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}
}
