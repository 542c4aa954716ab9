/*
 * Defines the DT_Results table and its companion DT_Analysis table and moves their rows between
 * the database and ResultsData objects. buildTable and buildExtra declare the columns and indexes.
 * listOldData reads every row of the current table into a ResultsData and hands it to storeData.
 * addToDB and addExtra bind one ResultsData to prepared statements whose parameter positions
 * follow the column order declared in buildTable and buildExtra.
 */
package icecube.daq.db.app;

import icecube.daq.db.meta.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Build DT_Results table
 */
class ResultsTable
    extends GenericSplitTable
{
    ResultsTable()
        throws SQLException
    {
    }

    void addExtra(PreparedStatement pStmt, GenericData genData)
        throws SQLException
    {
        ResultsData data = (ResultsData) genData;

        pStmt.setInt(1, data.getId());
        pStmt.setInt(2, data.getInputId());
        // The processing date, tags and recording times are not held in ResultsData, so they are
        // stored as SQL NULL; buildExtra declares all of these columns nullable.
        pStmt.setTimestamp(3, null);
        pStmt.setString(4, null);
        pStmt.setString(5, null);
        pStmt.setTimestamp(6, null);
        pStmt.setTimestamp(7, null);
        pStmt.executeUpdate();
    }

    void addToDB(PreparedStatement pStmt, GenericData genData)
        throws SQLException
    {
        ResultsData data = (ResultsData) genData;

        pStmt.setInt(1, data.getId());
        pStmt.setString(2, data.getTypeChar());
        pStmt.setInt(3, data.getId());
        pStmt.setInt(4, data.getProductId());
        pStmt.setString(5, data.getData());
        pStmt.setString(6, data.getName());
        pStmt.executeUpdate();
    }

    Table buildExtra()
        throws SQLException
    {
        Table table = new Table("DT_Analysis");
        table.addColumn("dt_analysis_id", "int", false);
        table.addColumn("dt_input_id", "int", false);
        table.addColumn("date_processed", "datetime", true);
        table.addColumn("framework_tag", "varchar", 255, true);
        table.addColumn("testdaq_io_tag", "varchar", 255, true);
        table.addColumn("recording_start", "datetime", true);
        table.addColumn("recording_end", "datetime", true);
        // The analysis and input IDs together form the key, and by_input_id also indexes the input
        // ID alone.
        table.addPrimaryIndex(new String[] { "dt_analysis_id", "dt_input_id" });
        table.addIndex("by_input_id", true, new String[] { "dt_input_id" });

        return table;
    }

    /**
     * Build this table.
     *
     * @return filled-in table
     */
    Table buildTable()
        throws SQLException
    {
        Table table = new Table("DT_Results");
        table.addColumn("dt_results_id", "int", false);
        table.addColumn("result_type", "char", 1, false);
        table.addColumn("dt_analysis_id", "int", false);
        table.addColumn("prod_id", "int", false);
        table.addColumn("result", "text", true);
        table.addColumn("result_name", "varchar", 100, true);
        table.addPrimaryIndex(new String[] { "dt_results_id" });
        table.addIndex("by_analysis_id", true, new String[] { "dt_analysis_id"});

        return table;
    }

    void listOldData(Statement stmt, Object saveObj)
        throws IOException, SQLException
    {
        // The column order here matches the getInt and getString positions read from each row
        // below.
        String qStr = "select dt_results_id,result_type,dt_input_id" +
            ",prod_id,result,result_name" +
            " from " + getTable().getName();

        ResultSet set;
        try {
            set = stmt.executeQuery(qStr);
        } catch (SQLException se) {
            // A missing table counts as having no old data, so nothing is stored; any other SQL
            // error propagates to the caller.
            if (se.getMessage().indexOf(" doesn't exist") >= 0) {
                return;
            }

            throw se;
        }

        while (set.next()) {
            int id = set.getInt(1);
            String typeStr = set.getString(2);
            int inputId = set.getInt(3);
            int prodId = set.getInt(4);
            String data = set.getString(5);
            String name = set.getString(6);

            storeData(saveObj, new ResultsData(id, typeStr, inputId, prodId,
                                               data, name));
        }

        // Failure to close is ignored because every row has already been handed to storeData.
        try {
            set.close();
        } catch (SQLException se) {
            // ignore exceptions on close
        }
    }
}
