/*
 * Serves the pages of a document screen to a ViewPager through FragmentStatePagerAdapter, one page
 * per label. The constructor pre-builds a fragment for each recognised label into
 * mPageReferenceMap, keyed by index. instantiateItem overwrites each entry with the instance the
 * pager really uses, so the map follows what is on screen. getItem reads the map, and getPageTitle
 * and getCount read the label list.
 */
package com.galriren.viewpageradapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galriren.fragments.documentos.DocumentoCobrosFragment;
import com.galriren.fragments.documentos.DocumentoFilesFragment;
import com.galriren.fragments.documentos.DocumentoFirmaFragment;
import com.galriren.fragments.documentos.DocumentoLineasFragment;
import com.galriren.fragments.documentos.DocumentoOtrosDatosFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentoViewPagerAdapter extends FragmentStatePagerAdapter {
	/** This adapter's fragments, by position (each editor has its own). */
	private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
	ArrayList<String> slTabs;
	FragmentManager fm;
	
	public DocumentoViewPagerAdapter(FragmentManager fm, ArrayList<String> slTabs) {
		super(fm);
		this.fm = fm;
		this.slTabs = slTabs;
		
		for (int i=0; i<slTabs.size(); i++) {
			Fragment fg;
			// If building one tab fails, the error is logged with that tab's label and the loop
			// moves on, leaving that index without a fragment.
			try {
				if (slTabs.get(i).equalsIgnoreCase("Líneas")) {
					fg = new DocumentoLineasFragment();
					mPageReferenceMap.put(i, fg);
				} else if (slTabs.get(i).equalsIgnoreCase("Cobros")) {
					fg = new DocumentoCobrosFragment();
					mPageReferenceMap.put(i, fg);
				} else if (slTabs.get(i).equalsIgnoreCase("Datos")) {
					// Here "Datos" maps to DocumentoOtrosDatosFragment, not to a general-data
					// page.
					fg = new DocumentoOtrosDatosFragment();
					mPageReferenceMap.put(i, fg);
				} else if (slTabs.get(i).equalsIgnoreCase("Ficheros")) {
					fg = new DocumentoFilesFragment();
					mPageReferenceMap.put(i, fg);
				} else if (slTabs.get(i).equalsIgnoreCase("Firma")) {
					fg = new DocumentoFirmaFragment();
					mPageReferenceMap.put(i, fg);
				}			
			} catch (Exception e) {
				Log.e("ERPMobile", "Error creando tab " + slTabs.get(i), e);
			}
		}
	}
	

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		
		try {
			frag = mPageReferenceMap.get(position);
		} catch (Exception e) {
		}
		
		return frag;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass can return a fragment it restored from saved state instead of the one
		// from getItem. Storing the returned fragment keeps the map pointing at the live page.
		Fragment frag = (Fragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, frag);
		return frag;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps the position into the list, so position 4 with three labels reads index
		// 1.
		return slTabs.get(position % slTabs.size()).toUpperCase();
	}

	@Override
	public int getCount() {
		return slTabs.size();
	}
}
