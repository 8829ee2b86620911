/*
 * Holds a repair job: its number, description, linked article, notes and an active flag. It is
 * read from a TJSONObject and can be passed between Android components as a Parcelable. The Parcel
 * path writes and reads only the number, description, notes and flag, in the same order, so the
 * article is not carried across and an unparcelled object holds a fresh empty TArticulo. toString
 * gives the number-description text used for display.
 */
package com.galriren.clases;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanronia.javaandroid.TJSONObject;

public class TTrabajoReparacion implements Parcelable  {

	int trabajo_ = -1;
	String descripcion = "";
	TArticulo Articulo = new TArticulo();
	String observaciones = "";
	boolean activo = true;
		
	public TTrabajoReparacion() {
		this.trabajo_ = -1;
		this.descripcion = "";
		this.observaciones = "";
		this.activo = true;
	}
	
	
	protected TTrabajoReparacion(Parcel in) {
		trabajo_ = in.readInt();
		descripcion = in.readString();
		observaciones = in.readString();
		// Reads must follow the exact order of writeToParcel; changing one without the other
		// misaligns every later field.
		activo = in.readByte() != 0;
	}


	
	/**
	 * Only keys with a value overwrite fields, and the article code is stored into the existing
	 * Articulo object rather than a new one. Errors are rethrown as a plain Exception with just
	 * the message.
	 */
	public void trabajoReparacionFromJSONObject(TJSONObject TrabajoReparacionJSON) throws Exception{
		 try{
			 if (TrabajoReparacionJSON.get("trabajo_")!= null)
				this.setTrabajo_((int)Double.parseDouble(TrabajoReparacionJSON.getString("trabajo_"))) ;
			 if (TrabajoReparacionJSON.get("descripcion")!= null)
				this.setDescripcion(TrabajoReparacionJSON.getString("descripcion")) ;
			 if (TrabajoReparacionJSON.get("articulo_")!= null)
				this.Articulo.setArticulo_(String.valueOf(TrabajoReparacionJSON.getString("articulo_"))) ;
			 if (TrabajoReparacionJSON.get("observaciones")!= null)
				this.setObservaciones(TrabajoReparacionJSON.getString("observaciones")) ;
			 if (TrabajoReparacionJSON.get("activo")!= null)
				 this.setActivo(TrabajoReparacionJSON.getString("activo").toUpperCase().trim().equals("S")) ;
		}
		catch (Exception e){
			throw new Exception (e.getMessage());
		}
		
	}
	
	public String toString(){		
		String spinner = "";
		// Example: job 7 with description "Soldadura" gives "7-Soldadura".
		spinner = String.valueOf(this.getTrabajo_() + "-" + this.getDescripcion());		
		return spinner;
	}
	
	public int getTrabajo_() {
		return trabajo_;
	}
	public void setTrabajo_(int trabajo_) {
		this.trabajo_ = trabajo_;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public TArticulo getArticulo() {
		return Articulo;
	}
	public void setArticulo(TArticulo articulo) {
		Articulo = articulo;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public boolean isActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(trabajo_);
		dest.writeString(descripcion);
		dest.writeString(observaciones);
		// The flag is stored as byte 1 or 0 and read back as true for any nonzero byte.
		dest.writeByte((byte) (activo ? 1 : 0));
	}


	public static final Creator<TTrabajoReparacion> CREATOR = new Creator<TTrabajoReparacion>() {
		@Override
		public TTrabajoReparacion createFromParcel(Parcel in) {
			return new TTrabajoReparacion(in);
		}

		@Override
		public TTrabajoReparacion[] newArray(int size) {
			return new TTrabajoReparacion[size];
		}
	};
}
