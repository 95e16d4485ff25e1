/*
 * Shows one tab of a provider's orders as a pull-to-refresh expandable list grouped under date or
 * status headings. newInstance maps the tab label to a server status code, and getOrderList
 * fetches one page with a signed GET request. Its success callback files each order into
 * dataSource, a LinkedHashMap from heading to orders that keeps first-insertion order.
 * OrderListAdapter reads groups from that map, in reverse for status "1", and its
 * notifyDataSetChanged expands the groups. Pull-down resets to page 1 through refreshUI, while
 * pull-up fetches the next page and appends to existing groups.
 */
package com.telraria.app.android.technician.fragment;

import com.telraria.app.android.config.URLConstants;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.technician.ui.DoctorOrderInfoActivity;
import com.telraria.app.android.user.entity.OrderListDataEntity;
import com.telraria.app.android.user.entity.OrderListItemEntity;
import com.telraria.app.android.util.DisplayTool;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONObject;

public class DoctorOrderListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2{
    /**
     * Tab label, which also decides whether onCreateView loads data at once; it stays "???" unless
     * newInstance or saved state sets it.
     */
    private String mType="???";
    private PullToRefreshExpandableListView list_view;
    /**
     * Heading to its orders, shared by the network callback and the adapter; the order in which a
     * heading is first added is the group order, mirrored by the adapter for status "1".
     */
    private LinkedHashMap<String, ArrayList<OrderListItemEntity>> dataSource = new LinkedHashMap<>();
    /**
     * 1-based page sent as page_index; refreshUI resets it and each successful, non-empty response
     * advances it.
     */
    private int pageNum = 1;
    private final int PAGE_SIZE = 10;
    /**
     * Status code sent with the request and used to choose grouping and header style; a label that
     * newInstance does not match keeps "0".
     */
    private String status = "0";
    private OrderListAdapter adapter;
    /**
     * Keeps the automatic first load to one per instance, even if the view is created again.
     */
    private boolean isFirst = true;

