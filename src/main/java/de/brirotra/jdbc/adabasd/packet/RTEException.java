package de.brirotra.jdbc.adabasd.packet;

/**
 * class for exceptions of the RTE layer
 */
public class RTEException extends java.lang.Exception {

        /** Constructs an <code>RTEException</code> with no detail message.
         */
    public RTEException() {
	// A checked exception, so callers of Header.put and Header.get must catch or declare it.
	super();
    }
        /** Constructs an <code>RTEException</code> with the specified detail message.
         * @param s the detail message
         */
    public RTEException(String s) {
	super(s);
    }
}
