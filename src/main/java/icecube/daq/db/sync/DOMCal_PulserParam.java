package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * This class represents one row in the master and local DOMCal_PulserParam
 * table
 */
public final class DOMCal_PulserParam
{
    /** DOMCalibration ID */
    private int domcalId;
    /** DOMCal_Param ID */
    private int dcParamId;
    /** pulser fit parameter value */
    private double value;

    /**
     * Create a DOMCal_PulserParam
     */
    private DOMCal_PulserParam(int domcalId, int dcParamId, double value)
    {
        this.domcalId = domcalId;
        this.dcParamId = dcParamId;
        this.value = value;
    }

    /**
     * Add a new row to this table
     *
     * @param stmt database statement
     * @param domcalId DOMCalibration ID
     * @param dcParamId DOMCal_Param ID
     * @param value pulser fit parameter value
     *
     * @return reference to the new object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_PulserParam add(Statement stmt, int domcalId,
                                          int dcParamId, double value,
                                          boolean testOnly)
        throws SQLException
    {
        // The double is appended with Java's own formatting, e.g. 0.5 or 1.0E-5, inside an
        // otherwise fixed insert.
        String iStr = new StringBuffer("insert into DOMCal_PulserParam").
            append("(domcal_id,dc_param_id,value)").
            append("values(").append(domcalId).
            append(",").append(dcParamId).
            append(",").append(value).
            append(")").toString();

        // Test mode only prints the statement, yet it still returns an object built from the given
        // values.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // A row count other than one throws, using the row's description as the message.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, dcParamId, value));
            }
        }

        return new DOMCal_PulserParam(domcalId, dcParamId, value);
    }

    /**
     * Add a new row to the table, getting the domcalID and dcParamId from the
     * local objects
     *
     * @param stmt database statement
     * @param localDomcal local DOMCalibration object
     * @param localDCParam local ID name pair for this object's DOMCal_Param
     *
     * @return new DOMCal_PulserParam object
     */
    public DOMCal_PulserParam copy(Statement stmt, DOMCalibration localDomcal,
                                   IDNamePair localDCParam)
        throws SQLException
    {
        return copy(stmt, localDomcal, localDCParam, false);
    }

    /**
     * Add a new row to the table, getting the domcalID and dcParamId from the
     * local objects
     *
     * @param stmt database statement
     * @param localDomcal local DOMCalibration object
     * @param localDCParam local ID name pair for this object's DOMCal_Param
     * @param testOnly if <tt>true</tt>, don't actually do the add
     *
     * @return new DOMCal_PulserParam object
     */
    public DOMCal_PulserParam copy(Statement stmt, DOMCalibration localDomcal,
                                   IDNamePair localDCParam, boolean testOnly)
        throws SQLException
    {
        // Both IDs come from the passed objects and only the value comes from this row. A null
        // argument fails here before anything is written.
        return add(stmt, localDomcal.getId(), localDCParam.getId(), value,
                   testOnly);
    }

    /**
     * Get the ID of this object's DOMCal_Param
     * @return ID of the DOMCal_Param
     */
    public int getDOMCal_ParamId()
    {
        return dcParamId;
    }

    /**
     * Get the ID of this object's DOMCalibration row
     * @return ID of the DOMCalibration row
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
     * Get the fit parameter value
     * @return parameter value
     */
    public double getValue()
    {
        return value;
    }

    /**
     * List all rows in this table
     *
     * @param stmt database statement
     *
     * @return DOMCal_PulserParam objects
     */
    public static DOMCal_PulserParam[] list(Statement stmt)
        throws SQLException
    {
        // build query string and execute it
        String qStr =
            "select domcal_id,dc_param_id,value from DOMCal_PulserParam" +
            " order by value";
        // Rows are ordered by value, not by either ID.
        ResultSet rs = stmt.executeQuery(qStr);

        // extract rows from query results and place in array list
        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int dcParamId = rs.getInt(2);
            double value = rs.getDouble(3);

            list.add(new DOMCal_PulserParam(domcalId, dcParamId, value));
        }

        try {
            // Close failures are ignored because every row has already been read.
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        // return an array from the array list
        DOMCal_PulserParam[] array = new DOMCal_PulserParam[list.size()];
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
     * @return DOMCal_PulserParam objects
     */
    public static DOMCal_PulserParam[] listNew(Statement stmt,
                                               ParentSyncObject[] syncList,
                                               boolean isMaster)
        throws SQLException
    {
        StringBuffer buf =
            new StringBuffer("select domcal_id,dc_param_id,");
        buf.append("value");
        buf.append(" from DOMCal_PulserParam");
        // startIdx marks the end of the bare select; a length still equal to it means no new
        // entries were seen.
        int startIdx = buf.length();

        boolean allNew = true;
        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
            } else {
                // The first new entry adds " where domcal_id=" and later ones add " or
                // domcal_id=". For example, IDs 5 and 7 give " where domcal_id=5 or domcal_id=7".
                if (buf.length() == startIdx) {
                    buf.append(" where domcal_id=");
                } else {
                    buf.append(" or domcal_id=");
                }
                buf.append(syncList[i].getId(isMaster));
            }
        }

        // An empty syncList, or one with no new entries, returns an empty array without querying.
        if (buf.length() == startIdx) {
            return new DOMCal_PulserParam[0];
        }

        // If every entry is new, the condition is dropped and the whole table is read.
        if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by value");

        // build query string and execute it
        ResultSet rs = stmt.executeQuery(buf.toString());

        // extract rows from query results and place in array list
        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int dcParamId = rs.getInt(2);
            double value = rs.getDouble(3);

            list.add(new DOMCal_PulserParam(domcalId, dcParamId, value));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        // return an array from the array list
        DOMCal_PulserParam[] array = new DOMCal_PulserParam[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update this table row (not supported)
     *
     * @param stmt database statement
     * @param newValue new value
     *
     * @throws SQLException always, since rows cannot be updated
     */
    public void update(Statement stmt, double newValue)
        throws SQLException
    {
        update(stmt, newValue, false);
    }

    /**
     * Update this table row (not supported)
     *
     * @param stmt database statement
     * @param newValue new value
     * @param testOnly if <tt>true</tt>, don't actually do the update
     *
     * @throws SQLException always, since rows cannot be updated
     */
    public void update(Statement stmt, double newValue, boolean testOnly)
        throws SQLException
    {
        // The testOnly flag makes no difference; every call throws, and the cached value never
        // changes.
        throw new SQLException("Cannot update DOMCal_PulserParam rows");
    }

    /**
     * Gives the same text as the static form below, e.g.
     * DOMCal_PulserParam[domcal#12,dcParam#3,value=0.5].
     */
    public String toString()
    {
        return toString(domcalId, dcParamId, value);
    }
    private static String toString(int domcalId, int dcParamId, double value)
    {
        return new StringBuffer("DOMCal_PulserParam").
            append("[domcal#").append(domcalId).
            append(",dcParam#").append(dcParamId).
            append(",value=").append(value).
            append("]").toString();
    }
}
