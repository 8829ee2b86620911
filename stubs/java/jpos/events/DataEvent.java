// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the event of input data from a device (a printer sends none here).
package jpos.events;

import java.util.EventObject;

public class DataEvent extends EventObject {
	/**
	 * The library's DataEvent also takes a status, with a getter.
	 */
	public DataEvent(Object source) {
		super(source);
	}
}
