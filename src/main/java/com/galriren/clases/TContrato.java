/*
 * Holds a contract with its customer, seller, two operators, dates, payment method and lines, and
 * fills it from a TJSONObject. contratoFromJSONObject sets only the keys present. For the customer
 * it first asks DSCliente whether the customer exists and calls getClienteFromERP when it does
 * not, then stores just the code. The seller, the operators and the payment method likewise get
 * only their codes. A lines array, when present, replaces the current list, and each element is
 * parsed by TLineaContrato.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSCliente;

import java.util.ArrayList;
import java.util.Date;

public class TContrato {
	int contrato_ = 0;
	String tipo_ = "";
	String tipo = "";
	TCliente Cliente = new TCliente();
	TVendedor Vendedor = new TVendedor();
	TVendedor Operador1 = new TVendedor();
	TVendedor Operador2 = new TVendedor();
	/**
	 * Both dates start as the moment the object is created. A contract whose JSON has no
	 * fecha_baja keeps that creation time as its end date.
	 */
	Date fecha_alta = new Date();
	Date fecha_baja = new Date();
	TFormaPago FormaPago = new TFormaPago();
	String observaciones = "";
	ArrayList<TLineaContrato> lineas = new ArrayList<TLineaContrato>(); 
	
	public void contratoFromJSONObject(TJSONObject JSONContrato) throws Exception {
		try {
			if (JSONContrato.get("contrato_") != null) {
				// The value passes through Double, so "15.0" gives 15 and any fractional part is
				// dropped.
				setContrato_(Double.valueOf(JSONContrato.get("contrato_").value.toString()).intValue());
			}
			// tipo_ is the type's code and tipo its description, each under its own key.
			if (JSONContrato.get("tipo_") != null) {
				setTipo_(JSONContrato.getString("tipo_"));
			}
			if (JSONContrato.get("tipo") != null) {
				setTipo(JSONContrato.getString("tipo"));
			}
			if (JSONContrato.get("cliente_") != null) {
				DSCliente dsCliente = new DSCliente();
				int cliente_ = Double.valueOf(JSONContrato.get("cliente_").value.toString()).intValue();
				//Antes de cargar el cliente compruebo si existe en la BD. Si no existe lo descargo de ERP
				if (!dsCliente.existeCliente(cliente_)) {
					// Parsing can call getClienteFromERP before the customer code is stored. If
					// that call throws, the catch rethrows and the code is not set.
					dsCliente.getClienteFromERP(cliente_);
				}
				
				this.getCliente().setCliente_(cliente_);
			}
			if (JSONContrato.get("vendedor_") != null) {
				// Seller and operator codes are kept as strings through value.toString(), unlike
				// the int codes for the customer and the payment method.
				this.getVendedor().setVendedor_(JSONContrato.get("vendedor_").value.toString());
			}
			if (JSONContrato.get("operador1_") != null) {
				this.getOperador1().setVendedor_(JSONContrato.get("operador1_").value.toString());
			}
			if (JSONContrato.get("operador2_") != null) {
				this.getOperador2().setVendedor_(JSONContrato.get("operador2_").value.toString());
			}
			if (JSONContrato.get("fecha_alta") != null) {
				// Dates are parsed with the shared ERPMobile.datetimeFormat. Text in another
				// format throws ParseException, which is rethrown, and fields set earlier in this
				// call keep their new values.
				setFecha_alta(ERPMobile.datetimeFormat.parse(JSONContrato.getString("fecha_alta")));				
			}
			if (JSONContrato.get("fecha_baja") != null) {
				setFecha_baja(ERPMobile.datetimeFormat.parse(JSONContrato.getString("fecha_baja")));				
			}
			if (JSONContrato.get("formapago_") != null) {
				this.getFormaPago().setFormapago_(Double.valueOf(JSONContrato.get("formapago_").value.toString()).intValue());
			}
			if (JSONContrato.get("observaciones") != null) {
				setObservaciones(JSONContrato.getString("observaciones"));
			}
			if (JSONContrato.get("lineas_contrato") != null) {
				// The list is cleared only when the key is present, so an absent key keeps the
				// existing lines.
				lineas.clear();
				TJSONArray JSONLineas = JSONContrato.getJSONArray("lineas_contrato");
				// If one line fails to parse, the lines already added stay in the list when the
				// exception is rethrown.
				for (int i = 0; i <JSONLineas.size(); i++) {
					TLineaContrato LineaContrato = new TLineaContrato();
					TJSONObject JSONLinea = JSONLineas.getAsJsonObject(i);
					LineaContrato.lineaContratoFromJSONObject(JSONLinea);
					lineas.add(LineaContrato);
				}
			}
		} catch (Exception e) {
			// The rethrow keeps only the message and drops the original exception type.
			throw new Exception(e.getMessage());
		}
	}	
	
	//Getter y Setter
	public int getContrato_() {
		return contrato_;
	}
	public void setContrato_(int contrato_) {
		this.contrato_ = contrato_;
	}

	public String getTipo_() {
		return tipo_;
	}
	public void setTipo_(String tipo_) {
		this.tipo_ = tipo_;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public TCliente getCliente() {
		return Cliente;
	}
	public void setCliente(TCliente cliente) {
		Cliente = cliente;
	}
	public TVendedor getVendedor() {
		return Vendedor;
	}
	public void setVendedor(TVendedor vendedor) {
		Vendedor = vendedor;
	}
	public TVendedor getOperador1() {
		return Operador1;
	}
	public void setOperador1(TVendedor operador1) {
		Operador1 = operador1;
	}
	public TVendedor getOperador2() {
		return Operador2;
	}
	public void setOperador2(TVendedor operador2) {
		Operador2 = operador2;
	}
	public Date getFecha_alta() {
		return fecha_alta;
	}
	public void setFecha_alta(Date fecha_alta) {
		this.fecha_alta = fecha_alta;
	}
	public Date getFecha_baja() {
		return fecha_baja;
	}
	public void setFecha_baja(Date fecha_baja) {
		this.fecha_baja = fecha_baja;
	}
	public TFormaPago getFormaPago() {
		return FormaPago;
	}
	public void setFormaPago(TFormaPago formaPago) {
		FormaPago = formaPago;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	public ArrayList<TLineaContrato> getLineas() {
		return lineas;
	}
	/**
	 * The given list itself is stored, so later changes the caller makes to it are also seen
	 * through getLineas.
	 */
	public void setLineas(ArrayList<TLineaContrato> lineas) {
		this.lineas = lineas;
	}
}
