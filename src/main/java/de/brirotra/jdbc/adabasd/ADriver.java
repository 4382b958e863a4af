package de.brirotra.jdbc.adabasd;

import de.brirotra.jdbc.adabasd.debug.Debug;
import de.brirotra.jdbc.adabasd.server.AServer;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class implements the java.sql.Driver interface.
 *
 * The driver registers itself with the DriverManager
 * when the class is loaded.
 *
 * @see java.sql.DriverManager
 *
*/
public class ADriver implements Driver {

    static {
        // register driver when java machine loads the class
        try {
            // The constructor registers the instance with DriverManager, which holds the
            // reference.
            new ADriver();
            if( ADriver.DEBUG )
                Debug.println(null, "adabasd.ADriver erzeugt!");
        } catch(SQLException sqlExcept) {
            sqlExcept.printStackTrace();
        }
        try {
            // These classes are optional. If they are missing, both fields stay null and the error
            // is ignored.
            charToByteSingleByte = Class.forName("sun.io.CharToByteSingleByte");
            byteToCharSingleByte = Class.forName("sun.io.ByteToCharSingleByte");
        } catch( ClassNotFoundException cnfe ) {}
    }

    /** This class is only instantiated during registration */
    public ADriver() throws SQLException {
        DriverManager.registerDriver(this);
    }

    /**
     * this method is called by the DriverManager.
     *
     * @see java.sql.DriverManager
     */
    public Connection connect(String url, Properties info) throws SQLException {
        String host, dbName;
        int    hostPort;
        // The parse and the copy of its fields run under one lock, so a connect on another thread
        // cannot change them in between.
        synchronized( this ) {
            if( !acceptsURL(url)) {
                // Returning null for a foreign URL lets DriverManager try other drivers.
                return null;
            }
            host = hostname; hostPort = port; dbName = databaseName;
        }
        int isoL;

        // User and password are required; a missing one fails before any server contact.
        String user = info.getProperty("user");
        if( user == null )
            throw (new SQLException("no user given"));
        String pw = info.getProperty("password");
        if( pw == null )
            throw (new SQLException("no password given"));

        String s = info.getProperty("TransactionIsolation");
        // Unrecognised values, including other spellings, silently keep the default. The accepted
        // strings are the ones offered in getPropertyInfo.
        isoL = AConnection.TRANSACTION_READ_COMMITTED; // default is readCommited
        if( s != null ) {
            if( s.equals("none") ) isoL = AConnection.TRANSACTION_NONE;
            else if( s.equals("readUncommited") ) isoL = AConnection.TRANSACTION_READ_UNCOMMITTED;
            else if( s.equals("readCommited") ) isoL = AConnection.TRANSACTION_READ_COMMITTED;
            else if( s.equals("repeatableRead") ) isoL = AConnection.TRANSACTION_REPEATABLE_READ;
            else if( s.equals("serializable") ) isoL = AConnection.TRANSACTION_SERIALIZABLE;
        }

        String autoc = info.getProperty("AutoCommit");
        boolean autoCommit = true;
        if( autoc != null ) {
            // Only the exact string "false" disables auto-commit; any other value keeps true.
            if( autoc.equals("false")  ) autoCommit = false;
        }

        if( DEBUG ) {
            Debug.println(null, "Connect (user = " + user +
                ", password = ****" +
                ", isoLevel = " + isoL +
                ", autoCommit = " + autoCommit + ")" );
        }

        // Statement caching is off and the row cache size is 1. Neither can be set through
        // properties.
        boolean cachePS = false;
        short   rowCacheSize = 1;

        // host, hostPort and dbName are the values stored by the acceptsURL call above.
        return new AConnection(this, host, hostPort, dbName,
                               user, pw, isoL, autoCommit,
                               cachePS, rowCacheSize);
    }

