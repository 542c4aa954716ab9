package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Run configuration DOMCal_Discriminator synchronization class.
 */
public final class DOMCal_DiscriminatorSync
    extends GenericSync
{
    /**
     * Sync pairs one master row with its local counterpart, plus the three reference sync entries
     * (calibration, discriminator type, model) that resolved its foreign keys.
     */
    private static final String TABLE_NAME = "DOMCal_Discriminator";

    private DOMCal_Discriminator master;
    private DOMCal_Discriminator local;
    private DOMCalSync domcal;
    private LookupSync dcDiscrim;
    private LookupSync dcModel;

    private DOMCal_DiscriminatorSync(DOMCal_Discriminator master,
                                     DOMCal_Discriminator local,
                                     DOMCalSync domcal,
                                     LookupSync dcDiscrim,
                                     LookupSync dcModel)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
        this.dcDiscrim = dcDiscrim;
        this.dcModel = dcModel;
    }

    /**
     * Is it OK to copy this object to the list of objects at the other site?
     *
     * @param list list of objects
     * @param isGood flag for 'bad' objects
     * @param listMaster <tt>true</tt> if 'list' is from the master database
     * @param obj object to be checked
     * @param objMaster <tt>true</tt> if 'obj' is from the master database
     * @param domcal DOMCalibration synchronization object
     * @param dcDiscrim DOMCal_DiscrimType synchronization object
     * @param dcModel DOMCal_Model synchronization object
     * @param verbose <tt>true</tt> if overlaps should be reported
     *
     * @return <tt>true</tt> if 'obj' does not overlap any existing objects
     */
    private static boolean checkCopy(DOMCal_Discriminator[] list,
                                     boolean[] isGood,
                                     boolean listMaster,
                                     DOMCal_Discriminator obj,
                                     boolean objMaster,
                                     DOMCalSync domcal,
                                     LookupSync dcDiscrim,
                                     LookupSync dcModel,
                                     boolean verbose)
    {
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            // Rows flagged bad in the list are ignored. An empty list, or one with no good rows,
            // never overlaps, so the copy goes ahead.
            if (isGood[i] && isOverlap(list[i], listMaster, obj, objMaster,
                                       domcal, dcDiscrim, dcModel, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Returns one flag per row of the sorted list. A row is bad if one of its references cannot be
     * resolved on this side, or if it duplicates the key of an earlier good row.
     */
    private static boolean[] checkList(DOMCal_Discriminator[] list,
                                       boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       LookupSync[] dcDiscrimList,
                                       LookupSync[] dcModelList,
                                       boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Each reference list is sorted with the same comparator that findSyncObject is later
        // given. That comparator is set for master or local IDs to match the rows being checked.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcDiscrimList);
        syncCmp.sort(dcModelList);

        DOMCal_DiscriminatorSyncCmp dataCmp =
            new DOMCal_DiscriminatorSyncCmp(isMaster);
        // Sorts the caller's array in place. The returned flags match the sorted order, not the
        // fetch order, so callers must index the array and the flags by the same position after
        // this call.
        Arrays.sort(list, dataCmp);

        // setup starting values for findSyncObject()
        DOMCalSync domcalSync = null;
        LookupSync dcDiscrimSync = null;
        LookupSync dcModelSync = null;

        // get DOMCal_Discriminator synchronization data
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // The previous hit is passed back in as the starting point. If the calibration, type
            // or model cannot be resolved, the row is reported and marked bad, and the remaining
            // lookups for it are skipped.
            domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                     domcalSync,
                                                     list[i].getDOMCalibrationId(),
                                                     isMaster);
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(list[i], null, null, null));
                isGood[i] = false;
                continue;
            }

            // Each lookup narrows the description printed on failure, so the message shows every
            // reference that was already resolved.
            dcDiscrimSync =
                (LookupSync) findSyncObject(dcDiscrimList, syncCmp, dcDiscrimSync,
                                            list[i].getDOMCal_DiscrimTypeId(),
                                            isMaster);
            if (dcDiscrimSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " dcDiscrim ID#" +
                                   list[i].getDOMCal_DiscrimTypeId() +
                                   " for " +
                                   getDescription(list[i], domcalSync, null,
                                                  null));
                isGood[i] = false;
                continue;
            }

            dcModelSync =
                (LookupSync) findSyncObject(dcModelList, syncCmp, dcModelSync,
                                            list[i].getDOMCal_ModelId(),
                                            isMaster);
            if (dcModelSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " dcModel ID#" +
                                   list[i].getDOMCal_ModelId() +
                                   " for " +
                                   getDescription(list[i], domcalSync,
                                                  dcDiscrimSync, null));
                isGood[i] = false;
                continue;
            }

            // Any later row with the same calibration, discriminator type and model as a good row
            // is marked bad, so each key is kept at most once. Arrays.sort is stable, so the
            // earliest such row in fetch order survives. Flagged duplicates are then skipped on
            // their own turn of the outer loop.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        final String srcStr = isMaster ? "Master" : "Local";
                        System.err.println(srcStr +
                                           " calibration discriminator " +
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
     * Writes oldObj through stmt into the other database and returns the resulting pair.
     * isMasterStmt tells which database stmt belongs to, and testOnly is passed through to the row
     * copy.
     */
    private static DOMCal_DiscriminatorSync copy(Statement stmt,
                                                 DOMCal_Discriminator oldObj,
                                                 DOMCalSync domcalSync,
                                                 LookupSync dcDiscrimSync,
                                                 LookupSync dcModelSync,
                                                 boolean isMasterStmt,
                                                 boolean verbose,
                                                 boolean testOnly)
        throws SQLException
    {
        DOMCal_Discriminator newObj;
        // The references come from the side being written to, so the new row points at that
        // database's own calibration, type and model rows.
        DOMCalibration domcal =
            (isMasterStmt ? domcalSync.getMaster() : domcalSync.getLocal());
        IDNamePair dcDiscrim =
            (isMasterStmt ? dcDiscrimSync.getMaster() : dcDiscrimSync.getLocal());
        IDNamePair dcModel =
            (isMasterStmt ? dcModelSync.getMaster() : dcModelSync.getLocal());
        newObj = oldObj.copy(stmt, domcal, dcDiscrim, dcModel, testOnly);

        if (verbose) {
            System.err.println("Added " +
                               getDescription(newObj, domcalSync, dcDiscrimSync,
                                              dcModelSync) +
                               " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database");
        }

        DOMCal_DiscriminatorSync syncObj;
        // The newly written row takes the slot of the database it was written to. As a result,
        // master always holds the master-side row and local the local-side row.
        if (isMasterStmt) {
            syncObj = new DOMCal_DiscriminatorSync(newObj, oldObj, domcalSync,
                                                   dcDiscrimSync, dcModelSync);
        } else {
            syncObj = new DOMCal_DiscriminatorSync(oldObj, newObj, domcalSync,
                                                   dcDiscrimSync, dcModelSync);
        }

        return syncObj;
    }

    String getDescription() {
        return getDescription(master, domcal, dcDiscrim, dcModel);
    }

    static String getDescription(DOMCal_Discriminator obj,
                                 DOMCalSync domcal,
                                 LookupSync dcDiscrim,
                                 LookupSync dcModel)
    {
        // Null sync entries print as "null", which the lookup-failure messages rely on; obj itself
        // must not be null.
        return obj.toString() + " " + domcal + " "  + dcDiscrim + " " + dcModel;
    }

    /**
     * Get the local copy of the value.
     *
     * @return table value in local database
     */
    public DOMCal_Discriminator getLocal()
    {
        return local;
    }

    /**
     * Get the local copy of the value ID.
     *
     * @return ID for table value in local database
     */
    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the master copy of the value.
     *
     * @return table value in master database
     */
    public DOMCal_Discriminator getMaster()
    {
        return master;
    }

    /**
     * Get the master copy of the value ID.
     *
     * @return ID for table value in master database
     */
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Is there already a DOMCal_Discriminator which conflicts with this one?
     *
     * @return <tt>true</tt> if there's a conflict
     */
    private static boolean isOverlap(DOMCal_Discriminator newObj,
                                     boolean newMaster,
                                     DOMCal_Discriminator oldObj,
                                     boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     LookupSync oldDcDiscrim,
                                     LookupSync oldDcModel,
                                     boolean verbose)
    {
        // All six tests must hold for an overlap. Each object's calibration, type and model IDs
        // are checked against the same sync entry, and each object uses its own master or local
        // flag.
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            equalsId(oldObj.getDOMCal_DiscrimTypeId(), oldDcDiscrim, oldMaster) &&
            equalsId(newObj.getDOMCal_DiscrimTypeId(), oldDcDiscrim, newMaster) &&
            equalsId(oldObj.getDOMCal_ModelId(), oldDcModel, oldMaster) &&
            equalsId(newObj.getDOMCal_ModelId(), oldDcModel, newMaster))
        {
            if (verbose) {
                final String newSrc = newMaster ? "Master" : "Local";
                final String oldSrc = oldMaster ? "master" : "local";
                System.err.println(newSrc +
                                   " calibration discriminator " +
                                   newObj + " overlaps " + oldSrc + " " +
                                   oldObj);
            }
            return true;
        }

        return false;
    }

    /**
     * Is the specified table needed to synchronize this table?
     *
     * @return <tt>true</tt> if the table is needed
     */
    public static boolean needTable(String tblName)
    {
        // These are the reference tables whose sync lists must be available first. The
        // TableManager overloads fetch them by these same names.
        return (tblName.equals("DOMCalibration") ||
                tblName.equals("DOMCal_DiscrimType") ||
                tblName.equals("DOMCal_Model"));
    }

    /**
     * Synchronize objects in master and local databases.
     *
     * @param masterStmt statement for accessing master database
     * @param localStmt statement for accessing local database
     * @param domcalList DOMCalibration synchronization list
     * @param dcDiscrimList DOMCal_DiscrimType synchronization list
     * @param dcModelList DOMCal_Model synchronization list
     *
     * @return list of synchronized DOMCal_Discriminator objects
     */
    public static DOMCal_DiscriminatorSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList, LookupSync[] dcDiscrimList,
             LookupSync[] dcModelList)
        throws SQLException
    {
        // All flags are off: the sync is incremental, both databases may be written, and only the
        // summary line is printed.
        return sync(masterStmt, localStmt, domcalList, dcDiscrimList,
                    dcModelList, false, false, false, false, false);
    }

    /**
     * Synchronize objects in master and local databases.
     *
     * @param masterStmt statement for accessing master database
     * @param localStmt statement for accessing local database
     * @param domcalList DOMCalibration synchronization list
     * @param dcDiscrimList DOMCal_DiscrimType synchronization list
     * @param dcModelList DOMCal_Model synchronization list
     * @param verbose <tt>true</tt> to report all actions
     * @param extraVerbose <tt>true</tt> to report extra information
     * @param testOnly <tt>true</tt> if this only a test
     * @param fullSync <tt>true</tt> for initial full sync
     * @param masterOnly <tt>true</tt> if local database should not be changed
     *
     * @return list of synchronized DOMCal_Discriminator objects
     */
    public static DOMCal_DiscriminatorSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList, LookupSync[] dcDiscrimList,
             LookupSync[] dcModelList, boolean verbose,
             boolean extraVerbose, boolean testOnly, boolean fullSync,
             boolean masterOnly)
        throws SQLException
    {
        // A null reference list is refused with an SQLException before any database query is made.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        } else if (dcDiscrimList == null) {
            throw new SQLException("DOMCal_DiscrimType list is null");
        } else if (dcModelList == null) {
            throw new SQLException("DOMCal_Model list is null");
        }

        // get list of master DOMCal_Discriminator objects that need synchronization
        DOMCal_Discriminator[] masterList;
        // A full sync takes every row. Otherwise listNew is asked for the rows to work on, given
        // the calibration sync list.
        if (fullSync) {
            masterList = DOMCal_Discriminator.list(masterStmt);
        } else {
            masterList =
                DOMCal_Discriminator.listNew(masterStmt, domcalList, true);
        }
        final boolean[] masterGood = checkList(masterList, true, domcalList,
                                               dcDiscrimList, dcModelList,
                                               verbose);

        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        // get list of local DOMCal_Discriminator objects that need synchronization
        DOMCal_Discriminator[] localList;
        if (fullSync) {
            localList = DOMCal_Discriminator.list(localStmt);
        } else {
            localList =
                DOMCal_Discriminator.listNew(localStmt, domcalList, false);
        }
        final boolean[] localGood = checkList(localList, false, domcalList,
                                              dcDiscrimList, dcModelList,
                                              verbose);

        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // setup starting values for findSyncObject()
        SyncComparator syncCmp = new SyncComparator(true);
        // Re-sort for master IDs. The checkList call for the local list left these lists sorted
        // for local IDs.
        syncCmp.sort(domcalList);
        syncCmp.sort(dcDiscrimList);
        syncCmp.sort(dcModelList);

        // setup starting values for findSyncObject()
        DOMCalSync domcalSync = null;
        LookupSync dcDiscrimSync = null;
        LookupSync dcModelSync = null;

        ArrayList list = new ArrayList();

        // sync objects
        int numSynced = 0;
        int numCopied = 0;
        // Marks local rows already paired with a master row, so the local pass does not copy them
        // back to the master.
        boolean[] foundLocal = new boolean[localList.length];
        // Master pass. A good master row is paired with the local row whose three foreign keys
        // equal the local IDs of the sync entries resolved from the master row's keys.
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            masterList[i].getDOMCalibrationId(),
                                            true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(masterList[i], null, null,
                                                  null));
                masterGood[i] = false;
                continue;
            }

            dcDiscrimSync =
                (LookupSync) findSyncObject(dcDiscrimList, syncCmp,
                                            dcDiscrimSync,
                                            masterList[i].getDOMCal_DiscrimTypeId(),
                                            true);
            if (dcDiscrimSync == null) {
                System.err.println("Couldn't find master dcDiscrim ID#" +
                                   masterList[i].getDOMCal_DiscrimTypeId() +
                                   " for " +
                                   getDescription(masterList[i], domcalSync,
                                                  null, null));
                masterGood[i] = false;
                continue;
            }

            dcModelSync =
                (LookupSync) findSyncObject(dcModelList, syncCmp, dcModelSync,
                                            masterList[i].getDOMCal_ModelId(),
                                            true);
            if (dcModelSync == null) {
                System.err.println("Couldn't find master dcModel ID#" +
                                   masterList[i].getDOMCal_ModelId() +
                                   " for " +
                                   getDescription(masterList[i], domcalSync,
                                                  dcDiscrimSync, null));
                masterGood[i] = false;
                continue;
            }

            boolean found = false;
            // Duplicate keys were already removed from both lists, so at most one local row can
            // match. The first match therefore ends the search.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (localGood[j] &&
                    domcalSync.getLocalId() == localList[j].getDOMCalibrationId() &&
                    dcDiscrimSync.getLocalId() == localList[j].getDOMCal_DiscrimTypeId() &&
                    dcModelSync.getLocalId() == localList[j].getDOMCal_ModelId())
                {
                    DOMCal_DiscriminatorSync syncObj =
                        new DOMCal_DiscriminatorSync(masterList[i],
                                                     localList[j], domcalSync,
                                                     dcDiscrimSync,
                                                     dcModelSync);

                    // In master-only mode the pair is still recorded and counted, but the local
                    // row is left unchanged.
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

            // An unmatched master row is written to the local database only when no good local row
            // already overlaps its three references. Passing false selects localStmt as the target
            // of the copy.
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          domcalSync, dcDiscrimSync, dcModelSync, verbose))
            {
                final DOMCal_DiscriminatorSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, dcDiscrimSync,
                         dcModelSync, false, verbose, testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        // Local pass. It covers only good local rows that no master row claimed. Lookups now use
        // local IDs, so the reference lists are re-sorted for local IDs and searches start afresh.
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcDiscrimList);
        syncCmp.sort(dcModelList);
        domcalSync = null;
        dcDiscrimSync = null;
        dcModelSync = null;
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            localList[i].getDOMCalibrationId(),
                                            false);
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(localList[i], null, null,
                                                  null));
                continue;
            }

            dcDiscrimSync =
                (LookupSync) findSyncObject(dcDiscrimList, syncCmp,
                                            dcDiscrimSync,
                                            localList[i].getDOMCal_DiscrimTypeId(),
                                            false);
            if (dcDiscrimSync == null) {
                System.err.println("Couldn't find local dcDiscrim ID#" +
                                   localList[i].getDOMCal_DiscrimTypeId() +
                                   " for " +
                                   getDescription(localList[i], domcalSync,
                                                  null, null));
                continue;
            }

            dcModelSync =
                (LookupSync) findSyncObject(dcModelList, syncCmp, dcModelSync,
                                            localList[i].getDOMCal_ModelId(),
                                            false);
            if (dcModelSync == null) {
                System.err.println("Couldn't find local dcModel ID#" +
                                   localList[i].getDOMCal_ModelId() +
                                   " for " +
                                   getDescription(localList[i], domcalSync,
                                                  dcDiscrimSync, null));
                continue;
            }

            // Local-only rows are copied to the master even in master-only mode, unless a good
            // master row overlaps them.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          domcalSync, dcDiscrimSync, dcModelSync, verbose))
            {
                final DOMCal_DiscriminatorSync copyObj =
                    copy(masterStmt, localList[i], domcalSync, dcDiscrimSync,
                         dcModelSync, true, verbose, testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        DOMCal_DiscriminatorSync[] array =
            new DOMCal_DiscriminatorSync[list.size()];
        list.toArray(array);

        // "Synced" counts matched pairs whether or not update changed anything. "Copied" counts
        // rows written in either direction.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");
        return array;
    }

    /**
     * Synchronize objects in master and local databases.
     *
     * @param masterStmt statement for accessing master database
     * @param localStmt statement for accessing local database
     * @param domcalList DOMCalibration synchronization list
     * @param dcDiscrimList DOMCal_DiscrimType synchronization list
     * @param dcModelList DOMCal_Model synchronization list
     * @param verbose <tt>true</tt> to report all actions
     * @param extraVerbose <tt>true</tt> to report extra information
     * @param testOnly <tt>true</tt> if this only a test
     * @param masterOnly <tt>true</tt> if local database should not be changed
     *
     * @return list of synchronized DOMCal_Discriminator objects
     */
    public static DOMCal_DiscriminatorSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList, LookupSync[] dcDiscrimList,
             LookupSync[] dcModelList, boolean verbose,
             boolean extraVerbose, boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // Same as the main sync with fullSync false, so only the rows returned by listNew are
        // considered.
        return sync(masterStmt, localStmt, domcalList, dcDiscrimList,
                    dcModelList, verbose, extraVerbose, testOnly, false,
                    masterOnly);
    }

    /**
     * Synchronize objects in master and local databases.
     *
     * @param masterStmt statement for accessing master database
     * @param localStmt statement for accessing local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> to report all actions
     * @param extraVerbose <tt>true</tt> to report extra information
     * @param testOnly <tt>true</tt> if this only a test
     * @param fullSync <tt>true</tt> for initial full sync
     * @param masterOnly <tt>true</tt> if local database should not be changed
     *
     * @return list of synchronized DOMCal_Discriminator objects
     */
    public static DOMCal_DiscriminatorSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // If any of these lists is null, the main sync throws an SQLException before touching
        // either database.
        final DOMCalSync[] domcalList =
            (DOMCalSync[]) tblMgr.getData("DOMCalibration");
        final LookupSync[] dcDiscrimList =
            (LookupSync[]) tblMgr.getData("DOMCal_DiscrimType");
        final LookupSync[] dcModelList =
            (LookupSync[]) tblMgr.getData("DOMCal_Model");

        return sync(masterStmt, localStmt, domcalList, dcDiscrimList,
                    dcModelList, verbose, extraVerbose, testOnly, fullSync,
                    masterOnly);
    }

    /**
     * Synchronize objects in master and local databases.
     *
     * @param masterStmt statement for accessing master database
     * @param localStmt statement for accessing local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> to report all actions
     * @param extraVerbose <tt>true</tt> to report extra information
     * @param testOnly <tt>true</tt> if this only a test
     * @param masterOnly <tt>true</tt> if local database should not be changed
     *
     * @return list of synchronized DOMCal_Discriminator objects
     */
    public static DOMCal_DiscriminatorSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        // Same lookups as the full-sync overload; only fullSync is fixed to false here.
        final DOMCalSync[] domcalList =
            (DOMCalSync[]) tblMgr.getData("DOMCalibration");
        final LookupSync[] dcDiscrimList =
            (LookupSync[]) tblMgr.getData("DOMCal_DiscrimType");
        final LookupSync[] dcModelList =
            (LookupSync[]) tblMgr.getData("DOMCal_Model");

        return sync(masterStmt, localStmt, domcalList, dcDiscrimList,
                    dcModelList, verbose, extraVerbose, testOnly, false,
                    masterOnly);
    }

    /**
     * Update this local object with the master copy.
     *
     * @param lStmt local database statement
     * @param list list of existing DOMCal_Discriminator objects which could conflict
     * @param verbose if <tt>true</tt>, print each update
     * @param testOnly <tt>true</tt> if this is only a test
     */
    private void update(Statement lStmt, DOMCal_Discriminator[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Only slope, intercept and regression are compared and copied. The three references
        // already agree, since the pair was matched on them. testOnly is passed through to the
        // local update.
        if (!equalsDouble(master.getSlope(), local.getSlope(), 9) ||
            !equalsDouble(master.getIntercept(), local.getIntercept(), 9) ||
            !equalsDouble(master.getRegression(), local.getRegression(), 9)) {
            local.update(lStmt, master.getSlope(), master.getIntercept(),
                         master.getRegression(), testOnly);

            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, domcal, dcDiscrim,
                                                  dcModel));
            }
        }
    }

    /**
     * Get information about this synchronization object in string form.
     *
     * @return description of this object
     */
    public String toString()
    {
        return "DOMCal_DiscriminatorSync[master=" + master +
            ",local=" + local + ",domcal=" + domcal + ",dcDiscrim=" + dcDiscrim +
            ",dcModel=" + dcModel + "]";
    }
}
