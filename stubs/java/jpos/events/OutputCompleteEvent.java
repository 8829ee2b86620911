// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the event that an asynchronous output has been printed.
package jpos.events;

import java.util.EventObject;

public class OutputCompleteEvent extends EventObject {
	/**
	 * JavaPOS's OutputCompleteEvent also takes the output ID, with a getter.
	 */
	public OutputCompleteEvent(Object source) {
		super(source);
	}
}
