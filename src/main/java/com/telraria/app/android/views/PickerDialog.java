/*
 * Shows up to three NumberPicker columns in a dialog anchored to the bottom of the screen, each
 * backed by a list of IPickerItem whose getDisplayValue text fills the rows. The lists are
 * normally set before show(). onCreate then builds the columns, showing column two only when its
 * list is non-empty, and column three only when column two is shown too. setValues2 and setValues3
 * can refill a column while the dialog is open, so a listener reacting to a change in an earlier
 * column can load the lists that depend on it. Confirm passes the selected items to onConfirm,
 * with null for any list that was never set, and then cancels the dialog.
 */
package com.telraria.app.android.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.telraria.app.android.R;

import java.util.ArrayList;

public class PickerDialog extends Dialog {
	NumberPicker picker1;
	NumberPicker picker2;
	NumberPicker picker3;
	PickerDialogListener pickerDialogListener;
	ArrayList<IPickerItem> values1;
	ArrayList<IPickerItem> values2;
	ArrayList<IPickerItem> values3;
	
	/**
	 * Caps the number of visible columns; showDialog lowers it to 2 or 1 when the later lists are
	 * null or empty, and onCreate reads it.
	 */
	int maxColumn = 3;
	
	public PickerDialog(Context context, int theme) {
		super(context, theme);
	}

	protected PickerDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PickerDialog(Context context) {
		this(context, R.style.PickerDialogStyle);
	}
	
	public void setPickerDialogListener(PickerDialogListener listener)
	{
		this.pickerDialogListener = listener;
	}
	
	/**
	 * Before onCreate, picker1 is null, so only the list is kept and onCreate builds the column
	 * from it; after that, only the range is reset and the row texts stay as they were.
	 */
	public void setValues1(ArrayList<IPickerItem> values) {
		this.values1 = values;
		if (picker1 != null)
		{
			picker1.setMaxValue(values.size()-1);
			picker1.setMinValue(0);
		}
	}

	public void setValues2(ArrayList<IPickerItem> values) {
		// A null or empty list is ignored and the previous values2 is kept, so a column cannot be
		// emptied this way.
		if(values != null && values.size() != 0){
			
		}else{
			return;
		}
		this.values2 = values;
		
		// Before the dialog is shown only the field is stored, and onCreate reads it later.
		if(isShowing()){
			if (values != null && picker2 != null)
				{
					String[] displayValues = new String[values.size()];
					for (int i = 0; i < values.size(); ++i)
					{
						IPickerItem item = values.get(i);
						displayValues[i] = item.getDisplayValue();
					}
					// Texts, then the max value, then the texts again are applied in this order,
					// so the picker's range matches the new list.
					picker2.setDisplayedValuesUnchecked(displayValues);
					picker2.setMaxValue(values.size()-1);
					picker2.setDisplayedValues(displayValues);
					// Moves the selection back to the first row, so it can't point past a shorter
					// list. For example, if row 7 of 10 was selected and a 3-item list arrives,
					// the value becomes 0.
					if(picker2.getValue() != 0){
						picker2.setValue(0);
					}
				}
		}
	}

