/*
 * Configures the shared header bar inside an activity's layout: the title text, a left button that
 * finishes the activity, and a right slot that holds either a text view or an image view. Each
 * method looks up the header views by id in the activity passed in, so it must be called after
 * setContentView with a layout that contains them. The right-side methods make one of the two
 * views visible and the other gone, so the last call decides which one the user sees and clicks.
 */
package com.telraria.app.android.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.app.android.R;

/**
 * 公用头部菜单栏Util类
 */
public class HeaderUtil {
	public static void initTitleText(final Activity context, String titleText) {
		// A null or empty title leaves the text already in the layout.
		if (!TextUtils.isEmpty(titleText)) {
			TextView tvTitle = (TextView) context
					.findViewById(R.id.tv_title_Text);
			tvTitle.setText(titleText);
		}
	}

	public static void initLeftButton(final Activity context, int resPicId) {
		ImageButton imgBtnLeftButton = (ImageButton) context
				.findViewById(R.id.img_header__left_btn);
		imgBtnLeftButton.setVisibility(View.VISIBLE);
		// Passing 0 or a negative id, as callers do with -1, keeps the button's default
		// background.
		if (resPicId>0) {
			imgBtnLeftButton.setBackgroundResource(resPicId);
		}
		// The listener captures the activity passed in, so the button closes the screen it was set
		// up in.
		imgBtnLeftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				context.finish();
			}
		});
	}
	
	/**
	 * Shows the text instead of the image button, and the click goes to the text view.
	 */
	public static void initRightText(final Activity context, String text,
			OnClickListener listener){
		TextView tvRightText = (TextView) context
				.findViewById(R.id.tv_header_right_btn);
		ImageView imgRightBtn = (ImageView) context
				.findViewById(R.id.img_header_right_btn);
		tvRightText.setVisibility(View.VISIBLE);
		imgRightBtn.setVisibility(View.GONE);
		tvRightText.setOnClickListener(listener);
		tvRightText.setText(text);
	}

	public static void initRightButtonWithPic(final Activity context,
			int resPicId, OnClickListener listener) {
		TextView tvRightText = (TextView) context
				.findViewById(R.id.tv_header_right_btn);
		ImageView imgRightBtn = (ImageView) context
				.findViewById(R.id.img_header_right_btn);
		tvRightText.setVisibility(View.GONE);
		imgRightBtn.setVisibility(View.VISIBLE);
		imgRightBtn.setImageResource(resPicId);
		imgRightBtn.setOnClickListener(listener);
		tvRightText.setText(resPicId);
	}

	public static void initRightButtonWithText(final Activity context,
			int resStringTd, OnClickListener listener) {
		TextView tvRightText = (TextView) context
				.findViewById(R.id.tv_header_right_btn);
		ImageView imgRightBtn = (ImageView) context
				.findViewById(R.id.img_header_right_btn);
		tvRightText.setVisibility(View.VISIBLE);
		imgRightBtn.setVisibility(View.GONE);
		tvRightText.setOnClickListener(listener);
		// resStringTd is a string resource id, not literal text.
		tvRightText.setText(resStringTd);
	}

	public static void initRightButtonWithTextAndBackground(
			final Activity context, int bg_resPicId,int textColor,
			String text, OnClickListener listener) {
		TextView tvRightText = (TextView) context
				.findViewById(R.id.tv_header_right_btn);
		ImageView imgRightBtn = (ImageView) context
				.findViewById(R.id.img_header_right_btn);
		tvRightText.setVisibility(View.VISIBLE);
		// textColor is a color value, not a color resource id, because setTextColor(int) takes the
		// color itself.
		tvRightText.setTextColor(textColor);
		imgRightBtn.setVisibility(View.GONE);
		tvRightText.setOnClickListener(listener);
		tvRightText.setText(text);
		// bg_resPicId is a drawable resource id, used as the text view's background.
		tvRightText.setBackgroundResource(bg_resPicId);
	}
}
