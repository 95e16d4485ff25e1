/*
 * Loads the doctor's records, groups them by user name into a static map, and gives that map to
 * the list adapter. The lists and the instance reference are static, so other classes can read the
 * last loaded data through them.
 */
package com.telraria.app.android.doctor.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.DoctorBingliAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.doctor.api.DoctorApi;
import com.telraria.app.android.entity.BingliDangan;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorBingLiActivity extends BaseActivity {

    private ListView mListView;

    /**
     * This is replaced by the server's list on each successful load.
     */
    public static List<BingliDangan.Dangan> mDataList = new ArrayList<BingliDangan.Dangan>();
    /**
     * Maps userName to that user's records. It is cleared before regrouping so users missing from
     * the new response do not remain.
     */
    public static HashMap<String,ArrayList<BingliDangan.Dangan>> sortedDangans = new HashMap<String,ArrayList<BingliDangan.Dangan>>();



    private DoctorBingliAdapter mAdapter;
    BingliDangan bingliDangan;
    /**
     * Set in onCreate to the latest created activity.
     */
    public static DoctorBingLiActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_bingli_layout);
        // The request callback uses mAdapter, which is assigned only in initView.
        initData();
        initView();

        instance = this;
    }


    public void initData(){
        DoctorApi.bingLiDangan(new MyHttpResponseHandler(true, true, this) {
            @Override
            public void processSucData(String responseString) {

                bingliDangan = new Gson()
                        .fromJson(responseString, BingliDangan.class);

                if (bingliDangan.code == 200){
                    sortedDangans.clear();
                    mDataList = bingliDangan.projects;


                    // group records by user name, newest first
                    ArrayList<BingliDangan.Dangan> newestFirst = new ArrayList<BingliDangan.Dangan>();
                    // The loop walks the records from last to first, so each user's list keeps the
                    // reverse of server order. For example, projects [a(u1), b(u2), c(u1)] gives
                    // u1 → [c, a] and u2 → [b].
                    for(int i = bingliDangan.projects.size() - 1; i >= 0; i--){

                        if(!sortedDangans.containsKey(bingliDangan.projects.get(i).userName)){
                            ArrayList<BingliDangan.Dangan> tempDangans = new ArrayList<BingliDangan.Dangan>();
                            tempDangans.add(bingliDangan.projects.get(i));
                            sortedDangans.put(bingliDangan.projects.get(i).userName,tempDangans);

                        }else{
                            sortedDangans.get(bingliDangan.projects.get(i).userName).add(bingliDangan.projects.get(i));
                        }

                        newestFirst.add(bingliDangan.projects.get(i));

                    }

                    // The adapter receives the grouped map, not mDataList.
                    mAdapter.refreshData(sortedDangans);
                }else{
                    UiUtil.showLongToast("数据返回错误");
                }
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new DoctorBingliAdapter(this,0);
        mListView.setAdapter(mAdapter);
    }

}
