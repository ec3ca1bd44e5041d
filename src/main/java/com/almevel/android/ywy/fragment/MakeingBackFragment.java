/*
 * Lets the user filter records, page through the matches in a pull-to-refresh list, tick some of
 * them and open ReadTaskActivity in back-task mode for the ticked task flow ids. A child
 * MakingBackSelectFragment collects the filter. Its onSelectResult callback stores the filter
 * fields and reloads, and its onSelectBack callback hides it to reveal the list. getDatas posts
 * the stored filter, the user's exam, subject, teacher and database fields and the current page to
 * the server, then appends the rows to datas, a list the adapter shares by reference. Reloads
 * happen after a new filter, a header pull, returning from ReadTaskActivity, or the fragment
 * becoming visible again while the list is the shown view.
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
import android.widget.ImageView;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 批改回退
 */
public class MakeingBackFragment extends Fragment implements View.OnClickListener,
        MakingBackSelectFragment.SelectCallBack, AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private MakingBackSelectFragment selectFragment;
    private LinearLayout lyt_back;
    private PullToRefreshView pullview;
    private TextView tv_tip;
    private MakingBackListAdapter adapter;
    private ListView lv;
    private FrameLayout fly_container;

    /**
     * Shared with the adapter, so it is changed in place (cleared, appended) and never replaced; a
     * new list would leave the adapter showing the old one.
     */
    private List<MakingBackVO> datas = new ArrayList<MakingBackVO>();

    private ImageView iv_selected;
    /**
     * Toggled only by the header check image; when true, clicking the image clears every row's
     * flag on the next toggle.
     */
    private boolean isSelectedAll = false;
    /**
     * Tracks whether the filter child is showing, so onHiddenChanged reloads only when the list is
     * the visible view.
     */
    private boolean isShowSelectTab = true;


    /**
     * Sent as rowsIndex in every request.
     */
    private final String PAGE_SIZE = "10";
    /**
     * 1-based page last requested; onFooterRefresh increments it, reloadDatas resets it to 1, and
     * a failed request rolls it back.
     */
    private int pageIndex = 1;

    private final int REQUESTCODE = 11;

    // 选择结果
    private String groupid = "";
    /**
     * Filter values set by onSelectResult and sent with every getDatas request; they start empty
     * until a filter has been chosen.
     */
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
        lyt_back = (LinearLayout) view.findViewById(R.id.lyt_back);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        pullview = (PullToRefreshView) view.findViewById(R.id.pullview);
        lv = (ListView) view.findViewById(R.id.lv_back);
        fly_container = (FrameLayout) view.findViewById(R.id.fly_container);

        view.findViewById(R.id.tv_marking_back).setOnClickListener(this);
        view.findViewById(R.id.tv_select).setOnClickListener(this);
        iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
        iv_selected.setOnClickListener(this);

        lv.setOnItemClickListener(this);
        pullview.headerRefreshing();
        pullview.setOnHeaderRefreshListener(this);
        pullview.setOnFooterRefreshListener(this);

        // The same child instance is reused by every showSelectView call, so the filter it holds
        // survives hiding and showing.
        selectFragment = new MakingBackSelectFragment();
        selectFragment.setSelectCallBack(this);

        // 为文字加颜色
        String s1 = getString(R.string.back_tip1);
        String s2 = getString(R.string.back_tip2);
        SpannableStringBuilder style = new SpannableStringBuilder(s1 + s2);
        // s1 is grey and s2 orange; the span indexes come from s1.length(), so the two strings
        // must be concatenated in this order.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_dark)), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), s1.length(), (s1 + s2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip.setText(style);

        // 设置列表
        adapter = new MakingBackListAdapter(getActivity(), datas);
        lv.setAdapter(adapter);

        // The filter is shown first, so no list data is requested until the user picks a filter
        // and onSelectResult calls reloadDatas.
        showSelectView(true);
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Coming back into view with the list showing refreshes it; with the filter showing, the
        // filter's own callback will trigger the load.
        if (!hidden && !isShowSelectTab) {
            reloadDatas();
        }
    }

    private void getDatas() {

        UserVO user = MainHolder.instance().getUser();

        // Enables pull-up before the request, and the response narrows it again once the last page
        // is known.
        pullview.setUp(true);
        Map<String, String> form = new LinkedHashMap<String, String>();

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

        // Page numbers go as strings, e.g. the third pull-up sends pageIndex "3".
        form.put("pageIndex", pageIndex + "");
        form.put("rowsIndex", PAGE_SIZE);

        Type type = new TypeToken<MakingTaskListVO<MakingBackVO>>() {
        }.getType();
        JsonReqeust request = new JsonReqeust(HttpConst.SCOREREREADINFO, form, type, new MyReponseListener() {

            @Override
            public void onResponse(BaseVO arg0) {
                // Ends whichever pull started this request, since either header or footer could be
                // active.
                completeRefresh();
                // Rows are used only when the base listener's onMyResponse check returns true.
                if (super.onMyResponse(arg0)) {

                    MakingTaskListVO<MakingBackVO> listVO = (MakingTaskListVO<MakingBackVO>) arg0;
                    List<MakingBackVO> makingBackVOList = listVO.getDataList();
                    // An empty page only shows a toast; pageIndex is not rolled back in this case.
                    if (makingBackVOList == null || makingBackVOList.size() == 0) {

                        UICommonUtil.showToast(getActivity(), "没有数据");
                    } else {
                        datas.addAll(makingBackVOList);
                        adapter.notifyDataSetChanged();
                    }

                    // Pull-up stays on while pages remain, e.g. page 2 of 3 keeps it on, and page
                    // 3 of 3 turns it off.
                    if (pageIndex < listVO.getTotalPage()) {
                        pullview.setUp(true);
                    } else {
                        pullview.setUp(false);
                    }

                }
            }
        }, new MyErrorListener() {
            public void onErrorResponse(VolleyError arg0) {

                super.onErrorResponse(arg0);
                completeRefresh();
                if (pageIndex > 1) {
                    pageIndex--;// the next pull-up asks for the failed page again
                }
            }
        }, true);
        // Without a network connection the request is marked to read from cache.
        request.setIsGetDataFromCache(Util.isConnectNet(MainHolder.instance().getBaseActivity()) ? false : true);
        MyVolley.addToRequestQueue(request, "");
    }
    

    /*
     * 获取选中的任务id
     */
    private String getSelectTaskIds() {

        StringBuffer sb = new StringBuffer();
        // Joins ticked ids with commas and trims the trailing one, e.g. ticked ids 7 and 9 give
        // "7,9"; with none ticked the result is empty.
        for (MakingBackVO itemVO : datas) {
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

    /*
     * 显示或隐藏筛选界面
     */
    private void showSelectView(boolean isShowSelect) {

        isShowSelectTab = isShowSelect;

        if (isShowSelect) {
            // While the filter is showing, the list layout is hidden; the else branch reverses
            // both.
            lyt_back.setVisibility(View.GONE);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace keeps the single selectFragment as the container's child, and show or hide
            // then controls whether it is seen.
            ft.replace(R.id.fly_container, selectFragment);
            ft.show(selectFragment);
            ft.commit();
        } else {

            lyt_back.setVisibility(View.VISIBLE);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fly_container, selectFragment);
            ft.hide(selectFragment);
            ft.commit();
        }
    }

    /*
     * 点击事件处理
     */
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.tv_marking_back: {

            // An empty string means nothing is ticked, which leads to the toast instead of opening
            // the task screen.
            String taskIds = getSelectTaskIds();
            if (!TextUtils.isEmpty(taskIds)) {


                Intent intent = new Intent(getActivity(), ReadTaskActivity.class);
                intent.putExtra("groupid", groupid);
                intent.putExtra("gradeKind", gradeKind);
                intent.putExtra("taskflowid", taskIds);
                intent.putExtra("flag", ReadTaskActivity.BACK_TASK);
                // The result comes back to onActivityResult, which reloads the list under this
                // REQUEST code.
                startActivityForResult(intent, REQUESTCODE);
            } else {
                UICommonUtil.showToast(getActivity(), "请选择题组!");
            }

        }
            break;
        case R.id.tv_select:
            showSelectView(true);
            break;
        case R.id.iv_selected:
            // Sets every loaded row to the new state, overriding any individual ticks; rows
            // appended later keep whatever flag the server data gives them.
            isSelectedAll = !isSelectedAll;
            if (isSelectedAll) {
                iv_selected.setImageResource(R.drawable.back_select_checked);
            } else {
                iv_selected.setImageResource(R.drawable.back_select_unchecked);
            }

            for (MakingBackVO itemVO : datas) {
                itemVO.setSelected(isSelectedAll);
            }
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    /*
     * 重新加载列表
     */
    private void reloadDatas() {

        // Clears and redraws before the request so old rows vanish even if the reload fails or
        // returns nothing.
        datas.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        getDatas();
    }

    /*
     * 回调 返回列表 Overrided from SelectCallBack
     */
    public void onSelectBack() {

        showSelectView(false);
    }

    public void onHeaderRefresh(PullToRefreshView view) {

        reloadDatas();
    }

    public void onFooterRefresh(PullToRefreshView view) {

        // Asks for the next page; on error the error listener steps pageIndex back so the same
        // page is requested again.
        pageIndex++;
        getDatas();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Toggles the tapped row only; the header check image and isSelectedAll are left as they
        // are.
        MakingBackVO itemVO = datas.get(position);
        itemVO.setSelected(!itemVO.isSelected());
        adapter.notifyDataSetChanged();
    }

    private void completeRefresh() {
        pullview.onFooterRefreshComplete();
        pullview.onHeaderRefreshComplete();
    }

    @Override
    public void onSelectResult(String startTime, String endTime, String groupId, String model, String question_no,
                               String conditions, String score) {

        // The parameters map to differently named request fields, e.g. model goes to gradeKind,
        // conditions to scoreWhere and score to groupmark.
        groupid = groupId;
        gradeKind = model;
        scoreWhere = conditions;
        questionno = question_no;
        start_date = startTime;
        end_date = endTime;
        groupmark = score;
        System.out.println("groupid=" + groupid + ", gradeKind=" + gradeKind + ", scoreWhere=" + scoreWhere
                + ", groupmark=" + groupmark + ", questionno=" + questionno + ", start_date=" + start_date
                + ", end_date=" + end_date);

        // A new filter always restarts from page 1 with an empty list.
        reloadDatas();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads whatever resultCode ReadTaskActivity returned, so the list reflects any change
        // made there.
        if (requestCode == REQUESTCODE) {
            reloadDatas();
        }
    }
}
