/*
 * Offers two choices, reported to an OnSelectPicBtnListener, plus an exit button, in a full-screen
 * themed dialog built in the constructor. The overridden dismiss() notifies an onTouchOutside
 * listener when the dialog closes without one of the two choices, and uses isClickBtn to tell the
 * cases apart.
 */
package com.telraria.app.android.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telraria.app.android.R;

public class SelectPicDialog extends Dialog implements View.OnClickListener {
	private TextView dialog_pic, dialog_camera, mDialog_exit;
	private OnSelectPicBtnListener listener;
	/**
	 * Set just before dismiss when the camera or picture button is pressed; dismiss reads it to
	 * skip the touch-outside callback.
	 */
	private boolean isClickBtn;


	public SelectPicDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		// The content is set in the constructor, so the views exist before show(); touches outside
		// the dialog do not close it.
		initView();
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		setContentView(R.layout.select_pic_dialog);
		dialog_pic = (TextView) findViewById(R.id.dialog_pic);
		dialog_camera = (TextView) findViewById(R.id.dialog_camera);
		mDialog_exit = (TextView) findViewById(R.id.dialog_exit);
		dialog_camera.setOnClickListener(this);
		dialog_pic.setOnClickListener(this);
		mDialog_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A listener must be set before the camera or picture button is pressed, because it is
		// called without a null check.
		if (v.getId() == R.id.dialog_camera) {
			listener.onClickCamera();
			isClickBtn = true;
			dismiss();
		} else if (v.getId() == R.id.dialog_pic) {
			listener.onClickPic();
			isClickBtn = true;
			dismiss();
		}else if (v.getId() == R.id.dialog_exit) {
			dismiss();
		}

	}

	public void setOnSelectPicBtnListener(OnSelectPicBtnListener l) {
		listener = l;
	}

	private onTouchOutside TouchOutsideListener;

	public void setOnTouchOutside(onTouchOutside l) {
		TouchOutsideListener = l;
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			// Exit, the back key and any other close without a choice reach this branch and notify
			// the outside listener if one is set.
			if (!isClickBtn) {
				if (TouchOutsideListener != null) {
					TouchOutsideListener.onTouchOutside();
				}
				isClickBtn = false;
				super.dismiss();
			}
			super.dismiss();
		}
	}

	public interface OnSelectPicBtnListener {
		void onClickPic();

		void onClickCamera();
	}

	public interface onTouchOutside {
		void onTouchOutside();
	}
}