    /**
     * This function returns true, if the passed URL should work.
     *
     * @param <b>url </b> The URL which the user hope to work
     * @return <b>boolean</b>
     */
    public synchronized boolean acceptsURL(String url) throws SQLException {
        final String tag = "jdbc:adabasd://";
        final int    tagLen = tag.length();
        try {
            if(DEBUG){
              Debug.println(this, "adabasd.ADriver.acceptsURL: url=" + url);
            }

            // tagLen is 15, so at least one character must follow the tag.
            if(url.length() < tagLen + 1){
                if(DEBUG) Debug.println(null, ">>> url.length() < 13");
                return(false);
            }
            if(  !url.substring(0,tagLen).equals(tag)  ) {
                if(DEBUG)
                    Debug.println(null,
                        ">>> " + url.substring(0,tagLen) + " is not '" + tag + "'");
                return false;
            }

            String dest = url.substring(tagLen);

            int dp = dest.indexOf(':');
            // If there is no '/', sp is -1 and the substring calls throw, which rejects the URL.
            int sp = dest.indexOf('/');
            if (dp > 0) {
                // port specified
                hostname = dest.substring(0, dp);
                // A non-numeric port, or a ':' that appears only after the '/', throws and rejects
                // the URL.
                port     = Integer.parseInt(dest.substring(dp + 1, sp));
            } else {
                // Without a port, the default port is used.
                hostname = dest.substring(0, sp);
                port     = AServer.DEFAULT_PORT;
            }
            // The database name is everything after the first '/'.
            databaseName = dest.substring(sp + 1);
            return true;
        } catch (StringIndexOutOfBoundsException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * This method computes the possible
     * Driver Properties.
     *
     * @return    <b>DriverPropertyInfo  </b>
     * @param     url
     * @param     info
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // The index order (user, password, TransactionIsolation, AutoCommit) is relied on when
        // values are filled below.
        DriverPropertyInfo[] props = new DriverPropertyInfo[4];
        props[0] = new DriverPropertyInfo("user", null);
        props[0].required = true;
        props[0].description = "Name of user";
        props[1] = new DriverPropertyInfo("password", null);
        props[1].required = true;
        props[1].description = "Password of user";

        props[2] = new DriverPropertyInfo("TransactionIsolation", null);
        props[2].description = "Isolation level of this connection";
        String tmp[] = { "none", "readCommited", "readUncommited",
                         "repeatableRead", "serializable" };
        props[2].choices = tmp;

        props[3] = new DriverPropertyInfo("AutoCommit" , null);
        props[3].description = "Are changes committed automatically?";
        String boolVals[] = { "true", "false" };
        props[3].choices = boolVals;

        // Values are copied from info only when info is given; otherwise they stay null.
        if( info != null ) {
            props[0].value = info.getProperty("user");
            props[1].value = info.getProperty("password");
            props[2].value = info.getProperty("TransactionIsolation");
            props[3].value = info.getProperty("AutoCommit");
        }
        if( DEBUG ) {
            for(int i=0; i < props.length; i++ )
                Debug.println(null, "props[" + i + "]=[" +
                    "name=" + props[i].name + "," +
                    "required=" + (props[i].required ? "true" : "false") + "," +
                    "description=" + props[i].description+ ","+
                    "value=" + props[i].value+"]");
        }
        return props;
    }

    /** The major version of this driver. */
    static final int majorVersion = 10;
    /** Returns the major version of this driver. */
    public int getMajorVersion() {return majorVersion;}

    /** The minor version of this driver. */
    static final int minorVersion = 5;
    /** Returns the minor version of this driver. */
    public int getMinorVersion() {return minorVersion;}

    /** The drivers correction level. */
    static final int correctionLevel = 2;

    /** The drivers plevel. */
    static final int patchLevel = 11;


    String hostname;
    /**
     * Used when the URL names no port.
     */
    int    port = AServer.DEFAULT_PORT; // default port
    String databaseName;

    static Class charToByteSingleByte;

    static Class byteToCharSingleByte;

    /**
    * returns true because this driver is JDBC compliant.
    * @return <b>boolean</b>
    */
    public boolean jdbcCompliant() {
        return true;
    }

    /** Debug messages on/off */
    public static boolean DEBUG;

    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
