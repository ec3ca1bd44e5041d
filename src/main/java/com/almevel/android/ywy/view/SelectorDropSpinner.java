/*
 * A drop-down list popup that lets the user pick one string for a TextView. refreshData loads the
 * items, records the target view and shows the popup under it. A click on a row writes that row's
 * text into the target and closes the popup. The item list is one instance, shared with the
 * adapter for the window's whole life.
 */
package com.almevel.android.ywy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.adapter.SpinnerItemAdapter;
import com.almevel.android.ywy.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName(类名): SelectorDropSpinner.java
 * @Description(描述): 下拉选择栏
 */
public class SelectorDropSpinner extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context context;
	private List<String> datas;
	private SpinnerItemAdapter adapter;
	/**
	 * Set by each refreshData call and written to by onItemClick, so the popup must be shown
	 * through refreshData first.
	 */
	private TextView currentParentView;

	public SelectorDropSpinner(Context context) {
		this.context = context;
		datas = new ArrayList<>();
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.view_select_spinner_drop, null);
		ListView lv = (ListView) rootView.findViewById(R.id.lv_spinner_drop);

		lv.setOnItemClickListener(this);
		adapter = new SpinnerItemAdapter(context, datas);
		lv.setAdapter(adapter);

		// This is the initial size only; refreshData recomputes the height from the item count
		// before each show.
		setHeight(DensityUtil.dip2px(context, 140));
		setWidth(DensityUtil.dip2px(context, 160));
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_grey_soiled_bg));
		setOutsideTouchable(true);
		setFocusable(true);
		setContentView(rootView);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentParentView.setText(datas.get(position));
		dismiss();
	}

	/**
	 * Sizes the popup, loads the items and shows it centred under parentView. The x offset is half
	 * the width difference, negated. For example, a 320 px popup under a 200 px view gives xPos
	 * 60, so the popup is shown 60 px left of the view's left edge.
	 */
	public void refreshData(List<String> spinnerItems, TextView parentView) {
		// 弹写高度根据条目的多少自适应
		int count = spinnerItems.size();
		// The row count is held between 4 and 6, and each row takes 35 dp plus 12 dp overall. 2
		// items give 4*35+12 = 152 dp, 5 give 187 dp, and 10 give 6*35+12 = 222 dp.
		if (count < 4) {
			count = 4;
		} else if (count > 6) {
			count = 6;
		}

		setHeight(DensityUtil.dip2px(context, count * 35 + 12));
		setWidth(DensityUtil.dip2px(context, 160));
		currentParentView = parentView;



		//填充数据
		datas.clear();
		// The list is refilled in place, not replaced, so the instance handed to the adapter is
		// the one that changes before notifyDataSetChanged.
		datas.addAll(spinnerItems);
		adapter.notifyDataSetChanged();



		//设置偏移量
		int xPos =(getWidth()/2-parentView.getWidth()/2);
		//设置显示位置
		showAsDropDown(parentView,-xPos, 4);


	}
}
