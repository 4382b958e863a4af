package de.brirotra.jdbc.adabasd;

import de.brirotra.jdbc.adabasd.debug.Debug;
import de.brirotra.jdbc.adabasd.packet.DataPkt;
import de.brirotra.jdbc.adabasd.packet.Packet;
import de.brirotra.jdbc.adabasd.packet.RTEException;
import de.brirotra.jdbc.adabasd.server.AInputServer;
import de.brirotra.jdbc.adabasd.server.AResultServer;
import de.brirotra.jdbc.adabasd.server.FieldInfo;
import de.brirotra.jdbc.adabasd.server.PreparedStatementInfo;
import de.brirotra.jdbc.adabasd.server.ShortFieldInfo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Wraps one statement parsed on the server: a 12-byte parse ID plus the parameter field
 * descriptions. When preparedInfo is non-null, both are cached there and the parse ID stays on the
 * server after close; otherwise close drops it.
 */
public class APreparedStatement extends AStatement implements PreparedStatement {
    String 	    		currentSQLString;
    byte[]			parseId;
    boolean			isStoredProcCall = false;
    boolean			isSelectForUpdate;
    Vector		       	shortFieldInfos;
    AInputServer		inputServer;
    PreparedStatementInfo preparedInfo;

    public APreparedStatement(AConnection con, String sql, PreparedStatementInfo _preparedInfo) throws SQLException {
        super(con);
        clearWarnings();
        currentSQLString = sql;
        preparedInfo = _preparedInfo;
        // Reuses the cache only when both parse ID and field infos are present. A half-filled
        // cache falls through to a fresh parse.
        if(preparedInfo != null
           && preparedInfo.getParseId() != null && preparedInfo.getShortFieldInfos() != null) {
    	    if(Debug.outStreamDefined()) {
    		Debug.printLog("(cached) " + sql);
    	    }
    	    // Get it from cache
    	    shortFieldInfos = preparedInfo.getShortFieldInfos();
    	    parseId = preparedInfo.getParseId();
    	    isStoredProcCall = parseId[10] == (byte)'<';
    	    // The cached path skips expandStmt, which is where a cursor name is otherwise
    	    // generated. This call keeps lastCursorname set for executeQuery.
    	    getNewCursorName();
        } else {
    	    shortFieldInfos = new Vector();
    	    // In the reply, part 1 holds the field descriptions and part 2 holds the parse ID.
    	    // Both are read with the byte order given in messageCode[1].
    	    DataPkt pkt = currentCon.server.sendQueryRequest(DataPkt.ADBSPARSE, expandStmt(currentSQLString, true));
    	    appendWarnings(pkt.getWarnings());
    	    Packet p = new Packet(pkt.varPart1, pkt.part1_length);
    	    p.setSwappingMode(pkt.messageCode[1]);
    	    Packet p2 = new Packet(pkt.varPart2, pkt.part2_length);
    	    p2.setSwappingMode(pkt.messageCode[1]);
    	    // Runs before the field infos are read and may throw. The cache below is then never
    	    // filled for a command the server refused.
    	    extractParseId(p2);
    	    extractShortFieldInfos(p);
    	    if(preparedInfo != null) {
    		preparedInfo.setParseInfos(parseId, shortFieldInfos);
    	    }
        }
        // The kind marker at byte 10 of the parse ID is kept for AResultServer.
        isSelectForUpdate = parseId[10] == (byte)'-';
        // buffer all parameters
        inputServer = new AInputServer(shortFieldInfos);
    }

/** JDBC-Methoden **/

    public ResultSet executeQuery() throws SQLException {
        AResultServer rs = null;
        byte[] cursorName = null;
        if(currentResultSet != null) currentResultSet.close();
        // The name set in the constructor or by setCursorName; null sends no cursor name.
        if(lastCursorname != null) {
    	    cursorName = lastCursorname.getBytes();
        }
        DataPkt pkt = sendExecuteRequest(cursorName);

        // Stored procedure calls build their results from the reply packet and field infos rather
        // than from a named cursor.
        if(isStoredProcCall) {
    	    rs = new AResultServer(currentCon.server, pkt, shortFieldInfos);
        } else {
    	    rs = new AResultServer(currentCon.server, pkt, cursorName, preparedInfo, isSelectForUpdate);
        }
        currentResultSet = new AResultSet(rs, maxFieldSize);
        return currentResultSet;
    }

