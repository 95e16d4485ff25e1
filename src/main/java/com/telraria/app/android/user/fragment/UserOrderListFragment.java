/*
 * Shows a paged, pull-to-refresh list of the user's orders filtered by one status code, and drives
 * payment for unpaid orders. newInstance maps the tab label to the status sent to the server.
 * onCreateView builds the list and fetches the first page through getOrderList, which appends each
 * page to dataSource and advances pageNum. Tapping a pay button records focusOrderId, then
 * checkOrder, goPay and PayManager.pay run in turn. PayManager's callbacks then either update the
 * order on the server and open the success screen, or open the failure screen. focusOrderId and
 * focusOrderNumber are shared between the adapter's pay flow and those callbacks, so both must be
 * set before PayManager.pay runs.
 */
package com.telraria.app.android.user.fragment;

import com.telraria.app.android.config.URLConstants;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.alipay.PayManager;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.AlipayParameterEntity;
import com.telraria.app.android.user.entity.OrderListDataEntity;
import com.telraria.app.android.user.entity.OrderListItemEntity;
import com.telraria.app.android.user.ui.PayFailedActivity;
import com.telraria.app.android.user.ui.PaySuccessActivity;
import com.telraria.app.android.user.ui.UserOrderConfirm2Activity;
import com.telraria.app.android.user.ui.UserOrderInfoActivity;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance receives PayManager's payment outcomes and the list's pull-down and pull-up
 * gestures.
 */
