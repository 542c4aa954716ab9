package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.BasicDB;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Test helper: builds the databases named in <tt>domprodtest.properties</tt>
 * on the local MariaDB server and runs programs against them.
 */
public final class LocalDB
{
    private LocalDB()
    {
    }

    /**
     * Drop and recreate the database of a property group, then load
     * the schema resources into it.
     *
     * @param group property group
     * @param schemas schema resources (for example "domprodtest.sql")
     *
     * @return new connection to the database
     */
    public static Connection create(String group, String[] schemas)
        throws Exception
    {
        Properties props = BasicDB.getStandardProperties();
        String prefix = "database." + group + ".";
        String url = props.getProperty(prefix + "url");

        int slash = url.indexOf('/', url.indexOf("//") + 2);
        int query = url.indexOf('?', slash);
        if (query < 0) {
            query = url.length();
        }
        String name = url.substring(slash + 1, query);

        Connection conn =
            DriverManager.getConnection(url.substring(0, slash + 1) +
                                        url.substring(query),
                                        props.getProperty(prefix + "user"),
                                        props.getProperty(prefix + "password"));
        Statement stmt = conn.createStatement();
        stmt.executeUpdate("drop database if exists " + name);
        stmt.executeUpdate("create database " + name);
        stmt.executeUpdate("use " + name);
        for (int i = 0; schemas != null && i < schemas.length; i++) {
            InputStream in =
                LocalDB.class.getClassLoader().getResourceAsStream(schemas[i]);
            String text = new String(in.readAllBytes(), "UTF-8");
            in.close();

            String[] sql = text.replaceAll("(?m)^--.*$", "").split(";\\s*\n");
            for (int j = 0; j < sql.length; j++) {
                if (sql[j].trim().length() > 0) {
                    stmt.executeUpdate(sql[j]);
                }
            }
        }
        stmt.close();
        conn.close();

        return new BasicDB(group).getConnection();
    }

    /**
     * Run a program's <tt>main</tt> and return what it wrote to stderr.
     *
     * @param mainClass program
     * @param args command-line arguments
     *
     * @return standard error output
     */
    public static String run(Class mainClass, String[] args)
        throws Throwable
    {
        PrintStream oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            mainClass.getMethod("main", new Class[] { String[].class }).
                invoke(null, new Object[] { args });
        } catch (InvocationTargetException ite) {
            throw ite.getCause();
        } finally {
            System.setErr(oldErr);
        }

        String text = out.toString();
        oldErr.print(text);
        return text;
    }
}