    public int executeUpdate() throws SQLException {
        DataPkt pkt = sendExecuteRequest(null);
        // The row count is taken from the first reply, before any long data is sent.
        int rc = getRowCount(pkt);
        // An sql_code of 100 or an empty part 2 means there is nothing to continue, so pending
        // long data is not sent.
        if((pkt.sql_code != 100) && (pkt.part2_length > 0)) {
    	    while(inputServer.isMoreBlobDataAvailable()) {
    		Packet p = new Packet(pkt.varPart2, pkt.part2_length);
    		p.setSwappingMode(pkt.messageCode[1]);
    		// Each reply replaces pkt, so the next long-data packet is built from the latest
    		// server reply.
    		pkt = currentCon.server.sendPutValRequest(inputServer.getNextBlobPacket(p));
    		appendWarnings(pkt.getWarnings());
    	    }
        }
        if(isStoredProcCall) {
    	    currentResultSet = new AResultSet(new AResultServer(currentCon.server, pkt, shortFieldInfos), maxFieldSize);
        }

        // Commits only after all long data has been sent, so the commit covers the complete row.
        if(currentCon.getAutoCommit())
    	    currentCon.commit();

        return rc;
    }

    private DataPkt sendExecuteRequest(byte[] cursorName) throws SQLException {
        DataPkt  pkt = null;
        // Warnings from a previous execution are dropped here; only this execution's warnings
        // remain.
        clearWarnings();
        try {
            pkt = currentCon.server.sendExecuteRequest(DataPkt.ADBSEXECUTE, parseId, cursorName,
    	    						inputServer.getAsPacket());
        }catch(SQLException sqle) {
    	    // Each case retries exactly once with the same buffered parameters. A second failure
    	    // propagates to the caller.
    	    switch(sqle.getErrorCode()) {
    	    case -9:// PARSEID ist verfallen
    		// Replaces parseId, and also resets isStoredProcCall from the new ID.
    		extractParseId(currentCon.server.getNewParsIdPacket());
    		pkt = currentCon.server.sendExecuteRequest(DataPkt.ADBSEXECUTE, parseId, cursorName,
    							    inputServer.getAsPacket());
    		// Stores the new ID in the cache so later statements sharing preparedInfo do not hit
    		// the same error.
    		if(preparedInfo != null) preparedInfo.setNewParseId(parseId);
    		break;
    	    case -8:// PARSEID ist verfallen (CALL)
    		// Re-parses the full statement text. For a query this also advances the automatic
    		// cursor name.
    		pkt = currentCon.server.sendQueryRequest(DataPkt.ADBSPARSE, expandStmt(currentSQLString, true));
    		Packet p = new Packet(pkt.varPart2, pkt.part2_length);
    		extractParseId(p);
    		pkt = currentCon.server.sendExecuteRequest(DataPkt.ADBSEXECUTE, parseId, cursorName,
    							    inputServer.getAsPacket());
    		if(preparedInfo != null) preparedInfo.setNewParseId(parseId);
    		break;
    	    default:
    		throw sqle;
    	    }

        }
        appendWarnings(pkt.getWarnings());
        return pkt;
    }

    public void close() throws SQLException {
        // A cached parse ID is left on the server for reuse by later statements with the same
        // cache entry.
        if(preparedInfo == null) {
    	    // Not cached => drop the parse id on the server
    	    currentCon.server.sendDataQueryRequest(DataPkt.ADBS, "DROP PARSEID", parseId);
        }
        super.close();
    }
    
