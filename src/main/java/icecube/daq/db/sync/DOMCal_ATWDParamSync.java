package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pairs one master DOMCal_ATWDParam row with its local counterpart. Two rows match when they share
 * channel and bin and their DOMCalibration and DOMCal_Param IDs map to the same DOMCalSync and
 * LookupSync entries.
 */
public final class DOMCal_ATWDParamSync
    extends GenericSync
{
    private static final String TABLE_NAME = "DOMCal_ATWDParam";

    private DOMCal_ATWDParam master;
    private DOMCal_ATWDParam local;
    private DOMCalSync domcal;
    private LookupSync dcParam;

    private DOMCal_ATWDParamSync(DOMCal_ATWDParam master,
                                 DOMCal_ATWDParam local,
                                 DOMCalSync domcal, LookupSync dcParam)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
        this.dcParam = dcParam;
    }

    /**
     * See whether this object can be copied.
     * @param list destination list
     * @param isGood <tt>true</tt> if corresponding object is valid
     * @param listMaster <tt>true</tt> for master database
     * @param obj object to copy
     * @param objMaster <tt>true</tt> if object is from the master database
     * @param domcal corresponding DOMCalibraion object
     * @param dcParam corresponding DOMCal_Param object
     * @param verbose <tt>true</tt> for verbose output
     *
     * @return <tt>true<tt> if the object can be copied
     */
    private static boolean checkCopy(DOMCal_ATWDParam[] list,
                                     boolean[] isGood, boolean listMaster,
                                     DOMCal_ATWDParam obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     LookupSync dcParam, boolean verbose)
    {
        // An empty list, or one with no valid entries, allows the copy. Entries flagged bad in
        // isGood are ignored, so they never block a copy.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // One overlapping valid row is enough to refuse the copy, so the scan stops at the
            // first hit.
            if (isOverlap(list[i], listMaster, obj, objMaster, domcal, dcParam,
                          verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Return <tt>boolean</tt> array of valid objects in the list.
     * @param list list of DOMCal_ATWDParam objects
     * @param isMaster <tt>true</tt> if this is a list of master database data
     * @param domcalList list of DOMCalSync objects
     * @param dcParamList list of LookupSync objects
     * @param verbose <tt>true</tt> for verbose output
     *
     * @return <tt>boolean<tt> array indicating which objects are valid
     */
    private static boolean[] checkList(DOMCal_ATWDParam[] list, boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       LookupSync[] dcParamList, boolean verbose)
    {
        // Every entry starts valid; only a failed lookup or a duplicate clears its flag.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // sort arrays so a binary search can be performed
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);

        DOMCal_ATWDParamSyncCmp dataCmp = new DOMCal_ATWDParamSyncCmp(isMaster);
        // The list is sorted in place, so the returned flags index the sorted order. Callers must
        // use the same array afterwards, not a copy taken before this call.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        LookupSync dcParamSync = null;
        for (int i = 0; i < list.length; i++) {
            // skip invalid list entries
            if (!isGood[i]) {
                continue;
            }

            // find domcal object
            domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                     domcalSync,
                                                     list[i].
                                                     getDOMCalibrationId(),
                                                     isMaster);
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() + " for " +
                                   getDescription(list[i], null, null));
                // Entries whose DOMCalibration cannot be resolved are dropped from syncing rather
                // than failing the whole run.
                isGood[i] = false;
                continue;
            }

            // find dcParam object
            dcParamSync = (LookupSync) findSyncObject(dcParamList, syncCmp,
                                                      dcParamSync,
                                                      list[i].getDOMCal_ParamId(),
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

            // check for a duplicate
            for (int j = i + 1; j < list.length; j++) {
                // Comparator equality means the same DOMCalibration ID, channel, bin and
                // DOMCal_Param ID, all taken from one database.
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " ATWD fit parameter " +
                                           list[j] + " overlaps " + srcStr +
                                           " " + list[i]);
                    }
                    // A duplicate marked here is skipped when the outer loop reaches it.
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy a DOMCal_ATWDParam object to the appropriate database.
     * @param stmt destination database
     * @param oldObj object to copy
     * @param domcalSync corresponding DOMCalibraion object
     * @param dcParamSync corresponding DOMCal_Param object
     * @param isMasterStmt <tt>true</tt> if <tt>stmt</tt> is for the master
     *                     database
     * @param verbose <tt>true</tt> for verbose output
     * @param testOnly <tt>true</tt> if nothing should be changed in the
     *                 database
     *
     * @return synced object
     */
    private static DOMCal_ATWDParamSync copy(Statement stmt,
                                             DOMCal_ATWDParam oldObj,
                                             DOMCalSync domcalSync,
                                             LookupSync dcParamSync,
                                             boolean isMasterStmt,
                                             boolean verbose, boolean testOnly)
        throws SQLException
    {
        // The new row must reference the DOMCalibration and DOMCal_Param rows of the destination
        // database, not those of the source.
        DOMCalibration domcal = (isMasterStmt ? domcalSync.getMaster() :
                                 domcalSync.getLocal());
        IDNamePair dcParam = (isMasterStmt ? dcParamSync.getMaster() :
                              dcParamSync.getLocal());
        DOMCal_ATWDParam newObj = oldObj.copy(stmt, domcal, dcParam, testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync,
                                                         dcParamSync) +
                               " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database");
        }

        DOMCal_ATWDParamSync syncObj;
        // Whatever was written becomes the destination side of the pair: the new row is the master
        // when copying to master, and the local otherwise.
        if (isMasterStmt) {
            syncObj = new DOMCal_ATWDParamSync(newObj, oldObj, domcalSync,
                                               dcParamSync);
        } else {
            syncObj = new DOMCal_ATWDParamSync(oldObj, newObj, domcalSync,
                                               dcParamSync);
        }

        return syncObj;
    }

    /**
     * get string describing object
     */
    String getDescription()
    {
        return getDescription(master, domcal, dcParam);
    }

    /**
     * get string describing object
     * @param obj object to describe
     * @param domcal DOMCalSync object
     * @param dcParam LookupSync object
     */
    static String
        getDescription(DOMCal_ATWDParam obj, DOMCalSync domcal,
                       LookupSync dcParam)
    {
        // obj must not be null. Null sync objects print as "null", which the lookup-failure
        // messages rely on.
        return obj.toString() + " " + domcal + " " + dcParam;
    }

    /**
     * get local object
     */
    public DOMCal_ATWDParam getLocal()
    {
        return local;
    }

    /**
     * get local Id
     */
    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * get master object
     */
    public DOMCal_ATWDParam getMaster()
    {
        return master;
    }

    /**
     * get master Id
     */
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Can this object be replaced be the other DOMCal_ATWDParam object?
     * @param newObj first object
     * @param newMaster <tt>true</tt> if <tt>newObj</tt> is from the master
     *                  database
     * @param oldObj second object
     * @param oldMaster <tt>true</tt> if <tt>oldObj</tt> is from the master
     *                  database
     * @param oldDomcal corresponding DOMCalibraion object
     * @param oldDcParam corresponding DOMCal_Param object
     * @param verbose <tt>true</tt> for verbose output
     *
     * @return <tt>true</tt> if the objects overlap
     */
    private static boolean isOverlap(DOMCal_ATWDParam newObj, boolean newMaster,
                                     DOMCal_ATWDParam oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     LookupSync oldDcParam, boolean verbose)
    {
        // Both rows must resolve to the same DOMCalibration and DOMCal_Param sync entries, each
        // checked on its own side (master or local). Channel and bin are compared directly, since
        // they are plain values shared by both databases.
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            oldObj.getChannel() == newObj.getChannel() &&
            oldObj.getBin() == newObj.getBin() &&
            equalsId(oldObj.getDOMCal_ParamId(), oldDcParam, oldMaster) &&
            equalsId(newObj.getDOMCal_ParamId(), oldDcParam, newMaster))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " ATWD fit parameter " + newObj +
                                   " overlaps " + oldSrc + " " + oldObj);
            }

            return true;
        }

        return false;
    }

    /**
     * Does this class need a table of this type?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if this class needs the table data
     */
    public static boolean needTable(String tblName)
    {
        // These are the tables the TableManager-based sync overloads fetch from the manager before
        // running.
        return (tblName.equals("DOMCalibration") ||
                tblName.equals("DOMCal_Param"));
    }

    /**
     * Synchronize master and local DOMCal_ATWDParam tables.
     * @param masterStmt master database
     * @param localStmt local database
     * @param domcalList list of DOMCalSync objects
     * @param dcParamList list of LookupSync objects
     *
     * @return synced objects
     *
     * @throws SQLException if there is a database problem
     */
    public static DOMCal_ATWDParamSync[] sync(Statement masterStmt,
                                              Statement localStmt,
                                              DOMCalSync[] domcalList,
                                              LookupSync[] dcParamList)
        throws SQLException
    {
        // Defaults: quiet, writes enabled, only new rows, and both databases may be changed.
        return sync(masterStmt, localStmt, domcalList, dcParamList, false,
                    false, false, false, false);
    }

    /**
     * Synchronize master and local DOMCal_ATWDParam tables.
     * @param masterStmt master database
     * @param localStmt local database
     * @param domcalList list of DOMCalSync objects
     * @param dcParamList list of LookupSync objects
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for extra verbosity
     * @param testOnly <tt>true</tt> if nothing should be changed in the
     *                 database
     * @param fullSync <tt>true</tt> to check all rows in table
     * @param masterOnly <tt>true</tt> if local database should not be changed
     *
     * @return synced objects
     *
     * @throws SQLException if there is a database problem
     */
    public static DOMCal_ATWDParamSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList, LookupSync[] dcParamList,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // Both lists are required; they are checked here because checkList and the lookups below
        // would fail on null.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }
        if (dcParamList == null) {
            throw new SQLException("DOMCal_Param list is null");
        }

        DOMCal_ATWDParam[] masterList;
        // A full sync compares every row. Otherwise listNew picks rows based on domcalList.
        if (fullSync) {
            masterList = DOMCal_ATWDParam.list(masterStmt);
        } else {
            masterList = DOMCal_ATWDParam.listNew(masterStmt, domcalList, true);
        }
        // checkList sorts masterList, and masterGood follows that sorted order.
        boolean[] masterGood = checkList(masterList, true, domcalList,
                                         dcParamList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        DOMCal_ATWDParam[] localList;
        if (fullSync) {
            localList = DOMCal_ATWDParam.list(localStmt);
        } else {
            localList = DOMCal_ATWDParam.listNew(localStmt, domcalList, false);
        }
        boolean[] localGood = checkList(localList, false, domcalList,
                                        dcParamList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // sort arrays so a binary search can be performed
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);

        DOMCalSync domcalSync = null;
        LookupSync dcParamSync = null;

        ArrayList list = new ArrayList();
        DOMCal_ATWDParamSync syncObj;

        int numSynced = 0;
        int numCopied = 0;
        // Records which local rows got paired, so the second pass copies only unpaired local rows
        // to master.
        boolean[] foundLocal = new boolean[localList.length];
        for (int i = 0; i < masterList.length; i++) {
            // skip invalid master entries
            if (!masterGood[i]) {
                continue;
            }

            // find domcal object
            domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                     domcalSync,
                                                     masterList[i].
                                                     getDOMCalibrationId(),
                                                     true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(masterList[i], null, null));
                // Clearing the flag keeps this row from being copied and from blocking later
                // overlap checks.
                masterGood[i] = false;
                continue;
            }

            // find dcParam object
            dcParamSync = (LookupSync) findSyncObject(dcParamList, syncCmp,
                                                      dcParamSync,
                                                      masterList[i].getDOMCal_ParamId(),
                                                      true);
            if (dcParamSync == null) {
                System.err.println("Couldn't find master dcParam ID#" +
                                   masterList[i].getDOMCal_ParamId() +
                                   " for " +
                                   getDescription(masterList[i], domcalSync,
                                                  null));
                masterGood[i] = false;
                continue;
            }

            boolean found = false;
            int masterChannel = masterList[i].getChannel();
            int masterBin = masterList[i].getBin();
            // Master IDs are translated through the sync objects into local IDs before comparing
            // with local rows. The first matching valid local row wins.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j] ||
                    domcalSync.getLocalId() != localList[j].getDOMCalibrationId() ||
                    masterChannel != localList[j].getChannel() ||
                    masterBin != localList[j].getBin() ||
                    dcParamSync.getLocalId() != localList[j].getDOMCal_ParamId())
                {
                    continue;
                }

                syncObj = new DOMCal_ATWDParamSync(masterList[i], localList[j],
                                                   domcalSync, dcParamSync);
                // With masterOnly the pair is still recorded, but the local value is left as is.
                if (!masterOnly) {
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }
                numSynced++;

                list.add(syncObj);

                foundLocal[j] = true;
                found = true;

                break;
            }

            // check to see if we should copy to local
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          domcalSync, dcParamSync, verbose))
            {
                syncObj = copy(localStmt, masterList[i], domcalSync,
                               dcParamSync, false, verbose, testOnly);
                list.add(syncObj);
                numCopied++;
            }
        }

        // The remaining lookups use local IDs taken from local rows.
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);
        // Unpaired local rows are offered to master even when masterOnly is set; that flag only
        // protects the local database.
        for (int i = 0; i < foundLocal.length; i++) {
            // skip invalid local entries or those which have been paired
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // find domcal object
            domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                     domcalSync,
                                                     localList[i].
                                                     getDOMCalibrationId(),
                                                     false);
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(localList[i], null, null));
                // Unresolved local rows are skipped. Their flag is not cleared because nothing
                // later reads it.
                continue;
            }

            // find dcParam object
            dcParamSync = (LookupSync) findSyncObject(dcParamList, syncCmp,
                                                      dcParamSync,
                                                      localList[i].getDOMCal_ParamId(),
                                                      false);
            if (dcParamSync == null) {
                System.err.println("Couldn't find local dcParam ID#" +
                                   localList[i].getDOMCal_ParamId() +
                                   " for " +
                                   getDescription(localList[i], domcalSync,
                                                  null));
                continue;
            }

            // copy to master is safe
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          domcalSync, dcParamSync, verbose))
            {
                syncObj = copy(masterStmt, localList[i], domcalSync, dcParamSync,
                               true, verbose, testOnly);
                list.add(syncObj);
                numCopied++;
            }
        }

        DOMCal_ATWDParamSync[] array = new DOMCal_ATWDParamSync[list.size()];
        list.toArray(array);

        // Always printed, even in quiet mode. Copies in both directions are counted together.
        System.err.println("-- " + TABLE_NAME + ": Synced " +
                           numSynced + " rows, copied " + numCopied +
                           " rows");

        return array;
    }

    /**
     * Synchronize master and local DOMCal_ATWDParam tables.
     * @param masterStmt master database
     * @param localStmt local database
     * @param domcalList list of DOMCalSync objects
     * @param dcParamList list of LookupSync objects
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for extra verbosity
     * @param testOnly <tt>true</tt> if nothing should be changed in the
     *                 database
     * @param masterOnly <tt>true</tt> if local database should not be changed
     *
     * @return synced objects
     *
     * @throws SQLException if there is a database problem
     */
    public static DOMCal_ATWDParamSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList, LookupSync[] dcParamList,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        // Same as the full overload with fullSync turned off.
        return sync(masterStmt, localStmt, domcalList, dcParamList, verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Synchronize master and local DOMCal_ATWDParam tables.
     * @param masterStmt master database
     * @param localStmt local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for extra verbosity
     * @param testOnly <tt>true</tt> if nothing should be changed in the
     *                 database
     * @param fullSync <tt>true</tt> if all rows should be checked
     * @param masterOnly <tt>true</tt> if local database should not be changed
     *
     * @return synced objects
     *
     * @throws SQLException if there is a database problem
     */
    public static DOMCal_ATWDParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // The manager data must already be loaded for the tables named in needTable, or the casts
        // and null checks will fail.
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    (LookupSync[]) tblMgr.getData("DOMCal_Param"),
                    verbose, extraVerbose, testOnly, fullSync, masterOnly);

    }

    /**
     * Synchronize master and local DOMCal_ATWDParam tables.
     * @param masterStmt master database
     * @param localStmt local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for extra verbosity
     * @param testOnly <tt>true</tt> if nothing should be changed in the
     *                 database
     * @param masterOnly <tt>true</tt> if local database should not be changed
     *
     * @return synced objects
     *
     * @throws SQLException if there is a database problem
     */
    public static DOMCal_ATWDParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    (LookupSync[]) tblMgr.getData("DOMCal_Param"),
                    verbose, extraVerbose, testOnly, false, masterOnly);

    }

    /**
     * Update local object to match master data.
     * @param lStmt local database
     * @param lList list of local DOMCal_ATWDParam objects
     * @param verbose <tt>true</tt> for verbose output
     * @param testOnly <tt>true</tt> if nothing should be changed in the
     *                 database
     *
     * @throws SQLException if there is a database problem
     */
    private void update(Statement lStmt, DOMCal_ATWDParam[] lList,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Master always wins: the local value is rewritten only when equalsDouble, with 9 as its
        // precision argument, reports a difference. This keeps close-enough values from causing a
        // write.
        if (!equalsDouble(master.getValue(), local.getValue(), 9)) {
            // testOnly is passed down so the update can skip the actual change.
            local.update(lStmt, master.getValue(), testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                 getDescription(local, domcal, dcParam));
            }
        }
    }

    /**
     * Create a descriptive string for this object.
     */
    public String toString()
    {
        return "DOMCal_ATWDParamSync[master=" + master + ",local=" + local +
            ",domcal=" + domcal + ",dcParam=" + dcParam + "]";
    }
}
