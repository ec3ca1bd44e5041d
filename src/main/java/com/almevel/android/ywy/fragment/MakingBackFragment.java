/*
 * Shows a paged, selectable list of re-marking tasks from the server, with a child filter fragment
 * that takes turns with the list in the same screen. When the filter reports a result, its values
 * are stored in the query fields and reloadDatas clears the list, resets to page 1 and calls
 * getDatas, which posts a form and appends each returned page. The datas list is shared with the
 * adapter, so every change to it is followed by notifyDataSetChanged. Selection state and whether
 * the filter is showing are reported to the host through SelectAllCallback, which must be set
 * before the view is created because initViews already calls it. Tapping the batch button joins
 * the selected task ids and opens ReadTaskActivity, and the list reloads on return.
 */
package com.almevel.android.ywy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.activity.ReadTaskActivity;
import com.almevel.android.ywy.adapter.MakingBackListAdapter;
import com.almevel.android.ywy.pojo.BaseVO;
import com.almevel.android.ywy.pojo.MakingBackVO;
import com.almevel.android.ywy.pojo.MakingTaskListVO;
import com.almevel.android.ywy.pojo.UserVO;
import com.almevel.android.ywy.util.UICommonUtil;
import com.almevel.android.ywy.util.Util;
import com.almevel.android.ywy.view.PullToRefreshView;
import com.almevel.android.ywy.volley.HttpConst;
import com.almevel.android.ywy.volley.JsonReqeust;
import com.almevel.android.ywy.volley.MyErrorListener;
import com.almevel.android.ywy.volley.MyReponseListener;
import com.almevel.android.ywy.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, filter results, list taps and both pull directions.
 */
