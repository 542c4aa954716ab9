package icecube.daq.db.app;

import icecube.daq.db.domprodtest.test.LocalDB;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test helper: fill a group's database and read rows back.
 */
final class TestRows
{
    private TestRows()
    {
    }

    /**
     * Recreate the group's database from a schema resource and run the
     * statements.
     *
     * @return statement on the new database
     */
    static Statement load(String group, String schema, String[] sql)
        throws Exception
    {
        Statement stmt =
            LocalDB.create(group, new String[] { schema }).createStatement();
        for (int i = 0; i < sql.length; i++) {
            stmt.executeUpdate(sql[i]);
        }
        return stmt;
    }

    /**
     * Read all rows of a query as "a,b;c,d".
     */
    static String get(Statement stmt, String query)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery(query);
        int cols = rs.getMetaData().getColumnCount();
        StringBuffer buf = new StringBuffer();
        while (rs.next()) {
            if (buf.length() > 0) {
                buf.append(';');
            }
            for (int i = 1; i <= cols; i++) {
                buf.append(i > 1 ? "," : "").append(rs.getString(i));
            }
        }
        rs.close();
        return buf.toString();
    }
}
