/*
 * Turns exceptions into user messages by inspecting their message text. traducirExcepcion returns
 * a localized string using the app-wide context. gestionarExcepcion picks a title, text and
 * request code and shows them in an AvisoDialog on the given activity. The exception, and the
 * activity from gestionarExcepcion, are kept in static fields, so mostrarDialogFrg and
 * volverAPrincipal only work after gestionarExcepcion has stored an activity.
 */
package com.galriren.clases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.Principal;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

/**
 * Clase que genera las alertas por dialog de las excepciones provenientes de error de codigo
 *
 */

public class Excepciones extends Activity implements ERPMobileDialogInterface {

    /**
     * Both fields are static, so they are shared by every instance and every call; each call
     * overwrites the previous exception and activity.
     */
    private static Exception exception;
    private static FragmentActivity activity;

    /**
     * Writes the same static field that the static methods read.
     */
    public void setException(Exception exceptionAux){
        exception=exceptionAux;
    }

    public static Excepciones newInstance() {

        Excepciones excepciones = new Excepciones();

        return excepciones;

    }


    /**
     * Tests run in order and the first match wins. The null check comes first because the contains
     * calls would throw on a null message.
     */
    public static String traducirExcepcion(Exception exceptionAux){

        String texto="";

        exception=exceptionAux;

        if (exception.getMessage()==null){

            texto="Error excepcion NULL";

        }else if (exception.getMessage().contains("invalid Session ID")){//Sesión de ERP caducada

            texto=ERPMobile.context.getResources().getString(R.string.error_sesion_perdida_texto);

        }else if (exception.getMessage().contains("Connection to http://") && exception.getMessage().contains("refused")){//No se ha podido conectar con el servidor (error en direccion puerto o conexion internet).

            // A refused connection is split by device state: with a network up, the text points at
            // the connection settings; without one, it says there is no internet.
            if (hayInternet()){

                texto=ERPMobile.context.getResources().getString(R.string.error_comprobar_datos_conexion);

            }else{

                texto=ERPMobile.context.getResources().getString(R.string.error_no_hay_internet);

            }

        }else if (exception.getMessage().contains("method not found in the server method list")){//Metodo no encontrado en el servidor

            texto=ERPMobile.context.getResources().getString(R.string.error_version_texto);

        }else{

            // Unmatched messages are shown with the prefix removed, so "java.lang.Exception:
            // Timeout" becomes " Timeout" with the leading space kept.
            texto=exception.getMessage().replace("java.lang.Exception:","");

        }


        return texto;

    }

    /**
     * Uses the same classification as traducirExcepcion plus two extra matches: the Spanish
     * connection text and "connection reset", compared in lower case. It shows a dialog instead of
     * returning a string. Request code 4 is generic, 5 is the session case, 6 and 7 are connection
     * failures with and without a network, and 8 is the missing server method.
     */
    public static void gestionarExcepcion(Exception exceptionAux,Activity activityAux){

        exception=exceptionAux;
        // The cast requires a FragmentActivity, since the dialog is shown through its support
        // fragment manager; any other Activity throws ClassCastException here.
        activity=(FragmentActivity)activityAux;

        if (exception.getMessage()==null){

            int Request=4;
            String sTitulo=activity.getResources().getString(R.string.error);
            String sTexto=activity.getResources().getString(R.string.error_generico);
            mostrarDialogFrg(sTitulo,sTexto,Request);


        }else if (exception.getMessage().contains("invalid Session ID")){//Sesión de ERP caducada

            int Request=5;
            String sTitulo=activity.getResources().getString(R.string.error_sesion_perdida_titulo);
            String sTexto=activity.getResources().getString(R.string.error_sesion_perdida_texto);
            mostrarDialogFrg(sTitulo,sTexto,Request);

        }else if ((exception.getMessage().contains("Connection to http") && exception.getMessage().contains("refused"))
                || exception.getMessage().contains("No se ha podido conectar con el servidor")){//No se ha podido conectar con el servidor (error en direccion puerto o conexion internet).

            if (hayInternet()){

                int Request=6;
                String sTitulo=activity.getResources().getString(R.string.error_conexion);
                String sTexto=activity.getResources().getString(R.string.error_datos_conexion);
                mostrarDialogFrg(sTitulo,sTexto,Request);

            }else{

                int Request=7;
                String sTitulo=activity.getResources().getString(R.string.error_conexion);
                String sTexto=activity.getResources().getString(R.string.error_no_hay_internet);
                mostrarDialogFrg(sTitulo,sTexto,Request);

            }

        }else if (exception.getMessage().contains("method not found in the server method list")){//Metodo no encontrado en el servidor

            int Request=8;
            String sTitulo=activity.getResources().getString(R.string.error_version_titulo);
            String sTexto=activity.getResources().getString(R.string.error_version_texto);
            mostrarDialogFrg(sTitulo,sTexto,Request);

        }else if (exception.getMessage().toLowerCase().contains("connection reset")){//Conexion reiniciada por el servidor

            int Request=6;
            String sTitulo=activity.getResources().getString(R.string.error_conexion);
            String sTexto=activity.getResources().getString(R.string.error_datos_conexion);
            mostrarDialogFrg(sTitulo,sTexto,Request);

        }else{

            int Request=4;
            String sTitulo=activity.getResources().getString(R.string.error);
            // The generic text is followed by a blank line and then the raw message.
            String sTexto=activity.getResources().getString(R.string.error_generico)+"\n\n"+exception.getMessage();
            mostrarDialogFrg(sTitulo,sTexto,Request);

        }


    }

    /**
     * Returns true only when there is an active network that reports both connected and available.
     * A missing network or any exception counts as no internet.
     */
    private static boolean hayInternet() {

        boolean bHayInternet=false;

        try{

            ConnectivityManager conMgr = (ConnectivityManager)ERPMobile.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo i =  conMgr.getActiveNetworkInfo();
            if (i == null)
                return false;
            if (!i.isConnected())
                return false;
            if (!i.isAvailable())
                return false;

            bHayInternet=true;

        }catch(Exception e){

            bHayInternet=false;

        }

        return bHayInternet;

    }


    /**
     * Uses the activity stored by the last gestionarExcepcion call, not one passed in.
     */
    public static void mostrarDialogFrg(String sTitulo,String sTexto,int Request){

        AvisoDialog avisoDialogFragment = AvisoDialog.newInstance(Request,sTitulo,sTexto);

        avisoDialogFragment.show(activity.getSupportFragmentManager(), "Aviso dialogo");

    }


    /**
     * Codes 5, 6 and 7 return to the main menu; 4, 8 and any other code leave the current screen
     * open.
     */
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {

        if (RequestCode == 5) {

            volverAPrincipal();

        }else if (RequestCode == 6) {

            volverAPrincipal();

        }else if (RequestCode == 7) {

            volverAPrincipal();

        }

    }

    /**
     * Devuelve al menu principal
     */
    public static void volverAPrincipal(){

        // Finishing after starting Principal removes the stored activity from the back stack, so
        // the back button does not return to it.
        Intent intent=new Intent(activity,Principal.class);
        activity.startActivity(intent);
        activity.finish();

    }

}
