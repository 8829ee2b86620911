/*
 * Holds one line of a manufacturing process part, where tipo_linea_ picks what the line points at.
 * Type 1 is an article with a warehouse, type 2 a vendor/operator, and types 3 and 4 a machine
 * item. A line is built empty, copied, read from a database Cursor row, or filled from a
 * TJSONObject. The referenced objects are resolved through the DS* data sources, and the JSON path
 * opens the database through ERPMobile before each lookup. lineaParteProcesoToJSONObject writes
 * the same key names that lineaParteProcesoFromJSONObject reads, and calcular sets coste_total
 * from cantidad and coste_ud.
 */
package com.galriren.clases;

import android.database.Cursor;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSItemMaquina;
import com.galriren.datasources.DSMagnitud;
import com.galriren.datasources.DSProcesoFabricacion;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.R;

public class TLineaParteProceso {


	/**
	 * Owning part; its ParteFabricacion tipo_, Serie.serie_ and documento_ and its
	 * Proceso.proceso_ are written as the key of every serialized line.
	 */
	TParteProceso  ParteProceso;
	/**
	 * Selects which referenced object is used: 1 Articulo plus Almacen, 2 Vendedor, 3 or 4
	 * ItemMaquina; any other value writes and reads no id_.
	 */
	int tipo_linea_;
	/**
	 * Stays -1 until a cursor row or JSON supplies a line number.
	 */
	int num_linea_;
	TArticulo Articulo;
	TVendedor Vendedor;
	TItemMaquina ItemMaquina;
	String concepto;
	TAlmacen Almacen;
	String comentario;
	double cantidad;
	double coste_ud;
	/**
	 * calcular keeps this as cantidad * coste_ud; the JSON reader may instead derive coste_ud from
	 * it for part type 26.
	 */
	double coste_total;

	/**
	 * These four formula fields travel under keys ending in an underscore, and num_lin_formula
	 * uses the key numlin_formula_.
	 */
	int serie_formula;
	int numero_formula;
	int tipo_formula;
	int num_lin_formula;


	/**
	 * Every referenced object is created here, so field access such as Articulo.articulo_ in the
	 * JSON writer finds an object on a fresh line.
	 */
	public TLineaParteProceso(){

		ParteProceso = new TParteProceso();
		tipo_linea_=0;
		num_linea_=-1;
		Articulo = new TArticulo();
		Vendedor = new TVendedor();
		ItemMaquina = new TItemMaquina();
		concepto="";
		Almacen = new TAlmacen();
		comentario="";
		cantidad=0;
		coste_ud=0;
		coste_total=0;

		serie_formula=0;
		numero_formula=0;
		tipo_formula=0;
		num_lin_formula=0;

	}

	/**
	 * Only Articulo is copied through its own copy constructor; ParteProceso, Vendedor,
	 * ItemMaquina and Almacen are the same objects as in the source, so changing one of them
	 * changes both lines.
	 */
	public TLineaParteProceso(TLineaParteProceso LineaParteProceso){

		ParteProceso = LineaParteProceso.getParteProceso();
		tipo_linea_=LineaParteProceso.getTipo_linea_();
		num_linea_=LineaParteProceso.getNum_linea_();
		Articulo = (new TArticulo (LineaParteProceso.getArticulo()));
		Vendedor = LineaParteProceso.getVendedor();
		ItemMaquina = LineaParteProceso.getItemMaquina();
		concepto=LineaParteProceso.getConcepto();
		Almacen = LineaParteProceso.getAlmacen();
		cantidad=LineaParteProceso.getCantidad();
		coste_ud=LineaParteProceso.getCoste_ud();
		coste_total=LineaParteProceso.getCoste_total();
		comentario=LineaParteProceso.getComentario();
		serie_formula=LineaParteProceso.getSerie_formula();
		numero_formula=LineaParteProceso.getNumero_formula();
		tipo_formula=LineaParteProceso.getTipo_formula();
		num_lin_formula=LineaParteProceso.getNum_lin_formula();

	}

