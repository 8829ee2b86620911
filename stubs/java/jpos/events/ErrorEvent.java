// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the event of an error in the device or in an asynchronous output.
package jpos.events;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
	private final int errorCode, errorCodeExtended;

	/**
	 * errorLocus and errorResponse are dropped; JavaPOS's ErrorEvent keeps both, with getters.
	 */
	public ErrorEvent(Object source, int errorCode, int errorCodeExtended, int errorLocus, int errorResponse) {
		super(source);
		this.errorCode = errorCode;
		this.errorCodeExtended = errorCodeExtended;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getErrorCodeExtended() {
		return errorCodeExtended;
	}
}