	public void setValues3(ArrayList<IPickerItem> values) {
		if(values != null && values.size() != 0){
			
		}else{
			return;
		}
		this.values3 = values;
		if(isShowing()){
			if (values != null && picker3 != null)
			{
				String[] displayValues = new String[values.size()];
				for (int i = 0; i < this.values3.size(); ++i)
				{
					IPickerItem item = this.values3.get(i);
					displayValues[i] = item.getDisplayValue();
				}
				// Same sequence as for column two, except that the current selection of column
				// three is not reset.
				picker3.setDisplayedValuesUnchecked(displayValues);
				picker3.setMaxValue(values.size()-1);
				Log.d("PickerDialog",displayValues.length+"  :displayValues");
				picker3.setDisplayedValues(displayValues);
			}
		}

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int rsId=R.layout.dialog_picker;
		// A failure while setting the layout is logged and not thrown.
		try
		{
			setContentView(rsId);
		}catch (Exception ex)
		{
			Log.e("PickerDialog", ex.getMessage());
		}
		
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener, confirm only closes the dialog; item1 is always read, so
				// values1 must be set by then.
				if (pickerDialogListener != null)
				{
					IPickerItem item1 = values1.get(picker1.getValue());
					IPickerItem item2 = null;
					// Columns two and three give an item only when their list was set, and each
					// picker's current value is used as the index into that list.
					if(values2 != null) {
						item2 = values2.get(picker2.getValue());
					}
					IPickerItem item3 = null;
					if(values3 != null) {
						item3 = values3.get(picker3.getValue());
					}
					
					pickerDialogListener.onConfirm(PickerDialog.this, item1, item2, item3);
				}
				cancel();
			}
		});
		
		
		picker1 = (NumberPicker)findViewById(R.id.numberPicker1);
		// Each change is reported with the item at the new index, so the listener can call
		// setValues2 or setValues3 to refill the next column.
		picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (pickerDialogListener != null)
				{
					pickerDialogListener.onPicker1ValueChanged(PickerDialog.this, values1.get(newVal));
				}
				
			}
		});
		
		picker2 = (NumberPicker)findViewById(R.id.numberPicker2);
		picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (pickerDialogListener != null)
				{
					pickerDialogListener.onPicker2ValueChanged(PickerDialog.this, values2.get(newVal));
				}
				
			}
		});
		
		picker3 = (NumberPicker)findViewById(R.id.numberPicker3);
		picker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (pickerDialogListener != null)
				{
					pickerDialogListener.onPicker3ValueChanged(PickerDialog.this, values3.get(newVal));
				}
				
			}
		});
		
		// Column three is handled only inside this branch, so it stays hidden whenever column two
		// is hidden. For example, showDialog with an empty values2 and a 3-item values3 sets
		// maxColumn to 1 and hides both columns.
		if(maxColumn >= 2 && values2 != null && values2.size() != 0){
			picker2.setVisibility(View.VISIBLE);
			picker2.setMaxValue(values2.size()-1);
			picker2.setMinValue(0);
			String[] displayValues = new String[values2.size()];
			for (int i = 0; i < values2.size(); ++i)
			{
				IPickerItem item = values2.get(i);
				displayValues[i] = item.getDisplayValue();
			}
			picker2.setDisplayedValues(displayValues);
			picker2.setFocusable(true);
			picker2.setFocusableInTouchMode(true);
			
			if(maxColumn >= 3 && values3 != null && values3.size() != 0){
				picker3.setVisibility(View.VISIBLE);
				picker3.setMaxValue(values3.size()-1);
				picker3.setMinValue(0);
				displayValues = new String[values3.size()];
				for (int i = 0; i < values3.size(); ++i)
				{
					IPickerItem item = values3.get(i);
					displayValues[i] = item.getDisplayValue();
				}
				picker3.setDisplayedValues(displayValues);
				picker3.setFocusable(true);
				picker3.setFocusableInTouchMode(true);
			}else{
				picker3.setVisibility(View.GONE);
			}
		}
		else{
			picker2.setVisibility(View.GONE);
			picker3.setVisibility(View.GONE);
		}
		
		// Column one is always shown and needs values1 here; its range runs from 0 to size-1, so 5
		// items give 0 to 4.
		picker1.setVisibility(View.VISIBLE);
		picker1.setMaxValue(values1.size()-1);
		picker1.setMinValue(0);
		String[] displayValues = new String[values1.size()];
		for (int i = 0; i < values1.size(); ++i)
		{
			IPickerItem item = values1.get(i);
			displayValues[i] = item.getDisplayValue();
		}
		picker1.setDisplayedValues(displayValues);
		picker1.setFocusable(true);
		picker1.setFocusableInTouchMode(true);
	}
	
	/**
	 * Callbacks for confirm and for a change in each column; value2 and value3 in onConfirm are
	 * null when those lists were not set.
	 */
	public static interface PickerDialogListener
	{
		abstract void onConfirm(PickerDialog dialog, IPickerItem value1, IPickerItem value2, IPickerItem value3);
		
		abstract void onPicker1ValueChanged(PickerDialog dialog, IPickerItem value);
		
		abstract void onPicker2ValueChanged(PickerDialog dialog, IPickerItem value);
		
		abstract void onPicker3ValueChanged(PickerDialog dialog, IPickerItem value);
	}
	
	/**
	 * getDisplayValue supplies the text for each picker row; getId is not read in this class.
	 */
	public static interface IPickerItem 
	{
		public abstract int getId();
		public abstract String getDisplayValue();
	}
	
	/**
	 * The lists are set before show(), so onCreate sees them; at this point setValues2 and
	 * setValues3 only store their lists because isShowing is false. The values2 check runs last,
	 * so an empty second list gives one column even when a third list exists. The width is set
	 * after show() to the display width, so the bottom-anchored dialog spans the screen.
	 */
	public static PickerDialog showDialog(Activity activity, PickerDialog.PickerDialogListener listener, ArrayList<IPickerItem> values1, ArrayList<IPickerItem> values2, ArrayList<IPickerItem> values3)
	{
		PickerDialog dialog = new PickerDialog(activity);
		dialog.setPickerDialogListener(listener);
		dialog.setValues1(values1);
		dialog.setValues2(values2);
		dialog.setValues3(values3);
		if(values3 == null || values3.size() == 0){
			dialog.maxColumn = 2;
		}
		if(values2 == null || values2.size() == 0){
			dialog.maxColumn = 1;
		}
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);  
		window.setWindowAnimations(R.style.PickerDialogAnimation);
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高       
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = d.getWidth();  
		dialog.getWindow().setAttributes(p);
		
		return dialog;
	}
}
