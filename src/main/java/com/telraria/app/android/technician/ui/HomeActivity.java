/*
 * Lists the logged-in technician's orders for the current day. Each time the screen resumes, it
 * clears the list and reloads it, so returning from an order detail shows fresh statuses.
 * loadTaskData sends a signed GET request built from the stored login, appends the returned orders
 * to dataSource and notifies TaskAdapter, which renders them. Tapping a row opens
 * DoctorOrderInfoActivity with that order's id, status and user id.
 */
package com.telraria.app.android.technician.ui;

import com.telraria.app.android.config.URLConstants;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.user.entity.OrderListDataEntity;
import com.telraria.app.android.user.entity.OrderListItemEntity;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	ListView list_task;
	/**
	 * initViews replaces this instance before any list uses it; both instances read the same
	 * dataSource.
	 */
	TaskAdapter adapter = new TaskAdapter();
	/**
	 * pageNum stays 1 because nothing changes it, so at most PAGE_SIZE (15) orders are shown.
	 */
	private int pageNum = 1;
	private final int PAGE_SIZE = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_home);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared before reloading because a successful load appends; without the
		// clear, every resume would duplicate the rows.
		dataSource.clear();
		adapter.notifyDataSetChanged();
		loadTaskData();
	}

	private void initViews() {

		list_task = (ListView) findViewById(R.id.list_task);
		adapter = new TaskAdapter();
		list_task.setAdapter(adapter);
		list_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index into dataSource by getItem.
				OrderListItemEntity itemEntity = (OrderListItemEntity) adapter.getItem(position);
				DoctorOrderInfoActivity.launch(HomeActivity.this, itemEntity.order_id, itemEntity.status, itemEntity.user_id);
			}
		});

	}

	/**
	 * 加载技师任务数据
	 */
	private void loadTaskData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("GBK");
		String access_code = "2008";
		LoginEntity loginEntity = StringUtil.getLoginEntity(this);
		// Without a stored login, no request is sent and the list stays empty.
		if (loginEntity != null) {
			Date today = new Date();
			// Today's date, formatted as yyyy-MM-dd, is sent as both date_start and date_end,
			// limiting the query to a single day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			String todayStr = sdf.format(today);

			params.addQueryStringParameter("access_code", access_code);
			params.addQueryStringParameter("sessionid", loginEntity.sessionid);
			params.addQueryStringParameter("phone", loginEntity.user_info.get(0).phone);
			params.addQueryStringParameter("technician_id", "1");
			params.addQueryStringParameter("status", "");
			params.addQueryStringParameter("date", System.currentTimeMillis() + "");
			params.addQueryStringParameter("date_start", todayStr);
			params.addQueryStringParameter("date_end", todayStr);
			params.addQueryStringParameter("page_index", "" + pageNum);
			params.addQueryStringParameter("page_size", "" + PAGE_SIZE);
			// The sign concatenates the access code, session id, phone, technician id "1", both
			// dates, the page index and page size, then the salt; status and date are sent but not
			// signed. With page 1 and size 15, the tail before the salt is "115".
			String md5String = access_code + loginEntity.sessionid + loginEntity.user_info.get(0).phone + "1" + todayStr + todayStr + pageNum + PAGE_SIZE + "SIGN_SALT_PLACEHOLDER";
			params.addQueryStringParameter("sign", Md5Util.md5(md5String));

			httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_USER_ORDER_LIST, params, new RequestCallBack<String>(this) {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						OrderListDataEntity orderListDataEntity = BaseEntity.createEntityFromJson(object, OrderListDataEntity.class);
						if (orderListDataEntity != null) {
							if (orderListDataEntity.order_info != null) {
								// 把分页的数据添加到所有数据集合当中，并且刷新列表
								dataSource.addAll(orderListDataEntity.order_info);
								adapter.notifyDataSetChanged();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A failed request is ignored, so the list stays empty after the clear.
				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		}

	}

	/**
	 * loadTaskData writes this list and TaskAdapter reads it for its count, items and rows.
	 */
	ArrayList<OrderListItemEntity> dataSource = new ArrayList<OrderListItemEntity>();

	class TaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			OrderListItemEntity entity = dataSource.get(position);
			View cellView = view;
			// Views are inflated and a ViewHolder is cached in the tag only for new rows; recycled
			// rows reuse the cached views.
			if (cellView == null) {
				cellView = View.inflate(HomeActivity.this, R.layout.cell_doctor_task, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_service_time = (TextView) cellView.findViewById(R.id.tv_service_time);
				holder.tv_doctor_name = (TextView) cellView.findViewById(R.id.tv_doctor_name);
				holder.tv_district = (TextView) cellView.findViewById(R.id.tv_district);
				holder.tv_disease_name = (TextView) cellView.findViewById(R.id.tv_disease_name);
				holder.tv_order_status = (TextView) cellView.findViewById(R.id.tv_order_status);
				cellView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) cellView.getTag();
			// Only the time part is shown. A value like "yyyy-MM-dd HH:mm" splits on the space to
			// "HH:mm"; without a space, substring(10) drops the first 10 characters, the length of
			// "yyyy-MM-dd".
			String time = "";
			if (entity.service_time.contains(" ")) {
				String strings[] = entity.service_time.split(" ");
				if (strings.length > 1) {
					time = strings[1];
				}
			} else {
				time = entity.service_time.substring(10);
			}

			holder.tv_service_time.setText(time);
			// This field shows the order's user_name.
			holder.tv_doctor_name.setText(entity.user_name);
			holder.tv_disease_name.setText(entity.disease_name);
			holder.tv_order_status.setText(getStatusString(entity.status + ""));

			// This uses the same status-to-background mapping as
			// DoctorOrderInfoActivity.initViews, so the two must be changed together.
			switch (entity.status) {
			case 1:
				holder.tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_info);
				break;
			case 2:
				holder.tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_status_2);
				break;
			case 3:
				holder.tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_status_3);
				break;
			case 4:
				holder.tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_status_4);
				break;

			default:
				holder.tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_info);
				break;
			}

			return cellView;
		}

		class ViewHolder {
			TextView tv_service_time;
			TextView tv_doctor_name;
			TextView tv_district;
			TextView tv_disease_name;
			TextView tv_order_status;
		}

		/**
		 * This duplicates DoctorOrderInfoActivity.getStatusString, so label changes must be made
		 * in both places.
		 */
		private String getStatusString(String statusTag) {
			if (statusTag.equals("1")) {
				return "待服务";
			} else if (statusTag.equals("2")) {
				return "服务中";
			} else if (statusTag.equals("3")) {
				return "写日志";
			} else if (statusTag.equals("4")) {
				return "已完成";
			} else if (statusTag.equals("5")) {
				return "已退单";
			} else {
				return "待付款";
			}
		}

	}

}
