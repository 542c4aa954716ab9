package icecube.daq.db.sync;

import icecube.daq.db.meta.Table;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Table manager.
 */
public class TableManager
{
    /** Table state debugging flag. */
    static final boolean DEBUG = true;

    /** Key is table name, value is TableEntry object. */
    private HashMap entryHash;
    /** Sorted list of table names. */
    private ArrayList keys;

    /**
     * Table manager constructor.
     *
     * @param validTables valid table descriptions
     * @param masterOnly map of tables which should only use master DB data
     */
    public TableManager(ArrayList validTables, HashMap masterOnly)
    {
        // Tables without a synchronizer are left out entirely, so isValid() and getData() treat
        // them as unknown.
        entryHash = new HashMap();

        Iterator iter = validTables.iterator();
        while (iter.hasNext()) {
            Table tbl = (Table) iter.next();

            TableEntry entry = new TableEntry(tbl);
            if (!entry.isSyncable()) {
                continue;
            }

            // Only the keys of masterOnly are used.
            if (masterOnly.containsKey(tbl.getName())) {
                entry.setMasterOnly();
            }

            entryHash.put(tbl.getName(), entry);
        }

        keys = new ArrayList(entryHash.keySet());
        // Sorted names give a fixed processing order across runs.
        Collections.sort(keys);
    }

    /**
     * Fetch the table data.
     *
     * @param name table name
     *
     * @return table data
     */
    public Object getData(String name)
    {
        // Null for an unknown table, one not yet synced, or one whose data has been dropped.
        if (!entryHash.containsKey(name)) {
            return null;
        }

        TableEntry entry = (TableEntry) entryHash.get(name);

        return entry.getData();
    }

    /**
     * Clear data for tables which aren't needed.
     *
     * @param extraVerbose print gory debugging details
     */
    private void clearUnneeded(boolean extraVerbose)
    {
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            TableEntry entry = (TableEntry) entryHash.get(iter.next());

            // Only synced tables still holding data are candidates; their data is dropped once no
            // unsynced table needs it.
            if (!entry.isSynced() || entry.getData() == null) {
                continue;
            }

            boolean needed = false;

            // The full list of dependants is gathered only for the verbose message; otherwise the
            // search stops at the first.
            ArrayList needy = (extraVerbose ? new ArrayList() : null);

            Iterator subIter = keys.iterator();
            while (subIter.hasNext()) {
                TableEntry tmp = (TableEntry) entryHash.get(subIter.next());

                if (!tmp.needTable(entry.getName())) {
                    continue;
                }

                if (extraVerbose) {
                    needy.add(tmp.getName());
                }
                needed = true;
                if (!extraVerbose) {
                    break;
                }
            }

            if (!needed) {
                entry.clearData();
                if (extraVerbose) {
                    System.err.println("Dropped " + entry.getName());
                }
            } else if (extraVerbose) {
                System.err.println(entry.getName() + " still needed by " +
                                   needy);
            }
        }
    }

    /**
     * Is this a valid table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if table is valid
     */
    public boolean isValid(String tblName)
    {
        return entryHash.containsKey(tblName);
    }

    /**
     * Synchronize all tables.
     *
     * @param mStmt SQL statement for master database
     * @param lStmt SQL statement for local database
     * @param verbose <tt>true</tt> to print non-fatal errors and actions
     * @param extraVerbose <tt>true</tt> for gory details
     * @param testOnly <tt>true</tt> if database should not be changed
     * @param fullSync <tt>true</tt> to make two passes through the table
     *                 looking for larger overlaps
     *
     * @throws SQLException if there is a problem
     */
    public void sync(Statement mStmt, Statement lStmt, boolean verbose,
                     boolean extraVerbose, boolean testOnly, boolean fullSync)
        throws SQLException
    {
        boolean syncedOne;
        // Each pass tries every unsynced table; a table whose prerequisites lack data fails with
        // an exception or null and is retried on the next pass. Looping stops when a pass syncs
        // nothing, so tables that can never sync are left unsynced without an error.
        do {
            syncedOne = false;

            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                // Runs before every table so data is freed as soon as its last dependant has
                // synced.
                clearUnneeded(extraVerbose);

                TableEntry entry = (TableEntry) entryHash.get(iter.next());

                if (entry.isSynced()) {
                    if (extraVerbose) {
                        System.err.println("-- Done " + entry.getName());
                    }
                    continue;
                }

                if (extraVerbose) {
                    System.err.println("?? Try  " + entry.getName());
                }

                Object data;
                try {
                    // An SQLException here only leaves the table for a later pass; it does not
                    // stop the loop.
                    data = entry.sync(mStmt, lStmt, this, verbose,
                                      extraVerbose, testOnly, fullSync);
                } catch (SQLException se) {
                    if (extraVerbose) {
                        System.err.println("!! " + entry.getName() + " * " +
                                           se.getMessage());
                    }
                    data = null;
                }

                if (entry.isSynced()) {
                    if (DEBUG) {
                        System.err.println(entry);
                    }
                    syncedOne = true;
                }
            }

            // keep looping until we synchronize all tables or
            // can't proceed any further
        } while (syncedOne);
    }

}
