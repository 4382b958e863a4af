/*
 * Presents the rows of one query as a java.sql.ResultSet by handing each supported call to an
 * AResultServer. That server fetches rows, resolves column names and converts values; this class
 * adds only narrowing casts, stream wrapping and the step from a name to an index. A caller moves
 * to a row with next(), reads its columns by index or by name through findColumn, and ends with
 * close(), which is passed on to the server. The no-argument constructor makes an empty result
 * with no server, where only next() and close() check for that. Movement is forward only, and
 * scrolling, updates, Calendar-based date getters, LOBs and the wrapper methods throw
 * SQLFeatureNotSupportedException.
 */
package de.brirotra.jdbc.adabasd;

import de.brirotra.jdbc.adabasd.server.AResultServer;
import de.brirotra.jdbc.adabasd.server.AResultStream;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The rows of a query. Every call is handed on to the AResultServer that fetches the rows from
 * the server; without one the result set is empty.
 */
public class AResultSet implements ResultSet {
    /**
     * Source of every row and value. A constructor sets it once and nothing reassigns it; it is
     * null only in the empty result built by the no-argument constructor.
     */
    AResultServer server;

    /**
     * Stores the server and then passes the field size limit to it, so the limit is set before any
     * row is read through this object. The server must not be null here, since it is dereferenced
     * at once, and if setMaxFieldSize throws no result set is built.
     */
    public AResultSet(AResultServer server, int maxFieldSize) throws SQLException {
        this.server = server;
        server.setMaxFieldSize(maxFieldSize);
    }

    /** An empty result: next() is false and close() does nothing. */
    public AResultSet() {
    }

    /**
     * Returns false at once for the empty result, so a while (rs.next()) loop like the example's
     * runs zero times; otherwise the server decides whether another row exists.
     */
    public boolean next() throws SQLException {
        if( server == null ) return false;
        return server.next();
    }

    /**
     * Does nothing for the empty result; otherwise every call, a repeated one included, is passed
     * to the server.
     */
    public void close() throws SQLException {
        if( server != null ) server.close();
    }

    /**
     * Answered by the server. Like every getter below, it reaches server with no null check, so on
     * the empty result only next() and close() are usable.
     */
    public boolean wasNull() throws SQLException {
        return server.wasNull();
    }

