// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the exception its POSPrinter calls throw.
package jpos;

public class JposException extends Exception {
	/**
	 * Only a description here; JavaPOS's JposException also carries an error code.
	 */
	public JposException(String description) {
		super(description);
	}
}
