package icecube.daq.db.app;

import icecube.daq.db.meta.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Maps DecStatData onto the DT_DecStatistics table; the column order in buildTable fixes the
 * parameter order used by addToDB.
 */
class DecStatTable
    extends GenericTable
{

    /**
     * Create an instance of this object.
     *
     * @throws SQLException if the associated table is invalid
     */
    DecStatTable()
        throws SQLException
    {
        super();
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
        DecStatData data = (DecStatData) genData;

        // Parameter indexes 1-6 follow the column order in buildTable: id, name, value,
        // error_plus, error_minus, units.
        pStmt.setInt(1, data.getId());
        pStmt.setString(2, data.getName());
        pStmt.setDouble(3, data.getValue());
        pStmt.setDouble(4, data.getErrorPlus());
        pStmt.setDouble(5, data.getErrorMinus());
        pStmt.setString(6, data.getUnits());

        pStmt.executeUpdate();
    }

    /**
     * Build this table's description.
     *
     * @return <tt>Table</tt> object
     * @throws SQLException if the table is invalid
     */
    Table buildTable()
        throws SQLException
    {
        Table table = new Table("DT_DecStatistics");

        table.addColumn("dt_decstat_id", "int", false);
        table.addColumn("name", "varchar", 100, false);

        table.addColumn("value", "double", false);
        table.addColumn("error_plus", "double", false);
        table.addColumn("error_minus", "double", false);
        table.addColumn("units", "varchar", 100, false);

        table.addPrimaryIndex(new String[] {"dt_decstat_id"});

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
        // Old rows are read without the error columns, so each restored row gets 0.0 for both
        // errors below.
        String qStr = new StringBuffer("select dt_decstat_id,name,value,units" +
                                       " from ").append(getTable().getName()).toString();

        ResultSet set;
        try {
            set = stmt.executeQuery(qStr);
        } catch (SQLException se) {
            // A missing table is recognised only from the message text. saveObj is then left
            // untouched, as if the table were empty; any other failure propagates.
            if (se.getMessage().indexOf(" doesn't exist") >= 0) {
                // return empty table
                return;
            }
            throw se;
        }

        while (set.next()) {
            int id = set.getInt(1);
            String name = set.getString(2);

            double value = set.getDouble(3);

            String units = set.getString(4);

            storeData(saveObj, new DecStatData(id, name, value, 0.0, 0.0,
                                               units));
        }

        // Errors on close are dropped so they cannot discard the rows already stored.
        try {
            set.close();
        } catch (SQLException se) {
            // ignore errors on close
        }
    }
}

// end DecStatTable
