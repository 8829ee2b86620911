/*
 * Creates and upgrades the app's local SQLite database through the SQLiteOpenHelper callbacks,
 * using CREATE TABLE statements kept as string fields. onCreate builds a base set of tables, loads
 * the province rows, then replays onUpgrade from version 1 to 99. A new install and an old one
 * therefore reach the same schema through the same numbered steps. onUpgrade walks each step
 * between the stored version and the requested one, adding tables and columns and moving existing
 * data into new structures. One step reads saved documents through DSDocumento and writes cartera
 * movements through DSMovimientoCartera, and reset drops every table the class defines.
 */
package com.galriren.clases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each String field holds one CREATE TABLE statement, run either by onCreate or by a single
 * onUpgrade case. An existing database never runs a string again, so editing one reaches old
 * installs only through a new ALTER TABLE case. Because onCreate replays every upgrade case on a
 * new file, a column must go either in the string or in a new ALTER case, not both; otherwise a
 * fresh install fails with a duplicate column. No other state is held, and every method works on
 * the SQLiteDatabase it is given.
 */
public class ERPMobileSQLiteHelper extends SQLiteOpenHelper {  	 
	
	//Creacion de las tablas
	//articulo
	String sqlTablaArticulos = "CREATE TABLE articulo ( "
															+ "articulo_ TEXT PRIMARY KEY, "
															+ "magnitud_ TEXT, "
															+ "subfamilia_ TEXT, "
															+ "nombre TEXT, "
															+ "iva_ INTEGER, "
															+ "tarifa1 REAL, "
															+ "tarifa1s REAL, "
															+ "tarifa2 REAL, "
															+ "tarifa2s REAL, "
															+ "tarifa3 REAL, "
															+ "tarifa3s REAL, "
															+ "desc_tasa TEXT, "
															+ "imptasa REAL, "
															+ "portasa REAL, "
															+ "tasa_inc INTEGER, "
															+ "FOREIGN KEY (iva_) REFERENCES iva(iva_), "
															+ "FOREIGN KEY (magnitud_) REFERENCES magnitud(magnitud_), "
															+ "FOREIGN KEY (subfamilia_) REFERENCES subfamilia(subfamilia_) "
															+ ");";
	
	//iva
	String sqlTablaIva = "CREATE TABLE iva ( "
													+ "iva_ INTEGER PRIMARY KEY, "
													+ "iva REAL, "
													+ "rec REAL "
													+ ");";
	
	//magnitud
	String sqlTablaMagnitud = "CREATE TABLE magnitud ( "
															+ "magnitud_ TEXT PRIMARY KEY, "
															+ "nombre TEXT "
															+ ");";
	
	//subfamilia
	String sqlTablaSubfamilia = "CREATE TABLE subfamilia ( "
															+ "subfamilia_ TEXT PRIMARY KEY, "
															+ "familia_ TEXT, "
															+ "nombre TEXT, "
															+ "FOREIGN KEY (familia_) REFERENCES familia(familia_) "
															+ ");";
	
	//familia
	String sqlTablaFamilia = "CREATE TABLE familia ( "
															+ "familia_ TEXT PRIMARY KEY, "
															+ "nombre TEXT "
															+ ");";
	
	//serie
	String sqlTablaSeries = "CREATE TABLE serie ( "
															+ "serie_ INTEGER PRIMARY KEY, "
															+ "nombre TEXT "
															+ ");";
	
	//almacen
	String sqlTablaAlmacenes = "CREATE TABLE almacen ( "
															+ "almacen_ TEXT PRIMARY KEY, "
															+ "nombre TEXT "
															+ ");";
	
	//formapago	
	String sqlTablaFormasPago = "CREATE TABLE formapago ( "
															+ "formapago_ INTEGER PRIMARY KEY, "
															+ "nombre TEXT, "
															+ "vencimientos INTEGER, "
															+ "tipopago TEXT "
															+ ");";
	
	//ruta
	String sqlTablaRutas = "CREATE TABLE ruta ( "
															+ "ruta_ TEXT PRIMARY KEY, "
															+ "nombre TEXT "															
															+ ");";
	
