package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * DOM Calibration ATWD frequency fit parameter data
 */
public final class DOMCal_ATWDFreqParam
{
    /**
     * A row has no ID of its own. It is identified by its DOMCalibration ID, chip and DOMCal_Param
     * ID, and value is the only data it carries.
     */
    private int domcalId;
    private int chip;
    private int dcParamId;
    private double value;

    /**
     * Create a new object.
     *
     * @param domcalId - DOMCalibration row ID
     * @param chip - ATWD chip number
     * @param dcParamId - DOMCal_Param row ID
     * @param value - ATWD frequency fit value
     */
    private DOMCal_ATWDFreqParam(int domcalId, int chip, int dcParamId, double value)
    {
        // The constructor is private, so every object comes from add or from a list method and
        // mirrors a row that was read or inserted.
        this.domcalId = domcalId;
        this.chip = chip;
        this.dcParamId = dcParamId;
        this.value = value;
    }

    /**
     * Add a new object to the database.
     *
     * @param stmt - database connection
     * @param domcalId - DOMCalibration row ID
     * @param chip - ATWD chip number
     * @param dcParamId - DOMCal_Param row ID
     * @param value - ATWD frequency fit value
     * @param testOnly if <tt>true</tt>, don't perform actual update
     *
     * @return new object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_ATWDFreqParam add(Statement stmt, int domcalId, int chip, int dcParamId, double value, boolean testOnly)
        throws SQLException
    {
        String sql = new StringBuffer()
            .append("insert into DOMCal_ATWDFreqParam(domcal_id,chip,dc_param_id,value)values(").append(domcalId)
            .append(",").append(chip)
            .append(",").append(dcParamId)
            .append(",").append(value)
            .append(")")
            .toString();
        // In test mode the SQL is printed to stderr and the database is not touched. An object is
        // still returned as if the insert had worked, so a dry run builds the same sync results.
        if (testOnly) {
            System.err.println(new StringBuffer().append("SQL: ").append(sql).toString());
        } else {
            int rows = stmt.executeUpdate(sql);
            // Exactly one row must be inserted. Any other count raises an SQLException whose
            // message is this row's description.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, chip, dcParamId, value));
            }
        }

        return new DOMCal_ATWDFreqParam(domcalId, chip, dcParamId, value);
    }

    /**
     * Add a copy of this object to the specified database.
     *
     * @param stmt - database connection
     * @param localDomcal - DOM calibration object in the local database
     * @param localDCParam - DOMCal_Param object in the local database
     * @return new object
     * @throws SQLException if there is a problem
     */
    public DOMCal_ATWDFreqParam copy(Statement stmt, DOMCalibration localDomcal, IDNamePair localDCParam)
        throws SQLException
    {
        return copy(stmt, localDomcal, localDCParam, false);
    }

    /**
     * Add a copy of this object to the specified database.
     *
     * @param stmt - database connection
     * @param localDomcal - DOM calibration object in the local database
     * @param localDCParam - DOMCal_Param object in the local database
     * @param testOnly - if <tt>true</tt>, don't perform actual update
     *
     * @return new object
     *
     * @throws SQLException if there is a problem
     */
    public DOMCal_ATWDFreqParam copy(Statement stmt, DOMCalibration localDomcal, IDNamePair localDCParam, boolean testOnly)
        throws SQLException
    {
        // Chip and value are kept as they are. Both parent IDs are replaced with the target
        // database's IDs, because the same DOMCalibration or DOMCal_Param may be numbered
        // differently in master and local. For example, master domcal 12 could be local domcal 40,
        // and the copy then inserts 40.
        return add(stmt, localDomcal.getId(), chip, localDCParam.getId(), value, testOnly);
    }

    /**
     * Get the ATWD chip number.
     *
     * @return ATWD chip number
     */
    public int getChip()
    {
        return chip;
    }

    /**
     * Get the associated DOMCal_Param row ID
     *
     * @return DOMCal_Param row ID
     */
    public int getDOMCal_ParamId()
    {
        return dcParamId;
    }

    /**
     * Get the associated DOMCalibration row ID.
     *
     * @return DOMCalibration row ID
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
     * Get this object's value.
     *
     * @return value
     */
    public double getValue()
    {
        return value;
    }

