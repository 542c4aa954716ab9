package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * DOM Calibration DAC values.
 */
public final class DOMCal_DAC
{
    private int domcalId;
    private int channel;
    private int value;

    /**
    * Create a DAC object.
    *
    * @param domcalId "parent" DOM calibration ID
    * @param channel DAC channel
    * @param value DAC value
    */
    private DOMCal_DAC(int domcalId, int channel, int value)
    {
        this.domcalId = domcalId;
        this.channel = channel;
        this.value = value;
    }

    /**
     * Add a new DOMCal_DAC entry.
     *
     * @param stmt database connection
     * @param domcalId "parent" database ID
     * @param channel DAC channel
     * @param value DAC value
     * @param testOnly <tt>true</tt> to just print add command
     */
    private static DOMCal_DAC add(Statement stmt, int domcalId, int channel,
                                  int value, boolean testOnly)
        throws SQLException
    {
        // All three fields are ints, so they are concatenated without quoting.
        String iStr = "insert into DOMCal_DAC(domcal_id,channel,value)values(" +
            domcalId + "," + channel + "," + value + ")";

        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // Anything other than exactly one inserted row is an error, and the message describes
            // that row.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, channel, value));
            }
        }

        // The object is returned in test mode too, although nothing was written.
        return new DOMCal_DAC(domcalId, channel, value);
    }

    /**
     * Copy this object to the other database.
     *
     * @param stmt other database connection
     * @param localDomcal local "parent" calibration
     */
    public DOMCal_DAC copy(Statement stmt, DOMCalibration localDomcal)
        throws SQLException
    {
        return copy(stmt, localDomcal, false);
    }

    /**
     * Copy this object to the other database.
     *
     * @param stmt other database connection
     * @param localDomcal local "parent" calibration
     * @param testOnly <tt>true</tt> to just print add command
     */
    public DOMCal_DAC copy(Statement stmt, DOMCalibration localDomcal,
                           boolean testOnly)
        throws SQLException
    {
        // The copy is attached to localDomcal's ID, while channel and value are kept.
        return add(stmt, localDomcal.getId(), channel, value, testOnly);
    }

    /**
     * Get the channel number.
     *
     * @return channel
     */
    public int getChannel()
    {
        return channel;
    }

    /**
     * Return the ID of the "parent" domcal entry.
     *
     * @return domcal ID
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
     * Return the database value.
     *
     * @return value
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Build an array of all DOMCal_DAC objects.
     *
     * @return array of objects
     */
    public static DOMCal_DAC[] list(Statement stmt)
        throws SQLException
    {
        String qStr =
            "select domcal_id,channel,value from DOMCal_DAC order by channel,"+
            "value";
        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            int value = rs.getInt(3);
            list.add(new DOMCal_DAC(domcalId, channel, value));
        }
        // Close failures are ignored because all rows have already been read.
        try { rs.close(); } catch (SQLException se) { }

        DOMCal_DAC[] array = new DOMCal_DAC[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Build an array of all *new* DOMCal_DAC objects.
     *
     * @param stmt database connection
     * @param syncList array of domcal sync objects (which have the
     *                 "new" flag set)
     * @param isMaster <tt>true</tt> if IDs should be for the master database
     *
     * @return array of objects
     */
    public static DOMCal_DAC[] listNew(Statement stmt,
                                       ParentSyncObject[]
                                       syncList, boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select domcal_id,channel,value");
        buf.append(" from DOMCal_DAC");

        // This marks where a where clause would start, so its presence can be tested and the
        // clause cut off.
        int startIdx = buf.length();
        boolean allNew = true;
        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
                continue;
            }

            // For example, when entries with IDs 3 and 7 are new, this builds " where domcal_id=3
            // or domcal_id=7".
            if (buf.length() == startIdx) {
                buf.append(" where domcal_id=");
            } else {
                buf.append(" or domcal_id=");
            }

            buf.append(syncList[i].getId(isMaster));
        }

        // nothing for any of the domcals, so don't return anything
        if (buf.length() == startIdx) {
            // If no entry is new, or syncList is empty, no query is sent at all.
            return new DOMCal_DAC[0];
        }

        // if domcals were all new, we got everything so don't bother with
        //  domcal IDs
        if (allNew) {
            // Every entry is new, so the ID filter is dropped and the whole table is read.
            buf.setLength(startIdx);
        }

        buf.append(" order by channel,value");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();

        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            int value = rs.getInt(3);
            list.add(new DOMCal_DAC(domcalId, channel, value));
        }
        try { rs.close(); } catch (SQLException se) { }

        DOMCal_DAC[] array = new DOMCal_DAC[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * DOMCal_DAC rows cannot be updated; always throws SQLException.
     *
     * @param stmt database connection
     * @param newValue new value
     */
    public void update(Statement stmt, int newValue)
        throws SQLException
    {
        update(stmt, newValue, false);
    }

    /**
     * DOMCal_DAC rows cannot be updated; always throws SQLException.
     *
     * @param stmt database connection
     * @param newValue new value
     * @param testOnly ignored
     */
    public void update(Statement stmt, int newValue, boolean testOnly)
        throws SQLException
    {
        // Rows are only ever inserted, and both update overloads end here.
        throw new SQLException("Cannot update DOMCal_DAC rows");
    }

    /**
     * String representation of this object.
     *
     * @return descriptive string
     */
    public String toString()
    {
        return toString(domcalId, channel, value);
    }

    /**
     * String representation of a DOMCal_DAC entry.
     *
     * @param domcalId domcal ID
     * @param channel DAC channel
     * @param value DAC value
     *
     * @return descriptive string
     */
    private static String toString(int domcalId, int channel, int value)
    {
        return "DOMCal_DAC[domcal#" + domcalId + ",channel=" + channel +
            ",value=" + value + "]";
    }
}
