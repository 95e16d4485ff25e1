/*
 * Shows the user's current medication list in a ListView and lets the user add, edit or delete
 * entries. onCreate builds the DqypAdapter over mDataList, and onCreateView wires the list and the
 * add button, attaches the adapter and calls queryPill. queryPill fetches the list through
 * UserApi, parses it with Gson and hands it to the adapter. Tapping a row or the add button opens
 * UserAddDqypActivity, and long-pressing a row offers a delete that calls queryPill again when the
 * server answers with code 200.
 */
package com.telraria.app.android.user.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.DqypAdapter;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.PillEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.user.ui.UserAddDqypActivity;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用药列表
 */
public class UserYaoXiangDqypFragment extends Fragment {

    /**
     * Backs the row click handlers. It starts empty and queryPill replaces it with the fetched
     * list, so row position i maps to the element the adapter was last given.
     */
    private List<PillEntity.pill> mDataList = new ArrayList<PillEntity.pill>();
    private DqypAdapter mAdapter;
    private ListView mListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before onCreateView runs, so it already exists when
        // onCreateView attaches it to the list.
        mAdapter = new DqypAdapter(getActivity(), mDataList);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View containerView = inflater.inflate(R.layout.user_yx_dqyp_layout, container, false);

        mListView = (ListView) containerView.findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), UserAddDqypActivity.class);
                // The row position indexes mDataList directly: tapping the third row sends
                // mDataList.get(2) as the "pill" extra, along with the edit action type.
                intent.putExtra("pill", mDataList.get(i));
                intent.putExtra("actionType", 2);//编辑
                startActivity(intent);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Long-press opens a two-item dialog. Index 0 deletes the pill by its id and index
                // 1 only closes the dialog.
                if (mDataList != null) {
                    final String id = String.valueOf(mDataList.get(position).id);
                    if (id != null) {
                        final CharSequence[] items = {"删除该药品", "取消"};
                        final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity())
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // The dialog is dismissed for either choice before any
                                        // delete request starts.
                                        dialog.dismiss();
                                        if (item == 0) {
                                            UserApi.delYao(id, new MyHttpResponseHandler(true, true, getActivity()) {
                                                @Override
                                                public void processSucData(String responseString) {
                                                    BaseEntity baseEntity = new Gson().fromJson(responseString, BaseEntity.class);
                                                    // Only code 200 reloads the list through queryPill;
                                                    // this handler does nothing more for any other code.
                                                    if (baseEntity.code == 200) {
                                                        queryPill();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).create();
                        deleteDialog.show();
                    } else {
                        UiUtil.showLongToast("参数不对");
                    }
                }
                // Returning true consumes the long-press, so the ordinary item click does not also
                // open the edit screen.
                return true;
            }
        });

        TextView tvBtn = (TextView) containerView.findViewById(R.id.add);
        tvBtn.setText("添加药品");
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the row click, this sends no pill extra, only the add action type.
                Intent intent = new Intent(getActivity(), UserAddDqypActivity.class);
                intent.putExtra("actionType", 1);//添加
                startActivity(intent);
            }
        });

        mListView.setAdapter(mAdapter);
        // The list is fetched each time the view is created, so a recreated view reloads it from
        // the server.
        queryPill();
        return containerView;
    }

    /**
     * Each call sends a new request. A successful response replaces both mDataList and the
     * adapter's data, then notifyDataSetChanged redraws the rows.
     */
    public void queryPill() {
        UserApi.queryPill(new MyHttpResponseHandler(true, true, getActivity()) {
            @Override
            public void processSucData(String responseString) {
                PillEntity pillEntity = new Gson().fromJson(responseString, PillEntity.class);
                // If the response has no pills field, Gson leaves it null and the previous list
                // stays on screen.
                if (pillEntity.pills != null) {
                    mDataList = pillEntity.pills;
                    mAdapter.setData(pillEntity.pills);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
