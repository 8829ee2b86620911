/*
 * Holds a database connection entry, an id and a description, filled from a TJSONObject and passed
 * between Android components as a Parcelable. writeToParcel writes idBD and then descripcion, and
 * the Parcel constructor reads them back in that same order, so the two must change together.
 * toString returns only the description, which is what a list or spinner displays.
 */
package com.galriren.clases;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;

public class TConexion implements Parcelable {
	int idBD = -1;
	String descripcion = "";
	
	public TConexion() {
		
	}
	
	public void conexionFromJSONObject (TJSONObject JSONConexion) throws Exception {
		try {
			if (JSONConexion.get("id") != null) {
				// Integer.valueOf needs plain integer text. Unlike the double parsing used by the
				// other classes, "3.0" throws NumberFormatException here.
				setIdBD(Integer.valueOf(JSONConexion.getString("id")));
			}
			if (JSONConexion.get("descripcion") != null) {
				// The description is trimmed so that surrounding spaces do not show in a list.
				setDescripcion(JSONConexion.getString("descripcion").trim());
			}
		} catch (Exception e) {
			throw new Exception (e.getMessage());
		}
	}
	
	//Parcelable
	protected TConexion(Parcel in) {
		// The reads must follow writeToParcel's order, int first and then string; otherwise the
		// fields get the wrong data.
		idBD = in.readInt();
		descripcion = in.readString();
	}
	public static final Parcelable.Creator<TConexion> CREATOR = new Parcelable.Creator<TConexion>() {
		@Override
		public TConexion createFromParcel(Parcel in) {
			return new TConexion(in);
		}
		@Override
		public TConexion[] newArray(int size) {
			return new TConexion[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeInt(idBD);
			dest.writeString(descripcion);
		} catch (Exception e) {
			// A failure is logged under the ERPMobile tag and is not rethrown.
			Log.e("ERPMobile", "Error en TConexion::writeToParcel", e);
		}
	}
	
	@Override
	public String toString() {
		String spinner = this.descripcion;
		return spinner;
	}
	
	//Getter y Setter
	public int getIdBD() {
		return idBD;
	}
	public void setIdBD(int idBD) {
		this.idBD = idBD;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
