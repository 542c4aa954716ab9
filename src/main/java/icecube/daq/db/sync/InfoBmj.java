/*
 * Holds one row of the InfoBmj table, which pairs an Info ID with a bench/machine/jig ID. list
 * reads every row through a JDBC Statement, and copy writes a new row through add. Add either
 * prints the insert SQL when testOnly is set, or runs it and demands exactly one affected row.
 * Update always throws, so rows can be read and inserted but never changed.
 */
package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.BenchMachineJig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public final class InfoBmj
{
    private int infoId;
    private int bmjId;

    private InfoBmj(int infoId, int bmjId)
    {
        this.infoId = infoId;
        this.bmjId = bmjId;
    }

    private static InfoBmj add(Statement stmt, int infoId, int bmjId,
                               boolean testOnly)
        throws SQLException
    {
        // Both values are ints, so they are concatenated into the SQL without quoting.
        String iStr = "insert into InfoBmj(info_id,bmj_id)values(" + infoId +
            "," + bmjId + ")";

        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            final int rows = stmt.executeUpdate(iStr);
            // Any count other than one is treated as failure, and the message names the attempted
            // info/bmj pair.
            if (rows != 1) {
                throw new SQLException(toString(infoId, bmjId));
            }
        }

        // The object is returned even in test mode, so it describes the intended row whether or
        // not anything was written.
        return new InfoBmj(infoId, bmjId);
    }

    public InfoBmj copy(Statement stmt, Info localInfo,
                        BenchMachineJig localBmj)
        throws SQLException
    {
        return copy(stmt, localInfo, localBmj, false);
    }

    public InfoBmj copy(Statement stmt, Info localInfo,
                        BenchMachineJig localBmj, boolean testOnly)
        throws SQLException
    {
        // This object's own IDs are not used; the new row takes both IDs from the passed objects,
        // which belong to the target database.
        return add(stmt, localInfo.getId(), localBmj.getId(), testOnly);
    }

    public int getBenchMachineJigId()
    {
        return bmjId;
    }

    public int getInfoId()
    {
        return infoId;
    }

    public static InfoBmj[] list(Statement stmt)
        throws SQLException
    {
        final String qStr = "select info_id,bmj_id from InfoBmj";

        final ResultSet rs = stmt.executeQuery(qStr);

        final ArrayList list = new ArrayList();
        while (rs.next()) {
            final int infoId = rs.getInt(1);
            final int bmjId = rs.getInt(2);
            list.add(new InfoBmj(infoId, bmjId));
        }

        // The rows have already been read into the list by this point, so a failure on close
        // cannot lose data.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        final InfoBmj[] array = new InfoBmj[list.size()];
        list.toArray(array);
        return array;
    }

    public void update(Statement stmt)
        throws SQLException
    {
        update(stmt, false);
    }

    public void update(Statement stmt, boolean testOnly)
        throws SQLException
    {
        // The testOnly flag makes no difference; every update attempt fails.
        throw new SQLException("Cannot update InfoBmj rows");
    }

    public String toString()
    {
        return toString(infoId, bmjId);
    }

    private static String toString(int infoId, int bmjId)
    {
        return "InfoBmj[info#" + infoId + ",bmj#" + bmjId + "]";
    }
}
