/*
 * Builds the pages of a work-order screen for a ViewPager built on FragmentStatePagerAdapter from
 * a fixed array of labels. Four labels share OrdenTrabajoLineasFragment and differ only in the
 * integer stored under "KEY_TIPO" in its arguments, from 1 to 4. "Más datos" gets an
 * OrdenTrabajoDatosFragment instead. The constructor fills the map, instantiateItem keeps it
 * current, and getItem reads it back by index or by label.
 */
package com.galriren.viewpageradapters;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galriren.fragments.ordenesreparacion.OrdenTrabajoDatosFragment;
import com.galriren.fragments.ordenesreparacion.OrdenTrabajoLineasFragment;

import java.util.HashMap;

public class OrdenesTrabajoViewPagerAdapter extends FragmentStatePagerAdapter {
	private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<>();
	/**
	 * The field is final, but the array's contents can still be changed by whoever passed it in.
	 */
	final String[] slTabs;
	final FragmentManager fm;
	
	public OrdenesTrabajoViewPagerAdapter(FragmentManager fm, String[] slTabs) {
		super(fm);
		this.fm = fm;
		this.slTabs = slTabs;
		
		for (int i=0; i<slTabs.length; i++) {
			Fragment fg;
			// Arguments are set before the pager receives the fragment, so the page can read its
			// type when first created and again after the system recreates it from saved state.
			if (slTabs[i].equalsIgnoreCase("Materiales")) {
				// Tabs materiales
				Bundle args = new Bundle();
				args.putInt("KEY_TIPO", 1);
				fg = new OrdenTrabajoLineasFragment();
				fg.setArguments(args);
				mPageReferenceMap.put(i, fg);

			} else if (slTabs[i].equalsIgnoreCase("Mano de obra")) {
				// Tabs mano de obra
				Bundle args = new Bundle();
				args.putInt("KEY_TIPO", 2);
				fg = new OrdenTrabajoLineasFragment();
				fg.setArguments(args);
				mPageReferenceMap.put(i, fg);
			} else if (slTabs[i].equalsIgnoreCase("Maquinaria")) {
				// Tabs maquinaria
				Bundle args = new Bundle();
				args.putInt("KEY_TIPO", 3);
				fg = new OrdenTrabajoLineasFragment();
				fg.setArguments(args);
				mPageReferenceMap.put(i, fg);
			} else if (slTabs[i].equalsIgnoreCase("Items")) {
				// Tabs items
				Bundle args = new Bundle();
				args.putInt("KEY_TIPO", 4);
				fg = new OrdenTrabajoLineasFragment();
				fg.setArguments(args);
				mPageReferenceMap.put(i, fg);
			} else if (slTabs[i].equalsIgnoreCase("Más datos")) {
					// Tab más datos (sin argumentos)
					Bundle args = new Bundle();
					args.putInt("KEY_TIPO", 4);
					fg = new OrdenTrabajoDatosFragment();
					mPageReferenceMap.put(i, fg);
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag;
		
		try {
			String sTabName = String.valueOf(getPageTitle(position));
			// Null when the label at this index matches none of the five names.
			frag = mPageReferenceMap.get(position);
		} catch (Exception e) {
			frag = null;
		}
		
		return frag;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment frag = (Fragment) super.instantiateItem(container, position);
		// Replaces the constructor's instance with the one the pager attached, which after a state
		// restore can be a different object.
		mPageReferenceMap.put(position, frag);
		return frag;
	}

	public Fragment getItem(String sTabName) {
		Fragment frag = null;
		
		try {
			for (int i=0; i<slTabs.length; i++) {
				// Matching ignores case and the last match wins. A label that is absent, or
				// present without a map entry, gives null.
				if (slTabs[i].equalsIgnoreCase(sTabName)) frag = mPageReferenceMap.get(i);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "OrdenesTrabajoViewPagerAdapter::getItem", e);
		}
		
		return frag;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps the position into the array, so position 6 with five labels reads index
		// 1.
		return slTabs[position % slTabs.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return slTabs.length;
	}
}
