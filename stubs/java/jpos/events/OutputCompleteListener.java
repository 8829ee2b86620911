// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the listener of OutputCompleteEvent.
package jpos.events;

import java.util.EventListener;

public interface OutputCompleteListener extends EventListener {
	void outputCompleteOccurred(OutputCompleteEvent event);
}
