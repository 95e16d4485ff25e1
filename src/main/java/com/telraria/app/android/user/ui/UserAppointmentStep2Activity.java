/*
 * Second booking step: lists the rehabilitation technicians available for the order's region,
 * department, disease and date, lets the user change the date, and moves on with the chosen
 * technician. The OrderInfoItem from the launching Intent is the shared state. Its fields build
 * the signed list request, the date picker rewrites its dateStr, and the Next button sets its
 * doctorEntity from the selected row. Server results are stored in doctorListDataEntity, which
 * DoctorAdapter reads on each notifyDataSetChanged. Rows are selected through DoctorInfoActivity,
 * whose returned entity is matched by id in onActivityResult.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telraria.app.android.user.entity.DoctorListDataEntity;
import com.telraria.app.android.user.entity.OrderInfoItem;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.views.PickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 预约Step2
 * 
 */
public class UserAppointmentStep2Activity extends BaseActivity implements PickerDialog.PickerDialogListener{
	
	/**
	 * Used by both the row click and the per-row choose button, so every return from
	 * DoctorInfoActivity goes through the same selection update in onActivityResult.
	 */
	public static final int REQUEST_CODE_TO_DOCTOR_INFO = 0x2711;
	
	BitmapUtils bitmapUtils = null;

	private ListView list_doctors = null;
	private Button btn_next = null;
	
	/**
	 * Read from the launching Intent before initViews, which needs dateStr at once. It is later
	 * changed in place by onConfirm and by the Next button.
	 */
	OrderInfoItem orderInfoItem;
	
	/**
	 * 获取到的医生列表
	 */
	DoctorListDataEntity doctorListDataEntity;
	
	DoctorAdapter adapter;
	
