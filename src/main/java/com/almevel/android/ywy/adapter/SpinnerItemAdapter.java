/*
 * Feeds a spinner from a list of strings, showing each string in one inflated item row and reusing
 * rows the spinner hands back.
 */
package com.almevel.android.ywy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.ywy.R;

import java.util.List;

/**
 * 下拉选择栏的条目
 */
public class SpinnerItemAdapter extends BaseAdapter {

    private Context context;
    private List<String> datas;

    /**
     * The list is kept by reference, so later changes to it show once the adapter is told the data
     * changed.
     */
    public SpinnerItemAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the item layout, so only a null one is inflated; the text
        // is set either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_spinner_item)).setText(datas.get(position));
        return convertView;
    }
}
