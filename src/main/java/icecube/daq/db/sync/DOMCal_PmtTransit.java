package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * DOMCal_PmtTransit table object
 */
public final class DOMCal_PmtTransit
    implements DBObject
{

    /**
     * Row key. getId returns this, so a row's ID is its domcal_id, and update finds the row by
     * this value alone.
     */
    private int domcalId = -1;
    private int dcModelId;
    private int numPoints;

    private double slope;
    private double intercept;
    private double regression;

    /**
     * Private, so instances come only from add after an insert, or from the query results in list
     * and listNew.
     */
    private DOMCal_PmtTransit(int domcalId, int dcModelId, int numPoints,
                              double slope, double intercept, double regression)
    {
        this.domcalId = domcalId;
        this.dcModelId = dcModelId;
        this.numPoints = numPoints;

        this.slope = slope;
        this.intercept = intercept;
        this.regression = regression;
    }

    /**
     * Add a row to the table.
     *
     * @param stmt active statement
     * @param domcalId value for the "domcal_id" field
     * @param dcModelId value for the "dc_model_id" field
     * @param numPoints value for the "num_points" field
     * @param slope value for the "slope" field
     * @param intercept value for the "intercept" field
     * @param regression value for the "regression" field
     * @param testOnly `true` if the database should not be changed
     *
     * @return new <tt>DOMCal_PmtTransit</tt> object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_PmtTransit add(Statement stmt, int domcalId,
                                         int dcModelId, int numPoints,
                                         double slope, double intercept,
                                         double regression, boolean testOnly)
        throws SQLException
    {
        // The values are joined straight into the SQL text, and the doubles appear in Java's
        // Double.toString form.
        String iStr =
            "insert into DOMCal_PmtTransit" +
            "(domcal_id,dc_model_id,num_points,slope,intercept,regression)" +
            "values(" + domcalId +
            "," + dcModelId +
            "," + numPoints +
            "," + slope +
            "," + intercept +
            "," + regression + ")";

        // In test mode the SQL is only printed, yet an object is still returned as if the row had
        // been inserted, so a dry sync can run through to the end.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // Anything other than exactly one inserted row counts as a failure, and the message
            // carries the row's values.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, dcModelId, numPoints,
                                                slope, intercept, regression));
            }
        }

        return new DOMCal_PmtTransit(domcalId, dcModelId, numPoints,
                                     slope, intercept, regression);
    }

    /**
     * Copy this object to the specified table on the specified database.
     *
     * @param stmt statement for communicating with the database
     * @param local local <tt>DOMCalibration</tt>
     * @param localDCModel local <tt>DOMCal_Model</tt>
     *
     * @return newly created <tt>DOMCal_PmtTransit</tt> object
     *
     * @throws SQLException if there is a problem
     */
    public DOMCal_PmtTransit copy(Statement stmt, DOMCalibration local,
                                  IDNamePair localDCModel)
        throws SQLException
    {
        return copy(stmt, local, localDCModel, false);
    }

    /**
     * Copy this object to the specified table on the specified database.
     *
     * @param stmt statement for communicating with the database
     * @param local local <tt>DOMCalibration</tt>
     * @param localDCModel local <tt>DOMCal_Model</tt>
     * @param testOnly <tt>true</tt> if only the SQL statement should be
     *                 printed
     *
     * @return newly created <tt>DOMCal_PmtTransit</tt> object
     *
     * @throws SQLException if there is a problem
     */
    public DOMCal_PmtTransit copy(Statement stmt, DOMCalibration local,
                                  IDNamePair localDCModel, boolean testOnly)
        throws SQLException
    {
        // The copy keeps this row's data but takes its keys from the target database's
        // DOMCalibration and DOMCal_Model rows, because IDs differ between master and local.
        return add(stmt, local.getId(), localDCModel.getId(), numPoints,
                   slope, intercept, regression, testOnly);
    }

    /**
     * Get the ID number of the DOMCal_Model entry for this PMT.
     *
     * @return ID number
     */
    public int getDOMCal_ModelId()
    {
        return dcModelId;
    }

    /**
     * Get ID number.
     *
     * @return ID number
     */
    public int getId()
    {
        return domcalId;
    }

    /**
     * Get the regression intercept.
     *
     * @return the regression intercept.
     */
    public double getIntercept()
    {
        return intercept;
    }

    /**
     * Get the number of transit time points used to determine the slope and
     * intercept of the fit.
     *
     * @return the number of points.
     */
    public int getNumPoints()
    {
        return numPoints;
    }

    /**
     * Get the coefficient of determination from the regression fit (1.0 would
     * be a perfect fit.)
     *
     * @return the coefficient of determination from the regression fit.
     */
    public double getRegression()
    {
        return regression;
    }

    /**
     * Get the regression slope.
     *
     * @return the regression slope.
     */
    public double getSlope()
    {
        return slope;
    }

    /**
     * Read every row of the table, with no filter; this is the fullSync path. An empty table gives
     * an empty array.
     */
    public static DOMCal_PmtTransit[] list(Statement stmt)
        throws SQLException
    {
        String qStr =
            "select domcal_id,dc_model_id,num_points,slope,intercept," +
            "regression from DOMCal_PmtTransit" +
            " order by num_points,slope,intercept,regression";

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                int domcalId = rs.getInt(1);
                int dcModelId = rs.getInt(2);
                int numPoints = rs.getInt(3);

                double slope = rs.getDouble(4);
                double intercept = rs.getDouble(5);
                double regression = rs.getDouble(6);

                list.add(new DOMCal_PmtTransit(domcalId, dcModelId, numPoints,
                                               slope, intercept, regression));
            }
        } finally {
            // A failure while closing is ignored.
            try { rs.close(); } catch (SQLException se) { }
        }

        DOMCal_PmtTransit[] array = new DOMCal_PmtTransit[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Get an array of DOMCal_PmtTransit entries from the specified database.
     *
     * @param stmt statement for communicating with the database
     * @param syncList list of DOMCalibration table objects
     * @param isMaster <tt>true</tt> if this is the master database
     *
     * @return array of DOMCal_PmtTransit entries
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_PmtTransit[]
        listNew(Statement stmt, ParentSyncObject[] syncList, boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select domcal_id,dc_model_id,");
        buf.append("num_points,slope,intercept,regression");
        buf.append(" from DOMCal_PmtTransit");

        // Marks where a where clause would begin; comparing the buffer length against it shows
        // whether any ID was appended.
        final int startIdx = buf.length();

        boolean allNew = true;
        // Only entries flagged new add an ID, and getId(isMaster) picks the ID that belongs to
        // this database. For example, new entries 5 and 9 around an older entry 7 give " where
        // domcal_id=5 or domcal_id=9".
        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
            } else {
                if (buf.length() == startIdx) {
                    buf.append(" where domcal_id=");
                } else {
                    buf.append(" or domcal_id=");
                }
                buf.append(syncList[i].getId(isMaster));
            }
        }

        // With no new entries, including an empty syncList, no query is sent at all.
        if (buf.length() == startIdx) {
            return new DOMCal_PmtTransit[0];
        }

        // When every entry is new, the filter is dropped and the whole table is read instead of
        // listing every ID.
        if (allNew) {
            buf.setLength(startIdx);
        }
        buf.append(" order by num_points,slope,intercept,regression");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                int domcalId = rs.getInt(1);
                int dcModelId = rs.getInt(2);
                int numPoints = rs.getInt(3);

                double slope = rs.getDouble(4);
                double intercept = rs.getDouble(5);
                double regression = rs.getDouble(6);

                list.add(new DOMCal_PmtTransit(domcalId, dcModelId, numPoints,
                                               slope, intercept, regression));
            }
        } finally {
            try { rs.close(); } catch (SQLException se) { }
        }

        DOMCal_PmtTransit[] array = new DOMCal_PmtTransit[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update the values for this object on the specified database.
     * @param stmt statement for communicating with the database
     * @param newNumPoints new value for "num_points" field
     * @param newSlope new value for "slope" field
     * @param newIntercept new value for "intercept" field
     * @param newRegression new value for "regression" field
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, int newNumPoints, double newSlope,
                       double newIntercept, double newRegression)
        throws SQLException
    {
        update(stmt, newNumPoints, newSlope, newIntercept, newRegression,
               false);
    }

    /**
     * Update the values for this object on the specified database.
     * @param stmt statement for communicating with the database
     * @param newNumPoints new value for "num_points" field
     * @param newSlope new value for "slope" field
     * @param newIntercept new value for "intercept" field
     * @param newRegression new value for "regression" field
     * @param testOnly <tt>true</tt> if SQL should be printed instead
     *                 of executed
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, int newNumPoints, double newSlope,
                       double newIntercept, double newRegression,
                       boolean testOnly)
        throws SQLException
    {
        // Only domcal_id selects the row, so every row with this domcal_id is changed.
        String uStr = "update DOMCal_PmtTransit set num_points=" + newNumPoints +
            ",slope=" + newSlope +
            ",intercept=" + newIntercept +
            ",regression=" + newRegression +
            " where domcal_id=" + domcalId;

        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            // With a count other than one, the exception is thrown after the statement has already
            // run, and the fields below keep their old values.
            int rows = stmt.executeUpdate(uStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }

        // The fields change in test mode as well, so this object shows the values the SQL would
        // have written.
        numPoints = newNumPoints;

        slope = newSlope;
        intercept = newIntercept;
        regression = newRegression;
    }

    /**
     * Return table entry as a string.
     * @return string representation of object
     */
    public String toString()
    {
        return toString(domcalId, dcModelId, numPoints, slope, intercept,
                        regression);
    }

    /**
     * Static so that add can describe a row that failed to insert before any object exists for it.
     */
    private static String toString(int domcalId, int dcModelId, int numPoints,
                                   double slope, double intercept,
                                   double regression)
    {
        return "DOMCal_PmtTransit[domcal#" + domcalId + ",dcModel#" + dcModelId +
            ",numPoints=" + numPoints + ",slope=" + slope + ",intercept=" +
            intercept + ",regression=" + regression + "]";
    }
}
