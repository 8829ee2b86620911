// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the listener of DirectIOEvent.
package jpos.events;

import java.util.EventListener;

public interface DirectIOListener extends EventListener {
	void directIOOccurred(DirectIOEvent event);
}
