package com.galriren.clases;

import android.location.Address;
import android.location.Geocoder;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSPosibleCliente;

import java.io.IOException;
import java.util.List;

/**
*
* Clase TPosibleCliente
* Representa a un posible cliente
*/
public class TPosibleCliente {
	
	int posible_cliente_;
	String nombre;
	String nomcomercial;
	String nif;
	String direccion;
	String poblacion;
	TProvincia Provincia;
	String cpostal;
	String tlffijo;
	String tlfmovil;
	String email;
	String observaciones;
	TVendedor Vendedor;
	float lon, lat;
	int modificado;
	
	public TPosibleCliente()
	{
		this.posible_cliente_ = -1;
		this.nombre = "";
		this.nomcomercial = "";
		this.nif = "";
		this.direccion = "";
		this.poblacion = "";
		this.Provincia = new TProvincia();
		this.cpostal = "";
		this.tlffijo = "";
		this.tlfmovil = "";
		this.email = "";
		this.observaciones = "";
		this.Vendedor = new TVendedor();  
		this.lon = 0;
		this.lat = 0;
		this.modificado = 0;
	}
	
	/**
	 * Carga un posible cliente desde un TJSONObject
	 * con los datos del posible cliente
	 * @param posiblecliente TJSONObject con los datos del posible cliente
	 * @throws Exception
	 */
	public void posibleclienteFromJSONObject(TJSONObject posiblecliente) throws Exception {
	   	try {
	        // This key has no null check, so if it is missing the call throws, wrapped as a new
	        // Exception. The value is read through a double so that numeric forms like 42.0 work.
	        this.posible_cliente_ = Double.valueOf(posiblecliente.get("posible_cliente_").value.toString()).intValue();
	        
			if(posiblecliente.get("nombre") != null)        	
				setNombre(posiblecliente.getString("nombre").trim());
			
			if(posiblecliente.get("nomcomercial") != null)        	
				setNomcomercial(posiblecliente.getString("nomcomercial").trim());
			
			if(posiblecliente.get("nif") != null)        	
				setNif(posiblecliente.getString("nif"));

			if(posiblecliente.get("direccion") != null)        	
				setDireccion(posiblecliente.getString("direccion"));

			if(posiblecliente.get("poblacion") != null)        	
				setPoblacion(posiblecliente.getString("poblacion"));

			if(posiblecliente.get("provincia_") != null)        	
				getProvincia().setProvincia_((int)Double.parseDouble(posiblecliente.getString("provincia_")));

			if(posiblecliente.get("cpostal") != null)        	
				setCpostal(posiblecliente.getString("cpostal"));

			if(posiblecliente.get("tlffijo") != null)        	
				setTlffijo(posiblecliente.getString("tlffijo"));

			if(posiblecliente.get("tlfmovil") != null)        	
				setTlfmovil(posiblecliente.getString("tlfmovil"));

			if(posiblecliente.get("email") != null)        	
				setEmail(posiblecliente.getString("email"));

			if(posiblecliente.get("observaciones") != null)        	
				setObservaciones(posiblecliente.getString("observaciones"));

			if(posiblecliente.get("vendedor_") != null)
				getVendedor().setVendedor_(posiblecliente.getString("vendedor_"));

	if(posiblecliente.get("lon") != null)
		setLon(Float.valueOf(posiblecliente.getString("lon")));

	if(posiblecliente.get("lat") != null)
		setLat(Float.valueOf(posiblecliente.getString("lat")));
			
			// Loading from JSON leaves the object in the unmodified state.
			setModificado(0);
	   	}
	   	catch (Exception e) {
	   		throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Carga un JSONobject con los datos del posible cliente
	 * @throws Exception
	 */
	public TJSONObject posibleclienteToJSONObject() throws Exception {
	   TJSONObject JSONPosibleCliente = new TJSONObject();
	   try {	//Exceptions controladas desde el objeto llamante
		   JSONPosibleCliente.addPairs("posible_cliente_", getPosibleCliente_());
		   JSONPosibleCliente.addPairs("nif", getNif());
		   JSONPosibleCliente.addPairs("nombre", getNombre());
		   // The outgoing keys differ from the ones read in: "nombre_com", "longitud" and
		   // "latitud" here, versus "nomcomercial", "lon" and "lat" when loading.
		   JSONPosibleCliente.addPairs("nombre_com", getNomcomercial());
		   JSONPosibleCliente.addPairs("direccion", getDireccion());
		   JSONPosibleCliente.addPairs("cpostal", getCpostal());
		   JSONPosibleCliente.addPairs("poblacion", getPoblacion());
		   JSONPosibleCliente.addPairs("provincia_", getProvincia().getProvincia_());
		   JSONPosibleCliente.addPairs("email", getEmail());
		   JSONPosibleCliente.addPairs("vendedor_", getVendedor().getVendedor_());
		   JSONPosibleCliente.addPairs("tlffijo", getTlffijo());
		   JSONPosibleCliente.addPairs("tlfmovil", getTlfmovil());
		   JSONPosibleCliente.addPairs("observaciones", getObservaciones());
		   JSONPosibleCliente.addPairs("longitud", getLon());
		   JSONPosibleCliente.addPairs("latitud", getLat());
	   } catch (Exception e) {
	   		throw new Exception(e.getMessage());
	   }
	   return JSONPosibleCliente;
	}
	
	/**
	 * public getNombreAMostrar()
	 * Devuelve el nombre a mostrar, según la preferencia seleccionada por el usuario
	 */
	public String getNombreAMostrar ()
	{
		String nombreAMostrar = "";
		// The preference is stored as a string: "1" prefers the trade name and "2" the legal name.
		// Any other number yields "". A non-numeric value throws NumberFormatException.
		switch (Integer.valueOf(ERPMobile.bdPrefs.getString("clientes_nombreamostrar", "1")))
		{
			case 1: nombreAMostrar = getNomcomercial();
					break;
			case 2: nombreAMostrar = getNombre();
					break;
		}
		return nombreAMostrar;
	}
	
	/**
	 * This returns the opposite name from getNombreAMostrar, so it serves as the secondary line
	 * for the same preference.
	 */
	public String getNombreSec()
	{
		String nombreAMostrar = "";
		switch (Integer.valueOf(ERPMobile.bdPrefs.getString("clientes_nombreamostrar", "1")))
		{
			case 1: 
				nombreAMostrar = getNombre();
				break;
			case 2: 
				nombreAMostrar = getNomcomercial();
				break;
		}
		return nombreAMostrar;
	}
	
	public boolean savePosibleCliente()
	{
		boolean guardado = false;
		try
		{
			DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
			guardado  = dsPosibleCliente.savePosibleCliente(this);
		}
		  catch (Exception e){
		    // Errors are reported to the user through a toast and not rethrown. Callers only see
		    // false.
		    ERPMobile.mostrarToastDesdeThread("Error guardando posible cliente: "+e.getMessage());		    	
		}
		return guardado;
	}

	public boolean updatePosibleCliente()
	{
		boolean actualizado = false;
		try
		{
			DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
			actualizado  = dsPosibleCliente.updatePosibleCliente(this);
		}
		  catch (Exception e){
		    ERPMobile.mostrarToastDesdeThread("Error actualizando posible cliente: "+e.getMessage());		    	
		}
		return actualizado;
	}
	
	/**
	 * boolean updateCodPosibleClienteDesdeERP (int posible_cliente_ant_, int posible_cliente_nuevo_)
	 * Actualiza el codigo del posible cliente en la bdMobile y en sus documentos.
	 * @return el resultado de la operacion
	 */
	public boolean updateCodPosibleClienteDesdeERP (int posible_cliente_ant_, int posible_cliente_nuevo_)
	{
		boolean guardado = false;
		// The code update on the client and the update in its documents share one transaction. If
		// either one returns false or throws, setTransactionSuccessful is never called and closing
		// the database discards both.
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		try		
		{
			DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
			guardado = dsPosibleCliente.updateCodPosibleCliente(posible_cliente_ant_, posible_cliente_nuevo_);
			if (guardado)
			{
		        DSDocumento dsDocumento = new DSDocumento();
		        	guardado = dsDocumento.updateCodPosibleClienteEnDocumentos (posible_cliente_ant_, posible_cliente_nuevo_);
			}
		}
		catch (Exception e){
		    ERPMobile.mostrarToastDesdeThread("Error actualizando código de un posible cliente: "+e.getMessage());
		    guardado = false;
		}
		
		if (guardado) ERPMobile.database.setTransactionSuccessful();
		
		ERPMobile.closeDB();
		
		return guardado;
	}
	
	public int getPosibleCliente_() {
		return posible_cliente_;
	}
	public void setPosibleCliente_(int posible_cliente_) {
		this.posible_cliente_ = posible_cliente_;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNomcomercial() {
		return nomcomercial;
	}
	public void setNomcomercial(String nomcomercial) {
		this.nomcomercial = nomcomercial;
	}
	public String getNif() {
		return nif;
	}
	public void setNif(String nif) {
		this.nif = nif;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getPoblacion() {
		return poblacion;
	}
	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}
	
	public void setProvincia(TProvincia provincia) {
		Provincia = provincia;
	}

	public TProvincia getProvincia() {
		return Provincia;
	}
	public String getCpostal() {
		return cpostal;
	}
	public void setCpostal(String cpostal) {
		this.cpostal = cpostal;
	}
	public String getTlffijo() {
		return tlffijo;
	}
	public void setTlffijo(String tlffijo) {
		this.tlffijo = tlffijo;
	}
	public String getTlfmovil() {
		return tlfmovil;
	}
	public void setTlfmovil(String tlfmovil) {
		this.tlfmovil = tlfmovil;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public TVendedor getVendedor() {
		return Vendedor;
	}

	public void setVendedor(TVendedor vendedor) {
		Vendedor = vendedor;
	}
	public int getModificado() {
		return modificado;
	}

	public void setModificado(int modificado) {
		this.modificado = modificado;
	}



	public float getLon() {
		return lon;
	}



	public void setLon(float lon) {
		this.lon = lon;
	}



	public float getLat() {
		return lat;
	}



	public void setLat(float lat) {
		this.lat = lat;
	}

    /**
     * Asigna las coordenadas de localización usando la dirección
     * del posible cliente
     */
    public void setPosibleLonLat ()
    {
    	// Geocoding runs only while both coordinates are still exactly 0 and there is some address
    	// text. Coordinates that were already loaded are never overwritten.
    	if (getLon() == 0 && getLat() == 0 && (!getDireccion().equals("") || !getPoblacion().equals("")))
    	{
            //Obtención de las coordenadas a partir de la dirección
    		Geocoder gc = new Geocoder(ERPMobile.context);
            //TODO: Pendiente de configuración el país por defecto con el que realizar las búsquedas
            String direccionCompleta = getDireccion()+", "+getPoblacion()+" - "+getCpostal()+" "+getProvincia().getNombre()+", España";
            try 
            {
                // This call asks for at most one match. Every failure, including I/O with no
                // network, is swallowed, so the coordinates stay at 0 and a later call will try
                // again.
                List<Address> lista = gc.getFromLocationName(direccionCompleta,1);
                if (lista.size() > 0)
                {
                    Address direccionMapa = lista.get(0);
                    //Storing longitude and latitude
                    this.setLat((float) direccionMapa.getLatitude());
                    this.setLon((float) direccionMapa.getLongitude());
                }
            }
            catch (IOException e){ }
            catch (Exception e){ }
    	}
    }
    
	/**
	 * Devuelve el código del cliente para
	 * ser mostrado en la interface de usuario
	 * @return el código a mostrar, o vacío si no es mayor que cero
	 */
	public String getCodCliMostrar ()
	{
		String texto = "";
		// Zero and negative codes, including the -1 set by the constructor, give an empty string.
		if (posible_cliente_ > 99999999) //El código mayor 99999999 se considera posible cliente
		{
			// Codes above 99999999 belong to prospective clients: the 100000000 offset is removed
			// and "-N" appended, so 100000042 shows as "42-N".
			texto = String.valueOf (posible_cliente_-100000000)+"-N"; 
		}
		else if (posible_cliente_ > 0)
		{
			texto = String.valueOf (posible_cliente_);
		}
    	return texto;
	}
	
	/**
	 * public static String CodCliMostrar (String sCliente_)
	 * Devuelve el código del cliente para
	 * ser mostrado en la interface de usuario
	 * @param sCliente_ (String) codigo del cliente
	 */
	public static String CodCliMostrar (String sCliente_)
	{
		String texto;
		try {
			// The string is parsed as a double first so that values such as "42.0" are accepted.
			// Any parse failure returns the input unchanged, which means a null input returns
			// null.
			int cliente_ = (int)Double.parseDouble(sCliente_);
			if (cliente_ > 99999999) //El código mayor 99999999 se considera posible cliente
			{
				texto = String.valueOf (cliente_-100000000)+"-N"; 
			}
			else if (cliente_ > 0)
			{
				texto = String.valueOf (cliente_);
			}
			else
				texto = "";
		}
		catch (Exception e)
		{
			texto = sCliente_;
		}
		return texto;
	}
	
	/**
	 * public static String CodCliMostrar (int iCliente_)
	 * Devuelve el código de un cliente para
	 * ser mostrado en la interface de usuario
	 * @param iCliente_ (int) codigo del cliente
	 */
	public static String CodCliMostrar (int iCliente_)
	{
		String texto = "";
		try {
			// This applies the same rule as the string overload: 100000007 gives "7-N", 15 gives
			// "15", and 0 or less gives "".
			if (iCliente_ > 99999999) //El código mayor 99999999 se considera posible cliente
				texto = String.valueOf (iCliente_-100000000)+"-N"; 
			else if (iCliente_ > 0)
				texto = String.valueOf (iCliente_);
		}
		catch (Exception e)
		{  }
		return texto;
	}

}
