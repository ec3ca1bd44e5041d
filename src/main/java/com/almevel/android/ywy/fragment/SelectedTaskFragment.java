/*
 * Shows the signed-in marker's details and a paged, pull-to-refresh list of their marking task
 * groups, and opens a group for reading when a row is tapped. A header pull clears the list and
 * loads page 1, while a footer pull loads the next page of 15 and appends it. Both stop the pull
 * view's refresh animation once the reply or error arrives. isLoad records that a load was
 * started; it is cleared on hide and in onStop, so the next resume or show calls headerRefreshing
 * again. A tap first asks the server to check the reading role for that group, copies the returned
 * s_ip onto the shared user, then starts ReadTaskActivity with the task.
 */
package com.almevel.android.ywy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.activity.ReadTaskActivity;
import com.almevel.android.ywy.pojo.BaseVO;
import com.almevel.android.ywy.pojo.MakingTaskListVO;
import com.almevel.android.ywy.pojo.MakingTaskVO;
import com.almevel.android.ywy.pojo.UserVO;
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

public class SelectedTaskFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private SelectedTaskAdapter adapter;

    private TextView name_tv;
    private TextView no_tv;
    private TextView subject_tv;
    private TextView school_tv;
    private PullToRefreshView selected_task_pullview;
    private ListView selected_task_listview;

    /**
     * Read from MainHolder in onCreateView, before fillView and any request use it.
     */
    private UserVO user;
    private MakingTaskVO selectedTask;//选择的评阅任务
    /**
     * The same list object is read by the adapter, so its rows always reflect this list.
     */
    private List<MakingTaskVO> taskList = new ArrayList<>();
    /**
     * 1-based page number sent as "page"; onFooterRefresh raises it and onHeaderRefresh resets it
     * to 1.
     */
    private int page = 1;
    private int pageSize = 15;
    /**
     * Set once a header refresh has started; while true, onResume and onHiddenChanged do not
     * refresh again.
     */
    private boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user=MainHolder.instance().getUser();
        View view = inflater.inflate(R.layout.fragment_selectedtask, null);
        initView(view);
        fillView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isLoad) {
            selected_task_pullview.headerRefreshing();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment refreshes only if no load was recorded, and hiding it clears the
        // flag so the next show reloads.
        if(!hidden) {
            if(!isLoad) {
                selected_task_pullview.headerRefreshing();
            }
        }else {
            isLoad = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag here makes the following onResume call headerRefreshing again.
        isLoad = false;
    }

    private void initView(View view) {
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        no_tv = (TextView) view.findViewById(R.id.no_tv);
        subject_tv = (TextView) view.findViewById(R.id.subject_tv);
        school_tv = (TextView) view.findViewById(R.id.school_tv);
        selected_task_pullview = (PullToRefreshView) view.findViewById(R.id.selected_task_pullview);
        selected_task_pullview.setOnHeaderRefreshListener(this);
        selected_task_pullview.setOnFooterRefreshListener(this);
        selected_task_listview = (ListView) view.findViewById(R.id.selected_task_listview);
        selected_task_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes taskList directly because the adapter's rows are taskList's
                // entries in order.
                selectedTask=taskList.get(position);
                taskCheck();
            }
        });
    }
    /**
     * Fills the header with the marker's name, marking id, subject and school from the shared
     * user.
     */
    private void fillView() {
        name_tv.setText(user.getMarkingName());
        no_tv.setText(user.getMarkingId());
        subject_tv.setText(user.getSubjectName());
        school_tv.setText(user.getSchoolName());
    }
    /**
     * Requests the current page, with rows set to pageSize, using the same user fields as
     * taskCheck.
     */
    private void getTask() {

        Map<String, String> form = new LinkedHashMap<>();
        form.put("examCode", user.getExamCode());
        form.put("teacherId", user.getTeacherId());
        form.put("subjectId", user.getSubjectId());
        form.put("dbuser", user.getDbuser());
        form.put("dbpw", user.getDbpwd());
        form.put("page", page + "");
        form.put("rows", pageSize + "");

        JsonReqeust request = new JsonReqeust(HttpConst.GROUPLISTINFO, form, new TypeToken<MakingTaskListVO<MakingTaskVO>>(){}.getType(),
                new MyReponseListener() {

                    @Override
                    public void onResponse(BaseVO response) {
                        // The refresh ends before the reply is checked, so a rejected reply also
                        // stops the spinner.
                        completeRefresh();
                        if (super.onMyResponse(response)) {
                            MakingTaskListVO<MakingTaskVO> list = (MakingTaskListVO<MakingTaskVO>) response;

                            if (list.getDataList() != null) {
                                // Rows are appended, so page 1 relies on onHeaderRefresh having
                                // cleared the list first.
                                taskList.addAll(list.getDataList());
                                // Page 1, or a missing adapter, gets a new adapter set on the
                                // list; later pages only notify the existing one.
                                if(page==1 || adapter==null){
                                    adapter = new SelectedTaskAdapter();
                                    selected_task_listview.setAdapter(adapter);
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }}, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                completeRefresh();
                // Page 1 is never lowered, so a failed first load is simply retried by the next
                // refresh.
                if (page > 1) {
                    page--;// the next pull-up asks for the failed page again
                }
            }
        },true);

        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.instance().getBaseActivity()));
        MyVolley.addToRequestQueue(request, "");
    }
    /**
     * Asks the server to check the reading role for the tapped task's group before opening it.
     */
    private void taskCheck() {

        Map<String, String> form = new LinkedHashMap<>();
        form.put("examCode", user.getExamCode());
        form.put("teacherId", user.getTeacherId());
        form.put("subjectId", user.getSubjectId());
        form.put("dbuser", user.getDbuser());
        form.put("dbpw", user.getDbpwd());
        // Checks the role for the group of the tapped row; selectedTask is set just before this
        // call, and the answer opens that task even if another row is tapped meanwhile.
        final MakingTaskVO task = selectedTask;
        form.put("groupid", task.getGroupId());

        JsonReqeust request = new JsonReqeust(HttpConst.CHECKROLEOFREAD, form, new TypeToken<UserVO>(){}.getType(),
                new MyReponseListener() {

                    @Override
                    public void onResponse(BaseVO response) {

                        if (super.onMyResponse(response)) {

                            UserVO user=(UserVO)response;
                            // Only s_ip from the reply is copied onto the shared user; the rest of
                            // the reply is not kept.
                            MainHolder.instance().getUser().setS_ip(user.getS_ip());
                            Intent intent = new Intent(getActivity(), ReadTaskActivity.class);
                            // ReadTaskActivity receives the task under "task" and LIST_TASK under
                            // "flag".
                            intent.putExtra("task", task);
                            intent.putExtra("flag", ReadTaskActivity.LIST_TASK);
                            startActivity(intent);
                        }
                    }}, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        },true);

        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.instance().getBaseActivity()));
        MyVolley.addToRequestQueue(request, "");
    }
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Moves to the next page before requesting it; the error listener moves it back if the
        // load fails.
        page++;
        getTask();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Clears the list in place so the adapter keeps using the same list object, and tells the
        // adapter, so the list shows no old rows while page 1 loads.
        if (taskList != null) {
            taskList.clear();
        }else{
            taskList=new ArrayList<MakingTaskVO>();
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        // The page is reset before getTask reads it, so the reply is treated as page 1 and gets a
        // new adapter.
        page = 1;
        getTask();
        // Marked as loaded when the request is queued, not when it succeeds.
        isLoad = true;
    }
    /**
     * Both refresh ends are called because a reply may belong to either a header or a footer pull.
     */
    private void completeRefresh() {
        selected_task_pullview.onFooterRefreshComplete();
        selected_task_pullview.onHeaderRefreshComplete();
    }
    /**
     * Lists taskList rows, showing each group's id, question numbers, unread and marked counts,
     * group number and online count.
     */
    class SelectedTaskAdapter extends BaseAdapter {
        private static final int TABLE_TITLE=0;
        private static final int TABLE_CONTENT=1;

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_selected_task_item, null);
                convertView.setBackgroundResource(R.drawable.selected_task_selector);
                holder.taskid_tv = (TextView) convertView.findViewById(R.id.taskid_tv);

                holder.no_tv = (TextView) convertView.findViewById(R.id.no_tv);
                holder.no_read_tv = (TextView) convertView.findViewById(R.id.no_read_tv);
                holder.read_tv = (TextView) convertView.findViewById(R.id.read_tv);
                holder.num_tv = (TextView) convertView.findViewById(R.id.num_tv);
                holder.read_num_tv = (TextView) convertView.findViewById(R.id.read_num_tv);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }
            MakingTaskVO task = taskList.get(position);
            // Unread is total minus marked, e.g. "120" and "45" give 75. If either value fails to
            // parse, unread stays 0.
            int unRead = 0;
            try {
                String st = task.getTotalNum();
                int totalNum = Integer.parseInt(st);
                int markNum = Integer.parseInt(task.getMarkNum());
                unRead = totalNum-markNum;
            } catch (Exception e) {
            }

            holder.taskid_tv.setText(task.getGroupId());
            holder.no_tv.setText(task.getQuestionnos());
            holder.no_read_tv.setText(unRead + "");
            holder.read_tv.setText(task.getMarkNum());
            holder.num_tv.setText(task.getGroupNum());
            holder.read_num_tv.setText(task.getOnLineNum());
            return convertView;
        }
        /**
         * Caches a row's text views in its tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView taskid_tv;
            TextView no_tv;
            TextView no_read_tv;
            TextView read_tv;
            TextView num_tv;
            TextView read_num_tv;
        }
    }
}
