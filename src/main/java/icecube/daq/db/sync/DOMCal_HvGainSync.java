package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class tracks the master and local HvGain objects corresponding to
 * the same DOM calibration.
 *
 */
public final class DOMCal_HvGainSync
    extends GenericSync
{
    /**
     * Table name used in the progress summaries.
     */
    private static final String TABLE_NAME = "DOMCal_HvGain";

    // master and local HvGain objects
    private DOMCal_HvGain master;
    /**
     * master and local hold the same fit as stored in each database; either one may be a freshly
     * copied row.
     */
    private DOMCal_HvGain local;

    // DOMCalibration object associated with these HvGain objects
    private DOMCalSync domcal;

    /**
     * Create this object
     */
    private DOMCal_HvGainSync(DOMCal_HvGain master, DOMCal_HvGain local,
                              DOMCalSync domcal)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
    }

    /**
     * Check to see if any items in the list will be overlapped
     * by copying the specified object.
     *
     * @param list list of objects
     * @param isGood array of flags indicating which list objects are good
     * @param listMaster <tt>true</tt> if list members are from the master DB
     * @param obj object to be copied
     * @param objMaster <tt>true</tt> if obj is a member of the master DB
     * @param domcal associated DOMCalSync object
     * @param verbose if <tt>true</tt> report mismatches
     *
     * @return <tt>false</tt> if we can't safely copy <tt>obj</tt>
     */
    private static boolean checkCopy(DOMCal_HvGain[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_HvGain obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     boolean verbose)
    {
        // One good entry that overlaps obj is enough to refuse the copy. Entries already marked
        // bad are not considered.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (isGood[i] &&
                isOverlap(list[i], listMaster, obj, objMaster, domcal,
                          verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check list for anomalies
     *
     * @param list list of objects to check
     * @param isMaster <tt>true</tt> if list is from master database
     * @param domcalList array of sync objects which connect the domcalLists
     *                   from master and local DB
     * @param verbose if <tt>true</tt> report mismatches
     *
     * @return array of flags for 'good' objects
     */
    private static boolean[]
        checkList(DOMCal_HvGain[] list, boolean isMaster,
                  DOMCalSync[] domcalList, boolean verbose)
    {
        // All entries start good. The loop below clears entries that have no matching
        // DOMCalibration or that share a DOMCalibration ID with an earlier entry.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // sort array so parent DOMCalibration are in ID order
        SyncComparator syncCmp = new SyncComparator(isMaster);
        // domcalList is re-sorted in place, so after this call its order depends on isMaster.
        syncCmp.sort(domcalList);

        // sort list by database ID from newest to oldest
        DOMCal_HvGainSyncCmp dataCmp = new DOMCal_HvGainSyncCmp(isMaster);
        // The comparator orders by DOMCalibration ID, highest first, so entries with the same
        // parent sit together and only the first of them in sorted order is kept.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // make sure associated DOMCalibration is synced
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            list[i].getId(), isMaster);
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" + list[i].getId() +
                                   " for " +
				   getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // An equal comparison means the same DOMCalibration ID. Each later duplicate is marked
            // bad and is skipped when i reaches it.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " HV to gain fit #" +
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
     * Copy a HV to gain fit from one database to another.
     *
     * @param stmt SQL statement
     * @param oldObj object to be copied
     * @param domcalSync master/local DOMCalibration which matches this object
     * @param isMasterStmt <tt>true</tt> if <tt>stmt</tt> uses the master db
     * @param verbose if <tt>true</tt> report mismatches
     * @param testOnly <tt>true</tt> if this is a test run
     *
     * @return a new DOMCal_HvGainSync object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_HvGainSync copy(Statement stmt,
                                          DOMCal_HvGain oldObj,
                                          DOMCalSync domcalSync,
                                          boolean isMasterStmt,
                                          boolean verbose,
                                          boolean testOnly)
        throws SQLException
    {
        DOMCalibration domcal;
        // The new row must reference the DOMCalibration on the side being written, so the parent
        // is picked by which database stmt addresses.
        if (isMasterStmt) {
            domcal = domcalSync.getMaster();
        } else {
            domcal = domcalSync.getLocal();
        }

        // copy object
        DOMCal_HvGain newObj = oldObj.copy(stmt, domcal, testOnly);

        if (verbose) {
            String sourceStr;
            // The source ID is reported only when the copied row's ID differs, which happens when
            // the parent DOMCalibration is numbered differently in the two databases.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }

            System.err.println("Added " + getDescription(newObj, domcalSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        // create sync object for copied domcal
        DOMCal_HvGainSync syncObj;
        // The sync object always holds the master-side row first. A row written to master becomes
        // master, and its source becomes local.
        if (isMasterStmt) {
            // add master-only domcal entry
            syncObj = new DOMCal_HvGainSync(newObj, oldObj, domcalSync);
        } else {
            syncObj = new DOMCal_HvGainSync(oldObj, newObj, domcalSync);
        }

        return syncObj;
    }

    /**
     * Return a table description
     *
     * @return description
     */
    String getDescription()
    {
	return getDescription(master, domcal);
    }

    /**
     * Return a table description
     *
     * @param obj HV to gain fit
     * @param domcal associated DOMCalSync object
     *
     * @return description
     */
    static String getDescription(DOMCal_HvGain obj, DOMCalSync domcal)
    {
	// domcal may be null; string concatenation then prints "null" for it.
	return obj.toString() + " " + domcal;
    }

    /**
     * Get the local object
     *
     * @return local object
     */
    public DOMCal_HvGain getLocal()
    {
        return local;
    }

    /**
     * Get ID of the local object
     *
     * @return local object ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get the master object
     *
     * @return master object
     */
    public DOMCal_HvGain getMaster()
    {
        return master;
    }

    /**
     * Get ID of the master object
     *
     * @return master object ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Check to see if the oldObj will be overlapped by newObj.
     * This should only triggered if we've seen 'equivalent but not identical'
     * HV to gain fits.
     *
     * @param newObj newly added HV to gain fit
     * @param newMaster <tt>true</tt> if newObj is from the master database
     * @param oldObj already existing HV to gain fit
     * @param oldMaster <tt>true</tt> if oldObj is from the master database
     * @param oldDomcal DOMCalibration object associated with newObj and oldObj
     * @param verbose if <tt>true</tt> report mismatches
     *
     * @return <tt>true</tt> if the new object is an equivalent to the old one
     */
    private static boolean isOverlap(DOMCal_HvGain newObj, boolean newMaster,
                                     DOMCal_HvGain oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal, boolean verbose)
    {
        // Both objects must pass equalsId against the same DOMCalibration, each on its own side.
        // Copying in that case would give that parent a second fit.
        if (equalsId(oldObj.getId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getId(), oldDomcal, newMaster))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " HV to gain fit #" +
				   newObj.getId() + " overlaps " + oldSrc +
				   " #" + oldObj.getId());
            }

            return true;
        }

        return false;
    }

    /**
     * Does this table require a matching DOMCalibration table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if there is a matching DOMCalibration
     */
    public static boolean needTable(String tblName)
    {
	// Only the DOMCalibration table has to be available before this one is synced.
	return tblName.equals("DOMCalibration");
    }

    /**
     * Sync local and master DOMCal_HvGain tables.
     *
     * @param masterStmt SQL statement to the master database
     * @param localStmt SQL statement to the local database
     * @param domcalList array of sync objects which connect the domcalLists
     *                   from master and local DB
     *
     * @return array of DOMCal_HvGain objects which could be synced
     *
     * @throws SQLException if the operation failed
     */
    public static DOMCal_HvGainSync[] sync(Statement masterStmt,
                                           Statement localStmt,
                                           DOMCalSync[] domcalList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, false, false, false, false,
                    false);
    }

    /**
     * Sync local and master DOMCal_HvGain tables.
     *
     * @param masterStmt SQL statement to the master database
     * @param localStmt SQL statement to the local database
     * @param domcalList array of sync objects which connect the domcalLists
     *                   from master and local DB
     * @param verbose if <tt>true</tt> report mismatches
     * @param extraVerbose if <tt>true</tt> print lots of diagnostics
     * @param testOnly if <tt>true</tt> this is a test run
     * @param masterOnly if <tt>true</tt> only copy <tt>master</tt> values to
     *                   <tt>local</tt> (no updates)
     *
     * @return array of DOMCal_HvGain objects which could be synced
     *
     * @throws SQLException if the operation failed
     */
    public static DOMCal_HvGainSync[] sync(Statement masterStmt,
                                           Statement localStmt,
                                           DOMCalSync[] domcalList,
                                           boolean verbose,
                                           boolean extraVerbose,
                                           boolean testOnly,
                                           boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
		    testOnly, false, masterOnly);
    }

    /**
     * Sync local and master DOMCal_HvGain tables.

     * @param masterStmt SQL statement to the master database
     * @param localStmt SQL statement to the local database
     * @param domcalList array of sync objects which connect the domcalLists
     *                   from master and local DB
     * @param verbose if <tt>true</tt> report mismatches
     * @param extraVerbose if <tt>true</tt> print lots of diagnostics
     * @param testOnly if <tt>true</tt> this is a test run
     * @param fullSync if <tt>true</tt> compare all values,
     *                 not just new ones
     * @param masterOnly if <tt>true</tt> only copy <tt>master</tt> values to
     *                   <tt>local</tt> (no updates)
     *
     * @return array of DOMCal_HvGain objects which could be synced
     *
     * @throws SQLException if the operation failed
     */
    public static DOMCal_HvGainSync[] sync(Statement masterStmt,
                                           Statement localStmt,
                                           DOMCalSync[] domcalList,
                                           boolean verbose,
                                           boolean extraVerbose,
                                           boolean testOnly,
                                           boolean fullSync,
					   boolean masterOnly)
        throws SQLException
    {
        // Every row is matched through domcalList, so a null list is rejected before any query
        // runs.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        DOMCal_HvGain[] masterList;
        // A full sync reads both whole tables. Otherwise only rows whose parent DOMCalibration is
        // flagged new are read.
        if (fullSync) {
            masterList = DOMCal_HvGain.list(masterStmt);
        } else {
            masterList = DOMCal_HvGain.listNew(masterStmt, domcalList, true);
        }
        boolean[] masterGood = checkList(masterList, true, domcalList,
                                         verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        DOMCal_HvGain[] localList;
        if (fullSync) {
            localList = DOMCal_HvGain.list(localStmt);
        } else {
            localList = DOMCal_HvGain.listNew(localStmt, domcalList, false);
        }
        boolean[] localGood = checkList(localList, false, domcalList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // sort array so parent DOMCalibration are in master ID order
        SyncComparator syncCmp = new SyncComparator(true);
        // The local checkList call left domcalList in local ID order. The master pass below looks
        // up parents by master ID, so the list is re-sorted first.
        syncCmp.sort(domcalList);

        // make sure we have a parent DOMCalibration for each master HV to gain fit
        DOMCalSync domcalSync = null;
        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;
        // foundLocal records local rows paired with a master row, so the second pass does not copy
        // them back to the master.
        boolean[] foundLocal = new boolean[localList.length];
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // make sure associated DOMCalibration is synced
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            masterList[i].getId(), true);
            // A master row whose parent cannot be matched is dropped from this sync.
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
				   masterList[i].getId() + " for " +
				   getDescription(masterList[i], null));
                masterGood[i] = false;
                continue;
            }

            boolean found = false;
            // Local rows are matched by the parent's local ID. checkList leaves at most one good
            // local row per parent, so the first match is the only one.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j] ||
                    domcalSync.getLocalId() != localList[j].getId())
                {
                    continue;
                }

                DOMCal_HvGainSync syncObj =
                    new DOMCal_HvGainSync(masterList[i], localList[j],
                                          domcalSync);
                // With masterOnly set, the pair is recorded but the local values are left
                // unchanged.
                if (!masterOnly) {
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }
                numSynced++;

                list.add(syncObj);
                foundLocal[j] = true;
                found = true;
                break;
            }

            if (!masterGood[i] || found) {
                continue;
            }

            // A master row with no local partner is copied to the local database. This is skipped
            // when masterOnly is set or a good local row already overlaps it.
            if (!masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          domcalSync, verbose))
            {
                // mark this object for copying to the local DB
                DOMCal_HvGainSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, false, verbose,
			 testOnly);

                list.add(copyObj);
                numCopied++;
            }
        }

        // mark new local objects for copying to the master DB
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        // Only good local rows left unpaired by the master pass are considered. syncCmp now works
        // on local IDs.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // make sure associated DOMCalibration is synced
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            localList[i].getId(), false);
            // Unlike the master pass, this does not clear localGood; the row is only skipped.
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
				   localList[i].getId() + " for " +
				   getDescription(localList[i], null));
                continue;
            }

            // A local-only row is copied to the master unless a good master row overlaps it. This
            // pass runs whether or not masterOnly is set.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          domcalSync, verbose))
            {
                // mark this object for copying to the master DB
                DOMCal_HvGainSync copyObj =
                    copy(masterStmt, localList[i], domcalSync, true, verbose,
			 testOnly);

                list.add(copyObj);
                numCopied++;
            }
        }

        DOMCal_HvGainSync[] array = new DOMCal_HvGainSync[list.size()];
        list.toArray(array);

        // The summary is printed even in a test run, where copies and updates were only printed.
        System.err.println("-- " + TABLE_NAME  + ": Synced " + numSynced +
			   " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Sync local and master DOMCal_HvGain tables.
     *
     * @param masterStmt SQL statement to the master database
     * @param localStmt SQL statement to the local database
     * @param tblMgr table manager
     * @param verbose if <tt>true</tt> report mismatches
     * @param extraVerbose if <tt>true</tt> print lots of diagnostics
     * @param testOnly if <tt>true</tt> this is a test run
     * @param masterOnly if <tt>true</tt> only copy <tt>master</tt> values to
     *                   <tt>local</tt> (no updates)
     *
     * @return array of DOMCal_HvGain objects which could be synced
     *
     * @throws SQLException if the operation failed
     */
    public static DOMCal_HvGainSync[] sync(Statement masterStmt, Statement localStmt,
                                        TableManager tblMgr, boolean verbose,
                                        boolean extraVerbose, boolean testOnly,
                                        boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Sync local and master DOMCal_HvGain tables.
     *
     * @param masterStmt SQL statement to the master database
     * @param localStmt SQL statement to the local database
     * @param tblMgr table manager
     * @param verbose if <tt>true</tt> report mismatches
     * @param extraVerbose if <tt>true</tt> print lots of diagnostics
     * @param testOnly if <tt>true</tt> this is a test run
     * @param fullSync if <tt>true</tt> compare all values,
     *                 not just new ones
     * @param masterOnly if <tt>true</tt> only copy <tt>master</tt> values to
     *                   <tt>local</tt> (no updates)
     *
     * @return array of DOMCal_HvGain objects which could be synced
     *
     * @throws SQLException if the operation failed
     */
    public static DOMCal_HvGainSync[] sync(Statement masterStmt, Statement localStmt,
                                        TableManager tblMgr, boolean verbose,
                                        boolean extraVerbose, boolean testOnly,
                                           boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    verbose, extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Update local table values to match the master DOMCal_HvGain.
     *
     * @param lStmt local SQL statement
     * @param list array of local DOMCal_HvGain objects
     * @param verbose if <tt>true</tt> report update
     * @param testOnly if <tt>true</tt> this is a test run
     *
     * @throws SQLException if this command fails for any reason
     */
    private void update(Statement lStmt, DOMCal_HvGain[] list,
			boolean verbose, boolean testOnly)
        throws SQLException
    {
        // The values are compared with equalsDouble at 9 instead of ==. A write happens only when
        // at least one of the three differs, so matching rows cost no SQL.
        if (!equalsDouble(master.getSlope(), local.getSlope(), 9) ||
            !equalsDouble(master.getIntercept(), local.getIntercept(), 9) ||
            !equalsDouble(master.getRegression(), local.getRegression(), 9))
        {
            local.update(lStmt, master.getSlope(), master.getIntercept(),
			 master.getRegression(), testOnly);

            if (verbose) {
                System.err.println("Updated local " + getDescription(local,
								     domcal));
            }
        }
    }

    /**
     * Return a string describing DOMCal_HvGainSync values.
     *
     * @return string
     */
    public String toString()
    {
        return new StringBuffer()
            .append("DOMCal_HvGainSync[master=").append(master)
            .append(",local=").append(local)
            .append(",domcal=").append(domcal)
            .append("]")
            .toString();
    }
}