	/**
	 * Attaches the line to the given part object itself, not a copy, and resets every other field
	 * to its empty value.
	 */
	public TLineaParteProceso(TParteProceso mParteProceso, int iTipoLinea){
		try {
			ParteProceso = mParteProceso;
			tipo_linea_=iTipoLinea;
			num_linea_=-1;
			Articulo = new TArticulo();
			Vendedor = new TVendedor();
			ItemMaquina = new TItemMaquina();
			concepto="";
			Almacen = new TAlmacen();
			cantidad=0;
			coste_ud=0;
			coste_total=0;
			comentario="";

			serie_formula=0;
			numero_formula=0;
			tipo_formula=0;
			num_lin_formula=0;

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en TLineaParteProceso::Constructor3", e);
		}
	};

	/**
	 * Any exception, such as a missing column, is only logged, so fields not yet assigned keep
	 * Java defaults (null references, zero numbers). The switch creates only the object for this
	 * line's type, so the others stay null on cursor-built lines.
	 */
	public TLineaParteProceso(Cursor cursor){

		try{

			// Only the key values of the part are filled in; the rest of this new TParteProceso
			// keeps its defaults.
			ParteProceso = new TParteProceso();
			ParteProceso.ParteFabricacion.tipo_=cursor.getInt(cursor.getColumnIndex("tipo_"));
			ParteProceso.ParteFabricacion.Serie.serie_=cursor.getInt(cursor.getColumnIndex("serie_"));
			ParteProceso.ParteFabricacion.documento_=cursor.getInt(cursor.getColumnIndex("documento_"));
			ParteProceso.Proceso.proceso_=cursor.getInt(cursor.getColumnIndex("proceso_"));

			tipo_linea_=cursor.getInt(cursor.getColumnIndex("tipo_linea_"));
			num_linea_=cursor.getInt(cursor.getColumnIndex("num_linea_"));
			switch (tipo_linea_) {
				case 1:// Artículos
					DSArticulo dsArticulo = new DSArticulo();
					String articulo_=cursor.getString(cursor.getColumnIndex("id_"));
					// The article is loaded in the context of this document and line number, not
					// just by its code.
					Articulo = dsArticulo.loadArticuloDeLineaVenta(
							articulo_,
							ParteProceso.ParteFabricacion.tipo_,
							ParteProceso.ParteFabricacion.Serie.serie_,
							ParteProceso.ParteFabricacion.documento_,
							num_linea_);
					DSAlmacen dsAlmacen = new DSAlmacen();
					Almacen = dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_")));
					break;
				case 2:// Vendedores
					DSVendedor dsVendedor = new DSVendedor();
					Vendedor = dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("id_")));
					// If the lookup finds no vendor, the raw id from the row is kept so the line
					// still carries its operator code.
					if (Vendedor.getVendedor_().isEmpty())
					{
						Vendedor.setVendedor_(cursor.getString(cursor.getColumnIndex("id_")));

					}
					break;
				case 3:// Máquinas

					DSItemMaquina dsMaquina = new DSItemMaquina();
					// The line type (3 here, 4 below) is passed through to the machine item
					// lookup.
					ItemMaquina = dsMaquina.loadItemMaquina(cursor.getString(cursor.getColumnIndex("id_")),3);

					break;
				case 4:
					DSItemMaquina dsItem = new DSItemMaquina();
					ItemMaquina = dsItem.loadItemMaquina(cursor.getString(cursor.getColumnIndex("id_")),4);

					break;
			}

			concepto=cursor.getString(cursor.getColumnIndex("concepto"));
			comentario=cursor.getString(cursor.getColumnIndex("comentario"));
			cantidad=cursor.getDouble(cursor.getColumnIndex("cantidad"));
			coste_ud=cursor.getDouble(cursor.getColumnIndex("coste_ud"));
			coste_total=cursor.getDouble(cursor.getColumnIndex("coste_total"));

