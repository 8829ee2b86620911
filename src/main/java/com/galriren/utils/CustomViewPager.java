package com.galriren.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the document editor's tabs, declared by that screen's layout.
 */
public class CustomViewPager extends ViewPager {

	/**
	 * Pass-through constructors; the one with AttributeSet lets the layout inflate this view.
	 */
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
