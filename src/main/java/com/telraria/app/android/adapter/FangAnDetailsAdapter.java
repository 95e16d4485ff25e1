/*
 * Lists VideoInfo items, given once at construction and never replaced, binding the name, tpd and
 * tp text and loading each cover image through ImageLoader. Tapping the cover plays that video by
 * videoid through UiUtil.playVideo. Tapping elsewhere on the row opens UserVideoDetailActivity
 * with a Bundle copied from the item's fields.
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

import com.telraria.app.android.R;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FangAnDetailsAdapter extends BaseAdapter {
	ArrayList<KangFuFangAnEntity.VideoInfo> videos;
	private Context context;

	public FangAnDetailsAdapter(ArrayList<KangFuFangAnEntity.VideoInfo> videos,
			Context context) {
		this.videos = videos;
		this.context = context;
	}

	@Override
	public int getCount() {

		// A null list counts as zero rows; getItem has no such check.
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int i) {

		return videos.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		if (view == null) {
			mHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.lsfa_detail_list_item_layout, null);
			mHolder.tvFenzhongCi = (TextView) view
					.findViewById(R.id.tv_fenzhong_ci);
			mHolder.tvRici = (TextView) view.findViewById(R.id.tv_ri_ci);
			mHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
			mHolder.imgCover = (ImageView) view.findViewById(R.id.img_cover);
			view.setTag(mHolder);

		} else {

			mHolder = (ViewHolder) view.getTag();
		}

		mHolder.tvName.setText(videos.get(i).name);
		mHolder.tvRici.setText(videos.get(i).tpd);
		mHolder.tvFenzhongCi.setText(videos.get(i).tp);
		// ImageLoader's shared instance must be initialised before the first bind;
		// StringUtil.getImageUrl builds the address from imgUrl.
		ImageLoader.getInstance().displayImage(
				StringUtil.getImageUrl(videos.get(i).imgUrl), mHolder.imgCover);
		// Both listeners are replaced on every bind and capture i, so a recycled row acts on the
		// item it now shows.
		mHolder.imgCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiUtil.playVideo(view.getContext(), videos.get(i).videoid,
						false, 1);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				// The raw imgUrl is passed rather than the built address, and issue_id and
				// issue_name are sent as empty strings rather than left out.
				bundle.putString("imgurl", videos.get(i).imgUrl);
				bundle.putString("issue_id", "");
				bundle.putString("video_id", videos.get(i).videoid);
				bundle.putString("issue_name", "");
				bundle.putString("from", "bingli_list");
				bundle.putString("recoverDesc", videos.get(i).recoverDesc);
				bundle.putString("notice", videos.get(i).notice);
				bundle.putString("actionDesc", videos.get(i).actionDesc);
				UiUtil.openActivity(view.getContext(),
						UserVideoDetailActivity.class, bundle);
			}
		});

		return view;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvRici;
		TextView tvFenzhongCi;
		ImageView imgCover;
	}

}
