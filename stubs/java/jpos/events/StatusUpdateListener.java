// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the listener of StatusUpdateEvent.
package jpos.events;

import java.util.EventListener;

public interface StatusUpdateListener extends EventListener {
	void statusUpdateOccurred(StatusUpdateEvent event);
}
