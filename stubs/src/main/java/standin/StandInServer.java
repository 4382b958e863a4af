/*
 * Stand-in for the driver's database server, for tests and tries only: it is not that server.
 * It answers the driver's wire protocol (../shared/PROTOCOL.md) on 127.0.0.1 and hands the SQL
 * on to an in-memory HSQLDB database of the name the driver connects to.
 *
 * Start: mvn -q test-compile exec:java [-Dexec.args=PORT]   (port 7200 when none is given)
 */
package standin;

import de.brirotra.jdbc.adabasd.packet.ConnectPkt;
import de.brirotra.jdbc.adabasd.packet.Header;
import de.brirotra.jdbc.adabasd.packet.Packet;
import de.brirotra.jdbc.adabasd.packet.RTEException;
import de.brirotra.jdbc.adabasd.packet.VarPartElement;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer implements Closeable {
    private final ServerSocket listener;
    private final AtomicInteger sessionIds = new AtomicInteger();

    /** Listens on 127.0.0.1 at the given port (0: any free port) and serves in the background. */
    public StandInServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stand-in " + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void close() throws IOException {
        listener.close();
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = listener.accept();
                Thread worker = new Thread(() -> serve(socket));
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The first packet on a socket is an address request or a connect request. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            ConnectPkt request = new ConnectPkt(new Header());
            request.read(s.getInputStream(), new byte[Packet.MAXSIZE]);
            int id = sessionIds.incrementAndGet();
            if (request.header.mess_class == Header.ADDRESS_REQUEST) {
                VarPartElement port = new VarPartElement("");
                port.type = 'P';
                port.len = 4;
                port.value = Integer.valueOf(getPort());
                reply(s.getOutputStream(), Header.ADDRESS_REPLY, request, id, port);
            } else if (request.header.mess_class == Header.REQUEST_CONN) {
                reply(s.getOutputStream(), Header.REPLY_CONN, request, id, null);
                new Session(id, request.receiver_db.trim(), s.getInputStream(),
                            s.getOutputStream()).run();
            }
        } catch (Exception e) {
            // the driver has gone; the session is over
        }
    }

    private static void reply(OutputStream out, byte messClass, ConnectPkt request, int id,
                              VarPartElement element) throws RTEException {
        Header header = new Header((short) 0, (short) 0, messClass, (byte) 0, id,
                                   request.header.sender_ref_id, (short) 0);
        ConnectPkt reply = new ConnectPkt(header, request.receiver_db, "");
        if (element != null) {
            reply.varPart.clear();
            reply.varPart.addElement(element);
        }
        header.act_send_len = (short) reply.getLength();
        header.max_send_len = header.act_send_len;
        reply.write(out, new Packet());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7200;
        StandInServer server = new StandInServer(port);
        System.out.println("Database stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
