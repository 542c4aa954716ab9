package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Baseline data for a DOMCalibration entry.
 */
public final class DOMCal_Baseline
{
    /** DOMCalibration ID */
    private int domcalId;
    /** DAC setting (mV) */
    private int voltage;
    /** ATWD0 channel 0 baseline value */
    private double atwd0Chan0;
    /** ATWD0 channel 1 baseline value */
    private double atwd0Chan1;
    /** ATWD0 channel 2 baseline value */
    private double atwd0Chan2;
    /** ATWD1 channel 0 baseline value */
    private double atwd1Chan0;
    /** ATWD1 channel 1 baseline value */
    private double atwd1Chan1;
    /** ATWD1 channel 2 baseline value */
    private double atwd1Chan2;

    /**
     * Constructor used to create DOMCal_Baseline objects after they have been
     * added to the database.
     *
     * @param domcalId DOMCalibration ID
     * @param voltage DAC setting (mV)
     * @param atwd0Chan0 ATWD0 channel 0 baseline value
     * @param atwd0Chan1 ATWD0 channel 1 baseline value
     * @param atwd0Chan2 ATWD0 channel 2 baseline value
     * @param atwd1Chan0 ATWD1 channel 0 baseline value
     * @param atwd1Chan1 ATWD1 channel 1 baseline value
     * @param atwd1Chan2 ATWD1 channel 2 baseline value
     */
    private DOMCal_Baseline(int domcalId, int voltage, double atwd0Chan0,
                            double atwd0Chan1, double atwd0Chan2,
                            double atwd1Chan0, double atwd1Chan1,
                            double atwd1Chan2)
    {
        this.domcalId = domcalId;
        this.voltage = voltage;
        this.atwd0Chan0 = atwd0Chan0;
        this.atwd0Chan1 = atwd0Chan1;
        this.atwd0Chan2 = atwd0Chan2;
        this.atwd1Chan0 = atwd1Chan0;
        this.atwd1Chan1 = atwd1Chan1;
        this.atwd1Chan2 = atwd1Chan2;
    }

