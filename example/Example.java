/*
 * Runs one round trip through the driver. It loads the driver class by name and connects with a
 * URL, user and password taken from the arguments or the defaults. It then recreates table fruit,
 * inserts three rows through one prepared statement and prints them ordered by id. The connection
 * closes when the try block ends, even when a step throws.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connects through the driver, creates a table, inserts a few rows and prints them.
 * Arguments: [url [user [password]]]; by default the database stand-in on localhost:7200.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "jdbc:adabasd://localhost:7200/DEMO";
        String user = args.length > 1 ? args[1] : "DEMO";
        String password = args.length > 2 ? args[2] : "DEMO";

        Class.forName("de.brirotra.jdbc.adabasd.ADriver");
        try (Connection con = DriverManager.getConnection(url, user, password)) {
            Statement st = con.createStatement();
            try {
                // On a first run the table is missing and the drop throws; the empty catch lets
                // the CREATE below still run.
                st.executeUpdate("DROP TABLE fruit");
            } catch (SQLException noTableYet) {
            }
            st.executeUpdate("CREATE TABLE fruit (id INTEGER, name VARCHAR(20))");

            PreparedStatement insert = con.prepareStatement("INSERT INTO fruit VALUES (?, ?)");
            String[] names = { "apple", "pear", "plum" };
            for (int i = 0; i < names.length; i++) {
                // Ids start at 1, so apple, pear and plum get ids 1, 2 and 3.
                insert.setInt(1, i + 1);
                insert.setString(2, names[i]);
                insert.executeUpdate();
            }
            insert.close();

            ResultSet rs = st.executeQuery("SELECT id, name FROM fruit ORDER BY id");
            while (rs.next())
                System.out.println(rs.getInt("ID") + " " + rs.getString("NAME"));
            rs.close();
        }
    }
}
