/*
 * Collects view helpers for giving a view focus, fixing a ListView's height to the sum of its
 * items, and playing a fade-and-slide notice on a TextView. textViewAnimation keeps the measured
 * height and both slide animations in static fields, and each call overwrites them.
 */
package net.kk.finddoctor.doctor.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ViewUtils {
	public static void focusView(View tempView) {
		tempView.setFocusable(true);
		tempView.setFocusableInTouchMode(true);
		tempView.requestFocus();
	}

	/**
	 * listview内每个item高度有差异，解决ScrollView嵌套listview只显示一行问题 需要在设置listview的的adapter的代码后面调用此方法
	 * 
	 * @param listView 需要设置高度的listview
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			
			// Passing null as convertView makes the adapter build a new view for every item, so
			// cost grows with the item count.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// listview的实际高度是各item高度与分割线高度的和
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between items, hence count-1: three 100px items with a 2px divider
		// give 304px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public static int refresh_Textview_Height;
	private static TranslateAnimation translateAnimation;
	private static TranslateAnimation translateAnimation2;
	
	public static void textViewAnimation(final TextView tv, final String text, final int status) {
		tv.setVisibility(View.VISIBLE);

		ViewTreeObserver viewTreeObserver = tv.getViewTreeObserver();
		// This listener only fires on a later layout pass, once; the offsets below therefore use
		// this view's height measured here.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				refresh_Textview_Height = tv.getMeasuredHeight(); // 高度
				tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// Measuring here gives a height at once, because the layout listener above has not run yet
		// when the slide offsets are built.
		tv.measure(0, 0);
		refresh_Textview_Height = tv.getMeasuredHeight();

		AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
		// 透明度动画效果
		alphaAnimation2.setDuration(1000);
		// The fade-out waits 2500 ms, so the text fades in over 0-1000 ms, holds, then fades out
		// over 2500-3500 ms.
		alphaAnimation2.setStartOffset(2500);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		// 透明度动画效果
		alphaAnimation.setDuration(1000);

		AnimationSet animationSet = new AnimationSet(true);

		// Status 0 slides in from one text height above and leaves upward; any other value uses
		// one height below. With a 60px height, the text starts 60px down and moves back there at
		// the end.
		if (status == 0) {
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, -refresh_Textview_Height, 0.0f);
			translateAnimation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -refresh_Textview_Height);
		} else {
			translateAnimation = new TranslateAnimation(0.0f, 0.0f, refresh_Textview_Height, 0.0f);
			translateAnimation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, refresh_Textview_Height);
		}
		translateAnimation.setDuration(1000);

		translateAnimation2.setStartOffset(2500);
		translateAnimation2.setDuration(1000);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(alphaAnimation2);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(translateAnimation2);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				LogUtils.logErro("kktest", refresh_Textview_Height+"...........");
				// The text is set only when the set starts, so it changes as the notice appears.
				tv.setText(text);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv.setVisibility(View.GONE);
			}
		});
		// setAnimation does not start the animation itself. The animation runs once the view is
		// next drawn, and onAnimationEnd then hides the view.
		tv.setAnimation(animationSet);

	}
}
