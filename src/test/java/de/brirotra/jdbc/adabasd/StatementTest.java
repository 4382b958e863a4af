/*
 * Checks the driver's plain Statement and the result sets it returns, against the test server that
 * StandInTest starts. Each test connects to a database name of its own, then creates and fills a
 * table with executeUpdate. It then checks update counts, commit visibility, getters, NULL
 * handling, metadata, cursor names or error messages. Several expectations, such as zero-padded
 * BINARY values and DECIMAL reported as NUMERIC, follow the column descriptions the server builds
 * in Column.
 */
package de.brirotra.jdbc.adabasd;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/** Statements without parameters, and their result sets, against the stand-in. */
class StatementTest extends StandInTest {

    @Test
    void updateCountsAndAutoCommit() throws Exception {
        // other connects to the same database, STMT1, and can count the two updated rows only if
        // con's updates were committed. The server keeps HSQLDB out of auto-commit and commits
        // only on an explicit COMMIT or on message type 12 (Session.answer).
        try (Connection con = connect("STMT1"); Connection other = connect("STMT1")) {
            Statement st = con.createStatement();
            // CREATE TABLE reports 0 rows.
            assertEquals(0, st.executeUpdate("CREATE TABLE t (id INTEGER, name VARCHAR(10))"));
            assertEquals(1, st.executeUpdate("INSERT INTO t VALUES (1, 'a')"));
            st.executeUpdate("INSERT INTO t VALUES (2, 'b')");
            st.executeUpdate("INSERT INTO t VALUES (3, 'c')");
            // Ids 2 and 3 match id > 1, so the count is 2.
            assertEquals(2, st.executeUpdate("UPDATE t SET name = 'x' WHERE id > 1"));
            ResultSet rs = other.createStatement().executeQuery("SELECT COUNT(*) FROM t WHERE name = 'x'");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    void queryGettersAndMetaData() throws Exception {
        try (Connection con = connect("STMT2")) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE v (i INTEGER, s SMALLINT, b BIGINT, d DECIMAL(10,2),"
                + " f DOUBLE, c CHAR(5), vc VARCHAR(20), bin BINARY(3), dt DATE, tm TIME,"
                + " ts TIMESTAMP, ok BOOLEAN)");
            st.executeUpdate("INSERT INTO v VALUES (42, -7, 123456789012, 12.34, 2.5, 'ab', 'hello',"
                + " X'0A0BFF', DATE '2026-12-17', TIME '10:11:12', TIMESTAMP '2026-12-17 10:11:12.123456', TRUE)");
            // The second row sets only i, bin and dt, so every other column is NULL.
            st.executeUpdate("INSERT INTO v (i, bin, dt) VALUES (43, X'01', DATE '2026-01-01')");
            ResultSet rs = st.executeQuery("SELECT * FROM v ORDER BY i");
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
            assertEquals(42, rs.getInt("I"));
            // Lookup by name ignores case: "s" finds column S.
            assertEquals(-7, rs.getShort("s"));
            assertEquals(123456789012L, rs.getLong(3));
            assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(4, 2));
            // getObject on DECIMAL(10,2) must give a BigDecimal of scale 2 to equal new
            // BigDecimal("12.34").
            assertEquals(new BigDecimal("12.34"), rs.getObject("D"));
            assertEquals(2.5, rs.getDouble(5));
            assertEquals(2.5f, rs.getFloat("F"));
            assertEquals("ab", rs.getString(6));
            assertEquals("hello", rs.getString("VC"));
            // X'0A0BFF' reads as {10, 11, -1}, 0xFF being -1 as a signed byte. getString on the
            // same column gives the hex text in upper case.
            assertArrayEquals(new byte[] {10, 11, -1}, rs.getBytes(8));
            assertEquals("0A0BFF", rs.getString("BIN"));
            assertEquals(Date.valueOf("2026-12-17"), rs.getDate(9));
            assertEquals(Time.valueOf("10:11:12"), rs.getTime("TM"));
            assertEquals(Timestamp.valueOf("2026-12-17 10:11:12.123456"), rs.getTimestamp(11));
            assertTrue(rs.getBoolean("OK"));
            // getObject on an INTEGER column is expected to give a Long, not an Integer.
            assertEquals(42L, rs.getObject(1));
            assertFalse(rs.wasNull());
            assertTrue(rs.next());
            assertNull(rs.getString("VC"));
            assertTrue(rs.wasNull());
            // getString on a DATE gives the yyyy-mm-dd form.
            assertEquals("2026-01-01", rs.getString("DT"));
            assertFalse(rs.wasNull());
            assertEquals(0, rs.getInt(2));
            assertTrue(rs.wasNull());
            // X'01' in BINARY(3) comes back padded with zero bytes to {1, 0, 0} and is not NULL.
            assertArrayEquals(new byte[] {1, 0, 0}, rs.getBytes(8));
            assertFalse(rs.wasNull());
            assertNull(rs.getTimestamp(11));
            assertFalse(rs.next());
            // Metadata must still be available after next() has returned false.
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(12, md.getColumnCount());
            assertEquals("VC", md.getColumnName(7));
            assertEquals(Types.INTEGER, md.getColumnType(1));
            // DECIMAL(10,2) is reported as NUMERIC with scale 2. Column gives DECIMAL, NUMERIC and
            // BIGINT the same type code 0.
            assertEquals(Types.NUMERIC, md.getColumnType(4));
            assertEquals(2, md.getScale(4));
            assertEquals(Types.VARCHAR, md.getColumnType(7));
            assertEquals(Types.TIMESTAMP, md.getColumnType(11));
            rs.close();
            // A query with no rows still gives a result set, whose first next() is false.
            // Session.openCursor answers such a query with SQL code 100.
            assertFalse(st.executeQuery("SELECT * FROM v WHERE i < 0").next());
        }
    }

