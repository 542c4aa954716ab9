package icecube.daq.db.sync;

/**
 * Table-specific details
 */
final class LookupTable
{
    /** name of table to query */
    private String tblName;
    /** ID column name */
    private String idCol;
    /** name of name column */
    private String nameCol;

    /**
     * Create a table-specific data object
     * @param tblName table name
     * @param idCol table ID column name
     * @param nameCol table name column name
     */
    LookupTable(String tblName, String idCol, String nameCol)
    {
        // Holds the table and column names as given. There are no setters, so one instance
        // describes the same table for its whole life.
        this.tblName = tblName;
        this.idCol = idCol;
        this.nameCol = nameCol;
    }

    /**
     * Get ID column name
     * @return ID column name
     */
    String getIDColumn()
    {
        return idCol;
    }

    /**
     * Get table name
     * @return table name
     */
    String getName()
    {
        return tblName;
    }

    /**
     * Get name column name
     * @return name column name
     */
    String getNameColumn()
    {
        return nameCol;
    }
}
