/*
 * Checks stored-procedure calls made through prepareCall. The procedure, twice, is created once in
 * database CALL1 and doubles its IN value into its OUT value, turning 0 into NULL through NULLIF.
 * One test reads the OUT parameter for a normal result and for a NULL result. The other checks the
 * exact error texts for bad registrations and for reading a parameter that was never registered.
 */
package de.brirotra.jdbc.adabasd;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Stored procedure calls with an IN and an OUT parameter. */
class CallableStatementTest extends StandInTest {
    Connection con;

    /**
     * Runs once before all tests, so both tests share the procedure, while open() gives each test
     * a fresh connection.
     */
    @BeforeAll
    static void procedure() throws Exception {
        try (Connection con = connect("CALL1")) {
            con.createStatement().executeUpdate("CREATE PROCEDURE twice(IN a INTEGER, OUT b INTEGER)"
                + " BEGIN ATOMIC SET b = NULLIF(a, 0) * 2; END");
        }
    }

    @BeforeEach
    void open() throws Exception {
        con = connect("CALL1");
    }

    @Test
    void callWithOutParameter() throws Exception {
        CallableStatement cs = con.prepareCall("CALL twice(?, ?)");
        cs.setInt(1, 21);
        cs.registerOutParameter(2, Types.INTEGER);
        // A call with an OUT parameter is expected to make execute() return true.
        assertTrue(cs.execute());
        assertEquals(42, cs.getInt(2));
        assertFalse(cs.wasNull());
        // With 0, NULLIF makes b NULL, so getInt yields 0 and only wasNull tells it apart from a
        // real zero.
        cs.setInt(1, 0);
        cs.execute();
        assertEquals(0, cs.getInt(2));
        assertTrue(cs.wasNull());
        con.close();
    }

    @Test
    void registrationChecks() throws Exception {
        CallableStatement cs = con.prepareCall("CALL twice(?, ?)");
        // Each failed registration must leave parameter 2 unregistered, as the check after execute
        // shows.
        assertEquals("Wrong type (12) for parameter 2",
            assertThrows(SQLException.class, () -> cs.registerOutParameter(2, Types.VARCHAR)).getMessage());
        assertEquals("Parameter 1 is not for output",
            assertThrows(SQLException.class, () -> cs.registerOutParameter(1, Types.INTEGER)).getMessage());
        assertEquals("Parameter 2 has wrong scale (2 instead of 0)",
            assertThrows(SQLException.class, () -> cs.registerOutParameter(2, Types.INTEGER, 2)).getMessage());
        cs.setInt(1, 1);
        cs.execute();
        assertEquals("Parameter 2 is not registered!",
            assertThrows(SQLException.class, () -> cs.getInt(2)).getMessage());
        con.close();
    }
}
