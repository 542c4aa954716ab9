package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Synchronize info in simple lookup tables.
 */
public final class LookupSync
    extends GenericSync
{
    /** lookup table details */
    private LookupTable tbl;
    /** label for master row */
    private IDNamePair master;
    /** label for local row */
    private IDNamePair local;

    /**
     * Constructor for two versions of a data object.
     *
     * @param tbl table to query
     * @param master comparison object from master DB
     * @param local comparison object from local DB
     */
    private LookupSync(LookupTable tbl, IDNamePair master, IDNamePair local)
    {
        // tbl is kept so that descriptions and toString can name the table.
        this.tbl = tbl;

        this.master = master;
        this.local = local;
    }

    /**
     * See if specified object can be copied from one list to another.
     * @param list list of objects
     * @param isGood array of boolean flags (entry is true if corresponding
     * element of "list" can be included in the sync operation)
     * @param listMaster If true, "list" is a master table list
     * @param obj Object which may be copied from "list"
     * @param objMaster If true, this is a master table object
     * @param verbose If true, print reasons for failures to stderr
     *
     * @return <tt>true</tt> if the object can be copied
     */
    private static boolean checkCopy(IDNamePair[] list, boolean[] isGood,
                                     boolean listMaster, IDNamePair obj,
                                     boolean objMaster, boolean verbose)
    {
        // Conflicts are judged by name alone, and only against rows still marked good. An empty
        // list always allows the copy.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (isGood[i] &&
                isOverlap(list[i], listMaster, obj, objMaster, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check list of data for internal inconsistencies.
     * @param list list of data
     * @param isMaster <tt>true</tt> if this is master database list
     * @param verbose If true, print reasons for failures to stderr
     *
     * @return array with true values for rows which can be synced,
     * false for inconsistent rows
     */
    private static boolean[] checkList(IDNamePair[] list, boolean isMaster,
                                       boolean verbose)
    {
        // Every row starts good; the loops below only ever turn flags off.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Unlike the laboratory check, the list is not sorted. The earliest row in the order
        // returned by IDNamePair.list survives, and any later row whose name matches it ignoring
        // case is rejected.
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }
            for (int j = i + 1; j < list.length; j++) {
                // Rows that are already rejected are skipped, so each duplicate is reported only
                // once.
                if (isGood[j] &&
                    isOverlap(list[j], isMaster, list[i], isMaster, verbose))
                {
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy a data object to the local or master DB.
     *
     * @param stmt SQL statement for local (or master) DB
     * @param tbl table to query
     * @param objData object to be copied
     * @param isMasterStmt If true, copy to master DB, otherwise copy to
     * local DB
     * @param verbose If true, print actions to stderr
     * @param testOnly if <tt>true</tt>, don't make permanent changes
     *
     * @return lookup sync object
     *
     * @throws SQLException if there is a problem
     */
    private static LookupSync copy(Statement stmt,
                                   LookupTable tbl, IDNamePair objData,
                                   boolean isMasterStmt,
                                   boolean verbose, boolean testOnly)
        throws SQLException
    {
        IDNamePair copyObj = objData.copy(stmt, tbl, testOnly);

        if (verbose) {
            String sourceStr;
            // The destination may give the copy a new ID. When it does, the message also names the
            // source row's ID.
            if (copyObj.getId() == objData.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + objData.getId() + ")";
            }

            System.err.println("Added " + getDescription(tbl, copyObj) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        LookupSync syncObj;
        // The new copy goes on the destination side of the pair, and the source object fills the
        // other side.
        if (isMasterStmt) {
            syncObj = new LookupSync(tbl, copyObj, objData);
        } else {
            syncObj = new LookupSync(tbl, objData, copyObj);
        }

        return syncObj;
    }

    /**
     * Return description of object
     * @return description
     */
    String getDescription()
    {
        return getDescription(tbl, master);
    }

    /**
     * Return description of object
     * @param tbl table to query
     * @return description
     */
    static String getDescription(LookupTable tbl, IDNamePair data)
    {
        // For example, table Color with ID 4 named Red gives Color#4 "Red".
        return tbl.getName() + "#" + data.getId() + " \"" + data.getName() +
            "\"";
    }

    /**
     * Get local data
     * @return local data
     */
    public IDNamePair getLocal()
    {
        return local;
    }

    /**
     * Get the local ID
     * @return local ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master data
     * @return master data
     */
    public IDNamePair getMaster()
    {
        return master;
    }

    /**
     * Get the master ID
     * @return master ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Get name
     * @return name
     */
    public String getName()
    {
        return master.getName();
    }

    /**
     * Does specified object overlap the first one?
     *
     * @param newObj new object
     * @param newMaster if true, this is a master table object
     * @param oldObj object to check for conflicts
     * @param oldMaster if true, this is a master table object
     * @param verbose if true, print debugging info to stderr
     */
    private static boolean isOverlap(IDNamePair newObj, boolean newMaster,
                                     IDNamePair oldObj, boolean oldMaster,
                                     boolean verbose)
    {
        // Only the name matters, compared ignoring case. IDs are not compared, so two rows with
        // the same ID and different names do not conflict. A null name on newObj throws
        // NullPointerException.
        if (newObj.getName().equalsIgnoreCase(oldObj.getName())) {
            if (verbose) {
                final String newSrc = (newMaster ? "Master" : "Local");
                final String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " ID/name pair #" +
                                   newObj.getId() + " overlaps " + oldSrc +
                                   " #" + oldObj.getId());
            }
            return true;
        }

        return false;
    }

    /**
     * Synchronize data from master database to local database.
     *
     * @param masterStmt statement for master database
     * @param localStmt statement for local database
     * @param tblName table name
     * @param idCol column name for "ID" field
     * @param nameCol column name for "Name" field
     *
     * @return array of LookupSync objects
     *
     * @throws SQLException if there is a problem
     */
    public static LookupSync[] sync(Statement masterStmt, Statement localStmt,
                                    String tblName, String idCol,
                                    String nameCol)
        throws SQLException
    {
        LookupTable tbl = new LookupTable(tblName, idCol, nameCol);
        // With every flag off, this runs quietly, makes real changes, and syncs in both
        // directions.
        return sync(masterStmt, localStmt, tbl, false, false, false, false,
                    false);
    }

    /**
     * Synchronize pair data from master database to local database.
     *
     * @param masterStmt statement for master database
     * @param localStmt statement for local database
     * @param tblName table name
     * @param idCol column name for "ID" field
     * @param nameCol column name for "Name" field
     * @param verbose if <tt>true</tt>, print verbose info to stderr
     * @param testOnly if <tt>true</tt>, don't make permanent changes
     * @param masterOnly When true, only copy master data to local database
     * @param fullSync full synchronization flag
     *
     * @return array of LookupSync objects
     *
     * @throws SQLException if there is a problem
     */
    public static LookupSync[] sync(Statement masterStmt, Statement localStmt,
                                    String tblName, String idCol,
                                    String nameCol, boolean verbose,
                                    boolean testOnly, boolean masterOnly,
                                    boolean fullSync)
        throws SQLException
    {
        LookupTable tbl = new LookupTable(tblName, idCol, nameCol);
        // extraVerbose is always false through this overload.
        return sync(masterStmt, localStmt, tbl, verbose, false, testOnly,
                    masterOnly, fullSync);
    }

    /**
     * Synchronize data from master database to local database.
     *
     * @param masterStmt statement for master database
     * @param localStmt statement for local database
     * @param tbl table to query
     * @param verbose if <tt>true</tt>, print verbose info to stderr
     * @param extraVerbose if <tt>true</tt>, print all items being sync'd
     * @param testOnly if true, this is only a test (no permanent changes made)
     * @param masterOnly When true, only copy master data to local database
     * @param fullSync full synchronization flag
     *
     * @return array of LookupSync objects
     *
     * @throws SQLException if there is a problem
     */
    private static LookupSync[]
        sync(Statement masterStmt, Statement localStmt, LookupTable tbl,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly, boolean fullSync)
        throws SQLException
    {
        IDNamePair[] masterList = IDNamePair.list(masterStmt, tbl);

        // Each list is checked before any matching; only rows left good take part after that.
        boolean[] masterGood = checkList(masterList, true, verbose);
        if (extraVerbose) {
            describeSyncList(true, tbl.getName(), masterList.length,
                             masterGood);
        }

        IDNamePair[] localList = IDNamePair.list(localStmt, tbl);

        boolean[] localGood = checkList(localList, false, verbose);
        if (extraVerbose) {
            describeSyncList(false, tbl.getName(), localList.length, localGood);
        }

        ArrayList list = new ArrayList();
        int numSynced = 0, numCopied = 0;

        boolean[] foundLocal = new boolean[localList.length];

        // First pass: pair each good master row with a good local row of the same name, or copy it
        // into the local database.
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            final String masterName = masterList[i].getName();

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                // if local version of row exists, sync it to master
                if (masterName.equalsIgnoreCase(localList[j].getName())) {
                    LookupSync syncObj =
                        new LookupSync(tbl, masterList[i], localList[j]);

                    if (!masterOnly) {
                        syncObj.update(localStmt, localList, verbose, testOnly);
                    }

                    numSynced++;
                    list.add(syncObj);

                    // The first good local row with the name wins. Marking it stops the second
                    // pass from copying it back to master.
                    foundLocal[j] = true;
                    found = true;
                    break;
                }
            }

            // if master row needs to be copied to local DB, do so
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          verbose))
            {
                // Reached only when no good local row shares the name and no good local row
                // conflicts with it. Otherwise the master row is left out of the result.
                LookupSync copyObj = copy(localStmt, tbl, masterList[i], false,
                                          verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // Second pass: good local rows that no master row claimed are copied to master unless a
        // good master row has the same name. masterOnly is not checked here. Rows copied in the
        // first pass are not compared.
        for (int i = 0; i < foundLocal.length; i++) {
            // if local row needs to be copied to master DB, do so
            if (localGood[i] && !foundLocal[i] &&
                checkCopy(masterList, masterGood, true, localList[i], false,
                          verbose))
            {
                LookupSync copyObj = copy(masterStmt, tbl, localList[i], true,
                                          verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        LookupSync[] array = new LookupSync[list.size()];
        list.toArray(array);

        // This summary is printed even when verbose is false.
        System.err.println("-- " + tbl.getName() + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");
        return array;
    }

    /**
     * Update local information to match master.
     *
     * @param lStmt local SQL statement
     * @param list existing local data
     * @param verbose if <tt>true</tt>, print verbose output to stderr
     * @param testOnly if <tt>true</tt>, only print SQL update command
     *
     * @throws SQLException if update is not successful
     */
    private void update(Statement lStmt, IDNamePair[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // do nothing for now
    }

    /**
     * Return a debugging string
     * @return representation
     */
    public String toString()
    {
        return "LookupSync[master=" + master.toString(tbl) +
            ",local=" + local.toString(tbl) + "]";
    }
}
