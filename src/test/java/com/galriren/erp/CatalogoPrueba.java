/*
 * Seeds the database that SesionPrueba opens with the fixed catalogue that the article screen
 * tests read, through the app's data-source save methods. sembrar opens the database for writing
 * first, then saves in dependency order. IVA and unit come first, then families with their
 * subfamilies, then articles, then rows that point at A1, and finally image and document files on
 * disk. The offer's detail row is written directly into the oferta_detalle table. The image helper
 * is package-visible and writes a full image and a smaller th_ thumbnail. The tests tell them
 * apart by width.
 */
package com.galriren.erp;

import android.content.ContentValues;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TCodigoBarras;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TFamilia;
import com.galriren.clases.TIva;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TMagnitud;
import com.galriren.clases.TOferta;
import com.galriren.clases.TSerie;
import com.galriren.clases.TStock;
import com.galriren.clases.TSubfamilia;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSCodigoBarras;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSFamilia;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSMagnitud;
import com.galriren.datasources.DSOferta;
import com.galriren.datasources.DSStock;
import com.galriren.datasources.DSSubfamilia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * El catálogo de las pruebas de artículos, guardado con las clases DS en la base de datos abierta
 * por SesionPrueba: tres artículos en dos familias (A1 Agua y A2 Zumo en BEB, A3 Pan en PAN), el
 * código de barras de A2, una imagen de A1; y, de A1, stock, un desglose, una oferta vigente, una
 * venta a un cliente y un fichero.
 */
final class CatalogoPrueba {

	/**
	 * Shared with the list tests, which feed it to both barcode readers and expect A2's card.
	 */
	static final String CODIGO_BARRAS_ZUMO = "8410000000028";

	/**
	 * Only static helpers, so no instances are made.
	 */
	private CatalogoPrueba() {
	}

	static void sembrar() throws Exception {
		// Must run before any save; every save below writes through this connection.
		ERPMobile.openDBWrite();
		TIva iva = new TIva();
		iva.setIva_(1);
		// Rate 21 is shown on the card as "21,00 %". The same object is used for sale and purchase
		// IVA of all three articles.
		iva.setIva(21);
		new DSIva().saveIva(iva);
		TMagnitud magnitud = new TMagnitud();
		magnitud.setMagnitud_("UD");
		magnitud.setNombre("Unidades");
		new DSMagnitud().saveMagnitud(magnitud);

		// Each call saves the family, then its subfamily. BEB/AGU holds A1 and A2, PAN/HOG holds
		// A3.
		TSubfamilia bebidas = subfamilia("BEB", "Bebidas", "AGU", "Aguas");
		TSubfamilia panes = subfamilia("PAN", "Panadería", "HOG", "Hogazas");
		articulo("A1", "Agua mineral", bebidas, iva, magnitud);
		articulo("A2", "Zumo de naranja", bebidas, iva, magnitud);
		articulo("A3", "Pan de pueblo", panes, iva, magnitud);

		// Links the constant code to A2 with type EAN13, which both reader tests look up.
		TCodigoBarras cb = new TCodigoBarras();
		cb.setCodigo_(CODIGO_BARRAS_ZUMO);
		cb.setTipo("EAN13");
		cb.setArticulo_("A2");
		new DSCodigoBarras().saveCodigoBarras(cb);

		// Stock de A1 en un almacén
		TAlmacen almacen = new TAlmacen();
		almacen.setAlmacen_("ALM1");
		almacen.setNombre("Almacén central");
		new DSAlmacen().saveAlmacen(almacen);
		TStock stock = new TStock();
		stock.setAlmacen_("ALM1");
		stock.setArticulo_("A1");
		// 12.5 is shown in the stock tab as "12,50".
		stock.setStock(12.5);
		stock.setUbicacion("Pasillo 3");
		stock.setFecha_alta(new Date());
		new DSStock().saveStock(stock);

		// Un desglose de A1
		TDesglose desglose = new TDesglose();
		// Shown on the card's desglose tab as "Cod. 7". Its expiry is the app's blank date.
		desglose.setDesglose_(7);
		desglose.setArticulo_("A1");
		desglose.setFecha_caducidad(ERPMobile.FECHA_BLANCO);
		new DSDesglose().saveDesglose(desglose);

		// Una oferta de A1 vigente hoy (su detalle llega del ERP: se guarda la fila como la importación)
		TOferta oferta = new TOferta();
		oferta.setOferta_(5);
		oferta.setTipo_(1);
		oferta.setCodigo_promocion("VERANO");
		// One day (86400000 ms) before and after the current time, so the offer is in force
		// whenever the test runs.
		oferta.setFecha_inicial(new Date(System.currentTimeMillis() - 86400000L));
		oferta.setFecha_final(new Date(System.currentTimeMillis() + 86400000L));
		oferta.setDto(10);
		new DSOferta().saveOferta(oferta);
		ContentValues detalle = new ContentValues();
		detalle.put("oferta_", 5);
		detalle.put("tipo_", 1);
		detalle.put("articulo_", "A1");
		// insertOrThrow throws on failure instead of returning -1, so a bad detail row stops the
		// seeding.
		ERPMobile.database.insertOrThrow("oferta_detalle", null, detalle);

		// Un albarán a un cliente con una línea de A1
		TCliente cliente = new TCliente();
		cliente.setCliente_(43);
		cliente.setNombre("Bar Central S.L.");
		// The card's sales tab shows the trade name, not the legal name.
		cliente.setNomcomercial("Bar Central");
		new DSCliente().saveCliente(cliente);
		TSerie serie = new TSerie();
		serie.setSerie_(1);
		TDocumento albaran = new TDocumento();
		albaran.setTipo_(10);
		albaran.setSerie(serie);
		albaran.setDocumento_(1);
		albaran.setCliente(cliente);
		// Type, series and number repeat the document's, so this line belongs to that document.
		TLineaDocumento linea = new TLineaDocumento();
		linea.setTipo_(10);
		linea.setSerie(serie);
		linea.setDocumento_(1);
		linea.setNum_linea_(1);
		// Loads A1 back from the database, so A1 must already be saved above.
		linea.setArticulo(new DSArticulo().loadArticulo("A1", false));
		linea.setConcepto("Agua mineral");
		// Quantity 3 at price 1.5 gives base 4.5. With the 21 % IVA that is 5.445, stored as 5.45.
		linea.setCantidad(3);
		linea.setPrecio(1.5);
		linea.setBase(4.5);
		linea.setTotal(5.45);
		ArrayList<TLineaDocumento> lineas = new ArrayList<TLineaDocumento>();
		lineas.add(linea);
		albaran.setLineas(lineas);
		new DSDocumento().saveDocumento(albaran);

		// Imagen de A1 (con su miniatura) y un fichero de A1
		imagen(new File(ERPMobile.pathImagesArts, "A1"), "agua.png");
		File ficheros = new File(ERPMobile.pathFilesArts, "A1");
		ficheros.mkdirs();
		// Try-with-resources closes the stream even if the write fails.
		try (FileOutputStream fos = new FileOutputStream(new File(ficheros, "ficha_tecnica.pdf"))) {
			fos.write("%PDF-1.4".getBytes());
		}
	}

