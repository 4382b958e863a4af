/*
 * Implements JDBC callable statements on top of the prepared-statement base class and adds
 * output-parameter handling. A caller first registers each output parameter by its 1-based index.
 * registerOutParameter checks the request against the parameter description the base class keeps
 * in shortFieldInfos, then records it in outParameters. Each index-based getter checks
 * outParameters through checkRegistration and reads column parameterIndex of the inherited
 * currentResultSet, so every register call must come before the matching get call. Named
 * parameters, Calendar variants, LOB, URL and typed object access are not supported and throw
 * SQLFeatureNotSupportedException.
 */
package de.brirotra.jdbc.adabasd;

import de.brirotra.jdbc.adabasd.debug.Debug;
import de.brirotra.jdbc.adabasd.server.FieldInfo;
import de.brirotra.jdbc.adabasd.server.ShortFieldInfo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class implements the CallableStatement Interface.
 * <i>Instances are created by calling the connection method <code>prepareCall()</code>.</i>
 */
public class ACallableStatement extends APreparedStatement implements CallableStatement {

    /**
     * Maps each registered output parameter index, boxed as an Integer, to the ShortFieldInfo it
     * was checked against. Registering the same index again replaces the entry, and
     * checkRegistration treats any index without an entry as unregistered.
     */
    Hashtable outParameters = new Hashtable();

    /**
     * Instances are created by calling the connection method <code>prepareCall()</code>.
     *
     * @see de.brirotra.jdbc.adabasd.AConnection#prepareCall(java.lang.String)
     */
    public ACallableStatement(AConnection connection, String sql) throws SQLException {
        // Passes null as the cached statement info, the same value AConnection.prepareStatement
        // passes when its cache is off. Callable statements are therefore not given a cached
        // PreparedStatementInfo, even on a connection that caches prepared statements.
        super(connection, sql, null);
    }

    // Override registerOutParameter methods

    public void registerOutParameter(int parameterIndex, int sqlType)
            throws SQLException {
        try {
            // Parameter indexes are 1-based and the descriptions are 0-based, so index 1 reads
            // element 0.
            ShortFieldInfo sfi = (ShortFieldInfo)shortFieldInfos.elementAt(parameterIndex-1);
            // Debug output shows the server's description and the JDBC type code derived from it
            // next to the requested code, which are the two values the next check compares.
            if( DEBUG ) {
                Debug.println(this, "Found ShortFieldInfo: " + sfi.toString() );
                Debug.println(this, "Found sfi.sqlType   : " + FieldInfo.getSqlType(sfi.getType()));
                Debug.println(this, "wanted sqlType      : " + sqlType);
            }
            // The requested java.sql.Types code must exactly equal the code derived from the
            // server's type, and no widening is accepted. For example, if getSqlType yields
            // Types.INTEGER (4), registering the parameter as Types.BIGINT (-5) is rejected with
            // "Wrong type (-5)".
            if( FieldInfo.getSqlType(sfi.getType()) != sqlType )
                throw new SQLException("Wrong type (" + sqlType + ") for parameter "
                                       + parameterIndex);
            // Direction is checked only after type, so an input-only parameter registered with the
            // wrong type reports the type error, not this one.
            if( ! sfi.isOutField() )
                throw new SQLException("Parameter " + parameterIndex
                                       + " is not for output");
            // A parameter is recorded only after it passes both checks, so a failed call leaves
            // any earlier registration of the same index unchanged.
            outParameters.put(new Integer(parameterIndex), sfi);
        } catch( SQLException sqle ) {
            // Rethrowing here keeps the specific type and direction messages; without this clause
            // the catch below would replace them with the generic message.
            throw sqle;
        } catch( Exception e ) {
            // Any other failure, for example from the lookup or a null description, prints its
            // stack trace only in debug mode, and the SQLException thrown next carries only the
            // index, not the cause.
            if( DEBUG )
                e.printStackTrace();
            throw new SQLException("Parameter " + parameterIndex
                                   + " could not be registered");
        }
    }