public class MakingBackFragment extends Fragment implements View.OnClickListener,
        MakingBackSelectFragment.SelectCallBack, AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private LinearLayout lyt_container;
    private FrameLayout fly_container;

    private TextView tv_tip;
    private PullToRefreshView pullview;
    private ListView lv;

    /**
     * The same list object is handed to the adapter, so rows appear only after
     * notifyDataSetChanged is called.
     */
    private List<MakingBackVO> datas = new ArrayList<MakingBackVO>();
    /**
     * Reported to the host with isShowSelectTab, and reset to false when the fragment becomes
     * visible again while the list is showing.
     */
    private boolean isSelectedAll = false;
    private boolean isShowSelectTab = true;// 是否显示select布局
    /**
     * Sent as the rowsIndex form field.
     */
    private final String PAGE_SIZE = "10";
    /**
     * Pages count from 1; pull-up moves it forward and a failed request moves it back.
     */
    private int pageIndex = 1;
    /**
     * Only results carrying this code trigger a reload in onActivityResult.
     */
    private final int REQUESTCODE = 11;
    private MakingBackSelectFragment selectFragment;

    private MakingBackListAdapter adapter;

    /**
     * The filter fields start empty and are posted unchanged until onSelectResult replaces them.
     */
    private String groupid = "";
    private String gradeKind = "";
    private String scoreWhere = "";
    private String groupmark = "";
    private String questionno = "";
    private String start_date = "";
    private String end_date = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_making_back, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        pullview = (PullToRefreshView) view.findViewById(R.id.pullview);
        lv = (ListView) view.findViewById(R.id.lv_back);
        lyt_container = (LinearLayout) view.findViewById(R.id.lyt_container);
        fly_container = (FrameLayout) view.findViewById(R.id.fly_container);
        view.findViewById(R.id.tv_marking_back).setOnClickListener(this);// 批量回评
        view.findViewById(R.id.tv_select).setOnClickListener(this);// 筛选
        lv.setOnItemClickListener(this);

        pullview.headerRefreshing();
        pullview.setOnHeaderRefreshListener(this);
        pullview.setOnFooterRefreshListener(this);

        // One instance is reused by every replace in showSelectView, so the filter keeps its own
        // state between showings.
        selectFragment = new MakingBackSelectFragment();
        selectFragment.setSelectCallBack(this);

        // 设置提示信息
        String s1 = this.getString(R.string.back_tip1);
        String s2 = this.getString(R.string.back_tip2);
        SpannableStringBuilder style = new SpannableStringBuilder(s1 + s2);
        // The first span covers indices 0 up to s1.length() and the second covers the rest; for
        // example, with s1 of length 4 and s2 of length 6, grey covers 0–4 and orange covers 4–10,
        // with end indices exclusive.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_dark)), 0, s1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), s1.length(), (s1 + s2).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip.setText(style);

        adapter = new MakingBackListAdapter(getActivity(), datas);
        lv.setAdapter(adapter);
        // The filter is shown and the list container hidden at start, so the first load comes from
        // a filter result or a header pull.
        showSelectView(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the stored state to the host each time the fragment resumes.
        callback.showSelectAll(isShowSelectTab, isSelectedAll);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // If the list was showing, selections are dropped and the data refetched; if the filter
        // was showing, only the state is reported.
        if (!hidden) {
            if (!isShowSelectTab) {
                isSelectedAll = false;
                callback.showSelectAll(isShowSelectTab, isSelectedAll);
                reloadDatas();
            }
            callback.showSelectAll(isShowSelectTab, isSelectedAll);
        }
    }

    private void getDatas() {
        UserVO user = MainHolder.instance().getUser();
        // Pull-up is enabled before the request and then corrected from the total page count in
        // the response.
        pullview.setUp(true);

        // A LinkedHashMap keeps the fields in the order they are put.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("examCode", user.getExamCode());
        form.put("subjectId", user.getSubjectId());
        form.put("teacherId", user.getTeacherId());
        form.put("groupid", groupid);
        form.put("gradeKind", gradeKind);
        form.put("scoreWhere", scoreWhere);
        form.put("groupmark", groupmark);
        form.put("questionno", questionno);
        form.put("start_date", start_date);
        form.put("end_date", end_date);
        form.put("dbuser", user.getDbuser());
        form.put("dbpw", user.getDbpwd());
        form.put("pageIndex", pageIndex + "");
        form.put("rowsIndex", PAGE_SIZE);

        JsonReqeust request = new JsonReqeust(HttpConst.SCOREREREADINFO, form,
                new TypeToken<MakingTaskListVO<MakingBackVO>>() {
                }.getType(), new MyReponseListener() {
            @Override
            public void onResponse(BaseVO response) {
                // The indicators are stopped before the response check, so they stop even when
                // onMyResponse rejects the response.
                completeRefresh();
                if (super.onMyResponse(response)) {
                    MakingTaskListVO<MakingBackVO> listVO = (MakingTaskListVO<MakingBackVO>) response;
                    List<MakingBackVO> makingBackVOList = listVO.getDataList();
                    // An empty page shows a toast and appends nothing, but the pull-up flag is
                    // still set from the total page count below.
                    if (null == makingBackVOList || makingBackVOList.size() == 0) {
                        UICommonUtil.showToast(getActivity(), "没有数据");
                    } else {
                        datas.addAll(makingBackVOList);
                        adapter.notifyDataSetChanged();
                    }
                    // For example, pageIndex 2 with totalPage 3 keeps pull-up on, while pageIndex
                    // 3 turns it off.
                    if (pageIndex < listVO.getTotalPage()) {
                        pullview.setUp(true);
                    } else {
                        pullview.setUp(false);
                    }
                }
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                completeRefresh();
                // Page 1 is never decremented, so pageIndex stays at least 1.
                if (pageIndex > 1) {
                    pageIndex--;// the next pull-up asks for the failed page again
                }
            }
        }, true);
        // Reads from the cache only when there is no network connection.
        request
                .setIsGetDataFromCache(Util.isConnectNet(MainHolder.instance().getBaseActivity()) ? false : true);
        MyVolley.addToRequestQueue(request, "");
    }

    /**
     * Dereferenced without a null check in onResume, onHiddenChanged, showSelectAllView and
     * showSelectView.
     */
    private SelectAllCallback callback;

    public void setSelectCallBack(SelectAllCallback callback) {
        this.callback = callback;
    }

    public interface SelectAllCallback {
        void showSelectAll(boolean showSelectTab, boolean isSelectedAll);
    }

    // 全选操作
    public void showSelectAllView(String selectText) {
        // Only the exact text "全选" selects every item; any other text, null included, clears every
        // item.
        if ("全选".equals(selectText)) {
            isSelectedAll = true;
        } else {
            isSelectedAll = false;
        }
        for (MakingBackVO itemVO : datas) {
            itemVO.setSelected(isSelectedAll);
        }
        adapter.notifyDataSetChanged();
        callback.showSelectAll(isShowSelectTab, isSelectedAll);
    }

    // select后获得选中item的id值
    private String getSelectTaskIds() {
        // For example, selected ids 12 and 15 build "12,15,", and the trailing comma is cut to
        // give "12,15"; with nothing selected the result is "".
        int len = datas.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            MakingBackVO itemVO = datas.get(i);
            if (itemVO.isSelected()) {
                sb.append(itemVO.getTaskflowid()).append(",");
            }
        }
        String taskflowIds = sb.toString();
        if (taskflowIds.endsWith(",")) {
            taskflowIds = taskflowIds.substring(0, taskflowIds.length() - 1);
        }
        return taskflowIds;
    }

    private void showSelectView(boolean isShowSelect) {
        this.isShowSelectTab = isShowSelect;
        callback.showSelectAll(isShowSelectTab, isSelectedAll);
        // Both branches replace the container with the same fragment and differ only in show or
        // hide and in list visibility.
        if (isShowSelect) {
            lyt_container.setVisibility(View.GONE);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fly_container, selectFragment);
            ft.show(selectFragment);
            ft.commit();
        } else {
            lyt_container.setVisibility(View.VISIBLE);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fly_container, selectFragment);
            ft.hide(selectFragment);
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_marking_back:
                String taskIds = getSelectTaskIds();
                // An empty id string means no item is selected, so a toast is shown instead of
                // opening the activity.
                if (!TextUtils.isEmpty(taskIds)) {
                    Intent intent = new Intent(getActivity(), ReadTaskActivity.class);
                    intent.putExtra("groupid", groupid);
                    intent.putExtra("gradeKind", gradeKind);
                    intent.putExtra("taskflowid", taskIds);
                    // The flag tells ReadTaskActivity to open in batch re-marking mode.
                    intent.putExtra("flag", ReadTaskActivity.BACK_TASK);
                    startActivityForResult(intent, REQUESTCODE);
                } else {
                    UICommonUtil.showToast(getActivity(), "请选择题组!");
                }
                break;
            case R.id.tv_select:
                showSelectView(true);// 显示select布局
                break;
        }
    }

    private void reloadDatas() {
        // The list is emptied and redrawn before the page reset and fetch, so old rows vanish at
        // once and the new first page is appended to an empty list.
        datas.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        getDatas();
    }

    @Override
    public void onSelectBack() {// 隐藏select布局
        showSelectView(false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        reloadDatas();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page is advanced before the request; the error listener steps it back so the same
        // page is asked for next time.
        pageIndex++;
        getDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes datas directly because the adapter is backed by this same list.
        MakingBackVO itemVO = datas.get(position);
        itemVO.setSelected(itemVO.isSelected() ? false : true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Both indicators are ended because either kind of pull may have started the request.
     */
    private void completeRefresh() {
        pullview.onFooterRefreshComplete();
        pullview.onHeaderRefreshComplete();
    }

    @Override
    public void onSelectResult(String startTime, String endTime, String groupId, String model,
                               String question_no, String conditions, String score) {
        // 根据条件设置各值
        groupid = groupId;
        // The filter's model value is used as gradeKind, conditions as scoreWhere and score as
        // groupmark.
        gradeKind = model;
        scoreWhere = conditions;
        questionno = question_no;
        start_date = startTime;
        end_date = endTime;
        groupmark = score;

        // Prints the active filter to standard output for debugging.
        System.out.println("groupid=" + groupid + ", gradeKind=" + gradeKind + ", scoreWhere=" + scoreWhere
                + ", groupmark=" + groupmark + ", questionno=" + questionno + ", start_date=" + start_date + ", end_date="
                + end_date);
        // 根据条件刷新数据
        reloadDatas();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from ReadTaskActivity with this request
        // code reloads the list.
        if (requestCode == REQUESTCODE) {
            // 批量回评完成后刷新任务列表
            reloadDatas();
        }
    }
}