public class UserOrderListFragment extends Fragment implements PayManager.PayResultListener,
		PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Bundle keys for mType and status; onCreate restores status only when KEY_CONTENT is also
	 * present.
	 */
	private static final String KEY_CONTENT = "UserOrderListFragment:Content";
	private static final String KEY_STATUS = "UserOrderListFragment:Status";
	private PullToRefreshListView list_view;
	private OrderListAdapter adapter;
	/**
	 * Keeps this placeholder until newInstance or restored state overwrites it.
	 */
	private String mType = "???";

	private ArrayList<OrderListItemEntity> dataSource = new ArrayList<>();
	/**
	 * 1-based index of the next page to request; refreshUI resets it and a successfully parsed
	 * page advances it.
	 */
	private int pageNum = 1;
	private final int PAGE_SIZE = 10;
	/**
	 * Filter sent as the "status" query parameter; newInstance falls back to "0" for any label it
	 * does not match.
	 */
	private String status = "0";
	/**
	 * order_sum from the latest response; compared with dataSource's size to decide whether
	 * pull-up paging stays enabled.
	 */
	private int total;

	/**
	 * Labels map to statuses: 待服务 → "1", 已退单 → "5", 已完成 → "3", anything else → "0". The fields are
	 * set directly rather than through arguments, so onSaveInstanceState is what keeps them across
	 * recreation.
	 */
	public static UserOrderListFragment newInstance(String type) {
		UserOrderListFragment f = new UserOrderListFragment();
		f.mType = type;
		if (type.equals("待服务")) {
			f.status = "1";
		} else if (type.equals("已退单")) {
			f.status = "5";
		} else if (type.equals("已完成")) {
			f.status = "3";
		} else {
			f.status = "0";
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When KEY_STATUS is absent, status keeps its current field value.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mType = savedInstanceState.getString(KEY_CONTENT);
			status = savedInstanceState.getString(KEY_STATUS, status);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_order_list, null);
		this.list_view = (PullToRefreshListView) layout.findViewById(R.id.list_view);
		// BOTH allows pull-down (reload from page 1) and pull-up (next page); getOrderList narrows
		// it to PULL_FROM_START once every order is loaded.
		this.list_view.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		this.list_view.setOnRefreshListener(this);

		this.list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the separator header added below, so the header count is
				// subtracted to get the dataSource index; with one header, position 1 maps to item
				// 0.
				int index = position - list_view.getRefreshableView().getHeaderViewsCount();
				final OrderListItemEntity itemEntity = (OrderListItemEntity) adapter.getItem(index);
				// Unpaid orders (status 0) open the confirm screen with both id and number; every
				// other status opens the detail screen.
				if (itemEntity.status == 0) {
					UserOrderConfirm2Activity.launch(getActivity(), itemEntity.order_id,itemEntity.order_number);
				} else {
					UserOrderInfoActivity.launch(getActivity(), itemEntity.order_id);
				}
			}
		});
		// 添加一分隔线
		LinearLayout layoutHeader = new LinearLayout(getActivity());
		View viewHeader = new View(getActivity());
		viewHeader.setBackgroundColor(Color.parseColor("#cccccc"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layoutHeader.addView(viewHeader, params);
		// The header is added before the adapter is set, which older ListView versions require.
		list_view.getRefreshableView().addHeaderView(layoutHeader);
		// 添加适配器
		adapter = new OrderListAdapter();
		this.list_view.setAdapter(adapter);
		// dataSource and pageNum belong to the fragment, not the view, so if the view is recreated
		// this call requests the next page and appends it to the retained list.
		getOrderList();
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mType);
		outState.putString(KEY_STATUS, status);
	}

	/**
	 * Resets paging and empties the list before refetching, so a reload replaces the rows instead
	 * of appending to them. notifyDataSetChanged runs first, so the list shows empty while the
	 * request is in flight.
	 */
	public void refreshUI() {
		this.pageNum = 1;
		this.dataSource.clear();
		adapter.notifyDataSetChanged();
		getOrderList();
	}

	/**
	 * Reads dataSource directly; getItemId returns 0 for every row, so row ids carry no meaning.
	 */
	class OrderListAdapter extends BaseAdapter {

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 复用控制
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.cell_order_list, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
				holder.tv_order_disease = (TextView) convertView.findViewById(R.id.tv_order_disease);
				holder.tv_order_doctor = (TextView) convertView.findViewById(R.id.tv_order_doctor);
				holder.tv_order_create_date = (TextView) convertView.findViewById(R.id.tv_order_create_date);
				holder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
				holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
				holder.btn_operation = (TextView) convertView.findViewById(R.id.btn_operation);
				holder.ll_order_no = (LinearLayout) convertView.findViewById(R.id.ll_order_no);
				convertView.setTag(holder);
			}
			final OrderListItemEntity itemEntity = dataSource.get(position);
			// The holder comes from the tag set when the row was first inflated, so recycled rows
			// skip the findViewById lookups.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_order_number.setText(itemEntity.order_number);
			holder.tv_order_disease.setText(itemEntity.disease_name);
			holder.tv_order_doctor.setText(itemEntity.technician_name);
			String createDate = "";
			if (itemEntity.service_time != null) {
				// Keeps the first 10 characters, which is the date part of a "yyyy-MM-dd HH:mm"
				// value.
				createDate = itemEntity.service_time.substring(0, 10);
			}
			holder.tv_order_create_date.setText(createDate);
			String statusDisc = "订单状态：";
			// Status 1 shows the price, status text and order-number row, plus a 退单 button that
			// opens the order detail screen.
			if (1 == itemEntity.status) {
				statusDisc += ("待服务");
				holder.tv_order_price.setVisibility(View.VISIBLE);
				holder.tv_order_price.setText("￥" + itemEntity.total_price);
				holder.btn_operation.setVisibility(View.VISIBLE);
				holder.tv_order_status.setVisibility(View.VISIBLE);
				holder.ll_order_no.setVisibility(View.VISIBLE);
				holder.btn_operation.setText("退单");
				holder.btn_operation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserOrderInfoActivity.launch(getActivity(), itemEntity.order_id);
					}
				});
			} else if (3 == itemEntity.status || 4 == itemEntity.status) {
				statusDisc += ("已完成");
				holder.tv_order_status.setVisibility(View.VISIBLE);
				holder.tv_order_price.setVisibility(View.GONE);
				holder.btn_operation.setVisibility(View.GONE);
				holder.ll_order_no.setVisibility(View.VISIBLE);
			} else {
				// Status 0 hides the order-number row and makes the status text INVISIBLE, so it
				// keeps its space. Statuses matched by no branch get only the "订单状态：" prefix and
				// keep the visibilities of the recycled row.
				if (itemEntity.status == 0) {
					statusDisc += ("待付款");
					holder.tv_order_price.setVisibility(View.VISIBLE);
					holder.tv_order_price.setText("￥" + itemEntity.total_price);
					holder.btn_operation.setVisibility(View.VISIBLE);
					holder.tv_order_status.setVisibility(View.INVISIBLE);
					holder.ll_order_no.setVisibility(View.GONE);
					holder.btn_operation.setText("去支付");
					holder.btn_operation.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							focusOrderId = itemEntity.order_id;
							checkOrder(itemEntity.order_number);
						}
					});
				} else if (5 == itemEntity.status) {
					statusDisc += ("已退单");
					holder.tv_order_price.setVisibility(View.VISIBLE);
					holder.tv_order_price.setText("￥" + itemEntity.total_price);
					holder.btn_operation.setVisibility(View.VISIBLE);
					holder.tv_order_status.setVisibility(View.VISIBLE);
					holder.btn_operation.setVisibility(View.GONE);
					holder.ll_order_no.setVisibility(View.VISIBLE);
				}
			}
			holder.tv_order_status.setText(statusDisc);
			return convertView;
		}

		/**
		 * Asks the server, with access code 2011, whether the order can still be paid. The sign is
		 * the MD5 of access code + order number + a fixed key; for order "A1" the hashed text
		 * starts "2011A1". Code 200 with is_ok true continues to goPay. is_ok false reloads the
		 * list and shows a timeout toast. Any other code toasts the server's message.
		 */
		private void checkOrder(final String orderNo) {
			String access_code = "2011";
			RequestParams params = new RequestParams("GBK");
			params.addQueryStringParameter("access_code", access_code);
			params.addQueryStringParameter("order_number", orderNo);
			String signStr = access_code + orderNo + "YOUR_SIGN_KEY";
			String sign = Md5Util.md5(signStr);
			params.addQueryStringParameter("sign", sign);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_CHECK_ORDER, params,
					new BaseRequestCallBack<String>(getActivity()) {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							try {
								JSONObject result = new JSONObject(responseInfo.result);
								Log.d("result", responseInfo.result);

								// optInt returns 0 when "code" is missing, so such a response
								// takes the error branch.
								if (result.optInt("code") != 200) {
									Toast.makeText(getActivity(), result.optString("message", "错误"),
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									boolean is_ok = result.optBoolean("is_ok");
									if (is_ok) {
										goPay(orderNo);
									} else {
										refreshUI();
										Toast.makeText(getActivity(), "订单支付已超时", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								// Parse failures are only printed; the user sees nothing.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
						}
					});
		}

		/**
		 * Fetches payment parameters with pay_type "0", signed like checkOrder but with access
		 * code 2012; pay_type is not part of the signed text. Only the first entry of
		 * pay_parameters is used. If the array is missing or empty, or its first entry is not an
		 * object, payment never starts.
		 */
		private void goPay(final String orderNo) {
			String access_code = "2012";
			RequestParams params = new RequestParams("GBK");
			params.addQueryStringParameter("access_code", access_code);
			params.addQueryStringParameter("order_number", orderNo);
			params.addQueryStringParameter("pay_type", "0");
			String signStr = access_code + orderNo + "YOUR_SIGN_KEY";
			String sign = Md5Util.md5(signStr);
			params.addQueryStringParameter("sign", sign);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_ALIPAY_INFO, params,
					new BaseRequestCallBack<String>(getActivity()) {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							try {
								JSONObject object = new JSONObject(responseInfo.result);
								JSONArray array = object.optJSONArray("pay_parameters");
								if (array != null && array.length() > 0) {
									object = array.optJSONObject(0);
									if (object != null) {
										AlipayParameterEntity entity = BaseEntity.createEntityFromJson(object,
												AlipayParameterEntity.class);
										// Set just before paying so that onSuccess and onFailed
										// act on this order.
										focusOrderNumber = orderNo;
										PayManager.pay(getActivity(), UserOrderListFragment.this, entity);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
						}
					});
		}

		/**
		 * Caches one row's views and is stored as that row's tag.
		 */
		class ViewHolder {
			TextView tv_order_number;
			TextView tv_order_disease;
			TextView tv_order_doctor;
			TextView tv_order_create_date;
			TextView tv_order_price;
			TextView tv_order_status;
			TextView btn_operation;
			LinearLayout ll_order_no;
		}
	}

	/**
	 * Requests page pageNum of PAGE_SIZE orders with the current status for the stored login; with
	 * no login entity, nothing is sent. The signed text is access code + session id + phone + page
	 * number + page size + key, so page 2 contributes "2" then "10". The date parameter is a
	 * current timestamp and is not signed.
	 */
	private void getOrderList() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("GBK");
		String access_code = "2008";
		LoginEntity loginEntity = StringUtil.getLoginEntity(getActivity());
		if (loginEntity != null) {
			params.addQueryStringParameter("access_code", access_code);
			params.addQueryStringParameter("sessionid", loginEntity.sessionid);
			// Uses the phone of the first user_info entry.
			params.addQueryStringParameter("phone", loginEntity.user_info.get(0).phone);
			params.addQueryStringParameter("technician_id", "");
			params.addQueryStringParameter("status", status);
			params.addQueryStringParameter("date", String.valueOf(System.currentTimeMillis()));
			params.addQueryStringParameter("page_index", pageNum + "");
			params.addQueryStringParameter("page_size", PAGE_SIZE + "");
			String signStr = access_code + loginEntity.sessionid + loginEntity.user_info.get(0).phone + pageNum + PAGE_SIZE
					+ "YOUR_SIGN_KEY";
			params.addQueryStringParameter("sign", Md5Util.md5(signStr));
			StringBuffer reStringBuffer = new StringBuffer(URLConstants.URL_GET_USER_ORDER_LIST);
			reStringBuffer.append("?");
			// Builds a copy of the URL for the log only; the request itself is sent from params.
			for (NameValuePair nvp : params.getQueryStringParams()) {
				// 会话标识不写入日志
				String value = "sessionid".equals(nvp.getName()) ? "***" : nvp.getValue();
				reStringBuffer.append(nvp.getName()).append("=").append(value).append("&");
			}
			Log.d("URL_GET_USER_ORDER_LIST", reStringBuffer.toString());
			http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_USER_ORDER_LIST, params,
					new BaseRequestCallBack<String>(getActivity()) {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							String result = responseInfo.result;
							Log.d("result", result);
							try {
								JSONObject object = new JSONObject(result);
								OrderListDataEntity orderListDataEntity = BaseEntity.createEntityFromJson(object,
										OrderListDataEntity.class);
								if (orderListDataEntity != null && orderListDataEntity.order_info
										 != null) {
									// Appends and never replaces; a reload relies on refreshUI
									// clearing the list first.
									dataSource.addAll(orderListDataEntity.order_info);
									total = orderListDataEntity.order_sum;
									// Pull-up is turned off once the count matches order_sum. With
									// order_sum 23, that happens after pages of 10, 10 and 3, and
									// only pull-down remains. If the counts never match, BOTH
									// stays on.
									if (dataSource.size() == total) {
										 list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									} else {
										 list_view.setMode(PullToRefreshBase.Mode.BOTH);
									}
									adapter.notifyDataSetChanged();
									// Advances only after a page parses with non-null order_info,
									// so any other outcome retries the same page on the next
									// pull-up.
									pageNum++;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Ends the refresh animation whether or not parsing succeeded;
							// onFailure does the same.
							list_view.onRefreshComplete();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							list_view.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * Id of the order whose pay button was tapped; passed to the success and failure screens.
	 */
	int focusOrderId;

	/**
	 * After a successful payment, sends focusOrderNumber with status "1" and type "1" to the
	 * update-order URL. The sign is the MD5 of access code + order number + "1" + "1" + key. On
	 * code 200 the list reloads from page 1 and the success screen opens; otherwise the server's
	 * message is toasted.
	 */
	private void refreshOrderState() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("GBK");
		String access_code = "2008";
		LoginEntity loginEntity = StringUtil.getLoginEntity(getActivity());
		if (loginEntity != null) {
			Log.d("focusOrderNumber", focusOrderNumber + "");
			params.addQueryStringParameter("access_code", access_code);
			params.addQueryStringParameter("order_number", focusOrderNumber);
			params.addQueryStringParameter("status", "1");
			params.addQueryStringParameter("type", "1");
			String signStr = access_code + focusOrderNumber + "1" + "1" + "YOUR_SIGN_KEY";
			params.addQueryStringParameter("sign", Md5Util.md5(signStr));
			StringBuffer reStringBuffer = new StringBuffer(URLConstants.URL_UPDATE_ORDER);
			reStringBuffer.append("?");
			for (NameValuePair nvp : params.getQueryStringParams()) {
				reStringBuffer.append(nvp.getName()).append("=").append(nvp.getValue()).append("&");
			}
			Log.d("URL_UPDATE_ORDER", reStringBuffer.toString());
			http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE_ORDER, params,
					new BaseRequestCallBack<String>(getActivity()) {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							String result = responseInfo.result;
							Log.d("result", result);
							try {
								JSONObject object = new JSONObject(result);
								// A missing code defaults to 0 and is treated as an error.
								if (object.optInt("code", 0) != 200) {
									Toast.makeText(getActivity(), object.optString("message", "错误"), Toast.LENGTH_SHORT)
											.show();
								} else {
									refreshUI();
									PaySuccessActivity.launch(getActivity(),focusOrderId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
						}
					});
		}
	}

	/**
	 * 支付成功，并更新服务器状态
	 */
	@Override
	public void onSuccess() {
		// The success screen opens only after the server update returns 200, not directly from
		// here.
		refreshOrderState();
	}

	@Override
	public void onFailed() {
		// Opens the failure screen with the focused order's number and id.
		PayFailedActivity.launch(getActivity(),focusOrderNumber,focusOrderId);
	}

	@Override
	public void onChecking() {
	}

	/**
	 * 当前的订单号
	 */
	String focusOrderNumber;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		refreshUI();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getOrderList();
	}
}
