/*
 * Shows a paged, pull-to-refresh list of technicians fetched by HTTP GET, 30 per request. onCreate
 * wires the list, a footer button and listeners, then load builds the image loader and adapter and
 * requests page 1. Each successful reply appends its entries to the shared technician_info list,
 * picks the list mode by comparing the loaded count with technician_sum, and advances pageNum.
 * Pull-down clears everything and restarts at page 1, while pull-up requests the next page.
 * Tapping a row opens that technician's detail screen, and the jump label or footer button opens
 * the first appointment step and closes this screen.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.DoctorEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TecherListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {


	/**
	 * Backing list read directly by DoctorAdapter; it grows by one page per successful reply and
	 * is emptied only by refreshUI.
	 */
	ArrayList<DoctorEntity> technician_info = new ArrayList<DoctorEntity>();
	/**
	 * One-based page_index; it advances only after a reply with code 200, so after a failed
	 * request the next pull-up asks for the same page again.
	 */
	private int pageNum = 1;
	/**
	 * technician_sum from the last successful reply, compared with the loaded count to choose the
	 * list mode.
	 */
	private int total;
	private final int PAGE_SIZE = 30;
	PullToRefreshListView list_techer;
	DoctorAdapter adapter;
	BitmapUtils bitmapUtils;
	
	/**
	 * Starts this screen with no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, TecherListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_techer_list_layout);
		initUI();
		addListeners();
		load();
	}
	
	private void initUI() {
		list_techer = (PullToRefreshListView)findViewById(R.id.list_techer);
	}

	/**
	 * The footer is added here, before load calls setAdapter, because older ListView versions
	 * reject footers added after an adapter is set.
	 */
	private void addListeners() {
		findViewById(R.id.tv_jump).setOnClickListener(this);
		View footView = LayoutInflater.from(this).inflate(R.layout.cell_techer_list_layout, null);
		footView.findViewById(R.id.btn_next).setOnClickListener(this);
		list_techer.getRefreshableView().addFooterView(footView);
		
		list_techer.setOnItemClickListener(this);
		list_techer.setOnRefreshListener(this);
	}
	
	private void load() {
		// Created before the adapter because getView uses it to load every row's photo.
		bitmapUtils = new BitmapUtils(this, "com.telraria", .6f);
		// BOTH enables pull-up paging; it is narrowed to PULL_FROM_START once every technician is
		// loaded and widened again when a later refresh leaves some unloaded.
		list_techer.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new DoctorAdapter();
		list_techer.setAdapter(adapter);
		getTecherList();
	}
	
	/**
	 * Resetting pageNum and notifying the adapter before the request empties the list at once and
	 * makes the reply count as page 1.
	 */
	private void refreshUI() {
		pageNum = 1;
		technician_info.clear();
		adapter.notifyDataSetChanged();
		getTecherList();
	}

	private void getTecherList() {
		HttpUtils httpUtils = new HttpUtils();
		// Query parameters are encoded as GBK.
		RequestParams params = new RequestParams("GBK");
		String access_code = "2005";
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("page_index", String.valueOf(pageNum));
		params.addQueryStringParameter("page_size", String.valueOf(PAGE_SIZE));
		params.addQueryStringParameter("sign", "");
		
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_DOCTOR_LIST, params, new BaseRequestCallBack<String>(this) {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				// Called on success and failure alike, so the refresh indicator always stops.
				list_techer.onRefreshComplete();
				try {
					JSONObject object = new JSONObject(result);
					// Any code other than 200, including a missing code that defaults to 0, shows
					// the reply's message or a default text and leaves the list, mode and pageNum
					// unchanged.
					if (object.optInt("code", 0) != 200) {
						Toast.makeText(TecherListActivity.this, object.optString("message", "错误"), Toast.LENGTH_SHORT).show();
					} else {
						total = object.optInt("technician_sum");
						// If the reply lacks technician_info, array is null and no technician is added.
						JSONArray array = object.optJSONArray("technician_info");
						for (int i = 0; array != null && i < array.length(); i++) {
							technician_info.add(BaseEntity.createEntityFromJson(array.optJSONObject(i), DoctorEntity.class));
						}
						// everything loaded: only allow pull-down refresh; otherwise pull-up paging again
						list_techer.setMode(technician_info.size() == total ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
						adapter.notifyDataSetChanged();
						// Example: total 45, the first reply adds 30 (mode BOTH, pageNum 2), and
						// the second adds 15, so 45 equals total, the mode becomes PULL_FROM_START
						// and pageNum becomes 3.
						pageNum++;
					}
				} catch (JSONException e) {
					// A reply that is not a JSON object only logs a stack trace, and the indicator
					// was already stopped above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				list_techer.onRefreshComplete();
			}
		});
	}

	/**
	 * Item ids are plain positions in technician_info.
	 */
	class DoctorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return technician_info.size();
		}

		@Override
		public Object getItem(int position) {
			return technician_info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view and its holder are built only when no recycled view is given; recycled views
			// reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(TecherListActivity.this, R.layout.cell_doctor_list, null);
				ViewHolder holder = new ViewHolder();
				holder.iv_doctor_picture = (ImageView)convertView.findViewById(R.id.iv_doctor_picture);
				holder.tv_doctor_name = (TextView)convertView.findViewById(R.id.tv_doctor_name);
				holder.tv_doctor_sex = (TextView)convertView.findViewById(R.id.tv_doctor_sex);
				holder.tv_doctor_level = (TextView)convertView.findViewById(R.id.tv_doctor_level);
				holder.tv_doctor_skill = (TextView)convertView.findViewById(R.id.tv_doctor_skill);
				holder.tv_techer_hospital = (TextView)convertView.findViewById(R.id.tv_techer_hospital);
				holder.tv_doctor_fee = (TextView)convertView.findViewById(R.id.tv_doctor_fee);
				holder.btn_choose = (Button)convertView.findViewById(R.id.btn_choose);
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			DoctorEntity doctor = (DoctorEntity)getItem(position);
			
			// The choose button is hidden for every row in this list.
			holder.btn_choose.setVisibility(View.GONE);
			
			holder.tv_doctor_name.setText(doctor.name);
			// Sex code 2 and sex code 1 get their own labels, and any other value gets a third
			// label.
			holder.tv_doctor_sex.setText(doctor.sex == 2 ? "女" : (doctor.sex == 1 ? "男" : "未知"));
			holder.tv_doctor_level.setText(doctor.level);
			holder.tv_doctor_skill.setText("擅长领域：" + doctor.skill);
			holder.tv_techer_hospital.setText("所属医院：" + doctor.hospital);
			// The fee text joins fee_min and fee as a range, followed by fuwu_time.
			holder.tv_doctor_fee.setText("收费标准：" + doctor.fee_min + "-" + doctor.fee + "元/" + doctor.fuwu_time);

			if (doctor.photo != null) {
				Log.d("photo", doctor.photo);
			}
			
			// Runs for every row, including recycled ones, so the image view is rebound to the
			// current doctor's photo path.
			bitmapUtils.display(holder.iv_doctor_picture, "http://www.photo-host.example/" + doctor.photo);
			
			
			return convertView;
		}

		class ViewHolder {
			ImageView iv_doctor_picture;
			TextView tv_doctor_name;
			TextView tv_doctor_sex;
			TextView tv_doctor_level;
			TextView tv_doctor_skill;
			TextView tv_techer_hospital;
			TextView tv_doctor_fee;
			Button btn_choose;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_jump:
		// Both ids take the same path.
		case R.id.btn_next:
			UserAppointmentStep1Activity.launch(this);
			// Finishing removes this list from the back stack, so Back from the appointment step
			// does not return here.
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header rows, so they are subtracted. For example, with one
		// header, position 1 becomes index 0.
		position -= list_techer.getRefreshableView().getHeaderViewsCount();
		// header and footer rows are not doctors
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		DoctorEntity doctor = (DoctorEntity)adapter.getItem(position);
		TecherDetailActivity.launch(this, doctor);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		refreshUI();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Appends page pageNum to the loaded entries without clearing them.
		getTecherList();
	}
}
