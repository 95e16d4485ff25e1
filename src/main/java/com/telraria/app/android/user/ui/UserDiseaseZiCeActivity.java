/*
 * Runs a step-by-step self-test read from a property-list asset named after the video_id extra,
 * showing one question's options at a time through ZiCeAdapter. Each Continue press appends the
 * chosen option's video ids to a comma-separated string and advances currentSetup. After the final
 * question, gotoFanganResult splits that string into four-character codes, opens the result screen
 * and finishes. For 10101, the answer to the last question is also passed on as yes or no.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.adapter.ZiCeAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;
import com.telraria.app.android.xml.XmlHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 疾病自测
 *
 */
public class UserDiseaseZiCeActivity extends BaseActivity {

	private ListView listView;
	
	private TextView tvContinue;
	private TextView tvTitle;
	
	private ZiCeAdapter ziCeAdapter;
	private List<Object> questionList;
	
	private String video_id = "-1"; // 服务编号
	/**
	 * Set only for 10101, from the last question's answer, and sent to the result screen.
	 */
	private String last_question_id_result = "";  // 脑卒中自测的最后问题结果
	private String last_question = "";
	
	private ArrayList<HashMap<String, String>> answers;
	/**
	 * 当前问题下标
	 */
	private int currentSetup;
	
	/**
	 * 在自测问题中选中的视频id 总和
	 */
	private String totalVideoIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.doctor_home_disease_zice_layout);
		
		HeaderUtil.initLeftButton(UserDiseaseZiCeActivity.this,-1);
		HeaderUtil.initLeftButton(UserDiseaseZiCeActivity.this,R.drawable.transtrant_back_bg);
		
		listView = (ListView) findViewById(R.id.list);
		tvContinue = (TextView) findViewById(R.id.tvContinue);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		// 根据传递的服务，准备相应的问题
		video_id = getIntent().getStringExtra("video_id");
		// A missing id or -1 only shows an error toast and leaves the list empty. Ids other than
		// the three titled ones keep the layout's default title.
		if(video_id!=null && !"-1".equals(video_id)){
			
			if("10101".equals(video_id)){
				HeaderUtil.initTitleText(UserDiseaseZiCeActivity.this,"脑卒中自测");
			}
			if("11008".equals(video_id)){
				HeaderUtil.initTitleText(UserDiseaseZiCeActivity.this,"跟腱断裂自测");
			}
			if("10905".equals(video_id)){
				HeaderUtil.initTitleText(UserDiseaseZiCeActivity.this,"截瘫自测");
			}
			
			InputStream is;
			try {
				is = getAssets().open(video_id + ".plist");
				// Each element is a question map holding a title string and a questions list of
				// option maps.
				questionList = XmlHelper.parse(is).getArrayResult();

				if(questionList==null){
					UiUtil.showLongToast("数据解析异常");
					return;
				}
				
				ziCeAdapter = new ZiCeAdapter(UserDiseaseZiCeActivity.this);
				listView.setAdapter(ziCeAdapter);
				// currentSetup always holds the index of the next question to show; skipTimu
				// increments it after displaying one.
				currentSetup = 0;
				skipTimu();
				
			} catch (IOException e) {
				e.printStackTrace();
				UiUtil.showLongToast("打开配置文件异常");
				return;
			}
			
			tvContinue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ziCeAdapter.isChoosed){
						UiUtil.showLongToast("您没有做出任何选择");
					}else{
						if(ziCeAdapter.currentSelectedVideoIds!=null){
							// totalVideoIds stays null until the first chosen option with ids.
							totalVideoIds = (totalVideoIds == null ? "" : totalVideoIds) + ziCeAdapter.currentSelectedVideoIds + ",";
							// Cleared so that a later press without a new pick does not append the
							// same ids twice.
							ziCeAdapter.currentSelectedVideoIds = null;
						}

						if("10101".equals(video_id) || "11008".equals(video_id)){ // 特殊：脑卒中/跟腱断裂的最后一个问题
							if(currentSetup == questionList.size()){ // 如果遍历之后currentSetup的值正好等于questionList.size()，则这是最后一个问题
								if(video_id.equals("10101")){
									last_question = "病后是否在康复师的指导下进行康复训练";
								}
								// The first option (position 0) counts as yes, and any other
								// option as no.
								if(ziCeAdapter.currentSelectPosition == 0){
									if(video_id.equals("10101")){
										last_question_id_result = "yes";
									}
								}else{
									if(video_id.equals("10101")){
										last_question_id_result = "no";
									}
								}
							
							}
						}
						
						skipTimu();
					}
				}
			});
			
		}else{
			UiUtil.showLongToast("编号错误");
		}
	}
	
	private void skipTimu(){
		// Past the last question, the index is clamped to the last entry so the lookup below stays
		// in range while the result screen opens and the activity finishes.
		if(currentSetup>= questionList.size()){
			currentSetup = questionList.size()-1;
			gotoFanganResult();
			finish();
		}
		
		HashMap<String, Object> obj = (HashMap<String, Object>) questionList.get(currentSetup);
		tvTitle.setText((CharSequence)obj.get("title"));
		answers = (ArrayList<HashMap<String, String>>) obj.get("questions");
		
		// Setting -1 clears the previous question's highlight before the new options are shown.
		ziCeAdapter.currentSelectPosition = -1;
		ziCeAdapter.refresh(answers);
		
		currentSetup++;
	}
	
	/**
	 * 自测结束，进行方案展示
	 */
	public void gotoFanganResult(){
		
		// 把选中的视频ID展示出来

		if(totalVideoIds!=null){
			ArrayList<String> ids = new ArrayList<String>();
			String[] videoIds = totalVideoIds.split(",");
			
			for (int k = 0; k < videoIds.length; k++) {
				
				 // Example: "1001,10021003," splits into 1001 and 10021003. The eight-character
				 // piece yields 1002 and 1003, so ids becomes [1001, 1002, 1003]. Pieces of any
				 // other length are dropped, and a half equal to the text null is skipped.
				 if(!TextUtils.isEmpty(videoIds[k]) && !",".equals(videoIds[k])){
					 if(videoIds[k].length()==4){
						 ids.add(videoIds[k]);
					 }else if(videoIds[k].length()==8){ // 一个选项对应两个编号
						 String e1 = videoIds[k].substring(0,4);
						 String e2 = videoIds[k].substring(4,8);
						 
						 if(e1!=null && !e1.equals("null")){
							 ids.add(e1);
						 }
						 
						 if(e2!=null && !e2.equals("null")){
							 ids.add(e2);
						 } 
					 }
				 }
			}
			 
			 if(ids.size()>0){
				 	Bundle b = new Bundle();
					b.putSerializable("ids", ids);
					b.putString("video_id", video_id);
					b.putString("last_question_id_result", last_question_id_result);  
					UiUtil.openActivity(UserDiseaseZiCeActivity.this, UserDiseaseZiCeResultActivity.class, b);
			 }else{
				 UiUtil.showLongToast("本次测试没有智能方案，您可以重新测试吧");
			 }
		}else{
			 UiUtil.showLongToast("本次测试没有智能方案，您可以重新测试");
		}
		
	}
}
