/*
 * Part of the database stand-in (see StandInServer): one column or parameter as the driver sees
 * it on the wire, and its values in the driver's formats (../shared/PROTOCOL.md).
 */
package standin;

import de.brirotra.jdbc.adabasd.packet.Packet;
import de.brirotra.jdbc.adabasd.packet.RTEException;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.format.DateTimeFormatter;

class Column {
    static final int LONG_DESCRIPTOR = 33;
    static final DateTimeFormatter TIMESTAMP =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

    final String name;
    final int sqlType;
    final byte type;
    final int length;
    final int frac;
    final int inOutLength;
    final int bufpos;
    final int inOutType;

    /** Maps an HSQLDB column or parameter type to the driver's type code. */
    Column(String name, int sqlType, int precision, int scale, int bufpos, int inOutType)
            throws SQLException {
        this.name = name;
        this.sqlType = sqlType;
        this.bufpos = bufpos;
        this.inOutType = inOutType;
        int frac = 0;
        switch (sqlType) {
        case Types.INTEGER: type = 16; length = 10; break;
        case Types.SMALLINT: type = 15; length = 5; break;
        case Types.BIGINT: type = 0; length = 18; break;
        case Types.DECIMAL: case Types.NUMERIC:
            // Precision above 18 is cut to 18 here, so a wider HSQLDB decimal is described with
            // fewer digits than it can hold.
            type = 0; length = Math.min(precision, 18); frac = scale; break;
        case Types.DOUBLE: case Types.REAL: case Types.FLOAT: type = 1; length = 15; break;
        case Types.CHAR: type = 2; length = precision; break;
        case Types.VARCHAR: type = 17; length = precision; break;
        case Types.BINARY: case Types.VARBINARY: type = 3; length = precision; break;
        case Types.DATE: type = 4; length = 10; break;
        case Types.TIME: type = 5; length = 8; break;
        case Types.TIMESTAMP: type = 8; length = 26; break;
        case Types.BOOLEAN: type = 23; length = 1; break;
        case Types.CLOB: type = 11; length = 0; break;
        case Types.BLOB: type = 12; length = 0; break;
        default: throw new SQLException("Type " + sqlType + " of " + name + " is not supported");
        }
        this.frac = frac;
        if (isLong())
            inOutLength = LONG_DESCRIPTOR;
        else if (type == 0 || type == 1 || type == 15 || type == 16)
            inOutLength = 2 + (length + 1) / 2;
        else
            inOutLength = length + 1;
    }

    boolean isLong() {
        return type == 11 || type == 12;
    }

    /** The 24-byte field description of a result column. */
    void describeColumn(Packet p, int at) throws RTEException {
        p.setString(at, name, ' ', 18);
        p.setByte(at + 18, type);
        if (inOutLength > 255) {
            p.setByte(at + 19, (byte) 0);
            p.setShort(at + 20, (short) inOutLength);
        } else {
            p.setByte(at + 19, (byte) length);
            p.setByte(at + 20, (byte) frac);
            p.setByte(at + 21, (byte) inOutLength);
        }
        p.setShort(at + 22, (short) bufpos);
    }

    /** The 8-byte description of a parameter in the parse reply. */
    void describeParameter(Packet p, int at) throws RTEException {
        p.setByte(at, (byte) 0);
        p.setByte(at + 1, (byte) inOutType);
        p.setByte(at + 2, type);
        if (inOutLength > 255) {
            p.setByte(at + 3, (byte) 0);
            p.setShort(at + 4, (short) length);
        } else {
            p.setByte(at + 3, (byte) length);
            p.setByte(at + 4, (byte) frac);
            p.setByte(at + 5, (byte) inOutLength);
        }
        p.setShort(at + 6, (short) bufpos);
    }

    /** A value read from HSQLDB, with long values as their bytes. */
    static Object fromJdbc(Object value) throws SQLException {
        // Long values are read whole into memory here. A length above the int range is cut by the
        // cast.
        if (value instanceof Clob)
            return ((Clob) value).getSubString(1, (int) ((Clob) value).length()).getBytes();
        if (value instanceof Blob)
            return ((Blob) value).getBytes(1, (int) ((Blob) value).length());
        return value;
    }

    /** Writes the indicator byte at {@code at} and the value after it (long values excepted). */
    void encode(Packet p, int at, Object value) throws SQLException {
        if (value == null) {
            p.setByte(at, (byte) 0xff);
            return;
        }
        p.setByte(at, (byte) 0);
        switch (type) {
        case 0: case 15: case 16:
            if (frac == 0)
                p.setVDN(at + 1, ((Number) value).longValue(), length, 0);
            else
                p.setVDN(at + 1, ((Number) value).doubleValue(), length, frac);
            break;
        case 1:
            p.setVDN(at + 1, ((Number) value).doubleValue(), length, -1);
            break;
        case 3:
            p.setByteArray(at + 1, (byte[]) value, (byte) 0, length);
            break;
        case 23:
            p.setByte(at + 1, (byte) (((Boolean) value) ? 1 : 0));
            break;
        default:
            String text = value instanceof Timestamp
                ? ((Timestamp) value).toLocalDateTime().format(TIMESTAMP) : value.toString();
            p.setByte(at, (byte) ' ');
            p.setString(at + 1, text, ' ', length);
        }
    }

    /** Reads the value whose indicator byte is at {@code at} (long values excepted). */
    Object decode(Packet p, int at) {
        if (p.getByte(at) == (byte) 0xff)
            return null;
        switch (type) {
        case 0: case 15: case 16:
            return new BigDecimal(p.getVDN(at + 1, 18, length, frac).trim());
        case 1:
            return Double.valueOf(p.getVDN(at + 1, 18, length, -1).trim());
        case 3:
            return p.getByteArray(at + 1, length);
        case 4:
            return Date.valueOf(p.getString(at + 1, length).trim());
        case 5:
            return Time.valueOf(p.getString(at + 1, length).trim());
        case 8:
            return Timestamp.valueOf(p.getString(at + 1, length).trim());
        case 23:
            return p.getByte(at + 1) != 0;
        default:
            return p.getString(at + 1, length);
        }
    }
}
