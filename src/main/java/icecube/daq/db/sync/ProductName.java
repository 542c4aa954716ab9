/*
 * Reads, inserts and renames rows of the ProductName table, which links a product id to a name
 * and, where the table has those columns, an explanation and a theme. Each write is first tried
 * with the optional columns. If that fails or touches no row, it is tried again with only prod_id
 * and name, and the in-memory values are adjusted to what was actually stored. With testOnly set,
 * the SQL is printed to stderr instead of being run. The list query likewise falls back to two
 * columns.
 */
package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public final class ProductName
    implements DBObject
{
    /**
     * The product id is the row key used in the update's where clause; explanation and theme are
     * null when unset or when the row was read from a table without those columns.
     */
    private int prodId;
    private String name;
    private String explanation;
    private String theme;

    private ProductName(int prodId, String name)
    {
        this(prodId, name, null, null);
    }

    private ProductName(int prodId, String name, String explanation,
                        String theme)
    {
        this.prodId = prodId;
        this.name = name;
        this.explanation = explanation;
        this.theme = theme;
    }

    /**
     * An optional column joins the insert only when its value is non-null. For example,
     * explanation "e" with a null theme gives columns "(prod_id,name,explanation)". In test mode
     * nothing is written, but the returned object still carries every value passed in.
     */
    private static ProductName add(Statement stmt, int prodId, String name,
                                   String explanation, String theme,
                                   boolean testOnly)
        throws SQLException
    {
        String explanCol;
        String explanVal;
        if (explanation == null) {
            explanCol = "";
            explanVal = "";
        } else {
            explanCol = ",explanation";
            explanVal = "," + DOMProdTestUtil.quoteString(explanation);
        }

        String themeCol;
        String themeVal;
        if (theme == null) {
            themeCol = "";
            themeVal = "";
        } else {
            themeCol = ",theme";
            themeVal = "," + DOMProdTestUtil.quoteString(theme);
        }

        String iStr = "insert into ProductName" +
            "(prod_id,name" + explanCol + themeCol + ")" +
            "values(" + prodId + "," + DOMProdTestUtil.quoteString(name) +
            explanVal + themeVal + ")";

        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            String errMsg = null;
            int rows;

            try {
                rows = stmt.executeUpdate(iStr);
            } catch (SQLException se) {
                errMsg = se.getMessage();
                rows = 0;
            }

            // retry without the optional columns
            if (rows == 0 && (explanation != null || theme != null)) {
                String smallStr =
                    "insert into ProductName(prod_id,name)" +
                    "values(" + prodId + "," + DOMProdTestUtil.quoteString(name) +
                    ")";

                try {
                    rows = stmt.executeUpdate(smallStr);
                    // On a successful retry, the optional values are cleared so the returned
                    // object matches the two-column row that was stored.
                    explanation = null;
                    theme = null;
                } catch (SQLException se) {
                    errMsg = se.getMessage();
                    rows = 0;
                }
            }

            // Any count other than exactly 1 throws, including the 0 recorded after a caught
            // exception. The message includes the last driver error, if any.
            if (rows != 1) {
                throw new SQLException("Couldn't insert prod#" + prodId +
                                       ", name '" + name + "'" +
                                       (explanation == null ? "" :
                                        (", explanation '" + explanation +
                                         "'")) +
                                       (theme == null ? "" :
                                        (", theme '" + theme + "'")) +
                                       (errMsg == null ? "" : (": " + errMsg)));
            }
        }

        return new ProductName(prodId, name, explanation, theme);
    }

    /**
     * localId becomes the prod_id of the new row in the database behind stmt; the name,
     * explanation and theme come from this object.
     */
    public ProductName copy(Statement stmt, int localId)
        throws SQLException
    {
        return copy(stmt, localId, false);
    }

    public ProductName copy(Statement stmt, int localId, boolean testOnly)
        throws SQLException
    {
        return add(stmt, localId, name, explanation, theme, testOnly);
    }

    public String getExplanation()
    {
        return explanation;
    }

    public int getId()
    {
        return prodId;
    }

    public String getName()
    {
        return name;
    }

    public String getTheme()
    {
        return theme;
    }

    /**
     * An SQLException from the four-column query switches to the two-column query, and a failure
     * there propagates. smallTbl then leaves explanation and theme null in every row. Rows come
     * back ordered by name, and an error while closing the result set is swallowed.
     */
    public static ProductName[] list(Statement stmt)
        throws SQLException
    {
        final String qStr = "select prod_id,name,explanation,theme" +
            " from ProductName order by name";

        ResultSet rs;

        boolean smallTbl;
        try {
            rs = stmt.executeQuery(qStr);
            smallTbl = false;
        } catch (SQLException se) {
            // table may lack the optional columns
            String smallStr = "select prod_id,name from ProductName order by name";

            rs = stmt.executeQuery(smallStr);
            smallTbl = true;
        }

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int prodId = rs.getInt(1);
            String name = rs.getString(2);

            ProductName pn;
            if (smallTbl) {
                pn = new ProductName(prodId, name);
            } else {
                String explanation = rs.getString(3);
                String theme = rs.getString(4);

                pn = new ProductName(prodId, name, explanation, theme);
            }

            list.add(pn);
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors while closing
        }

        ProductName[] array = new ProductName[list.size()];
        list.toArray(array);

        return array;
    }

    public void update(Statement stmt, String newName)
        throws DOMProdTestException, SQLException
    {
        update(stmt, newName, null, null, false);
    }

    public void update(Statement stmt, String newName, String newExplanation,
                       String newTheme)
        throws DOMProdTestException, SQLException
    {
        update(stmt, newName, newExplanation, newTheme, false);
    }

    /**
     * A null explanation or theme is left out of the SET clause, so the stored value is left
     * unchanged. Retry and row-count rules match add. After a retry without the optional columns,
     * only the name changes in memory. In test mode the fields are still updated even though the
     * database is not.
     */
    public void update(Statement stmt, String newName, String newExplanation,
                       String newTheme, boolean testOnly)
        throws SQLException
    {
        String explanStr;
        if (newExplanation == null) {
            explanStr = "";
        } else {
            explanStr = ",explanation" + "=" +
                DOMProdTestUtil.quoteString(newExplanation);
        }

        String themeStr;
        if (newTheme == null) {
            themeStr = "";
        } else {
            themeStr = ",theme" + "=" + DOMProdTestUtil.quoteString(newTheme);
        }

        String uStr = "update ProductName" +
            " set name=" + DOMProdTestUtil.quoteString(newName) + explanStr + themeStr +
            " where prod_id=" + prodId;

        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            int rows;

            try {
                rows = stmt.executeUpdate(uStr);
            } catch (SQLException se) {
                rows = 0;
            }

            // retry without the optional columns
            if (rows == 0 && (newExplanation != null || newTheme != null)) {
                String smallStr =
                    "update ProductName set name=" + DOMProdTestUtil.quoteString(newName) +
                    " where prod_id=" + prodId;

                try {
                    rows = stmt.executeUpdate(smallStr);
                    newExplanation = null;
                    newTheme = null;
                } catch (SQLException se) {
                    rows = 0;
                }
            }

            if (rows != 1) {
                throw new SQLException("Expected to update 1 row, not " +
                                       rows);
            }
        }

        // The fields change only after the database write succeeds or is skipped for testOnly, so
        // a thrown SQLException leaves this object as it was.
        name = newName;

        if (newExplanation != null) {
            explanation = newExplanation;
        }
        if (newTheme != null) {
            theme = newTheme;
        }
    }

    public String toString()
    {
        return "ProductName[prod#" + prodId + ",name=" + name + "]";
    }
}
