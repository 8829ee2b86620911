// Stand-in for ExtendedViewPager of the image-zoom library (old package com.ortiz.touch); no
// registry serves it. A ViewPager whose pages may hold a TouchImageView: while the image is zoomed
// and can still pan in the drag's direction, the drag pans the image instead of turning the page.
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			return v.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