    public static DoctorOrderListFragment newInstance(String type) {
        final DoctorOrderListFragment f = new DoctorOrderListFragment();

        f.mType = type;
        // e.g. newInstance("已完成") gives status "4", and the tab label is stored unchanged in
        // mType.
        if (type.equals("待服务")) {
            f.status = "1";
        } else if (type.equals("已完成")) {
            f.status = "4";
        } else if (type.equals("服务中")) {
            f.status = "2";
        } else if (type.equals("写日志")) {
            f.status = "3";
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore the type and its status from savedInstanceState
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            // onSaveInstanceState writes both keys together, so checking KEY_CONTENT alone is
            // enough to read both back.
            mType = savedInstanceState.getString(KEY_CONTENT);
            status = savedInstanceState.getString(KEY_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_order_list_for_doctor, null);

        list_view = (PullToRefreshExpandableListView) layout.findViewById(R.id.list_view);
        list_view.setOnRefreshListener(this);

        //HEADER
        LinearLayout layout_header = new LinearLayout(getActivity());
        View view_header = new View(getActivity());
        view_header.setBackgroundColor(Color.parseColor("#cccccc"));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

        layout_header.addView(view_header, param);
        list_view.getRefreshableView().addHeaderView(layout_header);

        // Tapping an order opens its detail screen with its order id, status and user id;
        // returning true marks the click as handled.
        list_view.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // adapter is assigned below, before the view is returned, so it is set by the time
                // a tap can arrive.
                OrderListItemEntity itemEntity = adapter.getChild(groupPosition, childPosition);
                DoctorOrderInfoActivity.launch(getActivity(), itemEntity.order_id, itemEntity.status, itemEntity.user_id);
                return true;
            }
        });

        adapter = new OrderListAdapter();
        list_view.getRefreshableView().setAdapter(adapter);
        // Only the 待服务 tab loads as soon as its view is built; other tabs load when refreshUI is
        // called or the user pulls.
        if (mType.equals("待服务") && isFirst) {
            isFirst = false;
            refreshUI();
        }
        return layout;
    }

    /**
     * Clears the map and notifies before fetching, so the list empties at once and page 1 replaces
     * earlier results instead of adding to them.
     */
    public void refreshUI() {
        pageNum = 1;
        dataSource.clear();
        adapter.notifyDataSetChanged();
        getOrderList();
    }

    private static final String KEY_CONTENT = "DoctorOrderListFragment:Content";
    private static final String KEY_STATUS = "DoctorOrderListFragment:Status";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mType);
        outState.putString(KEY_STATUS, status);
    }

    /**
     * Requests page pageNum for the current status and fills dataSource from the reply; without a
     * stored login it returns before sending anything.
     */
    private void getOrderList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("GBK");
        String access_code = "2008";
        LoginEntity loginEntity = StringUtil.getLoginEntity(getActivity());
        if (loginEntity == null) return;
        params.addQueryStringParameter("access_code", access_code);
        params.addQueryStringParameter("sessionid", loginEntity.sessionid);
        // Requires user_info to hold at least one entry.
        params.addQueryStringParameter("phone", loginEntity.user_info.get(0).phone);
        params.addQueryStringParameter("technician_id", "1");
        params.addQueryStringParameter("status", status);
        // The current epoch milliseconds, which is not part of the signature below.
        params.addQueryStringParameter("date", String.valueOf(System.currentTimeMillis()));
        params.addQueryStringParameter("page_index", "" + pageNum);
        params.addQueryStringParameter("page_size", "" + PAGE_SIZE);
        // MD5 over access_code, session id, phone, page index, page size and a fixed suffix,
        // concatenated in that order; e.g. for page 2 the digits "2" then "10" follow the phone.
        // status, technician_id and date are not included.
        params.addQueryStringParameter("sign", Md5Util.md5(access_code +
                loginEntity.sessionid + loginEntity.user_info.get(0).phone
                + pageNum + PAGE_SIZE + "YOUR_SIGN_SECRET"));
        httpUtils.send(HttpRequest.HttpMethod.GET,
                URLConstants.URL_GET_USER_ORDER_LIST,
                params, new BaseRequestCallBack<String>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // super may show a dialog for a non-200 code but does not stop this
                        // method, so parsing below still runs.
                        super.onSuccess(responseInfo);
                        String result = responseInfo.result;
                        try {
                            // Ends the refresh animation before parsing, so it stops even when
                            // parsing throws or the page is empty.
                            list_view.onRefreshComplete();
                            JSONObject object = new JSONObject(result);
                            OrderListDataEntity orderListDataEntity = BaseEntity.createEntityFromJson
                                    (object, OrderListDataEntity.class);
                            // Returning here skips pageNum++, so the next pull-up asks for the
                            // same page again.
                            if (orderListDataEntity == null || orderListDataEntity.order_info == null) return;

                            if (status.equals("1")) {
                                for (OrderListItemEntity itemEntity : orderListDataEntity.order_info) {
                                    String dateStr = "";
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    String todayStr = format.format(new Date());
                                    // The first 10 characters are read as a yyyy-MM-dd date; a
                                    // shorter service_time throws, and the catch below drops the
                                    // rest of the page.
                                    String groupTitle = itemEntity.service_time.substring(0, 10);
                                    // Today's orders go under 今天; any other day gets its date plus
                                    // weekday name, so each distinct day becomes its own group.
                                    if (groupTitle.equals(todayStr)) {
                                        groupTitle = "今天";
                                    } else {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(format.parse(groupTitle));
                                        // DAY_OF_WEEK returns one of the seven constants below, so
                                        // each date receives a weekday name.
                                        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                                        switch (weekday) {
                                            case Calendar.SUNDAY:
                                                dateStr = "星期日";
                                                break;
                                            case Calendar.MONDAY:
                                                dateStr = "星期一";
                                                break;
                                            case Calendar.TUESDAY:
                                                dateStr = "星期二";
                                                break;
                                            case Calendar.WEDNESDAY:
                                                dateStr = "星期三";
                                                break;
                                            case Calendar.THURSDAY:
                                                dateStr = "星期四";
                                                break;
                                            case Calendar.FRIDAY:
                                                dateStr = "星期五";
                                                break;
                                            case Calendar.SATURDAY:
                                                dateStr = "星期六";
                                                break;
                                            default:
                                                break;
                                        }
                                        groupTitle = groupTitle + " " + dateStr;
                                    }
                                    ArrayList<OrderListItemEntity> list;
                                    // Creates the group on first use; later orders with the same
                                    // heading, including those from later pages, are appended to
                                    // it.
                                    list = dataSource.get(groupTitle);
                                    if (list == null) {
                                        list = new ArrayList<OrderListItemEntity>();
                                        dataSource.put(groupTitle, list);
                                    }
                                    list.add(itemEntity);
                                }
                            } else if (status.equals("2")) {
                                for (OrderListItemEntity itemEntity : orderListDataEntity.order_info) {
                                    // All in-service orders share one group, whose heading
                                    // getGroupView hides.
                                    String groupTitle = "服务中";
                                    ArrayList<OrderListItemEntity> list;
                                    list = dataSource.get(groupTitle);
                                    if (list == null) {
                                        list = new ArrayList<OrderListItemEntity>();
                                        dataSource.put(groupTitle, list);
                                    }
                                    list.add(itemEntity);
                                }
                            } else if (status.equals("3")) {
                                for (OrderListItemEntity itemEntity : orderListDataEntity.order_info) {
                                    String groupTitle = "";
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    String todayStr = format.format(new Date());
                                    groupTitle = itemEntity.service_time.substring(0, 10);
                                    // Yields at most two groups, 今天 and 历史待填写日志, ordered by which
                                    // appears first.
                                    if (groupTitle.equals(todayStr)) {
                                        groupTitle = "今天";
                                    } else {
                                        groupTitle = "历史待填写日志";
                                    }
                                    ArrayList<OrderListItemEntity> list;
                                    list = dataSource.get(groupTitle);
                                    if (list == null) {
                                        list = new ArrayList<OrderListItemEntity>();
                                        dataSource.put(groupTitle, list);
                                    }
                                    list.add(itemEntity);
                                }
                            } else if (status.equals("4")) {
                                for (OrderListItemEntity itemEntity : orderListDataEntity.order_info) {
                                    String groupTitle = "";
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    String todayStr = format.format(new Date());
                                    groupTitle = itemEntity.service_time.substring(0, 10);
                                    // Same split as above, with past orders under 历史已完成订单.
                                    if (groupTitle.equals(todayStr)) {
                                        groupTitle = "今天";
                                    } else {
                                        groupTitle = "历史已完成订单";
                                    }
                                    ArrayList<OrderListItemEntity> list;
                                    list = dataSource.get(groupTitle);
                                    if (list == null) {
                                        list = new ArrayList<OrderListItemEntity>();
                                        dataSource.put(groupTitle, list);
                                    }
                                    list.add(itemEntity);
                                }
                            }
                            // next pull-up loads the following page
                            pageNum++;
                            // The adapter's override also expands groups after redrawing.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // super shows the failure dialog; pageNum is unchanged, so the next
                        // pull-up retries the same page.
                        super.onFailure(error, msg);
                        list_view.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Starts again from page 1 with an emptied list.
        refreshUI();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Appends the next page; pageNum was already advanced by the previous successful load.
        getOrderList();
    }

    /**
     * Maps list positions to dataSource entries by walking the key set, so each lookup costs time
     * in proportion to the group count. For status "1" positions are mirrored, so position 0 is
     * the most recently added heading.
     */
    class OrderListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return dataSource.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int index = 0;
            if (status.equals("1")) {
                for (String key : dataSource.keySet()) {
                    // e.g. with keys [A, B, C], group 0 maps to index 2 (C) and group 2 to index 0
                    // (A).
                    if (index == dataSource.keySet().size() - 1 - groupPosition)
                        return dataSource.get(key).size();
                    index++;
                }
            } else {
                for (String key : dataSource.keySet()) {
                    if (index == groupPosition) {
                        ArrayList<OrderListItemEntity> list = dataSource.get(key);
                        return list.size();
                    }
                    index++;
                }
            }
            // A position past the last group reports no children.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (status.equals("1")) {
                int index = 0;
                for (String key : dataSource.keySet()) {
                    if (index == dataSource.keySet().size() - 1 - groupPosition)
                        return key;
                    index++;
                }
            } else {
                int index = 0;
                for (String key : dataSource.keySet()) {
                    if (index == groupPosition)
                        return key;

                    index++;
                }
            }
            // An out-of-range position gives an empty heading, which matches no key in the map.
            return "";
        }

        @Override
        public OrderListItemEntity getChild(int groupPosition, int childPosition) {
            // Resolves the key through getGroup, so the status "1" mirroring also applies to
            // children.
            String key = (String) getGroup(groupPosition);
            ArrayList<OrderListItemEntity> list = dataSource.get(key);
            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are all 0 and hasStableIds is false, so the list cannot track rows by id across
            // changes.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Views are reused, so every branch below sets visibility and colors again to undo
            // what an earlier group left.
            if (convertView == null)
                convertView = View.inflate(getActivity(), R.layout.cell_doctor_order_list_group, null);
            convertView.setClickable(true);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_date);
            textView.setText((String) getGroup(groupPosition));
            textView.getPaint().setFakeBoldText(true);

            // Status "2" hides the heading, status "1" shows dark text on a transparent
            // background, and other statuses show white text on orange.
            if (status.equals("2")) {
                textView.setVisibility(View.GONE);
            } else if (status.equals("1")) {
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(getResources().getColor(R.color.color_323232));
                textView.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundColor(getResources().getColor(R.color.orange2));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(getActivity(), R.layout.cell_doctor_order_list, null);
            View line = convertView.findViewById(R.id.line);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
            // The last child's divider runs full width, while the others are indented by 20dp.
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = DisplayTool.dp2px(getActivity(), 20);
            }
            line.setLayoutParams(params);

            OrderListItemEntity item = getChild(groupPosition, childPosition);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            // Falls back to 客户 when the user name is null or empty.
            tv_name.setText(TextUtils.isEmpty(item.user_name) ? "客户" : item.user_name);

            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            // Joins start and end with a hyphen and no formatting.
            tv_time.setText(item.service_time_start + "-" + item.service_time_end);

            TextView tv_area = (TextView) convertView.findViewById(R.id.tv_area);
            tv_area.setText(item.county_name);

            TextView tv_disease = (TextView) convertView.findViewById(R.id.tv_disease);
            tv_disease.setText(item.disease_name);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Expands groups after each data change, so orders show without the user tapping a
            // heading.
            int groupCount = list_view.getRefreshableView().getCount();
            for (int i = 0; i < groupCount; i++) {
                list_view.getRefreshableView().expandGroup(i);
            }
        }
    }
}
