package com.galriren.fragments;

import androidx.fragment.app.Fragment;
import com.galriren.interfaces.ERPMobileDialogInterface;

/**
 * Fragment that drives an online import and reports its progress through stage codes and message
 * levels declared below.
 */
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {

	/**
	 * Message levels rise with severity, so information is 1, warning 2 and error 3.
	 */
	private final int LEVEL_INFORMATION=1;
	private final int LEVEL_WARNING=2;
	private final int LEVEL_ERROR=3;

	/**
	 * Each stage code is a distinct int, and most stages take an INICIO and FIN pair with FIN one
	 * above INICIO. A new code must not reuse a taken value, or two stages could no longer be told
	 * apart.
	 */
	private final int IMPORTAR_ERROR				= 0;
	private final int IMPORTAR_SERIES_INICIO		= 10;
	private final int IMPORTAR_SERIES_FIN	  		= 11;
	private final int IMPORTAR_ALMACENES_INICIO  	= 20;
	private final int IMPORTAR_ALMACENES_FIN   		= 21;
	
	/**
	 * Values 12 to 19 and 22 to 30 are not taken, so this group starts at 31.
	 */
	private final int IMPORTAR_IVA_INICIO			= 31;
	private final int IMPORTAR_IVA_FIN      		= 32;
	private final int IMPORTAR_MAGNITUD_INICIO  	= 33;
	private final int IMPORTAR_MAGNITUD_FIN     	= 34;
	private final int IMPORTAR_FAMILIA_INICIO		= 35;
	private final int IMPORTAR_FAMILIA_FIN	    	= 36;
	private final int IMPORTAR_SUBFAMILIA_INICIO	= 37;
	private final int IMPORTAR_SUBFAMILIA_FIN   	= 38;
	private final int IMPORTAR_ARTICULO_INICIO  	= 39;
	private final int IMPORTAR_ARTICULO_FIN     	= 40;
	private final int IMPORTAR_FORMASPAGO_INICIO   	= 41;
	private final int IMPORTAR_FORMASPAGO_FIN     	= 42;
	private final int IMPORTAR_RUTAS_INICIO     	= 43;
	private final int IMPORTAR_RUTAS_FIN        	= 44;
	private final int IMPORTAR_MOVIMIENTOSCARTERA_INICIO   = 45;
	private final int IMPORTAR_MOVIMIENTOSCARTERA_FIN     = 46;


	/**
	 * The sales tariff stage opens at 47, but its plain FIN is 85, further down. The code 48
	 * belongs to the family-level variant.
	 */
	private final int IMPORTAR_TARIFASVENTA_INICIO     	= 47;
	private final int IMPORTAR_TARIFASVENTAFAMILIA_FIN     	= 48;

	private final int IMPORTAR_PEDIDOS_INICIO       	= 49;
	private final int IMPORTAR_PEDIDOS_FIN        	= 50;
	private final int IMPORTAR_ALBARANES_INICIO       	= 51;
	private final int IMPORTAR_ALBARANES_FIN        	= 52;

	private final int IMPORTAR_CLIENTES_INICIO       	= 53;
	private final int IMPORTAR_CLIENTES_FIN        	= 54;
	private final int IMPORTAR_DATOS_CLIENTES_INICIO	= 55;
	private final int IMPORTAR_DATOS_CLIENTES_FIN    	= 56;
	private final int IMPORTAR_DATOS_ARTICULOS_INICIO	= 57;
	private final int IMPORTAR_DATOS_ARTICULOS_FIN    	= 58;
	private final int IMPORTAR_VENDEDORES_INICIO		= 59;
	private final int IMPORTAR_VENDEDORES_FIN			= 60;
	private final int IMPORTAR_DATOS_DOCUMENTOS_INICIO	= 61;
	private final int IMPORTAR_DATOS_DOCUMENTOS_FIN    	= 62;

	private final int IMPORTAR_FORMASENVIO_INICIO     	= 63;
	private final int IMPORTAR_FORMASENVIO_FIN        	= 64;

	private final int IMPORTAR_CONCEPTOSCARTERA_INICIO     	= 65;
	private final int IMPORTAR_CONCEPTOSCARTERA_FIN    	= 66;

	private final int IMPORTAR_PROPIEDADES_INICIO     	= 67;
	private final int IMPORTAR_PROPIEDADES_FIN    		= 68;
	private final int IMPORTAR_DESGLOSES_INICIO     	= 69;
	private final int IMPORTAR_DESGLOSES_FIN    		= 70;
	private final int IMPORTAR_VALORES_PROPIEDADES_INICIO     = 71;
	private final int IMPORTAR_VALORES_PROPIEDADES_FIN    	= 72;
	private final int IMPORTAR_STOCK_DESGLOSE_INICIO    	= 73;
	private final int IMPORTAR_STOCK_DESGLOSE_FIN    	= 74;

	private final int IMPORTAR_VALORES_DESGLOSES_INICIO     = 75;
	private final int IMPORTAR_VALORES_DESGLOSES_FIN    	= 76;

	/**
	 * Values 77 and 78 are not assigned, so this pair starts at 79.
	 */
	private final int IMPORTAR_VALORES_PROPIEDADES_DOCUMENTOS_INICIO     	= 79;
	private final int IMPORTAR_VALORES_PROPIEDADES_DOCUMENTOS_FIN    	= 80;
	
	private final int IMPORTAR_STOCK_ARTICULO_INICIO     	= 81;
	private final int IMPORTAR_STOCK_ARTICULO_FIN    	= 82;

	private final int IMPORTAR_CODIGO_BARRAS_INICIO     	= 83;
	private final int IMPORTAR_CODIGO_BARRAS_FIN    	= 84;
	
	/**
	 * Closing code for the sales tariff stage that opened at 47.
	 */
	private final int IMPORTAR_TARIFASVENTA_FIN   	= 85;

	private final int IMPORTAR_CONTRATOS_INICIO     	= 86;
	private final int 	IMPORTAR_CONTRATOS_FIN    	= 87;
	private final int IMPORTAR_ACCIONES_INICIO     	= 88;
	private final int IMPORTAR_ACCIONES_FIN    	= 89;
	private final int IMPORTAR_CANALESCRM_INICIO     	= 90;
	private final int IMPORTAR_CANALESCRM_FIN    	= 91;
	private final int IMPORTAR_ESTADOSCRM_INICIO     	= 92;
	private final int IMPORTAR_ESTADOSCRM_FIN    	= 93;
	private final int IMPORTAR_DOCSCRM_INICIO     	= 94;
	/**
	 * A document stage can end in a partial FIN at 95 before its full FIN at 96.
	 */
	private final int IMPORTAR_DOCSCRM_PARCIAL_FIN     	= 95;
	private final int IMPORTAR_DOCSCRM_FIN     	= 96;
	private final int IMPORTAR_CONTRATOS_ACCIONES_INICIO     	= 97;

	/**
	 * Starts false, so nothing is flagged for deletion until code sets it.
	 */
	boolean borrarUltimo = false;

	/**
	 * The numbering carries on from 97 without reusing any value declared above.
	 */
	public OnlineImportFragment() {
		// Stage codes declared without an initializer are set here
		IMPORTAR_CONTRATOS_ACCIONES_FIN = 98;
		IMPORTAR_MOVIMIENTOSCARTERA_GENERAL_INICIO = 99;
		IMPORTAR_MOVIMIENTOSCARTERA_GENERAL_FIN = 100;
		// A partial FIN sits below its full FIN here too, with 101 before 102.
		IMPORTAR_DOCSCOBROS_PARCIAL_FIN = 101;
		IMPORTAR_DOCSCOBROS_FIN = 102;
		IMPORTAR_POSIBLESCLIENTES_INICIO = 103;
		IMPORTAR_POSIBLESCLIENTES_FIN = 104;
		IMPORTAR_ACCIONES_POSIBLECLIENTE_INICIO = 105;
		IMPORTAR_ACCIONES_POSIBLECLIENTE_FIN = 106;
		IMPORTAR_IMAGENES_ARTICULOS_INICIO = 107;
		IMPORTAR_IMAGENES_ARTICULOS_FIN = 108;
		IMPORTAR_PRESUPUESTOS_INICIO = 109;
		IMPORTAR_PRESUPUESTOS_FIN = 110;
		IMPORTAR_REFERENCIAS_INICIO = 111;
		IMPORTAR_REFERENCIAS_FIN = 112;
		IMPORTAR_SUBCUENTAS_INICIO = 113;
		IMPORTAR_SUBCUENTAS_FIN = 114;
		IMPORTAR_REPARACIONES_INICIO = 115;
		IMPORTAR_REPARACIONES_FIN = 116;
		IMPORTAR_OBJETOS_REP_INICIO = 117;
		IMPORTAR_OBJETOS_REP_FIN = 118;
		IMPORTAR_TRABAJOS_REP_INICIO = 119;
		IMPORTAR_TRABAJOS_REP_FIN = 120;
		IMPORTAR_ESTADO_REP_INICIO = 121;
		IMPORTAR_ESTADO_REP_FIN = 122;
		IMPORTAR_ITEMMAQUINA_INICIO = 123;
		IMPORTAR_ITEMMAQUINA_REP_FIN = 124;
		IMPORTAR_ORDEN_REPARACION_REP_INICIO = 125;
		IMPORTAR_ORDEN_REPARACION_REP_FIN = 126;
		IMPORTAR_VALORES_PROPIEDADES_ORDEN_REPARACION_INICIO = 127;
		IMPORTAR_VALORES_PROPIEDADES_ORDEN_REPARACION_FIN = 128;
		IMPORTAR_FICHEROS_ARTICULOS_INICIO = 129;
		IMPORTAR_FICHEROS_ARTICULOS_FIN = 130;
		// Article files may also end as not modified, size exceeded, error or empty (131 to 139),
		// and some of these codes are not INICIO or FIN codes.
		IMPORTAR_FICHEROS_ARTICULOS_NO_MODIFICADO = 131;
		IMPORTAR_FICHEROS_ARTICULOS_TAMANO_EXCEDIDO = 132;
		IMPORTAR_IMAGENES_ARTICULOS_NO_MODIFICADO = 133;
		IMPORTAR_IMAGENES_ARTICULOS_TAMANO_EXCEDIDO = 134;
		IMPORTAR_NO_PERMISO_ESCRITURA = 135;
		IMPORTAR_CONTACTOS_INICIO = 136;
		IMPORTAR_CONTACTOS_FIN = 137;
		IMPORTAR_FICHEROS_ARTICULOS_ERROR = 138;
		IMPORTAR_FICHEROS_ARTICULOS_VACIO = 139;
		// SPLIT_FIN codes from 140 to 147 mark the end of a stage that arrives in parts, separate
		// from that stage's INICIO and FIN.
		IMPORTAR_VALORES_PROPIEDADES_SPLIT_FIN = 140;
		IMPORTAR_DESGLOSES_SPLIT_FIN = 141;
		IMPORTAR_VALORES_DESGLOSES_SPLIT_FIN = 142;
		IMPORTAR_STOCK_DESGLOSE_SPLIT_FIN = 143;
		IMPORTAR_CODIGO_BARRAS_SPLIT_FIN = 144;
		IMPORTAR_CLIENTES_SPLIT_FIN = 145;
		IMPORTAR_ARTICULO_SPLIT_FIN = 146;
		IMPORTAR_STOCK_ARTICULO_SPLIT_FIN = 147;
		IMPORTAR_PROPIEDADES_ARTICULOS_INICIO = 148;
		IMPORTAR_PROPIEDADES_ARTICULOS_FIN = 149;
		IMPORTAR_OFERTAS_INICIO = 150;
		IMPORTAR_OFERTAS_SPLIT_FIN = 151;
		IMPORTAR_OFERTAS_FIN = 152;
		IMPORTAR_OFERTAS_DETALLES_INICIO = 153;
		IMPORTAR_OFERTAS_DETALLES_SPLIT_FIN = 154;
		IMPORTAR_OFERTAS_DETALLES_FIN = 155;
		// Values 156 to 159 are skipped, so the article tariff codes start at 160.
		IMPORTAR_TARIFAS_ARTICULO_INICIO = 160;
		IMPORTAR_TARIFAS_ARTICULO_SPLIT_FIN = 161;
		IMPORTAR_TARIFAS_ARTICULO_FIN = 162;
		IMPORTAR_TARIFAS_ARTICULO_DETALLES_INICIO = 163;
		IMPORTAR_TARIFAS_ARTICULO_DETALLES_SPLIT_FIN = 164;
		IMPORTAR_TARIFAS_ARTICULO_DETALLES_FIN = 165;
		// Values 166 to 169 are skipped before this code.
		IMPORTAR_DESGLOSES_NO = 170;
		IMPORTAR_ALBARANES_SPLIT_FIN = 171;
		IMPORTAR_FABRICACION_INICIO = 172;
		IMPORTAR_FABRICACION_FIN = 173;
		IMPORTAR_PROCESOS_FABRICACION_INICIO = 174;
		IMPORTAR_PROCESOS_FABRICACION_FIN = 175;
		IMPORTAR_PARTE_FABRICACION_INICIO = 176;
		IMPORTAR_PARTE_FABRICACION_FIN = 177;
		IMPORTAR_VALORES_PROPIEDADES_PARTE_FABRICACION_INICIO = 178;
		IMPORTAR_VALORES_PROPIEDADES_PARTE_FABRICACION_FIN = 179;
		IMPORTAR_FORMULAS_FABRICACION_INICIO = 180;
		IMPORTAR_FORMULAS_FABRICACION_FIN = 181;
		IMPORTAR_ITEMMAQUINA_FAB_FIN = 182;
		// Document files (183 to 188) and repair order files (189 to 194) use the same set of
		// outcomes as article files.
		IMPORTAR_FICHEROS_DOCUMENTOS_INICIO = 183;
		IMPORTAR_FICHEROS_DOCUMENTOS_FIN = 184;
		IMPORTAR_FICHEROS_DOCUMENTOS_NO_MODIFICADO = 185;
		IMPORTAR_FICHEROS_DOCUMENTOS_TAMANO_EXCEDIDO = 186;
		IMPORTAR_FICHEROS_DOCUMENTOS_ERROR = 187;
		IMPORTAR_FICHEROS_DOCUMENTOS_VACIO = 188;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_INICIO = 189;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_FIN = 190;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_NO_MODIFICADO = 191;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_TAMANO_EXCEDIDO = 192;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_ERROR = 193;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_VACIO = 194;
		// The OK outcomes for article, document and repair order files come after every other file
		// code.
		IMPORTAR_FICHEROS_ARTICULOS_OK = 195;
		IMPORTAR_FICHEROS_DOCUMENTOS_OK = 196;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_OK = 197;
		IMPORTAR_ORDEN_REPARACION_REP_SPLIT_FIN = 198;
		// Each new fragment starts with this flag false.
		bDatosExportar = false;
	}

}
