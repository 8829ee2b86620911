package com.galriren;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSVendedor;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Empieza detrás de la licencia: abre la base de datos de empresa y la sesión del vendedor con las
 * mismas llamadas que Login hace tras sus comprobaciones. La contraseña la pone la prueba.
 */
public final class SesionPrueba {

	public static final String BD = "EMPRESA_PRUEBA";
	public static final String VENDEDOR = "V1";
	public static final String LOGIN = "prueba";
	public static final String PASS = "clave-prueba";

	private SesionPrueba() {
	}

	/** Sesión en BD con un vendedor con todos los permisos. */
	public static TVendedor abrir() {
		// 0xFFFF turns on the low 16 bits of every permission field.
		return abrir(BD, 0xFFFF);
	}

	/** Sesión en bd con un vendedor cuyos bits de permiso (particulos, pclientes, pcerm ...) son permisos. */
	public static TVendedor abrir(String bd, int permisos) {
		// FileProvider guarda en una variable estática las carpetas de la primera prueba que lo usó;
		// cada prueba tiene las suyas
		try {
			// Reflection on FileProvider's private field; if the field is missing, the test fails
			// with IllegalStateException.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ERPMobile.bd = bd;
		ERPMobile.openDBWrite();
		DSVendedor dsVendedor = new DSVendedor();
		// The seller is created only if missing. A later call on the same database keeps the first
		// call's permissions and ignores the new ones.
		if (!dsVendedor.existeVendedor(VENDEDOR)) {
			TVendedor v = new TVendedor(VENDEDOR);
			v.setNombre("Vendedor de prueba");
			v.setLogin(LOGIN);
			v.setPass(PASS);
			v.setParticulos(permisos); v.setPcostes(permisos); v.setPclientes(permisos);
			v.setPdocsventa(permisos); v.setPdocsstock(permisos); v.setPvencimientos(permisos);
			v.setPtarifascliente(permisos); v.setPlineasnegativas(permisos); v.setPcuotas(permisos);
			v.setPcerm(permisos); v.setPacc_all(permisos); v.setPacc_dpto(permisos); v.setPacc(permisos);
			v.setPacc_validar(permisos); v.setPrep_orden(permisos); v.setPrep_trabajo(permisos);
			v.setPrep_objeto(permisos); v.setPpresupuesto(permisos); v.setPpedido(permisos);
			v.setPalbaran(permisos); v.setPfactura(permisos); v.setPtransferencia(permisos);
			v.setPinventario(permisos); v.setPfabricacion(permisos); v.setPproceso(permisos);
			v.setPfichero(permisos); v.setPupdates(permisos); v.setPvendedores(permisos);
			dsVendedor.saveVendedor(v);
		}
		// Logs in with the same login and password stored above, so the session goes through the
		// same login check as the app.
		ERPMobile.vendedor = new DSVendedor().hacerLoginSQLite(LOGIN, PASS);
		// Called once the seller is set in ERPMobile.vendedor.
		ERPMobile.InitBDConfigs();
		return ERPMobile.vendedor;
	}

	/** Cierra la sesión y la base de datos (en @After). */
	public static void cerrar() {
		// Session first, then the database, then its helper and name, so the next test starts with
		// nothing open.
		ERPMobile.vendedor = null;
		ERPMobile.closeDB();
		ERPMobile.DBHelper = null;
		ERPMobile.bd = null;
	}
}