    /**
     * Runs the same type and direction checks as the two-argument form, then also requires the
     * scale to match getFrac() of the parameter description exactly.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws SQLException {
        try {
            ShortFieldInfo sfi = (ShortFieldInfo)shortFieldInfos.elementAt(parameterIndex-1);
            if( DEBUG )
                Debug.println(this, "Found ShortFieldInfo: " + sfi.toString() );
            if( FieldInfo.getSqlType(sfi.getType()) != sqlType)
                throw new SQLException("Wrong type (" + sqlType + ") for parameter "
                                       + parameterIndex);
            if( !sfi.isOutField() )
                throw new SQLException("Parameter " + parameterIndex
                                       + " is not for output");
            // Scale must equal getFrac() exactly: a parameter with getFrac() of 2 registered with
            // scale 3 fails with "has wrong scale (3 instead of 2)". This check runs last, so type
            // and direction errors take precedence.
            if( sfi.getFrac() != scale )
                throw new SQLException("Parameter " + parameterIndex
                                       + " has wrong scale (" + scale + " instead of "
                                       + sfi.getFrac() + ")");
            outParameters.put(new Integer(parameterIndex), sfi);
        } catch( SQLException sqle ) {
            throw sqle;
        } catch( Exception e ) {
            // Unlike the two-argument form, this path does not print the cause even in debug mode
            // before it throws the generic message.
            throw new SQLException("Parameter " + parameterIndex
                                   + " could not be registered");
        }
    }

    // Override CallableStatement methods

    public boolean wasNull() throws SQLException {
        // Takes no index, so there is no registration check. Under the ResultSet contract it
        // reports on the last column read from currentResultSet, which after a getter call here is
        // that getter's parameter.
        return currentResultSet.wasNull();
    }

    /**
     * Each index-based getter takes the same two steps. checkRegistration rejects an index not
     * registered as output, then the value is read from currentResultSet at the column whose
     * number equals the parameter index, using that result set's own conversion rules.
     */
    public String getString(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        // For example, after registerOutParameter(2, Types.VARCHAR) succeeds, getString(2) returns
        // column 2 of currentResultSet, while getString(3) without registration throws "Parameter
        // 3 is not registered!".
        return currentResultSet.getString(parameterIndex);
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getByte(parameterIndex);
    }

    public short getShort(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getShort(parameterIndex);
    }

    /**
     * No check that the Java type suits the registered SQL type; any conversion, such as reading a
     * decimal parameter as int, is left to currentResultSet.
     */
    public int getInt(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getInt(parameterIndex);
    }

    public long getLong(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getLong(parameterIndex);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getFloat(parameterIndex);
    }

    public double getDouble(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getDouble(parameterIndex);
    }

    /**
     * Passes the caller's scale on to the result set; the scale checked at registration is not
     * consulted here.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getBigDecimal(parameterIndex, scale);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getBytes(parameterIndex);
    }

    /**
     * Reads the date without a Calendar; the Calendar overload further down throws instead.
     */
    public Date getDate(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getDate(parameterIndex);
    }

    public Time getTime(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getTime(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getTimestamp(parameterIndex);
    }

    /**
     * Returns whatever currentResultSet.getObject builds for that column; the overloads with a
     * type map or a target class throw instead.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getObject(parameterIndex);
    }

    // throws if the parameter was not registered as output parameter
    void checkRegistration(int parameterIndex) throws SQLException {
        // Integer keys compare by value, so a fresh Integer finds the entry stored at
        // registration. Hashtable cannot hold null values, so null here means the index was never
        // registered.
        if( outParameters.get(new Integer(parameterIndex)) == null )
            throw new SQLException("Parameter " + parameterIndex
                                   + " is not registered!");
    }

    // set debug-class
    public static boolean DEBUG;

    /**
     * The index-based getBigDecimal without a scale is unsupported, so decimal output must be read
     * with the two-argument form above.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * getObject with a type map is unsupported; only the plain getObject(int) reads an output
     * parameter as an object.
     */
    public Object getObject(int parameterIndex, java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Ref getRef(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob getBlob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob getClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array getArray(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Calendar variants are unsupported, so dates, times and timestamps come only from the
     * index-only getters above.
     */
    public java.sql.Date getDate(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * None of the four registerOutParameter overloads beyond the two above is supported, so
     * registration works only by index with a java.sql.Types code.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.net.URL getURL(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Every setter that takes a parameter name, from here through the stream variants at the end,
     * throws, so input values can only be bound by index.
     */
    public void setURL(String parameterName, java.net.URL val) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNull(String parameterName, int sqlType) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBoolean(String parameterName, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setByte(String parameterName, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setShort(String parameterName, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setInt(String parameterName, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setLong(String parameterName, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setFloat(String parameterName, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setDouble(String parameterName, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setString(String parameterName, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBytes(String parameterName, byte x[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setDate(String parameterName, java.sql.Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTime(String parameterName, java.sql.Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setObject(String parameterName, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Named getters throw as well; outParameters is keyed only by index, and there is no lookup
     * from names.
     */
    public String getString(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean getBoolean(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public byte getByte(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public short getShort(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getInt(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public long getLong(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public float getFloat(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public double getDouble(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public byte[] getBytes(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Date getDate(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(String parameterName, java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Ref getRef(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob getBlob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob getClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array getArray(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.net.URL getURL(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * RowId, NClob, SQLXML and national-character access are unsupported in both index and name
     * form.
     */
    public RowId getRowId(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public RowId getRowId(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setRowId(String parameterName, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNString(String parameterName, String value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(String parameterName, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob getNClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob getNClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML getSQLXML(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getNString(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getNString(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * getCharacterStream by index also throws, so character output is read with getString rather
     * than as a stream.
     */
    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(String parameterName, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(String parameterName, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Typed getObject throws; callers cast the result of getObject(int) instead.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