	/**
	 * Saves the family first, then the subfamily linked to it. The returned subfamily carries that
	 * family for articulo.
	 */
	private static TSubfamilia subfamilia(String familia_, String nombreFamilia, String subfamilia_, String nombre) {
		TFamilia familia = new TFamilia();
		familia.setFamilia_(familia_);
		familia.setNombre(nombreFamilia);
		new DSFamilia().saveFamilia(familia);
		TSubfamilia subfamilia = new TSubfamilia();
		subfamilia.setSubfamilia_(subfamilia_);
		subfamilia.setNombre(nombre);
		subfamilia.setFamilia(familia);
		new DSSubfamilia().saveSubfamilia(subfamilia);
		return subfamilia;
	}

	private static void articulo(String articulo_, String nombre, TSubfamilia subfamilia, TIva iva, TMagnitud magnitud) {
		TArticulo articulo = new TArticulo();
		articulo.setArticulo_(articulo_);
		articulo.setNombre(nombre);
		articulo.setSubfamilia(subfamilia);
		// The family is taken from the subfamily, so the two always match.
		articulo.setFamilia(subfamilia.getFamilia());
		articulo.setIva(iva);
		articulo.setIvaCompra(iva);
		articulo.setMagnitud(magnitud);
		articulo.setFecha_alta(new Date());
		// The blank date is used as the deregistration date.
		articulo.setFecha_baja(ERPMobile.FECHA_BLANCO);
		new DSArticulo().saveArticulo(articulo);
	}

	static void imagen(File carpeta, String nombre) throws Exception {
		// Creates missing folders first. Sizes differ so tests can tell the 40×30 image from the
		// 20×15 th_ thumbnail by width.
		carpeta.mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(carpeta, nombre));
		ImageIO.write(new BufferedImage(20, 15, BufferedImage.TYPE_INT_RGB), "png", new File(carpeta, "th_" + nombre));
	}
}
