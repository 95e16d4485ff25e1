/*
 * Lists IssuesNameListEntity.Issue names; what a tap does depends on LoginActivity.getUserModel().
 * When it returns false, both links are hidden and the whole row opens ShouDongXuanquActivity.
 * When it returns true, the manual link does that instead, and a second link to
 * UserDiseaseZiCeActivity appears only for three listed issue ids. Rows are recycled through a
 * ViewHolder in the view's tag, and addData extends the backing list in place.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.entity.IssuesNameListEntity;
import com.telraria.app.android.user.ui.ShouDongXuanquActivity;
import com.telraria.app.android.user.ui.UserDiseaseZiCeActivity;

import java.util.ArrayList;
import java.util.List;

public class DiseaseAdapter extends BaseAdapter {

    private List<IssuesNameListEntity.Issue> list;

    private LayoutInflater mInflater;
    private Context mContext;

    public DiseaseAdapter(Context c, ArrayList<IssuesNameListEntity.Issue> issues) {
        list = issues;
        mContext = c;
        mInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int positon, View view, ViewGroup parent) {
        ViewHolder mHolder;
        if (view == null) {
            mHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.disease_list_item_layout, null);
            mHolder.diseaseName = (TextView) view.findViewById(R.id.disease_name_txt);
            mHolder.tvZhiNengFangan = (TextView) view.findViewById(R.id.tv_zhinengfangan);
            mHolder.tvShouDongXuanqu = (TextView) view.findViewById(R.id.tv_shoudong);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.diseaseName.setText(list.get(positon).name);
        
        // In this branch both links are hidden, so a tap on the row is the only action. It passes
        // the issue's id and name under the extras "issuse_id" and "issuse_name".
        if (!LoginActivity.getUserModel()) {
            mHolder.tvShouDongXuanqu.setVisibility(View.GONE);
            mHolder.tvZhiNengFangan.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ShouDongXuanquActivity.class);
                    intent.putExtra("issuse_id",  list.get(positon).id);
                    intent.putExtra("issuse_name",list.get(positon).name);
                    mContext.startActivity(intent);
                }
            });
        }else {
            // The link is hidden first and shown below only for a matching id, so a recycled row
            // from another issue cannot keep it visible.
            mHolder.tvZhiNengFangan.setVisibility(View.GONE);
            
            if (LoginActivity.getUserModel()) {
              // 判断是否是智能方案类型的病症
                if (list.get(positon).id.equals("11008")||list.get(positon).id.equals("10905")||list.get(positon).id.equals("10101")) {
                	mHolder.tvZhiNengFangan.setVisibility(View.VISIBLE);
                }else {

				mHolder.tvZhiNengFangan.setVisibility(View.GONE);
			}
                
                mHolder.tvZhiNengFangan.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mContext,UserDiseaseZiCeActivity.class);
                        // The issue id is what goes under the extra "video_id".
                        intent.putExtra("video_id", list.get(positon).id);
                        mContext.startActivity(intent);
                    }
                });
            }
            // Uses the same extras as the row tap in the other branch, so ShouDongXuanquActivity
            // receives the same input either way.
            mHolder.tvShouDongXuanqu.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,ShouDongXuanquActivity.class);
                    intent.putExtra("issuse_id",  list.get(positon).id);
                    intent.putExtra("issuse_name",list.get(positon).name);
                    mContext.startActivity(intent);
                }
            });
        }
        return view;
    }

    static class ViewHolder {
        TextView diseaseName;
        TextView tvZhiNengFangan;
        TextView tvShouDongXuanqu;
    }

    /**
     * Null or empty input is ignored. A null or empty current list is replaced by the given list
     * itself; otherwise the items are appended. No redraw is requested here, so the caller must
     * call notifyDataSetChanged.
     */
    public void addData(ArrayList<IssuesNameListEntity.Issue> l) {
        if (l == null || l.size() == 0) {
        } else {
            if (list == null || list.size() == 0) {
                list = l;
            } else {
                list.addAll(l);
            }
        }
    }
}
