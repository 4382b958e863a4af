package de.brirotra.jdbc.adabasd.server;

import java.sql.SQLException;

/**
 * Exception to indicate that a column with the given name was not found.
 */
public class ASQLColumnNotFoundException extends SQLException {
	/**
	 * Lets callers tell a missing column apart from other SQLExceptions.
	 */
	public ASQLColumnNotFoundException( String colname) {
		super( "Column '" + colname + "' not found");
	}
}