    /**
     * Get list of DOMCal_ATWDFreqParam objects.
     *
     * @param stmt - database connection
     *
     * @return list of DOMCal_ATWDFreqParam objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ATWDFreqParam[] list(Statement stmt)
        throws SQLException
    {
        final String sql = "select domcal_id,chip,dc_param_id,value"
            +" from DOMCal_ATWDFreqParam order by chip,value";

        ResultSet rs = stmt.executeQuery(sql);

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int chip = rs.getInt(2);
            int dcParamId = rs.getInt(3);
            double value = rs.getDouble(4);

            list.add(new DOMCal_ATWDFreqParam(domcalId, chip, dcParamId, value));
        }

        // All rows have already been read here, so a failure on close is ignored rather than
        // losing the result.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_ATWDFreqParam[] array = new DOMCal_ATWDFreqParam[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Get list of DOMCal_ATWDFreqParam objects new to one database.
     *
     * @param stmt - database connection
     * @param syncList - list of DOMCalSync objects
     * @param isMaster - <tt>true</tt> if <tt>syncList</tt> are master DOMCalibration objects
     *
     * @return list of DOMCal_ATWDFreqParam objects new to one database
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ATWDFreqParam[] listNew(Statement stmt, ParentSyncObject[] syncList,
                                                 boolean isMaster)
        throws SQLException
    {
        // The where clause lists only the new parents. For parents 3 (new), 4 (old) and 7 (new),
        // the clause is " where domcal_id=3 or domcal_id=7".
        StringBuffer buf = new StringBuffer("select domcal_id,chip,");

        buf.append("dc_param_id,value");

        buf.append(" from DOMCal_ATWDFreqParam");
        // startIdx marks the end of the base query, so the length check below shows whether any
        // where clause was added.
        final int startIdx = buf.length();

        boolean allNew = true;
        for (int i = 0; i < syncList.length; i++) {
            if (!(syncList[i].isNew())) {
                allNew = false;
            } else {
                // The first new parent opens the where clause, and each later one is joined with "
                // or ".
                if (buf.length() == startIdx) {
                    buf.append(" where domcal_id=");
                } else {
                    buf.append(" or domcal_id=");
                }

                // getId(isMaster) picks the parent's ID in the database this statement queries.
                buf.append(syncList[i].getId(isMaster));
            }
        }

        // If no parent is new, nothing is queried and an empty array is returned.
        if (buf.length() == startIdx) {
            // return empty array
            return new DOMCal_ATWDFreqParam[0];
        }

        // If every parent is new, the where clause is dropped and the whole table is read, the
        // same as list.
        if (allNew) {
            // get all objects
            buf.setLength(startIdx);
        }
        buf.append(" order by chip,value");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int chip = rs.getInt(2);
            int dcParamId = rs.getInt(3);
            double value = rs.getDouble(4);

            list.add(new DOMCal_ATWDFreqParam(domcalId, chip, dcParamId, value));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_ATWDFreqParam[] array = new DOMCal_ATWDFreqParam[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update this object in the database.
     *
     * @param stmt - database connection
     * @param newValue - new value
     *
     * @throws SQLException always, since rows cannot be updated
     */
    public void update(Statement stmt, double newValue) throws SQLException
    {
        this.update(stmt, newValue, false);
    }

    /**
     * Update this object in the database.
     *
     * @param stmt - database connection
     * @param newValue - new value
     * @param testOnly if <tt>true</tt>, don't perform actual update
     *
     * @throws SQLException always, since rows cannot be updated
     */
    public void update(Statement stmt, double newValue, boolean testOnly) throws SQLException
    {
        // Rows are never changed in place. Both update methods throw, whatever the value of
        // testOnly.
        throw new SQLException("Cannot update DOMCal_ATWDFreqParam rows");
    }

    /**
     * Return a description of this object.
     *
     * @return DOMCal_ATWDFreqParam description
     */
    public String toString()
    {
        return toString(domcalId, chip, dcParamId, value);
    }

    /**
     * Get a description of this object.
     *
     * @param domcalId - DOMCalibration ID#
     * @param chip - ATWD chip number
     * @param dcParamId - DOMCal_Param ID#
     * @param value - ATWD frequency fit value
     *
     * @return DOMCal_ATWDFreqParam description
     */
    private static String toString(int domcalId, int chip, int dcParamId, double value)
    {
        return new StringBuffer()
            .append("DOMCal_ATWDFreqParam[domcal#").append(domcalId)
            .append(",chip=").append(chip)
            .append(",dcParam#").append(dcParamId)
            .append(",value=").append(value)
            .append("]")
            .toString();
    }
}
