/*
 * An expandable list adapter for a rehabilitation plan list. It shows one group per doctor project
 * in docProjects, and the children of each such group are that project's videos. One fixed final
 * group is always added, and its children come from projects. setData rebuilds the group labels
 * and clears every group's edit flag. getChildView binds each video row and wires its delete, add,
 * open-detail and edit-toggle actions. Deletes go through UserApi; on success they remove the item
 * from the entity and call UserKangFuFangAnActivity.instance.initList().
 */
package com.telraria.app.android.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.UserMainActivity;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.user.ui.UserKangFuFangAnActivity;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 康复方案自定义的ExpandableListAdapter
 */
public class KangFuFangAnAdapter_bak2 extends BaseExpandableListAdapter {

	/**
	 * Built lazily on the first showDialog call and then reused, so its message stays whatever
	 * text that first call passed in.
	 */
	private Dialog dialog;
	private LayoutInflater mInflater;
	private List<String> mGroupList = new ArrayList<String>();
	/**
	 * One flag per group, sized in setData. When a group's flag is true, every child row of that
	 * group shows the remove icon. The edit button on the group's first child flips the flag.
	 */
	private boolean[] isCanJians; // 是否可以减少
	/**
	 * Set to true only while the last group's flag is on after an edit-button press; otherwise it
	 * is set to false.
	 */
	private boolean isCanJia = false; // 是否可以添加视频
	/**
	 * Stays null until setData receives a non-null entity. getGroupCount is 0 before then, so the
	 * list asks for no children before this is set.
	 */
	private KangFuFangAnEntity kangfufangan;

	public KangFuFangAnAdapter_bak2(Context c) {
		this.mInflater = LayoutInflater.from(c);
		initData();
	}

	private void initData() {
	}

	/**
	 * A null entity, or one with both lists null, returns early and keeps the previous groups.
	 * Example: with two docProjects the labels become [doc0 name, doc1 name, fixed label] and
	 * isCanJians is [false, false, false]. The fixed label is added even when docProjects is null.
	 */
	public void setData(KangFuFangAnEntity kangfufangan) {
		if (kangfufangan != null) {
			this.kangfufangan = kangfufangan;
		} else {
			return;
		}
		if (this.kangfufangan.docProjects == null && this.kangfufangan.projects == null) {
			return;
		}
		// Clearing first keeps each group index equal to its docProjects index, with the fixed
		// group always at the last index.
		mGroupList.clear();
		if (kangfufangan.docProjects != null) {
			for (int i = 0; i < kangfufangan.docProjects.size(); i++) {
				mGroupList.add(i, kangfufangan.docProjects.get(i).docName);
			}
		}
		mGroupList.add("自己方案");
		// A fresh array means every reload takes all groups out of edit mode.
		isCanJians = new boolean[mGroupList.size()];
		notifyDataSetChanged();
	}

