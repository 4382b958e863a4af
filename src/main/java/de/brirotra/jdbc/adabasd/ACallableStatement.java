package de.brirotra.jdbc.adabasd;

import de.brirotra.jdbc.adabasd.debug.Debug;
import de.brirotra.jdbc.adabasd.server.FieldInfo;
import de.brirotra.jdbc.adabasd.server.ShortFieldInfo;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * This class implements the CallableStatement Interface.
 * <i>Instances are created by calling the connection method <code>prepareCall()</code>.</i>
 */
public class ACallableStatement extends APreparedStatement implements CallableStatement {

    /**
     * Maps each registered output parameter index (as an Integer) to its field info.
     * checkRegistration only tests whether a key is present.
     */
    Hashtable outParameters = new Hashtable();

    /**
     * Instances are created by calling the connection method <code>prepareCall()</code>.
     *
     * @see de.brirotra.jdbc.adabasd.AConnection#prepareCall(java.lang.String)
     */
    public ACallableStatement(AConnection connection, String sql) throws SQLException {
        // No PreparedStatementInfo is passed, so callable statements never share the
        // per-connection cache that prepareStatement can use.
        super(connection, sql, null);
    }

    // Override registerOutParameter methods

    public void registerOutParameter(int parameterIndex, int sqlType)
            throws SQLException {
        try {
            // Parameter indexes are 1-based. An index out of range, or an element that is not a
            // ShortFieldInfo, throws a non-SQL exception that is reported as "could not be
            // registered".
            ShortFieldInfo sfi = (ShortFieldInfo)shortFieldInfos.elementAt(parameterIndex-1);
            if( DEBUG ) {
                Debug.println(this, "Found ShortFieldInfo: " + sfi.toString() );
                Debug.println(this, "Found sfi.sqlType   : " + FieldInfo.getSqlType(sfi.getType()));
                Debug.println(this, "wanted sqlType      : " + sqlType);
            }
            // The requested type must equal the JDBC type the server reports for this parameter.
            // No conversion is attempted, and this check runs before the output check.
            if( FieldInfo.getSqlType(sfi.getType()) != sqlType )
                throw new SQLException("Wrong type (" + sqlType + ") for parameter "
                                       + parameterIndex);
            if( ! sfi.isOutField() )
                throw new SQLException("Parameter " + parameterIndex
                                       + " is not for output");
            // Registering the same index again replaces the earlier entry.
            outParameters.put(new Integer(parameterIndex), sfi);
        } catch( SQLException sqle ) {
            // Rethrown unchanged so the specific messages above are not replaced by the generic
            // one below.
            throw sqle;
        } catch( Exception e ) {
            if( DEBUG )
                e.printStackTrace();
            throw new SQLException("Parameter " + parameterIndex
                                   + " could not be registered");
        }
    }

    /**
     * Same checks as the two-argument form, plus an exact scale match.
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
            // The scale must equal the field's fraction digits. For example, a field with 2
            // fraction digits accepts only scale 2.
            if( sfi.getFrac() != scale )
                throw new SQLException("Parameter " + parameterIndex
                                       + " has wrong scale (" + scale + " instead of "
                                       + sfi.getFrac() + ")");
            outParameters.put(new Integer(parameterIndex), sfi);
        } catch( SQLException sqle ) {
            throw sqle;
        } catch( Exception e ) {
            // Unlike the two-argument form, no stack trace is printed in debug mode.
            throw new SQLException("Parameter " + parameterIndex
                                   + " could not be registered");
        }
    }

    // Override CallableStatement methods

    public boolean wasNull() throws SQLException {
        // Refers to the last value read through any getter, since all of them read from
        // currentResultSet.
        return currentResultSet.wasNull();
    }

    public String getString(int parameterIndex) throws SQLException {
        // Every getter checks registration before reading. The value is then read from
        // currentResultSet at the same position as the parameter index.
        checkRegistration(parameterIndex);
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

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getBigDecimal(parameterIndex, scale);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getBytes(parameterIndex);
    }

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

    public Object getObject(int parameterIndex) throws SQLException {
        checkRegistration(parameterIndex);
        return currentResultSet.getObject(parameterIndex);
    }

    // throws if the parameter was not registered as output parameter
    void checkRegistration(int parameterIndex) throws SQLException {
        // Only presence in outParameters is tested. The stored type is not compared with the
        // getter used.
        if( outParameters.get(new Integer(parameterIndex)) == null )
            throw new SQLException("Parameter " + parameterIndex
                                   + " is not registered!");
    }

    // set debug-class
    public static boolean DEBUG;
}
