package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keep local and master DOMCal_ChargeParam instances in sync.
 */
public final class DOMCal_ChargeParamSync
    extends GenericSync
{
    private static final String TABLE_NAME = "DOMCal_ChargeParam";

    /**
     * A master row and a local row for the same charge parameter. copy() puts the row it just
     * wrote into the slot for the database it was written to.
     */
    private DOMCal_ChargeParam master;
    private DOMCal_ChargeParam local;

    /**
     * The parent calibration and parameter sync pairs, kept only for getDescription and toString.
     */
    private DOMCalSync domcal;
    private LookupSync dcParam;

    /**
     * Join a master/local pair of DOMCal_ChargeParam objects.
     *
     * @param master master database object
     * @param local local database object
     * @param domcal "parent" DOMCalibration
     * @param dcParam one of the DOMCalibration parameters
     */
    private DOMCal_ChargeParamSync(DOMCal_ChargeParam master,
                                   DOMCal_ChargeParam local,
                                   DOMCalSync domcal, LookupSync dcParam)
    {
        this.master = master;
        this.local  = local;

        this.domcal = domcal;
        this.dcParam = dcParam;
    }

    /**
     * Check if a master/local pair is a potential copy.
     *
     * @param list list of DOMCal_ChargeParam items to check against
     * @param isGood array of booleans which marks which items in
     *               <tt>list</tt> are valid
     * @param listMaster <tt>true</tt> if <tt>list</tt> contains master data
     * @param obj DOMCal_ChargeParam object being checked
     * @param objMaster <tt>true</tt> if <tt>obj</tt> is from the master db
     * @param domcal "parent" DOMCalibration
     * @param dcParam one of the DOMCalibration parameters
     *
     * @return <tt>true</tt> if <tt>obj</tt> is not a duplicate
     */
    private static boolean checkCopy(DOMCal_ChargeParam[] list,
                                     boolean isGood[], boolean listMaster,
                                     DOMCal_ChargeParam obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     LookupSync dcParam, boolean verbose)
    {
        // Entries already marked bad in isGood are skipped. The first good entry that overlaps obj
        // ends the scan with false. An empty list always yields true, so the object gets copied.
        boolean rtnVal = true;

        for (int i =0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            if (isOverlap(list[i], listMaster, obj, objMaster,
                          domcal, dcParam, verbose)) {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check for old DOMCal_ChargeParam objects which will sync to more
     * than one new object.
     *
     * @param list new objects
     * @param isMaster <tt>true</tt> if <tt>list</tt> contains master data
     * @param domcalList raw and reduced calibrations
     * @param dcParamList raw and reduced calibration parameters
     * @param verbose <tt>true</tt> to print warnings about overlapping data
     *
     * @return <tt>true</tt> for each object which is a valid copy
     */
    private static boolean[] checkList(DOMCal_ChargeParam[] list,
                                       boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       LookupSync[] dcParamList,
                                       boolean verbose)
    {
        // assume all objects are good
        boolean[] isGood = new boolean[list.length];
        // Every entry starts valid, and later steps only ever clear flags.
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // sort cached table IDs
        SyncComparator syncCmp = new SyncComparator(isMaster);
        // findSyncObject looks up IDs from the side named by isMaster, so both cached lists are
        // first sorted by that side's IDs.
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);

        // sort reference objects
        DOMCal_ChargeParamSyncCmp dataCmp =
            new DOMCal_ChargeParamSyncCmp(isMaster);
        // This sorts the caller's array in place. The returned flags follow the sorted order, and
        // the caller walks the same array afterward, so the two stay aligned.
        Arrays.sort(list, dataCmp);

        // cache current calibration
        DOMCalSync domcalSync = null;

        // cache current parameter
        LookupSync dcParamSync = null;

        // A row already flagged as a duplicate of an earlier row is skipped before its lookups.
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // find calibration for this object
            domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                     domcalSync,
                                                     list[i].
                                                     getDOMCalibrationId(),
                                                     isMaster);
            // The previous hit is passed back in as a starting hint. A failed lookup disqualifies
            // only this row.
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() + " for " +
                                   getDescription(list[i], null, null));
                isGood[i] = false;
                continue;
            }

            // find table entry for this object
            dcParamSync = (LookupSync) findSyncObject(dcParamList, syncCmp,
                                                      dcParamSync,
                                                      list[i].
                                                      getDOMCal_ParamId(),
                                                      isMaster);
            if (dcParamSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " dcParam ID#" +
                                   list[i].getDOMCal_ParamId() + " for " +
                                   getDescription(list[i], domcalSync, null));
                isGood[i] = false;
                continue;
            }

            // Every later row with the same calibration ID, histogram number and parameter ID is
            // marked bad, so only the first row of each key survives. For example, three rows
            // keyed (12, 0, 4) leave just the first of them good.
            for (int j = i+1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) != 0) {
                    continue;
                }

                if (verbose) {
                    String srcStr = (isMaster ? "Master" : "Local");
                    System.err.println(srcStr +
                                       " charge distribution parameter " +
                                       list[j] + " overlaps " + srcStr +
                                       " " +list[i]);
                }

                isGood[j] = false;
            }
        }

        return isGood;
    }

    /**
     * Copy an individual DOMCal_ChargeParam object to the other database.
     *
     * @param stmt other database connection
     * @param oldObj Object being copied to the other database
     * @param domcalSync "parent" DOMCalibration sync object
     * @param dcParamSync DOMCal parameter sync object
     * @param isMasterStmt <tt>true</tt> if the other database is master
     * @param verbose <tt>true</tt> to give actions for individual objects
     * @param testOnly <tt>true</tt> to just print add commands
     *
     * @return Sync object for the old and new copies
     */
    private static DOMCal_ChargeParamSync copy(Statement stmt,
                                               DOMCal_ChargeParam oldObj,
                                               DOMCalSync domcalSync,
                                               LookupSync dcParamSync,
                                               boolean isMasterStmt,
                                               boolean verbose, boolean
                                               testOnly)
        throws SQLException
    {
        // The new row must refer to the parent calibration and parameter as they exist in the
        // target database, so isMasterStmt picks the side of each sync pair.
        DOMCalibration domcal =
            (isMasterStmt ? domcalSync.getMaster() : domcalSync.getLocal());
        IDNamePair dcParam =
            (isMasterStmt ? dcParamSync.getMaster() : dcParamSync.getLocal());

        DOMCal_ChargeParam newObj = oldObj.copy(stmt, domcal, dcParam,
                                                testOnly);
        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync,
                                                         dcParamSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database");
        }

        // join old and new into a single sync object
        DOMCal_ChargeParamSync syncObj;
        // The freshly written row takes the slot of the database it went to, so getMaster()
        // returns the master-side row either way.
        if (isMasterStmt) {
            syncObj = new DOMCal_ChargeParamSync(newObj, oldObj, domcalSync,
                                                 dcParamSync);
        } else {
            syncObj = new DOMCal_ChargeParamSync(oldObj, newObj, domcalSync,
                                                 dcParamSync);
        }

        return syncObj;
    }

    /**
     * Return description of this sync object.
     *
     * @return description
     */
    String getDescription()
    {
        // The pair is described through its master row.
        return getDescription(master, domcal, dcParam);
    }

    /**
     * Return description of the DOMCal_ChargeParam object.
     *
     * @param obj DOMCal_ChargeParam object
     * @param domcal "parent" DOMCalibration
     * @param dcParam one of the DOMCalibration parameters
     *
     * @return description
     */
    static String getDescription(DOMCal_ChargeParam obj, DOMCalSync domcal,
                                 LookupSync dcParam)
    {
        // Null parents are allowed and print as "null", which the lookup-failure messages rely on.
        // obj itself must not be null.
        return obj.toString() + " " + domcal + " " + dcParam;
    }

    /**
     * Get local object.
     *
     * @return local database object
     */
    public DOMCal_ChargeParam getLocal()
    {
        return local;
    }

    /** Unimplemented */
    public int getLocalId()
    {
        // This always throws an Error, not an SQLException.
        throw new Error("Unimplemented");
    }

    /**
     * Get master object.
     *
     * @return master database object
     */
    public DOMCal_ChargeParam getMaster()
    {
        return master;
    }

    /** Unimplemented */
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Check if these two objects overwrite one another.
     *
     * @param newObj object being copied to the other database
     * @param newMaster <tt>true</tt> if <tt>newObj</tt> is from master db
     * @param oldObj existing object
     * @param oldMaster <tt>true</tt> if <tt>oldObj</tt> is from master db
     * @param oldDomcal "parent" DOMCalibration for <tt>oldObj</tt>
     * @param oldDcParam DOMCal parameter for <tt>oldObj</tt>
     * @param verbose <tt>true</tt> to give actions for individual objects
     *
     * @return <tt>true</tt> if objects overwrite one another
     */
    private static boolean isOverlap(DOMCal_ChargeParam newObj,
                                     boolean newMaster,
                                     DOMCal_ChargeParam oldObj,
                                     boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     LookupSync oldDcParam, boolean verbose)
    {
        // if both domcal_id are the same ...
        if (!equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) ||
            !equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster))
        {
            // Each ID is passed to equalsId with its own master/local flag. This lets a master row
            // and a local row be compared through the same sync pair even though their raw IDs
            // differ.
            return false;
        }

        // if both histogram numbers are the same ...
        if (oldObj.getDcHistoNum() != newObj.getDcHistoNum()) {
            // Histogram numbers are compared as they are, with no ID mapping.
            return false;
        }

        // if both DOM calibration parameters are the same ...
        if (!equalsId(oldObj.getDOMCal_ParamId(), oldDcParam, oldMaster) ||
            !equalsId(newObj.getDOMCal_ParamId(), oldDcParam, newMaster))
        {
            return false;
        }

        if (verbose) {
            String newSrc = (newMaster ? "Master" : "Local");
            String oldSrc = (oldMaster ? "master" : "local");
            System.err.println(newSrc +
                               " charge distribution parameter " +
                               newObj + " overlaps " + oldSrc +
                               " " + oldObj);
        }

        // An overlap requires the calibration, histogram number and parameter to all match.
        return true;
    }

    /**
     * Does this table depend on another table?
     *
     * @param tblName other table name
     *
     * @return <tt>true</tt> if this table depends on <tt>tblName</tt>
     */
    public static boolean needTable(String tblName)
    {
        // This table's rows refer to IDs in both of these tables, so those tables must be synced
        // first.
        return tblName.equals("DOMCalibration") ||
            tblName.equals("DOMCal_Param");
    }

    /**
     * Sync DOMCal_ChargeParam data.
     *
     * @param masterStmt master database connection
     * @param localStmt local database connection
     * @param domcalList cached list of DOMCalibration tables
     * @param dcParamList cached list of DOMCal_Param tables
     *
     * @return array of sync objects
     */
    public static DOMCal_ChargeParamSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList, LookupSync[] dcParamList)
        throws SQLException
    {
        // The defaults are new rows only, no extra output, real writes and both databases updated.
        return sync(masterStmt, localStmt, domcalList, dcParamList, false,
                    false, false, false, false);
    }

    /**
     * Sync DOMCal_ChargeParam data.  If either <tt>domcalList</tt> or
     * <tt>dcParamList</tt> is null, an SQLException is thrown.
     *
     * @param masterStmt master database connection
     * @param localStmt local database connection
     * @param domcalList array which tracks master/local DOMCalibration
     *                   ID pairs
     * @param dcParamList array which tracks master/local DOMCal_Param
     *                    ID pairs
     * @param verbose <tt>true</tt> to give actions for individual objects
     * @param extraVerbose <tt>true</tt> to describe ignored items
     * @param testOnly <tt>true</tt> to just print update/copy commands
     * @param syncAll <tt>true</tt> to sync all DOMCal_ChargeParam items,
     *                <tt>false</tt> to update only modified rows
     * @param masterOnly <tt>true</tt> to leave the local database unchanged
     *
     * @return array of sync objects
     */
    public static DOMCal_ChargeParamSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
        LookupSync[] dcParamList, boolean verbose, boolean extraVerbose, boolean
        testOnly, boolean syncAll, boolean masterOnly)
        throws SQLException
    {
        // These checks run before any query, because listNew and all lookups below need both
        // lists.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        if (dcParamList == null) {
            throw new SQLException("DOMCal_Param list is null");
        }

        // get master data
        DOMCal_ChargeParam[] masterList;
        // syncAll reads the whole table. Otherwise only the rows listNew returns for the
        // domcalList entries are read.
        if (syncAll) {
            masterList = DOMCal_ChargeParam.list(masterStmt);
        } else {
            masterList = DOMCal_ChargeParam.listNew(masterStmt, domcalList,
                                                    true);
        }

        // remove bogus master objects
        boolean[] masterGood =
            checkList(masterList, true, domcalList, dcParamList, verbose);
        // checkList has reordered masterList in place, and masterGood follows that new order.
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        // get local data
        DOMCal_ChargeParam[] localList;
        if (syncAll) {
            localList = DOMCal_ChargeParam.list(localStmt);
        } else {
            localList = DOMCal_ChargeParam.listNew(localStmt, domcalList,
                                                   false);
        }

        // remove bogus local objects
        boolean[] localGood =
            checkList(localList, false, domcalList, dcParamList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // sort cached table IDs by master IDs
        SyncComparator syncCmp = new SyncComparator(true);
        // Running checkList on the local rows left the cached lists sorted by local IDs, so they
        // are re-sorted by master IDs for the master pass.
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);

        // cache current calibration
        DOMCalSync domcalSync = null;

        // cache current parameter
        LookupSync dcParamSync = null;

        // loop through master data and find matching local data
        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        // This marks local rows claimed by a master row, so the local pass only looks at
        // leftovers.
        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // find calibration for this object
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            masterList[i].getDOMCalibrationId(),
                                            true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(masterList[i], null, null));
                masterGood[i] = false;
                continue;
            }

            // find calibration parameter for this object
            dcParamSync =
                (LookupSync) findSyncObject(dcParamList, syncCmp, dcParamSync,
                                            masterList[i].getDOMCal_ParamId(),
                                            true);
            if (dcParamSync == null) {
                System.err.println("Couldn't find master dcParam ID#" +
                                   masterList[i].getDOMCal_ParamId() +
                                   " for " +
                                   getDescription(masterList[i],
                                                  domcalSync, null));
                masterGood[i] = false;
                continue;
            }

            // loop through local objects looking for a match
            int masterDcHistoNum = masterList[i].getDcHistoNum();
            boolean found = false;
            // A local row matches when it is still good and its calibration, histogram number and
            // parameter equal the master row's after the master IDs are mapped to local IDs. The
            // first match wins.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j] ||
                    domcalSync.getLocalId() !=
                    localList[j].getDOMCalibrationId() ||
                    masterDcHistoNum != localList[j].getDcHistoNum() ||
                    dcParamSync.getLocalId() !=
                    localList[j].getDOMCal_ParamId())
                {
                    continue;
                }

                // found matching local object, prepare for synchronization
                DOMCal_ChargeParamSync syncObj =
                    new DOMCal_ChargeParamSync(masterList[i], localList[j],
                                               domcalSync, dcParamSync);

                // update local object
                if (!masterOnly) {
                    // When masterOnly is set the write is skipped, but the pair is still counted
                    // and returned.
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }

                numSynced++;
                list.add(syncObj);
                foundLocal[j] = true;
                found = true;
                break;
            }

            // if master object has no local match, make a local copy
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          domcalSync, dcParamSync, verbose))
            {
                // The copy happens only when no good local row overlaps, so a second local row for
                // the same key is never inserted.
                DOMCal_ChargeParamSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, dcParamSync,
                         false, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // loop through local data looking for objects with no master match
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);
        // From here on, lookups use local IDs. This pass also runs when masterOnly is set, since
        // it writes only to the master database.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // find calibration for this object
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            localList[i].getDOMCalibrationId(),
                                            false);
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(localList[i], null, null));
                // Unlike the master pass, a failed lookup here leaves localGood unchanged, and the
                // row is simply not copied.
                continue;
            }

            // find calibration parameter for this object
            dcParamSync =
                (LookupSync) findSyncObject(dcParamList, syncCmp, dcParamSync,
                                            localList[i].getDOMCal_ParamId(),
                                            false);
            if (dcParamSync == null) {
                System.err.println("Couldn't find local dcParam ID#" +
                                   localList[i].getDOMCal_ParamId() +
                                   " for " +
                                   getDescription(localList[i],
                                                  domcalSync, null));
                continue;
            }

            // Master rows cleared during the master pass, including those whose lookups failed,
            // are ignored by this overlap check.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          domcalSync, dcParamSync, verbose))
            {
                // found local object with no master match, make a master copy
                DOMCal_ChargeParamSync syncObj =
                    copy(masterStmt, localList[i], domcalSync, dcParamSync,
                         true, verbose, testOnly);
                list.add(syncObj);
                numCopied++;
            }
        }

        // The result holds matched pairs and local copies in master-pass order, followed by the
        // master copies.
        DOMCal_ChargeParamSync[] array =
            new DOMCal_ChargeParamSync[list.size()];
        list.toArray(array);

        // The summary always prints, and it counts matches even when masterOnly suppressed the
        // update.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Sync new DOMCal_ChargeParam data.  If either <tt>domcalList</tt> or
     * <tt>dcParamList</tt> is null, an SQLException is thrown.
     *
     * @param masterStmt master database connection
     * @param localStmt local database connection
     * @param domcalList array which tracks master/local DOMCalibration
     *                   ID pairs
     * @param dcParamList array which tracks master/local DOMCal_Param
     *                    ID pairs
     * @param verbose <tt>true</tt> to give actions for individual objects
     * @param extraVerbose <tt>true</tt> to describe ignored items
     * @param testOnly <tt>true</tt> to just print update/copy commands
     * @param masterOnly <tt>true</tt> to leave the local database unchanged
     *
     * @return array of sync objects
     */
    public static DOMCal_ChargeParamSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
        LookupSync[] dcParamList, boolean verbose, boolean extraVerbose, boolean
        testOnly, boolean masterOnly)
        throws SQLException
    {
        // syncAll is forced to false, so only new rows are read.
        return sync(masterStmt, localStmt, domcalList, dcParamList, verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Sync DOMCal_ChargeParam data.  If either cached list is missing,
     * an SQLException is thrown.
     *
     * @param masterStmt master database connection
     * @param localStmt local database connection
     * @param tblMgr table manager that cached the master/local tables
     * @param verbose <tt>true</tt> to give actions for individual objects
     * @param extraVerbose <tt>true</tt> to describe ignored items
     * @param testOnly <tt>true</tt> to just print update/copy commands
     * @param syncAll <tt>true</tt> to sync all DOMCal_ChargeParam items,
     *                <tt>false</tt> to update only modified rows
     * @param masterOnly <tt>true</tt> to leave the local database unchanged
     *
     * @return array of sync objects
     */
    public static DOMCal_ChargeParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean syncAll, boolean masterOnly)
        throws SQLException
    {
        // The casts assume the cached data for these table names has exactly these array types. A
        // cached array of another type makes the cast throw ClassCastException.
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    (LookupSync[]) tblMgr.
                    getData("DOMCal_Param"),
                    verbose, extraVerbose, testOnly, syncAll, masterOnly);
    }

    /**
     * Sync new DOMCal_ChargeParam data.  If either cached list is missing,
     * an SQLException is thrown.
     *
     * @param masterStmt master database connection
     * @param localStmt local database connection
     * @param tblMgr table manager that cached the master/local tables
     * @param verbose <tt>true</tt> to give actions for individual objects
     * @param extraVerbose <tt>true</tt> to describe ignored items
     * @param testOnly <tt>true</tt> to just print update/copy commands
     * @param masterOnly <tt>true</tt> to leave the local database unchanged
     *
     * @return array of sync objects
     */
    public static DOMCal_ChargeParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    (LookupSync[]) tblMgr.
                    getData("DOMCal_Param"),
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update local database with the master object's value.
     *
     * @param lStmt local database connection
     * @param list list of DOMCal_ChargeParam items to check against
     * @param verbose <tt>true</tt> to give actions for individual objects
     * @param testOnly <tt>true</tt> to just print update/copy commands
     */
    private void update(Statement lStmt, DOMCal_ChargeParam[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Only the value column is compared and written. When equalsDouble reports a match, no
        // statement is issued.
        if (!equalsDouble(master.getValue(), local.getValue(), 9)) {
            local.update(lStmt, master.getValue(), testOnly);
            if (verbose) {
                System.err.println("Updated local " + getDescription(local,
                                                                     domcal,
                                                                     dcParam));
            }
        }
    }

    /**
     * Representation of synced objects.
     *
     * @return description
     */
    public String toString()
    {
        return "DOMCal_ChargeParamSync[master=" + master +
            ",local=" + local +
            ",domcal=" + domcal +
            ",dcParam=" + dcParam + "]";
    }
}
