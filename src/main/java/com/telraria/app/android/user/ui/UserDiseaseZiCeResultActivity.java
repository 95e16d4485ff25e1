/*
 * Shows the conclusion of a self-test and lets the user add the plan it produced to their personal
 * list. The plan ids, the last answer and a video id come from the launching Intent. The video id
 * and the answer pick the button label and message, and decide whether tapping the button adds the
 * plan, closes the screen, or both. The `addSuc` flag, set only by a successful server reply,
 * stops the same plan from being added twice by this screen.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;

/**
 * 用户自测结論结果
 */
public class UserDiseaseZiCeResultActivity extends BaseActivity{

    /**
     * Its label and click behaviour both depend on `video_id` and `last_question_id_result`.
     */
    private TextView tvContinue;
    private String last_question_id_result;
    private String video_id;
    private EditText et_show_result;
    /**
     * Plan ids sent to the server by add(); add() refuses to send when this is null or empty.
     */
    private ArrayList<String> ids = null;
    /**
     * Becomes true only when the server answers with code 200, so a failed add can be retried.
     */
    private boolean addSuc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_zice_result_layout);
        tvContinue = (TextView) findViewById(R.id.tvContinue);
        et_show_result = (EditText) findViewById(R.id.et_show_result);

        HeaderUtil.initLeftButton(UserDiseaseZiCeResultActivity.this, -1);
        ids = (ArrayList<String>) getIntent().getSerializableExtra("ids");
        last_question_id_result = getIntent().getStringExtra("last_question_id_result");
        video_id = getIntent().getStringExtra("video_id");
        addSuc = false;//初始化
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For this video id the plan is added only on a "yes" answer, and finish() runs
                // either way, so the screen closes after the first tap. For every other id the
                // screen stays open and each tap calls add(), which relies on `addSuc` to reject
                // repeats.
                if("10101".equals(video_id)){//结论是yes时才添加
                    if(last_question_id_result.equals("yes")){
                        //添加方案
                        add();
                    }
                    finish();
                }else{
                    add();
                }


            }
        });

        //显示ui
        if("10101".equals(video_id) || "11008".equals(video_id)){
            // Only these two video ids change the label and text; for any other id the layout's
            // own defaults stay.
            if(last_question_id_result.equals("yes")){
                tvContinue.setText("接受");
                et_show_result.setText("这是为您量身指定的康复方案，请按时锻炼。祝您早日康复！");
            }else{
                tvContinue.setText("确定");
                et_show_result.setText("建议咨询医生后手动选取视频方案");
            }
        }

    }

    /**
     * Checks the ids first and shows "参数错误" if there are none, then rejects a repeat once `addSuc`
     * is set, and otherwise posts the ids through UserApi.addUserFangan.
     */
    public void add(){
        if(ids != null && ids.size() != 0){
            if(addSuc){
                UiUtil.showShortToast("自测方案已经添加过了");
                return;
            }else{
                //添加到个人列表
                UserApi.addUserFangan(false, ids, new MyHttpResponseHandler(true, true, this){

                    @Override
                    public void processSucData(String response) {
                        BaseEntity mBaseEntity = new Gson().fromJson(response, BaseEntity.class);
                        // A null parse or any code other than 200 counts as failure and leaves
                        // `addSuc` false.
                        if(mBaseEntity != null && mBaseEntity.code == 200){
                            UiUtil.showLongToast("方案添加成功");
                            addSuc = true;
                        }else{
                            UiUtil.showLongToast("方案添加失败");
                        }
                    }

                });
            }
        }else{
            UiUtil.showShortToast("参数错误");
        }

    }

}