	/**
	 * The last group indexes projects by childPosition. Every earlier group indexes docProjects by
	 * groupPosition and then its videos by childPosition. The result is null when the relevant
	 * list is null.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;
		if (groupPosition != mGroupList.size() - 1) { // 医生方案
			if (kangfufangan.docProjects != null)
				obj = kangfufangan.docProjects.get(groupPosition).videos.get(childPosition);
		} else if (groupPosition == mGroupList.size() - 1) { // 病友方案
			if (kangfufangan.projects != null)
				obj = kangfufangan.projects.get(childPosition);
		}
		return obj;
	}

	/**
	 * The id is the position alone, which matches hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	/**
	 * Caches only the two count fields; the other views are looked up with findViewById on every
	 * bind.
	 */
	private static class ViewHolder {
		EditText etRiCi;
		EditText etFenzhongCi;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup paramViewGroup) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.kffa_list_item_layout, null);
			viewHolder = new ViewHolder();
			EditText etRiCi = (EditText) convertView.findViewById(R.id.et_ri_ci);
			EditText etFenzhongCi = (EditText) convertView.findViewById(R.id.et_fen_zhong_ci);
			viewHolder.etRiCi = etRiCi;
			viewHolder.etFenzhongCi = etFenzhongCi;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		convertView.setBackgroundResource(R.color.white);
		LinearLayout check_lin = (LinearLayout) convertView.findViewById(R.id.gym_top_check);
		final TextView xiugai_btn = (TextView) convertView.findViewById(R.id.kffa_item_xiugai);
		// Stores the group index on the edit button along with the row.
		xiugai_btn.setTag(groupPosition);

		ImageView laba_btn = (ImageView) convertView.findViewById(R.id.kffa_item_laba);
		ImageView jian = (ImageView) convertView.findViewById(R.id.kffa_jian);
		ImageView jia = (ImageView) convertView.findViewById(R.id.kffa_jia);
		LinearLayout kffa_disease_name = (LinearLayout) convertView.findViewById(R.id.kffa_disease_name);
		TextView tvIssueName = (TextView) convertView.findViewById(R.id.tv_issue_name);
		TextView tvFuZhenshijian = (TextView) convertView.findViewById(R.id.tv_fuzhen_shijian);
		TextView tv_video_name = (TextView) convertView.findViewById(R.id.tv_video_name);
		ImageView video_cover = (ImageView) convertView.findViewById(R.id.video_cover);
		ImageView kffa_jia = (ImageView) convertView.findViewById(R.id.kffa_jia);
		ImageView kffa_jian = (ImageView) convertView.findViewById(R.id.kffa_jian);
		// When this is null the recycled or new view is returned without new text, listeners or
		// visibility changes.
		Object obj = getChild(groupPosition, childPosition);
		if (obj != null) {
			// The add icon switches the main activity to tab 0 through its static instance.
			kffa_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserMainActivity.instance.changeTab(0);
				}
			});
			kffa_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The endpoint depends on the group. Own-plan rows send only the video id, and
					// doctor rows send the project id plus the video id. On success, childPosition
					// as captured at bind time picks the entry to remove before initList rebuilds
					// the list.
					if (groupPosition == mGroupList.size() - 1) { // 删除自己方案
						UserApi.delUserFangan(kangfufangan.projects.get(childPosition).videoid,
								new MyHttpResponseHandler(false, false, null) {
									@Override
									public void processSucData(String response) {
										UiUtil.showLongToast("操作成功");
										kangfufangan.projects.remove(childPosition);
										UserKangFuFangAnActivity.instance.initList();
									}
								});
					} else { // 删除医生方案
						Log.i("KangFuFangAnAdapter_bak2", "");
						UserApi.delYiShengFangan(kangfufangan.docProjects.get(groupPosition).projectid,
								kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).videoId,
								new MyHttpResponseHandler(false, false, null) {
									@Override
									public void processSucData(String response) {
										UiUtil.showLongToast("操作成功");
										kangfufangan.docProjects.get(groupPosition).videos.remove(childPosition);
										UserKangFuFangAnActivity.instance.initList();
									}
								});
					}
				}
			});

			// Doctor rows hide the add and speaker icons, show the issue name, and show the
			// revisit date formatted as yyyy-MM-dd from rTime.
			if (groupPosition != mGroupList.size() - 1) { // 医生方案

				jia.setVisibility(View.GONE); // 不能添加视频
				laba_btn.setVisibility(View.GONE); // 不显示喇叭
				kffa_disease_name.setVisibility(View.VISIBLE);
				tvIssueName.setText(kangfufangan.docProjects.get(groupPosition).issueName);
				tv_video_name.setText(kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).name);
				// Appending "" turns the tpd and tp numbers into text for the fields.
				viewHolder.etRiCi.setText(kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).tpd + "");
				viewHolder.etFenzhongCi.setText(kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).tp
						+ "");
				tvFuZhenshijian.setText("复诊时间:" + StringUtil.getStrTime(kangfufangan.docProjects.get(groupPosition).rTime, "yyyy-MM-dd"));
				ImageLoader.getInstance().displayImage(
						StringUtil.getImageUrl(kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).imgUrl),
						video_cover);
				// Tapping the row opens the video detail screen. Both issue_id and video_id carry
				// the video's videoId.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("imgurl", kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).imgUrl);
						bundle.putString("issue_id", kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).videoId);
						bundle.putString("video_id", kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).videoId);
						bundle.putString("issue_name", kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).name);
						bundle.putString("recoverDesc", kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).recoverDesc);
						bundle.putString("notice", kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).notice);
						bundle.putString("actionDesc", kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).actionDesc);
						UiUtil.openActivity(v.getContext(), UserVideoDetailActivity.class, bundle);
					}
				});
			} else if (groupPosition == mGroupList.size() - 1) { // 病友方案
				KangFuFangAnEntity.VideoInfo info = (KangFuFangAnEntity.VideoInfo) obj;
				// Own-plan rows are filled only when projects is non-empty; otherwise the row
				// keeps its previous contents.
				if (kangfufangan.projects != null && kangfufangan.projects.size() > 0) {
					ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(kangfufangan.projects.get(childPosition).imgUrl),
							video_cover);
					tv_video_name.setText(kangfufangan.projects.get(childPosition).name);
					viewHolder.etRiCi.setText(kangfufangan.projects.get(childPosition).tpd + "");
					viewHolder.etFenzhongCi.setText(kangfufangan.projects.get(childPosition).tp + "");
					laba_btn.setVisibility(View.GONE); // 不显示喇叭
					jia.setVisibility(View.VISIBLE); // 能添加视频
					kffa_disease_name.setVisibility(View.GONE);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("imgurl", kangfufangan.projects.get(childPosition).imgUrl);
							bundle.putString("issue_id", kangfufangan.projects.get(childPosition).videoId);
							bundle.putString("video_id", kangfufangan.projects.get(childPosition).videoId);
							bundle.putString("issue_name", kangfufangan.projects.get(childPosition).name);
							bundle.putString("recoverDesc", kangfufangan.projects.get(childPosition).recoverDesc);
							bundle.putString("notice", kangfufangan.projects.get(childPosition).notice);
							bundle.putString("actionDesc", kangfufangan.projects.get(childPosition).actionDesc);
							UiUtil.openActivity(v.getContext(), UserVideoDetailActivity.class, bundle);
						}
					});
				}

			}

			// Every row rereads its group's flag on bind, so the notifyDataSetChanged call in the
			// edit toggle shows or hides the remove icon across the whole group.
			if (isCanJians[groupPosition]) {
				jian.setVisibility(View.VISIBLE);
			} else {
				jian.setVisibility(View.GONE);
			}
			// 主要这里每个子项的这两个控件以不同的方式显示或隐藏,根据position设置(position为0为时候显示)
			if (childPosition == 0) {
				check_lin.setVisibility(View.VISIBLE); // 显示编辑的那行布局
				convertView.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
				// Each press flips the group's flag and swaps the button between its two labels,
				// based on the text read before the change. It sets isCanJia and then refreshes.
				// Example: with 3 groups, one press on group 2 sets isCanJians[2] to true and
				// isCanJia to true, and all of group 2's rows show the remove icon.
				xiugai_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isCanJians[groupPosition]) {
							isCanJians[groupPosition] = false;
						} else {
							isCanJians[groupPosition] = true;
						}

						String btn_text = xiugai_btn.getText().toString();
						if (btn_text.equals("修改")) {
							xiugai_btn.setText("完成");
						}
						if (btn_text.equals("完成")) {
							xiugai_btn.setText("修改");
						}
						if (groupPosition == mGroupList.size() - 1 && isCanJians[groupPosition]) { // 点击病友方案的修改按钮
							isCanJia = true;
						} else {
							isCanJia = false;
						}
						notifyDataSetChanged();
					}
				});
			} else {
				check_lin.setVisibility(View.GONE); // 不显示编辑的那行布局
				convertView.findViewById(R.id.top_line).setVisibility(View.GONE);
			}

			// The bottom divider is hidden only on a group's last child.
			if (isLastChild) {
				convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * 每个组下面显示的view的个数
	 */
	public int getChildrenCount(int groupPosition) {
		// The last group counts projects, or 0 when that list is null. Other groups count the
		// matching docProjects entry's videos, or 0 when videos is null or docProjects is empty.
		int size = 0;
		if (groupPosition == mGroupList.size() - 1) {// 自己方案
			size = kangfufangan.projects == null ? 0 : kangfufangan.projects.size();
		} else if (kangfufangan.docProjects != null && kangfufangan.docProjects.size() > 0) {
			int index = groupPosition;
			if (kangfufangan.docProjects.size() >= index && kangfufangan.docProjects.get(index).videos != null) {
				size = kangfufangan.docProjects.get(index).videos.size();
			}
		}
		return size;
	}

	public Object getGroup(int groupPosition) {
		// Logs the label on every call before returning it.
		Log.i("KangFuFangAnAdapter_bak2", "mGroupList:" + mGroupList.get(groupPosition));
		return mGroupList.get(groupPosition);
	}

	public int getGroupCount() {
		return mGroupList.size();
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;

	}

	/**
	 * The arrow image defaults to the expanded drawable and is replaced with the collapsed one
	 * when the group is not expanded. Recycled group views are only re-texted and re-imaged.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup paramViewGroup) {
		if (convertView == null) {
			// 转换器变成view
			convertView = mInflater.inflate(R.layout.groupview_layout, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.group_image);
		image.setImageResource(R.drawable.expandablelist_shangla);
		if (!isExpanded) {
			image.setImageResource(R.drawable.expandablelist_xiala);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.group_text);
		// The label is set only when the position passes this size check.
		if (mGroupList.size() >= groupPosition) {
			textView.setText(mGroupList.get(groupPosition));
		}

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children are not selectable; row taps are handled by the click listeners set in
	 * getChildView.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Limits a numeric count field. The "tpd" type allows at most 6 and any other type at most 60.
	 * Over the limit it shows a dialog and resets the field: "tpd" resets to value, other types to
	 * beforeText. Example: typing 61 in a non-tpd field parses to 61, which is more than 60, so
	 * the text is reset and the dialog is shown. Text that does not parse as an integer throws,
	 * the exception is swallowed, and the text is left as typed.
	 */
	private class MyTextWatcher implements TextWatcher {
		private CharSequence beforeText;
		private EditText editText;
		private String type;
		private String value;
		private int groupIndex;
		private int childIndex;

		public MyTextWatcher(int groupPosition, int childPosition, EditText editText, String type, int position) {
			this.editText = editText;
			this.type = type;
			this.groupIndex = groupPosition;
			this.childIndex = childPosition;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the trimmed text from the field itself rather than from the Editable argument;
			// empty text skips every check.
			String curtxt = editText.getText().toString().trim();
			if (!TextUtils.isEmpty(curtxt)) {
				try {
					if (type.equals("tpd")) {// 天频度
						if (Integer.parseInt(curtxt) > 6) {
							showDialog(editText.getContext(), "输入值不能大于6");
							editText.setText(value);
						}
					} else {
						if (Integer.parseInt(curtxt) > 60) {
							editText.setText(beforeText);
							showDialog(editText.getContext(), "输入值不能大于60");
						}
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Records the sequence passed in before each change; afterTextChanged uses it as the
			// reset text for non-tpd fields.
			this.beforeText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	/**
	 * Shows a confirm-only alert titled with a fixed prompt; the button's listener does nothing
	 * beyond the dialog's default dismissal.
	 */
	private void showDialog(Context context, String string) {
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage(string);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
		}
		// Checking isShowing keeps a repeated call from showing the same dialog again while it is
		// already open.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

}
