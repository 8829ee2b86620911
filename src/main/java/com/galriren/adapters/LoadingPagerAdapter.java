package com.galriren.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galriren.erp.R;

/**
 * Stands in a ViewPager while its pages load: one page with the progress indicator
 * (item_progress). The screen swaps in its real adapter when the first page arrives.
 */
public class LoadingPagerAdapter extends PagerAdapter {

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_progress, container, false);
		container.addView(view);
		// The view itself is the page key, so isViewFromObject compares by identity.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
