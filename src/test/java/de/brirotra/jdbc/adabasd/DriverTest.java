/*
 * Tests the driver without any database server. It checks which URLs are accepted, the property
 * descriptions returned by getPropertyInfo, and the order of connect errors, which runs from
 * missing user to missing password to no listening server.
 */
package de.brirotra.jdbc.adabasd;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The driver's URL rules, properties and connect errors, with no server. */
class DriverTest {
    @BeforeAll
    static void load() throws Exception {
        // Loading the class is expected to register the driver with DriverManager, and every
        // getDriver and getConnection call below relies on that.
        Class.forName("de.brirotra.jdbc.adabasd.ADriver");
    }

    /**
     * Binding port 0 lets the system pick a free port. The socket is closed again, so later
     * connects find nothing listening there.
     */
    static int unusedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void urlRules() throws Exception {
        Driver d = DriverManager.getDriver("jdbc:adabasd://localhost:7300/DB");
        assertTrue(d instanceof ADriver);
        assertTrue(d.acceptsURL("jdbc:adabasd://localhost/DB"));
        // A port that is not numeric, or a URL with no database part, is refused.
        assertFalse(d.acceptsURL("jdbc:adabasd://localhost:7x/DB"));
        assertFalse(d.acceptsURL("jdbc:adabasd://localhost"));
        // A foreign URL makes connect return null instead of throwing, as JDBC asks of drivers.
        assertNull(d.connect("jdbc:other://localhost/DB", new Properties()));
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:adabasd://localhost:7x/DB", "u", "p"));
        assertTrue(e.getMessage().startsWith("No suitable driver"), e.getMessage());
    }

    @Test
    void propertyInfo() throws Exception {
        Properties info = new Properties();
        info.setProperty("user", "SCOTT");
        info.setProperty("AutoCommit", "false");
        DriverPropertyInfo[] p = DriverManager.getDriver("jdbc:adabasd://h/DB")
            .getPropertyInfo("jdbc:adabasd://h/DB", info);
        // Four entries in order: user, a second required entry with no value given,
        // TransactionIsolation with five choices, and a fourth whose expected value false matches
        // the given AutoCommit.
        assertEquals(4, p.length);
        assertEquals("user", p[0].name);
        assertTrue(p[0].required && p[1].required && !p[2].required);
        assertEquals("SCOTT", p[0].value);
        assertNull(p[1].value);
        assertEquals("TransactionIsolation", p[2].name);
        assertEquals(5, p[2].choices.length);
        assertEquals("false", p[3].value);
    }

    @Test
    void connectErrors() throws Exception {
        String url = "jdbc:adabasd://127.0.0.1:" + unusedPort() + "/DB";
        Properties info = new Properties();
        // Without a user, the driver fails before checking the password or opening any connection.
        assertEquals("no user given",
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url, info)).getMessage());
        info.setProperty("user", "u");
        assertEquals("no password given",
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url, info)).getMessage());
        info.setProperty("password", "p");
        // With both credentials set, the failure moves on to the connect itself, because nothing
        // listens on the port.
        assertEquals("REMOTE-SQL SERVER MUST BE STARTED",
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url, info)).getMessage());
    }
}
