/*
 * A popup around a TimeView with confirm and cancel buttons. Confirm reads the wheels' time
 * string, passes it to the callback with the request type given at construction, then dismisses.
 * Cancel only dismisses. The type lets one callback serve several fields that open this popup.
 */
package com.almevel.android.ywy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.util.DensityUtil;

/**
 * @ClassName(类名): TimeSelectorPopWindow.java
 * @Description(描述): 时间选择新视图
 */
public class TimeSelectorPopWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private TimeSelectCallBack callback;
    private TimeView timeView;
    /**
     * Returned unchanged with each confirmed time, so the caller can tell which request the time
     * answers.
     */
    private int requestType;

    public interface TimeSelectCallBack {
        void timeSelected(String time, int type);
    }

    public TimeSelectorPopWindow(Context context, TimeSelectCallBack callBack, int type) {
        this.context = context;
        this.callback = callBack;
        this.requestType = type;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_select_time, null);
        rootView.findViewById(R.id.time_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.time_cancel).setOnClickListener(this);
        timeView = (TimeView) rootView.findViewById(R.id.time_view);

        setWidth(DensityUtil.dip2px(context, 500));
        setHeight(DensityUtil.dip2px(context, 310));
        setContentView(rootView);
        setFocusable(true); //设置PopupWindow可获得焦点
        // Applies the size, content and focus settings just made to the window.
        update();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_confirm:
                // The callback runs before dismiss and reads the wheels as the user left them.
                callback.timeSelected(timeView.getTime(), requestType);
                dismiss();
                break;

            case R.id.time_cancel:
                dismiss();
                break;
        }
    }
}
