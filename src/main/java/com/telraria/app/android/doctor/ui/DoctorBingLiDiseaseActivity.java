/*
 * Shows a list of record groups passed in the "bingli" intent extra. The groups are a list of
 * record lists and are handed straight to the adapter.
 */
package com.telraria.app.android.doctor.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.telraria.app.android.R;
import com.telraria.app.android.adapter.DoctorBingLiDiseaseAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.BingliDangan;

import java.util.ArrayList;

public class DoctorBingLiDiseaseActivity extends BaseActivity {

    private ListView mListView;
    private DoctorBingLiDiseaseAdapter mAdapter;

    ArrayList<ArrayList<BingliDangan.Dangan>> dangans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_bingli_disease_layout);

        dangans = (ArrayList<ArrayList<BingliDangan.Dangan>>) getIntent().getSerializableExtra("bingli");

        // If the extra is missing, the list is never set up and the screen shows only the empty
        // layout.
        if(dangans != null){
            initView();
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new DoctorBingLiDiseaseAdapter(this,dangans);
        mListView.setAdapter(mAdapter);
    }


}
