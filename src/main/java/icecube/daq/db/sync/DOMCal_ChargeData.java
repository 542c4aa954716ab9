package icecube.daq.db.sync;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Row in the DOMCal_ChargeData table.
 */
public final class DOMCal_ChargeData
{
    private int domcalId;
    private int dcHistoNum;
    private int bin;
    private double charge;
    private double count;

    /**
     * Private, so instances come only from add or from query results.
     */
    private DOMCal_ChargeData(int domcalId, int dcHistoNum, int bin,
                              double charge, double count)
    {
        this.domcalId = domcalId;
        this.dcHistoNum = dcHistoNum;
        this.bin = bin;
        this.charge = charge;
        this.count = count;
    }

    /**
     * Builds the insert from the values as given. With testOnly the statement is only printed, yet
     * a row object is still returned. Any update count other than one raises an SQLException
     * naming the row.
     */
    private static DOMCal_ChargeData add(Statement stmt, int domcalId,
                                         int dcHistoNum, int bin,
                                         double charge, double count,
                                         boolean testOnly)
        throws SQLException
    {
        String iStr = "insert into DOMCal_ChargeData(domcal_id," +
            "dc_histo_num,bin,charge,count)values(" + domcalId + "," +
            dcHistoNum + "," + bin + "," + charge + "," + count + ")";
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            if (rows != 1) {
                throw new SQLException(toString(domcalId, dcHistoNum, bin,
                                                charge, count));
            }
        }

        return new DOMCal_ChargeData(domcalId, dcHistoNum, bin, charge, count);
    }

    /**
     * Copy row to local database table.
     *
     * @param stmt local statement
     * @param localDomcal local DOMCalibration row
     *
     * @return local DOMCal_ChargeData row
     * @throws SQLException if there is a problem
     */
    public DOMCal_ChargeData copy(Statement stmt, DOMCalibration localDomcal)
        throws SQLException
    {
        return copy(stmt, localDomcal, false);
    }

    /**
     * Copy row to local database table.
     *
     * @param stmt local statement
     * @param localDomcal local DOMCalibration row
     * @param testOnly if <tt>true</tt>, print SQL commands instead of
     *                 executing them
     *
     * @return local DOMCal_ChargeData row
     * @throws SQLException if there is a problem
     */
    public DOMCal_ChargeData copy(Statement stmt, DOMCalibration localDomcal,
                                  boolean testOnly)
        throws SQLException
    {
        // Only the calibration ID changes to the local one; histogram number, bin, charge and
        // count are carried over.
        return add(stmt, localDomcal.getId(), dcHistoNum, bin, charge, count,
                   testOnly);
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
     * Get charge value.
     *
     * @return charge value
     */
    public double getCharge()
    {
        return charge;
    }

    /**
     * Get count.
     *
     * @return count
     */
    public double getCount()
    {
        return count;
    }

    /**
     * Get DOMCal table ID.
     *
     * @return DOMCal ID
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
     * Get DC histogram number.
     *
     * @return DC histogram number
     */
    public int getDcHistoNum()
    {
        return dcHistoNum;
    }

    /**
     * List all charge data values.
     *
     * @param stmt statement
     *
     * @return list of all rows
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ChargeData[] list(Statement stmt)
        throws SQLException
    {
        // Rows are ordered by histogram number, bin, charge and count, not by calibration ID.
        String qStr =
            "select domcal_id,dc_histo_num,bin,charge,count" +
            " from DOMCal_ChargeData" +
            " order by dc_histo_num,bin,charge,count";
        ResultSet rs = stmt.executeQuery(qStr);
        ArrayList list = new ArrayList();

        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int dcHistoNum = rs.getInt(2);
            int bin = rs.getInt(3);
            double charge = rs.getDouble(4);
            double count = rs.getDouble(5);

            list.add(new DOMCal_ChargeData(domcalId, dcHistoNum, bin, charge,
                                           count));
        }

        // All rows have already been read, so a failed close does not change the result.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors from close statement
        }

        DOMCal_ChargeData[] array = new DOMCal_ChargeData[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * List all new (non-synchronized) charge data values.
     *
     * @param stmt statement
     * @param syncList array of synchronized parent tables
     *
     * @return list of all new rows
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ChargeData[] listNew(Statement stmt,
                                              ParentSyncObject[] syncList,
                                              boolean isMaster)
        throws SQLException
    {
        // isMaster picks which side's ID each parent contributes to the where clause.
        StringBuffer buf = new StringBuffer("select domcal_id,dc_histo_num,");
        buf.append("bin,charge,count");
        buf.append(" from DOMCal_ChargeData");

        // build list of parent table values
        int startIdx = buf.length();
        // startIdx marks the end of the fixed query text. While the length still equals it, no
        // where clause has been added.
        boolean allNew = true;

        // Each new parent adds one domcal_id term joined by or; for example, new IDs 3 and 8 give
        // "where domcal_id=3 or domcal_id=8".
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

        // if no new parent values, return empty list
        if (buf.length() == startIdx) {
            // An empty syncList also ends here, without any query.
            return new DOMCal_ChargeData[0];
        }

        // if all parents of one type are new, blank out the search string
        if (allNew) {
             // With every parent new, the query returns all rows of the table instead of testing
             // each ID.
             buf.setLength(startIdx);
        }

        buf.append(" order by dc_histo_num,bin,charge,count");

        // query database
        ResultSet rs = stmt.executeQuery(buf.toString());
        ArrayList list = new ArrayList();

        // list all new rows
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int dcHistoNum = rs.getInt(2);
            int bin = rs.getInt(3);
            double charge = rs.getDouble(4);
            double count = rs.getDouble(5);

            list.add(new DOMCal_ChargeData(domcalId, dcHistoNum, bin, charge,
                                           count));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors from close statement
        }

        DOMCal_ChargeData[] array = new DOMCal_ChargeData[list.size()];
        list.toArray(array);
        return array;
    }

    public void update(Statement stmt, double newCharge, double newCount)
        throws SQLException
    {
        update(stmt, newCharge, newCount, false);
    }

    /**
     * Rows are insert-only, so every update call throws, including with testOnly.
     */
    public void update(Statement stmt, double newCharge, double newCount,
                       boolean testOnly)
        throws SQLException
    {
        throw new SQLException("Cannot update DOMCal_ChargeData rows");
    }

    /**
     * Return string description of this data.
     *
     * @return description
     */
    public String toString()
    {
        return toString(domcalId, dcHistoNum, bin, charge, count);
    }

    private static String toString(int domcalId, int dcHistoNum, int bin,
                                   double charge, double count)
    {
        return ("DOMCal_ChargeData[domcal#" + domcalId +
                ",dcHistoNum=" + dcHistoNum + ",bin=" + bin +
                ",charge=" + charge + ",count=" + count +
                "]");
    }
}
