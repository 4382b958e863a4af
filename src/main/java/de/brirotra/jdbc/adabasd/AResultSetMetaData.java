/*
 * Answers JDBC column-metadata questions by passing each call, with its column index unchanged, to
 * the AResultServer given at construction. The label repeats the column name. Display size and
 * precision both come from the server's length, and scale comes from its frac value. Every other
 * ResultSetMetaData method, including unwrap and isWrapperFor, throws
 * SQLFeatureNotSupportedException instead of returning a value.
 */
package de.brirotra.jdbc.adabasd;

import de.brirotra.jdbc.adabasd.server.AResultServer;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Describes the columns of a result set, as the AResultServer of that result set knows them.
 */
public class AResultSetMetaData implements ResultSetMetaData {
    /**
     * The one source of every column fact. The object keeps only this reference, so each answer is
     * whatever the server reports at the time of the call.
     */
    AResultServer server;

    public AResultSetMetaData(AResultServer server) {
        this.server = server;
    }

    public int getColumnCount() throws SQLException {
        return server.getColumnCount();
    }

    public String getColumnName(int column) throws SQLException {
        return server.getColumnName(column);
    }

    /**
     * No separate label lookup is made, so callers get exactly the text that getColumnName returns
     * for the same index.
     */
    public String getColumnLabel(int column) throws SQLException {
        return server.getColumnName(column);
    }

    public int getColumnType(int column) throws SQLException {
        return server.getColumnType(column);
    }

    public String getColumnTypeName(int column) throws SQLException {
        return server.getColumnTypeName(column);
    }

    public boolean isSigned(int column) throws SQLException {
        return server.isSigned(column);
    }

    /**
     * Display size and precision share one source: for a column whose server length is 10, both
     * this method and getPrecision return 10.
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        return server.getLength(column);
    }

    public int getPrecision(int column) throws SQLException {
        return server.getLength(column);
    }

    /**
     * Scale is the server's frac value for the column, while precision above is its full length.
     */
    public int getScale(int column) throws SQLException {
        return server.getFrac(column);
    }

    /**
     * From here to the end, each method throws SQLFeatureNotSupportedException, so generic tools
     * that ask about nullability, tables, writability or wrapping must catch it.
     */
    public boolean isAutoIncrement(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isCaseSensitive(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isSearchable(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isCurrency(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int isNullable(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSchemaName(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getTableName(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getCatalogName(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isReadOnly(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWritable(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isDefinitelyWritable(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getColumnClassName(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
