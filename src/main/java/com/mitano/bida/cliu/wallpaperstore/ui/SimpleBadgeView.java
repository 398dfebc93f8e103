/*
 * A TextView badge drawn over another view. The constructor swaps the target for a FrameLayout
 * that holds the target and then the badge, so the badge sits on top. Position and margin edit the
 * badge's FrameLayout params, and show and hide toggle its visibility.
 */
package com.mitano.bida.cliu.wallpaperstore.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 叠在目标控件上的角标
 */
public class SimpleBadgeView extends TextView {
	/**
	 * Indexed by setBadgePosition; indexes 0 and 5 both center the badge.
	 */
	private static final int[] POSITIONS = {Gravity.CENTER, Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP,
			Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM, Gravity.CENTER};

	public SimpleBadgeView(Context context, View target, int id) {
		super(context);
		setId(id);
		// The target must already have a parent. The new container takes the target's slot index
		// and layout params.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		FrameLayout container = new FrameLayout(context);
		parent.removeView(target);
		parent.addView(container, index, target.getLayoutParams());
		container.addView(target);
		// Added after the target, so it is drawn above it.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private FrameLayout.LayoutParams getBadgeParams() {
		return (FrameLayout.LayoutParams) getLayoutParams();
	}

	/**
	 * 1 左上，2 右上，3 左下，4 右下，5 居中
	 */
	public void setBadgePosition(int position) {
		// Values outside 0 to 5 throw ArrayIndexOutOfBoundsException.
		getBadgeParams().gravity = POSITIONS[position];
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		getBadgeParams().setMargins(horizontal, vertical, horizontal, vertical);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
