package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Small working replacement for the SlidingMenu library (no reachable registry serves it): the menu (behind) view
 * stands at the left of the content, hidden until toggle() shows it, then as wide as the screen less the behind
 * offset; while it shows, the main view is laid over the content, faded by the fade degree.
 */
public class SlidingMenu extends LinearLayout {
	public static final int LEFT = 0;
	private View menu, mainView;
	private int mode = LEFT, behindOffset;
	private float fadeDegree, behindScrollScale;
	private boolean fadeEnabled;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setMenu(View view) {
		menu = view;
		view.setVisibility(GONE);
		addView(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setMainView(View view) {
		mainView = view;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		boolean show = !isMenuShowing();
		menu.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		menu.setVisibility(show ? VISIBLE : GONE);
		if (mainView != null && fadeEnabled) {
			mainView.setAlpha(fadeDegree);
			mainView.setVisibility(show ? VISIBLE : GONE);
		}
		requestLayout();
	}
}
