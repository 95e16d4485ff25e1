/*
 * A plain RadioGroup subclass offering both standard constructors, with no behaviour added beyond
 * the platform group.
 */
package com.telraria.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段选择按钮组，按钮的样式由布局给出。
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
