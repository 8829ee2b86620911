/*
 * Shows one prospect read from the database by the code in KEY_POSIBLE_CLIENTE. onCreate loads it
 * into the public PosibleCliente field, fills the header and builds a three-tab pager whose
 * fragments read that field. If the load does not give back the requested code, a toast is shown
 * and the activity finishes before any tab exists. The home item closes the card, and the
 * new-budget item starts Documento for a type 79 document tied to this prospect.
 */
package com.galriren.erp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TPosibleCliente;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.fragments.posiblesclientes.PosibleClienteAccionesFragment;
import com.galriren.fragments.posiblesclientes.PosibleClienteDatosGeneralesFragment;
import com.galriren.fragments.posiblesclientes.PosibleClientePresupuestosFragment;
import com.galriren.interfaces.ERPMobileDialogInterface;

/**
 * Prospect card: header and the tabs Datos, Ventas (the prospect's budgets) and Acciones, as in
 * PosibleClienteEdit. Extras: KEY_POSIBLE_CLIENTE and KEY_TAB_DEFECTO; every caller stays below the
 * card, so Back just closes it. The budgets tab's "new budget" opens a budget for the prospect.
 */
public class PosibleCliente extends AppCompatActivity implements ERPMobileDialogInterface {

	/** The prospect shown; the fragments read it from here. */
	public TPosibleCliente PosibleCliente;

	/**
	 * Tab names drive the pager. getItem, getPageTitle and getPosition all index this array, so
	 * its order is the tab order.
	 */
	private static final String ListaTabs[] = {"Datos", "Ventas", "Acciones"};
	private ViewPager mViewPager;
	private PosibleClienteViewPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.posible_cliente);

			ERPMobile.actualizarBarraEstado((LinearLayout) findViewById(R.id.barra_estado));

			// -1 is read when the extra is absent. The check below then compares against -1, so a
			// loaded prospect reporting code -1 is accepted.
			int posible_cliente_ = getIntent().getIntExtra("KEY_POSIBLE_CLIENTE", -1);
			// The database is open only around the load. The header below uses the object already
			// loaded.
			ERPMobile.openDBRead();
			PosibleCliente = (new DSPosibleCliente()).loadPosibleCliente(posible_cliente_);
			ERPMobile.closeDB();

			// An unknown code loads an empty prospect (code -1); the card closes then.
			if (PosibleCliente == null || PosibleCliente.getPosibleCliente_() != posible_cliente_) {
				Toast.makeText(this, R.string.cliente_incorrecto, Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			((TextView) findViewById(R.id.posible_cliente_tv_id)).setText(PosibleCliente.getCodCliMostrar());
			((TextView) findViewById(R.id.posible_cliente_tv_nombre)).setText(PosibleCliente.getNombreAMostrar());
			((TextView) findViewById(R.id.posible_cliente_tv_nombre_sec)).setText(PosibleCliente.getNombreSec());

			adapter = new PosibleClienteViewPagerAdapter(getSupportFragmentManager());
			mViewPager = (ViewPager) findViewById(R.id.posible_cliente_viewpager);
			// A limit of length - 1 (2 for three tabs) keeps every tab's fragment alive while
			// another is shown, so switching tabs does not recreate them.
			mViewPager.setOffscreenPageLimit(ListaTabs.length - 1);
			mViewPager.setAdapter(adapter);

			TabLayout tabLayout = (TabLayout) findViewById(R.id.posible_cliente_tabpageindicator);
			tabLayout.setupWithViewPager(mViewPager);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

			String defaultTab = getIntent().getStringExtra("KEY_TAB_DEFECTO");
			// KEY_TAB_DEFECTO holds a tab name, not an index. For example, "ventas" selects
			// position 1.
			if (defaultTab != null) mViewPager.setCurrentItem(adapter.getPosition(defaultTab));
		} catch (Exception ex) {
			// Any exception during setup is only logged, and the activity stays with whatever
			// views were set up before it.
			Log.e("ERPMobile", "Error en PosibleCliente::onCreate", ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the app-wide orientation after each configuration change this activity
		// handles.
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.posible_cliente_menu_nuevo_presupuesto) {
			nuevoPresupuesto();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * DocumentoCabecera has no prospect picker, so the budget (type 79) opens in Documento with the
	 * default series and warehouse, as Clientes does for its new documents.
	 */
	private void nuevoPresupuesto() {
		Intent nuevoPresupuesto = new Intent(this, Documento.class);
		nuevoPresupuesto.putExtra("KEY_TIPO", 79);
		nuevoPresupuesto.putExtra("KEY_ALMACEN", ERPMobile.bdPrefs.getString("AlmacenDefecto", ""));
		// SerieDefecto is stored as text and parsed here. When it is absent the value is -1, and
		// it must hold an integer or valueOf throws, outside any try.
		nuevoPresupuesto.putExtra("KEY_SERIE", Integer.valueOf(ERPMobile.bdPrefs.getString("SerieDefecto", "-1")));
		nuevoPresupuesto.putExtra("KEY_DOCUMENTO", -1);
		// The code comes from the prospect loaded in onCreate, so this item relies on that load
		// having succeeded.
		nuevoPresupuesto.putExtra("KEY_POSIBLE_CLIENTE", PosibleCliente.getPosibleCliente_());
		nuevoPresupuesto.putExtra("KEY_ACTIVITY_RETURN", true);
		startActivity(nuevoPresupuesto);
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
	}

	class PosibleClienteViewPagerAdapter extends FragmentStatePagerAdapter {

		PosibleClienteViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The fragment is chosen by name rather than by position, so reordering ListaTabs
			// needs no change here. "Datos" and any unlisted name fall to the default branch.
			switch (ListaTabs[position]) {
				case "Ventas":
					return new PosibleClientePresupuestosFragment();
				case "Acciones":
					return new PosibleClienteAccionesFragment();
				default:
					return new PosibleClienteDatosGeneralesFragment();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are the names in upper case; for example, "Ventas" shows as "VENTAS".
			return ListaTabs[position].toUpperCase();
		}

		@Override
		public int getCount() {
			return ListaTabs.length;
		}

		/** The tab named sTabName, or 0 ("Datos") when none matches. */
		int getPosition(String sTabName) {
			for (int i = 0; i < ListaTabs.length; i++) {
				if (ListaTabs[i].equalsIgnoreCase(sTabName)) return i;
			}
			return 0;
		}
	}
}
