package de.brirotra.jdbc.adabasd.packet;

/**
 * class for errors of the RTE layer
 */
public class RTEError extends RTEException {

        /** Constructs an <code>RTEError</code> with no detail message.
         */
    public RTEError() {
	// Extends RTEException, so any handler for RTEException also catches this error.
	super();
    }
        /** Constructs an <code>RTEError</code> with the specified detail message.
         * @param s the detail message
         */
    public RTEError(String s) {
	super(s);
    }
}
