/*
 * Feeds client pages, chosen by label, to a ViewPager through FragmentStatePagerAdapter. The
 * constructor walks the label list once, creates a fragment for each recognised label and stores
 * it under its index in mPageReferenceMap. getItem then hands back those pre-built instances
 * instead of creating new ones. getPageTitle and getCount read the same list, and getPosition
 * turns a label back into its index.
 */
package com.galriren.viewpageradapters;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galriren.fragments.clientes.ClienteAccionesFragment;
import com.galriren.fragments.clientes.ClienteCarteraFragment;
import com.galriren.fragments.clientes.ClienteContactosFragment;
import com.galriren.fragments.clientes.ClienteContratosFragment;
import com.galriren.fragments.clientes.ClienteDatosGeneralesFragment;
import com.galriren.fragments.clientes.ClienteDatosVentasFragment;
import com.galriren.fragments.clientes.ClienteMapaFragment;
import com.galriren.fragments.clientes.ClienteObjetosReparacionFragment;
import com.galriren.fragments.clientes.ClienteSubcuentasFragment;
import com.galriren.fragments.clientes.ClienteTarifaVentaFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ClienteViewPagerAdapter extends FragmentStatePagerAdapter {
	/** This adapter's fragments, by position (each card has its own). */
	private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
	/**
	 * Labels in page order, indexed the same way as the keys of mPageReferenceMap.
	 */
	ArrayList<String> slTabs;
	FragmentManager fm;
	
	public ClienteViewPagerAdapter(FragmentManager fm, ArrayList<String> slTabs) {
		super(fm);
		this.fm = fm;
		this.slTabs = slTabs;
	
		// An index whose label matches none of the ten names gets no map entry, so getItem returns
		// null for it.
		for (int i=0; i<slTabs.size(); i++) {
			Fragment fg;
			if (slTabs.get(i).equalsIgnoreCase("Datos")) {
				fg = new ClienteDatosGeneralesFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Localización")) {
				fg = new ClienteMapaFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Ventas")) {
				fg = new ClienteDatosVentasFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Cartera")) {
				fg = new ClienteCarteraFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Contratos")) {
				fg = new ClienteContratosFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Tarifas venta")) {
				fg = new ClienteTarifaVentaFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Acciones")) {
				fg = new ClienteAccionesFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Subcuentas")) {
				fg = new ClienteSubcuentasFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Objetos")) {
				fg = new ClienteObjetosReparacionFragment();
				mPageReferenceMap.put(i, fg);
			} else if (slTabs.get(i).equalsIgnoreCase("Contactos")) {
				fg = new ClienteContactosFragment();
				mPageReferenceMap.put(i, fg);
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;
		
		try {
			String sTabName = String.valueOf(getPageTitle(position));
			// This class never writes to the map after the constructor, so the constructor's
			// instance for this index is always the one returned.
			frag = mPageReferenceMap.get(position);
		} catch (Exception e) {}
		
		return frag;
	}
	
	public int getPosition(String sTabName) {
		int iPos = 0;

		try {
			for (int i=0; i<slTabs.size(); i++) {
				// The scan does not stop at a match, so with duplicate labels the last one wins.
				// For example, [Datos, Ventas] with "ventas" gives 1, while a label not in the
				// list leaves 0, the same result as the first tab.
				if (slTabs.get(i).equalsIgnoreCase(sTabName)) iPos = i;
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "ClienteViewPagerAdapter::getPosition", e);
		}
		
		return iPos;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside the list, so position 5 with three labels reads index
		// 2. Titles are shown upper-cased.
		return slTabs.get(position % slTabs.size()).toUpperCase();
	}

	@Override
	public int getCount() {
		return slTabs.size();
	}
}
