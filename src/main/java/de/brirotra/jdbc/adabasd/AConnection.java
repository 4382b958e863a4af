/*
 * Holds one database session and hands out statements bound to it. The constructor stores the
 * connection parameters and calls doServerConnect, which opens an AServer, selects the database
 * and logs in with the stored user, password and isolation level. reconnect and a change of
 * isolation level run that same sequence again from the stored fields. A null server field marks
 * the connection as closed, and the methods that use the server check it first. When
 * prepared-statement caching is requested, statement info objects are kept per SQL text and reset
 * after each later successful connect.
 */
package de.brirotra.jdbc.adabasd;

import de.brirotra.jdbc.adabasd.debug.Debug;
import de.brirotra.jdbc.adabasd.server.AServer;
import de.brirotra.jdbc.adabasd.server.PreparedStatementInfo;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to the database.
 * You get a connection by using <code>DriverManager.getConnection()</code>
 *
 *
 * @see de.brirotra.jdbc.adabasd.ADriver
 * @see java.sql.DriverManager
 */
public class AConnection implements Connection {

    /** none */
    public static final int TRANSACTION_NONE             = 0;
    /** read uncommited */
    public static final int TRANSACTION_READ_UNCOMMITTED = 1;
    /** read commited */
    public static final int TRANSACTION_READ_COMMITTED   = 2;
    /** repeatable read */
    public static final int TRANSACTION_REPEATABLE_READ  = 4;
    /** serializable */
    public static final int TRANSACTION_SERIALIZABLE     = 8;

    /**
     * Message thrown by the methods that refuse to run once close() has set server to null.
     */
    private String alreadyClosedMsg = "Connection already closed";
    /**
     * The connection parameters are kept after connecting because doServerConnect reads them again
     * on reconnect and on a change of isolation level.
     */
    Driver driver;
    String hostname;
    int    port;
    String databasename;
    String username;
    String password;
    /**
     * isClosed reports from this flag, which is set only after a complete login and cleared by
     * close(); the other methods test server instead.
     */
    boolean isOpen = false;
    /**
     * Holds one of the TRANSACTION_ constants above; changing it through setTransactionIsolation
     * opens a new session at that level.
     */
    int currentIsoLevel;
    /**
     * setAutoCommit only stores this flag; no method here sends it to the server.
     */
    private boolean AutoCommitFlag;
    boolean isReadOnly;
    private short rowCacheSize;
    /**
     * Null means no warnings; it is cleared on construction and after each commit or rollback that
     * returns normally.
     */
    SQLWarning warnings;
    /**
     * Set to null by close(); that null is the closed marker the guard clauses test.
     */
    AServer server;
    /**
     * Keyed by exact SQL text, and null unless the constructor was asked to cache; while null,
     * prepareStatement skips the cache.
     */
    Hashtable preparedStatements;

    /** Set debug mode */
    public static boolean DEBUG;

    /**
     * This class can easily be instantiated
     * by calling the driver method  <code> connect()</code>.
     *
     * @see de.brirotra.jdbc.adabasd.ADriver#connect(java.lang.String, java.util.Properties)
     * @see java.sql.DriverManager
     */
    public AConnection(Driver driver, String hostname, int port, String databasename, String username, String password, int currentIsoLevel, boolean autoCommitFlag, boolean cachePstmtFlag, short rowCacheSize) throws SQLException {
        clearWarnings();
        this.driver = driver;
        this.hostname = hostname;
        this.port     = port;
        this.databasename = databasename;
        this.username = username;
        this.password = password;
        this.currentIsoLevel = currentIsoLevel;
        this.AutoCommitFlag  = autoCommitFlag;
        this.rowCacheSize    = rowCacheSize;

        if( DEBUG ) {
           Debug.println(this, "adabasd.AConnection():");
            Debug.println(this, ">>> Hostname = " + hostname);
            Debug.println(this, ">>> Port     = " + String.valueOf(port));
            Debug.println(this, ">>> DB-name  = " + databasename);
            Debug.println(this, ">>> Username = " + username);
            Debug.println(this, ">>> Password = ****");
        }
        // The cache is created only after the first connect, so on this first call the reset loop
        // in doServerConnect finds it null and skips it.
        doServerConnect();
        if( cachePstmtFlag )
            preparedStatements = new Hashtable(30);
    }

    private void doServerConnect() throws SQLException {
        try {
            // Opens a new AServer on every call, then selects the database and logs in with the
            // stored isolation level; isOpen is set only after all three calls return.
            server = new AServer(this, hostname, port);
            server.doConnect(databasename);
            server.doDBConnect(username, password, currentIsoLevel);

            isOpen = true;

            // reset the cached prepared statements
            if( preparedStatements != null ) {
                // The loop body is empty: reset() runs in the update clause on each cached
                // PreparedStatementInfo, so entries created under an earlier session are reset
                // after a reconnect.
                for(Enumeration e = preparedStatements.elements();
                    e.hasMoreElements(); 
                    ((PreparedStatementInfo)e.nextElement()).reset() );
            }
        } catch( SQLException sqle ) {
            // Server errors keep their own message; any other failure becomes a generic
            // SQLException with SQLState 00000 and vendor code -32768.
            throw sqle;
        } catch( Exception e ) {
            throw new SQLException("SERVERDB NOT ACCESSIBLE, database not running",
                                   "00000", -32768);
        }
    }