    /** 
     * Sets a parameter to SQL NULL.
     *
     * @param parameterIndex the first parameter is 1...
     * @param sqlType the SQL type code
     * @exception SQLException if a database access error occurs
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        inputServer.setNull(parameterIndex, sqlType);
    }

    /**
     * Sets a parameter to a Java boolean value.  The driver converts this
     * to a SQL BIT value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        inputServer.setBoolean(parameterIndex, x);
    }

    /**
     * Set a parameter to a Java byte value.  The driver converts this
     * to a SQL TINYINT value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setByte(int parameterIndex, byte x) throws SQLException {
        inputServer.setByte(parameterIndex, x);
    }

    /**
     * Set a parameter to a Java short value.  The driver converts this
     * to a SQL SMALLINT value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setShort(int parameterIndex, short x) throws SQLException {
        // Widened to long without loss; setInt and setLong share the same path.
        inputServer.setLong(parameterIndex, x);
    }

    /**
     * Set a parameter to a Java int value.  The driver converts this
     * to a SQL INTEGER value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setInt(int parameterIndex, int x) throws SQLException {
        inputServer.setLong(parameterIndex, x);
    }

    /**
     * Set a parameter to a Java long value.  The driver converts this
     * to a SQL BIGINT value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setLong(int parameterIndex, long x) throws SQLException {
        inputServer.setLong(parameterIndex, x);
    }

    /**
     * Set a parameter to a Java float value.  The driver converts this
     * to a SQL FLOAT value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setFloat(int parameterIndex, float x) throws SQLException {
        // Widened to double without loss; every float value is exactly representable as a double.
        inputServer.setDouble(parameterIndex, x);
    }

    /**
     * Set a parameter to a Java double value.  The driver converts this
     * to a SQL DOUBLE value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        inputServer.setDouble(parameterIndex, x);
    }

    /**
     * Set a parameter to a java.lang.BigDecimal value.  The driver converts
     * this to a SQL DECIMAL or NUMERIC value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        inputServer.setBigDecimal(parameterIndex, x);
    }

    /**
     * Set a parameter to a Java String value.  The driver converts this
     * to a SQL VARCHAR or LONGVARCHAR value (depending on the arguments
     * size relative to the driver's limits on VARCHARs) when it sends
     * it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        inputServer.setString(parameterIndex, x);
    }

    /**
     * Set a parameter to a Java array of bytes.  The driver converts this
     * to a SQL VARBINARY or LONGVARBINARY (depending on the argument's
     * size relative to the driver's limits on VARBINARYs) when it sends
     * it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        inputServer.setBytes(parameterIndex, x);
    }

    /**
     * Set a parameter to a java.sql.Date value.  The driver converts this
     * to a SQL DATE value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setDate(int parameterIndex, Date x) throws SQLException {
        inputServer.setDate(parameterIndex, x);
    }

    /**
     * Set a parameter to a java.sql.Time value.  The driver converts this
     * to a SQL TIME value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setTime(int parameterIndex, Time x) throws SQLException {
        inputServer.setTime(parameterIndex, x);
    }

    /**
     * Set a parameter to a java.sql.Timestamp value.  The driver converts this
     * to a SQL TIMESTAMP value when it sends it to the database.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the parameter value
     * @exception SQLException if a database access error occurs
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        inputServer.setTimestamp(parameterIndex, x);
    }

    /**
     * Set a parameter to an ASCII stream.
     * <P><B>Note:</B> This stream object can either be a standard
     * Java stream object, or your own subclass that implements the
     * standard interface.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the java input stream which contains the ASCII parameter value
     * @param length the number of bytes in the stream
     * @exception SQLException if a database access error occurs
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        inputServer.setStream(parameterIndex, x, length);
    }

    /**
     * Set a parameter to a UNICODE stream.
     * <P><B>Note:</B> This stream object can either be a standard
     * Java stream object, or your own subclass that implements the
     * standard interface.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the java input stream which contains the
     * UNICODE parameter value
     * @param length the number of bytes in the stream
     * @exception SQLException if a database access error occurs
     * @deprecated
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        inputServer.setStream(parameterIndex, x, length);
    }

    /**
     * Set a parameter to a binary stream.
     * <P><B>Note:</B> This stream object can either be a standard
     * Java stream object, or your own subclass that implements the
     * standard interface.
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the java input stream which contains the binary parameter value
     * @param length the number of bytes in the stream
     * @exception SQLException if a database access error occurs
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        inputServer.setStream(parameterIndex, x, length);
    }

    /**
     * Clear the parameters
     *
     * @exception SQLException if a database access error occurs
     */
    public void clearParameters() throws SQLException {
        inputServer.clearParameters();
    }

