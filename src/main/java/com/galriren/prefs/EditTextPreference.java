package com.galriren.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSSerie;
import com.galriren.erp.R;
import com.galriren.impresion.ImpresionBixolonBT_V2;
import com.galriren.utils.Permisos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Es el cuadro de diálogo de las preferencias de tipo texto
 *
 */
public class EditTextPreference extends DialogPreference {
	private TextView tv_text;
	private EditText et_data;
	private TextView tv_title;

	
	
	private Button bt_cancel;
	private Button bt_ok;
	
	
	private String sValue;
	private Dialog mDialog;
	
	private Context context = null;
	
	public EditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setPersistent(true);
        setDialogLayoutResource(R.layout.preference_edittext);
	}
	
	public EditTextPreference(Context context, AttributeSet attrs) {
		// The third argument is the editTextStyle attribute from the appcompat library, used as
		// the default style.
		this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
	}
	
	public EditTextPreference(Context context) {
            this(context, null);
    }	
	  	
	
    @Override
    protected void showDialog(Bundle state) {
    	
    	
        Context context = getContext();

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.preference_edittext, null);

        onBindDialogView(view);

        mBuilder.setView(view);
        onPrepareDialogBuilder(mBuilder);
        
        
        tv_text = (TextView)view.findViewById(R.id.pref_tv_text);
        tv_text.setText(getDialogTitle());
        
        et_data = (EditText)view.findViewById(R.id.pref_et_dato);
        et_data.setText(sValue);
        
        //Si el pref no es para mostra rinformación sino para hacer algo entonces escondemos el campo
        if (getKey().equals(ERPMobile.context.getResources().getString(R.string.key_descargar_formatos_defecto)) ||
        		getKey().equals(ERPMobile.context.getResources().getString(R.string.key_guardar_logo_bixolon)) ||
        		getKey().equals(ERPMobile.context.getResources().getString(R.string.key_resetear_formatos_serie)))
        {
        	et_data.setVisibility(EditText.GONE);
            et_data.setFocusable(false); //Para que no salga el teclado
            et_data.setFocusableInTouchMode(false);        	
        }
        
        
        
    	bt_cancel = (Button)view.findViewById(R.id.pref_bt_cancel);
    	bt_cancel.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// The custom buttons call onDialogClosed directly; the dialog is dismissed inside
    			// that method.
    			onDialogClosed(false);
    		}
    	});
    	
    	
    	bt_ok = (Button)view.findViewById(R.id.pref_bt_ok);
    	bt_ok.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {

    			onDialogClosed(true);
    		}
    	});
    	
       	
    	LayoutInflater inflater = (LayoutInflater)ERPMobile.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflater.inflate(R.layout.preference_title, null);
        tv_title = (TextView)titleView.findViewById(R.id.pref_tv_titulo);
        tv_title.setText(getTitle());
        mBuilder.setCustomTitle(titleView);
        mBuilder.setTitle(null);
        mBuilder.setPositiveButton(null, null);
        mBuilder.setNegativeButton(null, null);        
        
        mDialog = mBuilder.create();
        // Removes the system title so only the custom title view shows.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (state != null) mDialog.onRestoreInstanceState(state);
        // Passes the dismiss event back to the DialogPreference base class, which implements the
        // dismiss listener.
        mDialog.setOnDismissListener(this);
        
        mDialog.show();
    
    
    	
    }

    public String getValue(){
    	return sValue;
    }

    
    public void setValue(String value){
    	// Compares references, not contents, so an equal but distinct string is still persisted
    	// again.
    	if (value != sValue) {            
    		sValue = value;          
    		persistString(value);
    	}
    }
    
    /**
     * Devuelve el valor por defecto definido para la preferencia
     */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // When restoring, the current sValue is the fallback if nothing has been persisted yet.
        setValue(restore ? getPersistedString(sValue) : (String)defaultValue);
    }
    
	/**
	 * Esta función guarda los datos seleccionados en el editText
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		TSerie Serie = null;
		
		try {
			String data = et_data.getText().toString();
			
			// Every key goes through the change listener; a veto skips the action keys and the
			// numeric keys as well.
			if (positiveResult && callChangeListener(data))
			{


				
				if (getKey().equals(ERPMobile.context.getResources().getString(R.string.key_descargar_formatos_defecto))) //Descargar los formatos por defecto
				{

					restaurarFormatosDefecto();
					
				}
				else if  (getKey().equals(ERPMobile.context.getResources().getString(R.string.key_resetear_formatos_serie))) //Eliminar los formatos guardados por serie
				{

					EliminarFormatosSerie();
					
				}
				else if  (getKey().equals(ERPMobile.context.getResources().getString(R.string.key_guardar_logo_bixolon))) //Guardar el logo en la impresora
				{
					ListPreference lpFormatoLogo = (ListPreference) getPreferenceManager().findPreference(ERPMobile.context.getResources().getString(R.string.key_formato_logo));
					String sIMGLogo = lpFormatoLogo.getValue();
					
					
					
					// The logo is sent only to a connected printer and only when the chosen format
					// ends in .jpg or .png; otherwise a toast asks for one of those types.
					if (ERPMobile.ImpresionBixolonBT != null && ERPMobile.ImpresionBixolonBT.conectado && (sIMGLogo.endsWith(".jpg") || sIMGLogo.endsWith(".png")))
					{
						//Impresora con bluetooth
						ERPMobile.ImpresionBixolonBT.setNVImage(sIMGLogo,0);
					}
					else if (ERPMobile.ImpresionBixolonBT_V2 != null && ERPMobile.ImpresionBixolonBT_V2.conectado && (sIMGLogo.endsWith(".jpg") || sIMGLogo.endsWith(".png")))
					{
						ImpresionBixolonBT_V2.defineNvImage(sIMGLogo, 0, 0);
					}
					else
					{
							Toast lToast = Toast.makeText(ERPMobile.context,"Debe seleccionar un formato de tipo JPG o PNG",Toast.LENGTH_SHORT);
    						lToast.show();	
					}
					
					
				}
				else if (getKey().equals(ERPMobile.context.getResources().getString(R.string.key_siguiente_factura)) ||
						getKey().equals(ERPMobile.context.getResources().getString(R.string.key_siguiente_albaran)) ||
						getKey().equals(ERPMobile.context.getResources().getString(R.string.key_siguiente_orden)) ||
						getKey().equals(ERPMobile.context.getResources().getString(R.string.key_siguiente_fabricacion)))
				{
					// The next document numbers are saved only when exactly one locked series
					// exists; with none or several Serie stays null and every branch below is
					// skipped.
					ERPMobile.openDBRead();
					DSSerie dsSerieBloq = new DSSerie();
					ArrayList<TSerie> SeriesDef = dsSerieBloq.getSeriesBloqueadas();
					ERPMobile.closeDB();
					
					
					//Si solo hay 1 serie definida entonces ponemos los datos en esta serie
					if (SeriesDef.size() == 1)
					{
						Serie = SeriesDef.get(0);
						ERPMobile.openDBRead();
						DSSerie dsSerieLoad = new DSSerie();							
						Serie = dsSerieLoad.loadSerie(Serie.getSerie_()); //Obtenemos la serie de la base de datos
						ERPMobile.closeDB();											
					}
				
					
					try {
						if (Serie != null && getKey().equals(ERPMobile.context.getResources().getString(R.string.key_siguiente_factura)))
						{
							ERPMobile.openDBWrite();
							DSSerie dsSerie = new DSSerie();
							TSerie SerieUpdate = dsSerie.loadSerie(Serie.getSerie_()); //Obtenemos la serie de la base de datos

							// Non-numeric input makes Integer.valueOf throw, and the inner catch
							// drops the update and shows a message.
							int sigFactura = Integer.valueOf(data).intValue();
							
							// Caps the number at seven digits; 9999999 is accepted and 10000000
							// only shows a toast.
							if (sigFactura > 9999999)
							{
								//Mostramos un mensaje por pantalla 
								Toast.makeText(ERPMobile.context,"El número de documento no puede tener más de 7 dígitos", Toast.LENGTH_LONG).show();
							} else {
								SerieUpdate.setFactura_siguiente(sigFactura);
								dsSerie.updateSiguienteDocumento(SerieUpdate); //Guardamos los cambios en la base de datos
							}
							
							ERPMobile.closeDB();
							
						} else if (Serie != null && getKey().equals(ERPMobile.context.getResources().getString(R.string.key_siguiente_albaran)))
						{
							ERPMobile.openDBWrite();
							DSSerie dsSerie = new DSSerie();
							TSerie SerieUpdate = dsSerie.loadSerie(Serie.getSerie_()); //Obtenemos la serie de la base de datos
							
							int sigAlbaran = Integer.valueOf(data).intValue();
							
							if (sigAlbaran > 9999999)
							{
								//Mostramos un mensaje por pantalla 
								Toast.makeText(ERPMobile.context,"El número de documento no puede tener más de 7 dígitos", Toast.LENGTH_LONG).show();
							} else {
								SerieUpdate.setAlbaran_siguiente(sigAlbaran);
								dsSerie.updateSiguienteDocumento(SerieUpdate); //Guardamos los cambios en la base de datos
							}
							
							ERPMobile.closeDB();
							
						}
						else if (Serie != null && getKey().equals(ERPMobile.context.getResources().getString(R.string.key_siguiente_orden)))
						{
							ERPMobile.openDBWrite();
							DSSerie dsSerie = new DSSerie();
							TSerie SerieUpdate = dsSerie.loadSerie(Serie.getSerie_()); //Obtenemos la serie de la base de datos
							
							int sigOrden = Integer.valueOf(data).intValue();
							
							if (sigOrden > 9999999)
							{
								//Mostramos un mensaje por pantalla 
								Toast.makeText(ERPMobile.context,"El número de orden no puede tener más de 7 dígitos", Toast.LENGTH_LONG).show();
							} else {
								SerieUpdate.setOrden_siguiente(sigOrden);
								dsSerie.updateSiguienteDocumento(SerieUpdate); //Guardamos los cambios en la base de datos
							}
							
							ERPMobile.closeDB();
							
						}
						else if (Serie != null && getKey().equals(ERPMobile.context.getResources().getString(R.string.key_siguiente_fabricacion)))
						{
							ERPMobile.openDBWrite();
							DSSerie dsSerie = new DSSerie();
							TSerie SerieUpdate = dsSerie.loadSerie(Serie.getSerie_()); //Obtenemos la serie de la base de datos
							
							int sigFab = Integer.valueOf(data).intValue();
							
							if (sigFab > 9999999)
							{
								//Mostramos un mensaje por pantalla 
								Toast.makeText(ERPMobile.context,"El número de fabricación no puede tener más de 7 dígitos", Toast.LENGTH_LONG).show();
							} else {
								SerieUpdate.setFabricacion_siguiente(sigFab);
								dsSerie.updateSiguienteDocumento(SerieUpdate); //Guardamos los cambios en la base de datos
							}
							
							ERPMobile.closeDB();
							
						}
					} catch (NumberFormatException e) {
						//Mostramos un mensaje por pantalla 
						Toast.makeText(ERPMobile.context,"El número de documento no es válido", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						//Los errores al actualizar la serie se ignoran; la base de datos se cierra a continuación
					}
					
					// Closes the database again after the branches, so it is also closed when an
					// exception skipped the branch's own close.
					ERPMobile.closeDB();
				} 
				else 
				{
					setValue(data);
				}
				
		}
			// Dismissed inside the try and again in the catch so the dialog closes whether or not
			// the action fails.
			mDialog.dismiss();
		} catch (Exception e) {
			Log.e("ERPMobile","Error en EditTextPreference::onDialogClosed",e);
			mDialog.dismiss();
		}
        
		// Calls the base class after the dialog is dismissed, on both the positive and negative
		// paths.
		super.onDialogClosed(positiveResult);
	}
	
	/** 
	 * Descarga de nuevo los archivos de formato en la carpeta (sustituye los que ya existen)
	 */
	private void restaurarFormatosDefecto()
	{
		try {
			if (Permisos.comprobarPermisosEscritura())
			{
				AssetManager assetManager = ERPMobile.context.getAssets();
				String[] files = null;
				try {
				    // If listing fails, files stays null and the loop below throws; the outer
				    // catch then only logs it.
				    files = assetManager.list("");
				} catch (IOException e) {
					Log.e("ERPMobile","Error en GestionFormatos::copiarFormatos obteniendo la lista de archivos en asset", e);
				}
				

				boolean bDescargaOk = true;
				for(String filename : files) {
				    InputStream in = null;
				    OutputStream out = null;
				    
				    //Si es un formato que ERPMobile reconozca lo buscamos en la carpeta assets y lo descargamos
				    if (filename.endsWith(".fmt") || filename.endsWith(".pdf") || filename.endsWith(".png") || filename.endsWith(".jpg"))
				    {
				 
					    try {
					        in = assetManager.open(filename);
					        out = new FileOutputStream(ERPMobile.pathFormatos.getPath() + File.separator + filename);
				            copyFile(in, out);
				            in.close();
				            in = null;
							out.flush();
							out.close();
							out = null;
					    } catch(IOException e) {
					    	// One failed file does not stop the loop; the remaining files are
					    	// still copied, but the error message is shown.
					    	bDescargaOk = false;
					        Log.e("tag", "Failed to copy asset file: " + filename, e);                
					    }       
					   
				    }
				}

				//Mostramos un toast sobre el resultado de la descarga
				ERPMobile.context.getResources().getString(R.string.descarga_formatos);
				String sTexto = ERPMobile.context.getResources().getString(R.string.descarga_formatos_ok_txt);
				if (!bDescargaOk) {
					sTexto = ERPMobile.context.getResources().getString(R.string.descarga_formatos_error_txt);
				}
				else
				{
					 // The format lists are reloaded only when every file was copied.
					 BDPrefs.cargarFicherosFormatos();
				}
				
				 Toast.makeText(ERPMobile.context,sTexto, Toast.LENGTH_SHORT).show();
			}
			else
			{
				 Toast.makeText(ERPMobile.context, ERPMobile.context.getResources().getString(R.string.no_permiso_almacenamiento), Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			Log.e("ERPMobile","Error descargando los ficheros ASSET", e);
		}
	}
	
    private void copyFile(InputStream in, OutputStream out) throws IOException {
    	// Copies in 1024-byte chunks until read returns -1; the caller closes both streams.
    	byte[] buffer = new byte[1024];
    	int read;
    	while((read = in.read(buffer)) != -1){
    	  out.write(buffer, 0, read);
    	}
    }	    
    
    /**
     * Eliminamos todos los formatos por serie ya que si el usuario cambia de serie tendrá prioridad el formato por defecto en lugar del última serie usada
     */
    private void EliminarFormatosSerie()
    {
        try {
        	
				String sPrefix = ERPMobile.context.getResources().getString(R.string.key_ultimo_formato_);
	        	Map<String, ?> keys = ERPMobile.bdPrefs.getAll();
	        	for(Map.Entry<String, ?> entry : keys.entrySet())
	        	{
	        		// Removes each key that starts with the key_ultimo_formato_ prefix, committing
	        		// once per key.
	        		if (entry.getKey().startsWith(sPrefix))
	        		{
        				SharedPreferences.Editor editor = ERPMobile.bdPrefs.edit();
        				editor.remove(entry.getKey());
        				editor.commit();
	        		}
	        		// Throws on a null stored value; the catch then ends the loop and any keys
	        		// after it are not removed.
	        		Log.d("map values",entry.getKey()+": "+entry.getValue().toString());
	        	}
        } catch (Exception e) {
        	Log.e("ERPMobile","Error en EditTextPreference:EliminarFormatosSerie",e);
        }    	
    }
  


}
