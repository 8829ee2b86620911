// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the listener of DataEvent.
package jpos.events;

import java.util.EventListener;

public interface DataListener extends EventListener {
	void dataOccurred(DataEvent event);
}