    @Test
    void executeAndCursorNames() throws Exception {
        try (Connection con = connect("STMT3")) {
            Statement st = con.createStatement();
            assertFalse(st.execute("CREATE TABLE n (k INTEGER)"));
            st.executeUpdate("INSERT INTO n VALUES (5)");
            assertTrue(st.execute("SELECT k FROM n"));
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals(5, rs.getInt(1));
            // After the single result set there are no more results, so getMoreResults() is false
            // and getUpdateCount() is -1, as JDBC prescribes.
            assertFalse(st.getMoreResults());
            assertEquals(-1, st.getUpdateCount());
            // The UPDATE has no WHERE and changes the one row in n, so the count is 1.
            assertFalse(st.execute("UPDATE n SET k = 6"));
            assertEquals(1, st.getUpdateCount());
            st.setCursorName("MYCURSOR");
            rs = st.executeQuery("SELECT k FROM n");
            assertEquals("MYCURSOR", rs.getCursorName());
            assertTrue(rs.next());
            assertEquals(6, rs.getInt("K"));
            rs.close();
            Statement blank = con.createStatement();
            // A name of only blanks counts as no name: getCursorName gives "" and the query still
            // runs.
            blank.setCursorName("   ");
            rs = blank.executeQuery("SELECT k FROM n");
            assertEquals("", rs.getCursorName());
            assertTrue(rs.next());
            assertEquals(6, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void getterErrors() throws Exception {
        try (Connection con = connect("STMT4")) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE g (k INTEGER)");
            st.executeUpdate("INSERT INTO g VALUES (1)");
            ResultSet rs = st.executeQuery("SELECT k FROM g");
            // No row is current before the first next(), so any getter fails.
            assertEquals("No data in result set available",
                assertThrows(SQLException.class, () -> rs.getInt(1)).getMessage());
            assertTrue(rs.next());
            // An unknown name is reported as given, in lower case. An index past the single column
            // is reported by its number.
            assertEquals("Column 'nope' not found",
                assertThrows(SQLException.class, () -> rs.getInt("nope")).getMessage());
            assertEquals("Field with index 2 not found",
                assertThrows(SQLException.class, () -> rs.getInt(2)).getMessage());
            // Only the message's start is pinned, up to the quote and K of the column name. The
            // rest is not checked.
            assertTrue(assertThrows(SQLException.class, () -> rs.getDate(1)).getMessage()
                .startsWith("getDate() is wrong Method to retrieve Column 'K"));
        }
    }
}
