/*
 * Holds a single flag telling whether the page just loaded is the last one.
 */
package com.galriren.utils;

// paginador de informacion
public class Paginador {

	public boolean esUltimaPagina; 

	public Paginador(boolean value){  
		esUltimaPagina = value;		
	}
}
