package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Low level table entry access methods for the DOMCal_HvGain table
 *
 */
public final class DOMCal_HvGain
    implements DBObject
{
    // database ID for this domcal entry
    private int domcalId = -1;

    // HV to gain fit values
    private double slope;
    private double intercept;
    private double regression;

    /**
     * Create a DOMCal_HvGain object.
     *
     * @param domcalId row number
     * @param slope new slope
     * @param intercept new intercept
     * @param regression new R-squared value
     */
    private DOMCal_HvGain(int domcalId, double slope, double intercept,
                          double regression)
    {
        // domcalId is also this row's key. Each row belongs to one DOMCalibration, and getId and
        // the sync code treat it as that parent's ID.
        this.domcalId = domcalId;

        this.slope = slope;
        this.intercept = intercept;
        this.regression = regression;
    }

    /**
     * Add a new data set.
     *
     * @param stmt SQL statement
     * @param testOnly if <tt>true</tt> this is a test run
     *
     * @return a new DOMCal_HvGain Java object
     *
     * @throws SQLException if this command fails for any reason
     */
    private static DOMCal_HvGain add(Statement stmt, int domcalId,
                                     double slope, double intercept,
                                     double regression,
                                     boolean testOnly)
        throws SQLException
    {
        // The SQL is built by concatenation, and doubles are written with Java's Double.toString,
        // so very small or large values appear in exponent form such as 1.0E-5.
        String insertStr = new StringBuffer()
            .append("insert into DOMCal_HvGain")
            .append("(domcal_id,slope,intercept,regression)")
            .append("values(").append(domcalId)
            .append(",").append(slope)
            .append(",").append(intercept)
            .append(",").append(regression)
            .append(")")
            .toString();

        // A test run only prints the statement. It still returns an object built from the
        // arguments, so callers get the same result as from a real insert.
        if (testOnly) {
            System.err.println("SQL: " + insertStr);
        } else {
            int rows = stmt.executeUpdate(insertStr);
            // Any count other than one means the insert did not land as a single row, so the
            // values are put in the exception.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, slope, intercept,
                                                regression));
            }
        }

        return new DOMCal_HvGain(domcalId, slope, intercept, regression);
    }

    /**
     * Get copy of this object from the master database.
     *
     * @param stmt SQL statement
     * @param local local DOMCalibration ID to which we belong
     *
     * @return a new local DOMCal_HvGain Java object
     *
     * @throws SQLException if this command fails for any reason
     */
    public DOMCal_HvGain copy(Statement stmt, DOMCalibration local)
        throws SQLException
    {
        return copy(stmt, local, false);
    }

    /**
     * Get copy of this object from another database.
     *
     * @param stmt SQL statement
     * @param local local DOMCalibration ID to which we belong
     * @param testOnly true if this is a test run
     *
     * @return a new local DOMCal_HvGain Java object
     *
     * @throws SQLException if this command fails for any reason
     */
    public DOMCal_HvGain copy(Statement stmt, DOMCalibration local,
                              boolean testOnly)
        throws SQLException
    {
        // The copy takes the ID of the target database's DOMCalibration, not this object's own ID,
        // so it points at the parent as numbered in that database.
        return add(stmt, local.getId(), slope, intercept, regression,
                   testOnly);
    }

    /**
     * Get database ID.
     *
     * @return database ID
     */
    public int getId()
    {
        return domcalId;
    }

    /**
     * Get DOM intercept.
     *
     * @return intercept
     */
    public double getIntercept()
    {
        return intercept;
    }

    /**
     * Get DOM regression.
     *
     * @return regression
     */
    public double getRegression()
    {
        return regression;
    }

    /**
     * Get DOM slope.
     *
     * @return slope
     */
    public double getSlope()
    {
        return slope;
    }

    /**
     * Get all DOMCal_HvGain objects in this database.
     *
     * @param stmt SQL statement
     *
     * @return array of DOMCal_HvGain objects
     *
     * @throws SQLException if this command fails for any reason
     */
    public static DOMCal_HvGain[] list(Statement stmt)
        throws SQLException
    {
        // Rows come back in value order; callers that need ID order re-sort them.
        String queryStr = "select domcal_id,slope,intercept,regression from" +
            " DOMCal_HvGain order by slope,intercept,regression";
        ResultSet rs = stmt.executeQuery(queryStr);

        // build list of rows
        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            double slope = rs.getDouble(2);
            double intercept = rs.getDouble(3);
            double regression = rs.getDouble(4);

            list.add(new DOMCal_HvGain(domcalId, slope, intercept,
                                       regression));
        }

        // A failed close is ignored so that rows already read are still returned.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore close errors
        }

        DOMCal_HvGain[] array = new DOMCal_HvGain[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Get all new DOMCal_HvGain objects in this database.
     *
     * @param stmt SQL statement
     * @param syncList list of objects to be checked
     * @param isMaster true if this is the master database
     *
     * @return array of new objects
     *
     * @throws SQLException if this command fails for any reason
     */
    public static DOMCal_HvGain[] listNew(Statement stmt,
                                          ParentSyncObject[] syncList,
                                          boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select domcal_id,slope,");
        buf.append("intercept,regression");
        buf.append(" from DOMCal_HvGain");

        // startIdx marks the end of the base query, so a length equal to it means no where clause
        // has been added yet.
        int startIdx = buf.length();

        boolean allNew = true;

        // Only IDs of entries flagged new go into the clause, joined with "or". Example: new IDs 3
        // and 7, with 5 not new, give " where domcal_id=3 or domcal_id=7".
        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
                continue;
            }

            if (buf.length() == startIdx) {
                buf.append(" where domcal_id=");
            } else {
                buf.append(" or domcal_id=");
            }

            buf.append(syncList[i].getId(isMaster));
        }

        // if there were no new elements, return empty array
        if (buf.length() == startIdx) {
            // This check must come before the allNew trim. An empty syncList leaves allNew true,
            // and trimming first would read the whole table.
            return new DOMCal_HvGain[0];
        }

        // When every entry is new, the filter would list every parent, so it is dropped and the
        // whole table is read instead.
        if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by slope,intercept,regression");

        ResultSet rs = stmt.executeQuery(buf.toString());

        // build list of new rows
        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            double slope = rs.getDouble(2);
            double intercept = rs.getDouble(3);
            double regression = rs.getDouble(4);

            list.add(new DOMCal_HvGain(domcalId, slope, intercept,
                                       regression));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore close errors
        }

        DOMCal_HvGain[] array = new DOMCal_HvGain[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update local table values to match this command.
     *
     * @param stmt SQL statement
     * @param newSlope new slope
     * @param newIntercept new intercept
     * @param newRegression new R-squared value
     *
     * @throws SQLException if this command fails for any reason
     */
    public void update(Statement stmt,
                       double newSlope, double newIntercept,
                       double newRegression)
        throws SQLException
    {
        update(stmt, newSlope, newIntercept, newRegression, false);
    }

    /**
     * Update local table values to match this command.
     *
     * @param stmt SQL statement
     * @param newSlope new slope
     * @param newIntercept new intercept
     * @param newRegression new R-squared value
     * @param testOnly if <tt>true</tt> this is a test run
     *
     * @throws SQLException if this command fails for any reason
     */
    public void update(Statement stmt, double newSlope, double newIntercept,
                       double newRegression, boolean testOnly)
        throws SQLException
    {
        String updateStr = new StringBuffer()
            .append("update DOMCal_HvGain set slope=").append(newSlope)
            .append(",intercept=").append(newIntercept)
            .append(",regression=").append(newRegression)
            .append(" where domcal_id=").append(domcalId).toString();

        // As in add, a test run only prints the statement.
        if (testOnly) {
            System.err.println("SQL: " + updateStr);
        } else {
            int rows = stmt.executeUpdate(updateStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }

        // The fields change only after a one-row update or in a test run. If executeUpdate throws
        // or the row count is wrong, they keep the old values.
        slope = newSlope;
        intercept = newIntercept;
        regression = newRegression;
    }

    /**
     * Return a string describing DOM_HvGain values.
     *
     * @return string
     */
    public String toString()
    {
        return toString(domcalId, slope, intercept, regression);
    }

    /**
     * Return a string describing DOM_HvGain values.
     *
     * @param domcalId database ID
     * @param slope new slope
     * @param intercept new intercept
     * @param regression new R-squared value
     *
     * @return string
     */
    private static String toString(int domcalId, double slope,
                                   double intercept, double regression)
    {
        return new StringBuffer().append("DOMCal_HvGain[domcal#")
            .append(domcalId).append(",slope=").append(slope)
            .append(",intercept=").append(intercept)
            .append(",regression=").append(regression).append("]")
            .toString();
    }
}