	/**
	 * Hour choices for the picker's second column. They are built on the first showDatePicker call
	 * and reused after that, so today's hours stay the ones computed at that first opening.
	 */
	ArrayList<PickerDialog.IPickerItem> timeListToday;
	ArrayList<PickerDialog.IPickerItem> timeListAfter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_appointment_step2);
		
		
		bitmapUtils = new BitmapUtils(this, "com.telraria", 0.6f);  // 表示图片缓存目录 "com.telraria"
		
		// Order matters: initViews and requestDoctorListData both dereference orderInfoItem, so
		// the extra must be read first.
		getDataFromIntent();
		initViews();
		
		// 获取医生列表
		requestDoctorListData();
	}
	
	/**
	 * The extra key must match the one read in getDataFromIntent; OrderInfoItem travels as a
	 * Serializable.
	 */
	public static void launch(Context context, OrderInfoItem orderInfoItem){
		
		Intent intent = new Intent(context, UserAppointmentStep2Activity.class);
		intent.putExtra("orderInfoItem", orderInfoItem);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The row whose id equals the returned entity's id becomes selected and every other row is
		// cleared, which keeps a single selection when ids are unique.
		if(requestCode == REQUEST_CODE_TO_DOCTOR_INFO && data!=null){
			// 从医生信息界面选择了医生返回到本界面,需要重先更新选中状态
			DoctorEntity entity = (DoctorEntity) data.getSerializableExtra("doctorEntity");
			
			// 更新所有的选中状态
			for(DoctorEntity item : doctorListDataEntity.technician_info){
				if(item.id == entity.id){
					item.isSelected = true;
				}else{
					item.isSelected = false;
				}
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getDataFromIntent(){
		orderInfoItem = (OrderInfoItem) getIntent().getSerializableExtra("orderInfoItem");
	}
	
	private void initViews(){
		
		((TextView)findViewById(R.id.tv_title_Text)).setText("预约");
		HeaderUtil.initLeftButton(this, -1);	
		
		// 就诊日期
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setText(orderInfoItem.dateStr);
		
		findViewById(R.id.rl_check_date).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出日期输入对话框
				showDatePicker();
			}
		});
		
		// 列表
		adapter = new DoctorAdapter();
		list_doctors = (ListView) findViewById(R.id.list_doctors);
		list_doctors.setAdapter(adapter);
		list_doctors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 底部的透明占位不是康复师
				if(position >= adapter.getCount()){
					// The transparent footer added in initViews sits at position getCount(), so a
					// click on it has no entity to open.
					return;
				}
				DoctorEntity doctorEntity = (DoctorEntity) adapter.getItem(position);
				
				DoctorInfoActivity.launchForResult(UserAppointmentStep2Activity.this, REQUEST_CODE_TO_DOCTOR_INFO,doctorEntity, orderInfoItem);
			}
		});
		
		// 点击下一步
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Next takes the first selected row it finds and stores it on orderInfoItem before
				// opening confirmation. With no list loaded or nothing selected, only the toast is
				// shown.
				boolean isSelectedDoctor  = false; // 是否选中了康复师
				
				// 如果选中了康复师,进行下一步,没有则提示用户选择
				if(doctorListDataEntity!=null && doctorListDataEntity.technician_info!=null){
					for(DoctorEntity entity : doctorListDataEntity.technician_info){
						if(entity.isSelected){
							isSelectedDoctor = true;
							orderInfoItem.doctorEntity = entity;
							break;
						}
					}
				}
				
				if(!isSelectedDoctor){
					Toast.makeText(UserAppointmentStep2Activity.this, "请选择康复技师", Toast.LENGTH_LONG).show();
				}else{
					UserOrderConfirmActivity.launch(UserAppointmentStep2Activity.this, orderInfoItem);
				}
			}
		});
		findViewById(R.id.btn_previous).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		
		// 在列表底部加一个与底部栏等高的透明占位
	    View footer = findViewById(R.id.footer);
        // Measuring the bottom bar with UNSPECIFIED specs gives its natural height before layout
        // has run. A transparent view of that height is then added as the list footer, so the last
        // row can scroll clear of the bar.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        footer.measure(w, h);
        int footerHeight = footer.getMeasuredHeight();		
		LinearLayout layout_listView_footer = new LinearLayout(this);
		
		View view_listView_footerView = new View(this);
		view_listView_footerView.setBackgroundColor(Color.parseColor("#00000000"));		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,footerHeight);		
		layout_listView_footer.addView(view_listView_footerView, params);	
		
		// Footer views count in ListView positions but not in adapter.getCount(), which the
		// item-click guard relies on.
		list_doctors.addFooterView(layout_listView_footer);
		
	}
		
	/**
	 * 根据条件获取医生列表
	 */
	private void requestDoctorListData(){
		// Sends one GET for the first page of up to 100 technicians, filtered by the order's
		// region ids, department, disease and dateStr. A successful reply replaces
		// doctorListDataEntity and refreshes the list.
		HttpUtils httpUtils = new HttpUtils();
		
		RequestParams params = new RequestParams("GBK");
		String access_code = "2005";
		params.addQueryStringParameter("access_code",access_code);
		params.addQueryStringParameter("province_id",orderInfoItem.province_id + "");
		params.addQueryStringParameter("city_id",orderInfoItem.city_id + "");
		params.addQueryStringParameter("county_id",orderInfoItem.county_id + "");
		params.addQueryStringParameter("dept_id",orderInfoItem.department_id + "");
		params.addQueryStringParameter("disease_id",orderInfoItem.disease_id + "");
		params.addQueryStringParameter("date_time",orderInfoItem.dateStr);
		params.addQueryStringParameter("type","0");
		params.addQueryStringParameter("page_index","1");
		params.addQueryStringParameter("page_size","100");
		
		// The sign is an MD5 of access_code, province, city, county, department, disease and date
		// joined with no separators, followed by a fixed suffix. type, page_index and page_size
		// are sent but not signed. For example, province 1, city 2, county 3, department 4 and
		// disease 5 give the prefix "2005" + "12345" + dateStr.
		String signStr = access_code + orderInfoItem.province_id + orderInfoItem.city_id + orderInfoItem.county_id + orderInfoItem.department_id + orderInfoItem.disease_id + orderInfoItem.dateStr  + "SIGN_KEY_PLACEHOLDER";
		String sign = Md5Util.md5(signStr);
		params.addQueryStringParameter("sign",sign);

		// The full query URL is built only for the debug log; the request itself is sent from
		// params.
		StringBuffer sb = new StringBuffer(URLConstants.URL_GET_DOCTOR_LIST);
		sb.append("?");
		for(NameValuePair pair :  params.getQueryStringParams()){
			sb.append(pair.getName() + "=" +  pair.getValue() + "&");
		}
		Log.d("appdebug", sb.toString());
		
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_DOCTOR_LIST, params, new BaseRequestCallBack<String>(this) {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				
				// 根据服务器返回的医生数据显示
				
				String str = responseInfo.result;
				
				try {
					JSONObject jsonObject = new JSONObject(str);
					// A missing code reads as 0 and takes the error branch, which shows the
					// server's message or a generic fallback.
					int code = jsonObject.optInt("code",0);
					if(code == 200){
						// A new entity replaces the old one, so any selection made earlier is
						// dropped.
						doctorListDataEntity = BaseEntity.createEntityFromJson(jsonObject, DoctorListDataEntity.class);
						
						adapter.notifyDataSetChanged();
						
						// 如果没有医生，则提示用户
						if(doctorListDataEntity.technician_info == null || doctorListDataEntity.technician_info.size() == 0){
							Toast.makeText(UserAppointmentStep2Activity.this, "抱歉，您选择的时间段内康复师都已经被预约，建议您换个时间试试", Toast.LENGTH_SHORT).show();;
						}
					}else{
						Toast.makeText(UserAppointmentStep2Activity.this, jsonObject.optString("message", "错误"), Toast.LENGTH_SHORT).show();;
					}
				} catch (JSONException e) {
					// A malformed body is only printed, and the list keeps whatever it showed
					// before.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}

	@Override
	public void onConfirm(PickerDialog dialog, PickerDialog.IPickerItem value1,
			PickerDialog.IPickerItem value2, PickerDialog.IPickerItem value3) {
		// Both offsets stay 0 unless the first and second columns both returned an item, which
		// gives today at 00:00.
		int dayOffset = 0;
		int hourOffset = 0;
		if(value1!=null && value2!=null){
			dayOffset = value1.getId();
			hourOffset = value2.getId();
		}
		// Example: picking 明天 (id 1) and 10:00 (id 10) moves the calendar one day ahead with hour
		// 10 and minute 0, which formats as that date followed by 10:00.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset); // 设置距离今天的天数
		calendar.set(Calendar.HOUR_OF_DAY, hourOffset); // 设置hour
		calendar.set(Calendar.MINUTE, 0); // 设置分钟为0
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); 
		String dateStr = df.format(calendar.getTime());
		
		// 更新界面显示
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setText(dateStr);
		
		// 更新信息缓存
		orderInfoItem.dateStr = dateStr;
		
		// 刷新医生列表
		doctorListDataEntity = null;
		// Clearing the entity first empties the list (getCount returns 0) while the request for
		// the new date is in flight.
		adapter.notifyDataSetChanged();
		requestDoctorListData();
	}

	@Override
	public void onPicker1ValueChanged(PickerDialog dialog, PickerDialog.IPickerItem value1) {
		
		// Only the date dialog swaps hour lists. Day id 0 (today) shows the hours left today, and
		// any later day shows the full list. When no hour is left today, the second column is left
		// unchanged.
		if(dialog==datePickerDialog){
			if(timeListToday.size() == 0){
				
			}else{
				if(value1.getId() == 0){
					// 显示今天的时间列表
					datePickerDialog.setValues2(timeListToday);
				}else{
					// 显示其他的时间列表
					datePickerDialog.setValues2(timeListAfter);
				}
			}
		}
	}

	@Override
	public void onPicker2ValueChanged(PickerDialog dialog, PickerDialog.IPickerItem value2) {
		
	}

	@Override
	public void onPicker3ValueChanged(PickerDialog dialog, PickerDialog.IPickerItem value3) {
		
	}
	
	PickerDialog datePickerDialog;

	/**
	 * 显示日期选择对话框
	 */
	private void showDatePicker(){
		
		// 把当前时间后第二个小时以后的时间动态添加到集合中
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);// 当前时间
		
		// 准备日期列表,如果未到19时,展示"今天、明天、后天、大后天",否则展示"明天、后天、大后天"
		ArrayList<PickerDialog.IPickerItem> dateItems= new ArrayList<PickerDialog.IPickerItem>();
		// From 19:00 on, today has no bookable slot at or after current hour + 2 before 21:00, so
		// "今天" is left out. Day ids are offsets from today and feed onConfirm's dayOffset.
		if(currentHour<19){
			DateItem todayItem = new DateItem("今天",0);
			DateItem tomorrowItem = new DateItem("明天",1);
			DateItem afterTomorrowItem = new DateItem("后天",2);
			DateItem afterAfterTomorrowItem = new DateItem("大后天",3);
			dateItems.add(todayItem);
			dateItems.add(tomorrowItem);
			dateItems.add(afterTomorrowItem);
			dateItems.add(afterAfterTomorrowItem);
		}else{
			DateItem tomorrowItem = new DateItem("明天",1);
			DateItem afterTomorrowItem = new DateItem("后天",2);
			DateItem afterAfterTomorrowItem = new DateItem("大后天",3);
			dateItems.add(tomorrowItem);
			dateItems.add(afterTomorrowItem);
			dateItems.add(afterAfterTomorrowItem);
		}
		
		if(timeListToday==null){
			timeListToday = new ArrayList<PickerDialog.IPickerItem>();
			
			// 早于7点按7点计算,今天的时间从当前小时+2开始
			if(currentHour<7){
				currentHour = 7;
			}
			// Worked hours: at 05:00 the clamp gives 9:00 to 20:00, at 15:00 the list is 17:00 to
			// 20:00, and from 19:00 on the loop adds nothing. Each item's id is its hour.
			for(int i=currentHour+2;i<21;i++){
				DateItem timeItem = new DateItem(i+":00",i);
				timeListToday.add(timeItem);
			}
		}
		
		// "今天"后面的预约时间
		if(timeListAfter==null){
			timeListAfter = new ArrayList<PickerDialog.IPickerItem>();
			
			// Later days always offer 9:00 through 20:00. Each id is the hour, which onConfirm
			// uses as hourOffset.
			for(int i=9;i<21;i++){
				DateItem timeItem = new DateItem(i+":00",i);
				timeListAfter.add(timeItem);
			}
		}
		
		// When today has no hours left, the dialog opens with the later-day list, which matches
		// the date column that then begins at 明天.
		datePickerDialog = PickerDialog.showDialog(this,this, dateItems, timeListToday.size() == 0 ? timeListAfter : timeListToday, null);
	}
	
	/**
	 * A picker entry that pairs display text with an int id. For dates the id is a day offset; for
	 * times it is the hour.
	 */
	class DateItem implements PickerDialog.IPickerItem{

		/**
		 * 显示的内容
		 */
		String str;
		
		/**
		 * 和天数对应的id
		 */
		int id;

		public DateItem(String str,int id) {
			this.str = str;
			this.id = id;
		}

		@Override
		public String getDisplayValue() {
			return str;
		}

		@Override
		public int getId() {
			return id;
		}
		

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	class DoctorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// There are zero rows until a successful response arrives, and again after onConfirm
			// clears the entity.
			if(doctorListDataEntity==null || doctorListDataEntity.technician_info==null){
				return 0;
			}else{
				return doctorListDataEntity.technician_info.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Callers stay below getCount(), so the list exists whenever this is reached.
			return doctorListDataEntity.technician_info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View viewCache, ViewGroup parent) {
			// Each cell is inflated once and reused; the ViewHolder kept in the tag saves the
			// findViewById lookups on later binds.
			if(viewCache==null){
				viewCache = View.inflate(UserAppointmentStep2Activity.this, R.layout.cell_doctor_list, null);
				ViewHolder holder = new ViewHolder();
				
				holder.iv_doctor_picture=(ImageView)viewCache.findViewById(R.id.iv_doctor_picture);
				holder.tv_doctor_name=(TextView)viewCache.findViewById(R.id.tv_doctor_name);
				holder.tv_doctor_sex=(TextView)viewCache.findViewById(R.id.tv_doctor_sex);
				holder.tv_doctor_level=(TextView)viewCache.findViewById(R.id.tv_doctor_level);
				holder.tv_doctor_skill=(TextView)viewCache.findViewById(R.id.tv_doctor_skill);
				holder.tv_techer_hospital=(TextView)viewCache.findViewById(R.id.tv_techer_hospital);
				holder.tv_doctor_fee=(TextView)viewCache.findViewById(R.id.tv_doctor_fee);
				holder.btn_choose=(Button)viewCache.findViewById(R.id.btn_choose);
				
				viewCache.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder) viewCache.getTag();
			
			final Button btn = holder.btn_choose;
			
			final DoctorEntity doctor = (DoctorEntity) getItem(position);
			
			holder.tv_doctor_name.setText(doctor.name);
			// sex 2 shows 女, 1 shows 男, and any other value shows 未知.
			holder.tv_doctor_sex.setText(doctor.sex==2?"女":(doctor.sex==1?"男":"未知"));
			holder.tv_doctor_level.setText(doctor.level);
			holder.tv_doctor_skill.setText("擅长领域：" + doctor.skill);
			holder.tv_techer_hospital.setText("所属医院：" + doctor.hospital);
			// Example: fee_min 100 and fee 200 give 收费标准：100-200元/ followed by fuwu_time.
			holder.tv_doctor_fee.setText("收费标准：" + doctor.fee_min + "-" + doctor.fee + "元/" + doctor.fuwu_time);
			if(doctor.photo!=null){
				Log.d("photo", doctor.photo);
			}
			// The photo path is appended to a fixed image host, and bitmapUtils loads the image
			// into the recycled ImageView.
			bitmapUtils.display(holder.iv_doctor_picture, "http://www.images.example/" + doctor.photo);
			
			// The listener is set again on each bind because a recycled button may now belong to a
			// different doctor.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// 传递医生和orderInfoItem到医生详细信息界面
					DoctorInfoActivity.launchForResult(UserAppointmentStep2Activity.this, REQUEST_CODE_TO_DOCTOR_INFO,doctor, orderInfoItem);
				}
			});
			
			// 根据选中状态，设置按钮显示
			if(!doctor.isSelected){
				// Both branches set background, text and color, so a recycled cell never keeps the
				// previous row's look.
				btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_choose_unselected));
				btn.setText("选择");
				btn.setTextColor(getResources().getColor(R.color.orange2));
			}else{
				btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_choose_selected));
				btn.setText("已选择");
				btn.setTextColor(getResources().getColor(R.color.white));
			}
				
			return viewCache;
		}
		
		class ViewHolder{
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
}
