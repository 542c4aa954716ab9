package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * This class represents one row of the <tt>DOMCal_AmpGain</tt> table.
 */
public final class DOMCal_AmpGain
{
    private int domcalId;
    private int channel;
    private double gain;
    private double error;

    /**
     * Create a <tt>DOMCal_AmpGain</tt> object.
     *
     * @param domcalId <tt>DOMCalibration</tt> ID number
     * @param channel channel number
     * @param gain amplifier gain
     * @param error amplifier gain error
     */
    private DOMCal_AmpGain(int domcalId, int channel, double gain,
                           double error)
    {
        this.domcalId = domcalId;
        this.channel = channel;
        this.gain = gain;
        this.error = error;
    }

    /**
     * Insert a new <tt>DOMCal_AmpGain</tt> row into the database.
     *
     * @param stmt database interface
     * @param domcalId DOM calibration parent ID
     * @param channel channel number
     * @param gain gain value
     * @param error gain error value
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     *
     * @return <tt>DOMCal_AmpGain</tt> object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_AmpGain add(Statement stmt, int domcalId, int channel,
                                      double gain, double error,
                                      boolean testOnly)
        throws SQLException
    {
        // Values go into the SQL text in Java's string form; doubles print as Double.toString
        // gives them.
        String iStr = "insert into DOMCal_AmpGain(domcal_id,channel,gain,error)values(" +
            domcalId + "," + channel + "," + gain + "," + error + ")";

        // In test mode the SQL is only printed, yet a row object is still returned as if it had
        // been inserted.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // Any count other than one row is an error, reported with the row's values.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, channel, gain,
                                                error));
            }
        }

        return new DOMCal_AmpGain(domcalId, channel, gain, error);
    }

    /**
     * Create a new <tt>DOMCal_AmpGain</tt> row in the specified database.
     *
     * @param stmt database interface
     * @param localDomcal <tt>DOMCalibration</tt> to which this row belongs
     *
     * @return new <tt>DOMCal_AmpGain</tt> row object
     *
     * @throws SQLException if there is a problem
     */
    public DOMCal_AmpGain copy(Statement stmt, DOMCalibration localDomcal)
        throws SQLException
    {
        return copy(stmt, localDomcal, false);
    }

    /**
     * Create a new <tt>DOMCal_AmpGain</tt> row in the specified database.
     *
     * @param stmt database interface
     * @param localDomcal <tt>DOMCalibration</tt> to which this row belongs
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     *
     * @return new <tt>DOMCal_AmpGain</tt> row object
     *
     * @throws SQLException if there is a problem
     */
    public DOMCal_AmpGain copy(Statement stmt, DOMCalibration localDomcal,
                               boolean testOnly)
        throws SQLException
    {
        // The copy keeps channel, gain and error but takes its parent ID from localDomcal, so it
        // belongs to that database's calibration.
        return add(stmt, localDomcal.getId(), channel, gain, error, testOnly);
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
     * Get parent calibration ID
     *
     * @return parent table's ID
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
     * Get the amplifier gain error
     *
     * @return amplifier gain error value
     */
    public double getError()
    {
        return error;
    }

    /**
     * Get the amplifier gain
     *
     * @return amplifier gain value
     */
    public double getGain()
    {
        return gain;
    }

    /**
     * Get all rows from the database.
     *
     * @param stmt database interface
     *
     * @return list of <tt>DOMCal_AmpGain</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_AmpGain[] list(Statement stmt)
        throws SQLException
    {
        String qStr =
            "select domcal_id,channel,gain,error" +
            " from DOMCal_AmpGain order by channel,gain,error";
        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            double gain = rs.getDouble(3);
            double error = rs.getDouble(4);

            list.add(new DOMCal_AmpGain(domcalId, channel, gain, error));
        }
        // A failed close is ignored, since the rows are already read.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_AmpGain[] array = new DOMCal_AmpGain[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Get all new rows from the database.
     *
     * @param stmt database interface
     * @param syncList array of new/updated parent rows
     * @param isMaster <tt>true</tt> if the list is from the master database
     *
     * @return array of <tt>DOMCal_AmpGain</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_AmpGain[] listNew(Statement stmt,
                                           ParentSyncObject[] syncList,
                                           boolean isMaster)
        throws SQLException
    {
        StringBuffer buf =
            new StringBuffer("select domcal_id,channel,gain,");
        buf.append("error");
        buf.append(" from DOMCal_AmpGain");

        int startIdx = buf.length();
        boolean allNew = true;
        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
            } else {
                // For example, new parents with IDs 4 and 7, plus one parent that is not new, give
                // " where domcal_id=4 or domcal_id=7".
                if (buf.length() == startIdx) {
                    buf.append(" where domcal_id=");
                } else {
                    buf.append(" or domcal_id=");
                }

                // Uses the ID from the database chosen by isMaster.
                buf.append(syncList[i].getId(isMaster));
            }
        }

        // With no new parents, an empty array is returned without querying.
        if (buf.length() == startIdx) {
            return new DOMCal_AmpGain[0];
        } else if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by channel,gain,error");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            double gain = rs.getDouble(3);
            double error = rs.getDouble(4);

            list.add(new DOMCal_AmpGain(domcalId, channel, gain, error));
        }
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_AmpGain[] array = new DOMCal_AmpGain[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * It is an error to update this table!
     *
     * @param stmt database interface
     * @param newGain new gain value
     * @param newError new error value
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, double newGain, double newError)
        throws SQLException
    {
        // Delegates with testOnly false, so this also always throws.
        update(stmt, newGain, newError, false);
    }

    /**
     * It is an error to update this table!
     *
     * @param stmt database interface
     * @param newGain new gain value
     * @param newError new error value
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     *
     * @throws SQLException always
     */
    public void update(Statement stmt, double newGain, double newError,
                       boolean testOnly)
        throws SQLException
    {
        // Rows are never updated; this always throws, even in test mode.
        throw new SQLException("Cannot update DOMCal_AmpGain rows");
    }

    /**
     * Get string representation of this object.
     *
     * @return string
     */
    public String toString()
    {
        return toString(domcalId, channel, gain, error);
    }

    /**
     * Get string representation of the specified <tt>DOMCal_AmpGain</tt> data.
     *
     * @param domcalId <tt>DOMCalibration</tt> ID number
     * @param channel channel number
     * @param gain amplifier gain
     * @param error amplifier gain error
     *
     * @return string
     */
    private static String toString(int domcalId, int channel, double gain,
                                   double error)
    {
        return "DOMCal_AmpGain[domcal#" + domcalId + ",channel=" + channel +
            ",gain=" + gain + ",error=" + error + "]";
    }
}
