package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * This class represents one row in the master and local DOMCal_Pulser table
 */
public final class DOMCal_Pulser
    implements DBObject
{
    /** DOMCalibration ID */
    private int domcalId = -1;
    /** DOMCal_Model ID */
    private int dcModelId;
    /** pulser fit regression */
    private double fitRegression;

    /**
     * Create a DOMCal_Pulser
     */
    private DOMCal_Pulser(int domcalId, int dcModelId, double fitRegression)
    {
        this.domcalId = domcalId;
        this.dcModelId = dcModelId;
        this.fitRegression = fitRegression;
    }

    /**
     * Add a new row to this table
     *
     * @param stmt database statement
     * @param domcalId DOMCalibration ID
     * @param dcModelId DOMCal_Model ID
     * @param fitRegression pulser fit regression
     *
     * @return reference to the new object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_Pulser add(Statement stmt, int domcalId, int dcModelId,
                                     double fitRegression, boolean testOnly)
        throws SQLException
    {
        // The values are inlined as text. The double uses Java's own formatting, so very small or
        // very large values appear in exponent form, e.g. 1.0E-5.
        String iStr = new StringBuffer("insert into DOMCal_Pulser").
            append("(domcal_id,dc_model_id,fit_regression)").
            append("values(").append(domcalId).
            append(",").append(dcModelId).
            append(",").append(fitRegression).
            append(")").toString();

        // In test mode the statement is only printed, but an object is still returned as if the
        // row had been added.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // Any row count other than one throws, with the row's description as the message, e.g.
            // DOMCal_Pulser[domcal#12,dcModel#3,fitRegression=0.5].
            if (rows != 1) {
                throw new SQLException(toString(domcalId, dcModelId,
                                                fitRegression));
            }
        }

        return new DOMCal_Pulser(domcalId, dcModelId, fitRegression);
    }

    /**
     * Add a new row to the table, getting the domcalID and dcModelId from the
     * local object
     *
     * @param stmt database statement
     * @param local local DOMCalibration object
     * @param localDCModel local ID name pair for this object's DOMCal_Model
     *
     * @return new DOMCal_Pulser object
     */
    public DOMCal_Pulser copy(Statement stmt, DOMCalibration local,
                              IDNamePair localDCModel)
        throws SQLException
    {
        return copy(stmt, local, localDCModel, false);
    }

    /**
     * Add a new row to the table, getting the domcalID and dcModelId from the
     * local object
     *
     * @param stmt database statement
     * @param local local DOMCalibration object
     * @param localDCModel local ID name pair for this object's DOMCal_Model
     * @param testOnly if <tt>true</tt>, don't actually perform the add
     *
     * @return new DOMCal_Pulser object
     */
    public DOMCal_Pulser copy(Statement stmt, DOMCalibration local,
                              IDNamePair localDCModel, boolean testOnly)
        throws SQLException
    {
        // The new row takes both IDs from the passed objects and only the fit regression from this
        // row, so the copy refers to the rows those objects describe.
        return add(stmt, local.getId(), localDCModel.getId(), fitRegression,
                   testOnly);
    }

    /**
     * Get the ID of this object's DOMCal_Model
     * @return ID of the DOMCal_Model
     */
    public int getDOMCal_ModelId()
    {
        return dcModelId;
    }

    /**
     * Get the pulser fit regression
     * @return fit regression
     */
    public double getFitRegression()
    {
        return fitRegression;
    }

    /**
     * Get the ID of this object's DOMCalibration row
     * @return ID of the DOMCalibration row
     */
    public int getId()
    {
        return domcalId;
    }

    /**
     * List all rows in this table
     *
     * @param stmt database statement
     *
     * @return DOMCal_Pulser objects
     */
    public static DOMCal_Pulser[] list(Statement stmt)
        throws SQLException
    {
        // build query string and execute it
        String qStr =
            "select domcal_id,dc_model_id,fit_regression from DOMCal_Pulser" +
            " order by fit_regression";
        // Rows come back sorted by fit regression, not by either ID.
        ResultSet rs = stmt.executeQuery(qStr);

        // extract rows from query results and place in array list
        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int dcModelId = rs.getInt(2);
            double fitRegression = rs.getDouble(3);

            list.add(new DOMCal_Pulser(domcalId, dcModelId, fitRegression));
        }

        try {
            // Close failures are ignored because every row has already been copied into the list.
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        // return an array from the array list
        DOMCal_Pulser[] array = new DOMCal_Pulser[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * List the rows in this table which belong to new DOMCalibration objects.
     *
     * NOTE: This list does not need to include all DOMCalibration objects -
     * only the ones which <b>may</b> have a new row in this table.
     *
     * @param stmt database statement
     * @param syncList list of new DOMCalibration objects
     * @param isMaster <tt>true</tt> if syncList is from the master database
     *
     * @return DOMCal_Pulser objects
     */
    public static DOMCal_Pulser[] listNew(Statement stmt,
                                          ParentSyncObject[] syncList,
                                          boolean isMaster)
        throws SQLException
    {
        StringBuffer buf =
            new StringBuffer("select domcal_id,dc_model_id,");
        buf.append("fit_regression");
        buf.append(" from DOMCal_Pulser");
        // startIdx marks the end of the bare select, so a length equal to it later means no
        // condition was added.
        int startIdx = buf.length();

        boolean allNew = true;
        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
            } else {
                // The first new entry opens the where clause and each later one adds an "or". For
                // example, new IDs 5 and 7 give " where domcal_id=5 or domcal_id=7".
                if (buf.length() == startIdx) {
                    buf.append(" where domcal_id=");
                } else {
                    buf.append(" or domcal_id=");
                }
                // isMaster picks which database's ID is written into the condition.
                buf.append(syncList[i].getId(isMaster));
            }
        }

        // If no entry is new, including when syncList is empty, no query is run and an empty array
        // is returned.
        if (buf.length() == startIdx) {
            return new DOMCal_Pulser[0];
        }

        // When every entry is new, the ID conditions are discarded and the whole table is read.
        if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by fit_regression");

        // build query string and execute it
        ResultSet rs = stmt.executeQuery(buf.toString());

        // extract rows from query results and place in array list
        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int dcModelId = rs.getInt(2);
            double fitRegression = rs.getDouble(3);

            list.add(new DOMCal_Pulser(domcalId, dcModelId, fitRegression));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        // return an array from the array list
        DOMCal_Pulser[] array = new DOMCal_Pulser[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update this table row
     *
     * @param stmt database statement
     * @param newFitRegression new value
     *
     * @throws SQLException if there is a problem.
     */
    public void update(Statement stmt, double newFitRegression)
        throws SQLException
    {
        update(stmt, newFitRegression, false);
    }

    /**
     * Update this table row
     *
     * @param stmt database statement
     * @param newFitRegression new value
     * @param testOnly if <tt>true</tt>, don't actually perform the update
     *
     * @throws SQLException if there is a problem.
     */
    public void update(Statement stmt, double newFitRegression,
                       boolean testOnly )
        throws SQLException
    {
        String uStr = new StringBuffer("update DOMCal_Pulser set").
            append(" fit_regression=").append(newFitRegression).
            append(" where domcal_id=").append(domcalId).
            toString();

        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            // The row is matched on domcal_id alone. Any count other than one throws, and the
            // cached value below then stays unchanged.
            int rows = stmt.executeUpdate(uStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }

        // The cached value changes in test mode too, so the object shows the intended value even
        // though the database was not touched.
        fitRegression = newFitRegression;
    }


    /**
     * Return object description
     * @return string describing this object
     */
    public String toString()
    {
        return toString(domcalId, dcModelId, fitRegression);
    }

    /**
     * Format the contents of this object as a string.
     *
     * @param domcalId DOMCalibration ID
     * @param dcModelId DOMCal_Model ID
     * @param fitRegression pulser fit regression
     *
     * @return string of this object's row in the table
     */
    private static String toString(int domcalId, int dcModelId,
                                   double fitRegression)
    {
        return new StringBuffer().
            append("DOMCal_Pulser[domcal#").append(domcalId).
            append(",dcModel#").append(dcModelId).
            append(",fitRegression=").append(fitRegression).
            append("]").toString();
    }
}
