package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class represents a merged pair independent <tt>DOMCal_ATWD</tt>
 * objects.  (The objects will be linked only if they both correspond to
 * the same <tt>DOMCalibration</tt> pair.)
 */
public final class DOMCal_ATWDSync
    extends GenericSync
{
    private final static String TABLE_NAME = "DOMCal_ATWD";

    private DOMCal_ATWD master;
    private DOMCal_ATWD local;

    private DOMCalSync domcal;
    private LookupSync dcModel;

    /**
     * Merge two <tt>DOMCal_ATWD</tt> objects.
     *
     * @param master master database object
     * @param local local database object
     * @param domcal linked <tt>DOMCalibration</tt> pair
     * @param dcModel linked <tt>DOMCal_Model</tt> pair
     */
    private DOMCal_ATWDSync(DOMCal_ATWD master, DOMCal_ATWD local,
                            DOMCalSync domcal, LookupSync dcModel)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
        this.dcModel = dcModel;
    }

    /**
     * Can the specified item be added to the other database?
     *
     * @param list list of <tt>DOMCal_ATWD</tt> objects
     * @param isGood array which says which entries are valid
     * @param listMaster <tt>true</tt> if <tt>list</tt> items are master objects
     * @param obj object to be copied
     * @param objMaster <tt>true</tt> if <tt>obj</tt> is a master object
     * @param domcal linked <tt>DOMCalibration</tt> pair
     * @param dcModel linked <tt>DOMCal_Model</tt> pair
     * @param verbose <tt>true</tt> for extra output
     *
     * @return <tt>true</tt> if the item can be copied
     */
    private static boolean checkCopy(DOMCal_ATWD[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_ATWD obj,
                                     boolean objMaster,
                                     DOMCalSync domcal, LookupSync dcModel,
                                     boolean verbose)
    {
        // An empty list, or one with no valid entries, always allows the copy.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // A single overlap with any valid entry blocks the copy.
            if (isOverlap(list[i], listMaster, obj, objMaster, domcal, dcModel,
                          verbose))
            {
                // can't copy this object!
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check the list of database objects: remove duplicates and
     * entries without valid parents
     *
     * @param list list of <tt>DOMCal_ATWD</tt> objects
     * @param isMaster <tt>true</tt> if these objects are from the master db
     * @param domcalList list of <tt>DOMCalibration</tt> objects
     * @param dcModelList list of <tt>DOMCal_Model</tt> objects
     * @param verbose <tt>true</tt> for extra output
     *
     * @return array indicating whether or not each entry is valid
     */
    private static boolean[] checkList(DOMCal_ATWD[] list, boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       LookupSync[] dcModelList,
                                       boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        SyncComparator syncCmp = new SyncComparator(isMaster);
        // Before the lookups below, the parent lists are sorted by this side's IDs. Each search is
        // handed the previous lookup result.
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        DOMCal_ATWDSyncCmp dataCmp = new DOMCal_ATWDSyncCmp(isMaster);
        // Sorts the caller's array in place. The returned flags follow the new order, and sync
        // relies on this when it indexes masterList and localList with masterGood and localGood.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        LookupSync dcModelSync = null;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // look for parent linked object
            //
            domcalSync = (DOMCalSync)findSyncObject(domcalList, syncCmp,
                                                    domcalSync,
                                                    list[i].getDOMCalibrationId(),
                                                    isMaster);
            // A row whose parent is missing is flagged invalid and skipped, so it never flags
            // duplicates of itself.
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() +
                                   " for " + getDescription(list[i], null,
                                                            null));
                isGood[i] = false;
                continue;
            }

            // look for grandparent linked object
            //
            dcModelSync = (LookupSync)findSyncObject(dcModelList, syncCmp,
                                                     dcModelSync,
                                                     list[i].getDOMCal_ModelId(),
                                                     isMaster);
            if (dcModelSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " dcModel ID#" +
                                   list[i].getDOMCal_ModelId() +
                                   " for " +
                                   getDescription(list[i], domcalSync, null));
                isGood[i] = false;
                continue;
            }

            // Every later entry with the same calibration, channel, bin and model is flagged, so
            // only the first of a set of duplicates survives. The flagged entries are then skipped
            // by the outer loop.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    // duplicate object
                    if (verbose) {
                        String srcStr = isMaster ? "Master" : "Local";

                        System.err.println(srcStr + " ATWD channel info " +
                                           list[j] + " overlaps " +
                                           srcStr + " " + list[i]);
                    }

                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Create a new local/master database object using information from
     * the other database object.
     *
     * @param stmt <tt>Statement</tt> for local/master database
     * @param oldObj other database object being copied
     * @param domcalSync linked <tt>DOMCalibration</tt> pair
     * @param dcModelSync linked <tt>DOMCal_Model</tt> pair
     * @param isMasterStmt <tt>true</tt> if <tt>stmt</tt> corresponds to
     *                     the master database
     * @param verbose <tt>true</tt> for extra output
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     *
     * @return new merged object
     */
    private static DOMCal_ATWDSync copy(Statement stmt, DOMCal_ATWD oldObj,
                                        DOMCalSync domcalSync,
                                        LookupSync dcModelSync,
                                        boolean isMasterStmt, boolean verbose,
                                        boolean testOnly)
        throws SQLException
    {
        DOMCalibration domcal;
        // Parents are taken from the side being written, so the copy refers to IDs that exist in
        // that database.
        if (isMasterStmt) {
            domcal = domcalSync.getMaster();
        } else {
            domcal = domcalSync.getLocal();
        }

        IDNamePair dcModel;
        if (isMasterStmt) {
            dcModel = dcModelSync.getMaster();
        } else {
            dcModel = dcModelSync.getLocal();
        }

        // The row is created through stmt and linked to that database's parent rows.
        DOMCal_ATWD newObj = oldObj.copy(stmt, domcal, dcModel, testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync,
                                                         dcModelSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database");
        }

        DOMCal_ATWDSync syncObj;
        // The new row becomes the master half when written to master and the local half otherwise;
        // oldObj fills the other half.
        if (isMasterStmt) {
            syncObj = new DOMCal_ATWDSync(newObj, oldObj, domcalSync,
                                          dcModelSync);
        } else {
            syncObj = new DOMCal_ATWDSync(oldObj, newObj, domcalSync,
                                          dcModelSync);
        }

        return syncObj;
    }

    /**
     * Get a description of this object for use in error messages.
     *
     * @return description string
     */
    String getDescription()
    {
        // Describes the pair through its master row.
        return getDescription(master, domcal, dcModel);
    }

    /**
     * Get a description of the specified object for use in error messages.
     *
     * @return description string
     */
    static String getDescription(DOMCal_ATWD obj, DOMCalSync domcal,
                                 LookupSync dcModel)
    {
        // Null linked pairs print as "null"; obj must not be null.
        return obj.toString() + " " + domcal + " " + dcModel;
    }

    /**
     * Get local database object.
     *
     * @return local database object
     */
    public DOMCal_ATWD getLocal()
    {
        return local;
    }

    /**
     * Get local database ID.
     *
     * @throws an <tt>Error</tt>, because this operation only applies
     *         to tables with static linked objects.
     */
    public int getLocalId()
    {
        // Always throws.
        throw new Error("Unimplemented");
    }

    /**
     * Get master database object.
     *
     * @return master database object
     */
    public DOMCal_ATWD getMaster()
    {
        return master;
    }

    /**
     * Get master database ID.
     *
     * @throws an <tt>Error</tt>, because this operation only applies
     *         to tables with static linked objects.
     */
    public int getMasterId()
    {
        // Always throws.
        throw new Error("Unimplemented");
    }

    /**
     * Does the new item overlap an existing item?
     *
     * @param newObj new database object
     * @param newMaster <tt>true</tt> if <tt>newObj</tt> is a master object
     * @param oldObj old (existing) database object
     * @param oldMaster <tt>true</tt> if <tt>oldObj</tt> is a master object
     * @param oldDomcal <tt>DOMCalibration</tt> corresponding to <tt>oldObj</tt>
     * @param oldDcModel <tt>DOMCal_Model</tt> corresponding to <tt>oldObj</tt>
     * @param verbose <tt>true</tt> for extra output
     *
     * @return <tt>true</tt> if the objects overlap
     */
    private static boolean isOverlap(DOMCal_ATWD newObj, boolean newMaster,
                                     DOMCal_ATWD oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     LookupSync oldDcModel, boolean verbose)
    {
        // Each object's IDs are checked against the same linked pairs on its own side, so rows
        // from different databases are compared through their links. Channel and bin must also
        // match.
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            oldObj.getChannel() == newObj.getChannel() &&
            oldObj.getBin() == newObj.getBin() &&
            equalsId(oldObj.getDOMCal_ModelId(), oldDcModel, oldMaster) &&
            equalsId(newObj.getDOMCal_ModelId(), oldDcModel, newMaster))
        {
            // one or both of these records will not be copied...
            //
            if (verbose) {
                String newSrc = newMaster ? "Master" : "Local";
                String oldSrc = oldMaster ? "master" : "local";

                System.err.println(newSrc + " ATWD channel info " + newObj +
                                   " overlaps " + oldSrc + " " + oldObj);
            }
            return true;
        }

        return false;
    }

    /**
     * See if a table needs to be dumped to a file
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if file should be dumped
     */
    public static boolean needTable(String tblName)
    {
        // Names the parent tables whose sync data this class reads through TableManager.
        return tblName.equals("DOMCalibration") ||
            tblName.equals("DOMCal_Model");
    }

    /**
     * Merge all compatible pairs of the master database
     * <tt>DOMCal_ATWD</tt> rows and the local database <tt>DOMCal_ATWD</tt>
     * rows.
     *
     * @param masterStmt interface to master database
     * @param localStmt interface to local database
     * @param domcalList <tt>DOMCalibration</tt> table synchronization objects
     * @param dcModelList <tt>DOMCal_Model</tt> table synchronization objects
     *
     * @return all merge pairs of master and local objects
     */
    public static DOMCal_ATWDSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         DOMCalSync[] domcalList,
                                         LookupSync[] dcModelList)
        throws SQLException
    {
        // All flags false: both databases are written, and only rows chosen by listNew are
        // compared.
        return sync(masterStmt, localStmt, domcalList, dcModelList,
                    false, false, false, false, false);
    }

    /**
     * Merge all compatible pairs of the master database
     * <tt>DOMCal_ATWD</tt> rows and the local database <tt>DOMCal_ATWD</tt>
     * rows.
     *
     * @param masterStmt interface to master database
     * @param localStmt interface to local database
     * @param domcalList <tt>DOMCalibration</tt> table synchronization objects
     * @param dcModelList <tt>DOMCal_Model</tt> table synchronization objects
     * @param verbose <tt>true</tt> for extra output
     * @param extraVerbose <tt>true</tt> for even more output
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     * @param fullSync <tt>true</tt> if all rows should be compared
     * @param masterOnly <tt>true</tt> if only master should be updated
     *
     * @return all merge pairs of master and local objects
     */
    public static DOMCal_ATWDSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         DOMCalSync[] domcalList,
                                         LookupSync[] dcModelList,
                                         boolean verbose,
                                         boolean extraVerbose,
                                         boolean testOnly,
                                         boolean fullSync,
                                         boolean masterOnly)
        throws SQLException
    {
        // Both parent lists are required; if either is missing, the whole sync fails before any
        // rows are read.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }
        if (dcModelList == null) {
            throw new SQLException("DOMCal_Model list is null");
        }

        DOMCal_ATWD[] masterList;
        // With fullSync every row is read; otherwise listNew chooses rows using the DOMCalibration
        // sync list.
        if (fullSync) {
            masterList = DOMCal_ATWD.list(masterStmt);
        } else {
            masterList =
                DOMCal_ATWD.listNew(masterStmt, domcalList, true);
        }

        boolean[] masterGood = checkList(masterList, true, domcalList,
                                         dcModelList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        DOMCal_ATWD[] localList;
        if (fullSync) {
            localList = DOMCal_ATWD.list(localStmt);
        } else {
            localList = DOMCal_ATWD.listNew(localStmt, domcalList, false);
        }

        boolean[] localGood = checkList(localList, false, domcalList,
                                        dcModelList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // The local checkList call last sorted the parent lists by local IDs, so they are sorted
        // again by master IDs before the master pass looks up parents.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        DOMCalSync domcalSync = null;
        LookupSync dcModelSync = null;

        ArrayList list = new ArrayList();

        // numSynced counts paired rows even when masterOnly skips their update.
        int numSynced = 0;
        int numCopied = 0;

        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // look for parent linked object
            //
            domcalSync = (DOMCalSync)findSyncObject(domcalList, syncCmp,
                                                    domcalSync,
                                                    masterList[i].getDOMCalibrationId(),
                                                    true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " + getDescription(masterList[i], null,
                                                            null));
                // Clearing the flag also excludes this row from the checkCopy calls against
                // masterList in the local pass.
                masterGood[i] = false;
                continue;
            }

            // look for grandparent linked object
            //
            dcModelSync = (LookupSync)findSyncObject(dcModelList, syncCmp,
                                                     dcModelSync,
                                                     masterList[i].getDOMCal_ModelId(),
                                                     true);
            if (dcModelSync == null) {
                System.err.println("Couldn't find master dcModel ID#" +
                                   masterList[i].getDOMCal_ModelId() +
                                   " for " +
                                   getDescription(masterList[i], domcalSync, null));
                masterGood[i] = false;
                continue;
            }

            // got all the necessary linked objects, now check individual rows
            //
            int masterChannel = masterList[i].getChannel();
            int masterBin = masterList[i].getBin();

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                // A local row pairs with this master row when its parent IDs equal the local IDs
                // of the master row's linked parents and its channel and bin agree. Only the first
                // such row is taken.
                if (localGood[j] &&
                    domcalSync.getLocalId() == localList[j].getDOMCalibrationId() &&
                    masterChannel == localList[j].getChannel() &&
                    masterBin == localList[j].getBin() &&
                    dcModelSync.getLocalId() == localList[j].getDOMCal_ModelId())
                {
                    // sync local row with master row
                    DOMCal_ATWDSync syncObj =
                        new DOMCal_ATWDSync(masterList[i], localList[j],
                                            domcalSync, dcModelSync);
                    // Under masterOnly the pair is still recorded and counted, but the local row
                    // keeps its own fit regression.
                    if (!masterOnly) {
                        syncObj.update(localStmt, localList, verbose, testOnly);
                    }
                    numSynced++;
                    list.add(syncObj);

                    // Marks the local row as paired so the local pass below does not copy it to
                    // master.
                    foundLocal[j] = true;
                    found = true;
                    break;
                }
            }

            // create local copy of master record
            //
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          domcalSync, dcModelSync, verbose))
            {
                DOMCal_ATWDSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, dcModelSync,
                         false, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // The second pass looks up parents by local IDs.
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);
        domcalSync = null;
        dcModelSync = null;

        // Rows already paired or flagged invalid are skipped. This pass has no masterOnly check,
        // so unpaired local rows are copied to master even under masterOnly.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)findSyncObject(domcalList, syncCmp,
                                                    domcalSync,
                                                    localList[i].getDOMCalibrationId(),
                                                    false);
            // A failed lookup here only reports the row; unlike the master pass, localGood is left
            // unchanged.
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " + getDescription(localList[i], null,
                                                            null));
            } else {
                dcModelSync =
                    (LookupSync)findSyncObject(dcModelList, syncCmp, dcModelSync,
                                          localList[i].getDOMCal_ModelId(),
                                          false);
                if (dcModelSync == null) {
                    System.err.println("Couldn't find local dcModel ID#" +
                                       localList[i].getDOMCal_ModelId() +
                                       " for " +
                                       getDescription(localList[i], domcalSync,
                                                      null));
                } else if (checkCopy(masterList, masterGood, true,
                                     localList[i], false, domcalSync, dcModelSync,
                                     verbose))
                {
                    DOMCal_ATWDSync copyObj =
                        copy(masterStmt, localList[i], domcalSync, dcModelSync,
                             true, verbose, testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // The result holds the paired rows first, then the copies.
        DOMCal_ATWDSync[] array = new DOMCal_ATWDSync[list.size()];
        list.toArray(array);

        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Merge all compatible pairs of the master database
     * <tt>DOMCal_ATWD</tt> rows and the local database <tt>DOMCal_ATWD</tt>
     * rows.
     *
     * @param masterStmt interface to master database
     * @param localStmt interface to local database
     * @param domcalList <tt>DOMCalibration</tt> table synchronization objects
     * @param dcModelList <tt>DOMCal_Model</tt> table synchronization objects
     * @param verbose <tt>true</tt> for extra output
     * @param extraVerbose <tt>true</tt> for even more output
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     * @param masterOnly <tt>true</tt> if only master should be updated
     *
     * @return all merge pairs of master and local objects
     */
    public static DOMCal_ATWDSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         DOMCalSync[] domcalList,
                                         LookupSync[] dcModelList,
                                         boolean verbose,
                                         boolean extraVerbose,
                                         boolean testOnly,
                                         boolean masterOnly)
        throws SQLException
    {
        // Same as the full form with fullSync false.
        return sync(masterStmt, localStmt, domcalList, dcModelList,
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Merge all compatible pairs of the master database
     * <tt>DOMCal_ATWD</tt> rows and the local database <tt>DOMCal_ATWD</tt>
     * rows.
     *
     * @param masterStmt interface to master database
     * @param localStmt interface to local database
     * @param tblMgr tables used in this update
     * @param verbose <tt>true</tt> for extra output
     * @param extraVerbose <tt>true</tt> for even more output
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     * @param fullSync <tt>true</tt> if all rows should be compared
     * @param masterOnly <tt>true</tt> if only master should be updated
     *
     * @return all merge pairs of master and local objects
     */
    public static DOMCal_ATWDSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         TableManager tblMgr,
                                         boolean verbose,
                                         boolean extraVerbose,
                                         boolean testOnly,
                                         boolean fullSync,
                                         boolean masterOnly)
        throws SQLException
    {
        // Parent lists are taken from tblMgr under the two names accepted by needTable.
        return sync(masterStmt, localStmt,
                    (DOMCalSync[])tblMgr.getData("DOMCalibration"),
                    (LookupSync[])tblMgr.getData("DOMCal_Model"),
                    verbose, extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Merge all compatible pairs of the master database
     * <tt>DOMCal_ATWD</tt> rows and the local database <tt>DOMCal_ATWD</tt>
     * rows.
     *
     * @param masterStmt interface to master database
     * @param localStmt interface to local database
     * @param tblMgr tables used in this update
     * @param verbose <tt>true</tt> for extra output
     * @param extraVerbose <tt>true</tt> for even more output
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     * @param masterOnly <tt>true</tt> if only master should be updated
     *
     * @return all merge pairs of master and local objects
     */
    public static DOMCal_ATWDSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         TableManager tblMgr,
                                         boolean verbose,
                                         boolean extraVerbose,
                                         boolean testOnly,
                                         boolean masterOnly)
        throws SQLException
    {
        // Same as the full form with fullSync false.
        return sync(masterStmt, localStmt,
                    (DOMCalSync[])tblMgr.getData("DOMCalibration"),
                    (LookupSync[])tblMgr.getData("DOMCal_Model"),
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update local table using information from the master table.
     *
     * @param lStmt <tt>Statement</tt> for local database
     * @param list list of local <tt>DOMCal_ATWD</tt> objects
     * @param verbose <tt>true</tt> for extra output
     * @param testOnly <tt>true</tt> if no changes should be written to the db
     */
    private void update(Statement lStmt, DOMCal_ATWD[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Only the fit regression is compared, at precision 9. When it differs, the master value
        // is written to the local row; the master row is never changed here.
        if (!equalsDouble(master.getFitRegression(), local.getFitRegression(),
                          9))
        {
            local.update(lStmt, master.getFitRegression(), testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, domcal, dcModel));
            }
        }
    }

    /**
     * Get a string representation of this object.
     *
     * @return string
     */
    public String toString()
    {
        return "DOMCal_ATWDSync[master=" + master + ",local=" + local +
            ",domcal=" + domcal + ",dcModel=" + dcModel + "]";
    }
}
