// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the listener of ErrorEvent.
package jpos.events;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
	void errorOccurred(ErrorEvent event);
}
