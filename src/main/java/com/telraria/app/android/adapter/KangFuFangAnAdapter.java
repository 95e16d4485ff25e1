/*
 * Drives an expandable list whose groups are the entries of docProjects, each labelled by its
 * docName, followed by one fixed last group backed by projects; every child row shows one video
 * with two editable counts, tpd and tp. setData must run before the list draws, because it fills
 * mGroupList and ctimes index by index and sets totalNum, whose last index (totalNum - 1) is the
 * test used everywhere to tell the own group from doctor groups. Each group's 修改/完成 button flips
 * that group's flag in isCanJians. MyTextWatcher writes accepted numbers straight into the entity
 * and records the changed row in currentModifyGroupIndex and currentModifyChildIndex, and the next
 * 完成 press on that group sends that single row through UserApi. Delete buttons call UserApi too;
 * on success they remove the row locally, redraw, and ask UserKangFuFangAnActivity.instance to
 * reload.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.LishiFanganEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.user.ui.UserHomePageActivity;
import com.telraria.app.android.user.ui.UserKangFuFangAnActivity;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class KangFuFangAnAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private List<String> mGroupList = new ArrayList<String>();
    /**
     * Group count including the fixed last group, so index totalNum - 1 is the own group in
     * getChild, getChildrenCount, getChildView and MyTextWatcher. Because the field is static,
     * every instance of this adapter shares one value, and each setData call overwrites it.
     */
    private static int totalNum;
    /**
     * One flag per group, true while that group is in edit mode and its delete buttons show. Each
     * setData call reallocates it with every entry false, so a reload drops every group out of
     * edit mode.
     */
    private boolean[] isCanJians;
    private boolean isCanJia = false;//是否可以加，只有自己的可以加
    /**
     * The entity last passed to setData. getChild, getChildrenCount and getChildView read it
     * without a null check, so they need setData to have received a non-null entity first.
     */
    private KangFuFangAnEntity kangfufangan;

    /**
     * The one row whose numbers were changed but not yet sent, with -1 meaning none. MyTextWatcher
     * sets both indexes, the 完成 branch reads them, and a later change in another row replaces the
     * earlier one.
     */
    private int currentModifyGroupIndex = -1, currentModifyChildIndex = -1;
    /**
     * Creation times kept index for index with mGroupList. The own group's entry is "0", which
     * getGroupView treats as having no date to show.
     */
    private ArrayList<String> ctimes = new ArrayList<>();
    private boolean canModify = false;//false不可更改，true可以更改
    /**
     * Built only on the first showDialog call and reused after that, so its title, message and
     * context come from that first call.
     */
    private Dialog dialog;
    private Context context;

    /**
     * Keeps the context, which the add button uses to open an activity, and creates the inflater
     * for group and child rows. Nothing is shown until setData runs.
     */
    public KangFuFangAnAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        initData();
    }

    private void initData() {
    }

    /**
     * Rebuilds group labels and times from the entity and resets all edit flags. A null entity is
     * ignored. An entity with neither docProjects nor projects is stored, but the old groups,
     * times and flags are kept. Example: two doctor projects give mGroupList [docName0, docName1,
     * 自己方案], ctimes [ctime0, ctime1, "0"] and totalNum 3.
     */
    public void setData(KangFuFangAnEntity kangfufangan) {
        if (kangfufangan != null) {
            this.kangfufangan = kangfufangan;
            if (this.kangfufangan.docProjects == null && this.kangfufangan.projects == null)
                return;
            mGroupList.clear();
            ctimes.clear();
            if (kangfufangan.docProjects != null) {
                for (int i = 0; i < kangfufangan.docProjects.size(); i++) {
                    // The list was just cleared, so adding at index i is the same as appending in
                    // order.
                    mGroupList.add(i, kangfufangan.docProjects.get(i).docName);
                    ctimes.add(kangfufangan.docProjects.get(i).ctime);
                }
            }
            // The own group is always appended last once this point is reached, even if projects
            // is null; getChildrenCount then reports no children for it.
            mGroupList.add("自己方案");
            ctimes.add("0");
            this.totalNum = mGroupList.size();
            this.isCanJians = new boolean[mGroupList.size()];
            // Makes the list rebind with the new groups, times and cleared flags.
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition != totalNum - 1) {
            if (kangfufangan.docProjects == null)
                return null;
            if (kangfufangan.docProjects.get(groupPosition).videos == null)
                return null;
            if (groupPosition < kangfufangan.docProjects.size()) {
                return childPosition < kangfufangan.docProjects.get(groupPosition).videos.size() ? kangfufangan.docProjects.get(groupPosition).videos.get(childPosition) : null;
            }
        } else {
            if (groupPosition == totalNum - 1) {
                return kangfufangan.projects != null ? kangfufangan.projects.get(childPosition) : null;
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions only, which matches hasStableIds returning false.
        return childPosition;
    }

    private static class ViewHolder {
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.kffa_list_item_layout, null);
        final ViewHolder viewHolder = new ViewHolder();
        view.setTag(viewHolder);
        final EditText etRiCi = (EditText) view.findViewById(R.id.et_ri_ci);
        final EditText etFenzhongCi = (EditText) view.findViewById(R.id.et_fen_zhong_ci);
        // Both count fields start visible. The own-group branch hides the minutes field and its
        // title when tp is null.
        etFenzhongCi.setVisibility(View.VISIBLE);
        view.findViewById(R.id.fenzhong_title).setVisibility(View.VISIBLE);
        view.setBackgroundResource(R.color.white);
        final LinearLayout check_lin = (LinearLayout) view
                .findViewById(R.id.gym_top_check);

        final TextView xiugai_btn = (TextView) view
                .findViewById(R.id.kffa_item_xiugai);
        xiugai_btn.setTag(groupPosition);
        final ImageView laba_btn = (ImageView) view
                .findViewById(R.id.kffa_item_laba);

        final LinearLayout kffa_disease_name = (LinearLayout) view
                .findViewById(R.id.kffa_disease_name);
        final TextView tvIssueName = (TextView) view
                .findViewById(R.id.tv_issue_name);
        final TextView tvFuZhenshijian = (TextView) view
                .findViewById(R.id.tv_fuzhen_shijian);

        final TextView tv_video_name = (TextView) view.findViewById(R.id.tv_video_name);
        final ImageView video_cover = (ImageView) view.findViewById(R.id.video_cover);

        final TextView kffa_jia = (TextView) view
                .findViewById(R.id.kffa_jia);
        final ImageView kffa_jian = (ImageView) view.findViewById(R.id.kffa_jian);

        Object object = getChild(groupPosition, childPosition);
        // Hidden here and hidden again in both data branches, so it never shows.
        laba_btn.setVisibility(View.GONE);

        // Shown only on own-group rows because the doctor branch hides it. A tap shows a toast and
        // opens UserHomePageActivity through the stored context.
        kffa_jia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtil.showLongToast("跳到身体部位选择");
                UiUtil.openActivity(context, UserHomePageActivity.class);
            }
        });

        // Shown only while the group is in edit mode (see the isCanJians check near the end). The
        // own group deletes by the projects entry's videoid; a doctor group sends the project's
        // projectid plus the video's videoId. Both success paths leave edit mode, drop the row at
        // the captured childPosition, redraw and reload the activity's list.
        kffa_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupPosition == totalNum - 1) {
                    UserApi.delUserFangan(kangfufangan.projects.get(childPosition).videoid, new MyHttpResponseHandler(false, false, null) {
                        @Override
                        public void processSucData(String responseString) {
                            UiUtil.showLongToast("操作成功");
                            xiugai_btn.setText("修改");
                            // Clearing both isCanJians and currentModifyGroupIndex makes the
                            // redraw hide the delete buttons and show 修改 again.
                            isCanJians[groupPosition] = false;
                            kangfufangan.projects.remove(childPosition);
                            notifyDataSetChanged();
                            currentModifyGroupIndex = -1;
                            UserKangFuFangAnActivity.instance.initList();
                        }
                    });
                } else {
                    UserApi.delYiShengFangan(kangfufangan.docProjects.get(groupPosition).projectid, kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).videoId, new MyHttpResponseHandler(false, false, null) {
                        @Override
                        public void processSucData(String responseString) {
                            UiUtil.showLongToast("操作成功");
                            xiugai_btn.setText("修改");
                            isCanJians[groupPosition] = false;
                            kangfufangan.docProjects.get(groupPosition).videos.remove(childPosition);
                            notifyDataSetChanged();
                            currentModifyGroupIndex = -1;
                            UserKangFuFangAnActivity.instance.initList();
                        }
                    });
                }
            }
        });

        // Doctor groups are every index below totalNum - 1. Rows exist here only when videos is
        // non-null, because getChildrenCount reports zero children otherwise.
        if (groupPosition != totalNum - 1) {
            kffa_jia.setVisibility(View.GONE);
            laba_btn.setVisibility(View.GONE);
            kffa_disease_name.setVisibility(View.VISIBLE);
            tvIssueName
                    .setText(kangfufangan.docProjects.get(groupPosition).issueName);

            tv_video_name.setText(kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).name);
            etRiCi.setText("" + kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).tpd);

            etFenzhongCi.setText("" + kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).tp);

            // rTime is turned into a yyyy-MM-dd date through StringUtil.getStrTime and shown after
            // the 复诊时间 label.
            final String fustime = StringUtil.getStrTime(kangfufangan.docProjects.get(groupPosition).rTime, "yyyy-MM-dd");

            tvFuZhenshijian.setText("复诊时间:" + fustime);
            if (kangfufangan.docProjects.get(groupPosition).videos != null && childPosition <= kangfufangan.docProjects.get(groupPosition).videos.size() - 1) {
                ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).imgUrl), video_cover);
            }

            // Tapping a row takes its group out of edit mode and opens UserVideoDetailActivity.
            // issue_id and video_id both carry the video's videoId.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    currentModifyGroupIndex = -1;
                    xiugai_btn.setText("修改");
                    isCanJians[groupPosition] = false;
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

            // The entered value is compared against this starting value: an edit counts as a
            // change only when the parsed number differs from it, and an over-limit entry is reset
            // to it. Integer.parseInt throws here if tpd or tp is null or not numeric.
            etRiCi.addTextChangedListener(new MyTextWatcher(groupPosition, childPosition, etRiCi, "tpd", Integer.parseInt(kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).tpd)));

            etFenzhongCi.addTextChangedListener(new MyTextWatcher(groupPosition, childPosition, etFenzhongCi, "tp", Integer.parseInt(kangfufangan.docProjects.get(groupPosition).videos.get(childPosition).tp)));

        } else if (groupPosition == totalNum - 1) {

            final KangFuFangAnEntity.VideoInfo info = (KangFuFangAnEntity.VideoInfo) object;

            // Own-group rows are bound only when projects holds entries. The count fields show tpd
            // and tp as text.
            if (kangfufangan.projects != null && kangfufangan.projects.size() > 0) {
                ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(kangfufangan.projects.get(childPosition).imgUrl), video_cover);
                tv_video_name.setText(kangfufangan.projects.get(childPosition).name);

                etRiCi.setText("" + kangfufangan.projects.get(childPosition).tpd);
                if (kangfufangan.projects.get(childPosition).tp == null) {
                    etFenzhongCi.setVisibility(View.GONE);
                    view.findViewById(R.id.fenzhong_title).setVisibility(View.GONE);
                }
                etFenzhongCi.setText("" + kangfufangan.projects.get(childPosition).tp);

                laba_btn.setVisibility(View.GONE);
                kffa_jia.setVisibility(View.VISIBLE);
                kffa_disease_name.setVisibility(View.GONE);

                // The same detail navigation as for doctor rows, built from the projects entry.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        currentModifyGroupIndex = -1;
                        xiugai_btn.setText("修改");
                        isCanJians[groupPosition] = false;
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
                // Unlike the doctor branch, a null tpd or tp gets no watcher here, and a value
                // that Integer.parseInt rejects is caught so the row still binds. Edits to that
                // field are then neither checked nor recorded.
                try {
                    if (kangfufangan.projects.get(childPosition).tpd != null) {
                        etRiCi.addTextChangedListener(new MyTextWatcher(groupPosition, childPosition, etRiCi, "tpd", Integer.parseInt(kangfufangan.projects.get(childPosition).tpd)));
                    }
                    if (kangfufangan.projects.get(childPosition).tp != null) {
                        etFenzhongCi.addTextChangedListener(new MyTextWatcher(groupPosition, childPosition, etFenzhongCi, "tp", Integer.parseInt(kangfufangan.projects.get(childPosition).tp)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Each press flips the group's edit flag, swaps the label and redraws. A 修改 press enters
        // edit mode and points currentModifyGroupIndex at this group. A 完成 press sends the change
        // recorded in this group, if there is one.
        xiugai_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isCanJians[groupPosition]) {
                    isCanJians[groupPosition] = false;
                } else {
                    isCanJians[groupPosition] = true;
                }
                // The label is read before either branch changes it, so both checks below test the
                // label as it was when pressed, and at most one of them matches.
                String text = xiugai_btn.getText().toString();
                if (text.equals("修改")) {
                    xiugai_btn.setText("完成");
                    canModify = false;
                    // A change recorded in another group is not this group's to send.
                    if (currentModifyGroupIndex != groupPosition)
                        currentModifyChildIndex = -1;
                    currentModifyGroupIndex = groupPosition;
                }
                if (text.equals("完成")) {
                    xiugai_btn.setText("修改");
                    canModify = true;
                    // With no change to send, the group leaves edit mode here.
                    if (currentModifyChildIndex == -1)
                        currentModifyGroupIndex = -1;
                }
                // True only while the last group, the own one, is in edit mode.
                if (groupPosition == totalNum - 1 && isCanJians[groupPosition]) {
                    isCanJia = true;
                } else {
                    isCanJia = false;
                }
                // The redraw rebinds every row, so the labels and delete buttons shown afterward
                // follow isCanJians and currentModifyGroupIndex, not the setText calls above.
                KangFuFangAnAdapter.this.notifyDataSetChanged();

                // canModify was set true just above whenever the label was 完成, so this block runs
                // on every 完成 press.
                if (text.equals("完成") && canModify) {
                    // Closes the keyboard for both count fields of this row before any request is
                    // made.
                    InputMethodManager imm = (InputMethodManager) etRiCi.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etRiCi.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etFenzhongCi.getWindowToken(), 0);

                    // With no projects, the own group has nothing to send.
                    if (kangfufangan.projects == null && groupPosition == mGroupList.size() - 1)
                        return;
                    if (groupPosition == mGroupList.size() - 1) {//自己方案
                        ArrayList<LishiFanganEntity.project.video> modify_list_user = new ArrayList<>();
                        // Nothing is sent unless a text watcher recorded a real change in this
                        // group, which sets currentModifyChildIndex.
                        if (currentModifyGroupIndex == groupPosition && currentModifyChildIndex != -1) {
                            currentModifyGroupIndex = -1;
                            LishiFanganEntity.project.video video = new LishiFanganEntity.project.video();
                            // These are the numbers MyTextWatcher already wrote into the entity,
                            // so the request carries the edited values of the one recorded row.
                            video.tp = kangfufangan.projects.get(currentModifyChildIndex).tp;
                            video.tpd = kangfufangan.projects.get(currentModifyChildIndex).tpd;
                            video.videoid = kangfufangan.projects.get(currentModifyChildIndex).videoid;
                            modify_list_user.add(video);
                            UserApi.modifyUserFangan(modify_list_user, new MyHttpResponseHandler(false, false, null) {
                                @Override
                                public void processSucData(String responseString) {
                                    // The body is parsed as a BaseEntity. Only code 200 clears the
                                    // recorded row and reloads; any other code leaves
                                    // currentModifyChildIndex set.
                                    BaseEntity entity = new Gson().fromJson(responseString, BaseEntity.class);
                                    if (entity.code == 200) {
                                        UiUtil.showLongToast("修改成功");
                                        canModify = false;
                                        currentModifyGroupIndex = -1;
                                        currentModifyChildIndex = -1;
                                        if (UserKangFuFangAnActivity.instance != null)
                                            UserKangFuFangAnActivity.instance.initList();
                                    }
                                }
                            });
                        }
                    } else {
                        // A doctor group with no docProjects or no videos has nothing to send.
                        if (kangfufangan.docProjects == null || kangfufangan.docProjects.get(groupPosition).videos == null)
                            return;
                        ArrayList<LishiFanganEntity.project.video> modify_list = new ArrayList<>();
                        if (currentModifyGroupIndex == groupPosition && currentModifyChildIndex != -1) {
                            LishiFanganEntity.project.video video = new LishiFanganEntity.project.video();
                            video.tp = "" + kangfufangan.docProjects.get(groupPosition).videos.get(currentModifyChildIndex).tp;
                            video.tpd = "" + kangfufangan.docProjects.get(groupPosition).videos.get(currentModifyChildIndex).tpd;
                            video.videoid = kangfufangan.docProjects.get(groupPosition).videos.get(currentModifyChildIndex).videoid;
                            modify_list.add(video);
                            currentModifyGroupIndex = -1;
                            // Unlike the own-group request, the doctor request also carries the
                            // group's projectid. It sends a list holding only the recorded row.
                            UserApi.modifyDoctorFangan(kangfufangan.docProjects.get(groupPosition).projectid, modify_list, new MyHttpResponseHandler(true, true, UserKangFuFangAnActivity.instance) {
                                @Override
                                public void processSucData(String responseString) {
                                    BaseEntity entity = new Gson().fromJson(responseString, BaseEntity.class);
                                    if (entity.code == 200) {
                                        UiUtil.showLongToast("修改成功");
                                        canModify = false;
                                        currentModifyGroupIndex = -1;
                                        currentModifyChildIndex = -1;
                                        if (UserKangFuFangAnActivity.instance != null)
                                            UserKangFuFangAnActivity.instance.initList();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        // Edit mode shows this row's delete button; otherwise it is hidden.
        if (isCanJians[groupPosition]) {
            kffa_jian.setVisibility(View.VISIBLE);
            xiugai_btn.setText("完成");
        } else {
            kffa_jian.setVisibility(View.GONE);
            xiugai_btn.setText("修改");
        }

        // Overrides the label just set, so the label follows currentModifyGroupIndex while the
        // delete button follows isCanJians. The two can differ when another group entered edit
        // mode after this one.
        if (currentModifyGroupIndex == groupPosition) {
            xiugai_btn.setText("完成");
        } else {
            xiugai_btn.setText("修改");
        }

        // Only the first child of each group shows the top strip and top line, so they appear once
        // per group.
        if (childPosition == 0) {
            check_lin.setVisibility(View.VISIBLE);
            view.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        } else {
            check_lin.setVisibility(View.GONE);
            view.findViewById(R.id.top_line).setVisibility(View.GONE);
        }
        // The last child of a group hides its bottom divider.
        if (isLastChild) {
            view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows do not react as list selections; taps are handled by the click listeners set on
        // each row view.
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = groupPosition == totalNum - 1 ? (kangfufangan.projects == null ? 0 : kangfufangan.projects.size()) :
                kangfufangan.docProjects != null && kangfufangan.docProjects.size() > 0 ?
                        (kangfufangan.docProjects.size() >= groupPosition && kangfufangan.docProjects.get(groupPosition).videos != null
                                ? kangfufangan.docProjects.get(groupPosition).videos.size() : 0) : 0;
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Logs the label through the vitamio Log on every call before returning it.
        Log.i("KangFuFangAnAdapter", "mGroupList:" + mGroupList.get(groupPosition));
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.groupview_layout, null);
        }

        convertView.setBackgroundColor(convertView.getResources().getColor(
                R.color.common_page_bg));
        ImageView image = (ImageView) convertView
                .findViewById(R.id.group_image);
        if (isExpanded)
            image.setImageResource(R.drawable.expandablelist_shangla);
        else
            image.setImageResource(R.drawable.expandablelist_xiala);

        TextView textView = (TextView) convertView.findViewById(R.id.group_text);
        TextView tv_chuangjian = (TextView) convertView.findViewById(R.id.tv_chuangjian);

        if (totalNum >= groupPosition) {
            textView.setText(mGroupList.get(groupPosition) + "的方案");

            // Only doctor groups with a ctime other than "0" show a creation date, formatted as
            // yyyy-MM-dd by StringUtil.getStrTime.
            if (groupPosition != mGroupList.size() - 1 && ctimes != null && ctimes.size() > 0 && ctimes.get(groupPosition) != null && !"0".equals(ctimes.get(groupPosition))) {
                tv_chuangjian.setText("创建时间" + StringUtil.getStrTime(ctimes.get(groupPosition), "yyyy-MM-dd"));
                tv_chuangjian.setVisibility(View.VISIBLE);
            }

            // The own group, which is always last, never shows a creation time.
            if (groupPosition == mGroupList.size() - 1)
                tv_chuangjian.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * One instance is attached to each count field at every bind. It caps the typed number, puts
     * the starting value back when the input is over the cap, and when the number differs from the
     * start, writes it into the entity and marks the row as the pending change.
     */
    private class MyTextWatcher implements TextWatcher {

        private CharSequence beforeText;
        private EditText editText;
        private String type;
        private int groupIndex, childIndex;
        /**
         * The starting number as text, taken from the entity at bind time. It is used both for the
         * reset and for the no-change test.
         */
        private String value;

        public MyTextWatcher(int groupPosition, int childPosition, EditText editText, String type, int value) {
            this.editText = editText;
            this.type = type;
            this.groupIndex = groupPosition;
            this.childIndex = childPosition;
            this.value = value + "";
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            this.beforeText = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the field itself, not the editable argument. Empty input is ignored, so
            // clearing the field neither records a change nor restores the old value.
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Any exception, such as a parse failure on text beyond the int range, ends the method
            // quietly and leaves the field as typed.
            try {
                int times;
                // tpd is capped at 6 and tp at 60. Example: typing 7 into a tpd field that started
                // at 3 shows the over-6 message and puts 3 back; typing 5 instead writes "5" into
                // tpd and marks the row.
                if (type.equals("tpd")) {
                    times = Integer.parseInt(text);
                    if (times > 6) {
                        showDialog(editText.getContext(), "输入值不能大于6");
                        // setText runs afterTextChanged again. The restored starting value passes
                        // the cap and equals value, so nothing is recorded.
                        editText.setText(value);
                        return;
                    }
                } else {
                    times = Integer.parseInt(text);
                    if (times > 60) {
                        showDialog(editText.getContext(), "输入值不能大于60");
                        editText.setText(value);
                        return;
                    }
                }
                // Only a number that differs from the starting value is written and marked.
                if (times != Integer.parseInt(this.value)) {
                    // Replaces any earlier pending row, so only the last changed row is kept and
                    // sent.
                    currentModifyChildIndex = childIndex;
                    currentModifyGroupIndex = groupIndex;
                    if (groupIndex != totalNum - 1) {
                        if (type.equals("tpd"))
                            kangfufangan.docProjects.get(groupIndex).videos.get(childIndex).tpd = times + "";
                        else
                            kangfufangan.docProjects.get(groupIndex).videos.get(childIndex).tp = times + "";
                    } else {
                        if (type.equals("tpd"))
                            kangfufangan.projects.get(childIndex).tpd = times + "";
                        else
                            kangfufangan.projects.get(childIndex).tp = times + "";
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the dialog only on the first call, with that call's context and message. Later calls
     * just show it again unless it is already showing.
     */
    private void showDialog(Context context, String msg) {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog = builder.create();
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
