/*
 * Supplies a ViewPager2 with one client-detail page per entry in the label list and builds each
 * page's fragment only when it is asked for. createFragment reads the label at the requested
 * position. getFragmentForTab then maps that label, ignoring case, to a new fragment of the
 * matching kind. getItemCount is the list size, so the label list alone decides how many pages
 * there are and in what order.
 */
package com.galriren.viewpageradapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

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

public class ClienteFragmentStateAdapter extends FragmentStateAdapter {

    /**
     * Labels in page order. The caller's list is kept by reference, not copied, so later changes
     * to it change the count and labels the adapter reports.
     */
    private ArrayList<String> slTabs;

    public ClienteFragmentStateAdapter(FragmentActivity fa, ArrayList<String> slTabs) {
        super(fa);
        this.slTabs = slTabs;
    }

    @Override
    public Fragment createFragment(int position) {
        // A new fragment is built on every call. For example, position 1 of [Datos, Ventas] gives
        // a ClienteDatosVentasFragment.
        return getFragmentForTab(slTabs.get(position));
    }

    @Override
    public int getItemCount() {
        return slTabs.size();
    }

    private Fragment getFragmentForTab(String tab) {
        if (tab.equalsIgnoreCase("Datos")) return new ClienteDatosGeneralesFragment();
        if (tab.equalsIgnoreCase("Localización")) return new ClienteMapaFragment();
        if (tab.equalsIgnoreCase("Ventas")) return new ClienteDatosVentasFragment();
        if (tab.equalsIgnoreCase("Cartera")) return new ClienteCarteraFragment();
        if (tab.equalsIgnoreCase("Contratos")) return new ClienteContratosFragment();
        if (tab.equalsIgnoreCase("Tarifas venta")) return new ClienteTarifaVentaFragment();
        if (tab.equalsIgnoreCase("Acciones")) return new ClienteAccionesFragment();
        if (tab.equalsIgnoreCase("Subcuentas")) return new ClienteSubcuentasFragment();
        if (tab.equalsIgnoreCase("Objetos")) return new ClienteObjetosReparacionFragment();
        if (tab.equalsIgnoreCase("Contactos")) return new ClienteContactosFragment();
        // Any label other than the ten checked above, compared ignoring case, falls through to
        // null.
        return null;
    }
}
