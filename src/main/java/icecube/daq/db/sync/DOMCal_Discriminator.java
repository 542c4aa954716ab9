package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Holds one DOMCal_Discriminator row: a fit (slope, intercept, regression) tied to a
 * DOMCalibration, a discriminator type and a model. Fields never change after construction, and
 * update always throws.
 */
public final class DOMCal_Discriminator
{
    private int domcalId;
    private int dcDiscrimId;
    private int dcModelId;

    private double slope;
    private double intercept;
    private double regression;

    private DOMCal_Discriminator(int domcalId, int dcDiscrimId, int dcModelId,
                                double slope, double intercept,
                                double regression)
    {
        this.domcalId = domcalId;
        this.dcDiscrimId = dcDiscrimId;
        this.dcModelId = dcModelId;
        this.slope = slope;
        this.intercept = intercept;
        this.regression = regression;
    }

    /**
     * Add a row to the table.
     *
     * @param stmt SQL statement object
     * @param domcalId DOMCalibration row ID
     * @param dcDiscrimId DOMCal_DiscriminatorType row ID
     * @param dcModelId DOMCal_Model row ID
     * @param slope slope
     * @param intercept intercept
     * @param regression regression
     *
     * @return <tt>DOMCal_Discriminator</tt> object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_Discriminator add(Statement stmt, int domcalId,
                                            int dcDiscrimId, int dcModelId,
                                            double slope, double intercept,
                                            double regression,
                                            boolean testOnly)
        throws SQLException
    {
        // Values are concatenated into the SQL text; the doubles appear in Double.toString form.
        final String iStr = "insert into DOMCal_Discriminator(" +
            "domcal_id,dc_discrim_id,dc_model_id,slope,intercept," +
            "regression)values(" + domcalId + "," + dcDiscrimId + "," +
            dcModelId + "," + slope + "," + intercept + "," + regression +
            ")";
        // With testOnly the statement is only printed and nothing is sent. An object is still
        // returned as if the insert had succeeded.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            final int rows = stmt.executeUpdate(iStr);
            // Exactly one row must be inserted. Any other count fails, with the row's values in
            // the message.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, dcDiscrimId,
                                                dcModelId, slope, intercept,
                                                regression));
            }
        }

        return new DOMCal_Discriminator(domcalId, dcDiscrimId, dcModelId,
                                        slope, intercept, regression);
    }

    /**
     * Copy this object to another database.
     * @param stmt SQL statement object
     * @param localDomcal new DOMCalibration object
     * @param localDCDiscrim new DOMCal_DiscriminatorType object
     * @param localDCModel new DOMCal_Model object
     *
     * @return new <tt>DOMCal_Discriminator</tt> object
     *
     * @throws SQLException if there is a problem
     */
    public DOMCal_Discriminator copy(Statement stmt,
                                     DOMCalibration localDomcal,
                                     IDNamePair localDCDiscrim,
                                     IDNamePair localDCModel)
        throws SQLException
    {
        return copy(stmt, localDomcal, localDCDiscrim, localDCModel, false);
    }

    /**
     * Copy this object to another database.
     * @param stmt SQL statement object
     * @param localDomcal new DOMCalibration object
     * @param localDCDiscrim new DOMCal_DiscriminatorType object
     * @param localDCModel new DOMCal_Model object
     *
     * @return new <tt>DOMCal_Discriminator</tt> object
     *
     * @throws SQLException if there is a problem
     */
    public DOMCal_Discriminator copy(Statement stmt,
                                     DOMCalibration localDomcal,
                                     IDNamePair localDCDiscrim,
                                     IDNamePair localDCModel, boolean testOnly)
        throws SQLException
    {
        // The copy carries the IDs of the parent rows in the target database, not this row's own
        // IDs. The fit values are copied unchanged.
        return add(stmt, localDomcal.getId(), localDCDiscrim.getId(),
                   localDCModel.getId(), slope, intercept, regression,
                   testOnly);
    }

    public int getDOMCal_DiscrimTypeId()
    {
        return dcDiscrimId;
    }

    public int getDOMCal_ModelId()
    {
       return dcModelId;
    }

    public int getDOMCalibrationId()
    {
       return domcalId;
    }

    public double getIntercept()
    {
        return intercept;
    }

    public double getRegression()
    {
        return regression;
    }

    public double getSlope()
    {
        return slope;
    }

