/*
 * Collects filter values for reviewing marked work and hands them to a SelectCallBack. On creation
 * it fills fixed model and condition lists and requests the user's question groups from the
 * server. parseData turns the reply into a group list and a map from each group id to its question
 * numbers. Taps on the text fields open a shared drop-down spinner or a time popup. Confirm checks
 * the chosen times, group, condition and score before passing them on, sending the model and
 * condition as 1-based positions in their lists. Back and cancel stay hidden on the first display
 * and reappear when the fragment is shown again.
 */
package com.almevel.android.ywy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.pojo.BaseVO;
import com.almevel.android.ywy.pojo.MakingBackSelectVO;
import com.almevel.android.ywy.pojo.MakingTaskListVO;
import com.almevel.android.ywy.pojo.UserVO;
import com.almevel.android.ywy.util.DateUtil;
import com.almevel.android.ywy.util.UICommonUtil;
import com.almevel.android.ywy.util.Util;
import com.almevel.android.ywy.view.SelectorDropSpinner;
import com.almevel.android.ywy.view.TimeSelectorPopWindow;
import com.almevel.android.ywy.volley.HttpConst;
import com.almevel.android.ywy.volley.JsonReqeust;
import com.almevel.android.ywy.volley.MyErrorListener;
import com.almevel.android.ywy.volley.MyReponseListener;
import com.almevel.android.ywy.volley.MyVolley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the click listener for every tappable view and the time popup's callback, so one
 * onClick switch and timeSelected route all user input.
 */
