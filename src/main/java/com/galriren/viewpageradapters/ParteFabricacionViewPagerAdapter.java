/*
 * Supplies manufacturing-report pages to a ViewPager built on FragmentStatePagerAdapter. The
 * constructor matches each label against three known names and stores the resulting fragment under
 * its index. instantiateItem later replaces each entry with the instance the pager attaches, so
 * getItem by label returns the page actually shown.
 */
package com.galriren.viewpageradapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galriren.fragments.partesfabricacion.ParteFabricacionDatosFragment;
import com.galriren.fragments.partesfabricacion.ParteFabricacionProcesosFragment;
import com.galriren.fragments.partesfabricacion.ParteFabricacionProdTerminadosFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds one fragment per recognised label into this adapter's own map.
 */
public class ParteFabricacionViewPagerAdapter extends FragmentStatePagerAdapter {
	private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
	ArrayList<String> slTabs;
	FragmentManager fm;
	
	public ParteFabricacionViewPagerAdapter(FragmentManager fm, ArrayList<String> slTabs) {
		super(fm);
		this.fm = fm;
		this.slTabs = slTabs;
	
		for (int i=0; i<slTabs.size(); i++) {
			Fragment fg;
			if (slTabs.get(i).equalsIgnoreCase("Datos")) {
				fg = new ParteFabricacionDatosFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Procesos")) {
				fg = new ParteFabricacionProcesosFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Prod. Term.")) {
				fg = new ParteFabricacionProdTerminadosFragment();
				mPageReferenceMap.put(i, fg);
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		
		try {
			String sTabName = String.valueOf(getPageTitle(position));
			// Null for an index whose label matched none of the three names.
			frag = mPageReferenceMap.get(position);
		} catch (Exception e) {}
		
		return frag;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass can hand back a restored fragment instead of the one from getItem, so the
		// map is updated to that instance.
		Fragment frag = (Fragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, frag);
		return frag;
	}

	public Fragment getItem(String sTabName) {
		Fragment frag = null;
		
		try {
			for (int i=0; i<slTabs.size(); i++) {
				// The scan ignores case and keeps going after a match, so with duplicate labels
				// the last index wins. No match returns null.
				if (slTabs.get(i).equalsIgnoreCase(sTabName)) frag = mPageReferenceMap.get(i);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "ParteFabricacionViewPagerAdapter::getItem", e);
		}
		
		return frag;
	}
	
	
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside the list, so position 4 with three labels reads index
		// 1.
		return slTabs.get(position % slTabs.size()).toUpperCase();
	}

	@Override
	public int getCount() {
		return slTabs.size();
	}
}
