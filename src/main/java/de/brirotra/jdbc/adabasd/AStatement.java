package de.brirotra.jdbc.adabasd;

import de.brirotra.jdbc.adabasd.packet.DataPkt;
import de.brirotra.jdbc.adabasd.packet.Packet;
import de.brirotra.jdbc.adabasd.server.AResultServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.StringTokenizer;

/**
 * Statement without parsing: each call sends the expanded SQL text directly. Warnings are chained
 * per execution, and cursor names are generated from a counter shared by all statements.
 */
public class AStatement 
implements Statement {
	String			lastCursorname;
	boolean			setCursorNameCalled = false;
	AConnection		currentCon;
	AResultSet		currentResultSet;
	int				rowCount;
	int				maxFieldSize;
	int				maxRows;
	boolean			doEscapeProcessing;
	static int		cursorCounter;
	SQLWarning		warnings;
	static final boolean DEBUG = false;

	public AStatement(AConnection aConnection) throws SQLException{
		currentCon = aConnection;
	}

/* JDBC-Methoden */
	/**
	* Execute a SQL statement that returns a single ResultSet
	*
	* @param sql typically this is a static SQL SELECT statement
	* @return a ResulSet that contains the data produced by the
	* query; never null
	* @exception SQLException if a database access error occurs
	*/
	public ResultSet executeQuery(String sql) throws SQLException {
		clearWarnings();
		if (currentResultSet != null) currentResultSet.close();

		try {
			byte[] cursorName = null;
			boolean setCursorName = false;
			String stmt;
			// Cursor name and expanded text are taken together, so they come from the same state.
			synchronized (this) {
				stmt = expandStmt(sql, false);
				if (lastCursorname != null) {
					cursorName = lastCursorname.getBytes();
					setCursorName = true;
				}
			}
			DataPkt pkt = currentCon.server.sendQueryRequest(DataPkt.ADBSINFO, stmt);
			rowCount = getRowCount(pkt);
			appendWarnings(pkt.getWarnings());
			AResultServer rs = new AResultServer(currentCon.server, pkt, 
													cursorName, 
													null, 
													setCursorName);
			currentResultSet = new AResultSet(rs, maxFieldSize);
		} catch(SQLException e) {
			// Code 100 yields an empty result set instead of an exception.
			if(e.getErrorCode() == 100) {
				// No rows retrieved
				currentResultSet = new AResultSet();
			} else if (e.getErrorCode() == -5) {
				throw new SQLException("Wrong Method: Use executeUpdate");
			} else throw e;
		}

		return currentResultSet;
	}

	/**
	* Execute a SQL INSERT, UPDATE or DELETE statement. In addition
	* SQL statements tha return nothing, such as SQL DDL statements 
	* can be executed.
	*
	* @param sql a SQL statement
	* @return either the row count for INSERT, UPDATE or DELETE or 0
	* for SQL statements that return nothing
	* @exception SQLException if a database access error occurs
	*/
	public int executeUpdate(String sql) throws SQLException {
		clearWarnings();
		// Auto-commit is requested through the mode value; this path issues no separate commit.
		short autCommitMode = (currentCon.getAutoCommit()) ? DataPkt.ADBSCOMMIT : DataPkt.ADBS;
		DataPkt pkt = currentCon.server.sendQueryRequest(	autCommitMode,
															expandStmt(sql, false)
														);
		rowCount = getRowCount(pkt);
		return rowCount;
	}

	/**
	* In many cases, it is desirable to immediately release a
	* Statements DBMS resources instead of waiting for this to happen 
	* when it is automatically closed; the close method provides this
	* immediate release.
	*
	* <P>When a Statements close method is called,
	* any ResultSet it produced is closed also.
	*
	* @exception SQLException if a database access error occurs
	*/
	public void close() throws SQLException{
		if (currentResultSet != null) {
			currentResultSet.close();
		}
		// After close the statement cannot be used again; any further server call fails on the
		// null connection.
		currentCon = null;
		currentResultSet = null;
	}

	/**
	* The maxFieldSize limit (in bytes) is set to limit the size
	* of data that can be returned for any column value; it only
	* applies to BINARY, VARBINARY, LONGVARBINARY, CHAR, 
	* VARCHAR and LONGVARCHAR fields. If the limit is exceeded,
	* the excess data is silently discarded.
	*
	* @return the current max column size limit; zero means unlimited 
	* @exception SQLException if a database access error occurs
	*/
	public int getMaxFieldSize() throws SQLException{
		return maxFieldSize;
	}

	/**
	* The maxFieldSize limit (in bytes) is set to limit the size
	* of data that can be returned for any column value; it only
	* applies to BINARY, VARBINARY, LONGVARBINARY, CHAR, VARCHAR
	* and LONGVARCHAR fields. If the limit is exceeded, the excess
	* data is silently discarded. For maximum portability use
	*values greater than 256.
	*
	* @param max the new max column size limit; zero means unlimited 
	* @exception SQLException if a database access error occurs
	*/
	public void setMaxFieldSize(int max) throws SQLException{
		maxFieldSize = max;
	}

	/**
	* Row limits are not supported, so no limit is ever set.
	*
	* @return the current max row limit; zero means unlimited 
	* @exception SQLException if a database access error occurs
	*/
	public int getMaxRows() throws SQLException{
		return maxRows;
	}

	/**
	* Row limits are not supported; the given value is ignored.
	*
	* @param max the requested max rows limit
	* @exception SQLException if a database access error occurs
	*/
	public void setMaxRows(int max) throws SQLException{
    	// Will be ignored
	}

	/** 
	* Stores the escape processing flag. No escape substitution is
	* done by this statement.
	*
	* @param enable true to enable escape processing; false to disable it.
	* @exception SQLException if a database access error occurs
	*/
	public void setEscapeProcessing(boolean enable) throws SQLException{
		doEscapeProcessing = enable;
	}

	/**
	* Query timeouts are not supported.
	*
	* @return always zero, meaning unlimited 
	* @exception SQLException if a database access error occurs
	*/
	public int getQueryTimeout() throws SQLException{
		return 0; // No limit
	}

	/**
	* Query timeouts are not supported; the given value is ignored.
	*
	* @param seconds the requested query timeout limit
	* @exception SQLException if a database access error occurs
	*/
	public void setQueryTimeout(int seconds) throws SQLException{
    	// Ignored
	}

	/**
	* Cancelling a running statement is not supported.
	*
	* @exception SQLException always
	*/
	public void cancel() throws SQLException{
		throw new SQLException("Not implemented");
	}

	/**
	* The first warning reported by calls on this Statement is
	* returned. A Statements execution methods clear all the
	* warnings for that Statement, thus a call to getWarning
	* will return null until new warnings are reported for
	* the Statement.
	*
	* <P><B>Note:</B> Subsequent warnings will be chained to this
	* SQLWarning.
	*
	* @return the first SQLWarning or null
	* @exception SQLException if a database access error occurs
	*/
	public SQLWarning getWarnings() throws SQLException{
		return warnings;
	}

	/**
	 * Reached from execution paths, so warnings reflect only the latest execution.
	 */
	public void clearWarnings() throws SQLException{
		warnings = null;
	}

	void appendWarnings(SQLWarning warn) {
		// Append warnings
		if(warn == null) {
			return;
		}
		if(warnings == null)  {
			// first warnings
			warnings = warn;
		} else {
			SQLWarning last = warnings;
			// Walks to the end of the chain so earlier warnings keep their order and new ones
			// follow.
			while(last.getNextWarning() != null) {
				last = last.getNextWarning();
			}
			last.setNextWarning(warn);
		}
	}

	public void setCursorName(String name) throws SQLException {
		// Save name for next cursor
		if(name != null) {
			// Surrounding blanks are removed; an empty result is later treated as having no name.
			lastCursorname = name.trim();
		} else {
			lastCursorname = null;
		}
		// Set even for null, which stops automatic naming from then on.
		setCursorNameCalled = true;
	}

	/**
	 ** Execute any kind of SQL statement.
	 ** Some prepared statements return multiple results; the execute
	 ** method handles these complex statements as well as the simpler
	 ** form of statements handled by executeQuery and executeUpdate
	 * @see #executeQuery
	 * @see #executeUpdate
	 * @see #getResultSet
	 * @see #getUpdateCount
	 * @see #getMoreResults
	 *
	 * @param sql any SQL statement
	 * @return true if the next result is a ResultSet; false if it is
	 * an update count or there are no more results
	 * @exception SQLException if a database access error occurs
	 */
	public boolean execute(String sql) throws SQLException {
		StringTokenizer token = new StringTokenizer(sql);
		// A blank SQL string makes nextToken throw NoSuchElementException; only a leading SELECT
		// word counts as a query.
		String first = token.nextToken();
		if(first.equalsIgnoreCase("SELECT")) {
			executeQuery(sql);
			return true;
		} else {
			executeUpdate(sql);
			return false;
		}
	}

	/**
	 * getResultSet returns the result set of the last query.
	 * @see #execute
	 *
	 * @return the current result set or null
	 * @exception SQLException if a database access error occurs
	 */
	public ResultSet getResultSet() throws SQLException{
		return currentResultSet;
	}

	/**
	 * getUpdateCount returns the row count of the last executed
	 * statement; -1 after getMoreResults.
	 *
	 * @see #execute
	 *
	 * @return the current row count
	 */
	public int getUpdateCount() throws SQLException {
		return rowCount;
	}

	/**
	 * There are never more results; the update count is reset to -1.
	 *
	 * @see #execute
	 *
	 * @return always false
	 */
	public boolean getMoreResults() throws SQLException {
		// -1 means no further update count is available.
		rowCount = -1;
		return false;
	}


	/** Private Methoden **/
	String replaceCR(String s) {
		// Replaces CR, LF and tab with spaces outside single-quoted literals; the length never
		// changes. Example: a\n'x\ny' becomes a 'x\ny'. A doubled quote toggles twice, so text
		// mode stays in step.
		StringBuffer sb = new StringBuffer(s);
		boolean textmode = false;
		for(int i = 0, len = sb.length(); i < len; i++) {
			char currentChar = sb.charAt(i);
			switch(currentChar) {
				case '\r':
				case '\n':
				case '\t':
					if (!textmode) {
						sb.setCharAt(i, ' ');
					}
					break;
				case '\'':
					textmode = !textmode;
					break;
			} // switch
		}
		return sb.toString();
	}

	String expandStmt(String sql, boolean parse) {
		sql = replaceCR(sql);		
		boolean isQuery = false;
		boolean prefixExists = false;
		// An empty string makes charAt throw StringIndexOutOfBoundsException. replaceCR has
		// already turned a leading newline or tab into a space, so it reaches the space case.
		switch(sql.charAt(0)) {
			case 's' :
			case 'S' :
				// The exact-case checks avoid the uppercase copy for the common spellings.
				prefixExists = sql.startsWith("select") 
					|| sql.startsWith("SELECT")
					|| sql.toUpperCase().startsWith("SELECT");
				isQuery = prefixExists;
				break;
			case ' ' :
				isQuery = sql.toUpperCase().trim().startsWith("SELECT");
		}//switch
		if (isQuery) {
			// Called even when parsing, so a fresh name is ready for the later execute.
			String cursorName = getNewCursorName();
			if (parse) {
				// The cursor is named JDBC_DUMMY only for parsing; execution supplies the real
				// name separately.
				return "PARSE DECLARE JDBC_DUMMY CURSOR FOR " + sql;
			} else if (cursorName.length() > 0) {
				return "DECLARE " + cursorName + " CURSOR FOR " + sql;
			}
		}
		return sql;
	}
    
	String getNewCursorName() {

		// Names count up across all statements because cursorCounter is static, e.g. JDBC1, JDBC2.
		if (!setCursorNameCalled) {
			// No cursor explicitly set by user
			// => automatic generation
			synchronized (AStatement.class) {
				lastCursorname = "JDBC" + ++cursorCounter;
			}
		}
		return lastCursorname;
	}

	int getRowCount(DataPkt pkt) {
		// Returns 0 when no part 2 is present or its first byte is not 1.
		if(pkt.part2_length > 0) {
			Packet p2 = new Packet(pkt.varPart2, pkt.part2_length);
			if(p2.getByte(0) == 1) {
				// row count is sent as a number string
				return Integer.parseInt(p2.getVDN(1, 10, 18, 0).trim());
			}
		}
		return 0;
	}

	public void setFetchDirection(int direction) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setFetchSize(int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getResultSetConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getResultSetType() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void addBatch(String sql) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void clearBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Connection getConnection() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean getMoreResults(int current) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int executeUpdate(String sql, int columnIndexes[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int executeUpdate(String sql, String columnNames[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean execute(String sql, int columnIndexes[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean execute(String sql, String columnNames[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isClosed() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setPoolable(boolean poolable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isPoolable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isCloseOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}// AStatement
