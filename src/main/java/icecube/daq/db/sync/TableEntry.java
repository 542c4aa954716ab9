package icecube.daq.db.sync;

import icecube.daq.db.meta.Table;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Table entry.
 */
class TableEntry
{
    private static final boolean DEBUG = true;

    /** Table description. */
    private Table table;
    /** <tt>true</tt> if data has been synchronized */
    private boolean isSynced;
    /** Synchronized data. */
    private Object data;
    /** Table synchronizer. */
    private Syncer syncer;
    /** <tt>true</tt> if data should be taken only from master database */
    private boolean masterOnly;

    /**
     * Table entry.
     *
     * @param table table description
     */
    TableEntry(Table table)
    {
        this.table = table;

        String name = table.getName();
        // A wrapped synchronizer takes precedence. Otherwise a DirectTable is tried, and if its
        // class or method is missing the syncer stays null and the manager leaves the table out.
        syncer = WrappedTable.get(name);
        if (syncer == null) {
            try {
                syncer = new DirectTable(name);
                // Debug prefixes: ++ direct, ** class missing, ## method missing, -- wrapped.
                if (DEBUG) { System.err.println("++ " + name); }
            } catch (ClassNotFoundException cnfe) {
                if (DEBUG) { System.err.println("** " + name); }
            } catch (NoSuchMethodException nsme) {
                if (DEBUG) { System.err.println("## " + name); }
            }
        } else {
            if (DEBUG) { System.err.println("-- " + name); }
        }
    }

    void clearData()
    {
        // isSynced stays true, so a later sync() returns null rather than syncing again.
        data = null;
    }

    Object getData()
    {
        return data;
    }

    String getName()
    {
        return table.getName();
    }

    boolean isSyncable()
    {
        return syncer != null;
    }

    boolean isSynced()
    {
        return isSynced;
    }

    /**
     * Does the specified table need to be synced in order to process
     * this table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if this table is needed to sync this table
     */
    public boolean needTable(String tblName)
    {
        // An entry already synced needs nothing, which lets the manager drop data that only it
        // used.
        if (syncer == null || isSynced) {
            return false;
        }

        return syncer.needTable(tblName);
    }

    void setMasterOnly()
    {
        masterOnly = true;
    }

    /**
     * Synchronize this table with the master database.
     *
     * @param mStmt master statement
     * @param lStmt local statement
     * @param tblMgr table manager; contains data for tables
     *        which had to be synchronized successfully before this
     *        table could be processed.
     * @param verbose <tt>true</tt> to print information about
     *                non-fatal errors and actions.
     * @param extraVerbose <tt>true</tt> for gory details
     * @param testOnly <tt>true</tt> if database should not be changed
     * @param fullSync <tt>true</tt> to make two passes through the table
     *                 looking for larger overlaps
     *
     * @return table data array
     *
     * @throws SQLException if there is a problem
     */
    public Object sync(Statement mStmt, Statement lStmt, TableManager tblMgr,
                       boolean verbose, boolean extraVerbose, boolean testOnly,
                       boolean fullSync)
        throws SQLException
    {
        if (syncer == null) {
            throw new SQLException("No synchronization available");
        } else if (isSynced) {
            return data;
        }

        data = syncer.sync(mStmt, lStmt, tblMgr, verbose, extraVerbose,
                           testOnly, masterOnly, fullSync);
        // Null data leaves the entry unsynced, so the manager tries it again on a later pass.
        isSynced = (data != null);
        return data;
    }

    /**
     * Get string description of this table entry.
     *
     * @return <i>name</i>+<tt>': '</tt>+<i>number of elements</i>+<tt>' '</tt>+<i>array type</i>
     */
    public String toString()
    {
        if (data == null) {
            return (table.getName() + ": NONE");
        }

        // Relies on the synchronizer having returned an array.
        Object[] array = (Object[]) data;
        if (array.length == 0) {
            return (table.getName() + ": EMPTY");
        }

        return (table.getName() + ": " + array.length + " " +
                array[0].getClass().getName());
    }
}
