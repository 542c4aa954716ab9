/*
 * Defines the DT_RunNumber table and copies its rows between the database and RunNumData objects.
 * buildTable declares two integer columns. listOldData reads the existing rows into RunNumData
 * objects passed to storeData. addToDB binds one RunNumData to a prepared statement, with the
 * analysis ID first and the run second.
 */
package icecube.daq.db.app;

import icecube.daq.db.meta.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Build DT_RunNumber table.
 */
class RunNumberTable
    extends GenericTable
{
    RunNumberTable()
        throws SQLException
    {
    }

    void addToDB(PreparedStatement pStmt, GenericData genData)
        throws SQLException
    {
        RunNumData data = (RunNumData) genData;

        pStmt.setInt(1, data.getAnalysisId());
        pStmt.setInt(2, data.getRun());
        pStmt.executeUpdate();
    }

    /**
     * Build this table.
     *
     * @return filled-in table
     */
    Table buildTable()
        throws SQLException
    {
        Table table = new Table("DT_RunNumber");
        table.addColumn("dt_analysis_id", "int", false);
        table.addColumn("run", "int", false);
        // The pair is the primary key, so one analysis may list several runs; by_run indexes the
        // run alone.
        table.addPrimaryIndex(new String[] { "dt_analysis_id", "run" });
        table.addIndex("by_run", true, new String[] { "run" });

        return table;
    }

    void listOldData(Statement stmt, Object saveObj)
        throws IOException, SQLException
    {
        String qStr = "select dt_analysis_id,run" +
            " from " + getTable().getName();

        ResultSet set;
        try {
            set = stmt.executeQuery(qStr);
        } catch (SQLException se) {
            // A missing table counts as having no old rows; any other SQL error is rethrown.
            if (se.getMessage().indexOf(" doesn't exist") >= 0) {
                return;
            }

            throw se;
        }

        while (set.next()) {
            int analysisId = set.getInt(1);
            int run = set.getInt(2);

            storeData(saveObj, new RunNumData(analysisId, run));
        }

        try {
            set.close();
        } catch (SQLException se) {
            // ignore exceptions on close
        }
    }
}
