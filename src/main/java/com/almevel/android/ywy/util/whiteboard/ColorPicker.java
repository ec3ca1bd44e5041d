/*
 * Dialog that builds a single row of colour swatches in code; tapping one reports that colour to
 * the listener and closes the dialog. The swatch equal to the colour passed in is framed. Sizes
 * are given in dp and converted to pixels, so the row keeps the same physical size across screen
 * densities.
 */
package com.almevel.android.ywy.util.whiteboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.almevel.android.ywy.util.DensityUtil;

/**
 * 画笔颜色选择框：点一个色块即选中该颜色并关闭
 */
public class ColorPicker extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * Six fixed swatch colours. If the initial colour is not among them, no swatch is framed.
	 */
	private static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN,
			Color.BLACK, 0xFFFF9800, 0xFF9C27B0 };

	private int initialColor;
	private String title;
	private OnColorChangedListener listener;

	public ColorPicker(Context context, int color, String title,
			OnColorChangedListener listener) {
		super(context);
		this.initialColor = color;
		this.title = title;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);
		Context context = getContext();
		// 48 dp squares with 6 dp spacing; at density 2 these are 96 px and 12 px.
		int size = DensityUtil.dip2px(context, 48);
		int margin = DensityUtil.dip2px(context, 6);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(margin, margin, margin, margin);
		// color is final so that each click listener keeps its own swatch's value.
		for (final int color : COLORS) {
			View swatch = new View(context);
			GradientDrawable block = new GradientDrawable();
			block.setColor(color);
			block.setCornerRadius(margin);
			// The colour the picker opens at is framed.
			if (color == initialColor) {
				// The frame is half the spacing wide: 6 px at density 2.
				block.setStroke(margin / 2, Color.GRAY);
			}
			swatch.setBackgroundDrawable(block);
			swatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.colorChanged(color);
					}
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,
					size);
			lp.setMargins(margin, margin, margin, margin);
			layout.addView(swatch, lp);
		}
		setContentView(layout);
	}
}
