package icecube.daq.db.app;

import icecube.daq.db.meta.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Each decision is split across two tables: DT_Decision is the main table and DT_Judgement is the
 * extra table.
 */
class DecisionTable
    extends GenericSplitTable
{

    /**
     * Create an instance of this object.
     *
     * @throws SQLException if the associated table is invalid
     */
    DecisionTable()
        throws SQLException
    {
        super();
    }

    /**
     * Add a row to the extra table.
     *
     * @param pStmt prepared statement for inserting rows
     * @param genData table data object
     */
    void addExtra(PreparedStatement pStmt, GenericData genData)
        throws SQLException
    {
        DecisionData data = (DecisionData) genData;

        // Only the two IDs are stored here. The date, framework tag and I/O tag columns are always
        // written as null.
        pStmt.setInt(1, data.getId());
        pStmt.setInt(2, data.getInputId());
        pStmt.setString(3, null);
        pStmt.setString(4, null);
        pStmt.setString(5, null);

        pStmt.executeUpdate();
    }

    /**
     * Add a row to the table for the specified data.
     *
     * @param pStmt prepared statement for inserting rows
     * @param genData table data object
     */
    void addToDB(PreparedStatement pStmt, GenericData genData)
        throws SQLException
    {
        DecisionData data = (DecisionData) genData;

        // Parameters follow the DT_Decision column order: decision id, judge id, product id,
        // decision, error message. The id fills both of the first two columns.
        pStmt.setInt(1, data.getId());
        pStmt.setInt(2, data.getId());
        pStmt.setInt(3, data.getProductId());
        pStmt.setString(4, data.getDecision());
        pStmt.setString(5, data.getErrorMessage());

        pStmt.executeUpdate();
    }

    /**
     * Build the extra table's description.
     *
     * @return <tt>Table</tt> object
     * @throws SQLException if the table is invalid
     */
    Table buildExtra()
        throws SQLException
    {
        Table table = new Table("DT_Judgement");

        table.addColumn("dt_judge_id", "int", false);
        table.addColumn("dt_input_id", "int", false);
        table.addColumn("date_processed", "datetime", true);
        table.addColumn("framework_tag", "varchar", 255, true);
        table.addColumn("testdaq_io_tag", "varchar", 255, true);

        table.addPrimaryIndex(new String[] {"dt_judge_id", "dt_input_id"});
        table.addIndex("by_input_id", true, new String[] {"dt_input_id"});

        return table;
    }

    /**
     * Build the main table's description.
     *
     * @return <tt>Table</tt> object
     * @throws SQLException if the table is invalid
     */
    Table buildTable()
        throws SQLException
    {
        Table table = new Table("DT_Decision");

        table.addColumn("dt_decision_id", "int", false);
        table.addColumn("dt_judge_id", "int", false);

        table.addColumn("prod_id", "int", false);

        // decision is sized at 11 characters and error_message at 80.
        table.addColumn("decision", "varchar", 11, true);

        table.addColumn("error_message", "varchar", 80, true);

        table.addPrimaryIndex(new String[] {"dt_decision_id"});
        table.addIndex("by_judge_id", true, new String[] {"dt_judge_id"});

        return table;
    }

    /**
     * Get a list of any data saved prior to updating this table.
     *
     * @param stmt statement for retrieving from the existing database
     * @param saveObj object holding the old data
     */
    void listOldData(Statement stmt, Object saveObj)
        throws IOException, SQLException
    {
        // The column order in this query must match the getInt/getString indexes in the loop
        // below.
        String qStr = new StringBuffer("select dt_decision_id,dt_input_id," +
                                       "prod_id,decision,error_message" +
                                       " from ").
            append(getTable().getName()).toString();

        ResultSet set;
        try {
            set = stmt.executeQuery(qStr);
        } catch (SQLException se) {
            // A missing table is recognised only from the message text. Nothing is stored and the
            // method returns normally; other failures propagate.
            if (se.getMessage().indexOf(" doesn't exist") >= 0) {
                // return empty table
                return;
            }
            throw se;
        }

        while (set.next()) {
            int id = set.getInt(1);
            int inputId = set.getInt(2);

            int prodId = set.getInt(3);

            String decision = set.getString(4);
            String errMsg = set.getString(5);

            storeData(saveObj, new DecisionData(id, inputId, prodId, decision,
                                                errMsg));
        }

        // Errors on close are dropped so they cannot discard the rows already stored.
        try {
            set.close();
        } catch (SQLException se) {
            // ignore errors on close
        }
    }
}

// end DecisionTable
