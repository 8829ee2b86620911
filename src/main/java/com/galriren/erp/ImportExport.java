/*
 * Hosts the online import and export screens as two tabs of a ViewPager. The pager adapter creates
 * the fragments and keeps references to them. onBackPressed reads those references and refuses to
 * leave while either fragment reports it is busy. The opening tab is picked by matching
 * KEY_TAB_DEFECTO against the tab titles. Leaving starts Principal and then finishes this screen.
 */
package com.galriren.erp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galriren.clases.ERPMobile;
import com.galriren.fragments.OnlineExportFragment;
import com.galriren.fragments.OnlineImportFragment;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.google.android.material.tabs.TabLayout;

/**
 * Importación y exportación en línea con el servidor ERP (la abre Principal tras el login en el
 * ERP): dos pestañas, Importar (OnlineImportFragment) y Exportar (OnlineExportFragment).
 * KEY_TAB_DEFECTO elige la pestaña con la que se abre ("Exportar" si hay datos pendientes). Mientras
 * una de las dos trabaja no se sale; al salir se vuelve a Principal, que se cerró al abrirla.
 */
public class ImportExport extends AppCompatActivity implements ERPMobileDialogInterface {

    /**
     * Tab titles in pager order. The index is also the fragment position, and KEY_TAB_DEFECTO must
     * match one of these titles exactly.
     */
    private static final String ListaTabs[] = {"Importar", "Exportar"};

    private ViewPager mViewPager;
    /**
     * Set by the pager adapter; null until that tab's fragment exists.
     */
    private OnlineImportFragment importFragment;
    private OnlineExportFragment exportFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.importexport);

            setTitle(R.string.importexport_titulo);

            LinearLayout barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            mViewPager = (ViewPager) findViewById(R.id.importexport_viewpager);
            // With two tabs the limit is 1, so both fragments stay alive and keep their work and
            // busy flags while the other tab is shown.
            mViewPager.setOffscreenPageLimit(ListaTabs.length - 1);
            mViewPager.setAdapter(new ImportExportPagerAdapter(getSupportFragmentManager()));

            TabLayout tabLayout = (TabLayout) findViewById(R.id.importexport_tabpageindicator);
            // The tab labels come from getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            String defaultTab = getIntent().getStringExtra("KEY_TAB_DEFECTO");
            if (defaultTab != null) {
                for (int i = 0; i < ListaTabs.length; i++) {
                    // Example: "Exportar" selects position 1; an unknown or missing value leaves
                    // the first tab selected.
                    if (ListaTabs[i].equals(defaultTab)) mViewPager.setCurrentItem(i);
                }
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImportExport::onCreate", ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and Up do nothing while an import or export is running.
        if ((importFragment != null && importFragment.importando) || (exportFragment != null && exportFragment.exportando))
            return;
        try {
            // If Principal cannot be started, the error is logged and the screen still closes.
            startActivity(new Intent(this, Principal.class));
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImportExport::onBackPressed", ex);
        }
        finish();
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        // Only notices (request 14) reach the screen itself; the tabs' dialogs answer their fragment.
    }

    private class ImportExportPagerAdapter extends FragmentPagerAdapter {

        ImportExportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is import and any other position is export, matching the order of
            // ListaTabs.
            if (position == 0) {
                importFragment = new OnlineImportFragment();
                return importFragment;
            }
            exportFragment = new OnlineExportFragment();
            return exportFragment;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // After the activity is recreated, FragmentPagerAdapter restores existing fragments
            // from the FragmentManager without calling getItem. The references are therefore
            // refreshed here for every page that is instantiated.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof OnlineImportFragment) importFragment = (OnlineImportFragment) fragment;
            if (fragment instanceof OnlineExportFragment) exportFragment = (OnlineExportFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return ListaTabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ListaTabs[position];
        }
    }
}
