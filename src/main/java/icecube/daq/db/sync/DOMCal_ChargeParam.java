package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Parameter data for main charge distribution across a single DOM.
 */
public final class DOMCal_ChargeParam
{
    /**
     * domcalId and dcParamId are IDs in whichever database the row was read from or written to.
     */
    private int domcalId;
    private int dcHistoNum;
    private int dcParamId;
    private double value;

    /**
     * Private constructor.
     *
     * @param domcalId Database DOMCalibration ID.
     * @param dcHistoNum main charge histogram number
     * @param dcParamId related DOMCal_ChargeParamName ID
     * @param value parameter value
     */
    private DOMCal_ChargeParam(int domcalId, int dcHistoNum, int dcParamId,
                               double value)
    {
        this.domcalId = domcalId;
        this.dcHistoNum = dcHistoNum;
        this.dcParamId = dcParamId;
        this.value = value;
    }

    /**
     * Add a main charge distribution DAQ parameter to the database.
     *
     * @param stmt SQL statement to use for update
     * @param domcalId Database DOMCalibration ID.
     * @param dcHistoNum main charge histogram number
     * @param dcParamId related DOMCal_ChargeParamName ID
     * @param value parameter value
     * @param testOnly <tt>true</tt> if database should not be updated
     *
     * @return the new object
     *
     * @throws SQLException if the update fails
     */
    private static DOMCal_ChargeParam add(Statement stmt, int domcalId,
                                          int dcHistoNum, int dcParamId,
                                          double value, boolean testOnly)
        throws SQLException
    {
        // All four values are inlined into the SQL text. The value uses Java's double-to-string
        // form; for example, 0.00015 becomes 1.5E-4.
        String iStr = "insert into DOMCal_ChargeParam" +
            "(domcal_id,dc_histo_num,dc_param_id,value)values(" +
            domcalId + "," + dcHistoNum + "," + dcParamId + "," +
            value + ")";

        // With testOnly the statement is only printed, and the object is still returned as if the
        // insert had run.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // Anything other than exactly one inserted row is an error, reported with the row's
            // description.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, dcHistoNum, dcParamId,
                                                value));
            }
        }

        return new DOMCal_ChargeParam(domcalId, dcHistoNum, dcParamId, value);
    }

    /**
     * Copy this DAQ parameter to another database.
     *
     * @param stmt SQL statement to use for update
     * @param localDomcal related local DOMCalibration row
     * @param localDCParam related local DOMCal_ChargeParamName row
     *
     * @return copied row
     *
     * @throws SQLException if the copy fails
     */
    public DOMCal_ChargeParam copy(Statement stmt, DOMCalibration localDomcal,
                                   IDNamePair localDCParam)
        throws SQLException
    {
        return copy(stmt, localDomcal, localDCParam, false);
    }

    /**
     * Copy this DAQ parameter to another database.
     *
     * @param stmt SQL statement to use for update
     * @param localDomcal related local DOMCalibration row
     * @param localDCParam related local DOMCal_ChargeParamName row
     * @param testOnly <tt>true</tt> if new row should not be added
     *
     * @return new row
     *
     * @throws SQLException if the copy fails
     */
    public DOMCal_ChargeParam copy(Statement stmt, DOMCalibration localDomcal,
                                   IDNamePair localDCParam, boolean testOnly)
        throws SQLException
    {
        // The copy keeps the histogram number and value but takes both IDs from the target
        // database's rows, so it refers to that database's keys.
        return add(stmt, localDomcal.getId(), dcHistoNum, localDCParam.getId(),
                   value, testOnly);
    }

    /**
     * Get parameter ID.
     *
     * @return parameter ID
     */
    public int getDOMCal_ParamId()
    {
        return dcParamId;
    }

    /**
     * Get DOMCal ID.
     *
     * @return DOMCal ID
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
     * Get main charge histogram.
     *
     * @return main charge histogram
     */
    public int getDcHistoNum()
    {
        return dcHistoNum;
    }

    /**
     * Get parameter value.
     *
     * @return parameter value
     */
    public double getValue()
    {
        return value;
    }

    /**
     * Get all DAQ parameter rows.
     *
     * @param stmt SQL statement to use for query
     *
     * @return array of DAQ parameter rows (zero size if none)
     *
     * @throws SQLException if query fails
     */
    public static DOMCal_ChargeParam[] list(Statement stmt)
        throws SQLException
    {
        // Sorted by histogram number and value only, so rows for different DOMCalibration IDs
        // interleave.
        String qStr = "select domcal_id,dc_histo_num,dc_param_id,value" +
            " from DOMCal_ChargeParam order by dc_histo_num,value";
        ResultSet rs = stmt.executeQuery(qStr);

        // create array of objects from ResultSet
        //
        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                int domcalId = rs.getInt(1);
                int dcHistoNum = rs.getInt(2);
                int dcParamId = rs.getInt(3);
                double value = rs.getDouble(4);

                list.add(new DOMCal_ChargeParam(domcalId, dcHistoNum,
                                                dcParamId, value));
            }
        } finally {
            // A failure while closing is ignored.
            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors on close
            }
        }

        // return array of objects
        //
        DOMCal_ChargeParam[] array = new DOMCal_ChargeParam[list.size()];
        // toArray fills the presized array, so a query with no rows gives a zero-length array,
        // never null.
        list.toArray(array);
        return array;
    }

    /**
     * Get all DAQ parameter rows for new DOMCalibration IDs.
     *
     * @param stmt database statement used to query tables
     * @param syncList DOMCalibration synchronizers
     * @param isMaster <tt>true</tt> for master ID
     *
     * @return array of DAQ parameter rows (zero size if none)
     *
     * @throws SQLException if query fails
     */
    public static DOMCal_ChargeParam[] listNew(Statement stmt,
                                               ParentSyncObject[] syncList,
                                               boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select domcal_id,dc_histo_num,");
        buf.append("dc_param_id,value");
        buf.append(" from DOMCal_ChargeParam");

        // startIdx marks the end of the fixed query. If the buffer is still that long, no ID has
        // been appended yet.
        int startIdx = buf.length();

        // add list of new rows which might have ChargeParam rows
        //
        boolean allNew = true;
        // Each new entry adds one ID to an or-chain, its master or local ID per isMaster. For
        // example, new entries with IDs 4 and 7 give " where domcal_id=4 or domcal_id=7".
        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
                continue;
            } else {
                if (buf.length() == startIdx) {
                    buf.append(" where domcal_id=");
                } else {
                    buf.append(" or domcal_id=");
                }

                buf.append(syncList[i].getId(isMaster));
            }
        }

        // No new entries, including an empty syncList, means no query at all and an empty result.
        if (buf.length() == startIdx) {
            return new DOMCal_ChargeParam[0];
        }

        // When every entry is new, the filter is dropped and the whole table is read instead of
        // the or-chain.
        if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by dc_histo_num,value");

        ResultSet rs = stmt.executeQuery(buf.toString());

        // create array of objects from ResultSet
        //
        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                int domcalId = rs.getInt(1);
                int dcHistoNum = rs.getInt(2);
                int dcParamId = rs.getInt(3);
                double value = rs.getDouble(4);

                list.add(new DOMCal_ChargeParam(domcalId, dcHistoNum,
                                                dcParamId, value));
            }
        } finally {
            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors on close
            }
        }

        // return array of objects
        //
        DOMCal_ChargeParam[] array = new DOMCal_ChargeParam[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update the DAQ parameter with this object.
     *
     * @param stmt SQL statement to use for update
     * @param newValue updated parameter value
     *
     * @throws SQLException if the update fails
     */
    public void update(Statement stmt, double newValue)
        throws SQLException
    {
        update(stmt, newValue, false);
    }

    /**
     * Update the DAQ parameter with this object.
     *
     * @param stmt SQL statement to use for update
     * @param newValue updated parameter value
     * @param testOnly <tt>true</tt> if database should not be updated
     *
     * @throws SQLException if the update fails
     */
    public void update(Statement stmt, double newValue, boolean testOnly)
        throws SQLException
    {
        // Both update overloads always throw. Rows of this table are only ever added, never
        // changed in place.
        throw new SQLException("Cannot update DOMCal_ChargeParam rows");
    }

    /**
     * Return a debug representation of this object.
     *
     * @return debug string.
     */
    public String toString()
    {
        return toString(domcalId, dcHistoNum, dcParamId, value);
    }

    /**
     * Return a debug representation of the parameters.
     *
     * @param domcalId Database DOMCalibration ID.
     * @param dcHistoNum main charge histogram number
     * @param dcParamId related DOMCal_ChargeParamName ID
     * @param value parameter value
     *
     * @return debug string.
     */
    private static String toString(int domcalId, int dcHistoNum, int dcParamId,
                                   double value)
    {
        return "DOMCal_ChargeParam[domcal#" + domcalId +
            ",dcHistoNum=" + dcHistoNum + ",dcParam#" + dcParamId +
            ",value=" + value + "]";
    }
}
