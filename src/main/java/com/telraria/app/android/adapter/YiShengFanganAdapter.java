/*
 * Binds the shared video list Constants.yiShengChildList to list rows. Each row has a cover image,
 * a video name that is fetched later, and two numeric fields, tp and tpd. getCount asks CommonApi
 * for the name of each entry not yet cached and calls notifyDataSetChanged when an answer arrives,
 * so names appear on a later redraw. MyTextWatcher checks edits in the two fields and writes them
 * straight back into the VideoInfo objects. Rows count only after refreshData has copied the
 * shared list into yiShengChildList.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.config.Constants;
import com.telraria.app.android.doctor.ui.DoctorScfaActivity;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.KangfuVideoEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class YiShengFanganAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Copy of the Constants.yiShengChildList reference taken in refreshData; it stays null until
	 * the first call, and while null getCount returns 0.
	 */
	List<KangFuFangAnEntity.VideoInfo> yiShengChildList;
	/**
	 * Video names keyed by videoid, filled by the asynchronous requests in getCount and read in
	 * getView.
	 */
	private HashMap<String,String> videoNames = new HashMap<>();

	public YiShengFanganAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Re-reads the shared list and redraws, then calls resetHeight on DoctorScfaActivity.instance,
	 * so that static field must be set before this runs.
	 */
	public void refreshData(){
		yiShengChildList = Constants.yiShengChildList;
		notifyDataSetChanged();
		DoctorScfaActivity.instance.resetHeight();
	}

	@Override
	public int getCount() {
		// Fetch the names of videos that are not cached yet
		if(Constants.yiShengChildList != null && Constants.yiShengChildList.size() != 0){
			for (int i = 0; i < Constants.yiShengChildList.size(); ++i){
				final KangFuFangAnEntity.VideoInfo fangan = Constants.yiShengChildList.get(i);
				// Only ids missing from videoNames are requested; a key is added only when its
				// answer arrives, not when the request is sent.
				if(fangan != null && fangan.videoid != null && !videoNames.containsKey(fangan.videoid)){
					CommonApi.getVideoByVideoId(fangan.videoid, new MyHttpResponseHandler(false, false, null) {
						@Override
						public void processSucData(String jsonStr) {
							KangfuVideoEntity kangfuVideoEntity = new Gson().fromJson(jsonStr,KangfuVideoEntity.class);
							// Stores the name and redraws; the redraw calls getCount again, and
							// this id is now cached, so it is not requested again.
							videoNames.put(fangan.videoid, kangfuVideoEntity.video.name);
							notifyDataSetChanged();
						}
					});
				}
			}
		}
		// Counts the copied list rather than Constants, so additions to the shared list show only
		// after refreshData.
		return yiShengChildList != null ? yiShengChildList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows read yiShengChildList by position inside getView, so no item object or stable id is
		// exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.yisheng_fangan_list_item, null);
			holder = new ViewHolder();
			holder.imgCover = (ImageView) convertView
					.findViewById(R.id.video_cover);
			holder.imgDel = (ImageView) convertView
					.findViewById(R.id.kffa_jian);
			holder.tvdiseaseName = (TextView) convertView
					.findViewById(R.id.tv_disease_name);
			convertView.setTag(holder);
		}
		// The two EditTexts are looked up on every bind rather than kept in ViewHolder.
		EditText editText_fenzhong_ci = (EditText) convertView.findViewById(R.id.et_fen_zhong_ci);
		EditText editText_rici = (EditText) convertView.findViewById(R.id.et_ri_ci);
		holder = (ViewHolder) convertView.getTag();
		// A recycled row drops the watchers of the video it showed before.
		editText_fenzhong_ci.removeTextChangedListener(holder.tpWatcher);
		editText_rici.removeTextChangedListener(holder.tpdWatcher);
		// Each watcher keeps this position's VideoInfo and its current value, which it puts back
		// if an out-of-range number is typed.
		holder.tpWatcher = new MyTextWatcher(editText_fenzhong_ci,Constants.yiShengChildList.get(position).tp,"tp",Constants.yiShengChildList.get(position));
		holder.tpdWatcher = new MyTextWatcher(editText_rici,Constants.yiShengChildList.get(position).tpd,"tpd",Constants.yiShengChildList.get(position));
		editText_fenzhong_ci.addTextChangedListener(holder.tpWatcher);
		editText_rici.addTextChangedListener(holder.tpdWatcher);
		// setText runs after the new watchers are attached, so afterTextChanged reparses the
		// stored value and writes it back into the same entry.
		editText_rici.setText(yiShengChildList.get(position).tpd + "");
		editText_fenzhong_ci.setText(yiShengChildList.get(position).tp + "");
		ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(yiShengChildList.get(position).imgUrl), holder.imgCover);
		// When the name is not cached yet, tvdiseaseName keeps whatever text the row already had.
		if(videoNames != null && videoNames.containsKey(yiShengChildList.get(position).videoid)){
			holder.tvdiseaseName.setText(videoNames.get(yiShengChildList.get(position).videoid));
		}
		holder.imgCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtil.playVideo(v.getContext(), yiShengChildList.get(position).videoid, false, 1);
			}
		});
		holder.imgDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this entry to StringUtil.existsFangan with true, then refreshData
				// re-reads the shared list and redraws.
				StringUtil.existsFangan(yiShengChildList.get(position), true);
				refreshData();
			}
		});
		return convertView;
	}


	static class ViewHolder {
		public ImageView imgCover;
		public TextView tvdiseaseName;
		public ImageView imgDel;
		public TextWatcher tpWatcher, tpdWatcher;
	}

	/**
	 * After each edit, parses the trimmed text as an int; tp allows at most 60 and tpd at most 6.
	 * For example, typing 75 into tp shows a toast and restores value, while 45 sets info.tp to
	 * "45". Empty text changes nothing, and text that does not parse is caught and only printed.
	 */
	private class MyTextWatcher implements TextWatcher {
		private String before,value,type;
		private  KangFuFangAnEntity.VideoInfo info;
		private EditText editText;
		public MyTextWatcher(EditText editText,String value,String type, KangFuFangAnEntity.VideoInfo info) {
			this.value = value;
			this.type = type;
			this.info = info;
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			String input = editText.getText().toString().trim();
			if (!TextUtils.isEmpty(input)) {
				try {
					int count = Integer.parseInt(input);
					if("tp".equals(type)) {
						if(count > 60){
							UiUtil.showLongToast("输入值不能大于60");
							// This setText re-enters afterTextChanged with the restored value,
							// which is then parsed and stored if it is within range.
							editText.setText(value);
						}else {
							// Stores the parsed number rather than the typed text, so "07" is
							// saved as "7".
							info.tp = count + "";
						}
					}else if("tpd".equals(type)){
						if(count > 6){
							UiUtil.showLongToast("输入值不能大于6");
							editText.setText(value);
						}else {
							info.tpd = count + "";
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

}
