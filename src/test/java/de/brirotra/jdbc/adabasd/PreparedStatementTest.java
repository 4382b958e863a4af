/*
 * Checks the driver's PreparedStatement against the test server that StandInTest starts. Each test
 * connects with a database name of its own, which becomes its own in-memory HSQLDB database on the
 * server side, so tables in one test are not seen by another. A test creates tables with a plain
 * Statement and binds values through the setters under test. It then runs the statement and reads
 * the rows back through a ResultSet. The checks are either values that must survive the round trip
 * or exact SQLException messages and codes, so rewording a driver message breaks these tests.
 */
package de.brirotra.jdbc.adabasd;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/** Prepared statements, their parameters, warnings and multi-row fetch against the stand-in. */
class PreparedStatementTest extends StandInTest {

    /**
     * Binds values through most setter kinds and reads them back by column label. It then reruns
     * both the insert and the query with changed parameters, so one prepared statement must be
     * executable more than once.
     */
    @Test
    void settersQueriesAndReruns() throws Exception {
        try (Connection con = connect("PREP1")) {
            con.createStatement().executeUpdate("CREATE TABLE p (i INTEGER, l BIGINT, s SMALLINT,"
                + " y SMALLINT, d DOUBLE, f REAL, m DECIMAL(10,2), c CHAR(5), v VARCHAR(20),"
                + " b BINARY(3), b2 BINARY(3), dt DATE, tm TIME, ts TIMESTAMP, ok BOOLEAN, n INTEGER,"
                + " o1 INTEGER, o2 VARCHAR(5), o3 DECIMAL(5,1))");
            PreparedStatement ins = con.prepareStatement(
                "INSERT INTO p VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            ins.setInt(1, 1);
            ins.setLong(2, 9876543210L);
            ins.setShort(3, (short) -3);
            ins.setByte(4, (byte) 7);
            ins.setDouble(5, 0.5);
            ins.setFloat(6, 1.25f);
            ins.setBigDecimal(7, new BigDecimal("99.95"));
            ins.setString(8, "ab");
            ins.setString(9, "hello");
            // A String bound to a BINARY column is read as hex digits in either case: "0a" gives
            // 10, "Ff" gives 255 (returned by getBytes as the signed byte -1) and "01" gives 1, as
            // the assertion on B expects.
            ins.setString(10, "0aFf01");
            // Two bytes go into BINARY(3), and the read-back expects them padded with a zero byte
            // to the column length: {1, 2, 0}.
            ins.setBytes(11, new byte[] {1, 2});
            ins.setDate(12, Date.valueOf("2026-01-02"));
            ins.setTime(13, Time.valueOf("03:04:05"));
            ins.setTimestamp(14, Timestamp.valueOf("2026-01-02 03:04:05.5"));
            ins.setBoolean(15, true);
            // The NULL INTEGER must come back from getInt as 0, with wasNull() true.
            ins.setNull(16, Types.INTEGER);
            // These are three forms of setObject: the type taken from the Java value, an explicit
            // SQL type, and an explicit type plus scale 1 for the DECIMAL(5,1) column.
            ins.setObject(17, 17);
            ins.setObject(18, "obj", Types.VARCHAR);
            ins.setObject(19, new BigDecimal("1.5"), Types.DECIMAL, 1);
            assertEquals(1, ins.executeUpdate());
            // Only parameters 1 and 9 are rebound. JDBC keeps the other bound values until
            // clearParameters, so the second insert reuses them.
            ins.setInt(1, 2);
            ins.setString(9, "again");
            // execute() gives false for an INSERT because it yields an update count, not a result
            // set.
            assertFalse(ins.execute());
            ins.close();

            PreparedStatement q = con.prepareStatement("SELECT * FROM p WHERE i = ?");
            q.setInt(1, 1);
            ResultSet rs = q.executeQuery();
            assertTrue(rs.next());
            assertEquals(9876543210L, rs.getLong("L"));
            assertEquals(-3, rs.getShort("S"));
            assertEquals(7, rs.getByte("Y"));
            assertEquals(0.5, rs.getDouble("D"));
            assertEquals(1.25f, rs.getFloat("F"));
            // BigDecimal.equals compares scale too, so the scale argument 2, matching
            // DECIMAL(10,2), is what makes 99.95 compare equal.
            assertEquals(new BigDecimal("99.95"), rs.getBigDecimal("M", 2));
            // CHAR(5) holding "ab" is expected back without its trailing blanks.
            assertEquals("ab", rs.getString("C"));
            assertEquals("hello", rs.getString("V"));
            assertArrayEquals(new byte[] {10, -1, 1}, rs.getBytes("B"));
            assertArrayEquals(new byte[] {1, 2, 0}, rs.getBytes("B2"));
            assertEquals(Date.valueOf("2026-01-02"), rs.getDate("DT"));
            assertEquals(Time.valueOf("03:04:05"), rs.getTime("TM"));
            assertEquals(Timestamp.valueOf("2026-01-02 03:04:05.5"), rs.getTimestamp("TS"));
            assertTrue(rs.getBoolean("OK"));
            assertEquals(0, rs.getInt("N"));
            assertTrue(rs.wasNull());
            assertEquals(17, rs.getInt("O1"));
            assertEquals("obj", rs.getString("O2"));
            // Scale 1 matches both DECIMAL(5,1) and the expected "1.5", which equals needs.
            assertEquals(new BigDecimal("1.5"), rs.getBigDecimal("O3", 1));
            // Only the first insert has i = 1.
            assertFalse(rs.next());
            // Re-running the query with a new parameter through execute() must give true, with the
            // rows available from getResultSet. Row 2 holds the "again" bound before the second
            // insert.
            q.setInt(1, 2);
            assertTrue(q.execute());
            rs = q.getResultSet();
            assertTrue(rs.next());
            assertEquals("again", rs.getString("V"));
            q.close();
        }
    }

    /**
     * Checks range checks made at bind time, a NULL from setBigDecimal, a stream that delivers its
     * data in small pieces, and what clearParameters leaves behind.
     */
    @Test
    void clearParametersNullsOverflowAndChunkedStream() throws Exception {
        try (Connection con = connect("PREP5")) {
            con.createStatement().executeUpdate("CREATE TABLE cp (k INTEGER, m DECIMAL(5,2), v VARCHAR(10))");
            PreparedStatement ps = con.prepareStatement("INSERT INTO cp VALUES (?, ?, ?)");
            // The server describes an INTEGER parameter with 10 digits (Column sets length 10).
            // 12345678901 has 11 digits, so setLong itself throws.
            assertEquals("Value does not fit into inputfield 1",
                assertThrows(SQLException.class, () -> ps.setLong(1, 12345678901L)).getMessage());
            // DECIMAL(5,2) leaves 5 - 2 = 3 digits before the point. 1234.5 needs 4, so setDouble
            // throws with parameter number 2 in the message.
            assertEquals("Value does not fit into inputfield 2",
                assertThrows(SQLException.class, () -> ps.setDouble(2, 1234.5)).getMessage());
            ps.setInt(1, 1);
            ps.setBigDecimal(2, null);
            // chunked returns at most 3 bytes per read, so "abcdefg" arrives as 3 + 3 + 1 bytes.
            // The driver has to keep reading until it has the declared 7.
            ps.setAsciiStream(3, chunked("abcdefg".getBytes()), 7);
            ps.executeUpdate();
            // After clearParameters only k is bound again. The test expects m and v of the second
            // row to be stored as NULL.
            ps.clearParameters();
            ps.setInt(1, 2);
            ps.executeUpdate();
            // ORDER BY k fixes the order: the first row fetched is k = 1, the second k = 2.
            ResultSet rs = con.createStatement().executeQuery("SELECT m, v FROM cp ORDER BY k");
            assertTrue(rs.next());
            assertNull(rs.getBigDecimal(1, 2));
            assertEquals("abcdefg", rs.getString(2));
            assertTrue(rs.next());
            assertNull(rs.getBigDecimal(1, 2));
            assertNull(rs.getString(2));
            assertFalse(rs.next());
        }
    }

    /**
     * Driver checks fail in the setter and name the parameter index. The missing table fails
     * already at prepareStatement, because Session.parse prepares the SQL in HSQLDB as soon as the
     * driver sends it.
     */
    @Test
    void driverChecksAndServerErrors() throws Exception {
        try (Connection con = connect("PREP2")) {
            con.createStatement().executeUpdate("CREATE TABLE e (k INTEGER, t VARCHAR(5))");
            PreparedStatement ps = con.prepareStatement("INSERT INTO e VALUES (?, ?)");
            // Parameter 1 is INTEGER: setString is refused for it, while setInt and setLong are
            // accepted.
            assertEquals("setString() is wrong Method to set inputparameter 1",
                assertThrows(SQLException.class, () -> ps.setString(1, "x")).getMessage());
            // The INSERT has two parameters, so index 3 is out of range.
            assertEquals("No inputfield with index 3",
                assertThrows(SQLException.class, () -> ps.setInt(3, 1)).getMessage());
            // The message is compared after trim(), so blanks around it don't matter.
            assertEquals("Not yet implemented",
                assertThrows(SQLException.class, () -> ps.setObject(1, new Object())).getMessage().trim());
            SQLException e = assertThrows(SQLException.class,
                () -> con.prepareStatement("SELECT * FROM missing"));
            // Session.run sends HSQLDB's error code and message through unchanged, so -5501 is
            // HSQLDB's code. The table name appears upper-cased because HSQLDB folds unquoted
            // names.
            assertEquals(-5501, e.getErrorCode());
            assertTrue(e.getMessage().contains("MISSING"), e.getMessage());
        }
    }

    @Test
    void warningOfDeleteWithoutWhere() throws Exception {
        try (Connection con = connect("PREP3")) {
            con.createStatement().executeUpdate("CREATE TABLE w (k INTEGER)");
            PreparedStatement ins = con.prepareStatement("INSERT INTO w VALUES (1)");
            ins.executeUpdate();
            // An INSERT gets no warning: Session.warnings flags only UPDATE and DELETE without
            // WHERE.
            assertNull(ins.getWarnings());
            PreparedStatement del = con.prepareStatement("DELETE FROM w");
            // The second run deletes from an empty table and must still warn. It must leave
            // exactly one warning, not one chained to the first run's.
            for (int run = 0; run < 2; run++) {
                del.executeUpdate();
                SQLWarning w = del.getWarnings();
                assertEquals("an UPDATE or DELETE statement does not include a WHERE clause", w.getMessage());
                assertNull(w.getNextWarning());
            }
        }
    }

    @Test
    void multiRowFetch() throws Exception {
        try (Connection con = connect("PREP4")) {
            con.createStatement().executeUpdate("CREATE TABLE r (k INTEGER, pad CHAR(200))");
            PreparedStatement ins = con.prepareStatement("INSERT INTO r VALUES (?, ?)");
            // In a fetch reply each row takes 208 bytes: 7 for the INTEGER (2 + (10 + 1) / 2, as
            // Column computes it) plus 201 for CHAR(200) with its indicator byte.
            for (int k = 0; k < 100; k++) {
                ins.setInt(1, k);
                ins.setString(2, "row " + k);
                ins.executeUpdate();
            }
            ((AConnection) con).setRowCacheSize((short) 60);
            PreparedStatement q = con.prepareStatement("SELECT k, pad FROM r WHERE k >= ? ORDER BY k");
            q.setInt(1, 0);
            ResultSet rs = q.executeQuery();
            // Every row must come back once and in order across the batch boundary. "row k" is
            // expected without the blanks CHAR(200) pads it with.
            for (int k = 0; k < 100; k++) {
                assertTrue(rs.next());
                assertEquals(k, rs.getInt(1));
                assertEquals("row " + k, rs.getString(2));
            }
            assertFalse(rs.next());
        }
    }
}
