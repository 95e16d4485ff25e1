/*
 * Shows the coupons passed in by the caller, lets the user pick one, and returns that coupon as
 * the activity result. launch puts the list and any current choice into the intent, and it starts
 * the screen for a result only when given an Activity. onCreate reads those extras before building
 * the views, because the adapter and the check marks read both fields. A tap on a row replaces
 * selected_coupon and redraws the list. The confirm button sends the choice back under the same
 * "selected_coupon" key and finishes the activity.
 */
package com.telraria.app.android.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.user.entity.CouponEntity;
import com.telraria.app.android.util.HeaderUtil;

import java.util.ArrayList;

public class CouponSelectActivity extends BaseActivity {
	private CouponAdapter adapter;
	private ListView list_coupons;
	private ArrayList<CouponEntity> coupons;
	private CouponEntity selected_coupon;
	/**
	 * Callers should compare this code in onActivityResult to recognise the reply carrying
	 * "selected_coupon".
	 */
	public static final int REQUEST_CODE_COUPON_SELECT = 100;

	public static void launch(Context context, ArrayList<CouponEntity> coupons, CouponEntity selected_coupon) {
		Intent it = new Intent(context, CouponSelectActivity.class);
		it.putExtra("coupons", coupons);
		it.putExtra("selected_coupon", selected_coupon);
		// With a context that is not an Activity, the intent is built but nothing is started.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(it, REQUEST_CODE_COUPON_SELECT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_coupon);
		getDataFromIntent();
		initViews();
	}

	private void getDataFromIntent() {
		coupons = (ArrayList<CouponEntity>) getIntent().getSerializableExtra("coupons");
		// The caller may pass a null coupon, which leaves every row unchecked and makes confirm
		// show a toast until a row is tapped.
		selected_coupon = (CouponEntity) getIntent().getSerializableExtra("selected_coupon");
	}

	private void initViews() {
		TextView tv_titleText = (TextView) findViewById(R.id.tv_title_Text);
		tv_titleText.setText("选择优惠券");
		HeaderUtil.initLeftButton(this, -1);
		adapter = new CouponAdapter();
		list_coupons = (ListView) findViewById(R.id.list_coupons);
		list_coupons.setAdapter(adapter);
		list_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count the header spacer, so position 1 maps to coupon 0 after
				// subtracting one header.
				position = position - list_coupons.getHeaderViewsCount();
				// header and footer spacers are not coupons
				if (position < 0 || position >= adapter.getCount()) {
					return;
				}
				selected_coupon = (CouponEntity) adapter.getItem(position);
				// Redrawing the list moves the check mark, because getView compares each row with
				// selected_coupon.
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selected_coupon == null) {
					Toast.makeText(CouponSelectActivity.this, "请选择优惠券", Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent();
					it.putExtra("selected_coupon", selected_coupon);
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});

		View layoutHeader = new LinearLayout(this);
		View headerSpacer = new View(this);
		headerSpacer.setBackgroundColor(Color.parseColor("#00000000"));
		LinearLayout.LayoutParams headerSpacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				dp2Px(10));
		((LinearLayout) layoutHeader).addView(headerSpacer, headerSpacerParams);
		// The header is added after setAdapter, which ListView accepts on API 19 and later.
		list_coupons.addHeaderView(layoutHeader);

		View footer = findViewById(R.id.footer);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// The footer is measured with UNSPECIFIED specs because it has not been laid out yet in
		// onCreate, and getMeasuredHeight would otherwise be 0.
		footer.measure(w, h);
		int footerHeight = footer.getMeasuredHeight();

		View layoutFooter = new LinearLayout(this);
		View footerSpacer = new View(this);
		footerSpacer.setBackgroundColor(Color.parseColor("#00000000"));
		LinearLayout.LayoutParams footerSpacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				footerHeight);
		((LinearLayout) layoutFooter).addView(footerSpacer, footerSpacerParams);
		// The list ends with blank space as tall as the footer view, so the last coupon can scroll
		// past that height.
		list_coupons.addFooterView(layoutFooter);

	}

	class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through a ViewHolder stored as the view's tag, so findViewById runs
			// only when a row is first inflated.
			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(CouponSelectActivity.this, R.layout.cell_coupon_select, null);
				holder = new ViewHolder();
				holder.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
				holder.tv_coupon_number = (TextView) convertView.findViewById(R.id.tv_coupon_number);
				holder.tv_coupon_expire = (TextView) convertView.findViewById(R.id.tv_coupon_expire);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CouponEntity coupon = coupons.get(position);
			holder.tv_coupon_price.setText(coupon.price + "");
			holder.tv_coupon_number.setText("编号：" + coupon.coupon_number);
			holder.tv_coupon_expire.setText("有效期至" + coupon.valid_date);
			if (selected_coupon != null) {
				// Matching by id rather than by reference checks the right row even though the
				// coupon passed in through the intent is a separate deserialized object from those
				// in the list.
				if (selected_coupon.id == coupon.id) {
					holder.iv_select.setImageResource(R.drawable.check_true);
				} else {
					holder.iv_select.setImageResource(R.drawable.check_false);
				}
			} else {
				holder.iv_select.setImageResource(R.drawable.check_false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_coupon_price;
			TextView tv_coupon_number;
			TextView tv_coupon_expire;
			ImageView iv_select;
		}
	}
}
