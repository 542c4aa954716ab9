package icecube.daq.db.app;

import icecube.daq.db.domprodtest.BasicDB;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Rebuild the DOMTest (DT_) result tables of the domprodtest database in
 * their new layout, keeping their rows.
 */
public final class RebuildDT
{
    private RebuildDT()
    {
    }

    /**
     * Rebuild DT_DecStatistics, DT_Decision (with DT_Judgement),
     * DT_Results (with DT_Analysis) and DT_RunNumber.
     *
     * @param args unused
     */
    public static void main(String[] args)
        throws IOException, SQLException
    {
        GenericTable[] tables = new GenericTable[] {
            new DecStatTable(), new DecisionTable(), new ResultsTable(),
            new RunNumberTable(),
        };

        Connection conn = new BasicDB("domprodtest").getConnection();
        for (int i = 0; i < tables.length; i++) {
            tables[i].rebuild(conn);
        }
        conn.close();
    }
}
