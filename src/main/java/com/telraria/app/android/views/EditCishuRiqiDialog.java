/*
 * Shows a dialog that lets the user edit the tp and tpd values of one VideoInfo, and reuses a
 * single static instance through show(). show() stores the item, type and project id on that
 * instance, opens it if needed, then calls init, which fills the views found in onCreate and wires
 * the save button. On save both text fields must hold text; their trimmed text is written back
 * into the same VideoInfo object, and type 1 or 2 picks which modify method receives it.
 */
package com.telraria.app.android.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.KangFuFangAnEntity.VideoInfo;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EditCishuRiqiDialog extends Dialog{

	/**
	 * Only stores its arguments; the views exist only after onCreate runs on the first show().
	 */
	public EditCishuRiqiDialog(Context context,KangFuFangAnEntity.VideoInfo videoInfo,int type) {
		super(context, R.style.AlertDialogStyle);
		this.videoInfo = videoInfo;
		this.type = type;
		this.context = context;
	}
	
	/**
	 * Holds the one instance that show() works on, together with the context it was built for.
	 */
	static EditCishuRiqiDialog dialog;
	
	/**
	 * Reuses the single static instance while the context stays the same; a call from another
	 * context makes a new one. Each call sets videoInfo and type, and replaces projectId only when
	 * it is non-null.
	 */
	public static void show(Context context,KangFuFangAnEntity.VideoInfo videoInfo,int type,String projectId){
    	if(dialog==null||dialog.context!=context){
    		dialog = new EditCishuRiqiDialog(context,videoInfo,type);
    	}
    	dialog.videoInfo = videoInfo;
    	dialog.type = type;
    	if(projectId!=null){
    		dialog.projectid = projectId;
    	}
    	
    	// The dialog is shown only if it is not already on screen, so a repeated call refreshes
    	// the fields without opening it twice. show() runs onCreate, which init needs.
    	if(!dialog.isShowing()){
    		dialog.show();
    	}
    	dialog.init();
    }
	
	/**
	 * Chooses the save path in the click handler: 1 and 2 each lead to a modify method, while any
	 * other value, including the default -1, makes save only update videoInfo.
	 */
	int type = -1;
	KangFuFangAnEntity.VideoInfo videoInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_td_tpd_layout);
		tvSave = (TextView)findViewById(R.id.tv_save);
		imgCover = (ImageView)findViewById(R.id.video_cover);
		tvVideoName = (TextView)findViewById(R.id.tv_video_name);
		etRici = (EditText) findViewById(R.id.et_ri_ci);
		etFenzhongCi = (EditText)findViewById(R.id.et_fen_zhong_ci);
	}
	TextView tvSave;
	ImageView imgCover;
	TextView tvVideoName;
	EditText etRici;
	EditText etFenzhongCi;
	
	private String projectid;
	
	private void init() {
		// With a null videoInfo nothing is filled and no new save listener is set, so the views
		// keep what an earlier call put there.
		if(videoInfo!=null){
			ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(videoInfo.imgUrl),imgCover);
			tvVideoName.setText(videoInfo.name);
			// tpd goes into the first field and tp into the second; string concatenation turns a
			// null field into the text null.
			etRici.setText(videoInfo.tpd+"");
			etFenzhongCi.setText(videoInfo.tp+"");
			// The handler reads videoInfo and type from the dialog's fields when it is clicked, so
			// a later show() call changes what a pending save acts on.
			tvSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(((!TextUtils.isEmpty(etFenzhongCi.getText().toString()))&&(!TextUtils.isEmpty(etRici.getText().toString().trim())))){
						// Writes into the caller's VideoInfo object itself, so whoever holds that
						// object sees the new values even before a modify method runs.
						videoInfo.tp = etFenzhongCi.getText().toString().trim();
						videoInfo.tpd = etRici.getText().toString().trim();
					}else{
						UiUtil.showShortToast("参数错误");
						return;
					}
					if(type==1){
						modifyYiShengFangan(videoInfo);
					}else if(type==2){
						modifyUserFangan(videoInfo);
					}
				}
			});
		}
		
	}
	
	//修改医生训练计划
	private void modifyYiShengFangan(VideoInfo inf) {
		// Copies only tp, tpd and videoid into a fresh VideoInfo in a one-element list; the passed
		// object is left unchanged.
		ArrayList<VideoInfo> modify_list = new ArrayList<KangFuFangAnEntity.VideoInfo>();
		VideoInfo video = new VideoInfo();
		video.tp = inf.tp + "";
		video.tpd = inf.tpd + "";
		video.videoid = inf.videoid;
		modify_list.add(video);
	}
	
	//修改患者 运动计划
	private void modifyUserFangan(VideoInfo inf) {
		// Builds the same one-element copy as modifyYiShengFangan, from the same three fields.
		ArrayList<VideoInfo> modify_list = new ArrayList<KangFuFangAnEntity.VideoInfo>();
		VideoInfo video = new VideoInfo();
		video.tp = inf.tp + "";
		video.tpd = inf.tpd + "";
		video.videoid = inf.videoid;
		modify_list.add(video);
	}
	private Context context;
	
}
