/*
 * Builds a full-screen themed dialog with four share buttons and a cancel button, and reports
 * which share button was pressed to an OnClickShareListener. Any click on the five buttons closes
 * the dialog, whether or not a listener is set. The layout and the click wiring are done in the
 * constructor.
 */
package com.telraria.app.android.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.app.android.R;

/**
 * 自定义分享view
 * 
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	private TextView mCancleBtn;
	private ImageView mShareWeiXinBtn, mShareWeiXinQuanBtn, mShareQQBtn, mShareQZoneBtn;
	private OnClickShareListener mListener;

	public ShareDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		// The layout is inflated here, so all five views and their click handlers exist before
		// show().
		initView();
	}

	private void initView() {
		setContentView(R.layout.share_dialog_layout);

		mCancleBtn = (TextView) findViewById(R.id.cancle);
		mCancleBtn.setOnClickListener(this);

		mShareWeiXinBtn = (ImageView) findViewById(R.id.shareweixin);
		mShareWeiXinQuanBtn = (ImageView) findViewById(R.id.shareweixinquan);
		mShareQQBtn = (ImageView) findViewById(R.id.shareqq);
		mShareQZoneBtn = (ImageView) findViewById(R.id.shareqzone);

		mShareWeiXinBtn.setOnClickListener(this);
		mShareWeiXinQuanBtn.setOnClickListener(this);
		mShareQQBtn.setOnClickListener(this);
		mShareQZoneBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields; the cancel button skips every
		// callback and only reaches dismiss.
		if (v != mCancleBtn) {
			if (v == mShareWeiXinBtn) {
				if (mListener != null) {
					mListener.onClickWeiFriend();
				}
			} else if (v == mShareWeiXinQuanBtn) {
				if (mListener != null) {
					mListener.onClickWeiXinQuan();
				}
			} else if (v == mShareQQBtn) {
				if (mListener != null) {
					mListener.onClickQQ();
				}
			} else if (v == mShareQZoneBtn) {
				if (mListener != null) {
					mListener.onClickQZone();
				}
			}
		}
		// Runs for every button, so both a share choice and cancel close the dialog.
		dismiss();
	}

	public void setOnShareListener(OnClickShareListener l) {
		mListener = l;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Each method matches one of the four share buttons and is called only when a listener was set
	 * through setOnShareListener.
	 */
	public interface OnClickShareListener {
		void onClickWeiFriend();

		void onClickWeiXinQuan();

		void onClickQQ();

		void onClickQZone();
	}

	public interface onTouchOutside {
		void onTouchOutside();
	}
}