    /**
     * Add a row to the database.
     *
     * @param stmt SQL statement used for update
     * @param domcalId DOMCalibration ID
     * @param voltage DAC setting (mV)
     * @param atwd0Chan0 ATWD0 channel 0 baseline value
     * @param atwd0Chan1 ATWD0 channel 1 baseline value
     * @param atwd0Chan2 ATWD0 channel 2 baseline value
     * @param atwd1Chan0 ATWD1 channel 0 baseline value
     * @param atwd1Chan1 ATWD1 channel 1 baseline value
     * @param atwd1Chan2 ATWD1 channel 2 baseline value
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     * @return DOMCal_Baseline object for the new row
     * @throws SQLException if there is a problem
     */
    private static DOMCal_Baseline add(Statement stmt, int domcalId,
                                       int voltage, double atwd0Chan0,
                                       double atwd0Chan1, double atwd0Chan2,
                                       double atwd1Chan0, double atwd1Chan1,
                                       double atwd1Chan2, boolean testOnly)
        throws SQLException
    {
        // Values are written into the SQL text using Java's default number-to-string form. A
        // double such as 1.0E-5 appears in that same form.
        String iStr = "insert into DOMCal_Baseline" +
            "(domcal_id,voltage,atwd0_chan0,atwd0_chan1,atwd0_chan2," +
            "atwd1_chan0,atwd1_chan1,atwd1_chan2)" +
            "values(" + domcalId + "," + voltage + "," +
            atwd0Chan0 + "," + atwd0Chan1 + "," + atwd0Chan2 + "," +
            atwd1Chan0 + "," + atwd1Chan1 + "," + atwd1Chan2 +
            ")";

        // Test mode prints the statement and still returns the row object, so callers carry on as
        // if it had been added.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // Anything other than exactly one inserted row fails, and the row's description is
            // used as the error message.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, voltage,
                                                atwd0Chan0, atwd0Chan1,
                                                atwd0Chan2, atwd1Chan0,
                                                atwd1Chan1, atwd1Chan2));
            }
        }

        // The table has no generated key to read back, so the object is built from the values
        // passed in.
        return new DOMCal_Baseline(domcalId, voltage, atwd0Chan0, atwd0Chan1,
                                   atwd0Chan2, atwd1Chan0, atwd1Chan1,
                                   atwd1Chan2);
    }

    /**
     * Copy this row to another database.
     *
     * @param stmt SQL statement used to query database
     * @param localDomcal local DOMCalibration object
     *
     * @return DOMCal_Baseline for new row
     * @throws SQLException if there is a problem
     */
    public DOMCal_Baseline copy(Statement stmt, DOMCalibration localDomcal)
        throws SQLException
    {
        // Always a real insert.
        return copy(stmt, localDomcal, false);
    }

    /**
     * Copy this row to another database.
     *
     * @param stmt SQL statement used to query database
     * @param localDomcal local DOMCalibration object
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     *
     * @return DOMCal_Baseline for new row
     * @throws SQLException if there is a problem
     */
    public DOMCal_Baseline copy(Statement stmt, DOMCalibration localDomcal,
                                boolean testOnly)
        throws SQLException
    {
        // Only the DOMCalibration ID changes, becoming the destination's ID. Voltage and the six
        // baseline values are copied as they are.
        return add(stmt, localDomcal.getId(), voltage, atwd0Chan0,
                   atwd0Chan1, atwd0Chan2, atwd1Chan0, atwd1Chan1,
                   atwd1Chan2, testOnly);
    }

    /**
     * Get the ATWD0 channel 0 baseline value.
     *
     * @return ATWD0 channel 0 baseline value
     */
    public double getAtwd0Chan0() {
        return atwd0Chan0;
    }

    /**
     * Get the ATWD0 channel 1 baseline value.
     *
     * @return ATWD0 channel 1 baseline value
     */
    public double getAtwd0Chan1() {
        return atwd0Chan1;
    }

    /**
     * Get the ATWD0 channel 2 baseline value.
     *
     * @return ATWD0 channel 2 baseline value
     */
    public double getAtwd0Chan2() {
        return atwd0Chan2;
    }

    /**
     * Get the ATWD1 channel 0 baseline value.
     *
     * @return ATWD1 channel 0 baseline value
     */
    public double getAtwd1Chan0() {
        return atwd1Chan0;
    }

    /**
     * Get the ATWD1 channel 1 baseline value.
     *
     * @return ATWD1 channel 1 baseline value
     */
    public double getAtwd1Chan1() {
        return atwd1Chan1;
    }

    /**
     * Get the ATWD1 channel 2 baseline value.
     *
     * @return ATWD1 channel 2 baseline value
     */
    public double getAtwd1Chan2() {
        return atwd1Chan2;
    }

    /**
     * Get this row's DOMCalibration ID.
     *
     * @return DOMCalibration ID
     */
    public int getDOMCalibrationId() {
        return domcalId;
    }

    /**
     * Get this row's DAC setting (mV).
     *
     * @return voltage
     */
    public int getVoltage() {
        return voltage;
    }

    /**
     * Get an array of all rows in the DOMCal_Baseline table.
     *
     * @param stmt SQL statement used for search
     * @return array of all rows
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_Baseline[] list(Statement stmt)
        throws SQLException
    {
        // Rows are ordered by voltage and values, not by DOMCalibration ID.
        String qStr = "select domcal_id,voltage,atwd0_chan0,atwd0_chan1," +
            "atwd0_chan2,atwd1_chan0,atwd1_chan1,atwd1_chan2" +
            " from DOMCal_Baseline" +
            " order by voltage,atwd0_chan0,atwd0_chan1,atwd0_chan2," +
            "atwd1_chan0,atwd1_chan1,atwd1_chan2";
        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int voltage = rs.getInt(2);
            double atwd0Chan0 = rs.getDouble(3);
            double atwd0Chan1 = rs.getDouble(4);
            double atwd0Chan2 = rs.getDouble(5);
            double atwd1Chan0 = rs.getDouble(6);
            double atwd1Chan1 = rs.getDouble(7);
            double atwd1Chan2 = rs.getDouble(8);

            list.add(new DOMCal_Baseline(domcalId, voltage, atwd0Chan0,
                                         atwd0Chan1, atwd0Chan2, atwd1Chan0,
                                         atwd1Chan1, atwd1Chan2));
        }

        // All rows are already read, so a failure to close cannot lose data and is ignored.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_Baseline[] array = new DOMCal_Baseline[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Get an array of rows which were added since the initial database
     * was created.
     *
     * @param stmt SQL statement used for search
     * @param isMaster <tt>true</tt> if this is master database
     * @return array of new rows
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_Baseline[] listNew(Statement stmt,
                                            ParentSyncObject[] syncList,
                                            boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select domcal_id,voltage,");
        buf.append("atwd0_chan0,atwd0_chan1,atwd0_chan2,atwd1_chan0,");
        buf.append("atwd1_chan1,atwd1_chan2");
        buf.append(" from DOMCal_Baseline");

        // Marks the end of the fixed query, so a length change shows that a where clause was
        // added.
        final int startIdx = buf.length();
        boolean allNew = true;
        // Each new DOMCalibration adds an OR term using this database's ID. For example, new IDs 3
        // and 8 give " where domcal_id=3 or domcal_id=8".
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

        // With no new DOMCalibrations, the database is not queried and an empty array is returned.
        if (buf.length() == startIdx) {
            return new DOMCal_Baseline[0];
        } else if (allNew) {
            // When every DOMCalibration is new, the where clause is dropped and all rows are read,
            // which gives the same set with a shorter query.
            buf.setLength(startIdx);
        }

        buf.append(" order by voltage,atwd0_chan0,atwd0_chan1,atwd0_chan2,");
        buf.append("atwd1_chan0,atwd1_chan1,atwd1_chan2");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int voltage = rs.getInt(2);
            double atwd0Chan0 = rs.getDouble(3);
            double atwd0Chan1 = rs.getDouble(4);
            double atwd0Chan2 = rs.getDouble(5);
            double atwd1Chan0 = rs.getDouble(6);
            double atwd1Chan1 = rs.getDouble(7);
            double atwd1Chan2 = rs.getDouble(8);

            list.add(new DOMCal_Baseline(domcalId, voltage, atwd0Chan0,
                                         atwd0Chan1, atwd0Chan2, atwd1Chan0,
                                         atwd1Chan1, atwd1Chan2));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_Baseline[] array = new DOMCal_Baseline[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Unsupported request to change a row.
     *
     * @param stmt SQL statement used for update
     * @param newAtwd0Chan0 new ATWD0 channel 0 baseline value
     * @param newAtwd0Chan1 new ATWD0 channel 1 baseline value
     * @param newAtwd0Chan2 new ATWD0 channel 2 baseline value
     * @param newAtwd1Chan0 new ATWD1 channel 0 baseline value
     * @param newAtwd1Chan1 new ATWD1 channel 1 baseline value
     * @param newAtwd1Chan2 new ATWD1 channel 2 baseline value
     *
     * @throws SQLException always
     */
    public void update(Statement stmt, double newAtwd0Chan0,
                       double newAtwd0Chan1, double newAtwd0Chan2,
                       double newAtwd1Chan0, double newAtwd1Chan1,
                       double newAtwd1Chan2)
        throws SQLException
    {
        // Delegates with testOnly false, so it also always throws.
        update(stmt, newAtwd0Chan0, newAtwd0Chan1, newAtwd0Chan2, newAtwd1Chan0, newAtwd1Chan1, newAtwd1Chan2, false);
    }

    /**
     * Unsupported request to change a row.
     *
     * @param stmt SQL statement used for update
     * @param newAtwd0Chan0 new ATWD0 channel 0 baseline value
     * @param newAtwd0Chan1 new ATWD0 channel 1 baseline value
     * @param newAtwd0Chan2 new ATWD0 channel 2 baseline value
     * @param newAtwd1Chan0 new ATWD1 channel 0 baseline value
     * @param newAtwd1Chan1 new ATWD1 channel 1 baseline value
     * @param newAtwd1Chan2 new ATWD1 channel 2 baseline value
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     *
     * @throws SQLException always
     */
    public void update(Statement stmt, double newAtwd0Chan0,
                       double newAtwd0Chan1, double newAtwd0Chan2,
                       double newAtwd1Chan0, double newAtwd1Chan1,
                       double newAtwd1Chan2,
                       boolean testOnly)
        throws SQLException
    {
        // Baseline rows are never changed in place, and testOnly does not avoid the exception.
        throw new SQLException("Cannot update DOMCal_Baseline rows");
    }

    /**
     * Return string representation of this row.
     *
     * @return string
     */
    public String toString() {
        return toString(domcalId, voltage, atwd0Chan0, atwd0Chan1, atwd0Chan2,
                        atwd1Chan0, atwd1Chan1, atwd1Chan2);
    }

    /**
     * Return string representation of the specified contents.
     *
     * @param domcalId DOMCalibration ID
     * @param voltage DAC setting (mV)
     * @param atwd0Chan0 ATWD0 channel 0 baseline value
     * @param atwd0Chan1 ATWD0 channel 1 baseline value
     * @param atwd0Chan2 ATWD0 channel 2 baseline value
     * @param atwd1Chan0 ATWD1 channel 0 baseline value
     * @param atwd1Chan1 ATWD1 channel 1 baseline value
     * @param atwd1Chan2 ATWD1 channel 2 baseline value
     * @return string
     */
    private static String toString(int domcalId, int voltage,
                                   double atwd0Chan0, double atwd0Chan1,
                                   double atwd0Chan2, double atwd1Chan0,
                                   double atwd1Chan1, double atwd1Chan2)
    {
        // Shared with add(), where it becomes the error message when an insert fails.
        return "DOMCal_Baseline[domcal#" + domcalId +
            ",voltage=" + voltage +
            ",atwd0Chan0=" + atwd0Chan0 +
            ",atwd0Chan1=" + atwd0Chan1 +
            ",atwd0Chan2=" + atwd0Chan2 +
            ",atwd1Chan0=" + atwd1Chan0 +
            ",atwd1Chan1=" + atwd1Chan1 +
            ",atwd1Chan2=" + atwd1Chan2 +
            "]";
    }
}
