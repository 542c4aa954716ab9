package icecube.daq.db.sync;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Free-form SQL statements, listed by ID in each database's
 * <tt>FreeformSQL</tt> table.  Each statement is run once on each
 * database, which then records it in its own table.
 */
public final class FreeformSQL
{
    private FreeformSQL()
    {
    }

    /**
     * List the statements in a database's FreeformSQL table.
     *
     * @param stmt database statement
     *
     * @return map of ID to SQL text
     *
     * @throws SQLException if the table cannot be read
     */
    private static TreeMap list(Statement stmt)
        throws SQLException
    {
        ResultSet rs =
            stmt.executeQuery("select freeform_id,sql_text from FreeformSQL");

        TreeMap map = new TreeMap();
        while (rs.next()) {
            map.put(new Integer(rs.getInt(1)), rs.getString(2));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        return map;
    }

    /**
     * Run free-form SQL against both databases: each database runs (in ID
     * order) and records the statements which the other database lists
     * and it does not yet hold.  Failures are printed.
     *
     * @param master master database statement
     * @param local local database statement
     */
    public static void runNew(Statement master, Statement local)
    {
        TreeMap mMap;
        TreeMap lMap;
        try {
            mMap = list(master);
            lMap = list(local);
        } catch (SQLException se) {
            // a database without a FreeformSQL table takes no part
            return;
        }

        runNew(local, "local", mMap, lMap);
        runNew(master, "master", lMap, mMap);
    }

    /**
     * Run and record the statements which one database lacks.
     *
     * @param stmt statement for the database being brought up to date
     * @param dbName database name (used in messages)
     * @param other statements listed by the other database
     * @param held statements this database already holds
     */
    private static void runNew(Statement stmt, String dbName, TreeMap other,
                               TreeMap held)
    {
        Iterator iter = other.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (held.containsKey(entry.getKey())) {
                continue;
            }

            String sql = (String) entry.getValue();
            try {
                stmt.execute(sql);

                PreparedStatement ps = stmt.getConnection().prepareStatement(
                    "insert into FreeformSQL(freeform_id,sql_text)values(?,?)");
                try {
                    ps.setInt(1, ((Integer) entry.getKey()).intValue());
                    ps.setString(2, sql);
                    ps.executeUpdate();
                } finally {
                    ps.close();
                }

                System.err.println("Ran " + dbName + " free-form SQL#" +
                                   entry.getKey() + ": " + sql);
            } catch (SQLException se) {
                System.err.println("Couldn't run " + dbName +
                                   " free-form SQL#" + entry.getKey() +
                                   ": " + sql);
                se.printStackTrace();
            }
        }
    }
}
