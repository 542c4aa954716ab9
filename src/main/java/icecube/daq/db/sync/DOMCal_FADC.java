package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * This class represents a single DOM calibration FADC record
 */
public final class DOMCal_FADC
    implements DBObject
{
    /** Table index */
    private int domcalId = -1;
    /** FADC slope */
    private double slope;
    /** FADC intercept */
    private double intercept;
    /** FADC regression */
    private double regression;
    /** FADC gain */
    private double gain;
    /** FADC gain error */
    private double gainError;
    /** FADC deltaT */
    private double deltaT;
    /** FADC deltaT error */
    private double deltaTError;
    
    /**
     * Create a DOMCal_FADC record
     *
     * @param domcalId index of associated DOMCalibration record
     * @param slope FADC slope
     * @param intercept FADC intercept
     * @param regression FADC regression
     * @param gain FADC gain
     * @param gainError FADC gain error
     * @param deltaT FADC delta T
     * @param deltaTError FADC delta T error
     */
    private DOMCal_FADC(int domcalId, double slope, double intercept,
                        double regression, double gain, double gainError,
                        double deltaT, double deltaTError)
    {
        // Private, so instances come only from add, list and listNew. Each one carries the domcal
        // ID of its parent DOMCalibration row, not an ID of its own.
        this.domcalId = domcalId;
        this.slope = slope;
        this.intercept = intercept;
        this.regression = regression;
        this.gain = gain;
        this.gainError = gainError;
        this.deltaT = deltaT;
        this.deltaTError = deltaTError;
    }

    /**
     * Add a new FADC record to the database
     *
     * @param stmt JDBC Statement
     * @param domcalId index of associated DOMCalibration record
     * @param slope FADC slope
     * @param intercept FADC intercept
     * @param regression FADC regression
     * @param gain FADC gain
     * @param gainError FADC gain error
     * @param deltaT FADC delta T
     * @param deltaTError FADC delta T error
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     */
    private static DOMCal_FADC add(Statement stmt, int domcalId, double slope,
                                   double intercept, double regression,
                                   double gain, double gainError,
                                   double deltaT, double deltaTError,
                                   boolean testOnly)
        throws SQLException
    {
        // Values are written into the SQL text in Java's double format, so 0.00001 appears as
        // 1.0E-5. The eight column names and the eight values must stay in the same order.
        StringBuffer iStr = new StringBuffer();
        iStr.append("insert into DOMCal_FADC(domcal_id,slope,intercept");
        iStr.append(",regression,gain,gain_error");
        iStr.append(",delta_t,delta_t_error)");
        iStr.append("values(").append(domcalId);
        iStr.append(",").append(slope);
        iStr.append(",").append(intercept);
        iStr.append(",").append(regression);
        iStr.append(",").append(gain);
        iStr.append(",").append(gainError);
        iStr.append(",").append(deltaT);
        iStr.append(",").append(deltaTError);
        iStr.append(")");

        // In test mode nothing is written, but a record is still returned as if the insert had
        // succeeded, so callers follow the same path either way.
        if (testOnly) {
            System.err.println("SQL: " + iStr.toString());
        } else {
            int rows = stmt.executeUpdate(iStr.toString());
            // Exactly one row must be inserted. Any other count fails, and the message lists the
            // attempted values so the record can be identified.
            if (rows != 1) {
                throw new SQLException(toString(domcalId, slope, intercept,
                                                regression, gain, gainError,
                                                deltaT, deltaTError));
            }
        }

        return new DOMCal_FADC(domcalId, slope, intercept, regression, gain,
                               gainError, deltaT, deltaTError);
    }

    /**
     * Copy this record to another database and return the new record.
     *
     * @param stmt JDBC Statement
     * @param local local DOMCalibration record
     *
     * @return <tt>DOMCal_FADC</tt> record
     */
    public DOMCal_FADC copy(Statement stmt, DOMCalibration local)
        throws SQLException
    {
        return copy(stmt, local, false);
    }

    /**
     * Copy this record to another database and return the new record.
     *
     * @param stmt JDBC Statement
     * @param local local DOMCalibration record
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     *
     * @return <tt>DOMCal_FADC</tt> record
     */
    public DOMCal_FADC copy(Statement stmt, DOMCalibration local,
                            boolean testOnly)
        throws SQLException
    {
        // The copy takes its parent ID from the target database's DOMCalibration record. The new
        // row can therefore carry a different domcal ID from this one, while all seven values are
        // kept.
        return add(stmt, local.getId(), slope, intercept, regression, gain,
                   gainError, deltaT, deltaTError, testOnly);
    }

    /**
     * Get the FADC delta T
     *
     * @return FADC delta T
     */
    public double getDeltaT()
    {
        return deltaT;
    }

    /**
     * Get the error associated with the FADC delta T
     *
     * @return FADC delta T error
     */
    public double getDeltaTError()
    {
        return deltaTError;
    }

    /**
     * Get the FADC gain
     *
     * @return FADC gain
     */
    public double getGain()

    {
        return gain;
    }

    /**
     * Get the error associated with the FADC gain
     *
     * @return FADC gain error
     */
    public double getGainError()
    {
        return gainError;
    }

    /**
     * Get the FADC record ID
     *
     * @return FADC record ID
     */
    public int getId()
    {
        // This is the parent's domcal ID, so every FADC row for one calibration reports the same
        // value. The sync code matches and flags duplicates on it.
        return domcalId;
    }

    /**
     * Get the FADC intercept
     *
     * @return FADC intercept
     */
    public double getIntercept()
    {
        return intercept;
    }

    /**
     * Get the FADC regression
     *
     * @return FADC regression
     */
    public double getRegression()
    {
        return regression;
    }

    /**
     * Get the FADC slope
     *
     * @return FADC slope
     */
    public double getSlope()
    {
        return slope;
    }

    /**
     * Return a list of FADC objects from the database
     *
     * @param stmt JDBC Statment
     *
     * @return array of FADC objects
     */
    public static DOMCal_FADC[] list(Statement stmt)
        throws SQLException
    {
        // Rows come back ordered by their values, not by ID. When several rows share a domcal ID,
        // the sync code keeps the first one in this order.
        String qStr = "select domcal_id,slope,intercept,regression,gain" +
            ",gain_error,delta_t,delta_t_error from DOMCal_FADC order by" +
            " slope,intercept,regression,gain,gain_error," +
            "delta_t,delta_t_error";

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            double slope = rs.getDouble(2);
            double intercept = rs.getDouble(3);
            double regression = rs.getDouble(4);
            double gain = rs.getDouble(5);
            double gainError = rs.getDouble(6);
            double deltaT = rs.getDouble(7);
            double deltaTError = rs.getDouble(8);

            list.add(new DOMCal_FADC(domcalId, slope, intercept, regression,
                                     gain, gainError, deltaT, deltaTError));
        }

        // A failure while closing is ignored, so rows already read are still returned.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors
        }

        DOMCal_FADC[] array = new DOMCal_FADC[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Return a list of new FADC objects from the database.
     *
     * @param stmt JDBC Statment
     * @param syncList array of parents.  Only new parents will be
     *                 checked for FADC records.
     * @param isMaster <tt>true</tt> if this is a master database
     *
     * @return array of new FADC objects
     */
    public static DOMCal_FADC[] listNew(Statement stmt,
                                        ParentSyncObject[] syncList,
                                        boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select domcal_id,slope,");
        buf.append("intercept,regression,gain,gain_error,delta_t,");
        buf.append("delta_t_error");
        buf.append(" from DOMCal_FADC");

        // Everything after this mark is the optional where clause. Comparing the length to it
        // shows whether any condition was added.
        final int startIdx = buf.length();
        boolean allNew = true;
        // Only new parents contribute, each using its ID on this side. Example: parents 3 (new), 5
        // (old) and 7 (new) give " where domcal_id=3 or domcal_id=7".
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

        // If no parent is new, or the list is empty, no query runs and an empty array is returned.
        if (buf.length() == startIdx) {
            return new DOMCal_FADC[0];
        } else if (allNew) {
            buf.setLength(startIdx);
        }

        buf.append(" order by slope,intercept,regression,gain,gain_error,");
        buf.append("delta_t,delta_t_error");

        ResultSet rs = stmt.executeQuery(buf.toString());

        ArrayList list = new ArrayList();
        while (rs.next()) {
            int domcalId = rs.getInt(1);
            double slope = rs.getDouble(2);
            double intercept = rs.getDouble(3);
            double regression = rs.getDouble(4);
            double gain = rs.getDouble(5);
            double gainError = rs.getDouble(6);
            double deltaT = rs.getDouble(7);
            double deltaTError = rs.getDouble(8);

            list.add(new DOMCal_FADC(domcalId, slope, intercept, regression,
                                     gain, gainError, deltaT, deltaTError));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors
        }

        DOMCal_FADC[] array = new DOMCal_FADC[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update the record in the database
     *
     * @param stmt JDBC Statement
     * @param newSlope new FADC slope
     * @param newIntercept new FADC intercept
     * @param newRegression new FADC regression
     * @param newGain new FADC gain
     * @param newGainError new FADC gain error
     * @param newDeltaT new FADC delta T
     * @param newDeltaTError new FADC delta T error
     */
    public void update(Statement stmt, double newSlope, double newIntercept,
                       double newRegression, double newGain,
                       double newGainError, double newDeltaT,
                       double newDeltaTError)
        throws SQLException
    {
        update(stmt, newSlope, newIntercept, newRegression, newGain,
               newGainError, newDeltaT, newDeltaTError, false);
    }

    /**
     * Update the record in the database
     *
     * @param stmt JDBC Statement
     * @param newSlope new FADC slope
     * @param newIntercept new FADC intercept
     * @param newRegression new FADC regression
     * @param newGain new FADC gain
     * @param newGainError new FADC gain error
     * @param newDeltaT new FADC delta T
     * @param newDeltaTError new FADC delta T error
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     */
    public void update(Statement stmt, double newSlope, double newIntercept,
                       double newRegression, double newGain,
                       double newGainError, double newDeltaT,
                       double newDeltaTError, boolean testOnly)
        throws SQLException
    {
        // The where clause matches on the parent's domcal ID, so every row for that calibration
        // receives these values.
        String uStr = new StringBuffer("update DOMCal_FADC")
            .append(" set slope=").append(newSlope)
            .append(",intercept=").append(newIntercept)
            .append(",regression=").append(newRegression)
            .append(",gain=").append(newGain)
            .append(",gain_error=").append(newGainError)
            .append(",delta_t=").append(newDeltaT)
            .append(",delta_t_error=").append(newDeltaTError)
            .append(" where domcal_id=").append(domcalId).toString();

        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            int rows = stmt.executeUpdate(uStr);
            // Any row count other than one fails, and the fields below are then left unchanged.
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row" +
                                       ", not " + rows);
            }
        }

        // Fields are set even in test mode. Afterwards this object holds the new values while the
        // database still holds the old ones.
        slope = newSlope;
        intercept = newIntercept;
        regression = newRegression;
        gain = newGain;
        gainError = newGainError;
        deltaT = newDeltaT;
        deltaTError = newDeltaTError;
    }

    /**
     * Return a debugging string
     *
     * @return descriptive string
     */
    public String toString()
    {
        return toString(domcalId, slope, intercept, regression, gain,
                        gainError, deltaT, deltaTError);
    }

    /**
     * Return a debugging string
     *
     * @param domcalId index of associated DOMCalibration record
     * @param slope FADC slope
     * @param intercept FADC intercept
     * @param regression FADC regression
     * @param gain FADC gain
     * @param gainError FADC gain error
     * @param deltaT FADC delta T
     * @param deltaTError FADC delta T error
     *
     * @return descriptive string
     */
    private static String toString(int domcalId, double slope,
                                   double intercept, double regression,
                                   double gain, double gainError,
                                   double deltaT, double deltaTError)
    {
        return new StringBuffer("DOMCal_FADC[domcal#").append(domcalId)
            .append(",slope=").append(slope)
            .append(",intercept=").append(intercept)
            .append(",regression=").append(regression)
            .append(",gain=").append(gain)
            .append(",gainError=").append(gainError)
            .append(",deltaT=").append(deltaT)
            .append(",deltaTError=").append(deltaTError)
            .append("]").toString();
    }
}
