/*
 * Shows a list of tappable text rows anchored to the bottom of the window, with a cancel row
 * underneath. builder() must be called first, because it creates the dialog, the hidden title and
 * the item column that every other method uses. Each addSheetItem appends a row numbered from 1 in
 * call order; tapping it passes that number to its listener and then dismisses the dialog, while
 * the cancel row only dismisses. The setters return this, so calls chain before show().
 */
package com.telraria.app.android.views.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 底部弹出的选项列表，最下方为“取消”；选项从 1 开始编号回调。
 */
public class ActionSheetDialog {

	private final Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private LinearLayout sheetItems;
	/**
	 * Rows added so far; the next row is numbered itemCount + 1.
	 */
	private int itemCount;

	public enum SheetItemColor {
		/**
		 * The only colour on offer; its hex string is parsed each time a row is made.
		 */
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#F0F0F0"));

		txtTitle = createText("", Color.parseColor("#888888"));
		txtTitle.setTextSize(13);
		// Stays hidden until setTitle gives it text.
		txtTitle.setVisibility(View.GONE);
		root.addView(txtTitle);

		sheetItems = new LinearLayout(context);
		sheetItems.setOrientation(LinearLayout.VERTICAL);
		// The item column sits in a ScrollView, so a list taller than the window can scroll.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(sheetItems);
		root.addView(scroll);

		TextView txtCancel = createText("取消", Color.parseColor("#333333"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = dp(8);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned further down in this method, before the dialog can be shown
				// and clicked.
				dialog.dismiss();
			}
		});
		root.addView(txtCancel, params);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Spans the full screen width at the bottom edge; the height follows the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView createText(String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(17);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.WHITE);
		view.setPadding(0, dp(12), 0, dp(12));
		return view;
	}

	private int dp(int value) {
		// Converts dp to pixels, truncating: 12dp at density 2.75 gives 33 pixels.
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}

	public ActionSheetDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Pre-increment numbers the first row 1 and the second 2; the final copy lets each click
		// report its own number.
		final int which = ++itemCount;
		TextView item = createText(strItem, Color.parseColor(color.color));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the row then only dismisses the dialog.
				if (listener != null) {
					listener.onClick(which);
				}
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 1-pixel gap lets the grey root background show between the white rows as a divider.
		params.topMargin = 1;
		sheetItems.addView(item, params);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
