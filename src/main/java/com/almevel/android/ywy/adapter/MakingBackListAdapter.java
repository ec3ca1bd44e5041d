/*
 * Binds a list of MakingBackVO records to rows of item_making_back, each showing a checked or
 * unchecked image, task flow id, question numbers, score, full score and reader date. The list is
 * held by reference, so its owner changes it in place and calls notifyDataSetChanged to redraw,
 * while getView reuses recycled rows through a ViewHolder stored in each row's tag.
 */
package com.almevel.android.ywy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.pojo.MakingBackVO;

import java.util.List;

public class MakingBackListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Same list object the caller passed in, not a copy; if it is null, getCount reports 0 rows.
     */
    private List<MakingBackVO> datas;
    private LayoutInflater inflater;
    /**
     * Scratch holder that each getView call reassigns, so it carries nothing from one row to the
     * next.
     */
    private ViewHolder viewHolder;


    public MakingBackListAdapter(Context context, List<MakingBackVO> datas) {
        super();
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public MakingBackVO getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are looked up once and cached in its tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_making_back, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            viewHolder.tv_taskId = (TextView) convertView.findViewById(R.id.tv_taskId);
            viewHolder.tv_itemId = (TextView) convertView.findViewById(R.id.tv_itemId);
            viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.tv_fullMark = (TextView) convertView.findViewById(R.id.tv_fullMark);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MakingBackVO itemVO = datas.get(position);
        // Both branches are needed because a recycled row still shows the image of the row it last
        // displayed.
        if (itemVO.isSelected()) {
            viewHolder.iv_selected.setImageResource(R.drawable.back_select_checked);
        } else {
            viewHolder.iv_selected.setImageResource(R.drawable.back_select_unchecked);
        }
        viewHolder.tv_taskId.setText(itemVO.getTaskflowid());
        viewHolder.tv_itemId.setText(itemVO.getQuestionnos());
        String score = itemVO.getGrademarks();
        // A score with no leading digit gets a zero in front, e.g. ".5" is shown as "0.5".
        if (score.startsWith(".")) {
            viewHolder.tv_score.setText("0" + score);
        } else {
            viewHolder.tv_score.setText(itemVO.getGrademarks());
        }

        viewHolder.tv_fullMark.setText(itemVO.getFullscores());
        viewHolder.tv_time.setText(itemVO.getReader_date());

        return convertView;
    }

    class ViewHolder {
        ImageView iv_selected;
        TextView tv_taskId;
        TextView tv_itemId;
        TextView tv_score;
        TextView tv_fullMark;
        TextView tv_time;
    }

}
