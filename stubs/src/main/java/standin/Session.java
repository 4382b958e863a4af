/*
 * Part of the database stand-in (see StandInServer): one driver session, answered with its own
 * HSQLDB connection.
 */
package standin;

import de.brirotra.jdbc.adabasd.packet.DataPkt;
import de.brirotra.jdbc.adabasd.packet.Packet;
import de.brirotra.jdbc.adabasd.packet.RTEException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Session {
    static final int ROW_START = 10;
    static final byte[] NONE = new byte[0];
    /**
     * Only the isolation digit is taken from the connect command. User and password are not
     * checked here, and every session opens HSQLDB as SA with an empty password.
     */
    static final Pattern CONNECT = Pattern.compile("CONNECT .* ISOLATION LEVEL (\\d)");
    static final Pattern DECLARE = Pattern.compile(
        "DECLARE\\s+(\\S+)\\s+CURSOR\\s+FOR\\s+(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern NO_WHERE = Pattern.compile(
        "\\s*(UPDATE|DELETE)\\b(?!.*\\bWHERE\\b).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final String PARSE_QUERY = "PARSE DECLARE JDBC_DUMMY CURSOR FOR ";
    static final int[] ISOLATION = { Connection.TRANSACTION_READ_UNCOMMITTED,
        Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ,
        Connection.TRANSACTION_SERIALIZABLE };

    /** The rows of a query, kept until the cursor is closed. */
    static class Cursor {
        List<Column> columns = new ArrayList<>();
        List<Object[]> rows = new ArrayList<>();
        List<Integer> longValues = new ArrayList<>();
        int rowLength;
        int next;
    }

    /** A parsed statement, and while long values come in by putval, their data so far. */
    static class Parsed {
        PreparedStatement statement;
        List<Column> parameters = new ArrayList<>();
        String sql;
        boolean query;
        boolean call;
        Object[] values;
        TreeSet<Integer> pending = new TreeSet<>();
    }

    private final int id;
    private final String database;
    private final InputStream in;
    private final OutputStream out;
    private Connection db;
    private final Map<String, Cursor> cursors = new HashMap<>();
    private final Map<Integer, Parsed> parsed = new HashMap<>();
    private final Map<Integer, byte[]> longValues = new HashMap<>();
    private int lastHandle;
    private Parsed waiting;

    Session(int id, String database, InputStream in, OutputStream out) {
        this.id = id;
        this.database = database;
        this.in = in;
        this.out = out;
    }

    void run() throws Exception {
        byte[] buffer = new byte[Packet.MAXSIZE];
        try {
            boolean open = true;
            while (open) {
                DataPkt request = new DataPkt();
                request.read(in, buffer);
                byte[] part1 = request.part1_length > 0 ? request.varPart1 : NONE;
                byte[] part2 = request.part2_length > 0 ? request.varPart2 : NONE;
                try {
                    open = answer(request.messageType, part1, part2);
                } catch (SQLException e) {
                    // The HSQLDB message and error code go back as they are, and the SQL state is
                    // dropped, so the driver sees HSQLDB's codes.
                    send(String.valueOf(e.getMessage()).getBytes(), NONE, e.getErrorCode(), 0);
                } catch (RuntimeException e) {
                    send(e.toString().getBytes(), NONE, -1, 0);
                }
            }
        } catch (RTEException e) {
            // the driver closed the socket
        } finally {
            if (db != null) {
                db.rollback();
                db.close();
            }
        }
    }

    /** Answers one request; false once the session ends. */
    private boolean answer(int type, byte[] part1, byte[] part2) throws Exception {
        switch (type) {
        case 1: parse(new String(part1)); return true;
        case 2: execute(part1, part2); return true;
        case 28: putval(part2); return true;
        case 29: getval(part2); return true;
        }
        String text = new String(part1);
        String command = text.toLowerCase(Locale.ROOT);
        Matcher m;
        if ((m = CONNECT.matcher(text)).matches()) {
            // Sessions that connect to the same database name share one in-memory HSQLDB database.
            db = DriverManager.getConnection("jdbc:hsqldb:mem:" + database + ";hsqldb.tx=mvcc", "SA", "");
            db.setAutoCommit(false);
            db.setTransactionIsolation(ISOLATION[Integer.parseInt(m.group(1))]);
            ok();
        } else if (command.equals("set format ansi")) {
            ok();
        } else if (command.equals("commit")) {
            db.commit();
            ok();
        } else if (command.equals("rollback")) {
            db.rollback();
            ok();
        } else if (command.equals("rollback work release")) {
            db.rollback();
            ok();
            return false;
        } else if ((m = DECLARE.matcher(text)).matches()) {
            openCursor(m.group(1), db.createStatement().executeQuery(m.group(2)), type == 3);
        } else if (command.startsWith("fetch next ")) {
            fetch(cursor(text.substring(11)), 1, type == 3, false);
        } else if (command.startsWith("mfetch next ")) {
            fetch(cursor(text.substring(12)), new Packet(part2, part2.length).getShort(0),
                  type == 3, true);
        } else if (command.startsWith("describe ")) {
            send(describe(cursor(text.substring(9))), NONE, 0, 0);
        } else if (command.startsWith("close ")) {
            closeCursor(text.substring(6).trim());
            ok();
        } else if (command.equals("drop parseid")) {
            Parsed p = parsed.remove(new Packet(part2, part2.length).getInt(0));
            if (p != null)
                p.statement.close();
            ok();
        } else {
            Statement statement = db.createStatement();
            if (statement.execute(text)) {
                openCursor("", statement.getResultSet(), type == 3);
            } else {
                int count = statement.getUpdateCount();
                if (type == 12)
                    db.commit();
                send(NONE, rowCount(count, 0), 0, warnings(text));
            }
        }
        return true;
    }

    private void ok() throws RTEException {
        send(NONE, NONE, 0, 0);
    }

    private void send(byte[] part1, byte[] part2, int sqlCode, int errorCode) throws RTEException {
        DataPkt reply = new DataPkt((short) 0, "", part2, id, 0);
        reply.varPart1 = part1;
        reply.part1_length = (short) part1.length;
        reply.sql_code = (short) sqlCode;
        reply.error_code = (short) errorCode;
        reply.write(out, new Packet());
    }

    /** Warning 4 for an UPDATE or DELETE without WHERE: the gate bit 8 and bit 12. */
    private static int warnings(String sql) {
        return NO_WHERE.matcher(sql).matches() ? (1 << 8) | (1 << 12) : 0;
    }

    /** The row count block, with room for {@code extra} bytes after it. */
    private static byte[] rowCount(int count, int extra) {
        Packet p = new Packet(11 + extra);
        p.setByte(0, (byte) 1);
        p.setVDN(1, (long) count, 18, 0);
        return p.getBuffer();
    }

    private Cursor cursor(String name) throws SQLException {
        Cursor c = cursors.get(name.trim());
        if (c == null)
            throw new SQLException("Unknown result table " + name.trim(), "24000", -4000);
        return c;
    }

    private void openCursor(String name, ResultSet rs, boolean describe) throws Exception {
        closeCursor(name);
        Cursor c = new Cursor();
        ResultSetMetaData md = rs.getMetaData();
        int bufpos = 1;
        for (int i = 1; i <= md.getColumnCount(); i++) {
            Column col = new Column(md.getColumnLabel(i), md.getColumnType(i),
                                    md.getPrecision(i), md.getScale(i), bufpos, 0);
            c.columns.add(col);
            bufpos += col.inOutLength;
        }
        c.rowLength = bufpos - 1;
        // The whole result is read when the cursor opens. Later fetches therefore see none of the
        // changes made after that point, and the row count sent with the open reply is already
        // final.
        while (rs.next()) {
            Object[] row = new Object[c.columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = Column.fromJdbc(rs.getObject(i + 1));
                if (row[i] != null && c.columns.get(i).isLong()) {
                    longValues.put(++lastHandle, (byte[]) row[i]);
                    c.longValues.add(lastHandle);
                    row[i] = lastHandle;
                }
            }
            c.rows.add(row);
        }
        rs.close();
        cursors.put(name, c);
        send(describe ? describe(c) : NONE, rowCount(c.rows.size(), 0), c.rows.isEmpty() ? 100 : 0, 0);
    }

    private void closeCursor(String name) {
        Cursor c = cursors.remove(name);
        if (c != null)
            c.longValues.forEach(longValues::remove);
    }

    private static byte[] describe(Cursor c) throws RTEException {
        Packet p = new Packet(2 + 24 * c.columns.size());
        p.setShort(0, (short) c.columns.size());
        for (int i = 0; i < c.columns.size(); i++)
            c.columns.get(i).describeColumn(p, 2 + 24 * i);
        return p.getBuffer();
    }

    /** One row (fetch) or as many rows as are asked and fit (mfetch). */
    private void fetch(Cursor c, int wanted, boolean describe, boolean multi) throws Exception {
        if (c.next >= c.rows.size()) {
            send(NONE, NONE, 100, 0);
            return;
        }
        byte[] part1 = describe ? describe(c) : NONE;
        int start = multi ? ROW_START + 2 : ROW_START;
        int fit = (Packet.MAXSIZE - 40 - part1.length - start - 1) / Math.max(c.rowLength, 1);
        int n = Math.min(Math.min(wanted, fit), c.rows.size() - c.next);
        Packet p = new Packet(rowCount(n, 2 + n * c.rowLength), 11 + (multi ? 2 : 0) + n * c.rowLength);
        if (multi)
            p.setShort(11, (short) n);
        for (int r = 0; r < n; r++, start += c.rowLength)
            writeRow(p, start, c.columns, c.rows.get(c.next++));
        send(part1, p.getByteArray(0, p.getLength()), 0, 0);
    }

    /** A row whose column at bufpos b has its indicator at start + b. */
    private static void writeRow(Packet p, int start, List<Column> columns, Object[] row)
            throws Exception {
        for (int i = 0; i < columns.size(); i++) {
            Column col = columns.get(i);
            int at = start + col.bufpos;
            if (col.isLong() && row[i] != null) {
                p.setByte(at, (byte) 0);
                p.setInt(at + 1, (Integer) row[i]);
                p.setByte(at + 27, (byte) (i + 1));
                p.setByte(at + 28, (byte) 3);
            } else {
                col.encode(p, at, row[i]);
            }
        }
    }

    /** getval: the next parts of the long values named by the descriptors. */
    private void getval(byte[] part2) throws Exception {
        Packet request = new Packet(part2, part2.length);
        int n = request.getShort(0);
        int room = Packet.MAXSIZE - 40 - 2 - n * Column.LONG_DESCRIPTOR;
        Packet reply = new Packet();
        reply.setShort(0, (short) n);
        int pos = 2;
        for (int i = 0; i < n; i++) {
            Packet d = new Packet(request.getByteArray(2 + i * 33, 33), 33);
            byte[] value = longValues.get(d.getInt(1));
            if (value == null)
                throw new SQLException("Unknown long value", "HY000", -7026);
            int offset = d.getInt(5);
            int take = Math.min(value.length - offset, room);
            room -= take;
            d.setInt(5, offset + take);
            d.setByte(28, (byte) (offset + take < value.length ? 0 : 2));
            d.setShort(29, (short) (pos + 33 + 1));
            d.setShort(31, (short) take);
            reply.setByteArray(pos, d.getBuffer());
            reply.setByteArray(pos + 33, value, offset, take);
            pos += 33 + take;
        }
        send(NONE, reply.getByteArray(0, pos), 0, 0);
    }

    private void parse(String text) throws Exception {
        Parsed p = new Parsed();
        String sql = text;
        if (text.startsWith(PARSE_QUERY)) {
            sql = text.substring(PARSE_QUERY.length());
            p.query = true;
        }
        p.sql = sql;
        p.call = sql.trim().toUpperCase(Locale.ROOT).startsWith("CALL");
        p.statement = p.call ? db.prepareCall(sql) : db.prepareStatement(sql);
        ParameterMetaData md = p.statement.getParameterMetaData();
        int bufpos = 1;
        for (int i = 1; i <= md.getParameterCount(); i++) {
            int mode = md.getParameterMode(i);
            int inOut = mode == ParameterMetaData.parameterModeOut ? 1
                      : mode == ParameterMetaData.parameterModeInOut ? 2 : 0;
            Column col = new Column("", md.getParameterType(i), md.getPrecision(i),
                                    md.getScale(i), bufpos, inOut);
            p.parameters.add(col);
            bufpos += col.inOutLength;
        }
        parsed.put(++lastHandle, p);
        Packet info = new Packet(2 + 8 * p.parameters.size());
        info.setShort(0, (short) p.parameters.size());
        for (int i = 0; i < p.parameters.size(); i++)
            p.parameters.get(i).describeParameter(info, 2 + 8 * i);
        Packet parseId = new Packet(12);
        parseId.setInt(0, lastHandle);
        boolean forUpdate = p.query && sql.toUpperCase(Locale.ROOT).matches("(?s).*\\bFOR\\s+UPDATE\\b.*");
        parseId.setByte(10, (byte) (p.call ? '<' : forUpdate ? '-' : 0));
        send(info.getBuffer(), parseId.getBuffer(), 0, 0);
    }

    private void execute(byte[] part1, byte[] part2) throws Exception {
        Parsed p = parsed.get(new Packet(part1, part1.length).getInt(0));
        if (p == null)
            throw new SQLException("Unknown parse id", "HY000", -9);
        Packet buffer = new Packet(part2, part2.length);
        p.values = new Object[p.parameters.size()];
        p.pending.clear();
        for (int i = 0; i < p.values.length; i++) {
            Column col = p.parameters.get(i);
            int at = col.bufpos - 1;
            if (col.inOutType == 1 || buffer.getByte(at) == (byte) 0xff) {
                continue;
            } else if (col.isLong()) {
                int valmode = buffer.getByte(at + 28);
                int length = buffer.getShort(at + 31);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (valmode <= 2 && length > 0)
                    data.write(part2, buffer.getShort(at + 29) - 1 - part1.length, length);
                if (valmode == 0 || valmode == 3)
                    p.pending.add(i);
                p.values[i] = data;
            } else {
                p.values[i] = col.decode(buffer, at);
            }
        }
        bind(p);
        if (!p.pending.isEmpty()) {
            // The statement runs once all long data are in; its row count is taken now.
            Savepoint savepoint = db.setSavepoint();
            int count;
            try {
                count = p.statement.executeUpdate();
            } finally {
                db.rollback(savepoint);
            }
            Packet reply = new Packet(rowCount(count, 2 + Column.LONG_DESCRIPTOR * p.pending.size()), 13);
            reply.setShort(11, (short) p.pending.size());
            int at = 13;
            for (int i : p.pending) {
                reply.setByte(at + 27, (byte) (i + 1));
                at += Column.LONG_DESCRIPTOR;
            }
            waiting = p;
            send(NONE, reply.getBuffer(), 0, 0);
        } else if (p.query) {
            openCursor(new String(part1, 12, part1.length - 12).trim(), p.statement.executeQuery(), false);
        } else if (p.call) {
            CallableStatement call = (CallableStatement) p.statement;
            for (int i = 0; i < p.parameters.size(); i++)
                if (p.parameters.get(i).inOutType > 0)
                    call.registerOutParameter(i + 1, p.parameters.get(i).sqlType);
            call.execute();
            Packet reply = new Packet(part2.clone(), part2.length);
            for (int i = 0; i < p.parameters.size(); i++) {
                Column col = p.parameters.get(i);
                if (col.inOutType > 0)
                    col.encode(reply, col.bufpos - 1, Column.fromJdbc(call.getObject(i + 1)));
            }
            send(NONE, reply.getBuffer(), 0, 0);
        } else {
            send(NONE, rowCount(p.statement.executeUpdate(), 0), 0, warnings(p.sql));
        }
    }

    private void bind(Parsed p) throws SQLException {
        for (int i = 0; i < p.values.length; i++) {
            Column col = p.parameters.get(i);
            Object value = p.values[i];
            if (col.inOutType == 1)
                continue;
            if (value == null)
                p.statement.setNull(i + 1, col.sqlType);
            else if (col.type == 11)
                p.statement.setString(i + 1, new String(((ByteArrayOutputStream) value).toByteArray()));
            else if (col.type == 12)
                p.statement.setBytes(i + 1, ((ByteArrayOutputStream) value).toByteArray());
            else
                p.statement.setObject(i + 1, value);
        }
    }

    /** putval: one part of a long parameter; the statement runs after the last part. */
    private void putval(byte[] part2) throws Exception {
        Packet request = new Packet(part2, part2.length);
        int parameter = (request.getByte(2 + 27) & 0xff) - 1;
        int valmode = request.getByte(2 + 28);
        int length = request.getShort(2 + 31);
        ((ByteArrayOutputStream) waiting.values[parameter])
            .write(part2, request.getShort(2 + 29) - 1, length);
        if (valmode == 1 || valmode == 2)
            waiting.pending.remove(parameter);
        if (waiting.pending.isEmpty()) {
            Parsed p = waiting;
            waiting = null;
            bind(p);
            p.statement.executeUpdate();
        }
        ok();
    }
}
