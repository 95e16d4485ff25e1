/*
 * Shows a paged, pull-to-refresh list of log entries. Each page is fetched with a signed GET
 * request to URLConstants.URL_LIST_LOG for the user_id passed to launch. Pulling down clears the
 * list and reloads from page 1; pulling up requests the next page and appends it to dataSource.
 * After each successful page, page_index advances, and pull-up is turned off once the loaded count
 * equals the server's log_sum. Tapping a row opens CheckLogActivity with that entry's order_number
 * and the isUser extra.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.technician.ui.CheckLogActivity;
import com.telraria.app.android.user.entity.LogListItemEntity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnRefreshListener2 gives separate callbacks for pull-down and pull-up.
 */
public class UserLogListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    LogAdapter adapter;
    private PullToRefreshListView list_log;
    /**
     * Shared by the adapter and the request callback; pages are appended in the order their
     * responses arrive.
     */
    private ArrayList<LogListItemEntity> dataSource = new ArrayList<>();
    /**
     * Last log_sum reported by the server, compared with the loaded count to decide whether more
     * pages exist.
     */
    private int total;
    private final int PAGE_SIZE = 10;
    /**
     * 1-based number of the next page to request; after two successful pages it is 3.
     */
    private int page_index = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_log_list);
        initViews();
        requestLogList();
    }

    /**
     * Starts the screen; user_id and isUser are read back from the intent by the request and the
     * row click.
     */
    public static void launch(Context context, long user_id, String type, boolean isUser) {
        Intent intent = new Intent(context, UserLogListActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("type", type);
        intent.putExtra("isUser", isUser);
        context.startActivity(intent);
    }

    private void initViews() {
        TextView tv_title_Text = (TextView) findViewById(R.id.tv_title_Text);
        tv_title_Text.setText("康复日志");
        HeaderUtil.initLeftButton(this, -1);
        adapter = new LogAdapter();
        list_log = (PullToRefreshListView) findViewById(R.id.list_log);
        // Both gestures are enabled until the loaded count reaches the server total.
        list_log.setMode(PullToRefreshBase.Mode.BOTH);
        list_log.setOnRefreshListener(this);
        list_log.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position includes the list's header rows, so they are subtracted; with one
                // header, a tap at position 1 opens item 0.
                int index = position - list_log.getRefreshableView().getHeaderViewsCount();
                LogListItemEntity itemEntity = adapter.getItem(index);
                CheckLogActivity.launch(UserLogListActivity.this, itemEntity.order_number, getIntent().getBooleanExtra("isUser", false));
            }
        });
        list_log.setAdapter(adapter);
    }

    /**
     * Resets paging and empties the list before requesting, so a pull-down replaces the data
     * instead of appending to it.
     */
    public void refreshUI() {
        page_index = 1;
        dataSource.clear();
        adapter.notifyDataSetChanged();
        requestLogList();
    }

    private void requestLogList() {
        // Without a stored login entity no request is sent.
        LoginEntity loginEntity = StringUtil.getLoginEntity(this);
        if (loginEntity != null) {
            // The request parameters are encoded with the GBK charset.
            RequestParams params = new RequestParams("GBK");
            String access_code = "2018";
            params.addQueryStringParameter("access_code", access_code);
            // Falls back to 0 when the intent has no user_id.
            params.addQueryStringParameter("user_id", String.valueOf(getIntent().getLongExtra("user_id", 0)));
            params.addQueryStringParameter("type", "1");
            params.addQueryStringParameter("date", String.valueOf(System.currentTimeMillis()));
            params.addQueryStringParameter("page_index", "" + page_index);
            params.addQueryStringParameter("page_size", "" + PAGE_SIZE);
            // sign = md5(access_code + phone + type + page_index + page_size + key)
            String sign = Md5Util.md5(access_code + loginEntity.user_info.get(0).phone + "1" + page_index + PAGE_SIZE + "SIGN_KEY_PLACEHOLDER");
            params.addQueryStringParameter("sign", sign);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_LIST_LOG, params, new BaseRequestCallBack<String>(this) {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    try {
                        JSONObject result = new JSONObject(responseInfo.result);
                        JSONArray array = result.optJSONArray("log_info");
                        // A missing or empty log_info array only ends the refresh. page_index,
                        // total and the mode stay the same, so the next pull-up asks for the same
                        // page again.
                        if (array == null || array.length() == 0) {
                            list_log.onRefreshComplete();
                            return;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            LogListItemEntity itemEntity = BaseEntity.createEntityFromJson(item, LogListItemEntity.class);
                            dataSource.add(itemEntity);
                        }
                        total = result.optInt("log_sum");
                        // Example: with log_sum 23, the list stays BOTH after 20 items and
                        // switches to PULL_FROM_START at 23. If the counts never match exactly, it
                        // stays BOTH.
                        list_log.setMode(dataSource.size() == total ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
                        adapter.notifyDataSetChanged();
                        // Advances only after a page has been parsed and added.
                        page_index++;
                        list_log.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                    // Ends the refresh animation; page_index is unchanged, so a retry requests the
                    // same page.
                    list_log.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refreshUI();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        requestLogList();
    }


    /**
     * Reads dataSource directly, so it must be notified after every change to that list.
     */
    class LogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public LogListItemEntity getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused; the ViewHolder in the tag avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(UserLogListActivity.this, R.layout.cell_log_list, null);
                ViewHolder holder = new ViewHolder();
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
                holder.view_line = convertView.findViewById(R.id.view_line);
                convertView.setTag(holder);
            }
            LogListItemEntity entity = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv_date.setText(entity.service_time);
            holder.tv_doctor_name.setText(entity.technician_name);
            // Hides the divider on the last row only; with 5 items, position 4 has no line.
            if (position == dataSource.size() - 1) {
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_date;
            TextView tv_doctor_name;
            View view_line;
        }
    }


}
