/*
 * Layout that shows or hides its content child each time its handle child is tapped, fading in or
 * out. The open flag, taken from the content's visibility after inflation, is the state each tap
 * flips. When hiding with animation, the content is set to GONE only after the fade ends.
 */
package com.almevel.android.ywy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.almevel.android.ywy.R;

/**
 * 可收起的侧栏：点把手（panelHandle）显示或隐藏内容（panelContent）
 */
public class Panel extends LinearLayout {

	private static final int DURATION = 200;

	private View handle;
	private View content;
	private boolean open = true;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		// The inflated layout must contain panelHandle and panelContent; the starting state
		// follows the visibility the layout gives the content.
		open = content.getVisibility() == View.VISIBLE;
		handle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOpen(!open, true);
			}
		});
	}

	/**
	 * 显示或隐藏内容，animate 时淡入淡出
	 */
	public void setOpen(boolean open, boolean animate) {
		// Asking for the current state does nothing, so repeated calls never restart a fade.
		if (this.open == open) {
			return;
		}
		this.open = open;
		// Stops any running fade first, so reopening during a fade-out starts from a clean state.
		content.clearAnimation();
		if (open) {
			content.setVisibility(View.VISIBLE);
			if (animate) {
				Animation in = new AlphaAnimation(0f, 1f);
				in.setDuration(DURATION);
				content.startAnimation(in);
			}
		} else if (animate) {
			Animation out = new AlphaAnimation(1f, 0f);
			out.setDuration(DURATION);
			out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Opened again while fading out: stays shown.
					if (!Panel.this.open) {
						content.setVisibility(View.GONE);
					}
				}
			});
			content.startAnimation(out);
		} else {
			content.setVisibility(View.GONE);
		}
	}
}