    /**
     * Also the source for getAsciiStream and getUnicodeStream, and through findColumn for
     * getString by name.
     */
    public String getString(int columnIndex) throws SQLException {
        return server.getString(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return server.getBoolean(columnIndex);
    }

    /**
     * Taken from the server's own getByte, not narrowed from getLong as getShort and getInt are,
     * so the range handling for bytes is the server's.
     */
    public byte getByte(int columnIndex) throws SQLException {
        return server.getByte(columnIndex);
    }

    /**
     * Narrowed from the server's long by a cast, which keeps the low 16 bits with no range check.
     * So 70000 becomes 4464 and 32768 becomes -32768.
     */
    public short getShort(int columnIndex) throws SQLException {
        return (short) server.getLong(columnIndex);
    }

    /**
     * The same narrowing to 32 bits: 3000000000 becomes -1294967296, and no exception is raised
     * for values outside the int range.
     */
    public int getInt(int columnIndex) throws SQLException {
        return (int) server.getLong(columnIndex);
    }

    /**
     * The widest integer read. getShort and getInt derive from it, so the conversion of a column
     * to an integer is done in one place, the server.
     */
    public long getLong(int columnIndex) throws SQLException {
        return server.getLong(columnIndex);
    }

    /**
     * Narrowed from the server's double. Values beyond float range become infinity (1e39 gives
     * Infinity), and others round to the nearest float, so 0.1 reads back as 0.1f.
     */
    public float getFloat(int columnIndex) throws SQLException {
        return (float) server.getDouble(columnIndex);
    }

    /**
     * Also the source for getFloat, which narrows this value.
     */
    public double getDouble(int columnIndex) throws SQLException {
        return server.getDouble(columnIndex);
    }

    /**
     * Passes the caller's scale on to the server; the overload without a scale, further down,
     * throws instead.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return server.getBigDecimal(columnIndex, scale);
    }

    /**
     * Raw bytes from the server; getBinaryStream wraps this same result.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        return server.getBytes(columnIndex);
    }

    /**
     * Date, time and timestamp are read without a Calendar. The overloads that take one throw, so
     * any time zone handling is the server's.
     */
    public Date getDate(int columnIndex) throws SQLException {
        return server.getDate(columnIndex);
    }

    public Time getTime(int columnIndex) throws SQLException {
        return server.getTime(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return server.getTimestamp(columnIndex);
    }

    /**
     * Reads the column as a string and wraps it in an AResultStream built from the String. A SQL
     * NULL gives a null stream, not an empty one.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new AResultStream(s);
    }

    /**
     * Like getAsciiStream, but the stream is built from the string's char array through another
     * AResultStream constructor, which decides how chars become bytes.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new AResultStream(s.toCharArray());
    }

    /**
     * Wraps the array from getBytes; a null array gives a null stream, not an empty one.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] b = getBytes(columnIndex);
        return b == null ? null : new AResultStream(b);
    }

    /**
     * The server chooses the Java type of the returned object; the Map and Class overloads further
     * down throw.
     */
    public Object getObject(int columnIndex) throws SQLException {
        return server.getObject(columnIndex);
    }

    /**
     * The name-based getters resolve the name with findColumn on every call and then use the index
     * overload. A loop over many rows therefore repeats the lookup for every value read, and how a
     * name matches is decided by the server.
     */
    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    /**
     * The scale is carried through unchanged; only the column is looked up by name.
     */
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    /**
     * Stream getters by name go through the index versions above, so a NULL column again gives a
     * null stream.
     */
    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    /**
     * By name, the object type is still chosen by the server, through the same index path.
     */
    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    /**
     * Every name-based getter goes through here, so a name the server does not know fails however
     * the server's findColumn reports it.
     */
    public int findColumn(String columnName) throws SQLException {
        return server.findColumn(columnName);
    }

    /**
     * Warnings are kept by the server, and clearWarnings below clears them there.
     */
    public SQLWarning getWarnings() throws SQLException {
        return server.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        server.clearWarnings();
    }

    /**
     * The cursor name comes from the server; this class keeps none of its own.
     */
    public String getCursorName() throws SQLException {
        return server.getCursorName();
    }

    /**
     * Builds a new AResultSetMetaData around the same server on each call, passing null as is for
     * the empty result.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return new AResultSetMetaData(server);
    }

    /**
     * Character stream getters throw for index and label alike; text is available through
     * getString or the two stream getters above.
     */
    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * getBigDecimal without a scale throws for both index and label; only the deprecated form with
     * an explicit scale is served.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Position questions and jumps throw, so the cursor moves only forward through next(), and its
     * position can be neither tested nor reset.
     */
    public boolean isBeforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isAfterLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Row numbers, absolute and relative moves, and previous() throw as well.
     */
    public int getRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean absolute(int row) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean relative(int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Fetch hints throw whether set or read, so the fetching done by the server cannot be tuned
     * through this object.
     */
    public void setFetchDirection(int direction) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setFetchSize(int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Type and concurrency throw, so callers cannot read from here that the result is forward-only
     * and read-only.
     */
    public int getType() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Detection of updated, inserted or deleted rows throws.
     */
    public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Every update method, by index here and by label from updateNull(String) on, throws; values
     * can only be read.
     */
    public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBytes(int columnIndex, byte x[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTime(int columnIndex, java.sql.Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBytes(String columnLabel, byte x[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDate(String columnLabel, java.sql.Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTime(String columnLabel, java.sql.Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Row inserts, updates, deletes, refreshes and moves to and from the insert row throw.
     */
    public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * getStatement throws, so code that goes from a result set back to its statement, for example
     * to close it, gets the exception.
     */
    public Statement getStatement() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * getObject with a type map throws for index and label alike; only the plain getObject is
     * served.
     */
    public Object getObject(int columnIndex, java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Ref, Blob, Clob and Array values cannot be read; the byte and string getters are the only
     * way to reach such data.
     */
    public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob getBlob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob getClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(String columnLabel, java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob getBlob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob getClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The Calendar overloads throw for dates, times and timestamps, by index and by label.
     */
    public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * URL values cannot be read; getString returns the text instead.
     */
    public java.net.URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.net.URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Ref, Blob, Clob and Array updates throw like every other update.
     */
    public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateArray(int columnIndex, java.sql.Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateArray(String columnLabel, java.sql.Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * RowId reads and updates throw, matching getRowIdLifetime in ADatabaseMetaData.
     */
    public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Holdability is not reported.
     */
    public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * isClosed throws whether or not close() was called; this class keeps no closed flag.
     */
    public boolean isClosed() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * National character, NClob and SQLXML reads and writes throw.
     */
    public void updateNString(int columnIndex, String nString) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNString(String columnLabel, String nString) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * getNString throws even though getString on the same column works.
     */
    public String getNString(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getNString(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The update forms with long lengths throw, as the int-length ones above do.
     */
    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The update forms without a length throw as well.
     */
    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Typed getObject throws for index and label alike.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * unwrap and isWrapperFor throw even for ResultSet itself, so a probe with isWrapperFor gets
     * the exception, not false.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
