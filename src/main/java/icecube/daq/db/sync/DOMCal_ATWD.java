package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Representation of a row in the DOMCal_ATWD table.
 */
public final class DOMCal_ATWD
{
    /**
     * Set only by the constructor; the class has no setters.
     */
    private int domcalId;
    private int channel;
    private int bin;
    private int dcModelId;
    private double fitRegression;

    private DOMCal_ATWD(int domcalId, int channel, int bin, int dcModelId,
                        double fitRegression)
    {
        this.domcalId = domcalId;
        this.channel = channel;
        this.bin = bin;
        this.dcModelId = dcModelId;
        this.fitRegression = fitRegression;
    }

    /**
     * Add a row to the DOMCal_ATWD table.
     *
     * @param stmt SQL statement
     * @param domcalId ID of DOMCalibration row
     * @param channel ATWD channel
     * @param bin ATWD bin
     * @param dcModelId ID of DOMCal_Model row
     * @param fitRegression measured regression value
     * @param testOnly don't commit change
     *
     * @return new DOMCal_ATWD object
     *
     * @throws SQLException if the row cannot be added
     */
    private static DOMCal_ATWD add(Statement stmt, int domcalId, int channel,
                                   int bin, int dcModelId,
                                   double fitRegression, boolean testOnly)
        throws SQLException
    {
        // Values are pasted into the statement text; the double uses Java's string conversion.
        String iStr = "insert into DOMCal_ATWD" +
            "(domcal_id,channel,bin,dc_model_id,fit_regression)" +
            "values(" + domcalId + "," + channel + "," + bin + "," +
            dcModelId + "," + fitRegression + ")";
        // In testOnly mode the statement is only printed. The returned object then describes a row
        // that was never inserted.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            // Any count other than exactly one inserted row is a failure, and the row description
            // becomes the message.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, channel, bin,
                                                dcModelId, fitRegression));
            }
        }

        return new DOMCal_ATWD(domcalId, channel, bin, dcModelId,
                               fitRegression);
    }

    /**
     * Copy this DOMCal_ATWD row to the local database.
     *
     * @param stmt SQL statement
     * @param localDomcal local DOMCalibration table entry
     * @param localDCModel local DOMCal_Model table entry
     *
     * @return copy of this DOMCal_ATWD table entry
     *
     * @throws SQLException if the row cannot be added
     */
    public DOMCal_ATWD copy(Statement stmt, DOMCalibration localDomcal,
                            IDNamePair localDCModel)
        throws SQLException
    {
        return copy(stmt, localDomcal, localDCModel, false);
    }

    /**
     * Copy this DOMCal_ATWD row to the local database.
     *
     * @param stmt SQL statement
     * @param localDomcal local DOMCalibration table entry
     * @param localDCModel local DOMCal_Model table entry
     * @param testOnly don't commit change
     *
     * @return copy of this DOMCal_ATWD table entry
     *
     * @throws SQLException if the row cannot be added
     */
    public DOMCal_ATWD copy(Statement stmt, DOMCalibration localDomcal,
                            IDNamePair localDCModel, boolean testOnly)
        throws SQLException
    {
        // Only the DOMCalibration and DOMCal_Model IDs are replaced, with those of the target
        // entries. Channel, bin and fit regression are copied unchanged.
        return add(stmt, localDomcal.getId(), channel, bin,
                   localDCModel.getId(), fitRegression, testOnly);
    }

    /**
     * Get ATWD bin number.
     *
     * @return bin number
     */
    public int getBin()
    {
        return bin;
    }

    /**
     * Get ATWD channel.
     *
     * @return channel
     */
    public int getChannel()
    {
        return channel;
    }

    /**
     * Get external ID of row in DOMCal_Model table.
     *
     * @return DOMCal_Model table ID
     */
    public int getDOMCal_ModelId()
    {
        return dcModelId;
    }

    /**
     * Get external ID of row in DOMCalibration table.
     *
     * @return DOMCalibration table ID
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
     * Get measured regression value.
     *
     * @return fit regression
     */
    public double getFitRegression()
    {
        return fitRegression;
    }

    /**
     * Reads every row, ordered by channel, bin, then fit regression. An empty table gives an empty
     * array.
     */
    public static DOMCal_ATWD[] list(Statement stmt)
        throws SQLException
    {
        String qStr = "select domcal_id,channel,bin,dc_model_id,fit_regression from DOMCal_ATWD order by channel,bin,fit_regression";
        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            int bin = rs.getInt(3);
            int dcModelId = rs.getInt(4);
            double fitRegression = rs.getDouble(5);

            list.add(new DOMCal_ATWD(domcalId, channel, bin, dcModelId,
                                     fitRegression));
        }

        // The rows are already read by this point, so a failure to close does not affect the
        // result.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_ATWD[] array = new DOMCal_ATWD[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Get all DOMCal_ATWD table rows associated with new DOMCalibration rows.
     *
     * @param stmt SQL statement
     * @param syncList list of DOMCalibration sync objects
     * @param isMaster <tt>true</tt> if this method is being called from the master database.
     *
     * @return DOMCal_ATWD rows for new DOMCalibration rows
     */
    public static DOMCal_ATWD[] listNew(Statement stmt,
                                        ParentSyncObject[] syncList,
                                        boolean isMaster)
        throws SQLException
    {
        // Adds one OR term per new sync object, using the ID for the given side. Example: entries
        // 3 (new), 4 (not new) and 9 (new) give " where domcal_id=3 or domcal_id=9".
        StringBuffer buf = new StringBuffer("select domcal_id,channel,bin,");
        buf.append("dc_model_id,fit_regression");
        buf.append(" from DOMCal_ATWD");

        int startIdx = buf.length();

        boolean allNew = true;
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

        // With no new entries, an empty array is returned without a query. When every entry is
        // new, the where clause is dropped and all rows are read.
        if (buf.length() == startIdx) {
            return new DOMCal_ATWD[0];
        } else if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by channel,bin,fit_regression");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int channel = rs.getInt(2);
            int bin = rs.getInt(3);
            int dcModelId = rs.getInt(4);
            double fitRegression = rs.getDouble(5);

            list.add(new DOMCal_ATWD(domcalId, channel, bin, dcModelId,
                                     fitRegression));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_ATWD[] array = new DOMCal_ATWD[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * DOMCal_ATWD rows cannot be updated.
     *
     * @param stmt SQL statement
     * @param newFitRegression regression
     *
     * @throws SQLException always
     */
    public void update(Statement stmt, double newFitRegression)
        throws SQLException
    {
        // Delegates to the three-argument form, so this also always throws.
        update(stmt, newFitRegression, false);
    }

    /**
     * DOMCal_ATWD rows cannot be updated.
     *
     * @param stmt SQL statement
     * @param newFitRegression regression
     * @param testOnly don't really update DB
     *
     * @throws SQLException always
     */
    public void update(Statement stmt, double newFitRegression,
                       boolean testOnly)
        throws SQLException
    {
        // Throws whatever testOnly is, so nothing is printed or written.
        throw new SQLException("Cannot update DOMCal_ATWD rows");
    }

    public String toString()
    {
        return toString(domcalId, channel, bin, dcModelId, fitRegression);
    }

    private static String toString(int domcalId, int channel, int bin,
                                   int dcModelId, double fitRegression)
    {
        return "DOMCal_ATWD[domcal#" + domcalId + ",channel=" + channel +
            ",bin=" + bin + ",dcModel#" + dcModelId + ",fitRegression=" + fitRegression +
            "]";
    }
}
