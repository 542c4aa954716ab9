package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * This class represents a row in DOMCal_ATWDParam.
 */
public final class DOMCal_ATWDParam
{
    /** DOMCalibration ID number */
    private int domcalId;
    /** channel number */
    private int channel;
    /** bin number */
    private int bin;
    /** DOMCal_Param ID number */
    private int dcParamId;
    /** ATWD parameter value */
    private double value;

    /**
     * Create an ATWD parameter row
     *
     * @param domcalId DOMCalibration ID
     * @param channel channel number
     * @param bin bin number
     * @param dcParamId DOMCal_Param ID
     * @param value parameter value
     */
    private DOMCal_ATWDParam(int domcalId, int channel, int bin, int dcParamId,
                             double value)
    {
        this.domcalId = domcalId;
        this.channel = channel;
        this.bin = bin;
        this.dcParamId = dcParamId;
        this.value = value;
    }

    /**
     * Add an ATWD parameter row to the database.
     *
     * @param stmt database statement
     * @param domcalId DOMCalibration ID
     * @param channel channel number
     * @param bin bin number
     * @param dcParamId DOMCal_Param ID
     * @param value parameter value
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     *
     * @return ATWD parameter representation
     *
     * @throws SQLException if database access fails
     */
    private static DOMCal_ATWDParam add(Statement stmt, int domcalId,
                                        int channel, int bin, int dcParamId,
                                        double value, boolean testOnly)
        throws SQLException
    {
        // All values are numbers, so they are appended unquoted. For example, 5, 0, 12, 3 and 0.25
        // give "insert into
        // DOMCal_ATWDParam(domcal_id,channel,bin,dc_param_id,value)values(5,0,12,3,0.25)".
        StringBuffer qBuf = new StringBuffer();
        qBuf.append("insert into DOMCal_ATWDParam(");

        StringBuffer fieldBuf = new StringBuffer();
        StringBuffer dataBuf = new StringBuffer();

        fieldBuf.append("domcal_id");
        dataBuf.append(domcalId);

        fieldBuf.append(",channel");
        dataBuf.append(',').append(channel);

        fieldBuf.append(",bin");
        dataBuf.append(',').append(bin);

        fieldBuf.append(",dc_param_id");
        dataBuf.append(',').append(dcParamId);

        fieldBuf.append(",value");
        // The double is written in Java's text form, for example 1.0E-5 for small values.
        dataBuf.append(',').append(value);

        qBuf.append(fieldBuf).append(")values(").append(dataBuf).append(")");

        // In test mode nothing is executed, yet the returned object is the same as after a real
        // insert.
        if (testOnly) {
            System.err.println("SQL: " + qBuf);
        } else {
            int rows = stmt.executeUpdate(qBuf.toString());
            // Anything other than exactly one inserted row is reported as an error that describes
            // the row.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, channel, bin,
                                                dcParamId, value));
            }
        }

        return new DOMCal_ATWDParam(domcalId, channel, bin, dcParamId, value);
    }

    /**
     * Copy this row to the specified DOMCalibration.
     *
     * @param stmt database statment
     * @param localDomcal new local DOMCalibration
     * @param localDCParam new local DOMCal_Param
     *
     * @return new DOMCal_ATWDParam representation
     */
    public DOMCal_ATWDParam copy(Statement stmt,
                                 DOMCalibration localDomcal,
                                 IDNamePair localDCParam)
        throws SQLException
    {
        // This form always writes to the database.
        return copy(stmt, localDomcal, localDCParam, false);
    }

    /**
     * Copy this row to the specified DOMCalibration.
     *
     * @param stmt database statment
     * @param localDomcal new local DOMCalibration
     * @param localDCParam new local DOMCal_Param
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     *
     * @return new DOMCal_ATWDParam representation
     *
     * @throws SQLException if database access fails
     */
    public DOMCal_ATWDParam copy(Statement stmt,
                                 DOMCalibration localDomcal,
                                 IDNamePair localDCParam, boolean testOnly)
        throws SQLException
    {
        // Channel, bin and value are kept. The DOMCalibration and DOMCal_Param IDs come from the
        // destination objects, which must be non-null.
        return add(stmt, localDomcal.getId(), channel, bin,
                   localDCParam.getId(), value, testOnly);
    }

    /**
     * Get bin number.
     *
     * @return bin number
     */
    public int getBin()
    {
        return bin;
    }

    /**
     * Get channel number.
     *
     * @return channel number
     */
    public int getChannel()
    {
        return channel;
    }

    /**
     * Get DOMCal_Param ID number.
     *
     * @return DOMCal_Param ID
     */
    public int getDOMCal_ParamId()
    {
        return dcParamId;
    }

    /**
     * Get ID number of associated DOMCalibration object.
     *
     * @return DOMCalibration ID
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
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
     * Get a list of all rows in the table.
     *
     * @param masterStmt database statement
     *
     * @return list of all rows in DOMCal_ATWDParam table
     *
     * @throws SQLException if database access fails
     */
    public static DOMCal_ATWDParam[] list(Statement masterStmt)
        throws SQLException
    {
        // Rows are ordered by channel, bin and value, not by DOMCalibration. An empty table yields
        // an empty array.
        String qStr =
            ("select domcal_id,channel,bin,dc_param_id,value" +
             " from DOMCal_ATWDParam" +
             " order by channel,bin,value");

        ResultSet rs = masterStmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            int bin = rs.getInt(3);
            int dcParamId = rs.getInt(4);
            double value = rs.getDouble(5);

            list.add(new DOMCal_ATWDParam(domcalId, channel, bin, dcParamId,
                                          value));
        }

        // A failure while closing is ignored, since all rows have already been read.
        try { rs.close(); } catch (SQLException se) { }

        DOMCal_ATWDParam[] array = new DOMCal_ATWDParam[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Get the list of all rows in the table which are NEW.
     *
     * @param stmt database statement
     * @param list list of table objects
     * @param isMaster <tt>true</tt> if this is for the master database
     *
     * @return array of rows associated with NEW table entries
     *
     * @throws SQLException if database operation fails
     */
    public static DOMCal_ATWDParam[] listNew(Statement stmt,
                                             ParentSyncObject[] list,
                                             boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select domcal_id,channel,bin,");
        buf.append("dc_param_id,value");
        buf.append(" from DOMCal_ATWDParam");

        // Marks where the optional where clause starts, so its absence can be detected and the
        // clause removed.
        int startIdx = buf.length();

        boolean allNew = true;
        // For example, parents 4 (NEW), 9 (not NEW) and 11 (NEW) give " where domcal_id=4 or
        // domcal_id=11".
        for (int i = 0; i < list.length; i++) {
            if (!list[i].isNew()) {
                allNew = false;
            } else {
                if (buf.length() == startIdx) {
                    buf.append(" where domcal_id=");
                } else {
                    buf.append(" or domcal_id=");
                }
                buf.append(list[i].getId(isMaster));
            }
        }

        // With no NEW parent, including an empty list, no query is run and no rows are returned.
        if (buf.length() == startIdx) {
            return new DOMCal_ATWDParam[0];
        } else if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by channel,bin,value");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList aList = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            int bin = rs.getInt(3);
            int dcParamId = rs.getInt(4);
            double value = rs.getDouble(5);

            aList.add(new DOMCal_ATWDParam(domcalId, channel, bin, dcParamId,
                                           value));
        }

        try { rs.close(); } catch (SQLException se) { }

        DOMCal_ATWDParam[] array = new DOMCal_ATWDParam[aList.size()];
        aList.toArray(array);
        return array;
    }

    /**
     * Update this row in the specified database.
     *
     * @param stmt database statement
     * @param newValue updated value
     *
     * @throws SQLException if database operation fails
     */
    public void update(Statement stmt, double newValue)
        throws SQLException
    {
        // Delegates to the method below, so this also always throws.
        update(stmt, newValue, false);
    }


    /**
     * Update this row in the specified database.
     *
     * @param stmt database statement
     * @param newValue updated value
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     *
     * @throws SQLException always, since rows cannot be updated
     */
    public void update(Statement stmt, double newValue, boolean testOnly)
        throws SQLException
    {
        throw new SQLException("Cannot update DOMCal_ATWDParam rows");
    }

    /**
     * Generic description of this object.
     *
     * @return description
     */
    public String toString()
    {
        return toString(domcalId, channel, bin, dcParamId, value);
    }

    /**
     * Generic description of this object.
     *
     * @param domcalId DOMCalibration ID
     * @param channel channel number
     * @param bin bin number
     * @param dcParamId DOMCal_Param ID
     * @param value parameter value
     *
     * @return description
     */
    private static String toString(int domcalId, int channel, int bin,
                                   int dcParamId, double value)
    {
        StringBuffer buf = new StringBuffer("DOMCal_ATWDParam[");

        buf.append("domcal#").append(domcalId);
        buf.append(",channel=").append(channel);
        buf.append(",bin=").append(bin);
        buf.append(",dcParam#").append(dcParamId);
        buf.append(",value=").append(value);

        buf.append("]");
        return buf.toString();
    }
}
