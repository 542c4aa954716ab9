/*
 * Holds one DOMCalibration row: the product it belongs to, when it was taken, its temperature and
 * a three-part version. list loads every row ordered by date, time, temperature and version. copy
 * inserts the row into another database through DOMProdTestUtil.addId, using the product ID from
 * that database, and returns an object flagged as new. Rows cannot be updated: update always
 * throws.
 */
package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.Product;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;

public final class DOMCalibration
    implements DBObject
{
    private int domcalId = -1;
    private int prodId;
    private Date date;
    private Time time;
    private double temperature;
    private int majorVersion;
    private int minorVersion;
    private int patchVersion;

    /**
     * True only on objects returned by copy; rows built by list get false.
     */
    private boolean newRow;

    /**
     * Used by list, so such rows are not flagged new.
     */
    private DOMCalibration(int domcalId, int prodId, Date date, Time time,
                           double temperature, int majorVersion,
                           int minorVersion, int patchVersion)
    {
        this(domcalId, prodId, date, time, temperature, majorVersion,
             minorVersion, patchVersion, false);
    }

    private DOMCalibration(int domcalId, int prodId, Date date, Time time,
                           double temperature, int majorVersion,
                           int minorVersion, int patchVersion, boolean newRow)
    {
        this.domcalId = domcalId;
        this.prodId = prodId;
        this.date = date;
        this.time = time;
        this.temperature = temperature;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.newRow = newRow;
    }

    /**
     * No laboratory is given, so the ID limit is Integer.MAX_VALUE.
     */
    public DOMCalibration copy(Statement stmt, Product localProd)
        throws SQLException
    {
        return copy(stmt, localProd, Integer.MAX_VALUE, false);
    }

    /**
     * Copy this row to a different database.
     *
     * @param stmt sql statement
     * @param localProd product object from the remote database
     * @param localLab laboratory object from the remote database
     *
     * @return object for the new row
     *
     * @throws SQLException if there is a problem
     */
    public DOMCalibration copy(Statement stmt, Product localProd,
                               Laboratory localLab)
        throws SQLException
    {
        // The target laboratory's maximum ID bounds the ID that addId may use.
        return copy(stmt, localProd, localLab.getMaximumId(), false);
    }

    public DOMCalibration copy(Statement stmt, Product localProd,
                               Laboratory localLab, boolean testOnly)
        throws SQLException
    {
        return copy(stmt, localProd, localLab.getMaximumId(), testOnly);
    }

    public DOMCalibration copy(Statement stmt, Product localProd,
                               boolean testOnly)
        throws SQLException
    {
        return copy(stmt, localProd, Integer.MAX_VALUE, testOnly);
    }

    /**
     * Copy this row to a different database.
     *
     * @param stmt sql statement
     * @param localProd product object from the remote database
     * @param maxId maximum ID allowed by remote database
     * @param testOnly if <tt>true</tt> perform all tasks except SQL insert
     *
     * @return object for the new row
     *
     * @throws SQLException if there is a problem
     */
    public DOMCalibration copy(Statement stmt, Product localProd, int maxId,
                               boolean testOnly)
        throws SQLException
    {
        // cols and vals are parallel arrays and must stay in the same order. domcal_id is not
        // among them: addId receives the current domcalId and maxId separately and returns the ID
        // the new row ends up with.
        String[] cols =
            new String[] { "prod_id", "date", "time", "temperature",
                           "major_version", "minor_version", "patch_version"};
        // The product ID comes from localProd rather than this row's prodId, so the copy points at
        // the product in the target database. A null date or time stays null instead of being
        // turned into a string.
        Object[] vals =
            new Object[] { new Integer(localProd.getId()),
                           (date == null ? null : date.toString()),
                           (time == null ? null : time.toString()),
                           new Double(temperature), new Integer(majorVersion),
                           new Integer(minorVersion), new Integer(patchVersion)
            };

        int newId = DOMProdTestUtil.addId(stmt, "DOMCalibration", "domcal_id",
                                          cols, vals, domcalId, maxId, true,
                                          testOnly);

        // The returned object carries the new ID, localProd's ID and this row's other values, and
        // is flagged as new.
        return new DOMCalibration(newId, localProd.getId(), date, time,
                                  temperature, majorVersion, minorVersion,
                                  patchVersion, true);
    }

    public Date getDate()
    {
        return date;
    }

    public int getId()
    {
        return domcalId;
    }

    public int getMajorVersion()
    {
        return majorVersion;
    }

    public int getMinorVersion()
    {
        return minorVersion;
    }

    public int getPatchVersion()
    {
        return patchVersion;
    }

    public int getProductId()
    {
        return prodId;
    }

    public double getTemperature()
    {
        return temperature;
    }

    public Time getTime()
    {
        return time;
    }

    public boolean isNew()
    {
        return newRow;
    }

    public static DOMCalibration[] list(Statement stmt)
        throws SQLException
    {
        // Ordering by date and time first returns calibrations in time order, with temperature and
        // the version numbers breaking ties.
        String qStr =
            "select domcal_id,prod_id,date,time,temperature,major_version," +
            "minor_version,patch_version from DOMCalibration" +
            " order by date,time,temperature,major_version,minor_version," +
            "patch_version";
        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            int prodId = rs.getInt(2);
            Date date = rs.getDate(3);
            Time time = rs.getTime(4);
            double temperature = rs.getDouble(5);
            int majorVersion = rs.getInt(6);
            int minorVersion = rs.getInt(7);
            int patchVersion = rs.getInt(8);

            list.add(new DOMCalibration(domcalId, prodId, date, time,
                                        temperature, majorVersion,
                                        minorVersion, patchVersion));
        }
        // Closing is best effort: a failure here does not discard the rows already read.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors
        }

        DOMCalibration[] array = new DOMCalibration[list.size()];
        list.toArray(array);
        return array;
    }

    public void update(Statement stmt)
        throws SQLException
    {
        update(stmt, false);
    }

    /**
     * Always throws, whatever testOnly is.
     */
    public void update(Statement stmt, boolean testOnly)
        throws SQLException
    {
        throw new SQLException("Cannot update DOMCalibration rows");
    }

    public String toString()
    {
        return "DOMCalibration[domcal#" + domcalId + ",prod#" + prodId +
            ",date=" + date + ",time=" + time + ",temperature=" + temperature +
            ",majorVersion=" + majorVersion + ",minorVersion=" + minorVersion +
            ",patchVersion=" + patchVersion + "]";
    }
}