    /**
     * Create a java.sql.Statement object.
     */
    public java.sql.Statement createStatement() throws SQLException {
        if( server == null) throw new SQLException(alreadyClosedMsg);
        return new AStatement(this);
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        if( server == null) throw new SQLException(alreadyClosedMsg);
        PreparedStatementInfo psi = null;
        if( preparedStatements != null ) {
            // The same SQL text gives the same info object: two calls with identical strings share
            // one entry, while text differing only in spacing or case gets its own entry.
            psi = (PreparedStatementInfo)preparedStatements.get(sql);
            if( psi == null ) {
                psi                = new PreparedStatementInfo();
                preparedStatements.put(sql, psi);
            }
        }
        // psi is null here whenever caching is off.
        return new APreparedStatement(this, sql, psi);
    }

    public java.sql.CallableStatement prepareCall(String sql) throws SQLException
    {
        if( server == null) throw new SQLException(alreadyClosedMsg);
        // Callable statements do not go through the prepared-statement cache.
        return new ACallableStatement(this, sql);
    }

    public String nativeSQL(String sql) throws SQLException {
        // Returns the SQL unchanged; no escape translation is done here.
        return sql;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        this.AutoCommitFlag = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        return AutoCommitFlag;
    }

    public void setRowCacheSize(short rowCacheSize) throws SQLException {
        this.rowCacheSize = rowCacheSize;
    }

    public short getRowCacheSize()  throws SQLException {
        return this.rowCacheSize;
    }

    public void commit() throws SQLException {
        if( server == null) throw new SQLException(alreadyClosedMsg);
        try {
            // Only an RTEException is translated, with its stack trace printed; warnings are
            // cleared only when the commit returns normally.
            server.commit();
            clearWarnings();
        } catch( de.brirotra.jdbc.adabasd.packet.RTEException rteex) {
            rteex.printStackTrace();
            throw new SQLException("Error while commiting (RTEException)");
        }
    }

    public void rollback() throws SQLException {
        if( server == null) throw new SQLException(alreadyClosedMsg);
        try {
            server.rollback();
            clearWarnings();
        } catch( de.brirotra.jdbc.adabasd.packet.RTEException rteex) {
            rteex.printStackTrace();
            throw new SQLException("Error while rolling back (RTEException)");
        }
    }

    public void close() throws SQLException {
        // A second close finds server null and does nothing, so repeated calls have no effect.
        if( server != null ) {
            server.doDisconnect();
            server = null;
            isOpen = false;
        }
    }

    public boolean isClosed() throws SQLException {
        if( isOpen ) return false;
        else         return true;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        if( server == null) throw new SQLException(alreadyClosedMsg);
        return new ADatabaseMetaData(this);
    }

    public void setReadOnly(boolean readonly) throws SQLException {
        isReadOnly = readonly;
    }

    public boolean isReadOnly() throws SQLException {
        return isReadOnly;
    }

    public void setCatalog(String catalog) throws SQLException {
    }

    public String getCatalog() throws SQLException {
      return null;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        if( server == null) throw new SQLException(alreadyClosedMsg);
        if( this.currentIsoLevel == level ) {
            // same level: only roll back, no disconnect & connect
            rollback();
        } else {
            // A different level, for example READ_COMMITTED (2) to SERIALIZABLE (8), needs a new
            // session. The old session is closed and the level is stored first, because
            // doServerConnect reads currentIsoLevel when it logs in; that connect also resets the
            // cached statement infos.
            server.doDisconnect();
            currentIsoLevel = level;
            doServerConnect();
        }
    }

    /**
     * Answers from the stored level without checking whether the connection is closed.
     */
    public int getTransactionIsolation() {
        return this.currentIsoLevel;
    }

    public SQLWarning getWarnings() throws SQLException {
        return this.warnings;
    }

    public void clearWarnings() throws SQLException {
        this.warnings = null;
    }

    /**
     * Replaces any earlier warning rather than chaining to it.
     */
    public void setWarnings(SQLWarning warning) {
        this.warnings = warning;
    }

    public void reconnect() throws SQLException {
        if( server == null) throw new SQLException(alreadyClosedMsg);
        try {
            // Disconnect errors are ignored so that a broken session can still be replaced;
            // doServerConnect then runs the full connect and login again.
            server.doDisconnect();
        } catch( Exception ee ) {}
        doServerConnect();
    }

    /**
     * None of the overloads with result-set type, concurrency, holdability, generated keys or
     * column lists is supported; only the plain createStatement, prepareStatement and prepareCall
     * work.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.util.Map<String,Class<?>> getTypeMap() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTypeMap(java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setHoldability(int holdability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Savepoint setSavepoint(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void rollback(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isValid(int timeout) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * setClientInfo may only declare SQLClientInfoException, so the unsupported-feature exception
     * is carried as its cause, with null for the map of failed properties.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException("Not supported", null, new SQLFeatureNotSupportedException()); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException("Not supported", null, new SQLFeatureNotSupportedException()); }
    public String getClientInfo(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Properties getClientInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setSchema(String schema) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSchema() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void abort(Executor executor) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getNetworkTimeout() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * unwrap and isWrapperFor throw rather than answering false.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