	//tarifasventas
	String sqlTablaTarifasVenta = "CREATE TABLE tarifasventa ( "
															+ "tarifa_ INTEGER, "
															+ "numlin_ INTEGER, "
															+ "articulo_ TEXT, "
															+ "familia_ TEXT, "
															+ "subfamilia_ TEXT, "
															+ "desglose_ INTEGER, "
															+ "concepto TEXT, "
															+ "ptv REAL, "
															+ "pordto REAL, "
															+ "impdto REAL, "
															+ "fechainicial DATETIME, "
															+ "fechafinal DATETIME, "
															+ "PRIMARY KEY (tarifa_, numlin_), "
															+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_) "
															+ ");";
	
	//provincia
	String sqlTablaProvincias = "CREATE TABLE provincia ( "
															+ "provincia_ INTEGER PRIMARY KEY, "															
															+ "nombre TEXT "
															+ ");";
	
	//vendedor (tambien son los propios usuarios de la apli)
	String sqlTablaVendedor = "CREATE TABLE vendedor ( "
															+ "vendedor_ TEXT, "
															+ "nombre TEXT, "
															+ "nombre_completo TEXT, "
															+ "comision REAL, "
															+ "login TEXT, "
															+ "pass TEXT, "			
															+ "PRIMARY KEY (vendedor_) "
															+ ");";
	
	//cliente
	String sqlTablaClientes = "CREATE TABLE cliente ( "
															+ "cliente_ INTEGER PRIMARY KEY, "
															+ "nombre TEXT, "
															+ "nomcomercial TEXT, "
															+ "nif TEXT, "
															+ "direccion TEXT, "
															+ "poblacion TEXT, "
															+ "provincia_ INTEGER, "
															+ "cpostal TEXT, "
															+ "tlffijo TEXT, "
															+ "tlfmovil TEXT, "
															+ "email TEXT, "
															+ "grupo TEXT, "
															+ "observaciones TEXT, "
															+ "vendedor_ TEXT, "
															+ "ruta_ TEXT, "
															+ "ordenruta TEXT, "
															+ "formapago_ INTEGER, "
															+ "tabladtos_ INTEGER, "
															+ "conrecargo INTEGER, "
															+ "exentoiva INTEGER, "
															+ "recfinanciero REAL, "
															+ "porretencion REAL, "
															+ "incremento REAL, "
															+ "dto REAL, "
															+ "saldo REAL, "
															+ "impriesgo REAL, "
															+ "tarifa INTEGER, "
															+ "modificado INTEGER, "
															+ "FOREIGN KEY (provincia_) REFERENCES provincia(provincia_), "
															+ "FOREIGN KEY (vendedor_) REFERENCES vendedor(vendedor_), "
															+ "FOREIGN KEY (ruta_) REFERENCES ruta(ruta_), "
															+ "FOREIGN KEY (formapago_) REFERENCES formapago(formapago_), "
															+ "FOREIGN KEY (tabladtos_) REFERENCES tarifasventa(tarifa_) "
															+ ");";
	
	//conceptocartera
	String sqlTablaConceptosCartera = "CREATE TABLE conceptocartera ( "
			+ "concepto_ INTEGER PRIMARY KEY, "
			+ "nombre TEXT "
			+ ");";
	
	//formaenvio
	String sqlTablaFormasEnvio = "CREATE TABLE formaenvio ( "
			+ "formaenvio_ TEXT PRIMARY KEY, "
			+ "nombre TEXT "
			+ ");";
	
	//movimientos de cartera
	String sqlTablaMovimientosCartera = "CREATE TABLE movimientocartera ( "
			+ "vencimiento_ INTEGER, "
			+ "numero_ INTEGER, "
			+ "numero_cobrado_ INTEGER, "
			+ "cliente_ INTEGER, "
			+ "vendedor_ TEXT, "
			+ "fecha DATETIME, "
			+ "tipo TEXT, "
			+ "subtipo TEXT, "
			+ "concepto_ INTEGER, "
			+ "descripcion TEXT, "
			+ "debe REAL, "
			+ "haber REAL, "
			+ "cobrado INTEGER, "
			+ "factura TEXT, "
			+ "modificado INTEGER, "
			+ "PRIMARY KEY (vencimiento_, numero_), "
			+ "FOREIGN KEY (vendedor_) REFERENCES vendedor(vendedor_), "
			+ "FOREIGN KEY (cliente_) REFERENCES cliente(cliente_), "
			+ "FOREIGN KEY (concepto_) REFERENCES conceptocartera(concepto_) "
			+ ");";
	
	//cabecera de los documentos de venta
	String sqlTablaDocumento = "CREATE TABLE documento ( "
												+ "tipo_ INTEGER, "
												+ "serie_ INTEGER, "
												+ "documento_ INTEGER, "
												+ "cliente_ INTEGER, "
												+ "vendedor_ TEXT, "
												+ "formapago_ INTEGER, "
												+ "almacen_ TEXT, "
												+ "formaenvio_ TEXT, "
												+ "fecha DATETIME, "
												+ "referencia TEXT, "
												+ "observaciones TEXT, "
												+ "imp_iva REAL, "
												+ "imp_rec REAL, "
												+ "por_dto REAL, "
												+ "imp_dto REAL, "
												+ "imp_tasas REAL, "
												+ "base REAL, "
												+ "total REAL, "
												+ "PRIMARY KEY (tipo_, serie_, documento_), "
												+ "FOREIGN KEY (serie_) REFERENCES serie(serie_), "
												+ "FOREIGN KEY (cliente_) REFERENCES cliente(cliente_), "
												+ "FOREIGN KEY (vendedor_) REFERENCES vendedor(vendedor_), "
												+ "FOREIGN KEY (formapago_) REFERENCES formapago(formapago_), "
												+ "FOREIGN KEY (formaenvio_) REFERENCES formaenvio(formaenvio_), "
												+ "FOREIGN KEY (almacen_) REFERENCES almacen(almacen_) "
												+ ");";
	
	//lineasdocumento de venta	
	String sqlTablaLineaDocumento = "CREATE TABLE lineadocumento ( "
												+ "tipo_ INTEGER, "
												+ "serie_ INTEGER, "
												+ "documento_ INTEGER, "
												+ "num_linea_ INTEGER, "
												+ "articulo_ TEXT, "
												+ "concepto TEXT, "
												+ "cantidad REAL, "
												+ "precio REAL, "
												+ "iva_ INTEGER, "
												+ "por_iva REAL, "
												+ "imp_iva REAL, "
												+ "por_rec REAL, "
												+ "imp_rec REAL, "
												+ "por_dto REAL, "
												+ "imp_dto REAL, "
												+ "imp_tasas REAL, "
												+ "tasa_ud REAL, "
												+ "base REAL, "
												+ "total REAL, "
												+ "observaciones TEXT, "
												+ "PRIMARY KEY (tipo_, serie_, documento_, num_linea_), "
												+ "FOREIGN KEY (tipo_, serie_, documento_) REFERENCES documento(tipo_, serie_, documento_), "
												+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_), "
												+ "FOREIGN KEY (iva_) REFERENCES iva(iva_) "												
												+ ");";	
	
	//propiedades
	String sqlTablaPropiedad = "CREATE TABLE propiedad ( "
			+ "propiedad_ TEXT PRIMARY KEY, "
			+ "nombre TEXT, "
			+ "descripcion TEXT,"
			+ "valoresvariables INTEGER, "
			+ "valoresdinamicos INTEGER, "
			+ "valoresnumericos INTEGER, "
			+ "valoresfechas INTEGER "
			+ ");";		

	//valoresdecada propiedad
	String sqlTablaValorPropiedad = "CREATE TABLE valor_prop ( "
			+ "propiedad_ TEXT, "
			+ "valor TEXT, "
			+ "descripcion TEXT, "
			+ "orden INTEGER, "
			+ "PRIMARY KEY (propiedad_, valor, orden), "			
			+ "FOREIGN KEY (propiedad_) REFERENCES propiedad(propiedad_) "
			+ ");";

	//relacion de propiedades por subfamilia
	String sqlTablaSubfamiliaPropiedad = "CREATE TABLE subf_prop ( "
			+ "subfamilia_ TEXT, "
			+ "propiedad_ TEXT, "
			+ "PRIMARY KEY (subfamilia_, propiedad_), "			
			+ "FOREIGN KEY (subfamilia_) REFERENCES subfamilia(subfamilia_) "
			+ ");";

	//relacion de propiedades por articulo
	String sqlTablaArticuloPropiedad = "CREATE TABLE art_prop ( "
			+ "articulo_ TEXT, "
			+ "propiedad_ TEXT, "
			+ "PRIMARY KEY (articulo_, propiedad_), "			
			+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_) "
			+ ");";
	
	//desgloses
	String sqlTablaDesglose = "CREATE TABLE desglose ( "
			+ "desglose_ INTEGER, "
			+ "articulo_ TEXT, "
			+ "tarifa1 REAL, "
			+ "tarifa1s REAL, "
			+ "tarifa2 REAL, "
			+ "tarifa2s REAL, "
			+ "tarifa3 REAL, "
			+ "tarifa3s REAL, "
			+ "imptasa REAL, "
			+ "portasa REAL, "
			+ "PRIMARY KEY (desglose_, articulo_), "
			+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_) "
			+ ");";

	//combinaciones propiedad+valor de desgloses
	String sqlTablaDesglosePropiedadValor = "CREATE TABLE desg_prop_val ( "
			+ "propiedad_ TEXT, "
			+ "valor_ TEXT, "
			+ "desglose_ INTEGER, "
			+ "articulo_ TEXT, "
			+ "PRIMARY KEY (propiedad_, desglose_, articulo_), "	
			+ "FOREIGN KEY (propiedad_) REFERENCES propiedad(propiedad_), "
			+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_), "
			+ "FOREIGN KEY (desglose_, articulo_) REFERENCES desglose(desglose_, articulo_) "
			+ ");";

	//stock de desgloses en cada almacen
	String sqlTablaDesgloseAlmacen = "CREATE TABLE desg_almacen ( "
			+ "almacen_ TEXT, "
			+ "desglose_ INTEGER, "
			+ "articulo_ TEXT, "
			+ "stock REAL, "
			+ "PRIMARY KEY (almacen_, desglose_, articulo_), "	
			+ "FOREIGN KEY (almacen_) REFERENCES almacen(almacen_), "
			+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_), "
			+ "FOREIGN KEY (desglose_, articulo_) REFERENCES desglose(desglose_, articulo_) "
			+ ");";
	
	//valor de las propiedades elegidas en cada línea de venta o compra
	String sqlTablaValorPropiedadLineaSalida = "CREATE TABLE val_prop_lin_sal ( "						
			+ "tipo_ INTEGER, "
			+ "serie_ INTEGER, "
			+ "documento_ INTEGER, "
			+ "num_linea_ INTEGER, "
			+ "propiedad_ TEXT, "
			+ "desglose_ INTEGER, "
			+ "articulo_ TEXT, "
			+ "valor_ TEXT, "
			+ "FOREIGN KEY (tipo_, serie_, documento_, num_linea_) REFERENCES lineadocumento(tipo_, serie_, documento_, num_linea_) "
			+ ");";	
	
	//stock de articulos en cada almacen
	String sqlTablaArtAlmacen = "CREATE TABLE art_almacen ( "
			+ "almacen_ TEXT, "
			+ "articulo_ TEXT, "
			+ "stock REAL, "
			+ "PRIMARY KEY (almacen_, articulo_), "	
			+ "FOREIGN KEY (almacen_) REFERENCES almacen(almacen_), "
			+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_) "
			+ ");"; 
	
	//Partes de almacén	
	String sqlTablaPartesAlmacen = "CREATE TABLE parte_almacen ( "						
			+ "tipo_ INTEGER, "
			+ "serie_ INTEGER, "
			+ "documento_ INTEGER, "
			+ "almacen_origen_ TEXT, "
			+ "almacen_destino_ TEXT, "
			+ "fecha DATETIME, "
			+ "referencia TEXT, "
			+ "vendedor_ TEXT, "
			+ "coste REAL, "
			+ "valor REAL, "
			+ "observaciones TEXT, "
			+ "PRIMARY KEY (tipo_, serie_, documento_), "
			+ "FOREIGN KEY (almacen_origen_) REFERENCES almacen(almacen_), "
			+ "FOREIGN KEY (almacen_destino_) REFERENCES almacen(almacen_), "
			+ "FOREIGN KEY (serie_) REFERENCES serie(serie_), "
			+ "FOREIGN KEY (vendedor_) REFERENCES vendedor(vendedor_) "
			+ ");";
	
	//código de barras
	String sqlTablaCodigoBarras = "CREATE TABLE codigo_barras ( "						
			+ "codigo_ TEXT, "
			+ "tipo TEXT, "
			+ "articulo_ TEXT, "
			+ "desglose_ INTEGER, "
			+ "PRIMARY KEY (codigo_, articulo_, desglose_), "			
			+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_) "
			+ ");";
	
	//contratos
	String sqlTablaContratos = "CREATE TABLE contrato ( "						
			+ "contrato_ INTEGER, "
			+ "tipo_ TEXT, "
			+ "tipo TEXT, "
			+ "cliente_ INTEGER, "
			+ "vendedor_ TEXT, "
			+ "operador1_ TEXT, "
			+ "operador2_ TEXT, "
			+ "fecha_alta DATETIME, "
			+ "fecha_baja DATETIME, "
			+ "formapago_ INTEGER, "
			+ "observaciones TEXT, "
			+ "PRIMARY KEY (contrato_), "
			+ "FOREIGN KEY (cliente_) REFERENCES cliente(cliente_), "
			+ "FOREIGN KEY (vendedor_) REFERENCES vendedor(vendedor_), "
			+ "FOREIGN KEY (formapago_) REFERENCES formapago(formapago_) "
			+ ");";
	
	//lineascontratos
	String sqlTablaContratosLineas = "CREATE TABLE lineacontrato ( "						
			+ "linea_ INTEGER, "
			+ "contrato_ INTEGER, "
			+ "estado_ TEXT, "
			+ "estado TEXT, "
			+ "articulo_ TEXT, "
			+ "articulo_descripcion TEXT, "
			+ "articulo_dato1 TEXT, "
			+ "articulo_dato2 TEXT, "
			+ "cantidad REAL, "
			+ "precio_efectivo REAL, "
			+ "por_dto_ini REAL, "
			+ "por_dto1 REAL, "
			+ "por_dto2 REAL, "
			+ "por_dto3 REAL, "
			+ "por_dto4 REAL, "
			+ "fecha_compra DATETIME, "
			+ "fecha_inicio DATETIME, "
			+ "periodicidad TEXT, "
			+ "fecha_renovacion DATETIME, "
			+ "fecha_baja DATETIME, "
			+ "motivo_baja TEXT, "
			+ "observaciones TEXT, "
			+ "PRIMARY KEY (linea_, contrato_, articulo_), "
			+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_) "
			+ ");";

	//ACCIONES (CRM)
	String sqlTablaAcciones = "CREATE TABLE accion ( "						
			+ "accion_ INTEGER, "
			+ "canal_ TEXT, "
			+ "canal TEXT, "
			+ "estado_ TEXT, "
			+ "estado TEXT, "
			+ "empleado_origen_ TEXT, "
			+ "empleado_destino_ TEXT, "
			+ "cliente_ INTEGER, "
			+ "accion_padre_ INTEGER, "
			+ "accion_periodica_ INTEGER, "
			+ "accion_periodica_resumen TEXT, "
			+ "asunto TEXT, "
			+ "descripcion TEXT, "
			+ "resultado TEXT, "
			+ "observaciones TEXT, "
			+ "fecha_alta DATETIME, "
			+ "fecha_baja DATETIME, "
			+ "fecha_prevista_ini DATETIME, "
			+ "fecha_prevista_fin DATETIME, "
			+ "fecha_resol DATETIME, "
			+ "duracion_resol INTEGER, "
			+ "gce_id TEXT, "			
			+ "gce_sequence INTEGER, "			
			+ "gce_calendarid TEXT, "			
			+ "gce_recurringid TEXT, "			

			+ "PRIMARY KEY (accion_), "			
			+ "FOREIGN KEY (empleado_origen_) REFERENCES vendedor(vendedor_), "
			+ "FOREIGN KEY (empleado_destino_) REFERENCES vendedor(vendedor_), "
			+ "FOREIGN KEY (cliente_) REFERENCES cliente(cliente_) "
			+ ");";
	
	//Canales de comunicación
	String sqlTablaCanalesCRM = "CREATE TABLE canal_crm ( "						
			+ "canal_ TEXT, "
			+ "descripcion TEXT, "
			+ "observaciones TEXT, "
			+ "PRIMARY KEY (canal_) "
																+ ");";

	//Estados de las acciones de CRM
	String sqlTablaEstadosCRM = "CREATE TABLE estado_crm ( "						
			+ "estado_ TEXT, "
			+ "descripcion TEXT, "
			+ "observaciones TEXT, "
			+ "color INTEGER, "
			+ "PRIMARY KEY (estado_) "
																+ ");";

	//Documentos asociados a acciones de CRM
	String sqlTablaDocsAsociadosCRM = "CREATE TABLE docs_crm ( "						
			+ "accion_ INTEGER, "
			+ "tipo_ INTEGER, "
			+ "serie_ INTEGER, "
			+ "numero_ INTEGER, "
			+ "PRIMARY KEY (accion_, tipo_, serie_, numero_) "
																+ ");";
	
	//posiblesclientes
	String sqlTablaPosiblesClientes = "CREATE TABLE posible_cliente ( "
															+ "posible_cliente_ INTEGER PRIMARY KEY, "
															+ "nombre TEXT, "
															+ "nomcomercial TEXT, "
															+ "nif TEXT, "
															+ "direccion TEXT, "
															+ "poblacion TEXT, "
															+ "provincia_ INTEGER, "
															+ "cpostal TEXT, "
															+ "tlffijo TEXT, "
															+ "tlfmovil TEXT, "
															+ "email TEXT, "
															+ "observaciones TEXT, "
															+ "vendedor_ TEXT, "
															+ "lon REAL, "
															+ "lat REAL, "
															+ "modificado INTEGER, "
															+ "FOREIGN KEY (provincia_) REFERENCES provincia(provincia_), "
															+ "FOREIGN KEY (vendedor_) REFERENCES vendedor(vendedor_) "
															+ ");";

	//paises
	String sqlTablaPaises = "CREATE TABLE pais ( "
			+ "pais_ INTEGER PRIMARY KEY, "
			+ "nombre TEXT "
			+ ");";

	/**
	 * Created only by onUpgrade case 61, and its key columns drop the trailing underscore used
	 * elsewhere. The eight-column primary key pairs one document line (tipo, serie, numero,
	 * num_lin) with the line it refers to (the _ref columns). A line can therefore carry several
	 * references, but each pair only once. No foreign keys are declared, so the schema ties
	 * neither side to lineadocumento.
	 */
	String sqlTablaReferenciasSalida = "CREATE TABLE referencia_salida ( "
			+ "tipo INTEGER, "
			+ "serie INTEGER, "			
			+ "numero INTEGER, "
			+ "num_lin INTEGER, "
			+ "tipo_ref INTEGER, "
			+ "serie_ref INTEGER, "
			+ "numero_ref INTEGER, "
			+ "num_lin_ref INTEGER, "
			+ "es TEXT, "
			+ "es_ref TEXT, "
			+ "PRIMARY KEY (tipo, serie, numero, num_lin, tipo_ref, serie_ref, numero_ref, num_lin_ref) "
			+ ");";


	//Subcuentas de cliente
	String sqlTablaSubcuentas = "CREATE TABLE subcuenta ( "
			+ "cliente_ INTEGER, "
			+ "numero_ INTEGER, "
			+ "descripcion TEXT, "
			+ "nif TEXT, "
			+ "direccion TEXT, "
			+ "poblacion TEXT, "
			+ "provincia_ INTEGER, "
			+ "pais_ INTEGER, "
			+ "cpostal TEXT, "
			+ "tlffijo TEXT, "
			+ "tlfmovil TEXT, "
			+ "email TEXT, "
			+ "observaciones TEXT, "
			+ "ruta_ TEXT, "
			+ "referencia TEXT, "
			+ "lon REAL, "
			+ "lat REAL, "
			+ "modificado INTEGER, "
			+ "PRIMARY KEY (cliente_, numero_), "
			+ "FOREIGN KEY (provincia_) REFERENCES provincia(provincia_), "
			+ "FOREIGN KEY (ruta_) REFERENCES ruta(ruta_) "
			+ ");";

	//PDA-Reparacion-OBJETOS
	String sqlTablaREPObjetos = "CREATE TABLE rep_objeto ( "
			+ "objeto_ TEXT PRIMARY KEY, "
			+ "modelo TEXT, "
			+ "num_serie TEXT, "
			+ "fecha_compra DATETIME, "
			+ "fecha_garantia_ini DATETIME, "
			+ "fecha_garantia_fin DATETIME, "
			+ "texto_garantia TEXT, "
			+ "cliente_ INTEGER, "
			+ "subcuenta_ INTEGER, "
			+ "aseguradora_nombre TEXT, "
			+ "aseguradora_agente TEXT, "
			+ "aseguradora_tfn TEXT, "
			+ "aseguradora_fax TEXT, "
			+ "aseguradora_email TEXT, "
			+ "modificado INTEGER, "
			+ "FOREIGN KEY (cliente_) REFERENCES cliente(cliente_), "
			+ "FOREIGN KEY (subcuenta_) REFERENCES subcuenta(subcuenta_) "
			+ ");";

	//PDA-Reparacion-TRABAJOS (o conceptos)
	String sqlTablaREPTrabajos = "CREATE TABLE rep_trabajo ( "
			+ "trabajo_ INTEGER PRIMARY KEY, "
			+ "descripcion TEXT, "
			+ "articulo_ TEXT, "
			+ "observaciones TEXT "
			+ ");";

	//PDA-Reparacion-ITEMS y MAQUINAS
	String sqlTablaREPItemsYMaquinas = "CREATE TABLE rep_item_maquina ( "
			+ "id_ TEXT, "
			+ "tipo_ INTEGER,"
			+ "descripcion TEXT, "
			+ "magnitud_ TEXT, "
			+ "coste REAL, "
			+ "tarifa REAL, "
			+ "observaciones TEXT, "
			+ "PRIMARY KEY (id_, tipo_), "
			+ "FOREIGN KEY (magnitud_) REFERENCES magnitud(magnitud_) "
			+ ");";

	//PDA-Reparacion-Estados
	String sqlTablaREPEstados = "CREATE TABLE rep_estado ( "
			+ "estado_ TEXT PRIMARY KEY, "
			+ "descripcion TEXT, "
			+ "color INTEGER, "
			+ "color_fuente INTEGER, "
			+ "observaciones TEXT "
			+ ");";

	//Reparacion-Ordenes-Trabajo
	String sqlTablaREPOrdenesTrabajo = "CREATE TABLE rep_orden_trabajo ( "
			+ "tipo_ INTEGER, "
			+ "serie_ INTEGER, "
			+ "documento_ INTEGER, "
			+ "trabajo_ INTEGER, "
			+ "coste REAL, "
			+ "venta REAL, "
			+ "observaciones TEXT, "
			+ "concepto_factura TEXT, "
			+ "comentario_factura TEXT, "
			+ "texto_ampliado_factura TEXT, "
			+ "PRIMARY KEY (tipo_, serie_, documento_, trabajo_) "
			+ ");";

	//Reparacion-lineas-Orden-Trabajo
	String sqlTablaREPLineaTrabajo = "CREATE TABLE rep_linea_trabajo ( "						
			+ "tipo_ INTEGER, "
			+ "serie_ INTEGER, "
			+ "documento_ INTEGER, "
			+ "trabajo_ INTEGER, "
			+ "tipo_linea_ INTEGER, "
			+ "num_linea_ INTEGER, "
			+ "id_ TEXT, "
			+ "concepto TEXT, "
			+ "almacen_ TEXT, "
			+ "magnitud_ INTEGER, "
			+ "comentario TEXT, "
			+ "observaciones TEXT, "
			+ "cantidad REAL, "
			+ "precio REAL, "
			+ "iva_ INTEGER, "
			+ "por_iva REAL, "
			+ "imp_iva REAL, "
			+ "por_rec REAL, "
			+ "imp_rec REAL, "
			+ "por_dto REAL, "
			+ "imp_dto REAL, "
			+ "coste_ud REAL, "
			+ "coste_total REAL, "
			+ "venta_ud REAL, "
			+ "venta_total REAL, "
			+ "base REAL, "
			+ "total REAL, "
			+ "fecha_consumo DATETIME, "
			+ "fecha_ini DATETIME, "
			+ "fecha_fin DATETIME, "
			+ "facturable INTEGER, "
			+ "PRIMARY KEY (tipo_, serie_, documento_, trabajo_, tipo_linea_, num_linea_) "
			+ ");";

	//contactos
	String sqlTablaContactos = "CREATE TABLE contacto ( "
			+ "tipo INTEGER, "
			+ "cliente_ INTEGER, "
			+ "numero_ INTEGER, "
			+ "nombre TEXT, "
			+ "nif TEXT, "
			+ "direccion TEXT, "
			+ "poblacion TEXT, "
			+ "provincia_ INTEGER, "
			+ "pais_ INTEGER, "
			+ "cpostal TEXT, "
			+ "tlffijo TEXT, "
			+ "tlfmovil TEXT, "
			+ "email TEXT, "
			+ "modificado INTEGER, "
			+ "PRIMARY KEY (cliente_, numero_), "
			+ "FOREIGN KEY (provincia_) REFERENCES provincia(provincia_) "
			+ ");";

	//ofertas
	String sqlTablaOfertas = "CREATE TABLE oferta ( "
			+ "oferta_ INTEGER, "
			+ "tipo_ INTEGER, "
			+ "codigo_promocion TEXT, "
			+ "acumula_articulo INTEGER, "
			+ "fecha_inicial DATETIME, "
			+ "fecha_final DATETIME, "
			+ "dto REAL, "
			+ "precio REAL, "
			+ "uds_x INTEGER, "
			+ "uds_y INTEGER, "
			+ "vol_min REAL, "
			+ "vol_max REAL, "
			+ "PRIMARY KEY (oferta_, tipo_) "
			+ ");";

	//detalles que deben de cumplir cada linea
	String sqlTablaDetallesOferta = "CREATE TABLE oferta_detalle ( "
			+ "oferta_ INTEGER, "
			+ "tipo_ INTEGER, "
			+ "subfamilia_ TEXT, "
			+ "articulo_ TEXT, "
			+ "marca_ TEXT, "
			+ "FOREIGN KEY (oferta_) REFERENCES oferta(oferta_) "
			+ ");";

	//marcas
	String sqlTablaMarcas = "CREATE TABLE marca ( "
			+ "marca_ TEXT, "
			+ "marca TEXT, "
			+ "PRIMARY KEY (marca_) "
			+ ");";

	//tarifas_articulo
	String sqlTablaTarifaArticulo = "CREATE TABLE tarifa_articulo ( "
			+ "tarifa_articulo_ TEXT, "
			+ "descripcion TEXT, "
			+ "PRIMARY KEY (tarifa_articulo_) "
			+ ");";

	//tarifas_articulo_detalle
	String sqlTablaTarifaArticuloDetalle = "CREATE TABLE tarifa_articulo_detalle ( "
			+ "tarifa_articulo_ TEXT, "
			+ "articulo_ TEXT, "
			+ "desglose_ INTEGER, "
			+ "concepto TEXT, "
			+ "tarifa REAL, "
			+ "PRIMARY KEY (tarifa_articulo_, articulo_, desglose_), "
			+ "FOREIGN KEY (tarifa_articulo_) REFERENCES tarifa_articulo(tarifa_articulo_), "
			+ "FOREIGN KEY (articulo_) REFERENCES articulo(articulo_) "
			+ ");";

	/**
	 * Created by onUpgrade case 85 together with the dto_en_seleccionados and aplica_dto columns.
	 * With no primary key, an oferta_ can have any number of rows, one per dias_semana, desde and
	 * hasta window, and the schema accepts identical rows. Unlike oferta_detalle it declares no
	 * foreign key to oferta.
	 */
	String sqlTablaOfertasHorarios = "CREATE TABLE oferta_horario ( "
			+ "oferta_ INTEGER, "
			+ "dias_semana TEXT, "
			+ "desde DATETIME, "
			+ "hasta DATETIME "
			+ ");";

	//fab_proceso
	String sqlTablaFABProceso = "CREATE TABLE fab_proceso ( "
			+ "proceso_ INTEGER PRIMARY KEY, "
			+ "descripcion TEXT "
			+ ");";

	//parte proceso fabricacion
	String sqlTablaFABParteProceso = "CREATE TABLE fab_parte_proceso ( "
			+ "tipo_ INTEGER, "
			+ "serie_ INTEGER, "
			+ "documento_ INTEGER, "
			+ "proceso_ INTEGER, "
			+ "coste REAL, "
			+ "observaciones TEXT, "
			+ "PRIMARY KEY (tipo_, serie_, documento_, proceso_) "
			+ ");";

	//Lineas proceso fabricacion
	String sqlTablaFABLineaProceso = "CREATE TABLE fab_linea_proceso ( "
			+ "tipo_ INTEGER, "
			+ "serie_ INTEGER, "
			+ "documento_ INTEGER, "
			+ "proceso_ INTEGER, "
			+ "tipo_linea_ INTEGER, "
			+ "num_linea_ INTEGER, "
			+ "id_ TEXT, "
			+ "concepto TEXT, "
			+ "almacen_ TEXT, "
			+ "comentario TEXT, "
			+ "cantidad REAL, "
			+ "coste_ud REAL, "
			+ "coste_total REAL, "
			+ "PRIMARY KEY (tipo_, serie_, documento_, proceso_, tipo_linea_, num_linea_) "
			+ ");";

	//Constructor
	public ERPMobileSQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		// Only stores name, factory and target version. SQLiteOpenHelper opens the file on the
		// first getWritableDatabase or getReadableDatabase call. It picks onCreate, onUpgrade or
		// onDowngrade by comparing the version stored in the file with the one passed here. A
		// target above 99 still calls onUpgrade, but every step from 99 up hits the default branch
		// and changes nothing.
		super(contexto, nombre, factory, version);
	}
 
	//se llama cuando se crea la base de datos por primera vez
	@Override
	public void onCreate(SQLiteDatabase database) {

		// The base tables are created roughly parents first: iva, magnitud, familia and subfamilia
		// exist before articulo references them, yet lineadocumento is created before documento.
		// SQLite accepts a foreign key that names a table not yet created. References are checked
		// only when rows are written with foreign key enforcement turned on.
		database.execSQL(sqlTablaIva);			
		database.execSQL(sqlTablaMagnitud);	
		database.execSQL(sqlTablaFamilia);
		database.execSQL(sqlTablaSubfamilia);
		database.execSQL(sqlTablaArticulos);
		database.execSQL(sqlTablaSeries);
		database.execSQL(sqlTablaAlmacenes);
		database.execSQL(sqlTablaProvincias);
		database.execSQL(sqlTablaFormasPago);
		database.execSQL(sqlTablaFormasEnvio);
		database.execSQL(sqlTablaRutas);
		// tarifasventa references articulo, created a few statements earlier. Its primary key is
		// the pair (tarifa_, numlin_), so one tarifa_ spans many numbered lines.
		database.execSQL(sqlTablaTarifasVenta);
		database.execSQL(sqlTablaVendedor);
		// cliente goes after provincia, vendedor, ruta, formapago and tarifasventa, the tables its
		// foreign keys name.
		database.execSQL(sqlTablaClientes);
		database.execSQL(sqlTablaConceptosCartera);
		// movimientocartera follows cliente and conceptocartera, which it references. Its key
		// (vencimiento_, numero_) is what crearAnticiposDesdeDocumentos fills with vencimiento -1
		// and the next number.
		database.execSQL(sqlTablaMovimientosCartera);
		database.execSQL(sqlTablaLineaDocumento);
		database.execSQL(sqlTablaDocumento);
		
		// The provinces are loaded before the upgrade replay because case 59 later adds
		// provincia.pais_. That case sets it with one UPDATE over the rows present at that moment,
		// so rows inserted after the replay would keep pais_ NULL.
		insertDatosIniciales(database);
		
		// Replays the upgrade steps on the new file: the loop runs i from 1 to 98, and cases below
		// 35 fall to default. The cases from 35 to 98 add the remaining tables and columns, so the
		// statements above alone never give the full schema. Passing 1 as the old version makes
		// case 63 skip the anticipo conversion, since no documents exist yet. A case numbered 99
		// or higher runs on fresh installs only if this bound is raised past it, while
		// SQLiteOpenHelper still records the constructor's version afterwards. An exception here
		// rolls back the whole creation, tables included.
		onUpgrade(database, 1, 99);
	}
	
	/**
	 * Drops every table this class defines and recreates none. Nothing here changes the version
	 * stored in the file, so SQLiteOpenHelper will not call onCreate again by itself; the tables
	 * come back only when onCreate is called on this database. IF EXISTS keeps the call from
	 * failing on tables an older database never got, such as the rep_ and fab_ tables from later
	 * upgrade steps. No transaction is opened here, so an error part way leaves the earlier tables
	 * dropped and the later ones in place.
	 */
	public void reset(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS iva");
		database.execSQL("DROP TABLE IF EXISTS magnitud");
		database.execSQL("DROP TABLE IF EXISTS familia");
		database.execSQL("DROP TABLE IF EXISTS subfamilia");
		database.execSQL("DROP TABLE IF EXISTS articulo");
		database.execSQL("DROP TABLE IF EXISTS serie");
		database.execSQL("DROP TABLE IF EXISTS almacen");
		database.execSQL("DROP TABLE IF EXISTS provincia");
		database.execSQL("DROP TABLE IF EXISTS formapago");
		database.execSQL("DROP TABLE IF EXISTS formaenvio");
		database.execSQL("DROP TABLE IF EXISTS ruta");
		database.execSQL("DROP TABLE IF EXISTS tarifasventa");
		database.execSQL("DROP TABLE IF EXISTS vendedor");
		database.execSQL("DROP TABLE IF EXISTS cliente");
		// subcuenta and contacto are created by upgrade cases 64 and 67, not by onCreate, but are
		// dropped here with the other customer tables.
		database.execSQL("DROP TABLE IF EXISTS subcuenta");
		database.execSQL("DROP TABLE IF EXISTS contacto");
		database.execSQL("DROP TABLE IF EXISTS conceptocartera");
		database.execSQL("DROP TABLE IF EXISTS movimientocartera");
		database.execSQL("DROP TABLE IF EXISTS lineadocumento");
		database.execSQL("DROP TABLE IF EXISTS propiedad");
		database.execSQL("DROP TABLE IF EXISTS valor_prop");
		database.execSQL("DROP TABLE IF EXISTS subf_prop");
		database.execSQL("DROP TABLE IF EXISTS art_prop");
		database.execSQL("DROP TABLE IF EXISTS desglose");
		database.execSQL("DROP TABLE IF EXISTS desg_almacen");
		database.execSQL("DROP TABLE IF EXISTS desg_prop_val");
		database.execSQL("DROP TABLE IF EXISTS val_prop_lin_sal");
		database.execSQL("DROP TABLE IF EXISTS art_almacen");
		database.execSQL("DROP TABLE IF EXISTS parte_almacen");
		database.execSQL("DROP TABLE IF EXISTS codigo_barras");
		database.execSQL("DROP TABLE IF EXISTS contrato");
		database.execSQL("DROP TABLE IF EXISTS lineacontrato");
		database.execSQL("DROP TABLE IF EXISTS accion");
		database.execSQL("DROP TABLE IF EXISTS canal_crm");
		database.execSQL("DROP TABLE IF EXISTS estado_crm");
		database.execSQL("DROP TABLE IF EXISTS docs_crm");
		database.execSQL("DROP TABLE IF EXISTS posible_cliente");
		database.execSQL("DROP TABLE IF EXISTS pais");
		database.execSQL("DROP TABLE IF EXISTS referencia_salida");
		database.execSQL("DROP TABLE IF EXISTS rep_objeto");
		database.execSQL("DROP TABLE IF EXISTS rep_trabajo");
		database.execSQL("DROP TABLE IF EXISTS rep_item_maquina");
		database.execSQL("DROP TABLE IF EXISTS rep_estado");
		database.execSQL("DROP TABLE IF EXISTS rep_orden_trabajo");
		database.execSQL("DROP TABLE IF EXISTS rep_linea_trabajo");
		database.execSQL("DROP TABLE IF EXISTS fab_proceso");
		database.execSQL("DROP TABLE IF EXISTS fab_parte_proceso");
		database.execSQL("DROP TABLE IF EXISTS fab_linea_proceso");
		database.execSQL("DROP TABLE IF EXISTS oferta");
		database.execSQL("DROP TABLE IF EXISTS oferta_detalle");
		database.execSQL("DROP TABLE IF EXISTS oferta_horario");
		database.execSQL("DROP TABLE IF EXISTS marca");
		database.execSQL("DROP TABLE IF EXISTS tarifa_articulo_detalle");
		// tarifa_articulo_detalle goes before tarifa_articulo, which it references, and documento
		// is dropped last of all.
		database.execSQL("DROP TABLE IF EXISTS tarifa_articulo");
		database.execSQL("DROP TABLE IF EXISTS documento");
	}
 
	//Por si se modifica la versión de la BD
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionanterior, int versionactual) {
		// Any exception leaving a case reaches the catch at the end, whether it is rethrown inside
		// the case or raised outside its inner try. That catch shows a message and rethrows.
		// SQLiteOpenHelper runs onCreate and onUpgrade inside one transaction, so the rethrow
		// rolls back every step of this call and keeps the old stored version. The next open then
		// starts the upgrade over from the same point.
		try {
			// Each i is the version being left, so case N turns a version-N database into version
			// N+1. Example: a file at version 60 opened with version 62 runs i = 60 and i = 61.
			// The first adds the documento dates and the default user, the second the
			// referencia_salida table. Later steps alter tables that earlier ones create (case 70
			// alters the rep_ tables from case 65), which works because i only grows.
			for (int i = versionanterior; i < versionactual; i++) {
			//Para que solo apliquen los que se van añadiendo
			switch (i) {
			// Step 35 adds the company data columns to serie. Cases 35 to 45 rethrow the caught
			// exception unchanged. A failing ALTER, such as one naming a column that already
			// exists, therefore aborts the whole upgrade and leaves the stored version as it was.
			case 35:
				//añado datos al registro de serie
				try {					
					// SQLite's ALTER TABLE ADD takes one column per statement, so each column
					// needs its own execSQL. Rows already in serie get NULL in every column added
					// here because none declares a DEFAULT.
					db.execSQL("ALTER TABLE serie ADD nif TEXT");
					db.execSQL("ALTER TABLE serie ADD nombre_fiscal TEXT");
					db.execSQL("ALTER TABLE serie ADD nombre_comercial TEXT");
					db.execSQL("ALTER TABLE serie ADD direccion TEXT");
					db.execSQL("ALTER TABLE serie ADD poblacion TEXT");
					db.execSQL("ALTER TABLE serie ADD cpostal TEXT");
					db.execSQL("ALTER TABLE serie ADD telefono1 TEXT");
					db.execSQL("ALTER TABLE serie ADD telefono2 TEXT");
					db.execSQL("ALTER TABLE serie ADD fax TEXT");
					db.execSQL("ALTER TABLE serie ADD email TEXT");
					db.execSQL("ALTER TABLE serie ADD www TEXT");
					db.execSQL("ALTER TABLE serie ADD reg_mercantil TEXT");
					db.execSQL("ALTER TABLE serie ADD provincia_ INTEGER");
				} catch (Exception ex) {					
					throw ex;
				}				

				break;		
			// Adds the lon and lat REAL columns to cliente, the same pair the posible_cliente and
			// subcuenta strings declare from the start.
			case 36:
				//campos de ubicación de cliente
				try {					
					db.execSQL("ALTER TABLE cliente ADD lon REAL");
					db.execSQL("ALTER TABLE cliente ADD lat REAL");
				} catch (Exception ex) {					
					throw ex;
				}				

				break;	
			// The factura, albaran and pedido start and next counters on serie begin as NULL for
			// existing series, so code reading them has to handle NULL until they are filled.
			// orden_siguiente and fabricacion_siguiente join them in cases 70 and 89.
			case 37:
				//nuevos campos en serie
				try {					
					db.execSQL("ALTER TABLE serie ADD factura_inicial INTEGER");
					db.execSQL("ALTER TABLE serie ADD albaran_inicial INTEGER");
					db.execSQL("ALTER TABLE serie ADD pedido_inicial INTEGER");
					db.execSQL("ALTER TABLE serie ADD factura_siguiente INTEGER");
					db.execSQL("ALTER TABLE serie ADD albaran_siguiente INTEGER");
					db.execSQL("ALTER TABLE serie ADD pedido_siguiente INTEGER");
					db.execSQL("ALTER TABLE serie ADD id_dispositivo TEXT");
				} catch (Exception ex) {					
					throw ex;
				}				

				break;		
			// serie_fac and documento_fac are the columns crearAnticiposDesdeDocumentos reads for
			// tipo_ 82. This step must therefore run before case 63, which the ascending loop
			// ensures.
			case 38:
				//campos para enlazar la factura con los albaranes de los que se ha creado
				try {					
					db.execSQL("ALTER TABLE documento ADD serie_fac INTEGER");
					db.execSQL("ALTER TABLE documento ADD documento_fac INTEGER");
					db.execSQL("ALTER TABLE documento ADD fecha_fac DATETIME");
					db.execSQL("ALTER TABLE documento ADD facturado INTEGER");					
				} catch (Exception ex) {					
					throw ex;
				}

				break;		
			// Creates the property and desglose tables in reference order: propiedad before
			// valor_prop and desg_prop_val, and desglose before desg_almacen and desg_prop_val,
			// both of which reference it. art_prop, also built on propiedad, waits until case 75.
			case 39:
				//tablas de desgloses y propiedades/valores, y campo id_dispositivo en almacenes
				try {					
					db.execSQL(sqlTablaPropiedad);
					db.execSQL(sqlTablaValorPropiedad);
					db.execSQL(sqlTablaSubfamiliaPropiedad);
					db.execSQL(sqlTablaDesglose);
					db.execSQL(sqlTablaDesgloseAlmacen);
					db.execSQL(sqlTablaDesglosePropiedadValor);					
					db.execSQL("ALTER TABLE almacen ADD id_dispositivo TEXT");
				} catch (Exception ex) {					
					throw ex;
				}

				break;
			// val_prop_lin_sal references lineadocumento's four-column key but has no primary key
			// of its own, so the schema allows several rows for the same line and property.
			case 40:
				try {					
					db.execSQL(sqlTablaValorPropiedadLineaSalida);				
				} catch (Exception ex) {					
					throw ex;
				}

				break;	
			// art_almacen keeps one stock value per (almacen_, articulo_) pair, as desg_almacen
			// from case 39 does per desglose. Case 92 adds ubicacion to it.
			case 41:
				try {					
					db.execSQL(sqlTablaArtAlmacen);
				} catch (Exception ex) {					
					throw ex;
				}

				break;
			// fecha_alta goes on desg_almacen, the per-desglose stock table created in case 39.
			case 42:
				try {
					db.execSQL("ALTER TABLE desg_almacen ADD fecha_alta DATETIME");
				} catch (Exception ex) {					
					throw ex;
				}

				break;
			// Adds the cobrado flag and anticipo amount to documento, dia1 to formapago, and
			// serie_ and documento_ to movimientocartera so a movement can name a document. Case
			// 63 later passes a document's serie and number to each anticipo movement it saves.
			case 43:
				//nuevos campos para control de cobros
				try {
					db.execSQL("ALTER TABLE documento ADD cobrado INTEGER");
					db.execSQL("ALTER TABLE documento ADD anticipo REAL");
					db.execSQL("ALTER TABLE formapago ADD dia1 INTEGER");
					db.execSQL("ALTER TABLE movimientocartera ADD serie_ INTEGER");
					db.execSQL("ALTER TABLE movimientocartera ADD documento_ INTEGER");
				} catch (Exception ex) {					
					throw ex;
				}
				
				break;
			case 44:
				//concepto de cartera en documento
				try {
					// conceptocartera_ is an INTEGER that matches conceptocartera.concepto_ by
					// type, but it is added without a foreign key declaration.
					db.execSQL("ALTER TABLE documento ADD conceptocartera_ INTEGER");
				} catch (Exception ex) {					
					throw ex;
				}
				
				break;
				
			// Last step of the first group, which still rethrows. parte_almacen and codigo_barras
			// are created first. articulo then gets ivacompra_, coste, peso, dto_max and litros,
			// and lineadocumento gets coste, total_coste, stock_inicial and stock_final.
			case 45:
				//partes de almacén, códigos de barras y nuevos campos para los artículos y las lineas de documento
				//(coste y descuento máximo)
				try {
					db.execSQL(sqlTablaPartesAlmacen);
					db.execSQL(sqlTablaCodigoBarras);
					
					db.execSQL("ALTER TABLE articulo ADD ivacompra_ INTEGER");
					db.execSQL("ALTER TABLE articulo ADD coste REAL");
					db.execSQL("ALTER TABLE lineadocumento ADD coste REAL");
					db.execSQL("ALTER TABLE lineadocumento ADD total_coste REAL");
					db.execSQL("ALTER TABLE lineadocumento ADD stock_inicial REAL");
					db.execSQL("ALTER TABLE lineadocumento ADD stock_final REAL");
					db.execSQL("ALTER TABLE articulo ADD peso REAL");
					db.execSQL("ALTER TABLE articulo ADD dto_max REAL");
					db.execSQL("ALTER TABLE articulo ADD litros REAL");
					
				} catch (Exception ex) {					
					throw ex;
				}
				
				break;
			// From here through case 62 a failing statement is only logged and the loop moves on.
			// The step counts as done and the version still advances, so a table that already
			// exists no longer blocks the upgrade. contrato and lineacontrato sit in separate try
			// blocks, so either can be created when the other fails.
			case 47:
				try {
					db.execSQL(sqlTablaContratos);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade", ex);
				}
				
				try {
					db.execSQL(sqlTablaContratosLineas);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade", ex);
				}
				
				break;
			// accion references vendedor twice (empleado_origen_ and empleado_destino_) and
			// cliente. Its gce_ columns are plain TEXT and INTEGER fields with no constraints.
			case 48:
				try {
					db.execSQL(sqlTablaAcciones);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade", ex);
				}
								
				break;	
			// Each statement has its own try, so any of the three CRM tables or the two proveedor
			// columns on accion can fail alone without stopping the rest. docs_crm links an action
			// to a document by (tipo_, serie_, numero_) with no foreign keys.
			case 49:
				try {
					db.execSQL(sqlTablaEstadosCRM);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade", ex);
				}
				
				try {
					db.execSQL(sqlTablaCanalesCRM);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade", ex);
				}
				
				try {
					db.execSQL(sqlTablaDocsAsociadosCRM);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade", ex);
				}
				
				try {
					db.execSQL("ALTER TABLE accion ADD proveedor_ INTEGER");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade", ex);
				}
				
				try {
					db.execSQL("ALTER TABLE accion ADD proveedor TEXT");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade", ex);
				}
								
				break;
			// porcajas starts NULL on every existing magnitud row.
			case 50:
				try {
					//magnitudes por cajas
					db.execSQL("ALTER TABLE magnitud ADD porcajas INTEGER");								
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 50", ex);
				}
				
				break;
			// modificado on accion reuses the column name already found in cliente,
			// movimientocartera and posible_cliente.
			case 51:
				try {					
					db.execSQL("ALTER TABLE accion ADD modificado INTEGER");								
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 51", ex);
				}
				
				break;
			// Three separate try blocks: a failure adding factorventa to articulo does not stop
			// validado and timeupdate from being added to accion.
			case 52:
				//campo factor_venta para artículo
				try {					
					db.execSQL("ALTER TABLE articulo ADD factorventa REAL");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 52", ex);
				}
				
				//validado (visto bueno por parte de la empresa) en la acción
				try {					
					db.execSQL("ALTER TABLE accion ADD validado INTEGER");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 52", ex);
				}
				try {					
					db.execSQL("ALTER TABLE accion ADD timeupdate DATETIME");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 52", ex);
				}
				
				break;
			// All statements share one try, so if the lineacontrato column fails, none of the
			// vendedor columns after it are added, yet the version still moves past 53. The
			// permission columns declare DEFAULT 15, which SQLite also writes into every existing
			// vendedor row. Users present before the upgrade therefore get 15 rather than NULL.
			case 53:
				//se añade el color a las fichas de contratos
				try {					
					db.execSQL("ALTER TABLE lineacontrato ADD color INTEGER");

					//y la gestión de permisos para cada usuario
					db.execSQL("ALTER TABLE vendedor ADD departamento TEXT");
					db.execSQL("ALTER TABLE vendedor ADD aviso_acciones INTEGER");
					db.execSQL("ALTER TABLE vendedor ADD aviso_antelacion_min INTEGER");
					db.execSQL("ALTER TABLE vendedor ADD google_calendar_id TEXT");

					db.execSQL("ALTER TABLE vendedor ADD particulos INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pcostes INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pclientes INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pdocsventa INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pdocsstock INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pvencimientos INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD ptarifascliente INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD plineasnegativas INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pcuotas INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pcerm INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pacc_all INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pacc_dpto INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pacc INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pacc_validar INTEGER DEFAULT 15");
					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 53", ex);
				}
				
				break;
			// subtotal starts as NULL on every existing documento row.
			case 54:
				//campo subtotal en cabecara de documento
				try {					
					db.execSQL("ALTER TABLE documento ADD subtotal REAL");								
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 54", ex);
				}
				
				break;
			// medida_resol joins duracion_resol and fecha_resol, which accion has had since its
			// creation in case 48.
			case 55:
				//campo medida resol en cabecara de accion
				try {					
					db.execSQL("ALTER TABLE accion ADD medida_resol TEXT");								
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 55", ex);
				}
				
				break;
			// posible_cliente is created in the same try as the two columns pointing to it, so if
			// the table creation fails, neither column is added.
			case 56:
				//campos posibles clientes - cliente_ en documentos de venta y acciones CRM
				try {					
					db.execSQL(sqlTablaPosiblesClientes);
					db.execSQL("ALTER TABLE documento ADD posible_cliente_ INTEGER");
					db.execSQL("ALTER TABLE accion ADD posible_cliente_ INTEGER");					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 56", ex);
				}
				
				break;
			// Adds iva_ to tarifasventa as a bare INTEGER. The iva foreign key used by articulo
			// and lineadocumento is not repeated here.
			case 57:
				//campo iva en tarifasventas
				try {					
					db.execSQL("ALTER TABLE tarifasventa ADD iva_ INTEGER");					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 57", ex);
				}
				
				break;
			// The article columns and desglose.path_imagen share one try, so a failure on any
			// article column also skips the desglose column.
			case 58:
				//campos alias, texto, texto ampliado y path imagen en articulos
				try {					
					db.execSQL("ALTER TABLE articulo ADD texto TEXT");
					db.execSQL("ALTER TABLE articulo ADD texto_ampliado TEXT");
					db.execSQL("ALTER TABLE articulo ADD alias TEXT");
					db.execSQL("ALTER TABLE articulo ADD path_imagen TEXT");
					
					db.execSQL("ALTER TABLE desglose ADD path_imagen TEXT");
					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 58", ex);
				}
				
				break;
			// Order within this step matters: pais must exist and be filled before provincia gets
			// pais_. The UPDATE below then points every province at a row that already exists.
			case 59:
				//campos fecha alta y fecha baja de articulo - pais de cliente
				try {					
					db.execSQL("ALTER TABLE articulo ADD fechaalta DATETIME");
					db.execSQL("ALTER TABLE articulo ADD fechabaja DATETIME");
					
					//campo pais para clientes y provincias
					db.execSQL("ALTER TABLE cliente ADD pais_ INTEGER");
					db.execSQL(sqlTablaPaises);
					
					// insertDatosPaises is run from this step, once per database. pais_ is the
					// INTEGER PRIMARY KEY, so a second run would stop at the first duplicate.
					insertDatosPaises(db);
					
					db.execSQL("ALTER TABLE provincia ADD pais_ INTEGER");
					// Sets pais_ to 724, the code insertDatosPaises gives to España, on every
					// province row present; on a fresh install those are the 50 rows from
					// insertDatosIniciales. The upper-case table name still matches, as SQLite
					// identifiers ignore case.
					db.execSQL("UPDATE PROVINCIA SET pais_ = 724");	
					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 59", ex);
				}
				
				break;
			// Besides the new documento and lineadocumento columns, this step inserts a default
			// user row into vendedor with login and pass filled. vendedor_ is the primary key, so
			// the insert fails if that key already exists. That failure is only logged, the four
			// ALTERs before it have already run, and the step still counts as done.
			case 60:
				//campos fecha entrega, fecha vigencia y estado de cabecera de documento - cantidad auxiliar en línea
				try {					
					db.execSQL("ALTER TABLE documento ADD fecha_vigencia DATETIME");
					db.execSQL("ALTER TABLE documento ADD fecha_entrega DATETIME");
					db.execSQL("ALTER TABLE documento ADD estado INTEGER");
					db.execSQL("ALTER TABLE lineadocumento ADD cantidad_aux REAL");
					
					//usuario admin/admin por defecto
					db.execSQL("INSERT INTO VENDEDOR (vendedor_, nombre, login, pass) " +
							   "VALUES " +
							   "('admin', 'admin', 'admin', 'admin');");
					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 60", ex);
				}

				break;
			// Only creates referencia_salida; its string carries the key layout.
			case 61:
				//tabla referencias salida
				try {					
					db.execSQL(sqlTablaReferenciasSalida);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 61", ex);
				}
				
				break;
			// activo is TEXT rather than the INTEGER flags used in other tables;
			// rep_trabajo.activo in case 91 is TEXT too.
			case 62:
				//activo y observaciones de estado en cliente
				try {					
					db.execSQL("ALTER TABLE cliente ADD activo TEXT");
					db.execSQL("ALTER TABLE cliente ADD obs_estado TEXT");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 62", ex);
				}
				
				break;
			// From this case through 70, errors are logged and then rethrown, aborting the
			// upgrade. tipo_doc is added before crearAnticiposDesdeDocumentos saves any movement.
			case 63:
				//tipo_doc en la tabla de movimientos de cartera
				try {					
					db.execSQL("ALTER TABLE movimientocartera ADD tipo_doc INTEGER");
					
					// versionanterior is the start of the whole call, not the current i. It is 1
					// only when onCreate replays the steps on an empty file, so the conversion
					// runs only for databases upgraded from a real older version.
					if (versionanterior != 1) {
						//crea los movimientos de anticipo de los documentos existentes
						crearAnticiposDesdeDocumentos(db);	
					}
					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 63", ex);
					throw ex;
				}
				
				break;
			// subcuenta is keyed by (cliente_, numero_), and documento and accion get subcuenta_
			// to name one. documento also gets its own envio_ address, phone, email and obra
			// fields, all TEXT.
			case 64:
				//subcuentas de cliente, y campos en documento y acción para indicar
				//a qué subcuenta hace referencia
				try {	
					db.execSQL(sqlTablaSubcuentas);
					
					db.execSQL("ALTER TABLE documento ADD subcuenta_ INTEGER");
					db.execSQL("ALTER TABLE accion ADD subcuenta_ INTEGER");
					
					db.execSQL("ALTER TABLE documento ADD envio_direccion TEXT");
					db.execSQL("ALTER TABLE documento ADD envio_poblacion TEXT");
					db.execSQL("ALTER TABLE documento ADD envio_provincia TEXT");
					db.execSQL("ALTER TABLE documento ADD envio_cpostal TEXT");
					db.execSQL("ALTER TABLE documento ADD envio_pais TEXT");

					db.execSQL("ALTER TABLE documento ADD envio_telefono1 TEXT");
					db.execSQL("ALTER TABLE documento ADD envio_telefono2 TEXT");
					db.execSQL("ALTER TABLE documento ADD envio_email TEXT");

					db.execSQL("ALTER TABLE documento ADD envio_obra TEXT");								
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 64", ex);
					throw ex;
				}
				
				break;
			// Adds the reparaciones sector: the six rep_ tables, the sexagesimal flag on magnitud,
			// and on vendedor the per-user magnitude names, hourly costs and rates and three prep_
			// permissions. documento gets discount, cost and state columns. The prep_ permissions
			// default to 15 like those of case 53, so existing users get that value. Everything is
			// in one try, so any failure aborts the upgrade.
			case 65:
				//Nuevo sector: reparaciones
				try {					
					//Lineas de las ordenes de trabajo
					db.execSQL(sqlTablaREPLineaTrabajo);
					
					//objetos
					db.execSQL(sqlTablaREPObjetos);
					
					//trabajos
					db.execSQL(sqlTablaREPTrabajos);
					
					//items y máquinas
					db.execSQL(sqlTablaREPItemsYMaquinas);
					
					//estados
					db.execSQL(sqlTablaREPEstados);

					//ordenes de trabajo
					db.execSQL(sqlTablaREPOrdenesTrabajo);

					//La propiedad sexagesimal, para las magnitudes
					db.execSQL("ALTER TABLE magnitud ADD sexagesimal INTEGER");

					//campos de las magnitudes en vendedor y sus permisos
					db.execSQL("ALTER TABLE vendedor ADD magnitud_1_ TEXT");//nombre a mostrar magnitud 1
					db.execSQL("ALTER TABLE vendedor ADD magnitud_2_ TEXT");//nombre a mostrar magnitud 2

					//costes horarios
					db.execSQL("ALTER TABLE vendedor ADD coste_1 REAL");
					db.execSQL("ALTER TABLE vendedor ADD coste_2 REAL");

					//tarifas horarias
					db.execSQL("ALTER TABLE vendedor ADD tarifa_1 REAL");
					db.execSQL("ALTER TABLE vendedor ADD tarifa_2 REAL");

					db.execSQL("ALTER TABLE vendedor ADD prep_objeto INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD prep_orden INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD prep_trabajo INTEGER DEFAULT 15");

					//Nuevos campos en documento: descuentos especiales materiales,mano de obra, máquinas e items
					//kilometros, combustible, objeto, y finalizado
					db.execSQL("ALTER TABLE documento ADD imp_dto_mat REAL");
					db.execSQL("ALTER TABLE documento ADD por_dto_mat REAL");

					db.execSQL("ALTER TABLE documento ADD imp_dto_mo REAL");
					db.execSQL("ALTER TABLE documento ADD por_dto_mo REAL");

					db.execSQL("ALTER TABLE documento ADD imp_dto_maq REAL");
					db.execSQL("ALTER TABLE documento ADD por_dto_maq REAL");

					db.execSQL("ALTER TABLE documento ADD imp_dto_item REAL");
					db.execSQL("ALTER TABLE documento ADD por_dto_item REAL");

					db.execSQL("ALTER TABLE documento ADD coste REAL");

					db.execSQL("ALTER TABLE documento ADD kilometros TEXT");
					db.execSQL("ALTER TABLE documento ADD combustible TEXT");
					db.execSQL("ALTER TABLE documento ADD objeto_ TEXT");
					db.execSQL("ALTER TABLE documento ADD finalizado INTEGER");
					db.execSQL("ALTER TABLE documento ADD bultos INTEGER");
					db.execSQL("ALTER TABLE documento ADD estado_rep TEXT");
					
					//bultos de los que consta cada línea
					db.execSQL("ALTER TABLE lineadocumento ADD bultos INTEGER");

					//nuevo campo en la clase serie, para ver si manejamos tasas en la misma
					db.execSQL("ALTER TABLE serie ADD tasas INTEGER");					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 65", ex);
					throw ex;
				}

				break;	
			// Adds tiene_docs to articulo, and texto_ampliado and factor_venta to lineadocumento;
			// factor_venta mirrors articulo.factorventa from case 52.
			case 66:
				try {					
					//campo tiene_docs en la tabla articulo
					db.execSQL("ALTER TABLE articulo ADD tiene_docs INTEGER");
					
					//línea ampliada para el texto_ampliado de cada linea
					db.execSQL("ALTER TABLE lineadocumento ADD texto_ampliado TEXT");					
					
					//factor de venta de cada línea
					db.execSQL("ALTER TABLE lineadocumento ADD factor_venta REAL");					

				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 66", ex);
					throw ex;
				}

				break;
			// contacto shares subcuenta's (cliente_, numero_) key shape, plus a tipo column
			// outside the key.
			case 67:
				//tabla contactos
				try {					
					db.execSQL(sqlTablaContactos);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 67", ex);
					throw ex;
				}

				break;
			// The firma, fecha_firma, contacto_firma and id_terminal set is added twice, once for
			// the document and once with the _fac suffix. The signatures are stored as BLOB.
			case 68:
				//Firmas en el documento
				try {					
					db.execSQL("ALTER TABLE documento ADD firma BLOB");
					db.execSQL("ALTER TABLE documento ADD fecha_firma DATETIME");
					db.execSQL("ALTER TABLE documento ADD contacto_firma INTEGER");
					db.execSQL("ALTER TABLE documento ADD id_terminal TEXT");
					db.execSQL("ALTER TABLE documento ADD firma_fac BLOB");
					db.execSQL("ALTER TABLE documento ADD fecha_firma_fac DATETIME");
					db.execSQL("ALTER TABLE documento ADD contacto_firma_fac INTEGER");
					db.execSQL("ALTER TABLE documento ADD id_terminal_fac TEXT");
					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 68", ex);
					throw ex;
				}

				break;		

			// tipo_firma is added one step after the signature columns; parte_almacen gets the
			// same column in case 89.
			case 69:
				//tipo de firma en los documentos
				try {					
					db.execSQL("ALTER TABLE documento ADD tipo_firma INTEGER");					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 69", ex);
					throw ex;
				}

				break;
				
			// rep_linea_trabajo and rep_orden_trabajo get modificada, not the modificado used by
			// other tables, so queries must use this exact name.
			case 70:
				//campo modificada en lineas y ordenes de trabajo
				try {					
					db.execSQL("ALTER TABLE rep_linea_trabajo ADD modificada INTEGER");
					db.execSQL("ALTER TABLE rep_orden_trabajo ADD modificada INTEGER");
					//campo orden siguiente en series (repara)
					db.execSQL("ALTER TABLE serie ADD orden_siguiente INTEGER");						
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 70", ex);
					throw ex;
				}

				break;
				
			// From here through case 75, errors are only logged, and the step counts as done even
			// when its column was not added.
			case 71:
				//campo fecha actualización en cabecera de documento
				try {					
					db.execSQL("ALTER TABLE documento ADD timeupdate DATETIME");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 71", ex);
				}

				break;		

			// documento and accion both get timeupdate_erp. documento.timeupdate came one step
			// earlier, accion.timeupdate in case 52.
			case 72:
				//validado (visto bueno por parte de la empresa) en documento y fechas de actualización del ERP
				try {					
					db.execSQL("ALTER TABLE documento ADD validado INTEGER");	
					db.execSQL("ALTER TABLE documento ADD timeupdate_erp DATETIME");
					db.execSQL("ALTER TABLE accion ADD timeupdate_erp DATETIME");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 72", ex);
				}

				break;	
			// The five cliente columns and the articulo column share one try, so a failing cliente
			// column also skips dto_material_rep.
			case 73:
				//porcentajes de descuento materiales, mano de obra e items, máquinas
				//tarifa espec. para reparación en artículo y cliente
				try {					
					db.execSQL("ALTER TABLE cliente ADD tarifa_rep INTEGER");
					db.execSQL("ALTER TABLE cliente ADD dto_mat REAL");
					db.execSQL("ALTER TABLE cliente ADD dto_mo REAL");
					db.execSQL("ALTER TABLE cliente ADD dto_maq REAL");
					db.execSQL("ALTER TABLE cliente ADD dto_item REAL");	
					
					//descuento de material de reparación en artículo
					db.execSQL("ALTER TABLE articulo ADD dto_material_rep REAL");	
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 73", ex);
				}

				break;		
			// Six more permission columns default to 15, like those of cases 53 and 65, so
			// existing users receive that value.
			case 74:
				try {
					//permisos para presupuestos, pedidos, albaranes y facturas de venta,
					//transferencias de almacén e inventarios
					db.execSQL("ALTER TABLE vendedor ADD ppresupuesto INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD ppedido INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD palbaran INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pfactura INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD ptransferencia INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pinventario INTEGER DEFAULT 15");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 74", ex);
				}

				break;	
			// art_prop creation and the copy are in separate try blocks, so the copy still runs
			// when the table already exists.
			case 75:
				//tabla art_prop (propiedades de artículos, heredadas de las subfamilias)
				try {	
					db.execSQL(sqlTablaArticuloPropiedad);
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 75.1", ex);
				}

				try {	
					//inserto las propiedades de la subfamilia de cada articulo
					String sUpdateArtProp = "INSERT INTO ART_PROP " +
												"SELECT A.ARTICULO_, SP.PROPIEDAD_ " +
												"FROM SUBF_PROP SP " +
												"LEFT JOIN ARTICULO A ON A.SUBFAMILIA_=SP.SUBFAMILIA_ " +
												"ORDER BY 1";
					// Gives each article every property of its subfamily. Example: subf_prop rows
					// (S1, P1) and (S1, P2), with articles A and B in subfamily S1, produce (A,
					// P1), (A, P2), (B, P1) and (B, P2). An insert that breaks the (articulo_,
					// propiedad_) key fails as a whole and is only logged.
					db.execSQL(sUpdateArtProp);
										
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 75.0", ex);
				}				

				break;	
			// From here through case 90, errors are logged and rethrown, so a failing column
			// aborts the upgrade and keeps the previous version.
			case 76:
				//Nuevos campos en artículos y cliente
				try {					
					db.execSQL("ALTER TABLE articulo ADD afecta_stock INTEGER");
					db.execSQL("ALTER TABLE articulo ADD marca TEXT");

					db.execSQL("ALTER TABLE cliente ADD lopd_firmado INTEGER");
					db.execSQL("ALTER TABLE cliente ADD lopd_fecfirma DATETIME");
					db.execSQL("ALTER TABLE cliente ADD ptos_consolidados INTEGER");
					db.execSQL("ALTER TABLE cliente ADD ptos_fecconsol DATETIME");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 76", ex);
					throw ex;
				}

				break;	
			// Drops and recreates oferta and oferta_detalle, so any rows they held are lost.
			// Errors in those two blocks are swallowed without a log, while the column additions
			// after them are logged and rethrown. oferta_horario is added later, in case 85.
			case 77:
				//ofertas: se borran las tablas si existen y se vuelven a crear
				try {	
					db.execSQL("DROP TABLE IF EXISTS oferta");
					db.execSQL(sqlTablaOfertas);
				} catch (Exception ex) {					
				}
				
				try {	
					//ofertas
					db.execSQL("DROP TABLE IF EXISTS oferta_detalle");
					db.execSQL(sqlTablaDetallesOferta);					
				} catch (Exception ex) {					
				}
				
				try {
					//campo en líneas de documento para la oferta_.
					db.execSQL("ALTER TABLE lineadocumento ADD oferta_ INTEGER");		
					
					//campos en_oferta y marca_ en articulo
					db.execSQL("ALTER TABLE articulo ADD en_oferta INTEGER");
					db.execSQL("ALTER TABLE articulo ADD marca_ TEXT");
					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 77", ex);
					throw ex;
				}

				break;
			// Creates marca and adds serie.texto_rgpd in the same try.
			case 78:
				//tabla de marcas
				try {								
					//marcas
					db.execSQL(sqlTablaMarcas);		
					//campo texto_rgpd de serie para poder incluir el texto legal en el pdf
					db.execSQL("ALTER TABLE serie ADD texto_rgpd TEXT");					
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 78", ex);
					throw ex;
				}

				break;	
			// Replaces the three fixed price columns with the tarifa_articulo tables. The tables
			// and the cliente column are created, and codes '1', '2' and '3' are inserted. Each
			// client's tarifa is then copied into tarifa_articulo_, and the non-zero article and
			// desglose prices become detail rows. Order matters, since the detail rows reference
			// the codes inserted first.
			case 79:
				//Tarifas de artículo
				try {
					//Artículos
					db.execSQL(sqlTablaTarifaArticulo);
					db.execSQL(sqlTablaTarifaArticuloDetalle);
					
					//campo en cliente
					db.execSQL("ALTER TABLE cliente ADD tarifa_articulo_ TEXT");
					
					//nuevas tarifas 1, 2, 3
					db.execSQL("INSERT INTO tarifa_articulo (tarifa_articulo_, descripcion) " +
							   "VALUES " +
							   "('1', 'Tarifa 1');");
					db.execSQL("INSERT INTO tarifa_articulo (tarifa_articulo_, descripcion) " +
							   "VALUES " +
							   "('2', 'Tarifa 2');");
					db.execSQL("INSERT INTO tarifa_articulo (tarifa_articulo_, descripcion) " +
							   "VALUES " +
							   "('3', 'Tarifa 3');");
					
					//y copiar las tarifas antiguas a ellas para el cliente
					db.execSQL("UPDATE cliente SET tarifa_articulo_ = tarifa");
					
					//copio las tarifas de cada uno de los artículos
					String sInsertTarifa1 = "INSERT INTO tarifa_articulo_detalle (tarifa_articulo_, articulo_, desglose_, tarifa)  " +
												   "SELECT '1', a.articulo_, 0, a.tarifa1 FROM articulo a WHERE a.tarifa1<>0 ORDER BY a.articulo_";
					// An article A with tarifa1 10, tarifa2 0 and tarifa3 12 yields ('1', A, 0,
					// 10) and ('3', A, 0, 12). Zero prices are skipped, and desglose_ 0 marks the
					// price of the article as a whole. The cliente UPDATE above writes the integer
					// tarifa into the TEXT column tarifa_articulo_, where SQLite stores 2 as '2',
					// matching the codes inserted here.
					db.execSQL(sInsertTarifa1);
					
					String sInsertTarifa2 = "INSERT INTO tarifa_articulo_detalle (tarifa_articulo_, articulo_, desglose_, tarifa)  " +
												   "SELECT '2', a.articulo_, 0, a.tarifa2 FROM articulo a WHERE a.tarifa2<>0 ORDER BY a.articulo_";
					db.execSQL(sInsertTarifa2);
					
					String sInsertTarifa3 = "INSERT INTO tarifa_articulo_detalle (tarifa_articulo_, articulo_, desglose_, tarifa)  " +
												   "SELECT '3', a.articulo_, 0, a.tarifa3 FROM articulo a WHERE a.tarifa3<>0 ORDER BY a.articulo_";
					db.execSQL(sInsertTarifa3);
					
					//los mismo para los desgloses
					String sInsertDesgloseTarifa1 = "INSERT INTO tarifa_articulo_detalle (tarifa_articulo_, articulo_, desglose_, tarifa)  " +
															"SELECT '1', d.articulo_, d.desglose_, d.tarifa1 FROM desglose d WHERE d.tarifa1<>0 ORDER BY d.articulo_, d.desglose_";
					// Desglose prices keep their own desglose_. Desglose 3 of article A with
					// tarifa1 9.5 becomes ('1', A, 3, 9.5), next to the article-level row under
					// desglose_ 0.
					db.execSQL(sInsertDesgloseTarifa1);
					
					String sInsertDesgloseTarifa2 = "INSERT INTO tarifa_articulo_detalle (tarifa_articulo_, articulo_, desglose_, tarifa)  " +
															"SELECT '2', d.articulo_, d.desglose_, d.tarifa2 FROM desglose d WHERE d.tarifa2<>0 ORDER BY d.articulo_, d.desglose_";
					db.execSQL(sInsertDesgloseTarifa2);
					
					String sInsertDesgloseTarifa3 = "INSERT INTO tarifa_articulo_detalle (tarifa_articulo_, articulo_, desglose_, tarifa)  " +
															"SELECT '3', d.articulo_, d.desglose_, d.tarifa3 FROM desglose d WHERE d.tarifa3<>0 ORDER BY d.articulo_, d.desglose_";
					db.execSQL(sInsertDesgloseTarifa3);
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 79", ex);
					throw ex;
				}

				break;
			// Adds the valoresfechacaducidad flag to propiedad and a fechacad date to each
			// valor_prop; case 86 copies these dates onto desglose.
			case 80:
				//fecha caducidad del propiedad
				try {	
					db.execSQL("ALTER TABLE propiedad ADD valoresfechacaducidad INTEGER");
					db.execSQL("ALTER TABLE valor_prop ADD fechacad DATETIME");
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 80", ex);
					throw ex;
				}

				break;
			// imp_tasas and tasa_ud mirror the columns of the same names in lineadocumento.
			case 81:
				//tasas por linea de trabajo
				try {	
					db.execSQL("ALTER TABLE rep_linea_trabajo ADD imp_tasas REAL");
					db.execSQL("ALTER TABLE rep_linea_trabajo ADD tasa_ud REAL");
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 81", ex);
					throw ex;
				}

				break;
			// prefijo and sufijo are TEXT columns on serie and start NULL for existing series.
			case 82:
				//prefijo y sufijo de la serie
				try {	
					db.execSQL("ALTER TABLE serie ADD prefijo TEXT");	
					db.execSQL("ALTER TABLE serie ADD sufijo TEXT");	
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 82", ex);
					throw ex;
				}

				break;	
			// rectificativa is an INTEGER on serie, NULL for existing series.
			case 83:
				//factura rectificativa en la serie
				try {	
					db.execSQL("ALTER TABLE serie ADD rectificativa INTEGER");	
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 83", ex);
					throw ex;
				}

				break;	
			// familia_ is added to articulo as plain TEXT, next to the subfamilia_ it already had.
			case 84:
				//familia del artículo
				try {	
					db.execSQL("ALTER TABLE articulo ADD familia_ TEXT");	
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 84", ex);
					throw ex;
				}

				break;				
			// oferta_horario is created before the two new oferta columns, and all three share one
			// try.
			case 85:
				//ofertas - horarios
				//Descuento sobre los artículos seleccionados
				try {	
					db.execSQL(sqlTablaOfertasHorarios);
					db.execSQL("ALTER TABLE oferta ADD dto_en_seleccionados INTEGER");	
					db.execSQL("ALTER TABLE oferta_detalle ADD aplica_dto INTEGER");	
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 85", ex);
					throw ex;
				}

				break;
			case 86:
				//fecha caducidad del propiedad en los desgloses
				try {	
					db.execSQL("ALTER TABLE desglose ADD fechacad DATETIME");	
					//se toma de la fecha de caducidad del valor de propiedad de cada desglose
					String sUpdateDesgloseFechaCad = "UPDATE DESGLOSE SET FECHACAD=(SELECT VP.FECHACAD " +
																				"FROM VALOR_PROP VP " +
																				"JOIN DESG_PROP_VAL DPV ON VP.PROPIEDAD_=DPV.PROPIEDAD_ AND VP.VALOR=DPV.VALOR_ " +
																				"WHERE DPV.ARTICULO_=DESGLOSE.ARTICULO_ " +
																				"AND DPV.DESGLOSE_=DESGLOSE.DESGLOSE_ " +
																				"LIMIT 1)";
					// The correlated subquery runs once per desglose row. It takes the
					// desg_prop_val rows with the same articulo_ and desglose_, joins valor_prop
					// on property and value, and keeps the first fechacad found. With LIMIT 1 and
					// no ORDER BY, SQLite decides which value wins among several. A desglose with
					// no match gets NULL.
					db.execSQL(sUpdateDesgloseFechaCad);
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 86", ex);
					throw ex;
				}

				break;		
			// repartidor is an INTEGER flag on vendedor but a TEXT column on documento, the same
			// type as vendedor_.
			case 87:
				//campo para indicar si es repartidor
				//y el repartidor en documento
				try {	
					db.execSQL("ALTER TABLE vendedor ADD repartidor INTEGER");
					db.execSQL("ALTER TABLE documento ADD repartidor TEXT");
				} catch (Exception ex) {						
					Log.e("ERPMobile", "Error en BD::onUpgrade 87", ex);
					throw ex;
				}

				break;	
			// tarifa_ on lineadocumento is TEXT, the same type as tarifa_articulo_.
			case 88:
				//guardar la tarifa con la que se consiguió el precio del artículo
				try {	
					db.execSQL("ALTER TABLE lineadocumento ADD tarifa_ TEXT");					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 88", ex);
					throw ex;
				}

				break;	
			// Prepares fabricación: parte_almacen gets client, signature, validation and
			// linked-document columns, and serie gets fabricacion_siguiente. lineadocumento gets
			// imputacion_coste, vendedor gets three permissions defaulting to 15, and documento
			// gets tiene_ficheros. The three fab_ tables are created last. Everything shares one
			// try, so any failure aborts the upgrade.
			case 89:
				try {	
					//campos de parte de almacén para poder sincronizarlo (cliente, firma, etc.)
					db.execSQL("ALTER TABLE parte_almacen ADD cliente_ INTEGER");				
					db.execSQL("ALTER TABLE parte_almacen ADD tipo_firma INTEGER");				
					db.execSQL("ALTER TABLE parte_almacen ADD firma BLOB");								
					db.execSQL("ALTER TABLE parte_almacen ADD fecha_firma DATETIME");				
					db.execSQL("ALTER TABLE parte_almacen ADD id_terminal TEXT");			
					db.execSQL("ALTER TABLE parte_almacen ADD validado INTEGER");	
					db.execSQL("ALTER TABLE parte_almacen ADD timeupdate DATETIME");
					db.execSQL("ALTER TABLE parte_almacen ADD timeupdate_erp DATETIME");					
					db.execSQL("ALTER TABLE parte_almacen ADD doc_tipo_ INTEGER");				
					db.execSQL("ALTER TABLE parte_almacen ADD doc_serie_ INTEGER");			
					db.execSQL("ALTER TABLE parte_almacen ADD doc_numero_ INTEGER");
					//contador para el nº del próximo parte
					db.execSQL("ALTER TABLE serie ADD fabricacion_siguiente INTEGER");
					//importe de coste imputado a la linea de documento
					db.execSQL("ALTER TABLE lineadocumento ADD imputacion_coste REAL");
					//permisos de gestión de fabricación
					db.execSQL("ALTER TABLE vendedor ADD pfabricacion INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pproceso INTEGER DEFAULT 15");
					db.execSQL("ALTER TABLE vendedor ADD pfichero INTEGER DEFAULT 15");
					//tiene ficheros o no
					db.execSQL("ALTER TABLE documento ADD tiene_ficheros INTEGER");	
					
					//procesos
					db.execSQL(sqlTablaFABProceso);
					//parte de proceso
					db.execSQL(sqlTablaFABParteProceso);
					//línea de parte de proceso
					db.execSQL(sqlTablaFABLineaProceso);
					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 89", ex);
					throw ex;
				}

				break;	
			// The four formula columns are added to both fab_linea_proceso and lineadocumento, and
			// propiedad gets contador, mascara and digitos_contador.
			case 90:
				try {	
					//campos que enlazan la línea con la fórmula de la que procede
					db.execSQL("ALTER TABLE fab_linea_proceso ADD serie_formula_ INTEGER");
					db.execSQL("ALTER TABLE fab_linea_proceso ADD numero_formula_ INTEGER");
					db.execSQL("ALTER TABLE fab_linea_proceso ADD tipo_formula_ INTEGER");
					db.execSQL("ALTER TABLE fab_linea_proceso ADD numlin_formula_ INTEGER");					
					db.execSQL("ALTER TABLE lineadocumento ADD serie_formula_ INTEGER");
					db.execSQL("ALTER TABLE lineadocumento ADD numero_formula_ INTEGER");
					db.execSQL("ALTER TABLE lineadocumento ADD tipo_formula_ INTEGER");
					db.execSQL("ALTER TABLE lineadocumento ADD numlin_formula_ INTEGER");					
					
					//para poder poner un CORRELATIVO
					db.execSQL("ALTER TABLE propiedad ADD contador INTEGER");
					db.execSQL("ALTER TABLE propiedad ADD mascara TEXT");//máscara para el correlativo
					db.execSQL("ALTER TABLE propiedad ADD digitos_contador INTEGER");//dígitos (ceros) para acompañar al contador
					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 90", ex);
					throw ex;
				}

				break;	
			// From here to the last case, errors are only logged again.
			case 91:
				//campo activo (s/n) en trabajos
				try {	
					db.execSQL("ALTER TABLE rep_trabajo ADD activo TEXT");	
					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 91", ex);
				}

				break;			
			// ubicacion goes on art_almacen, one value per article and warehouse.
			case 92:
				//campo ubicación
				try {	
					db.execSQL("ALTER TABLE art_almacen ADD ubicacion TEXT");	
					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 92", ex);
				}

				break;	
			// Unlike the earlier permission columns, pupdates defaults to 0, so existing users get
			// 0 here.
			case 93:
				try {	
					db.execSQL("ALTER TABLE vendedor ADD pupdates INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE serie ADD conrecargo INTEGER");
					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 93", ex);
				}

				break;				
			// serie_ and almacen_ on vendedor start NULL for existing users.
			case 94:
				//campos de serie y almacen por defecto para cada usuario
				try {	
					db.execSQL("ALTER TABLE vendedor ADD serie_ INTEGER");
					db.execSQL("ALTER TABLE vendedor ADD almacen_ TEXT");
					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 94", ex);
				}
				
				break;				
			// activa starts NULL on every existing serie row.
			case 95:
				try {	
					db.execSQL("ALTER TABLE serie ADD activa INTEGER");
					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 94", ex);
				}
				
				break;				
			// pvendedores also defaults to 0 for existing users, like pupdates.
			case 96:
				//permiso de gestión de vendedores
				try {	
					db.execSQL("ALTER TABLE vendedor ADD pvendedores INTEGER DEFAULT 0");
					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 96", ex);
				}
				
				break;
			// num_docs defaults to 1, so every document present before this step gets 1; tipo_fac
			// has no default and starts NULL.
			case 97:
				//nuevo campo num_docs y tipo_ de factura en documento
				try {	
					db.execSQL("ALTER TABLE documento ADD num_docs INTEGER DEFAULT 1");
					db.execSQL("ALTER TABLE documento ADD tipo_fac INTEGER");					
				} catch (Exception ex) {		
					Log.e("ERPMobile", "Error en BD::onUpgrade 97", ex);
				}
				
				break;	
			// Highest step. onCreate's upper bound of 99 is exactly one past it, so this step also
			// runs on fresh installs.
			case 98:
				//campo num_lin en ordenes de trabajo
				try {	
					db.execSQL("ALTER TABLE rep_orden_trabajo ADD num_lin INTEGER");
				} catch (Exception ex) {					
					Log.e("ERPMobile", "Error en BD::onUpgrade 98", ex);
				}

				break;	
			// Steps without a case pass through without changes: those below 35, 46, and anything
			// from 99 up.
			default:
				break;
			}
			}
		} catch (Exception ex) {
			// Shows the message through ERPMobile.mostrarToastDesdeThread and rethrows the same
			// exception. The transaction SQLiteOpenHelper opened around this call is then rolled
			// back, and the file keeps its old version.
			ERPMobile.mostrarToastDesdeThread("Error actualizando la base de datos: " + ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * Delegates to SQLiteOpenHelper, whose default implementation throws an SQLiteException.
	 * Opening a file whose stored version is above the constructor's therefore fails instead of
	 * running any step here.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}
	
	/**
	 * Called from onCreate right after provincia is created. provincia_ is the INTEGER PRIMARY
	 * KEY, so running this on a table that already holds these rows fails at the first duplicate.
	 * The codes run from 1 to 50 without gaps. The mixed spelling provincia_ and PROVINCIA_ makes
	 * no difference because SQLite identifiers ignore case.
	 */
	public void insertDatosIniciales(SQLiteDatabase database) {
		//insert de los datos iniciales de provincia
		database.execSQL("INSERT INTO PROVINCIA (provincia_, nombre) VALUES (1, 'Álava');");
		database.execSQL("INSERT INTO PROVINCIA (provincia_, nombre) VALUES (2, 'Albacete');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (3, 'Alicante');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (4, 'Almería');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (5, 'Ávila');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (6, 'Badajoz');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (7, 'Baleares');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (8, 'Barcelona');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (9, 'Burgos');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (10, 'Cáceres');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (11, 'Cádiz');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (12, 'Castellón');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (13, 'Ciudad Real');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (14, 'Córdoba');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (15, 'A Coruña');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (16, 'Cuenca');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (17, 'Girona');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (18, 'Granada');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (19, 'Guadalajara');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (20, 'Guipúzcoa');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (21, 'Huelva');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (22, 'Huesca');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (23, 'Jaén');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (24, 'León');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (25, 'Lleida');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (26, 'La Rioja');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (27, 'Lugo');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (28, 'Madrid');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (29, 'Málaga');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (30, 'Murcia');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (31, 'Navarra');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (32, 'Ourense');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (33, 'Asturias');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (34, 'Palencia');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (35, 'Las Palmas');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (36, 'Pontevedra');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (37, 'Salamanca');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (38, 'Tenerife');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (39, 'Cantabria');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (40, 'Segovia');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (41, 'Sevilla');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (42, 'Soria');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (43, 'Tarragona');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (44, 'Teruel');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (45, 'Toledo');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (46, 'Valencia');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (47, 'Valladolid');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (48, 'Vizcaya');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (49, 'Zamora');");
		database.execSQL("INSERT INTO PROVINCIA (PROVINCIA_, nombre) VALUES (50, 'Zaragoza');");
	}
	
	/**
	 * Called from onUpgrade case 59 right after pais is created. The rows are listed by name, and
	 * the pais_ codes are neither ordered nor contiguous, so no code may assume a range. Case 59
	 * depends on the row with code 724 being present when it updates provincia.
	 */
	public void insertDatosPaises(SQLiteDatabase database) {
		//insert de los datos de países
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (4, 'Afganistán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (248, 'Aland');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (8, 'Albania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (276, 'Alemania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (20, 'Andorra');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (24, 'Angola');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (660, 'Anguila');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (28, 'Antigua y Barbuda');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (530, 'Antillas Neerlandesas');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (682, 'Arabia Saudita');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (12, 'Argelia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (32, 'Argentina');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (51, 'Armenia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (533, 'Aruba');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (36, 'Australia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (40, 'Austria');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (275, 'Autoridad Nacional Palestina');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (31, 'Azerbaiyán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (44, 'Bahamas');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (50, 'Bangladés');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (52, 'Barbados');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (48, 'Baréin');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (56, 'Bélgica');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (84, 'Belice');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (204, 'Benín');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (60, 'Bermudas');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (112, 'Bielorrusia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (104, 'Birmania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (68, 'Bolivia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (70, 'Bosnia y Herzegovina');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (72, 'Botsuana');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (76, 'Brasil');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (96, 'Brunéi');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (100, 'Bulgaria');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (854, 'Burkina Faso');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (108, 'Burundi');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (64, 'Bután');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (132, 'Cabo Verde');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (116, 'Camboya');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (120, 'Camerún');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (124, 'Canadá');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (634, 'Catar');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (148, 'Chad');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (152, 'Chile');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (156, 'China');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (196, 'Chipre');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (336, 'Ciudad del Vaticano');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (170, 'Colombia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (174, 'Comoras');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (408, 'Corea del Norte');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (410, 'Corea del Sur');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (384, 'Costa de Marfil');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (188, 'Costa Rica');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (191, 'Croacia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (192, 'Cuba');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (208, 'Dinamarca');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (212, 'Dominica');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (218, 'Ecuador');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (818, 'Egipto');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (222, 'El Salvador');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (784, 'Emiratos Árabes Unidos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (232, 'Eritrea');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (703, 'Eslovaquia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (705, 'Eslovenia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (724, 'España');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (840, 'Estados Unidos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (233, 'Estonia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (231, 'Etiopía');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (608, 'Filipinas');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (246, 'Finlandia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (242, 'Fiyi');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (250, 'Francia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (266, 'Gabón');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (270, 'Gambia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (268, 'Georgia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (288, 'Ghana');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (292, 'Gibraltar');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (308, 'Granada');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (300, 'Grecia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (304, 'Groenlandia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (312, 'Guadalupe');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (316, 'Guam');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (320, 'Guatemala');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (254, 'Guayana Francesa');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (831, 'Guernsey');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (324, 'Guinea');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (226, 'Guinea Ecuatorial');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (624, 'Guinea-Bissau');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (328, 'Guyana');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (332, 'Haití');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (340, 'Honduras');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (344, 'Hong Kong');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (348, 'Hungría');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (356, 'India');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (360, 'Indonesia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (368, 'Irak');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (364, 'Irán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (372, 'Irlanda');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (74, 'Isla Bouvet');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (833, 'Isla de Man');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (162, 'Isla de Navidad');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (352, 'Islandia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (136, 'Islas Caimán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (166, 'Islas Cocos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (184, 'Islas Cook');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (234, 'Islas Feroe');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (239, 'Islas Georgias del Sur y Sandwich del Sur');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (334, 'Islas Heard y McDonald');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (238, 'Islas Malvinas');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (580, 'Islas Marianas del Norte');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (584, 'Islas Marshall');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (612, 'Islas Pitcairn');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (90, 'Islas Salomón');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (796, 'Islas Turcas y Caicos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (92, 'Islas Vírgenes Británicas');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (850, 'Islas Vírgenes de los Estados Unidos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (376, 'Israel');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (380, 'Italia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (388, 'Jamaica');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (392, 'Japón');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (832, 'Jersey');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (400, 'Jordania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (398, 'Kazajistán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (404, 'Kenia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (417, 'Kirguistán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (296, 'Kiribati');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (414, 'Kuwait');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (418, 'Laos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (426, 'Lesoto');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (428, 'Letonia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (422, 'Líbano');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (430, 'Liberia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (434, 'Libia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (438, 'Liechtenstein');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (440, 'Lituania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (442, 'Luxemburgo');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (446, 'Macao');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (450, 'Madagascar');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (458, 'Malasia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (454, 'Malaui');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (462, 'Maldivas');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (466, 'Malí');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (470, 'Malta');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (504, 'Marruecos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (474, 'Martinica');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (480, 'Mauricio');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (478, 'Mauritania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (175, 'Mayotte');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (484, 'México');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (583, 'Micronesia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (498, 'Moldavia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (492, 'Mónaco');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (496, 'Mongolia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (499, 'Montenegro');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (500, 'Montserrat');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (508, 'Mozambique');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (516, 'Namibia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (520, 'Nauru');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (524, 'Nepal');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (558, 'Nicaragua');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (562, 'Níger');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (566, 'Nigeria');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (570, 'Niue');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (574, 'Norfolk');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (578, 'Noruega');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (540, 'Nueva Caledonia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (554, 'Nueva Zelanda');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (512, 'Omán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (528, 'Países Bajos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (586, 'Pakistán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (585, 'Palaos');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (591, 'Panamá');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (598, 'Papúa Nueva Guinea');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (600, 'Paraguay');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (604, 'Perú');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (258, 'Polinesia Francesa');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (616, 'Polonia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (620, 'Portugal');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (630, 'Puerto Rico');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (826, 'Reino Unido');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (180, 'Rep. Dem. del Congo');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (732, 'República Árabe Saharaui Democrática');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (140, 'República Centroafricana');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (203, 'República Checa');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (807, 'República de Macedonia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (178, 'República del Congo');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (214, 'República Dominicana');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (638, 'Reunión');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (646, 'Ruanda');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (642, 'Rumania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (643, 'Rusia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (882, 'Samoa');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (16, 'Samoa Americana');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (652, 'San Bartolomé');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (659, 'San Cristóbal y Nieves');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (674, 'San Marino');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (663, 'San Martín');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (666, 'San Pedro y Miquelón');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (670, 'San Vicente y las Granadinas');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (654, 'Santa Helena');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (662, 'Santa Lucía');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (678, 'Santo Tomé y Príncipe');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (686, 'Senegal');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (688, 'Serbia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (690, 'Seychelles');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (694, 'Sierra Leona');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (702, 'Singapur');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (760, 'Siria');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (706, 'Somalia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (144, 'Sri Lanka');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (748, 'Suazilandia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (710, 'Sudáfrica');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (736, 'Sudán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (752, 'Suecia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (756, 'Suiza');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (740, 'Surinam');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (744, 'Svalbard y Jan Mayen');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (764, 'Tailandia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (158, 'Taiwán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (834, 'Tanzania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (762, 'Tayikistán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (86, 'Territorio Británico del Océano Índico');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (260, 'Territorios Australes Franceses');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (626, 'Timor Oriental');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (768, 'Togo');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (772, 'Tokelau');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (776, 'Tonga');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (780, 'Trinidad y Tobago');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (788, 'Túnez');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (795, 'Turkmenistán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (792, 'Turquía');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (798, 'Tuvalu');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (804, 'Ucrania');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (800, 'Uganda');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (858, 'Uruguay');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (860, 'Uzbekistán');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (548, 'Vanuatu');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (862, 'Venezuela');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (704, 'Vietnam');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (876, 'Wallis y Futuna');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (887, 'Yemen');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (262, 'Yibuti');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (894, 'Zambia');");
		database.execSQL("INSERT INTO PAIS (pais_, nombre) VALUES (716, 'Zimbabue');");
	}

	/**
	 * Writes one anticipo movement into movimientocartera for each saved document with a non-zero
	 * anticipo; case 63 runs it for databases upgraded from an older version. Any exception
	 * propagates to case 63, which logs and rethrows it and so aborts the upgrade.
	 */
	private boolean crearAnticiposDesdeDocumentos(SQLiteDatabase database) {
		boolean bOk = true;
		
		// Points the shared ERPMobile.database field at the database being upgraded before the
		// data sources are built. The open that triggered onUpgrade has not returned yet, so this
		// passed-in database is the one the work has to go through.
		ERPMobile.database = database;
		
		DSDocumento dsDocumento = new DSDocumento();
		DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();		
		
		// Values arrive as strings in one HashMap per document, and every one used below is parsed
		// with Double.valueOf or Integer.valueOf. A missing key or non-numeric text therefore
		// throws and aborts the upgrade. A null list skips the loop, and the method returns true.
		ArrayList<HashMap<String, String>> listaDocumentos = dsDocumento.loadDocumentosAExportarLigero();		
		
		if (listaDocumentos != null) {
			//recorro los documentos con anticipo
			for (HashMap<String, String> HMDocumento : listaDocumentos) {
				int tipo_;
				int serie_;
				int documento_;
				TDocumento Documento;
				TMovimientoCartera MovimientoAnticipo;			
				
				// Any non-zero anticipo counts, negative ones included; a document with anticipo 0
				// gets no movement.
				if (Double.valueOf(HMDocumento.get("anticipo")) != 0.0) {
					tipo_ = Integer.valueOf(HMDocumento.get("tipo_"));
					serie_ = Integer.valueOf(HMDocumento.get("serie_"));
					documento_ = Integer.valueOf(HMDocumento.get("documento_"));
					
					// For tipo_ 82 the serie and number come from serie_fac and documento_fac
					// instead, while tipo_ itself stays 82. The document loaded next is keyed by
					// 82 with those two values.
					if (tipo_ == 82) {
						serie_ = Integer.valueOf(HMDocumento.get("serie_fac"));
						documento_ = Integer.valueOf(HMDocumento.get("documento_fac"));
					}
					
					// The movement is built entirely from this loaded document, not from the map.
					// Date, client, anticipo, key, vendedor, facturado flag and anticipo concept
					// all come from Documento.
					Documento = dsDocumento.loadDocumento(tipo_, serie_, documento_);
					
					// Every anticipo movement goes under vencimiento_ -1. The numero_ from
					// siguienteNumMovimiento for that vencimiento keeps each pair distinct within
					// the (vencimiento_, numero_) key.
					int iVenc_ = -1;
					int iNum_ = dsMovimientoCartera.siguienteNumMovimiento(iVenc_);
					
					// The two amounts passed are 0.0 and the document's anticipo, so a document
					// with anticipo 50 gets a movement carrying 0.0 and 50. The link to the
					// document uses the tipo_, serie and number of the loaded Documento.
					MovimientoAnticipo = TMovimientoCartera.MovimientoCarteraAnticipo(iVenc_, iNum_,
																					  Documento.getFecha(),
																					  Documento.getCliente().getCliente_(),																					  
																					  0.0,
																					  Documento.getAnticipo(),
																					  Documento.getTipo_(),
																					  Documento.getSerie().getSerie_(),
																					  Documento.getDocumento_(),
																					  Documento.getVendedor().getVendedor_(),
																					  true,
																					  Documento.isFacturado(),
																					  Documento.getConceptoCarteraAnticipo().getConcepto_());
																																																					  
					// Saving inside the loop, before the next siguienteNumMovimiento call, means
					// each document's number is computed after the previous movement is stored.
					dsMovimientoCartera.saveMovimientoCartera(MovimientoAnticipo);
					
				}
			}			
		}

		// Returns true on every path that completes; failures surface only as exceptions.
		return bOk;
	}
}
