/*
 * Writes timestamped diagnostic lines and hex dumps to one shared PrintStream that the static
 * initializer picks once. It uses a log file named by the system property
 * de.brirotra.jdbc.adabasd.log, standard output when that property is "-", and otherwise the JDBC
 * DriverManager log stream. Every output method checks the stream for null first, so logging is
 * silently off when no stream is available. Callers either write a whole line with println or
 * printLog, or build one from printStart, print and printEOL.
 */
package de.brirotra.jdbc.adabasd.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug {

    static final boolean debuggingEnabled = true;
    static PrintStream outStream = null;
    /**
     * Gives a two-digit year, month and day, a slash, the time, a literal apostrophe (from the
     * doubled quote), milliseconds and a trailing space; one static instance serves every caller.
     */
    static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd/HH:mm:ss''SSS ");

    static {
	String logfile = System.getProperty("de.brirotra.jdbc.adabasd.log");

	if (logfile != null) {         
	    if (logfile.equals("-"))             
		outStream = System.out;
	    else {             
		try {
		    // The named file is opened for writing from its start, so an existing log of that name
		    // is overwritten; if it cannot be opened the stream stays null and logging is off.
		    outStream = new PrintStream(new FileOutputStream(logfile));
		} 
		catch (IOException e) {	
		    outStream = null;
		} 
	    }
	}
	else {
	    // This runs only when the property is absent; the DriverManager stream may itself be null,
	    // which likewise leaves logging off.
	    outStream = DriverManager.getLogStream();
	}		     
    }

    public final static boolean outStreamDefined() {
	if (outStream == null) {
	    return false;
	} else {
	    return true;
	}
    }
    
    public final static void println(Object obj, String msg) {
	String out;

	if (obj == null) {
	    out = dateFormatter.format(new Date());
	    if (outStream != null) {
		outStream.print(out);
	    }	    
	}
	else {
	    // With an object, the prefix also gets the object's runtime class name; since the
	    // timestamp already ends in a space, two spaces come before the name.
	    out = dateFormatter.format(new Date()) + " " + obj.getClass().getName() + ": ";
	    if (outStream != null) {
		outStream.print(out);
	    }
	}
	if (outStream != null) {
	    outStream.print(msg);
	}
	if (outStream != null) {
	    outStream.print("\n");
	}
	if (outStream != null) {
	    outStream.flush();
	}
    }

    public final static void oldprintln(String msg) {
	String out;

	out = dateFormatter.format(new Date());
	if (outStream != null) {
	    outStream.print(out);
	}
	if (outStream != null) {
	    outStream.print(msg);
	}
	if (outStream != null) {
	    outStream.print("\n");
	}
	if (outStream != null) {
	    outStream.flush();
	}
    }

    /**
     * Unlike println, this prefixes the text with "SQL: " and writes no timestamp.
     */
    public final static void printLog(String msg) {
	if (outStream == null) {
	    return;
	}
	
	if (outStream != null) {
	    outStream.print("SQL: ");
	}
	msg = msg + "\n";
	if (outStream != null) {
	    outStream.print(msg);
	}

	if (outStream != null) {
	    outStream.flush();
	}

	return;
    }

    
    public final static void oldprintln(byte buf[]) {
	println(null, buf, buf.length > 512 ? 512 : buf.length);
    }
    

    public final static void println(Object obj, byte buf[]) {
	println(obj, buf, buf.length > 512 ? 512 : buf.length);
    }
    

    public final static void oldprintln(byte buf[], int len) {
	println(null, buf, len);
    }
    

    /**
     * len must not exceed buf.length, or both loops index past the array.
     */
    public final static void println(Object obj, byte buf[], int len) {
	String out;

	if (obj == null) {
	    out = dateFormatter.format(new Date());
	    if (outStream != null) {
		outStream.print(out);
	    }	    
	} else {
	    out = dateFormatter.format(new Date()) + " " + obj.getClass().getName() + ": ";
	    if (outStream != null) {
		outStream.print(out);
	    }
	}
	if (outStream != null) {
	    outStream.print("\n");
	}
	if (outStream != null) {
	    outStream.flush();
	}
	if (outStream != null) {
	    outStream.print("Data   [");
	}
	for (int i = 0; i < len; i++) {
	    // Integer.toHexString gives a single digit when the high nibble is zero, so a zero is put
	    // in front: byte 0x0A prints as 0a, and byte -1 (0xFF) prints as ff; after every 20th
	    // byte, a newline and eight spaces line up with the width of "Data   [".
	    out = ((0 == (buf[i] & 0xF0)) ? "0" : "") + Integer.toHexString(buf[i] & 0xFF)	+ ((1 + i) % 20 == 0 ? "\n        " : " ");
	    if (outStream != null) {
		outStream.print(out);
	    }
	}
	if (outStream != null) {
	    outStream.print("\n");
	}
	if (outStream != null) {
	    outStream.flush();
	}
	if (outStream != null) {
	    outStream.print("        ");
	}
	for (int i = 0; i < len; i++) {
	    // This second row repeats the bytes as characters, showing letters and digits as
	    // themselves and anything else as a dot; two spaces after each keep it under its
	    // three-character hex column.
	    out = String.valueOf(Character.isLetterOrDigit((char) buf[i]) ? (char) buf[i] : '.');
	    if (outStream != null) {
		outStream.print(out);
	    }
	    out =  ((1 + i) % 20 == 0 ? "\n        " : "  ");
	    if (outStream != null) {
		outStream.print(out);
	    }
	}
	if (outStream != null) {
	    outStream.print("\n");
	}
	if (outStream != null) {
	    outStream.flush();
	}
    }
    

    public static void print( String out ) {
	if (outStream == null) {
	    return;
 	}
	
	outStream.print( out );
    }

    public static void flush() {
	if (outStream == null) {
	    return;
 	}

	outStream.flush();
    }

    
    public static void printStart() {
	String out1 = dateFormatter.format(new Date());
	if (outStream != null) {
	    outStream.print( out1 );
	}
    }

    public static void printStart( Object printer_obj ) {
	String out1;
	if (printer_obj == null) {
	    out1 = dateFormatter.format(new Date());
	    if (outStream != null) {
		outStream.print( out1 );
	    }
	    return;
	}
	out1 = dateFormatter.format(new Date()) + " " + printer_obj.getClass().getName() + ": ";
	if (outStream != null) {
	    outStream.print( out1 );
	}
    }



    public static void printEOL() {
	if (outStream != null) {
	    outStream.print( "\n" );
	}
	if (outStream != null) {
	    outStream.flush();
	}
    }
}
