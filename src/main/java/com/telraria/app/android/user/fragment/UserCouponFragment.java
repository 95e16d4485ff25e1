/*
 * Shows a logged-in user's coupons in a list that is fetched once each time the fragment's view is
 * created. onCreateView builds the list with spacer header and footer views, clears the shared
 * dataSource and starts a signed GET request. The response callback parses the coupon_info array
 * into CouponEntity objects, appends them to dataSource and tells the adapter to refresh. The
 * adapter reads the same dataSource and uses the type field for two things: it picks the
 * date_status query value and it styles each row as usable or expired. For that reason setType
 * must be called before the view is created.
 */
package com.telraria.app.android.user.fragment;

import com.telraria.app.android.config.URLConstants;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.CouponEntity;
import com.telraria.app.android.util.DisplayTool;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCouponFragment extends Fragment {

    ViewGroup rootView;
    ListView list_coupons;
    CouponAdapter adapter;
    /**
     * The network callback appends to this list and CouponAdapter reads from it; it is cleared
     * only in onCreateView.
     */
    ArrayList<CouponEntity> dataSource = new ArrayList<CouponEntity>();

    // 0: 可用优惠券  1: 不可用优惠券
    int type = 0;

    /**
     * Only requests and rows made after this call see the new value, so it belongs before the
     * fragment's view is created.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_coupon, null);
        list_coupons = (ListView) rootView.findViewById(R.id.list_coupons);
        adapter = new CouponAdapter();
        // On older Android versions a ListView needs header and footer views added before
        // setAdapter. Each call builds its own spacer because one view can have only one parent.
        list_coupons.addHeaderView(generateListHeaderOrFooter());
        list_coupons.addFooterView(generateListHeaderOrFooter());
        list_coupons.setAdapter(adapter);

        // dataSource lives as long as the fragment, so clearing it here keeps a recreated view
        // from listing the coupons twice.
        dataSource.clear();
        requestCouponList();
        return rootView;
    }

    /**
     * Returns a fully transparent strip 10dp high (#00000000 has zero alpha), which spaces the
     * first and last coupon cells from the list edges.
     */
    private View generateListHeaderOrFooter() {
        LinearLayout layout = new LinearLayout(getActivity());
        // 头部开始占位置
        View view = new View(getActivity());
        view.setBackgroundColor(Color.parseColor("#00000000"));
        LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayTool.dp2px(getActivity(), 10));
        layout.addView(view, paramsHeader);

        return layout;
    }

    private void requestCouponList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params;
        params = new RequestParams("GBK");
        String access_code = "2017";
        LoginEntity loginEntity = StringUtil.getLoginEntity(getActivity());
        // With no stored login nothing is sent and the list stays empty.
        if (loginEntity != null) {
            params.addQueryStringParameter("access_code", access_code);
            params.addQueryStringParameter("sessionid", loginEntity.sessionid);
            // Assumes user_info holds at least one entry; only the first entry's phone is used.
            params.addQueryStringParameter("phone", loginEntity.user_info.get(0).phone);
            params.addQueryStringParameter("date_status", type + "");
            params.addQueryStringParameter("use_status", "0");

            // The sign is the MD5 of access_code, sessionid and phone joined in that order,
            // followed by a fixed suffix. Changing any of these query values or their order must
            // change this string in the same way.
            String sign = Md5Util.md5(access_code + loginEntity.sessionid + loginEntity.user_info.get(0).phone + "SIGN_SALT_PLACEHOLDER");
            params.addQueryStringParameter("sign", sign);

            httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_USER_COUPON, params,
                    new BaseRequestCallBack<String>(getActivity()) {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            super.onSuccess(responseInfo);
                            String result = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray coupons = jsonObject.optJSONArray("coupon_info");
                                // A missing or empty coupon_info leaves the list unchanged and
                                // skips the refresh.
                                if (coupons != null && coupons.length() != 0) {
                                    for (int i = 0; i < coupons.length(); i++) {
                                        JSONObject couponJSON = coupons.optJSONObject(i);
                                        CouponEntity couponEntity = BaseEntity.createEntityFromJson(couponJSON, CouponEntity.class);
                                        dataSource.add(couponEntity);
                                    }
                                    // The adapter is notified once, after every coupon has been
                                    // appended, not once per item.
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // All failure handling is left to BaseRequestCallBack.
                            super.onFailure(error, msg);
                        }
                    });
        }
    }

    class CouponAdapter extends BaseAdapter {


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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Cells are recycled. A new cell and its ViewHolder are made only when convertView is
            // null; later calls reuse the holder stored in the tag instead of looking the views up
            // again.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.cell_my_coupon, null);
                ViewHolder holder = new ViewHolder();
                holder.tv_money_text = (TextView) convertView.findViewById(R.id.tv_money_text);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_coupon_number = (TextView) convertView.findViewById(R.id.tv_coupon_number);
                holder.tv_expire_date = (TextView) convertView.findViewById(R.id.tv_expire_date);
                convertView.setTag(holder);
            }

            CouponEntity couponEntity = (CouponEntity) getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv_coupon_number.setText("编号：" + couponEntity.coupon_number);
            holder.tv_desc.setText( couponEntity.price+ "元优惠券");

            // Both branches set the colors and the texts, so a recycled cell never keeps another
            // row's style. With type 1 and a price of 20, the cell shows 20 in gray, and the
            // expiry line reads "已过期" (expired) instead of the valid date.
            if (type == 0) {
                holder.tv_money_text.setTextColor(getResources().getColor(R.color.orange2));
                holder.tv_money.setTextColor(getResources().getColor(R.color.orange2));
                holder.tv_money.setText("" + couponEntity.price);
                holder.tv_expire_date.setText("有效期至" + couponEntity.valid_date);
            } else {
                holder.tv_money_text.setTextColor(getResources().getColor(R.color.gray));
                holder.tv_money.setTextColor(getResources().getColor(R.color.gray));
                holder.tv_money.setText("" + couponEntity.price);
                holder.tv_expire_date.setText("已过期");
            }

            return convertView;
        }

        /**
         * Holds the five text views of one cell and is stored as that cell's tag.
         */
        class ViewHolder {
            TextView tv_money_text;
            TextView tv_money;
            TextView tv_desc;
            TextView tv_expire_date;
            TextView tv_coupon_number;
        }
    }
}