public class MakingBackSelectFragment extends Fragment implements View.OnClickListener,TimeSelectorPopWindow.TimeSelectCallBack {
    /**
     * Passed to TimeSelectorPopWindow and handed back in timeSelected, where it decides which time
     * field receives the chosen time.
     */
    public static final int REQUEST_START_TIME=1;
    public static final int REQUEST_END_TIME=2;
    private List<String> conditionsList = new ArrayList<>();
    private List<String> modelList = new ArrayList<>();
    /**
     * Maps a group id to its question numbers, sorted as strings; it is filled only by parseData
     * and read when the item field is tapped.
     */
    private Map<String,List<String>> groupItemMap = new HashMap<>();
    /**
     * Group ids in the order the server first lists them; this list is not sorted.
     */
    private List<String> groupList = new ArrayList<>();
    private SelectCallBack selectCallBack;
    private TextView tv_model;
    private TextView tv_conditions;
    private TextView tv_item;
    private TextView tv_group;
    private TextView tv_time_end;
    private TextView tv_time_start;
    private EditText et_score;
    private TextView tv_back;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private SelectorDropSpinner spinner;
    private RelativeLayout ryt_tip;
    /**
     * Stays true until the first onResume, which lets that one call hide back and cancel.
     */
    private boolean isFirst = true;
    /**
     * Implemented by the host. setSelectCallBack must be called before the user taps back, cancel
     * or confirm, because onClick calls it without a null check.
     */
    public interface SelectCallBack{
        void onSelectBack();
        /**
         * Times are "" when not chosen; model is "1" to "4" and conditions "1" to "3" or ""; item
         * and score are the raw field texts.
         */
        void onSelectResult(String startTime,String endTime,String groupId,String model,String item,String conditions,String score);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDatas must run here, before onCreateView, because initViews reads modelList.get(0);
        // the group request only starts now and fills groups when its reply arrives.
        getSelectDatas();
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_making_back_select,container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume hides the buttons; later resumes leave their visibility as it is.
        if(isFirst) {
            tv_back.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            isFirst = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // After the first display, each time the fragment is shown again back and cancel become
        // visible, so the user can leave without confirming.
        if(!isFirst&& !hidden) {
            tv_back.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View view) {
        tv_back = (TextView) view.findViewById(R.id.select_back);
        tv_confirm = (TextView) view.findViewById(R.id.select_confirm);
        tv_cancel = (TextView) view.findViewById(R.id.select_cancel);
        ryt_tip = (RelativeLayout) view.findViewById(R.id.ryt_select_tip);
        tv_time_start = (TextView) view.findViewById(R.id.tv_select_start_time);
        tv_time_end = (TextView) view.findViewById(R.id.tv_select_end_time);
        tv_group = (TextView) view.findViewById(R.id.tv_select_group);
        tv_model = (TextView) view.findViewById(R.id.tv_select_model);
        tv_item = (TextView) view.findViewById(R.id.tv_select_item);
        tv_conditions = (TextView) view.findViewById(R.id.tv_select_conditions);
        et_score = (EditText) view.findViewById(R.id.et_score);
        // The model field starts at the first entry, so getModelResult yields "1" unless the user
        // picks another.
        tv_model.setText(modelList.get(0));
        tv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_time_start.setOnClickListener(this);
        tv_time_end.setOnClickListener(this);
        tv_group.setOnClickListener(this);
        tv_model.setOnClickListener(this);
        tv_item.setOnClickListener(this);
        tv_conditions.setOnClickListener(this);
        // One spinner is created here and reused by showSpinner for every list.
        spinner = new SelectorDropSpinner(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_back:
            case R.id.select_cancel: {
                // Back and cancel only notify the host; no filter values are passed.
                selectCallBack.onSelectBack();
                break;
            }
            case R.id.tv_select_start_time: {
                openTimeSelector(REQUEST_START_TIME);
                break;
            }
            case R.id.tv_select_end_time: {
                openTimeSelector(REQUEST_END_TIME);
                break;
            }
            case R.id.tv_select_group: {
                // An item belongs to its group, so choosing a group clears it.
                tv_item.setText("");
                showSpinner(groupList,tv_group);
                break;
            }
            case R.id.tv_select_model: {
                showSpinner(modelList,tv_model);
                break;
            }
            case R.id.tv_select_item: {
                // The item list is looked up by the group field's text, so that text must be a key
                // of groupItemMap for a list to be found.
                String group = tv_group.getText().toString();
                if(TextUtils.isEmpty(group)) {
                    UICommonUtil.showToast(getContext(),"请先选择题组号!");
                }else {
                    showSpinner(groupItemMap.get(group),tv_item);
                }
                break;
            }
            case R.id.tv_select_conditions: {
                showSpinner(conditionsList,tv_conditions);
                break;
            }
            case R.id.select_confirm: {
                // Checks run in this order: time range, then group, then the condition and score
                // pair; the first failure shows a toast and nothing reaches the callback.
                if(isTimeTrue()) {
                    String groupId = tv_group.getText().toString();
                    if (TextUtils.isEmpty(groupId)) {
                        UICommonUtil.showToast(getContext(), "未获取到题组号!");
                    } else {
                        String conditions = getConditionsResult();
                        String score = et_score.getText().toString();
                        // Condition and score must be given together or both left out. For
                        // example, a chosen condition with an empty score shows a toast and breaks
                        // out of the switch without calling back.
                        if(!(TextUtils.isEmpty(conditions) && TextUtils.isEmpty(score))) {
                            if(TextUtils.isEmpty(conditions)) {
                                UICommonUtil.showToast(getContext(), "请先选择条件!");
                                break;
                            }
                            if(TextUtils.isEmpty(score)) {
                                UICommonUtil.showToast(getContext(), "请输入得分!");
                                break;
                            }
                        }
                        // The result goes to the host first, then onSelectBack asks it to leave
                        // the selector.
                        selectCallBack.onSelectResult(getTimeResult(true),getTimeResult(false), groupId, getModelResult(),
                                tv_item.getText().toString(), conditions, score);
                        selectCallBack.onSelectBack();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    private void initDatas() {
        modelList.add("一评");
        modelList.add("二评");
        modelList.add("三评");
        modelList.add("四评");
        conditionsList.add("得分大于(>)");
        conditionsList.add("得分小于(<)");
        conditionsList.add("得分等于(=)");
    }

    /**
     * Sends the user's exam, teacher, subject and database fields to ask for all question groups
     * without paging; the reply is handled on the listener below.
     */
    private void getSelectDatas() {
        UserVO user = MainHolder.instance().getUser();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("examCode", user.getExamCode());
        form.put("teacherId", user.getTeacherId());
        form.put("subjectId", user.getSubjectId());
        form.put("dbuser", user.getDbuser());
        form.put("dbpw", user.getDbpwd());
        JsonReqeust request = new JsonReqeust(
                HttpConst.GROUPLISTINFONOPAGE,
                form,
                new TypeToken<MakingTaskListVO<MakingBackSelectVO>>(){}.getType(),
                new MyReponseListener() {
                    @Override
                    public void onResponse(BaseVO response) {
                        // Only a reply accepted by onMyResponse with a non-empty list is parsed;
                        // otherwise the group list stays empty and the group field keeps its text.
                        if (super.onMyResponse(response)) {
                            MakingTaskListVO<MakingBackSelectVO> list = (MakingTaskListVO<MakingBackSelectVO>) response;
                            if (list.getDataList() != null) {
                                List<MakingBackSelectVO> makingBackVOList = list.getDataList();
                                if(makingBackVOList != null && makingBackVOList.size()>0) {
                                    parseData(makingBackVOList);
                                }
                            }
                        }
                    }
                }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }
                ,true);

        // With no network connection the request is marked to read from the cache.
        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.instance().getBaseActivity()));
        MyVolley.addToRequestQueue(request, "");
    }

    /**
     * Builds groupList and groupItemMap from the reply rows; a question number listed twice for a
     * group is stored twice.
     */
    private void parseData(List<MakingBackSelectVO> makingBackVOList) {
        for(MakingBackSelectVO selectVO : makingBackVOList) {
            String key = selectVO.getGroupId();
            if(groupItemMap.containsKey(key)) {
                List<String> items = groupItemMap.get(key);
                items.add(selectVO.getQuestion_no());
                // The sort compares strings, so ["2", "10"] becomes ["10", "2"].
                Collections.sort(items);
            }else {
                groupList.add(key);
                List<String> questionsList = new ArrayList<>();
                questionsList.add(selectVO.getQuestion_no());
                groupItemMap.put(key,questionsList);
            }
        }
        // The first group is preselected; groupList is non-empty here because the caller passes
        // only non-empty lists.
        tv_group.setText(groupList.get(0));
    }
    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    private void openTimeSelector(int requestType) {
        int xPos=0;
        TimeSelectorPopWindow pop = new TimeSelectorPopWindow(getActivity(), this,requestType);
        // Shifts the popup left by half the width difference so it is centred under ryt_tip. For
        // example, widths 600 and 400 give xPos 100, and it drops 30 pixels below.
        xPos = pop.getWidth() / 2 - ryt_tip.getWidth() / 2;
        pop.showAsDropDown(ryt_tip, -xPos, 30);
    }

    @Override
    public void timeSelected(String time, int requestType) {
        if(requestType == REQUEST_START_TIME) {
            tv_time_start.setText(time);
        }else if(requestType == REQUEST_END_TIME) {
            tv_time_end.setText(time);
        }
    }

    private void showSpinner(List<String> datas,TextView parentView) {
        spinner.refreshData(datas,parentView);
    }

    /**
     * A field still showing its placeholder resource string counts as not chosen and gives "".
     */
    private String getTimeResult(boolean isStartTime) {
        String time;
        if(isStartTime) {
            time = tv_time_start.getText().toString();
            if(getContext().getString(R.string.back_select_start_time).equals(time)) {
                time = "";
            }
        }else {
            time = tv_time_end.getText().toString();
            if (getContext().getString(R.string.back_select_end_time).equals(time)) {
                time = "";
            }
        }
        return time;
    }

    /**
     * Returns the 1-based position of the shown condition, e.g. "得分小于(<)" gives "2"; empty or
     * unknown text gives "".
     */
    private String getConditionsResult() {
        String text = tv_conditions.getText().toString();
        String s;
        if(TextUtils.isEmpty(text)) {
            s = "";
        }else {
            int index = conditionsList.indexOf(text);
            s = index == -1?"":String.valueOf(index+1);
        }
        return s;
    }
    private String getModelResult() {
        String text = tv_model.getText().toString();
        String s;
        if(TextUtils.isEmpty(text)) {
            s = "";
        }else {
            int index = modelList.indexOf(text);
            s = index == -1?"":String.valueOf(index+1);
        }
        return s;
    }

    /**
     * Passes when both times are left at their placeholders or both are chosen in order; a single
     * chosen time fails with a toast naming the missing one.
     */
    private boolean isTimeTrue() {
        boolean isTrueTime =true;
        String defaultStartTime = getActivity().getString(R.string.back_select_start_time);
        String defaultEndTime = getActivity().getString(R.string.back_select_end_time);
        String startTime = tv_time_start.getText().toString();
        String endTime = tv_time_end.getText().toString();
        if(defaultStartTime.equals(startTime) && defaultEndTime.equals(endTime)) {
            // neither time chosen: no time range filter
        }else if(defaultStartTime.equals(startTime) && !defaultEndTime.equals(endTime)) {
            UICommonUtil.showToast(getActivity(), "请选择开始时间!");
            isTrueTime = false;
        }
        else if(!defaultStartTime.equals(startTime) && defaultEndTime.equals(endTime)) {
            UICommonUtil.showToast(getActivity(), "请选择结束时间!");
            isTrueTime = false;
        }else if(DateUtil.getTimeDifferent(startTime,endTime)>=0) {
            UICommonUtil.showToast(getActivity(), "结束时间应该比开始时间晚！");
            isTrueTime = false;
        }
        return isTrueTime;
    }
}
