package icecube.daq.db.app;

import icecube.daq.db.meta.Table;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A rebuilt table whose rows are split between a main and an extra table.
 */
abstract class GenericSplitTable
    extends GenericTable
{
    /** description of the new extra table */
    private Table extra;

    /**
     * Build the main and extra table descriptions.
     *
     * @throws SQLException if a table is invalid
     */
    GenericSplitTable()
        throws SQLException
    {
        extra = buildExtra();
    }

    abstract void addExtra(PreparedStatement pStmt, GenericData genData)
        throws SQLException;

    abstract Table buildExtra()
        throws SQLException;

    /**
     * Add a row to the main and the extra table.
     *
     * @param inserts prepared inserts, in <tt>getTables()</tt> order
     * @param data row
     */
    void addRow(PreparedStatement[] inserts, GenericData data)
        throws SQLException
    {
        addToDB(inserts[0], data);
        addExtra(inserts[1], data);
    }

    /**
     * Get the descriptions of the main and the extra table.
     *
     * @return table descriptions
     */
    Table[] getTables()
    {
        return new Table[] { getTable(), extra };
    }
}
