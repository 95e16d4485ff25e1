/*
 * Shows the interactive body diagram. Tapping a body point opens BodyPartActivity with that
 * point's index as "bodyId".
 */
package com.telraria.app.android.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraria.app.android.R;
import com.telraria.app.android.common.ui.BodyPartActivity;
import com.telraria.app.android.config.Constants;
import com.telraria.app.android.views.body.BodyView;

/**
 * 人体图：点击部位后按部位查询疾病
 */
public class PersonBodyFragment extends Fragment implements BodyView.BodyViewPointOnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_person_body, container, false);
		BodyView bodyView = (BodyView) rootView.findViewById(R.id.body_view);
		// BodyView 按屏幕宽度 720:939 画图，高度随之而定
		bodyView.setMinimumHeight((int) (Constants.SCREEN_METRIC[0] * 939 / 720f));
		bodyView.setBodyViewPointOnClickListener(this);
		return rootView;
	}

	@Override
	public void onBodyPointClick(BodyView.BodyPoint point) {
		Intent intent = new Intent(getActivity(), BodyPartActivity.class);
		intent.putExtra("bodyId", point.index);
		startActivity(intent);
	}
}
