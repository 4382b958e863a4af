package de.brirotra.jdbc.adabasd;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import standin.StandInServer;

/** Starts the database stand-in on a free loopback port for the tests of a class. */
abstract class StandInTest {
    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        Class.forName("de.brirotra.jdbc.adabasd.ADriver");
        server = new StandInServer(0);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static String url(String database) {
        return "jdbc:adabasd://127.0.0.1:" + server.getPort() + "/" + database;
    }

    /** Connects as user "TEST"; extra properties come as name, value pairs. */
    static Connection connect(String database, String... properties) throws SQLException {
        Properties info = new Properties();
        info.setProperty("user", "TEST");
        info.setProperty("password", "SECRET");
        for (int i = 0; i < properties.length; i += 2)
            info.setProperty(properties[i], properties[i + 1]);
        return DriverManager.getConnection(url(database), info);
    }

    /** A stream that hands out at most 3 bytes a read, as a network stream may. */
    static InputStream chunked(byte[] data) {
        return new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }
}
