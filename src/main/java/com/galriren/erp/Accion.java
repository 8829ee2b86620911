package com.galriren.erp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.datasources.DSAccion;
import com.galriren.fragments.acciones.AccionArbolAccionesFragment;
import com.galriren.fragments.acciones.AccionDatosFragment;
import com.galriren.fragments.acciones.AccionDocumentosAsociadosFragment;

/**
 * Ficha de una acción (KEY_ACCION): sus datos, el árbol de acciones asociadas y los documentos
 * asociados, en pestañas. KEY_TAB_DEFECTO elige la pestaña al volver de un documento; con
 * KEY_ACTIVITY_RETURN volver atrás sólo cierra la ficha, si no se vuelve a la lista de acciones.
 */
public class Accion extends AppCompatActivity {

    public TAccion Accion = null;

    private ViewPager mViewPager;
    private AccionViewPagerAdapter adapter;

    private static final String ListaTabs[] = {"Datos",
            "Acc. asociadas",
            "Documentos"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.accion);

            setTitle(R.string.accion);

            LinearLayout barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            int accion_ = getIntent().getIntExtra("KEY_ACCION", 0);

            ERPMobile.openDBRead();
            Accion = new DSAccion().loadAccion(accion_);
            ERPMobile.closeDB();

            // Sin acción las pestañas se montan igual: la de datos avisa y vuelve a la lista.
            if (Accion != null) {
                String idAccion = String.valueOf(Accion.getAccion_());
                if (Accion.getModificada() == 1) {
                    idAccion = "N" + idAccion;
                }
                ((TextView) findViewById(R.id.accion_tv_accion)).setText(idAccion);
                ((TextView) findViewById(R.id.accion_tv_asunto)).setText(Accion.getAsunto());
                ((TextView) findViewById(R.id.accion_tv_tercero)).setText(Accion.getsNombreTercero());
            }

            adapter = new AccionViewPagerAdapter(getSupportFragmentManager());
            mViewPager = (ViewPager) findViewById(R.id.accion_viewpager);
            mViewPager.setOffscreenPageLimit(ListaTabs.length - 1);
            mViewPager.setAdapter(adapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.accion_tabpageindicator);
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Accion::onCreate", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            String defaultTab = getIntent().getStringExtra("KEY_TAB_DEFECTO");
            if (defaultTab != null) {
                mViewPager.setCurrentItem(adapter.getPosition(defaultTab));
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Accion::onResume", ex);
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
        volverAAcciones();
    }

    /**
     * Con KEY_ACTIVITY_RETURN sólo cierra la ficha; si no, abre la lista de acciones filtrada por
     * el tercero de la acción.
     */
    public void volverAAcciones() {
        try {
            boolean activityReturn = getIntent().getBooleanExtra("KEY_ACTIVITY_RETURN", false);
            if (!activityReturn) {
                Intent mostrarAcciones = new Intent(this, Acciones.class);
                if (Accion != null) {
                    if (Accion.getCliente() != null && Accion.getCliente().getCliente_() > 0) {
                        mostrarAcciones.putExtra("KEY_CLIENTE", Accion.getCliente().getCliente_());
                    } else if (Accion.getPosibleCliente() != null && Accion.getPosibleCliente().getPosibleCliente_() > 0) {
                        mostrarAcciones.putExtra("KEY_POSIBLE_CLIENTE", Accion.getPosibleCliente().getPosibleCliente_());
                    } else if (Accion.getProveedor_() > 0) {
                        mostrarAcciones.putExtra("KEY_PROVEEDOR", Accion.getProveedor_());
                    }
                }
                startActivity(mostrarAcciones);
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Accion::volverAAcciones", ex);
        }
        finish();
    }

    /**
     * Editar una acción: permiso de todas (bit 2 de pacc_all), de las del departamento del
     * empleado destino (pacc_dpto) o de las propias (pacc), como en la lista de acciones.
     */
    public boolean permisoEditar(TAccion Accion) {
        boolean permiso = false;
        try {
            if ((ERPMobile.vendedor.getPacc_all() & 2) == 2) {
                permiso = true;
            }
            if (Accion.getEmpleadoDestino().getDepartamento().equals(ERPMobile.vendedor.getDepartamento())) {
                if ((ERPMobile.vendedor.getPacc_dpto() & 2) == 2) {
                    permiso = true;
                }
            }
            if (Accion.getEmpleadoDestino().getVendedor_().equals(ERPMobile.vendedor.getVendedor_())) {
                if ((ERPMobile.vendedor.getPacc() & 2) == 2) {
                    permiso = true;
                }
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Accion::permisoEditar", ex);
        }
        return permiso;
    }

    class AccionViewPagerAdapter extends FragmentStatePagerAdapter {

        public AccionViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String tab = ListaTabs[position];
            if (tab.equals("Acc. asociadas")) {
                return new AccionArbolAccionesFragment();
            } else if (tab.equals("Documentos")) {
                return new AccionDocumentosAsociadosFragment();
            }
            return new AccionDatosFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ListaTabs[position].toUpperCase();
        }

        @Override
        public int getCount() {
            return ListaTabs.length;
        }

        /** Posición de la pestaña de nombre sTabName (sin distinguir mayúsculas); 0 si no hay. */
        public int getPosition(String sTabName) {
            int iPos = 0;
            for (int i = 0; i < ListaTabs.length; i++) {
                if (ListaTabs[i].equalsIgnoreCase(sTabName)) iPos = i;
            }
            return iPos;
        }
    }
}
