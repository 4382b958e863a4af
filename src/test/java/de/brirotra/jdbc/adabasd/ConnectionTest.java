package de.brirotra.jdbc.adabasd;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** Connections, transactions, metadata and the SQL trace against the stand-in. */
class ConnectionTest extends StandInTest {

    /**
     * Reads the single row of COUNT(*). The table name is pasted into the SQL, so it must be a
     * plain identifier.
     */
    static int count(Connection con, String table) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    void connectAndClose() throws Exception {
        // The extra arguments pair property names with values, here serializable isolation and
        // autocommit off, which the next asserts read back.
        Connection con = connect("CONN1", "TransactionIsolation", "serializable", "AutoCommit", "false");
        assertFalse(con.isClosed());
        assertFalse(con.getAutoCommit());
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
        con.createStatement().executeUpdate("CREATE TABLE c (k INTEGER)");
        con.close();
        assertTrue(con.isClosed());
        // Once the connection is closed, creating a statement must fail with this exact text.
        assertEquals("Connection already closed",
            assertThrows(SQLException.class, con::createStatement).getMessage());
    }

    @Test
    void commitRollbackAndIsolation() throws Exception {
        try (Connection con = connect("CONN2", "AutoCommit", "false"); Connection other = connect("CONN2")) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE x (k INTEGER)");
            con.commit();
            st.executeUpdate("INSERT INTO x VALUES (1)");
            // The count of 0 shows that the uncommitted insert of 1 is invisible to the second
            // connection until commit.
            assertEquals(0, count(other, "x"));
            con.commit();
            assertEquals(1, count(other, "x"));
            st.executeUpdate("INSERT INTO x VALUES (2)");
            con.rollback();
            assertEquals(1, count(con, "x"));

            st.executeUpdate("INSERT INTO x VALUES (3)");
            con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            // The count staying at 1 shows that a change of isolation level is expected to drop
            // the uncommitted insert of 3. The same holds for 4 below.
            assertEquals(1, count(con, "x"));

            st.executeUpdate("INSERT INTO x VALUES (4)");
            con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
            assertEquals(1, count(con, "x"));

            // An insert through a new statement is also lost by reconnect, so reconnect must not
            // commit open work.
            con.createStatement().executeUpdate("INSERT INTO x VALUES (5)");
            ((AConnection) con).reconnect();
            assertEquals(1, count(con, "x"));
        }
    }

    @Test
    void metaData() throws Exception {
        try (Connection con = connect("CONN3")) {
            DatabaseMetaData md = con.getMetaData();
            assertEquals(url("CONN3"), md.getURL());
            assertEquals("TEST", md.getUserName());
            assertEquals("10.5.2.11", md.getDriverVersion());
            assertEquals(10, md.getDriverMajorVersion());
            assertSame(con, md.getConnection());
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, md.getDefaultTransactionIsolation());
            assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_REPEATABLE_READ));
            // 3 is not one of the Connection isolation constants (0, 1, 2, 4, 8), so it must be
            // refused, while REPEATABLE_READ (4) is accepted.
            assertFalse(md.supportsTransactionIsolationLevel(3));
        }
    }

    @Test
    void sqlTrace() throws Exception {
        // The trace path comes from a system property that must be set for this test. Each
        // statement is expected in the log as "SQL: " plus its text and a newline.
        Path log = Path.of(System.getProperty("de.brirotra.jdbc.adabasd.log"));
        try (Connection con = connect("CONN4")) {
            con.createStatement().executeUpdate("CREATE TABLE traced (k INTEGER)");
        }
        assertTrue(Files.readString(log).contains("SQL: CREATE TABLE traced (k INTEGER)\n"));
    }

    @Test
    void urlWithoutPortUsesTheDefaultPort() throws Exception {
        connect("CONN5").close();
        // The same error text that DriverTest gets from an unused port shows that this connect
        // went to a port with no server, instead of failing on the URL.
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:adabasd://127.0.0.1/CONN5", "TEST", "SECRET"));
        assertEquals("REMOTE-SQL SERVER MUST BE STARTED", e.getMessage());
    }
}
