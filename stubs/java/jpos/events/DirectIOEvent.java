// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the event of a device-specific notice (the stand-in printer sends none).
package jpos.events;

import java.util.EventObject;

public class DirectIOEvent extends EventObject {
	/**
	 * JavaPOS's DirectIOEvent also takes an event number, data and an object, with getters.
	 */
	public DirectIOEvent(Object source) {
		super(source);
	}
}
