/*
 * Lists the logged-in user's subjects as a three-column grid. onCreate sets the header and looks
 * up ll_content, then requestKeMu runs. When a stored LoginEntity exists, requestKeMu sends a
 * signed GET using the phone of the first user_info entry. Each disease_info element becomes a
 * SubjectEntity appended to dataSource, and refreshUI then builds grid rows from that list.
 * Without a login entity no request is made and the grid stays empty.
 */
package com.telraria.app.android.technician.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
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
import com.telraria.app.android.technician.entity.SubjectEntity;
import com.telraria.app.android.util.DisplayTool;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorKeMuActivity extends Activity {
    /**
     * Assigned in initViews before the request starts, so refreshUI always has a container to
     * append rows to.
     */
    private LinearLayout ll_content;

    public static void launch(Context c){
        Intent i = new Intent(c, DoctorKeMuActivity.class);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kemu);
        initViews();
        requestKeMu();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.tv_title_Text)).setText("我的科目");
        HeaderUtil.initLeftButton(this, -1);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    private void requestKeMu(){
        // Null when no login is stored, which skips the request. When present, user_info element 0
        // is read, so that list must not be empty.
        LoginEntity entity = StringUtil.getLoginEntity(this);
        if(entity !=null){
            RequestParams param = new RequestParams("GBK");
            String access_code = "2019";
            param.addQueryStringParameter("access_code", access_code);
            param.addQueryStringParameter("phone", entity.user_info.get(0).phone);
            // The sign is the MD5 of the access code, the phone and a fixed suffix, in the same
            // order as the query parameters.
            String sign = Md5Util.md5(access_code+entity.user_info.get(0).phone+ "SIGN_SALT_PLACEHOLDER");
            param.addQueryStringParameter("sign", sign);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_MY_SUBJECT, param, new BaseRequestCallBack<String>(this) {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    try {
                        JSONArray arr = new JSONObject(responseInfo.result).optJSONArray("disease_info");
                        // A missing or empty disease_info array leaves dataSource unchanged and
                        // skips refreshUI.
                        if(arr != null && arr.length() != 0){
                            for(int i=0; i < arr.length(); i++){
                                JSONObject item = arr.optJSONObject(i);
                                SubjectEntity subjectEntity = BaseEntity.createEntityFromJson(item, SubjectEntity.class);
                                dataSource.add(subjectEntity);
                            }
                            refreshUI();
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
     * Shared state: the response callback appends to this list, and refreshUI reads it by the flat
     * index i * 3 + j.
     */
    ArrayList<SubjectEntity> dataSource = new ArrayList<SubjectEntity>();

    private void refreshUI(){
        // Ceiling division by three. For example, 7 subjects gives 7 % 3 = 1, so 7 / 3 + 1 = 3
        // rows; 6 subjects gives 2 rows; 0 gives none.
        int rowCount = dataSource.size() % 3 == 0 ? dataSource.size()/3 : dataSource.size()/3 + 1;
        for(int i=0; i < rowCount; i++){
            LinearLayout llRow = new LinearLayout(this);
            for(int j=0; j < 3; j++){
                SubjectEntity entity = null;
                // With 7 subjects, row 2 covers indices 6, 7 and 8. Indices 7 and 8 are at least
                // 7, so they become blank-name placeholders.
                if(i * 3 + j >= dataSource.size()){
                    // empty placeholder cell keeps the last row aligned
                    entity = new SubjectEntity();
                    entity.disease_name = "";
                }else{
                    entity = dataSource.get(i * 3 + j);
                }
                TextView textView = new TextView(this);
                textView.setBackgroundResource(R.drawable.bg_btn_go_log);
                textView.setTextColor(getResources().getColor(R.color.text_color));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(DisplayTool.dp2px(this, 10), DisplayTool.dp2px(this, 15), DisplayTool.dp2px(this, 10), DisplayTool.dp2px(this, 15));
                textView.setText(entity.disease_name);
                // INVISIBLE rather than GONE keeps the cell's weighted width. A real subject whose
                // name is empty is also hidden this way.
                if(TextUtils.isEmpty(entity.disease_name)) textView.setVisibility(View.INVISIBLE);
                // Zero width with weight 1 splits each row's width equally among its three cells.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                // Only the first cell sits flush left; the other two get a 20dp gap from their
                // left neighbour.
                if(j == 0){
                    param.leftMargin = 0;
                }else {
                    param.leftMargin = DisplayTool.dp2px(this, 20);
                }
                llRow.addView(textView, param);

            }
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Rows are spaced 20dp apart vertically.
            rowParam.bottomMargin = DisplayTool.dp2px(this, 20);
            ll_content.addView(llRow, rowParam);
        }
    }
}
