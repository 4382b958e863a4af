package de.brirotra.jdbc.adabasd.packet;

/**
 * Extends RTEException, so handlers written for RTEException also catch this narrower case.
 */
public class RTEWrongPacketException extends RTEException {

    //
    // Constructs an <code>RTEWrongPacketException</code> with no detail message.
    //
    public RTEWrongPacketException() {
	super();
    }

    //
    // Constructs an <code>RTEWrongPacketException</code> with the 
    // specified detail message.
    // @param s the detail message
    //
    public RTEWrongPacketException(String s) {
	super(s);
    }

}
