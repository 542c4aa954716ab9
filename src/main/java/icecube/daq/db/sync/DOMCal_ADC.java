package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Class used to describe a row of the DOMCal_ADC table.
 */
public final class DOMCal_ADC
{
    /** ID of associated <tt>DOMCalibration</tt> object */
    private int domcalId;
    /** ADC channel number */
    private int channel;
    /** ADC channel value */
    private int value;

    /**
     * Create a new DOMCal_ADC object.
     *
     * @param domcalId ID of associated <tt>DOMCalibration</tt> object
     * @param channel ADC channel number
     * @param value ADC channel value
     */
    private DOMCal_ADC(int domcalId, int channel, int value)
    {
        this.domcalId = domcalId;
        this.channel = channel;
        this.value = value;
    }

    /**
       * Add a DOMCal_ADC row to the database.
       *
       * @param stmt SQL execution object
       * @param domcalId ID of associated <tt>DOMCalibration</tt> object
       * @param channel ADC channel number
       * @param value ADC channel value
       * @param testOnly if <tt>true</tt>, just print the SQL operation
       *
       * @return DOMCal_ADC object describing this new row
       *
       * @throws SQLException if there is a problem
       */
    private static DOMCal_ADC add(Statement stmt, int domcalId, int channel,
                                  int value, boolean testOnly)
        throws SQLException
    {
        // Only int values are joined into the statement text.
        String iStr = "insert into DOMCal_ADC(domcal_id,channel,value)values(" +
            domcalId + "," + channel + "," + value + ")";

        // In test mode the SQL is only printed, but an object is still returned as if the row had
        // been inserted.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // Anything other than exactly one inserted row is reported as a failure, using the
            // row's description.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, channel, value));
            }
        }

        return new DOMCal_ADC(domcalId, channel, value);
    }

    /**
       * Make a copy of this object for the local database.
       *
       * @param stmt SQL execution object
       * @param localDomcal DOMCalibration object for local database
       *
       * @return <tt>DOMCal_ADC</tt> object
       *
       * @throws SQLException if there is a problem
       */
    public DOMCal_ADC copy(Statement stmt, DOMCalibration localDomcal)
        throws SQLException
    {
        return copy(stmt, localDomcal, false);
    }

    /**
       * Make a copy of this object for the local database.
       *
       * @param stmt SQL execution object
       * @param localDomcal DOMCalibration object for local database
       * @param testOnly if true, just print the SQL operation
       *
       * @return <tt>DOMCal_ADC</tt> object
       *
       * @throws SQLException if there is a problem
       */
    public DOMCal_ADC copy(Statement stmt, DOMCalibration localDomcal,
                           boolean testOnly)
        throws SQLException
    {
        // The copy takes the target database's DOMCalibration ID and keeps the channel and value.
        return add(stmt, localDomcal.getId(), channel, value, testOnly);
    }

    /**
       * Return the ADC channel.
       *
       * @return The ADC channel.
       */
    public int getChannel()
    {
        return channel;
    }

    /**
       * Get the associated DOMCalibration row ID.
       *
       * @return DOMCalibration ID.
       */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
       * Return the ADC value.
       *
       * @return The ADC value.
       */
    public int getValue()
    {
        return value;
    }

    /**
     * Return the list of DOMCal_ADC objects for this database.
     *
     * @param stmt SQL execution object
     *
     * @return array of <tt>DOMCal_ADC</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ADC[] list(Statement stmt)
        throws SQLException
    {
        // Rows for every DOMCalibration come back together, ordered by channel and then value.
        String qStr =
            "select domcal_id,channel,value" +
            " from DOMCal_ADC order by channel,value";

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            int value = rs.getInt(3);

            list.add(new DOMCal_ADC(domcalId, channel, value));
        }

        // A failure while closing the result set is ignored once all rows have been read.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_ADC[] array = new DOMCal_ADC[list.size()];
        list.toArray(array);

        return array;
    }

    /**
       * Return the list of new DOMCal_ADC objects for this database.
       *
       * @param stmt SQL execution object
       * @param syncList list of parent table objects
       * @param isMaster <tt>true</tt> if this is the master database
       *
       * @return array of <tt>DOMCal_ADC</tt> objects
       *
       * @throws SQLException if there is a problem
       */
    public static DOMCal_ADC[] listNew(Statement stmt,
                                       ParentSyncObject[] syncList,
                                       boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select domcal_id,channel,value");
        buf.append(" from DOMCal_ADC");

        // An unchanged length at this point means no domcal_id condition has been added yet.
        int startIdx = buf.length();
        boolean allNew = true;

        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
                continue;
            }

            // Parents 5 (new), 7 (not new) and 9 (new) on this side give "where domcal_id=5 or
            // domcal_id=9".
            if (buf.length() == startIdx) {
                buf.append(" where domcal_id=");
            } else {
                buf.append(" or domcal_id=");
            }
            buf.append(syncList[i].getId(isMaster));
        }

        // An empty parent list, or one with no new parents, returns an empty array without
        // querying.
        if (buf.length() == startIdx) {
            return new DOMCal_ADC[0];
        }

        // When every parent is new, the ID list is dropped and every row in the table is read.
        if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by channel,value");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();

        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            int value = rs.getInt(3);

            list.add(new DOMCal_ADC(domcalId, channel, value));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_ADC[] array = new DOMCal_ADC[list.size()];
        list.toArray(array);

        return array;
    }

    /**
       * Update a DOMCal_ADC row in the database.
       *
       * @param stmt SQL execution object
       * @param newValue new value
       *
       * @throws SQLException if there is a problem
       */
      public void update(Statement stmt, int newValue)
          throws SQLException
      {
          update(stmt, newValue, false);
      }

      /**
       * Update a DOMCal_ADC row in the database.
       *
       * @param stmt SQL execution object
       * @param newValue new value
       * @param testOnly if true, just print the SQL operation
       *
       * @throws SQLException if there is a problem
       */
      public void update(Statement stmt, int newValue, boolean testOnly)
          throws SQLException
      {
          // Rows are never changed in place. Both update forms always throw, even in test mode.
          throw new SQLException("Cannot update DOMCal_ADC rows");
      }

    /**
       * Get a DOMCal_ADC description.
       *
       * @return a DOMCal_ADC description
       */
    public String toString()
    {
        return toString(domcalId, channel, value);
    }

    /**
       * Get a DOMCal_ADC description.
       *
       * @param domcalId ID of associated <tt>DOMCalibration</tt> row
       * @param channel ADC channel
       * @param value ADC value
       *
       * @return the description
       */
    private static String toString(int domcalId, int channel, int value)
    {
        return "DOMCal_ADC[domcal#" + domcalId +
            ",channel=" + channel +
            ",value=" + value +
            "]";
    }
}