    /**
     * Set the value of a parameter using an object; use the
     * java.lang equivalent objects for integral values.
     *
     * <P>The JDBC specification specifies a standard mapping from
     * JAVA Object types to SQL types.  The given argument java object
     * will be converted to the targetSqlType before being send to the
     * database.
     *
     * <P>note that this method may be used to pass datatabase
     * specific abstract data types, by using a Driver specific Java
     * type and using a targetSqlType of java.sql.types.OTHER
     *
     * @param parameterIndex the first parameter is 1...
     * @param x the object containing the input parameter value
     * @param targetSqlType The SQL type to be send to the database
     * @param scale For java.sql.types.DECIMALor java.sql.types.NUMERIC
     * types this is the number of digits after the dot.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException{
        inputServer.setObject(parameterIndex, x, targetSqlType, scale);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException{
        // A scale of 0 is passed; how it is applied is decided by inputServer.setObject.
        setObject(parameterIndex, x, targetSqlType, 0);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException{
        // Passes 0 for both target type and scale; the conversion chosen for 0 is decided by
        // inputServer.setObject.
        setObject(parameterIndex, x, 0, 0);
    }

    /**
     * Some prepared statements return multiple results; the execute
     * method handles these complex statements as well as the simpler
     * form of statements handled by executeQuery and executeUpdate
     *
     * @see #executeQuery
     * @see #executeUpdate
     * @exception SQLException if a database access error occurs
     */
    public boolean execute() throws SQLException {
        // A blank SQL string makes nextToken throw NoSuchElementException.
        StringTokenizer token = new StringTokenizer(currentSQLString);
        String first = token.nextToken();
        // Stored procedure calls go through executeQuery even though their text does not start
        // with SELECT.
        if(first.equalsIgnoreCase("SELECT") || isStoredProcCall) {
    	    executeQuery();
    	    return true;
        } else {
    	    executeUpdate();
    	    return false;
        }
    }


    void extractParseId(Packet p) throws SQLException {
        // Reset first so a re-parse of a non-call statement clears an earlier call flag.
        isStoredProcCall = false;
        parseId = p.getByteArray(0, 12);
        switch(parseId[10]) {
    	case '<':
    	    isStoredProcCall = true;
    	    break;
    	// parseId already holds the rejected ID when these exceptions are thrown.
    	case 0x1e:
    	    throw new SQLException("Command not allowed for program");
    	case 0x02:
    	    throw new SQLException("Command can not be prepared");
        }
    }


    /**
     * Layout: a 2-byte count, then one 8-byte entry per field. Entry bytes 0 and 1 are passed
     * through, 2 is the type, 3 the byte count, 4 the frac, 5 the inOutLength, 6-7 a short.
     * Example: field i = 2 starts at 2 + 16 = 18, so its type is at 20. A count of 0 or less adds
     * nothing.
     */
    void extractShortFieldInfos(Packet p) throws SQLException {
    	try {
    	    short count = p.getShort(0);
    	    for(int i = 0; i < count; i++) {
    		byte fieldType = p.getByte(2 + (i * 8) + 2);
    		// Masking with 0xff reads the byte as unsigned, giving 0..255 instead of a negative
    		// length.
    		short byteCount = (short)(p.getByte(2 + (i * 8) + 3) & 0xff);
    		byte frac = p.getByte(2 + (i * 8) + 4);
    		byte inOutLength = p.getByte(2 + (i * 8) + 5);
    		short extByteCount = 0;
    		switch(fieldType){
    		case FieldInfo.CHAR:
    		case FieldInfo.BYTE:
    		case FieldInfo.VARCHAR:
    		    // For these types a zero in byte 3 means the length is stored as a short in bytes
    		    // 4-5. Those bytes then no longer stand for frac and inOutLength, so they are
    		    // cleared.
    		    if(byteCount == 0) {
    			byteCount = p.getShort(2 + (i * 8) + 4);
                    	frac = 0;
                        inOutLength = 0;
    		    }
    		    break;
    		case FieldInfo.BUFFER:
    		case FieldInfo.LONG:
    		case FieldInfo.LONGBYTE:
                    extByteCount = (short)((frac & 0xff) + ((inOutLength & 0xff) << 8) ) ;
    		    break;
                default:
                    break;
    		}			
    		ShortFieldInfo sfi = new ShortFieldInfo(p.getByte(2 + (i * 8) ),
							p.getByte(2 + (i * 8) + 1),
							fieldType,
							byteCount,
							frac,
							inOutLength,
							p.getShort(2 + (i * 8) + 6),
							extByteCount);
    		shortFieldInfos.addElement(sfi);	
    	    }
    	}catch(RTEException ex) {
    	    // Any runtime packet error is reported as one generic SQLException; the stack trace
    	    // goes to standard error.
    	    ex.printStackTrace();
    	    throw new SQLException("Internal RTE-Error");
    	}
    }

    public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setRef(int parameterIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(int parameterIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(int parameterIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setArray(int parameterIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSetMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setURL(int parameterIndex, java.net.URL x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setRowId(int parameterIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNString(int parameterIndex, String value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(int parameterIndex, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}// APreparedStatement
