package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Row in the DOMCal_ChargeMain table.
 */
public final class DOMCal_ChargeMain
{
    private static final String COLUMNS =
        "domcal_id,dc_histo_num,voltage,convergent,pv,noise_rate,is_filled";

    private int domcalId;
    private int dcHistoNum;
    private int voltage;
    private boolean convergent;
    private double pv;
    private double noiseRate;
    private boolean isFilled;

    private DOMCal_ChargeMain(int domcalId, int dcHistoNum, int voltage,
                              boolean convergent, double pv, double noiseRate,
                              boolean isFilled)
    {
        this.domcalId = domcalId;
        this.dcHistoNum = dcHistoNum;
        this.voltage = voltage;
        this.convergent = convergent;
        this.pv = pv;
        this.noiseRate = noiseRate;
        this.isFilled = isFilled;
    }

    /**
     * Copy row to another database.
     *
     * @param stmt statement for the destination database
     * @param localDomcal destination database's DOMCalibration row
     * @param testOnly if <tt>true</tt>, print the SQL instead of running it
     *
     * @return new row
     *
     * @throws SQLException if there is a problem
     */
    public DOMCal_ChargeMain copy(Statement stmt, DOMCalibration localDomcal,
                                  boolean testOnly)
        throws SQLException
    {
        DOMProdTestUtil.updateOne(stmt, "insert into DOMCal_ChargeMain(" +
                                  COLUMNS + ")values(?,?,?,?,?,?,?)",
                                  new Object[] {
                                      new Integer(localDomcal.getId()),
                                      new Integer(dcHistoNum),
                                      new Integer(voltage),
                                      Boolean.valueOf(convergent),
                                      new Double(pv), new Double(noiseRate),
                                      Boolean.valueOf(isFilled),
                                  }, testOnly);

        return new DOMCal_ChargeMain(localDomcal.getId(), dcHistoNum, voltage,
                                     convergent, pv, noiseRate, isFilled);
    }

    /**
     * Is the fit convergent?
     *
     * @return convergent flag
     */
    public boolean getConvergent()
    {
        return convergent;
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
     * Get DOMCalibration ID.
     *
     * @return DOMCalibration ID
     */
    public int getDOMCalibrationId()
    {
        return domcalId;
    }

    /**
     * Is the histogram filled?
     *
     * @return filled flag
     */
    public boolean getIsFilled()
    {
        return isFilled;
    }

    /**
     * Get noise rate.
     *
     * @return noise rate
     */
    public double getNoiseRate()
    {
        return noiseRate;
    }

    /**
     * Get peak/valley value.
     *
     * @return PV
     */
    public double getPv()
    {
        return pv;
    }

    /**
     * Get voltage.
     *
     * @return voltage
     */
    public int getVoltage()
    {
        return voltage;
    }

    /**
     * List all rows.
     *
     * @param stmt statement
     *
     * @return all rows
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ChargeMain[] list(Statement stmt)
        throws SQLException
    {
        return list(stmt, "");
    }

    /**
     * List rows matching a where clause.
     *
     * @param stmt statement
     * @param where where clause (may be empty)
     *
     * @return matching rows
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_ChargeMain[] list(Statement stmt, String where)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select " + COLUMNS +
                                         " from DOMCal_ChargeMain" + where +
                                         " order by domcal_id,dc_histo_num");

        ArrayList list = new ArrayList();
        while (rs.next()) {
            list.add(new DOMCal_ChargeMain(rs.getInt(1), rs.getInt(2),
                                           rs.getInt(3), rs.getBoolean(4),
                                           rs.getDouble(5), rs.getDouble(6),
                                           rs.getBoolean(7)));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DOMCal_ChargeMain[] array = new DOMCal_ChargeMain[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * List rows which belong to new (just synchronized) DOMCalibration rows.
     *
     * @param stmt statement
     * @param syncList synchronized parent rows
     * @param isMaster <tt>true</tt> if this is the master database
     *
     * @return new rows
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ChargeMain[] listNew(Statement stmt,
                                              ParentSyncObject[] syncList,
                                              boolean isMaster)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer();
        boolean allNew = true;
        for (int i = 0; i < syncList.length; i++) {
            if (!syncList[i].isNew()) {
                allNew = false;
            } else {
                buf.append(buf.length() == 0 ? " where" : " or");
                buf.append(" domcal_id=").append(syncList[i].getId(isMaster));
            }
        }

        // no new parents means no new rows; all new parents means every row
        if (buf.length() == 0) {
            return new DOMCal_ChargeMain[0];
        } else if (allNew) {
            buf.setLength(0);
        }

        return list(stmt, buf.toString());
    }

    /**
     * Update this row's values.
     *
     * @param stmt statement
     * @param newVoltage new voltage
     * @param newConvergent new convergent flag
     * @param newPv new PV
     * @param newNoiseRate new noise rate
     * @param newIsFilled new filled flag
     * @param testOnly if <tt>true</tt>, print the SQL instead of running it
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, int newVoltage, boolean newConvergent,
                       double newPv, double newNoiseRate, boolean newIsFilled,
                       boolean testOnly)
        throws SQLException
    {
        DOMProdTestUtil.updateOne(stmt, "update DOMCal_ChargeMain set" +
                                  " voltage=?,convergent=?,pv=?,noise_rate=?," +
                                  "is_filled=? where domcal_id=? and" +
                                  " dc_histo_num=?",
                                  new Object[] {
                                      new Integer(newVoltage),
                                      Boolean.valueOf(newConvergent),
                                      new Double(newPv),
                                      new Double(newNoiseRate),
                                      Boolean.valueOf(newIsFilled),
                                      new Integer(domcalId),
                                      new Integer(dcHistoNum),
                                  }, testOnly);

        voltage = newVoltage;
        convergent = newConvergent;
        pv = newPv;
        noiseRate = newNoiseRate;
        isFilled = newIsFilled;
    }

    /**
     * Return a debugging string.
     *
     * @return debugging string
     */
    public String toString()
    {
        return "DOMCal_ChargeMain[domcal#" + domcalId + ",dcHistoNum=" +
            dcHistoNum + ",voltage=" + voltage + ",convergent=" + convergent +
            ",pv=" + pv + ",noiseRate=" + noiseRate + ",isFilled=" +
            isFilled + "]";
    }
}