			serie_formula=cursor.getInt(cursor.getColumnIndex("serie_formula_"));
			numero_formula=cursor.getInt(cursor.getColumnIndex("numero_formula_"));
			tipo_formula=cursor.getInt(cursor.getColumnIndex("tipo_formula_"));
			num_lin_formula=cursor.getInt(cursor.getColumnIndex("numlin_formula_"));


		}catch (Exception e) {
			Log.e("ERPMobile", "Error en LineaParteProcesoFabricacion::Fomcursor", e);

		}

	}

	/**
	 * Key fields come from the owning part, so ParteProceso must be set. Any error is rethrown as
	 * a plain Exception carrying only the message.
	 */
	public TJSONObject lineaParteProcesoToJSONObject() throws Exception {
		TJSONObject JSONLineaParteProceso = new TJSONObject();
		try {

			JSONLineaParteProceso.addPairs("tipo_", ParteProceso.ParteFabricacion.tipo_);
			JSONLineaParteProceso.addPairs("serie_",ParteProceso.ParteFabricacion.Serie.serie_);
			JSONLineaParteProceso.addPairs("documento_",ParteProceso.ParteFabricacion.documento_);
			JSONLineaParteProceso.addPairs("proceso_",ParteProceso.Proceso.proceso_);

			JSONLineaParteProceso.addPairs("tipo_linea_",tipo_linea_);

			JSONLineaParteProceso.addPairs("num_linea_",num_linea_);



			switch(tipo_linea_){
				case 1://Artículos
					JSONLineaParteProceso.addPairs("id_",Articulo.articulo_);
					JSONLineaParteProceso.addPairs("almacen_",Almacen.almacen_);
					// The breakdown is written only when one has been selected, as a nested
					// object.
					if (Articulo.DesgloseSeleccionado != null){
						TJSONObject JSONDesglose = new TJSONObject();
						JSONDesglose=Articulo.DesgloseSeleccionado.desgloseToJSONObject();

						JSONLineaParteProceso.addPairs("desglose_seleccionado",JSONDesglose);
					}
					break;

				case 2://Operarios
					JSONLineaParteProceso.addPairs("id_",Vendedor.vendedor_);
					break;
				case 3://Máquinas
					JSONLineaParteProceso.addPairs("id_",ItemMaquina.id_);
					// Machine lines also send the code of the item's magnitude, which the reader
					// uses to reload the TMagnitud.
					JSONLineaParteProceso.addPairs("magnitud_",ItemMaquina.getMagnitud().getMagnitud_());
					break;
				case 4:
					JSONLineaParteProceso.addPairs("id_",ItemMaquina.id_);
					JSONLineaParteProceso.addPairs("magnitud_",ItemMaquina.getMagnitud().getMagnitud_());
					break;


			}

			JSONLineaParteProceso.addPairs("concepto",concepto);
			JSONLineaParteProceso.addPairs("cantidad",cantidad);

			JSONLineaParteProceso.addPairs("coste_ud",coste_ud);
			JSONLineaParteProceso.addPairs("coste_total",coste_total);
			JSONLineaParteProceso.addPairs("comentario",comentario);

			JSONLineaParteProceso.addPairs("serie_formula_",serie_formula);
			JSONLineaParteProceso.addPairs("numero_formula_",numero_formula);
			JSONLineaParteProceso.addPairs("tipo_formula_",tipo_formula);
			JSONLineaParteProceso.addPairs("numlin_formula_",num_lin_formula);

			return JSONLineaParteProceso;
		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}
	}

	/**
	 * Updates only the fields whose keys are present and leaves the rest as they were. Integers
	 * are parsed as doubles and then cast, so "3.0" gives 3 and 2.9 truncates to 2.
	 */
	public void lineaParteProcesoFromJSONObject(TJSONObject LineaParteProceso) throws Exception {

		try {

			if (LineaParteProceso.has("tipo_")){
				ParteProceso.ParteFabricacion.tipo_ = (int)Double.parseDouble(LineaParteProceso.get("tipo_").value.toString());

			}
			// Replaces the whole Serie object with the one loaded by number, not just its number.
			if (LineaParteProceso.has("serie_")){
				ERPMobile.openDBRead();
				DSSerie dsSerie = new DSSerie();

				ParteProceso.ParteFabricacion.Serie = dsSerie.loadSerie((int)Double.parseDouble(LineaParteProceso.get("serie_").value.toString()));
			}

			if (LineaParteProceso.has("documento_")){
				ParteProceso.ParteFabricacion.documento_=(int)Double.parseDouble(LineaParteProceso.get("documento_").value.toString());

			}

			if (LineaParteProceso.has("proceso_")){
				ERPMobile.openDBRead();
				DSProcesoFabricacion dsProcesoFabricacion = new DSProcesoFabricacion();

				ParteProceso.Proceso = dsProcesoFabricacion.loadProcesoFabricacion((int)Double.parseDouble(LineaParteProceso.get("proceso_").value.toString()));
			}

			// tipo_linea_ must be read before the switch below, which dispatches on it.
			if (LineaParteProceso.has("tipo_linea_"))
				tipo_linea_=(int)Double.parseDouble(LineaParteProceso.get("tipo_linea_").value.toString());

			if (LineaParteProceso.has("num_linea_"))
				num_linea_=(int)Double.parseDouble(LineaParteProceso.get("num_linea_").value.toString());

			switch(tipo_linea_){
				case 1://Artículos
					if (LineaParteProceso.has("id_"))
					{
						// Opened for writing because an unknown article may be fetched from the
						// ERP or created locally.
						ERPMobile.openDBWrite();
						DSArticulo dsArticulo = new DSArticulo();

						String sArticulo = LineaParteProceso.get("id_").value.toString();
						if (!dsArticulo.existeArticulo(sArticulo)){
							// When the preference is absent it defaults to true, so a missing
							// article is fetched from the ERP. Otherwise an empty article is
							// created using the concepto already on this object, because
							// "concepto" from this JSON is parsed only after the switch.
							if(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_importacion_cargararticulos), true)){
								dsArticulo.getArticuloFromERP(sArticulo);
							}else{
								dsArticulo.crearArticuloVacio(sArticulo, concepto);
							}
						}
						// Only the code is set here; the rest of the Articulo object is left
						// unchanged.
						Articulo.articulo_=sArticulo;
					}


					// Reloads Articulo from the database by the "id_" of the same JSON, replacing
					// the object set above, then attaches the parsed breakdown to it.
					if (LineaParteProceso.has("desglose_seleccionado")){
						ERPMobile.openDBRead();
						DSArticulo dsArticulo = new DSArticulo ();
						String articulo_=LineaParteProceso.get("id_").value.toString();
						Articulo = dsArticulo.loadArticulo(articulo_,false);
						TDesglose Desglose = new TDesglose();

						TJSONObject JSONDesglose = new TJSONObject();
						JSONDesglose=LineaParteProceso.getJSONObject("desglose_seleccionado");
						Desglose.desgloseFromJSONObject(JSONDesglose);
						Articulo.DesgloseSeleccionado=Desglose;
					}
					if (LineaParteProceso.has("almacen_")){
						Almacen.almacen_=LineaParteProceso.get("almacen_").value.toString();
					}
					break;
				case 2://Operarios
					if (LineaParteProceso.has("id_")){
						ERPMobile.openDBRead();
						DSVendedor dsVendedor = new DSVendedor();
						Vendedor = dsVendedor.loadVendedor(LineaParteProceso.get("id_").value.toString());
						if (Vendedor.getVendedor_().isEmpty())
						{
							Vendedor.setVendedor_(LineaParteProceso.get("id_").value.toString());
						}
					}


					break;
				case 3://Máquinas
					// Machine lines read "id_" without a has check, so types 3 and 4 expect that
					// key to be present.
					ItemMaquina.id_=LineaParteProceso.get("id_").value.toString();

					if (LineaParteProceso.has("magnitud_")){
						ERPMobile.openDBRead();
						DSMagnitud dsMagnitud = new DSMagnitud();
						ItemMaquina.Magnitud = dsMagnitud.loadMagnitud(LineaParteProceso.get("magnitud_").value.toString());
					}
					break;
				case 4:
					ItemMaquina.id_=LineaParteProceso.get("id_").value.toString();
					if (LineaParteProceso.has("magnitud_")){
						ERPMobile.openDBRead();
						DSMagnitud dsMagnitud = new DSMagnitud();
						ItemMaquina.Magnitud = dsMagnitud.loadMagnitud(LineaParteProceso.get("magnitud_").value.toString());
					}
					break;


			}

			if (LineaParteProceso.has("concepto"))
				concepto=LineaParteProceso.get("concepto").value.toString();
			if (LineaParteProceso.has("cantidad"))
				cantidad=Double.parseDouble(LineaParteProceso.get("cantidad").value.toString());
			if (LineaParteProceso.has("coste_total"))
				coste_total=Double.parseDouble(LineaParteProceso.get("coste_total").value.toString());
			if (LineaParteProceso.has("coste_ud"))
				coste_ud=Double.parseDouble(LineaParteProceso.get("coste_ud").value.toString());

			// For part type 26 with a non-zero cantidad the unit cost is derived from the total and
			// overrides any coste_ud that was sent. For example, coste_total 50 and cantidad 4 give
			// coste_ud 12.5. This must run after both values are parsed.
			if (ParteProceso.ParteFabricacion.tipo_ == 26 && cantidad != 0)
			{
				//El precio será total/cantidad
				coste_ud=coste_total/cantidad;

			}

			// Comment and formula fields are independent of the cost derivation above, so their
			// position after it does not matter.
			if (LineaParteProceso.has("comentario"))
				comentario=LineaParteProceso.get("comentario").value.toString();

			if (LineaParteProceso.has("serie_formula_"))
				serie_formula=(int)Double.parseDouble(LineaParteProceso.get("serie_formula_").value.toString());

			if (LineaParteProceso.has("numero_formula_"))
				numero_formula=(int)Double.parseDouble(LineaParteProceso.get("numero_formula_").value.toString());

			if (LineaParteProceso.has("tipo_formula_"))
				tipo_formula=(int)Double.parseDouble(LineaParteProceso.get("tipo_formula_").value.toString());

			if (LineaParteProceso.has("numlin_formula_"))
				num_lin_formula=(int)Double.parseDouble(LineaParteProceso.get("numlin_formula_").value.toString());



		} catch (Exception e) {
			throw new Exception(e.getMessage());

		}
	}

	/**
	 * For example, cantidad 4 and coste_ud 12.5 give coste_total 50. After the type-26 derivation
	 * in the JSON reader, this reproduces the received total, up to floating-point rounding.
	 */
	public void calcular(){
		try {
			coste_total = cantidad * coste_ud;
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en TLineaParteProceso::calcular", e);

		}
	}



	public TParteProceso getParteProceso() {
		return ParteProceso;
	}



	/**
	 * Replaces the owning part reference; the key fields written by the JSON writer then come from
	 * the new part.
	 */
	public void setParteProceso(TParteProceso ordenProceso) {
		this.ParteProceso = ordenProceso;
	}



	public int getTipo_linea_() {
		return tipo_linea_;
	}



	public void setTipo_linea_(int tipo_linea_) {
		this.tipo_linea_ = tipo_linea_;
	}



	public int getNum_linea_() {
		return num_linea_;
	}



	public void setNum_linea_(int num_linea_) {
		this.num_linea_ = num_linea_;
	}



	/**
	 * Returns the live object, which the copy constructor wraps in a new TArticulo.
	 */
	public TArticulo getArticulo() {
		return Articulo;
	}



	public void setArticulo(TArticulo articulo) {
		Articulo = articulo;
	}



	public TVendedor getVendedor() {
		return Vendedor;
	}



	public void setVendedor(TVendedor vendedor) {
		Vendedor = vendedor;
	}



	public TItemMaquina getItemMaquina() {
		return ItemMaquina;
	}



	public void setItemMaquina(TItemMaquina itemMaquina) {
		ItemMaquina = itemMaquina;
	}



	public String getConcepto() {
		return concepto;
	}



	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}



	public TAlmacen getAlmacen() {
		return Almacen;
	}



	public void setAlmacen(TAlmacen almacen) {
		Almacen = almacen;
	}



	public double getCantidad() {
		return cantidad;
	}



	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}



	public double getCoste_ud() {
		return coste_ud;
	}



	public void setCoste_ud(double coste_ud) {
		this.coste_ud = coste_ud;
	}



	public double getCoste_total() {
		return coste_total;
	}



	public void setCoste_total(double coste_total) {
		this.coste_total = coste_total;
	}


	public String getComentario() {
		return comentario;
	}


	public void setComentario(String comentario) {
		this.comentario = comentario;
	}





	public int getSerie_formula() {
		return serie_formula;
	}

	public void setSerie_formula(int serie_formula) {
		this.serie_formula = serie_formula;
	}

	public int getNumero_formula() {
		return numero_formula;
	}

	public void setNumero_formula(int numero_formula) {
		this.numero_formula = numero_formula;
	}

	public int getTipo_formula() {
		return tipo_formula;
	}

	public void setTipo_formula(int tipo_formula) {
		this.tipo_formula = tipo_formula;
	}

	/**
	 * Serialized under the key numlin_formula_.
	 */
	public int getNum_lin_formula() {
		return num_lin_formula;
	}

	public void setNum_lin_formula(int num_lin_formula) {
		this.num_lin_formula = num_lin_formula;
	}

}
