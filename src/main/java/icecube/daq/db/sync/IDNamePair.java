package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * One row of a simple (ID, name) lookup table.
 */
public final class IDNamePair
{
    private int id;
    private String name;

    private IDNamePair(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Copy this row to another database.
     *
     * @param stmt statement for the destination database
     * @param tbl lookup table
     * @param testOnly if <tt>true</tt>, print the SQL instead of running it
     *
     * @return new row (which may have a different ID)
     *
     * @throws SQLException if there is a problem
     */
    IDNamePair copy(Statement stmt, LookupTable tbl, boolean testOnly)
        throws SQLException
    {
        int newId = DOMProdTestUtil.addId(stmt, tbl.getName(),
                                          tbl.getIDColumn(),
                                          new String[] { tbl.getNameColumn() },
                                          new Object[] { name }, id,
                                          Integer.MAX_VALUE, true, testOnly);

        return new IDNamePair(newId, name);
    }

    /**
     * Get the row ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * List all rows of a lookup table.
     *
     * @param stmt statement
     * @param tbl lookup table
     *
     * @return rows, ordered by ID
     *
     * @throws SQLException if there is a problem
     */
    static IDNamePair[] list(Statement stmt, LookupTable tbl)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select " + tbl.getIDColumn() + "," +
                                         tbl.getNameColumn() + " from " +
                                         tbl.getName() + " order by " +
                                         tbl.getIDColumn());

        ArrayList list = new ArrayList();
        while (rs.next()) {
            list.add(new IDNamePair(rs.getInt(1), rs.getString(2)));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        IDNamePair[] array = new IDNamePair[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Return a debugging string which names the table.
     *
     * @param tbl lookup table
     *
     * @return debugging string
     */
    String toString(LookupTable tbl)
    {
        return LookupSync.getDescription(tbl, this);
    }
}
