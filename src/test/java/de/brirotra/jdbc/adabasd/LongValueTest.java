/*
 * Writes long CLOB and BLOB values to database LONG1 through a reused prepared statement, as
 * strings, byte arrays and chunked streams. It also writes a NULL, an empty value and inline
 * values of a first run. Then it reads every row back in key order and compares each column by
 * value, by stream and by wasNull.
 */
package de.brirotra.jdbc.adabasd;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Random;
import org.junit.jupiter.api.Test;

/** Long values larger than one packet, written and read through the driver. */
class LongValueTest extends StandInTest {

    @Test
    void writeAndReadLongValues() throws Exception {
        StringBuilder sb = new StringBuilder();
        // The loop stops once the length reaches 20000, so the text is just over 20000 characters,
        // all ASCII.
        while (sb.length() < 20000)
            sb.append("line ").append(sb.length()).append('\n');
        String text = sb.toString();
        byte[] bytes = new byte[20000];
        // The fixed seed 7 gives the same 20000 bytes on every run.
        new Random(7).nextBytes(bytes);
        byte[] few = {1, 2, 3};
        try (Connection con = connect("LONG1")) {
            con.createStatement().executeUpdate("CREATE TABLE lv (k INTEGER, t CLOB, b BLOB)");
            // One statement for all rows: each run must take the long descriptors of its own reply.
            PreparedStatement ps = con.prepareStatement("INSERT INTO lv VALUES (?, ?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, text);
            ps.setBytes(3, few);
            assertEquals(1, ps.executeUpdate());
            ps.setInt(1, 2);
            ps.setString(2, "short");
            ps.setBytes(3, bytes);
            assertEquals(1, ps.executeUpdate());
            ps.setInt(1, 3);
            // The length passed is text.length(), which is a correct byte count only because the
            // text is ASCII.
            ps.setAsciiStream(2, chunked(text.getBytes()), text.length());
            ps.setBinaryStream(3, chunked(bytes), bytes.length);
            assertEquals(1, ps.executeUpdate());
            ps.setInt(1, 4);
            // Row 4 must read back as a NULL text with wasNull true and as an empty byte array
            // with wasNull false.
            ps.setNull(2, Types.CLOB);
            ps.setBytes(3, new byte[0]);
            ps.executeUpdate();
            // inline values of a first run: text of multi-byte characters, a stream in small reads
            PreparedStatement inline = con.prepareStatement("INSERT INTO lv VALUES (5, ?, ?)");
            inline.setString(1, "\u00e4\u00f6\u00fc");
            inline.setBinaryStream(2, chunked(bytes), bytes.length);
            inline.executeUpdate();

            ResultSet rs = con.createStatement().executeQuery("SELECT t, b FROM lv ORDER BY k");
            assertTrue(rs.next());
            assertEquals(text, rs.getString(1));
            // Columns created as t and b are looked up here by the upper-case names B and T.
            assertArrayEquals(few, rs.getBytes("B"));
            assertTrue(rs.next());
            assertEquals("short", rs.getString(1));
            assertArrayEquals(bytes, rs.getBytes(2));
            assertTrue(rs.next());
            assertArrayEquals(text.getBytes(), rs.getAsciiStream("T").readAllBytes());
            assertArrayEquals(bytes, rs.getBinaryStream(2).readAllBytes());
            assertTrue(rs.next());
            assertNull(rs.getString(1));
            assertTrue(rs.wasNull());
            assertArrayEquals(new byte[0], rs.getBytes(2));
            assertFalse(rs.wasNull());
            assertTrue(rs.next());
            assertEquals("\u00e4\u00f6\u00fc", rs.getString(1));
            assertArrayEquals(bytes, rs.getBytes(2));
            // Five rows were inserted, so the sixth next() must be false.
            assertFalse(rs.next());
        }
    }
}