    /**
     * Return complete list of objects.
     *
     * @param stmt SQL statement object
     *
     * @return array of <tt>DOMCal_Discriminator</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_Discriminator[] list(Statement stmt)
        throws SQLException
    {
        // Rows come back ordered by the fit values, not by any ID. The column positions read below
        // follow this select list.
        final String qStr =
            "select domcal_id,dc_discrim_id,dc_model_id,slope,intercept," +
            "regression from DOMCal_Discriminator order by slope,intercept," +
            "regression";

        final ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int dcDiscrimId = rs.getInt(2);
            int dcModelId = rs.getInt(3);
            double slope = rs.getDouble(4);
            double intercept = rs.getDouble(5);
            double regression = rs.getDouble(6);

            list.add(new DOMCal_Discriminator(domcalId, dcDiscrimId, dcModelId,
                                              slope, intercept, regression));
        }
        // A failure while closing the result set is ignored, so the rows already read are still
        // returned. An empty table gives an empty array.
        try { rs.close(); } catch (SQLException se) { }

        DOMCal_Discriminator[] array = new DOMCal_Discriminator[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Return NEW objects.
     *
     * @param stmt SQL statement object
     * @param syncList list of ParentSyncObject objects
     * @param isMaster if <tt>true</tt> use master IDs
     *
     * @return array of <tt>DOMCal_Discriminator</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_Discriminator[] listNew(Statement stmt,
                                                 ParentSyncObject[] syncList,
                                                 boolean isMaster)
        throws SQLException
    {
        final String fieldNames = "slope,intercept,regression";

        // first build query header
        StringBuffer buf = new StringBuffer("select domcal_id,dc_discrim_id,");
        buf.append("dc_model_id,");
        buf.append(fieldNames);
        buf.append(" from DOMCal_Discriminator");

        // Marks the end of the fixed part of the query; an unchanged length means no where term
        // has been added yet.
        final int startIdx = buf.length();
        boolean allNew = true;

        // Each new parent adds one term. For example, new IDs 4 and 7 with 9 old give " where
        // domcal_id=4 or domcal_id=7". getId(isMaster) picks the master or local ID.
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

        // When no parent is new, including an empty list, no query runs and no rows are returned.
        if (buf.length() == startIdx) {
            return new DOMCal_Discriminator[0];
        }

        // When every parent is new, the where clause is cut off and the whole table is read.
        if (allNew) {
            buf.setLength(startIdx);
        }

        // add order by clause
        buf.append(" order by ");
        buf.append(fieldNames);

        final ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int dcDiscrimId = rs.getInt(2);
            int dcModelId = rs.getInt(3);
            double slope = rs.getDouble(4);
            double intercept = rs.getDouble(5);
            double regression = rs.getDouble(6);

            list.add(new DOMCal_Discriminator(domcalId, dcDiscrimId, dcModelId,
                                              slope, intercept, regression));
        }
        try { rs.close(); } catch (SQLException se) { }

        DOMCal_Discriminator[] array = new DOMCal_Discriminator[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Not supported; rows in this table cannot be updated.
     *
     * @param stmt SQL statement object
     * @param newSlope new slope
     * @param newIntercept new intercept
     * @param newRegression new regression
     *
     * @throws SQLException always
     */
    public void update(Statement stmt, double newSlope, double newIntercept,
                       double newRegression)
        throws SQLException
    {
        update(stmt, newSlope, newIntercept, newRegression, false);
    }

    /**
     * Not supported; rows in this table cannot be updated.
     *
     * @param stmt SQL statement object
     * @param newSlope new slope
     * @param newIntercept new intercept
     * @param newRegression new regression
     * @param testOnly if <tt>true</tt> don't modify anything
     *
     * @throws SQLException always
     */
    public void update(Statement stmt, double newSlope, double newIntercept,
                       double newRegression, boolean testOnly)
        throws SQLException
    {
        // testOnly makes no difference here; the call always fails.
        throw new SQLException("Cannot update DOMCal_Discriminator rows");
    }

    public String toString()
    {
        return toString(domcalId, dcDiscrimId, dcModelId, slope, intercept,
                        regression);
    }

    /**
     * add uses this too, so a failed insert reports the values it tried to write.
     */
    private static String toString(int domcalId, int dcDiscrimId,
                                   int dcModelId, double slope,
                                   double intercept, double regression)
    {
        final StringBuffer buf = new StringBuffer("DOMCal_Discriminator[");

        buf.append("domcal#");
        buf.append(domcalId);
        buf.append(",dcDiscrim#");
        buf.append(dcDiscrimId);
        buf.append(",dcModel#");
        buf.append(dcModelId);
        buf.append(",slope=");
        buf.append(slope);
        buf.append(",intercept=");
        buf.append(intercept);
        buf.append(",regression=");
        buf.append(regression);

        buf.append("]");
        return buf.toString();
    }
}
