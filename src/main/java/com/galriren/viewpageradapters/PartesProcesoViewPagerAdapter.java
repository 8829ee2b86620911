/*
 * Provides the line pages of a process report to a ViewPager built on FragmentStatePagerAdapter.
 * Each of four recognised labels gets its own ParteProcesoLineasFragment, whose arguments carry a
 * "KEY_TIPO" value from 1 to 4. The constructor builds these and keeps them by index in
 * mPageReferenceMap. instantiateItem swaps in the instances the pager really uses, and both
 * getItem methods read that map.
 */
package com.galriren.viewpageradapters;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galriren.fragments.partesfabricacion.ParteProcesoLineasFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class PartesProcesoViewPagerAdapter extends FragmentStatePagerAdapter {
	private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<>();
	final ArrayList<String> slTabs;
	final FragmentManager fm;
	
	public PartesProcesoViewPagerAdapter(FragmentManager fm, ArrayList<String> slTabs) {
		super(fm);
		this.fm = fm;
		this.slTabs = slTabs;

		for (int i=0; i<slTabs.size(); i++) {
			Fragment fg;
			// Matching ignores case. For example, labels [Materiales, Items] give KEY_TIPO 1 at
			// index 0 and KEY_TIPO 4 at index 1.
			if (slTabs.get(i).equalsIgnoreCase("Materiales")) {
				// Tabs materiales
				Bundle args = new Bundle();
				args.putInt("KEY_TIPO", 1);
				fg = new ParteProcesoLineasFragment();
				fg.setArguments(args);
				mPageReferenceMap.put(i, fg);

			} else if (slTabs.get(i).equalsIgnoreCase("Mano de obra")) {
				// Tabs mano de obra
				Bundle args = new Bundle();
				args.putInt("KEY_TIPO", 2);
				fg = new ParteProcesoLineasFragment();
				fg.setArguments(args);
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Maquinaria")) {
				// Tabs maquinaria
				Bundle args = new Bundle();
				args.putInt("KEY_TIPO", 3);
				fg = new ParteProcesoLineasFragment();
				fg.setArguments(args);
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Items")) {
				// Tabs items
				Bundle args = new Bundle();
				args.putInt("KEY_TIPO", 4);
				fg = new ParteProcesoLineasFragment();
				fg.setArguments(args);
				mPageReferenceMap.put(i, fg);
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag;
		
		try {
			String sTabName = String.valueOf(getPageTitle(position));
			// Null when the label at this index is not one of the four known names.
			frag = mPageReferenceMap.get(position);
		} catch (Exception e) {
			frag = null;
		}
		
		return frag;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Keeps the map pointing at the fragment the pager attached, which can be a restored
		// instance rather than the one built in the constructor.
		Fragment frag = (Fragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, frag);
		return frag;
	}

	public Fragment getItem(String sTabName) {
		Fragment frag = null;
		
		try {
			for (int i=0; i<slTabs.size(); i++) {
				// The last matching label wins. A label that is absent, or one without a fragment,
				// yields null.
				if (slTabs.get(i).equalsIgnoreCase(sTabName)) frag = mPageReferenceMap.get(i);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "OrdenesTrabajoViewPagerAdapter::getItem", e);
		}
		
		return frag;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps the position into the list, so position 5 with four labels reads index
		// 1.
		return slTabs.get(position % slTabs.size()).toUpperCase();
	}

	@Override
	public int getCount() {
		return slTabs.size();
	}
}
