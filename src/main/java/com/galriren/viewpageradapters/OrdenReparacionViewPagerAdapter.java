/*
 * Holds the pages of a repair-order screen for a ViewPager built on FragmentStatePagerAdapter, but
 * fills mPageReferenceMap only when loadFragments is called. loadFragments creates one fragment
 * per label on a worker thread and blocks the caller until that work ends or the wait times out.
 * getItem, by index or by label, then reads the map, and instantiateItem replaces entries with the
 * instances the pager attaches. Until loadFragments has run, every lookup yields null.
 */
package com.galriren.viewpageradapters;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galriren.fragments.ordenesreparacion.OrdenReparacionCobrosFragment;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionDatosFragment;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionFilesFragment;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionFirmaFragment;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionTrabajosFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class OrdenReparacionViewPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * This adapter's fragments, by position (each order has its own), written from a background
	 * thread in loadFragments.
	 */
	private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
	/**
	 * Labels in page order. loadFragments matches them exactly, letter case included.
	 */
	ArrayList<String> slTabs;
	FragmentManager fm;
	
	public OrdenReparacionViewPagerAdapter(FragmentManager fm, ArrayList<String> slTabs) {
		super(fm);
		this.fm = fm;
		this.slTabs = slTabs;
	}

	/**
	 * Fragments are created on a single background thread; loadFragments returns once they are all
	 * created, so the pager never asks getItem for one that is not there yet.
	 */
	public void loadFragments(){
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());
		executorService.execute(() -> {
			for (int i=0; i<slTabs.size(); i++) {
				Fragment fg;
				// A string switch is case-sensitive, so "datos" or "DATOS" reaches default and
				// stores null.
				switch (slTabs.get(i)) {
					case "Datos":
						fg = new OrdenReparacionDatosFragment();
						break;
					case "Trabajos":
						fg = new OrdenReparacionTrabajosFragment();
						break;
					case "Cobros":
						fg = new OrdenReparacionCobrosFragment();
						break;
					case "Ficheros":
						fg = new OrdenReparacionFilesFragment();
						break;
					case "Firma":
						fg = new OrdenReparacionFirmaFragment();
						break;
					default:
						fg = null;
						break;
				}
				// Every index gets an entry, null for an unknown label, so after the loop the map
				// holds one key per label.
				mPageReferenceMap.put(i, fg);
			}

		});
		// shutdown has to come before awaitTermination. It lets the single task finish and the
		// executor terminate, so the wait can return as soon as the loop ends instead of running
		// the full 60 seconds.
		executorService.shutdown();
		try {
			executorService.awaitTermination(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// here for the calling thread to see.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		try {
			frag = mPageReferenceMap.get(position);
		} catch (Exception e) {}
		return frag;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The fragment can be one the superclass restored from saved state. Recording it lets
		// getItem by label reach the page the pager really shows.
		Fragment frag = (Fragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, frag);
		return frag;
	}

	public Fragment getItem(String sTabName) {
		Fragment frag = null;
		
		try {
			for (int i=0; i<slTabs.size(); i++) {
				// The scan keeps going after a match, so with duplicate labels the last fragment
				// is returned. No match gives null.
				if (slTabs.get(i).equalsIgnoreCase(sTabName)) frag = mPageReferenceMap.get(i);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "OrdenReparacionViewPagerAdapter::getItem", e);
		}
		
		return frag;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps the position into the list, so position 7 with five labels reads index
		// 2.
		return slTabs.get(position % slTabs.size()).toUpperCase();
	}

	@Override
	public int getCount() {
		return slTabs.size();
	}
}
