/*
 * Lists the videos of one past plan, one row each, showing the tpd and tp text from the plan
 * alongside a name and cover fetched per video from the server. Tapping a cover plays the video.
 * Tapping a row opens UserVideoDetailActivity with only video_id and from ("bingli_list") filled
 * in, and every other extra set to an empty string.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.KangfuVideoEntity;
import com.telraria.app.android.entity.LishiFanganEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 历史方案详情的adapter
 *
 */
public class LifaDetailAdapter extends BaseAdapter{
	private LishiFanganEntity.project plan;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Both maps are keyed by the plan's videoid and are filled only by the server replies sent
	 * from the constructor.
	 */
	private HashMap<String,String> video_names = new HashMap<String,String>();//视频名字列表
	private HashMap<String,String> video_cover_ids = new HashMap<String,String>();//视频封面id列表
	private String from;
	
	/**
	 * plan and plan.videos must be non-null here, even though getCount allows nulls. One request
	 * is sent per video. Each reply stores the name and cover id under that videoid and redraws,
	 * so replies may arrive in any order. Rows show no name until their reply arrives.
	 */
	public LifaDetailAdapter(Context context,LishiFanganEntity.project plan){
		this.plan = plan;
		mContext = context;
		video_names.clear();
		for(int i=0;i<plan.videos.size();i++){
			final String videoid = this.plan.videos.get(i).videoid;
			CommonApi.getVideoByVideoId(videoid, new MyHttpResponseHandler(false,false,null) {
				@Override
				public void processSucData(String responseString) {
					KangfuVideoEntity kangfuVideoEntity = new Gson().fromJson(responseString, KangfuVideoEntity.class);
					video_names.put(videoid,kangfuVideoEntity.video.name);//把视频名字 放入map
					// The cover is looked up through the videoId of the returned video, not
					// through the plan's own videoid.
					video_cover_ids.put(videoid,kangfuVideoEntity.video.videoId);//把视频封面id放入map
					notifyDataSetChanged();
				}
			});
		}
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (plan==null||plan.videos==null)?0:plan.videos.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position itself rather than the video at that position.
		return index;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int positon, View view, ViewGroup parent) {
		ViewHolder mHolder;
		if (view==null) {
			mHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.lsfa_detail_list_item_layout, null);
			mHolder.tvFenzhongCi = (TextView) view.findViewById(R.id.tv_fenzhong_ci);
			mHolder.tvRici = (TextView) view.findViewById(R.id.tv_ri_ci);
			mHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
			mHolder.imgCover = (ImageView) view.findViewById(R.id.img_cover);
			view.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) view.getTag();
		}
		mHolder.tvName.setText(video_names.get(plan.videos.get(positon).videoid));
		// tpd goes to the per-day view and tp to the minutes-per-session view, both shown as plain
		// text taken from the plan entry.
		mHolder.tvRici.setText(plan.videos.get(positon).tpd);
		mHolder.tvFenzhongCi.setText(plan.videos.get(positon).tp);
		// Until this video's reply arrives, the map lookup gives null, and that null is what gets
		// passed to StringUtil.getImageUrl.
		ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(video_cover_ids.get(plan.videos.get(positon).videoid)), mHolder.imgCover);//下载视频封面
		mHolder.imgCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// positon is captured when the row is bound, so the listener always plays the
				// video for the row as it was last bound.
				UiUtil.playVideo(view.getContext(),plan.videos.get(positon).videoid,false,1);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("imgurl", "");
				bundle.putString("issue_id", "");//病理id
				bundle.putString("video_id", plan.videos.get(positon).videoid);
				bundle.putString("issue_name", "");
				bundle.putString("from", "bingli_list");
				bundle.putString("recoverDesc", "");
				bundle.putString("notice", "");
				bundle.putString("actionDesc", "");
				UiUtil.openActivity(view.getContext(), UserVideoDetailActivity.class, bundle);
			}
		});
		return view;
	}

	static class ViewHolder{
		TextView tvRici,tvFenzhongCi,tvName;
		ImageView imgCover;//图片
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}
}
