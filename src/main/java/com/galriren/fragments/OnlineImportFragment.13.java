package com.galriren.fragments;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.notifications.TNotification;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions", "WeakerAccess", "SameParameterValue", "ResultOfMethodCallIgnored"})
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {

    private LinearLayout layout_cargando;
    public TNotification Notificacion;
    private PowerManager.WakeLock mWakeLock;
    private boolean importar_series_almacenes;
    private boolean importar_articulos;
    private boolean importar_clientes;
    private boolean importar_documentos;
    private boolean importar_acciones;
    private boolean importar_contratos;
    private boolean importar_cobros;
    public boolean importando;
    private boolean importar_reparaciones;
    private boolean importar_fabricacion;

    /**
     * Import task. When it finishes it resets the import state, updates the
     * notification and releases the screen wake lock.
     */
    public class CargarDesdeERP extends AsyncTask<Void, String, Boolean /*ok*/> {

        @Override
        protected void onPostExecute(Boolean importacionOk) {

            log(getString(R.string.importacion_finalizada));
            getActivity().invalidateOptionsMenu();

            // The tabs are turned back on here so the user can leave the page again once the
            // import is done.
            TabLayout tabs = getActivity().findViewById(R.id.importexport_tabpageindicator);
            tabs.setEnabled(true);

            layout_cargando.setVisibility(View.GONE);

            // Every per-section import flag is cleared so the next run starts with nothing
            // selected.
            importar_series_almacenes = false;
            importar_articulos = false;
            importar_clientes = false;
            importar_documentos = false;
            importar_acciones = false;
            importar_contratos = false;
            importar_cobros = false;
            importar_reparaciones = false;
            importar_fabricacion = false;
            // Cleared last, after the section flags, so the fragment only reports itself idle once
            // the import state is fully reset.
            importando = false;

            Notificacion.setBigTitulo(getString(R.string.notificacion_titulo));
            Notificacion.setBigTextoLinea1(getString(R.string.importacion_finalizada));
            Notificacion.setBigTextoLinea2(getString(R.string.notificacion_acceder));
            Notificacion.setTicker(getString(R.string.importacion_finalizada));
            Notificacion.setAutoCancel(true);
            // Switching off indeterminate progress shows the notification as finished rather than
            // still working.
            Notificacion.setProgressIndeterminate(false);
            Notificacion.setSmallIcon(R.drawable.ic_stat_erpmobile_1);
            Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);

            Notificacion.updateNotification();

            // The notification stays visible for 10000 ms (10 s) after the import ends, then is
            // removed; the Handler is created here, on the main thread, so it posts to that
            // thread's looper.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Notificacion.cancelNotification();
                }

            }, 10000);

            try {

                // Every release step sits in one try, so a failure here skips the rest; a wake
                // lock that was never acquired or an activity already gone ends the cleanup
                // silently.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // API 27 added setTurnScreenOn; older versions only honour the window flag, so
                // each branch undoes the matching way the screen was turned on.
                if (Build.VERSION.SDK_INT >= 27) {

                    getActivity().setTurnScreenOn(false);

                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }

                mWakeLock.release();


            } catch (Exception e) {
            }

        }


    }
}
