package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Describe synchronization between master and local full Stf Test/Parameter
 * relationship objects.
 */
public final class STFTestParamSync
    extends GenericSync

{
    /**
     * Used only in the summary line printed at the end of the main sync method.
     */
    private static final String TABLE_NAME = "STFTestParameter";

    /** master Stf Test/Parameter relation object */
    private STFTestParameter master;
    /** local Stf Test/Parameter relation object */
    private STFTestParameter local;
    /** Stf Test objects in this relationship */
    private STFTestSync stfTest;
    /** Stf Parameter objects in this relationship */
    private STFParamSync stfParam;

    /**
     * Stf Test/Stf Parameter object matching constructor.
     *
     * @param master master Stf Test/Stf Parameter object
     * @param local local Stf Test/Stf Parameter object
     * @param stfTest Stf Test synchronization object
     * @param stfParam Stf Parameter synchronization object
     */
    private STFTestParamSync(STFTestParameter master, STFTestParameter local,
                             STFTestSync stfTest, STFParamSync stfParam)
    {
        // Either side may hold a newly copied row; copy() decides which argument receives it.
        this.master = master;
        this.local = local;
        this.stfTest = stfTest;
        this.stfParam = stfParam;
    }

    /**
     * Check Stf Test/Stf Parameter object across the entire array of objects
     * to ensure it's OK to copy the object.
     *
     * @param list array of objects
     * @param isGood array indicating which objects are "good"
     * @param listMaster - if true, object is from the master database
     * @param obj Stf Test/Stf Parameter which will be copied
     * @param objMaster if true, object will be copied to the master database
     * @param stf Stf Test synchronization object
     * @param stfParam Stf Parameter synchronization object
     * @param verbose if true, explain decisions
     *
     * @return <tt>true</tt> if the copy is allowed
     */
    private static boolean checkCopy(STFTestParameter[] list, boolean[] isGood,
                                     boolean listMaster,
                                     STFTestParameter obj,
                                     boolean objMaster,
                                     STFTestSync stf,
                                     STFParamSync stfParam,
                                     boolean verbose)
    {
        // Starts permissive, so an empty target list, or one with no good entries, always allows
        // the copy.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            // Entries rejected by checkList are ignored, so a dangling or duplicate link never
            // blocks a copy.
            if (!isGood[i]) {
                continue;
            }

            // The first overlap settles the answer. A copy is refused if any good entry already
            // links the same test and parameter as obj, which stops a second identical link from
            // being inserted.
            if (isOverlap(list[i], listMaster, obj, objMaster, stf, stfParam,
                          verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check Stf Test/Stf Parameter objects to ensure that all Stf Test and Stf
     * Parameter links are OK and
     * that any duplicate objects are tagged as "bad".
     *
     * @param list array of objects to check
     * @param isMaster - if true, objects are from the master database
     * @param stfTestList array of Stf Test synchronization objects
     * @param stfParamList array of Stf Parameter synchronization objects
     * @param verbose if true, explain decisions
     *
     * @return array indicating which Stf Test/Stf Parameter objects are "good"
     */
    private static boolean[] checkList(STFTestParameter[] list,
                                       boolean isMaster,
                                       STFTestSync[] stfTestList,
                                       STFParamSync[] stfParamList,
                                       boolean verbose)
    {
        // create array of 'good' Stf Test/Stf Parameter objects
        boolean[] isGood = new boolean[list.length];
        // Every entry starts good. Only a missing test, a missing parameter or a duplicate clears
        // its flag.
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Both sync lists are sorted for the side being checked, because findSyncObject is given
        // this same comparator to look up that side's IDs.
        SyncComparator syncCmp = new SyncComparator(isMaster);

        // sort Stf Test and Stf Parameter synchronization objects
        syncCmp.sort(stfTestList);
        syncCmp.sort(stfParamList);

        STFTestParamSyncCmp dataCmp = new STFTestParamSyncCmp(isMaster);
        // Sorts the caller's array in place, so the returned flags are indexed by the sorted
        // order. sync relies on this when it reads masterList and localList together with their
        // flag arrays.
        Arrays.sort(list, dataCmp);

        // The previous match is kept across iterations and handed back to findSyncObject with each
        // lookup.
        STFTestSync stfTestSync = null;
        STFParamSync stfParamSync = null;
        for (int i = 0; i < list.length; i++) {
            // Entries already flagged as duplicates of an earlier entry are skipped entirely,
            // including their own lookups.
            if (!isGood[i]) {
                continue;
            }

            // verify that Stf Test object exists
            stfTestSync = (STFTestSync)
                findSyncObject(stfTestList, syncCmp, stfTestSync,
                               list[i].getTestId(), isMaster);
            if (stfTestSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") + " stfTest"
                                   + " ID#" + list[i].getTestId() + " for " +
                                   getDescription(list[i]));
                isGood[i] = false;
                continue;
            }

            // verify that Stf Parameter object exists
            stfParamSync = (STFParamSync)
                findSyncObject(stfParamList, syncCmp, stfParamSync,
                               list[i].getParameterId(), isMaster);
            if (stfParamSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " stfParam ID#" + list[i].getParameterId() +
                                   " for " + getDescription(list[i]));
                isGood[i] = false;
                continue;
            }

            // check for duplicates
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " STF test/parameter link " +
                                           list[j] + " overlaps " + srcStr +
                                           " " + list[i]);
                    }
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy a full Stf Test/Stf Parameter object to the opposite database,
     * returning the copied object.
     *
     * @param stmt database Statement used for updates
     * @param oldObj full Stf Test/Stf Parameter object to be copied
     * @param stfTestSync Stf Test synchronization object
     * @param stfParamSync Stf Parameter synchronization object
     * @param isMasterStmt if true, <tt>stmt</tt> is the master database
     * @param verbose if true, explain copy action
     * @param testOnly if true, Statement updates are not done
     *
     * @return synchronization object representing the copied object
     *
     * @throws SQLException if a database access error occurs
     */
    private static STFTestParamSync copy(Statement stmt,
                                         STFTestParameter oldObj,
                                         STFTestSync stfTestSync,
                                         STFParamSync stfParamSync,
                                         boolean isMasterStmt,
                                         boolean verbose,
                                         boolean testOnly)
        throws SQLException
    {
        // The new link must refer to rows in the target database, so its test and parameter IDs
        // are taken from the side of the sync objects that matches stmt.
        STFTestParameter newObj =
            oldObj.copy(stmt, (isMasterStmt ? stfTestSync.getMasterId() :
                               stfTestSync.getLocalId()),
                        (isMasterStmt ? stfParamSync.getMasterId() :
                         stfParamSync.getLocalId()), testOnly);
        if (verbose) {
            System.err.println("Added " + getDescription(newObj) + " to " +
                               (isMasterStmt ? "master" : "local") + " database");
        }

        STFTestParamSync syncObj;
        // The new row always goes on the side that stmt writes to, and the source row on the other
        // side, so the pair keeps its master/local orientation.
        if (isMasterStmt) {
            syncObj = new STFTestParamSync(newObj, oldObj, stfTestSync,
                                           stfParamSync);
        } else {
            syncObj = new STFTestParamSync(oldObj, newObj, stfTestSync,
                                           stfParamSync);
        }

        return syncObj;
    }

    /**
     * Get the descriptive name for the master Stf Test/Stf Parameter object.
     *
     * @return object name
     */
    String getDescription()
    {
        return getDescription(master);
    }

    /**
     * Get the descriptive name for this Stf Test/Stf Parameter object.
     *
     * @return object name
     */
    static String getDescription(STFTestParameter stfTestParam)
    {
        // For test 12 and parameter 3 this gives "STF test#12/parameter#3 link".
        return "STF test#" + stfTestParam.getTestId() + "/parameter#" +
            stfTestParam.getParameterId() + " link";
    }

    /**
     * Get the local full Stf Test/Stf Parameter object.
     *
     * @return local full Stf Test/Stf Parameter object
     */
    public STFTestParameter getLocal()
    {
        return local;
    }

    /**
     * Get the Stf Test object ID for the local database.
     *
     * @return Stf Test object ID
     */
    public int getLocalTestId()
    {
        return local.getTestId();
    }

    /**
     * Get the Stf Test/Stf Parameter object ID for the local database.
     *
     * @return Stf Test/Stf Parameter object ID
     */
    public int getLocalId()
    {
        return local.getTestId();
    }

    /**
     * Get the Stf Parameter object ID for the local database.
     *
     * @return Stf Parameter object ID
     */
    public int getLocalParamId()
    {
        return local.getParameterId();
    }

    /**
     * Get the master full Stf Test/Stf Parameter object.
     *
     * @return master full Stf Test/Stf Parameter object
     */
    public STFTestParameter getMaster()
    {
        return master;
    }

    /**
     * Get the Stf Test object ID for the master database.
     *
     * @return Stf Test object ID
     */
    public int getMasterTestId()
    {
        return master.getTestId();
    }

    /**
     * Get the Stf Test/Stf Parameter object ID for the master database.
     *
     * @return Stf Test/Stf Parameter object ID
     */
    public int getMasterId()
    {
        return master.getTestId();
    }

    /**
     * Get the Stf Parameter object ID for the master database.
     *
     * @return Stf Parameter object ID
     */
    public int getMasterParamId()
    {
        return master.getParameterId();
    }

    /**
     * Do new and old objects have any overlapping IDs?
     *
     * @param newObj new Stf Test/Parameter object to be checked
     * @param newMaster if true, <tt>newObj</tt> is from the master database
     * @param oldObj old Stf Test/Parameter object to check against
     * @param oldMaster if true, <tt>oldObj</tt> is from the master database
     * @param oldStfTest Stf Test synchronization object
     * @param oldStfParam Stf Parameter synchronization object
     * @param verbose if true, explain decisions
     *
     * @return <tt>true</tt> if objects have overlapping IDs
     */
    private static boolean isOverlap(STFTestParameter newObj, boolean newMaster,
                                     STFTestParameter oldObj, boolean oldMaster,
                                     STFTestSync oldStfTest,
                                     STFParamSync oldStfParam,
                                     boolean verbose)
    {
        // All four checks must hold, so a match on the test alone or on the parameter alone is not
        // an overlap. The flags cross over: oldObj's IDs are checked with newMaster, and newObj's
        // IDs with oldMaster.
        if ((equalsId(oldObj.getTestId(), oldStfTest, newMaster) &&
             equalsId(newObj.getTestId(), oldStfTest, oldMaster)) &&
            (equalsId(oldObj.getParameterId(), oldStfParam, newMaster) &&
             equalsId(newObj.getParameterId(), oldStfParam, oldMaster)))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " STF test#" + newObj.getTestId() +
                                   "/parameter#" + newObj.getParameterId() +
                                   " matches " + oldSrc + " STF test#" +
                                   oldObj.getTestId() + "/parameter#" +
                                   oldObj.getParameterId());
            }

            return true;
        }

        return false;
    }

    /**
     * Does this object depend on the specified table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> for the STFTest and STFParameter tables
     */
    public static boolean needTable(String tblName)
    {
        // Links refer to rows in both of these tables, and sync reads their synchronization data
        // from the table manager under these same names.
        return (tblName.equals("STFTest") ||
                tblName.equals("STFParameter"));
    }

    /**
     * Synchronize local and master full Stf Test/Stf Parameter objects.
     *
     * @param masterStmt SQL statement used to modify the master database
     * @param localStmt SQL statement used to modify the local database
     * @param stfTestList array of Stf Test objects to be synchronized
     * @param stfParamList array of Stf Parameter objects to be synchronized
     *
     * @return array of Stf Test/Stf Parameter synchronization objects
     *
     * @throws SQLException if a database access error occurs
     */
    public static STFTestParamSync[] sync(Statement masterStmt,
                                          Statement localStmt,
                                          STFTestSync[] stfTestList,
                                          STFParamSync[] stfParamList)
        throws SQLException
    {
        // Defaults are quiet output, real updates, and copying in both directions.
        return sync(masterStmt, localStmt, stfTestList, stfParamList, false,
                    false, false, false);
    }

    /**
     * Synchronize local and master full Stf Test/Stf Parameter objects.
     *
     * @param masterStmt SQL statement used to modify the master database
     * @param localStmt SQL statement used to modify the local database
     * @param stfTestList array of Stf Test objects to be synchronized
     * @param stfParamList array of Stf Parameter objects to be synchronized
     * @param verbose if true, explain decisions
     *
     * @return array of Stf Test/Stf Parameter synchronization objects
     *
     * @throws SQLException if a database access error occurs
     */
    public static STFTestParamSync[] sync(Statement masterStmt,
                                          Statement localStmt,
                                          STFTestSync[] stfTestList,
                                          STFParamSync[] stfParamList,
                                          boolean verbose)
        throws SQLException
    {
        // Same defaults as above, except that verbose is chosen by the caller.
        return sync(masterStmt, localStmt, stfTestList, stfParamList, verbose,
                    false, false, false);
    }

    /**
     * Synchronize local and master full Stf Test/Stf Parameter objects.
     *
     * @param masterStmt SQL statement used to modify the master database
     * @param localStmt SQL statement used to modify the local database
     * @param stfTestList array of Stf Test objects to be synchronized
     * @param stfParamList array of Stf Parameter objects to be synchronized
     * @param verbose if true, explain decisions
     * @param extraVerbose if true, give many additional details
     * @param testOnly if true, Statement updates are not done
     * @param masterOnly if <tt>true</tt>, only copy objects found in the
     *                   master database
     *
     * @return array of Stf Test/Stf Parameter synchronization objects
     *
     * @throws SQLException if a database access error occurs
     */
    public static STFTestParamSync[] sync(Statement masterStmt,
                                          Statement localStmt,
                                          STFTestSync[] stfTestList,
                                          STFParamSync[] stfParamList,
                                          boolean verbose, boolean extraVerbose,
                                          boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // A null list is reported as SQLException, so callers see it through the same exception as
        // a database error.
        if (stfTestList == null) {
            throw new SQLException("STFTest list is null");
        } else if (stfParamList == null) {
            throw new SQLException("STFParameter list is null");
        }

        // confirm that master objects are OK
        STFTestParameter[] masterList = STFTestParameter.list(masterStmt);
        // checkList also sorts masterList in place, and masterGood follows that sorted order.
        boolean[] masterGood =
            checkList(masterList, true, stfTestList, stfParamList, verbose);
        if (extraVerbose) {
            describeSyncList(true, "STFTestParameter", masterList.length,
                             masterGood);
        }

        // confirm that local objects are OK
        STFTestParameter[] localList = STFTestParameter.list(localStmt);
        // Same for localList. This call also leaves both sync lists sorted for local-ID lookups.
        boolean[] localGood =
            checkList(localList, false, stfTestList, stfParamList, verbose);
        if (extraVerbose) {
            describeSyncList(false, "STFTestParameter", localList.length,
                             localGood);
        }

        SyncComparator syncCmp = new SyncComparator(true);

        // sort Stf Test and Stf Parameter synchronization objects
        syncCmp.sort(stfTestList);
        syncCmp.sort(stfParamList);

        STFTestSync stfTestSync = null;
        STFParamSync stfParamSync = null;

        ArrayList list = new ArrayList();

        int numSynced=0;
        int numCopied=0;

        // local entries which have corresponding master entries
        boolean[] foundLocal = new boolean[localList.length];

        // loop over the master list
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // verify that associated Stf Test object exists
            stfTestSync = (STFTestSync)
                findSyncObject(stfTestList, syncCmp, stfTestSync,
                               masterList[i].getTestId(), true);
            // A failed lookup here also clears masterGood, so the entry is ignored when local
            // objects are later checked against the master list.
            if (stfTestSync == null) {
                System.err.println("Couldn't find master stfTest ID#" +
                                   masterList[i].getTestId() + " for " +
                                   getDescription(masterList[i]));
                masterGood[i] = false;
                continue;
            }

            // verify that associated Stf Parameter object exists
            stfParamSync = (STFParamSync)
                findSyncObject(stfParamList, syncCmp, stfParamSync,
                               masterList[i].getParameterId(), true);
            if (stfParamSync == null) {
                System.err.println("Couldn't find master stfParam ID#" +
                                   masterList[i].getParameterId() +
                                   " for " + getDescription(masterList[i]));
                masterGood[i] = false;
                continue;
            }

            // loop over the local list looking for a matching object
            boolean found = false;
            // Matching uses local IDs. The master link's test and parameter are translated through
            // the sync objects and compared with each local row, and only the first good match is
            // paired.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j] ||
                    stfTestSync.getLocalId() != localList[j].getTestId() ||
                    stfParamSync.getLocalId() != localList[j].getParameterId())
                {
                    continue;
                }

                STFTestParamSync syncObj =
                    new STFTestParamSync(masterList[i], localList[j], stfTestSync,
                                         stfParamSync);
                // With masterOnly, matched pairs are still counted and returned but are not
                // updated.
                if (!masterOnly) {
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }
                numSynced++;
                list.add(syncObj);

                // remember that we found this object
                foundLocal[j] = true;

                found = true;
                break;
            }

            // the master object isn't in the local list, copy it to the local side
            if (masterGood[i] && !found && !masterOnly) {
                // Refused when a good local link already uses the same translated test and
                // parameter IDs.
                if (checkCopy(localList, localGood, false, masterList[i], true,
                              stfTestSync, stfParamSync, verbose))
                {
                    // isMasterStmt is false, so the copy uses local IDs, and the result pairs the
                    // master source with the new local row.
                    STFTestParamSync copyObj =
                        copy(localStmt, masterList[i], stfTestSync,
                             stfParamSync, false, verbose, testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // From here on, sync-object lookups use local IDs.
        syncCmp.setMaster(false);
        syncCmp.sort(stfTestList);
        syncCmp.sort(stfParamList);

        // try to copy any local objects to the master side
        for (int i = 0; i < foundLocal.length; i++) {
            // Rejected local entries are never copied. Unlike the master loop, a failed lookup
            // below leaves localGood unchanged.
            if (!localGood[i]) {
                continue;
            } else if (foundLocal[i]) {
                // this local object is already in the master database
                continue;
            }

            // verify that associated Stf Test object exists
            stfTestSync = (STFTestSync)
                findSyncObject(stfTestList, syncCmp, stfTestSync,
                               localList[i].getTestId(), false);
            if (stfTestSync == null) {
                System.err.println("Couldn't find local stfTest ID#" +
                                   localList[i].getTestId() + " for " +
                                   getDescription(localList[i]));
                continue;
            }

            // verify that associated Stf Parameter object exists
            stfParamSync = (STFParamSync)
                findSyncObject(stfParamList, syncCmp, stfParamSync,
                               localList[i].getParameterId(), false);
            if (stfParamSync == null) {
                System.err.println("Couldn't find local stfParam ID#" +
                                   localList[i].getParameterId() +
                                   " for " + getDescription(localList[i]));
                continue;
            }

            // Checked against masterGood as the master loop left it, so master entries cleared
            // there no longer block this copy.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          stfTestSync, stfParamSync, verbose))
            {
                // copy this object to master
                STFTestParamSync copyObj =
                    copy(masterStmt, localList[i], stfTestSync, stfParamSync,
                         true, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // The result follows master-list order, holding matches and copies to local, and then the
        // local objects copied to master.
        STFTestParamSync[] array = new STFTestParamSync[list.size()];
        list.toArray(array);

        // Always printed, whatever verbose is set to. The copy count includes every copy made,
        // even when testOnly is set.
        System.err.println("-- " + TABLE_NAME + ": Synced "+numSynced+" rows, copied "+numCopied+" rows");

        return array;
    }

    /**
     * Synchronize local and master full Stf Test/Stf Parameter objects.
     *
     * @param masterStmt SQL statement used to modify the master database
     * @param localStmt SQL statement used to modify the local database
     * @param tblMgr table manager
     * @param verbose if true, explain decisions
     * @param extraVerbose if true, give many additional details
     * @param testOnly if true, Statement updates are not done
     * @param masterOnly if <tt>true</tt>, only copy objects found in the master
     *                   database
     *
     * @return array of Stf Test/Stf Parameter synchronization objects
     *
     * @throws SQLException if a database access error occurs
     */
    public static STFTestParamSync[] sync(Statement masterStmt,
                                          Statement localStmt,
                                          TableManager tblMgr, boolean verbose,
                                          boolean extraVerbose, boolean testOnly,
                                          boolean masterOnly)
        throws SQLException
    {
        // The casts assume the manager stores these tables as STFTestSync[] and STFParamSync[].
        // Any other array type throws ClassCastException.
        return sync(masterStmt, localStmt,
                    (STFTestSync[]) tblMgr.getData("STFTest"),
                    (STFParamSync[]) tblMgr.getData("STFParameter"),
                    verbose, extraVerbose, testOnly, masterOnly);
    }

    /**
     * This method does nothing because a relationship has no data to update.
     */
    private void update(Statement lStmt, STFTestParameter[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
    }

    /**
     * Generate single-line description of this object.
     *
     * @return description
     */
    public String toString()
    {
        return "STFTestParamSync[master=" + master + ",local=" + local +
            ",stfTest=" + stfTest + ",stfParam=" + stfParam + "]";
    }
}
