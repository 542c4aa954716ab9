package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Row in the Info table: one production step (an information type) of a
 * product.
 */
public final class Info
{
    private int id;
    private int prodId;
    private int infoTypeId;

    private Info(int id, int prodId, int infoTypeId)
    {
        this.id = id;
        this.prodId = prodId;
        this.infoTypeId = infoTypeId;
    }

    /**
     * Copy this row to another database, keeping its ID if it is free.
     *
     * @param stmt statement for the destination database
     * @param newProdId destination database's product ID
     * @param newInfoTypeId destination database's information type ID
     * @param testOnly if <tt>true</tt>, print the SQL instead of running it
     *
     * @return new row
     *
     * @throws SQLException if there is a problem
     */
    public Info copy(Statement stmt, int newProdId, int newInfoTypeId,
                     boolean testOnly)
        throws SQLException
    {
        int newId = DOMProdTestUtil.addId(stmt, "Info", "info_id",
                                          new String[] {
                                              "prod_id", "infotype_id",
                                          },
                                          new Object[] {
                                              new Integer(newProdId),
                                              new Integer(newInfoTypeId),
                                          },
                                          id, Integer.MAX_VALUE, true,
                                          testOnly);

        return new Info(newId, newProdId, newInfoTypeId);
    }

    /**
     * Get the ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the information type ID.
     *
     * @return information type ID
     */
    public int getInfoTypeId()
    {
        return infoTypeId;
    }

    /**
     * Get the product ID.
     *
     * @return product ID
     */
    public int getProductId()
    {
        return prodId;
    }

    /**
     * List all rows.
     *
     * @param stmt statement
     *
     * @return all rows
     *
     * @throws SQLException if there is a problem
     */
    public static Info[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs =
            stmt.executeQuery("select info_id,prod_id,infotype_id from Info" +
                              " order by info_id");

        ArrayList list = new ArrayList();
        while (rs.next()) {
            list.add(new Info(rs.getInt(1), rs.getInt(2), rs.getInt(3)));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        Info[] array = new Info[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Return a debugging string.
     *
     * @return debugging string
     */
    public String toString()
    {
        return "Info[#" + id + ",prod#" + prodId + ",infotype#" + infoTypeId +
            "]";
    }
}
