// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the event of a change in the device's status (2004: off line).
package jpos.events;

import java.util.EventObject;

public class StatusUpdateEvent extends EventObject {
	private final int status;

	public StatusUpdateEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
