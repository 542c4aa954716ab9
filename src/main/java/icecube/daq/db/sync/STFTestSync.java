package icecube.daq.db.sync;

import icecube.daq.db.stftest.STFTest;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * STFTest synchronization.
 */
public final class STFTestSync
    extends GenericSync
{
    /**
     * Table name used only in the summary line printed at the end of sync().
     */
    private static final String TABLE_NAME = "STFTest";

    /** master STFTest object. */
    private STFTest master;
    /** local STFTest object. */
    private STFTest local;

    /** STFTest types. */
    private LookupSync stfTestType;

    /**
     * Create mapping between master and local objects.
     *
     * @param master master STFTest object
     * @param local local STFTest object
     * @param stfTestType STFTestType object
     */
    private STFTestSync(STFTest master, STFTest local,
                      LookupSync stfTestType)
    {
        this.master = master;
        this.local = local;

        this.stfTestType = stfTestType;
    }

    /**
     * Returns true only if no entry still marked good in list overlaps obj by type and version,
     * meaning obj may be copied into list's database. An empty list always allows the copy.
     */
    private static boolean checkCopy(STFTest[] list, boolean[] isGood,
                                     boolean listMaster, STFTest obj,
                                     boolean objMaster,
                                     LookupSync stfTestType, boolean verbose)
    {
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            // list[i] goes in as the new object and obj as the old one, so the type sync passed in
            // must belong to obj.
            if (isGood[i] && isOverlap(list[i], listMaster, obj, objMaster,
                                       stfTestType, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check for errors and duplicate entries.
     *
     * @param list STFTest list
     * @param isMaster <tt>true</tt> if list came from master database
     * @param stfTestTypeList list of STFTestType objects
     * @param verbose <tt>true</tt> if errors should be reported
     *
     * @return boolean array indicating which elements are OK
     */
    private static boolean[] checkList(STFTest[] list, boolean isMaster,
                                       LookupSync[] stfTestTypeList,
                                       boolean verbose)
    {
        // Every entry starts good; entries are cleared for a missing type or for repeating an
        // earlier entry's type and version.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        SyncComparator syncCmp = new SyncComparator(isMaster);

        // Sorts the caller's type array in place by this side's IDs so the lookups below can
        // search it; its previous order is not kept.
        syncCmp.sort(stfTestTypeList);
        LookupSync stfTestTypeSync = null;

        STFTestSyncCmp dataCmp = new STFTestSyncCmp(isMaster);

        // Sorts the caller's array in place; the returned flags index this sorted order, so the
        // caller must pair them with the same array object.
        Arrays.sort(list, dataCmp);

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // make sure the test type exists
            stfTestTypeSync =
                (LookupSync) findSyncObject(stfTestTypeList, syncCmp,
                                              stfTestTypeSync,
                                              list[i].getTypeId(), isMaster);
            // An entry whose type ID has no sync object is left out of both matching and copying.
            if (stfTestTypeSync == null) {
                // if stfTestType does not exist in containing database,
                // throw out the STFTest

                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " stfTestType ID#" +
                                   list[i].getTypeId() + " for " +
                                   getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // Every later entry is checked. The first entry of an equal group stays good and the
            // rest are marked bad. For example, two entries of type 4 with versions "v1" and "V1"
            // compare equal, so the one sorted later is dropped.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");

                        System.err.println(srcStr + " STF test #" +
                                           list[j].getId() + " overlaps " +
                                           srcStr + " #" + list[i].getId());
                    }

                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy a STFTest object from one database to the other.
     *
     * @param stmt SQL statement
     * @param oldObj object to copy
     * @param stfTestTypeSync synchronization object for this STFTest's type
     * @param isMasterStmt <tt>true</tt> if <tt>stmt</tt> points to master DB
     * @param verbose <tt>true</tt> if an action message should be printed
     * @param testOnly <tt>true</tt> if nothing should be written to DB
     *
     * @return STFTestSync object
     *
     * @throws SQLException if there is a database problem
     */
    private static STFTestSync copy(Statement stmt, STFTest oldObj,
                                  LookupSync stfTestTypeSync,
                                  boolean isMasterStmt, boolean verbose,
                                  boolean testOnly)
        throws SQLException
    {
        // The copy must carry the type ID as known in the destination database, which may differ
        // from the source's ID for the same type.
        int typeId;
        if (isMasterStmt) {
            typeId = stfTestTypeSync.getMaster().getId();
        } else {
            typeId = stfTestTypeSync.getLocal().getId();
        }

        STFTest newObj = oldObj.copy(stmt, typeId, testOnly);

        if (verbose) {
            String sourceStr;
            // An unchanged ID means the row kept its number in the other database, so the message
            // omits the source.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }

            System.err.println("Added " +
                               getDescription(newObj, stfTestTypeSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        STFTestSync syncObj;

        // The sync object always holds the master row first; when writing to master, the new row
        // is the master side.
        if (isMasterStmt) {
            syncObj =  new STFTestSync(newObj, oldObj, stfTestTypeSync);
        } else {
            syncObj =  new STFTestSync(oldObj, newObj, stfTestTypeSync);
        }

        return syncObj;
    }

    /**
     * Get 'STFTest#' + ID.
     * @return string
     */
    String getDescription()
    {
        return getDescription(master, stfTestType);
    }

    /**
     * Get 'STFTest#' + ID.
     * @param obj STFTest object
     * @param stfTestType STFTestType sync object
     * @return string
     */
    static String getDescription(STFTest obj, LookupSync stfTestType)
    {
        // For ID 12, type name "TypeA" and version "1.0" this gives STFTest#12 "TypeA" "1.0"; with
        // a null type sync the name part is left out.
        return "STFTest#" + obj.getId() +
            ((stfTestType == null ? "" : " \"" + stfTestType.getName() + "\"")) +
            " \"" + obj.getVersion() + "\"";
    }

    /**
     * Get local STFTest.
     * @return STFTest object
     */
    public STFTest getLocal()
    {
        return local;
    }

    /**
     * Get local STFTest object ID.
     * @return ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master STFTest.
     * @return STFTest object
     */
    public STFTest getMaster()
    {
        return master;
    }

    /**
     * Get master STFTest object ID.
     * @return ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Is there an overlap between the new STFTest object and the old
     * STFTest object?
     *
     * @param newObj new STFTest object
     * @param newMaster <tt>true</tt> if <tt>newObj</tt> came from master DB
     * @param oldObj old STFTest object
     * @param oldMaster <tt>true</tt> if <tt>oldObj</tt> came from master DB
     * @param oldStfTestType STFTestType object associated with <tt>oldObj</tt>
     * @param verbose <tt>true</tt> to print description of matching fields
     *
     * @return <tt>true</tt> if the fields match
     */
    private static boolean isOverlap(STFTest newObj, boolean newMaster,
                                     STFTest oldObj, boolean oldMaster,
                                     LookupSync oldStfTestType,
                                     boolean verbose)
    {
        // same test type and version
        boolean same =
            (equalsId(oldObj.getTypeId(), oldStfTestType, oldMaster) &&
             equalsId(newObj.getTypeId(), oldStfTestType, newMaster) &&
             equalsIgnoreCase(oldObj.getVersion(), newObj.getVersion()));

        if (same) {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " STF test #" + newObj.getId() +
                                   " has the same type (" +
                                   oldStfTestType.getName() + ") and version (" +
                                   newObj.getVersion() + ") as " + oldSrc + " #" +
                                   oldObj.getId());
            }
            return true;
        }

        return false;
    }


    /**
     * Does the specified table need to be synced before the STFTest table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if this table should be synced first
     */
    public static boolean needTable(String tblName)
    {
        // STFTestType must be synced first because sync() fetches its data by that name through
        // the table manager.
        return tblName.equals("STFTestType");
    }

    /**
     * Synchronize STFTest tables.
     *
     * @param masterStmt master list SQL statement
     * @param localStmt local list SQL statement
     * @param stfTestTypeList list of STFTestType sync objects
     *
     * @return array of STFTestSync objects
     *
     * @throws SQLException if there is a database problem
     */
    public static STFTestSync[] sync(Statement masterStmt, Statement localStmt,
                                   LookupSync[] stfTestTypeList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, stfTestTypeList, false, false,
                    false, false);
    }

    /**
     * Synchronize STFTest tables.
     *
     * @param masterStmt master list SQL statement
     * @param localStmt local list SQL statement
     * @param stfTestTypeList list of STFTestType sync objects
     * @param verbose <tt>true</tt> for minor action messages
     *
     * @return array of STFTestSync objects
     *
     * @throws SQLException if there is a database problem
     */
    public static STFTestSync[] sync(Statement masterStmt, Statement localStmt,
                                   LookupSync[] stfTestTypeList,
                                   boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, stfTestTypeList, verbose, false,
                    false, false);
    }

    /**
     * Synchronize STFTest tables.
     *
     * @param masterStmt master list SQL statement
     * @param localStmt local list SQL statement
     * @param stfTestTypeList list of STFTestType sync objects
     * @param verbose <tt>true</tt> for minor action messages
     * @param extraVerbose <tt>true</tt> for super-verbose messages
     * @param testOnly <tt>true</tt> if DB should not be modified
     * @param masterOnly <tt>true</tt> if local DB should not be modified
     *
     * @return array of STFTestSync objects
     *
     * @throws SQLException if there is a database problem
     */
    public static STFTestSync[] sync(Statement masterStmt, Statement localStmt,
                                   LookupSync[] stfTestTypeList,
                                   boolean verbose, boolean extraVerbose,
                                   boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // The TableManager overload passes null when STFTestType has no data yet; the exception
        // then leaves this table unsynced for a later pass.
        if (stfTestTypeList == null) {
            throw new SQLException("STFTestType list is null");
        }

        // checkList reorders each array in place, so masterGood and localGood follow the sorted
        // order of masterList and localList.
        STFTest[] masterList = STFTest.list(masterStmt);
        boolean[] masterGood = checkList(masterList, true, stfTestTypeList,
                                         verbose);
        if (extraVerbose) {
            describeSyncList(true, "STFTest", masterList.length, masterGood);
        }

        STFTest[] localList = STFTest.list(localStmt);
        boolean[] localGood = checkList(localList, false, stfTestTypeList,
                                        verbose);
        if (extraVerbose) {
            describeSyncList(false, "STFTest", localList.length, localGood);
        }

        // The local checkList call left the type array sorted by local ID, so it is sorted again
        // by master ID before the master lookups.
        SyncComparator syncCmp = new SyncComparator(true);

        syncCmp.sort(stfTestTypeList);
        LookupSync stfTestTypeSync = null;

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        // Marks local entries paired with a master entry, so the second pass copies only unmatched
        // ones to master.
        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // make sure stfTestType tables match
            stfTestTypeSync =
                (LookupSync) findSyncObject(stfTestTypeList, syncCmp,
                                              stfTestTypeSync,
                                              masterList[i].getTypeId(), true);
            if (stfTestTypeSync == null) {
                System.err.println("Couldn't find master stfTestType ID#" +
                                   masterList[i].getTypeId() +
                                   " for " + getDescription(masterList[i],
                                                             null));
                masterGood[i] = false;
                continue;
            }

            // find an identical test version in the local database
            String masterVersion = masterList[i].getVersion();

            boolean found = false;
            for (int j = 0; j < localList.length; j++) {
                if (!masterGood[i]) {
                    break;
                }

                if (!localGood[j]) {
                    continue;
                }

                // A pair needs the local type ID to equal the local side of the master entry's
                // type sync and the versions to match ignoring case; the first such local entry
                // wins.
                if (stfTestTypeSync.getLocalId() == localList[j].getTypeId() &&
                    equalsIgnoreCase(masterVersion, localList[j].getVersion()))
                {
                    STFTestSync syncObj = new STFTestSync(masterList[i],
                                                        localList[j],
                                                        stfTestTypeSync);

                    // With masterOnly the local row is neither updated here nor created below, but
                    // unmatched local rows are still copied to master.
                    if (!masterOnly) {
                        syncObj.update(localStmt, localList, verbose, testOnly);
                    }
                    numSynced++;
                    list.add(syncObj);

                    foundLocal[j] = true;
                    found = true;
                    break;
                }
            }

            if (masterGood[i] && !found && !masterOnly) {
                // need to copy master entry to local database
                if (checkCopy(localList, localGood, false,
                              masterList[i], true, stfTestTypeSync,
                              verbose))
                {
                    STFTestSync copyObj = copy(localStmt, masterList[i],
                                             stfTestTypeSync, false,
                                             verbose, testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        syncCmp.setMaster(false);
        syncCmp.sort(stfTestTypeList);
        stfTestTypeSync = null;

        // Only good local entries with no master partner are considered.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // make sure stfTestType tables match
            stfTestTypeSync =
                (LookupSync) findSyncObject(stfTestTypeList, syncCmp,
                                              stfTestTypeSync,
                                              localList[i].getTypeId(),
                                              false);
            // A local entry with an unknown type is skipped but keeps its good flag.
            if (stfTestTypeSync == null) {
                System.err.println("Couldn't find local stfTestType ID#" +
                                   localList[i].getTypeId() +
                                   " for " + getDescription(localList[i], null));
                continue;
            }

            // need to copy local entry to master database
            if (checkCopy(masterList, masterGood, true,
                          localList[i], false, stfTestTypeSync,
                          verbose))
            {
                STFTestSync copyObj = copy(masterStmt, localList[i],
                                         stfTestTypeSync, true,
                                         verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        STFTestSync[] array = new STFTestSync[list.size()];
        list.toArray(array);

        // numSynced counts matched pairs and numCopied counts copies in both directions. The
        // returned array holds both kinds; skipped entries are absent.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize STFTest tables.
     *
     * @param masterStmt master list SQL statement
     * @param localStmt local list SQL statement
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> for minor action messages
     * @param extraVerbose <tt>true</tt> for super-verbose messages
     * @param testOnly <tt>true</tt> if DB should not be modified
     * @param masterOnly <tt>true</tt> if local DB should not be modified
     *
     * @return array of STFTestSync objects
     *
     * @throws SQLException if there is a database problem
     */
    public static STFTestSync[] sync(Statement masterStmt, Statement localStmt,
                                   TableManager tblMgr, boolean verbose,
                                   boolean extraVerbose, boolean testOnly,
                                   boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (LookupSync[]) tblMgr.getData("STFTestType"), verbose,
                    extraVerbose, testOnly, masterOnly);
    }

    /**
     * Update local STFTest object's description.
     *
     * @param lStmt local SQL statement
     * @param list local STFTest list
     * @param verbose <tt>true</tt> if action messages should be printed
     * @param testOnly <tt>true</tt> if the database should not be changed
     *
     * @throws SQLException if there is a database problem
     */
    private void update(Statement lStmt, STFTest[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // Only the description flows from master to local, compared ignoring case, so a difference
        // in case alone is not written.
        if (!equalsIgnoreCase(local.getDescription(),
                              master.getDescription()))
        {
            local.update(lStmt, master.getDescription(), testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, stfTestType));
            }
        }
    }

    /**
     * Get string representation.
     *
     * @return STFTestSync[master, local, stfTestType]
     */
    public String toString()
    {
        return "STFTestSync[master=" + master + ",local=" + local +
            ",stfTestType=" + stfTestType + "]";
    }
}
