package icecube.daq.db.domprodtest;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Database server, configured from the
 * <tt>database.<i>group</i>.*</tt> properties.
 */
public class BasicDB
{
    /** JDBC URL. */
    private String url;
    /** Database user. */
    private String user;
    /** Database password. */
    private String password;

    /**
     * Use the default property group.
     *
     * @throws DOMProdTestException if there is a configuration problem
     * @throws IOException if the properties cannot be read
     * @throws SQLException if the JDBC driver cannot be loaded
     */
    public BasicDB()
        throws DOMProdTestException, IOException, SQLException
    {
        this(DOMProdTestUtil.DEFAULT_GROUP);
    }

    /**
     * Use the named property group.
     *
     * @param group property group (<tt>database.<i>group</i>.*</tt>)
     *
     * @throws IOException if the properties cannot be read
     * @throws SQLException if the JDBC driver cannot be loaded
     */
    public BasicDB(String group)
        throws IOException, SQLException
    {
        this(null, null, group);
    }

    /**
     * Use the named property group.
     *
     * @param urlOverride JDBC URL to use instead of the property value
     *                    (may be <tt>null</tt>)
     * @param props properties (<tt>null</tt> for the standard properties)
     * @param group property group (<tt>database.<i>group</i>.*</tt>)
     *
     * @throws IOException if the properties cannot be read
     * @throws SQLException if the JDBC driver cannot be loaded
     */
    public BasicDB(String urlOverride, Properties props, String group)
        throws IOException, SQLException
    {
        if (props == null) {
            props = getStandardProperties();
        }

        final String prefix = DOMProdTestUtil.PROP_TOP + "." + group + ".";

        String driver =
            props.getProperty(prefix + DOMProdTestUtil.BASENAME_DRIVER);
        if (driver != null) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException cnfe) {
                throw new SQLException("Couldn't load JDBC driver " + driver);
            }
        }

        url = urlOverride;
        if (url == null) {
            url = props.getProperty(prefix + DOMProdTestUtil.BASENAME_URL);
            if (url == null) {
                throw new SQLException("No " + prefix +
                                       DOMProdTestUtil.BASENAME_URL +
                                       " property");
            }
        }

        user = props.getProperty(prefix + DOMProdTestUtil.BASENAME_USER);
        password =
            props.getProperty(prefix + DOMProdTestUtil.BASENAME_PASSWORD);
    }

    /**
     * Open a new connection to the database.
     *
     * @return new connection
     *
     * @throws SQLException if the connection cannot be made
     */
    public Connection getConnection()
        throws SQLException
    {
        if (user == null) {
            return DriverManager.getConnection(url);
        }

        return DriverManager.getConnection(url, user,
                                           password == null ? "" : password);
    }

    /**
     * Get the standard configuration properties.
     *
     * @return properties from <tt>domprodtest.properties</tt>
     *
     * @throws IOException if the file cannot be found or read
     */
    public static Properties getStandardProperties()
        throws IOException
    {
        try {
            return DOMProdTestUtil.findProperties();
        } catch (DOMProdTestException dpte) {
            throw new IOException(dpte.getMessage());
        }
    }

    /**
     * Create a new statement, which the caller must close.
     *
     * @param conn database connection
     *
     * @return new statement
     *
     * @throws SQLException if the statement cannot be created
     */
    public static Statement getStatement(Connection conn)
        throws SQLException
    {
        if (conn == null) {
            throw new SQLException("Connection is null");
        }

        return conn.createStatement();
    }
}
