package com.cynovia.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnomex.kittypong.R;

/**
 * The loading overlay: a dim cover over the screen rect, the turning loading image in the box
 * rect and the loading text in the text rect. It stays attached; stop empties and hides it.
 */
public class LoadingLayout extends FrameLayout {

	public LoadingLayout(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void start(Activity activity, int x, int y, int width, int height, int boxX, int boxY, int boxWidth, int boxHeight,
			int textX, int textY, int textWidth, int textHeight) {
		removeAllViews();
		View cover = new View(activity);
		cover.setBackgroundColor(0x99000000);
		// The cover takes the touches, so the game under it gets none while loading.
		cover.setClickable(true);
		addView(cover, at(x, y, width, height));

		ImageView box = new ImageView(activity);
		box.setImageResource(R.drawable.loading_rotate);
		addView(box, at(boxX, boxY, boxWidth, boxHeight));
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(1000);
		turn.setRepeatCount(Animation.INFINITE);
		turn.setInterpolator(new LinearInterpolator());
		box.startAnimation(turn);

		ImageView text = new ImageView(activity);
		text.setImageResource(R.drawable.loading_txt);
		addView(text, at(textX, textY, textWidth, textHeight));
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void stop() {
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).clearAnimation();
		removeAllViews();
		setVisibility(View.GONE);
	}

	private static LayoutParams at(int x, int y, int width, int height) {
		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		return params;
	}
}
