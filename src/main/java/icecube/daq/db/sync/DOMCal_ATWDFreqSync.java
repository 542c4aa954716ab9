package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class synchronizes all the DOMCal_ATWDFreq rows when transferring
 * ATWD frequency parameters between databases.
 * <p>
 * First read in the master DOMCal_ATWDFreq rows (all rows for a full sync,
 * otherwise only NEW rows).
 * Then read in the local rows the same way.
 * Next, for each master row, see if a similar local row exists.
 * If it exists, update it.
 * <p>
 * If it doesn't exist, add a copy of the master row to the local database.
 * <p>
 * When finished, add a copy of all remaining local rows which don't already
 * exist to the master database.
 */
public final class DOMCal_ATWDFreqSync
    extends GenericSync
{
    /**
     * Table name used only in the messages printed by sync.
     */
    private static final String TABLE_NAME = "DOMCal_ATWDFreq";

    /**
     * Master-side row of the pair. After a copy into master, this is the new row and local holds
     * the source row.
     */
    private DOMCal_ATWDFreq master;
    private DOMCal_ATWDFreq local;

    /**
     * Sync objects that pair this row's DOMCalibration and DOMCal_Model across both databases.
     * copy takes the destination-side parent from them.
     */
    private DOMCalSync domcal;
    private LookupSync dcModel;

    /**
     * Constructor.
     */
    private DOMCal_ATWDFreqSync(DOMCal_ATWDFreq master, DOMCal_ATWDFreq local,
                                DOMCalSync domcal, LookupSync dcModel)
    {
        this.master = master;
        this.local = local;

        this.domcal = domcal;
        this.dcModel = dcModel;
    }

    /**
     * Does the specified object already exist in the specified list?
     *
     * @param list list of DOMCal_ATWDFreq objects
     * @param isGood array indicating which objects are valid
     * @param listMaster <tt>true</tt> if DOMCal_ATWDFreq objects are from
     *                   master database
     * @param obj object to check
     * @param objMaster <tt>true</tt> if new DOMCal_ATWDFreq object is from
     *                  master database
     * @param domcal DOMCalibration synchronization object
     * @param dcModel DOMCal_Model synchronization object
     * @param verbose <tt>true</tt> for verbose output
     *
     * @return <tt>true</tt> if no object already exists
     */
    private static boolean checkCopy(DOMCal_ATWDFreq[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_ATWDFreq obj,
                                     boolean objMaster,  DOMCalSync domcal,
                                     LookupSync dcModel, boolean verbose)
    {
        // Stays true for an empty list, or for one whose entries are all marked invalid, so such
        // input always allows the copy.
        boolean rtnVal = true;

        // Only entries still marked valid count, so rows dropped as unresolvable or duplicate
        // never block a copy. The list row is passed as the new object and obj as the old one, so
        // both rows are checked against obj's sync objects.
        for (int i = 0; i < list.length; i++) {
            if (isGood[i] &&
                isOverlap(list[i], listMaster, obj, objMaster,
                          domcal, dcModel, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Record whether each object in the list is valid.
     *
     * @param list list of DOMCal_ATWDFreq objects
     * @param isMaster <tt>true</tt> if DOMCal_ATWDFreq objects are from master
     *                 database
     * @param domcalList list of DOMCalibration objects
     * @param dcModelList list of DOMCal_Model objects
     *
     * @return array indicating which objects are valid
     */
    private static boolean[] checkList(DOMCal_ATWDFreq[] list, boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       LookupSync[] dcModelList,
                                       boolean verbose)
    {
        // Every row starts valid and is only ever switched off below.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Sorts the caller's DOMCalibration and DOMCal_Model arrays in place by this side's IDs. A
        // later caller that relies on the other side's order has to sort again.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        DOMCal_ATWDFreqSyncCmp dataCmp =
            new DOMCal_ATWDFreqSyncCmp(isMaster);
        // Sorts the caller's row array in place, and the returned flags follow this sorted order,
        // so sync must keep using these same arrays. Arrays.sort is stable for objects, so among
        // equal rows the one read first stays first.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        LookupSync dcModelSync = null;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               list[i].getDOMCalibrationId(), isMaster);
            // A row whose parent has no sync object on this side is dropped here. It then never
            // reaches the duplicate scan, so it does not drop its own duplicates; the next equal
            // row is checked on its own.
            if (domcalSync == null) {
                System.err.println("Couldn't find " + (isMaster ?
                                                       "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() + " for " +
                                   getDescription(list[i], null, null));
                isGood[i] = false;
                continue;
            }

            dcModelSync = (LookupSync)
                findSyncObject(dcModelList, syncCmp, dcModelSync,
                               list[i].getDOMCal_ModelId(), isMaster);
            if (dcModelSync == null) {
                System.err.println("Couldn't find " + (isMaster ?
                                                       "master" : "local") +
                                   " dcModel ID#" +
                                   list[i].getDOMCal_ModelId() + " for " +
                                   getDescription(list[i], domcalSync, null));
                isGood[i] = false;
                continue;
            }

            // Equal means the same DOMCalibration ID, chip and DOMCal_Model ID. Every later equal
            // row is marked invalid, so only the first survives. For example, three rows keyed
            // (12, chip 1, model 3) keep the first and drop two. The scan runs to the end rather
            // than stopping at the first unequal row.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " ATWD frequency info " +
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
     * Copy this row to the specified database.
     *
     * @param stmt database statement
     * @param oldObj ATWD frequency parameter to be copied
     * @param domcalSync DOMCal synchronization object associated with parameter
     * @param dcModelSync DCModel synchronization object associated with parameter
     * @param isMasterStmt <tt>true</tt> if 'stmt' is associated with the master
     *                     database
     * @param verbose <tt>true</tt> for verbose output
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     *
     * @return DOMCal_ATWDFreqSync representing the original and copied data
     *
     * @throws SQLException if database operation fails
     */
    private static DOMCal_ATWDFreqSync copy(Statement stmt,
                                            DOMCal_ATWDFreq oldObj,
                                            DOMCalSync domcalSync,
                                            LookupSync dcModelSync,
                                            boolean isMasterStmt,
                                            boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Uses the destination side's DOMCalibration and DOMCal_Model, so the new row refers to
        // parents in the database it is written to.
        DOMCalibration domcal = (isMasterStmt ?
                                 domcalSync.getMaster() :
                                 domcalSync.getLocal());
        IDNamePair dcModel = (isMasterStmt ? dcModelSync.getMaster() : 
                              dcModelSync.getLocal());

        DOMCal_ATWDFreq newObj = oldObj.copy(stmt, domcal, dcModel, testOnly);
        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync,
                                                         dcModelSync) +
                               " to " + (isMasterStmt ?
                                         "master" : "local") + " database");
        }

        // The constructor takes (master, local). The new row goes in the slot of the database it
        // was written to, and the source row goes in the other.
        DOMCal_ATWDFreqSync syncObj;
        if (isMasterStmt) {
            syncObj = new DOMCal_ATWDFreqSync(newObj, oldObj,
                                              domcalSync, dcModelSync);
        } else {
            syncObj = new DOMCal_ATWDFreqSync(oldObj, newObj,
                                              domcalSync, dcModelSync);
        }

        return syncObj;
    }

    /**
     * Generic description of an ATWD frequency parameter
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(master, domcal, dcModel);
    }

    /**
     * Create a generic description of an ATWD frequency parameter
     *
     * @param obj DOMCal_ATWDFreq object
     *
     * @return description
     */
    static String getDescription(DOMCal_ATWDFreq obj, DOMCalSync domcal,
                                 LookupSync dcModel)
    {
        // obj must be non-null. Null sync objects print as "null", which is how the lookup
        // failures describe rows that lack them.
        return obj.toString() + " " + domcal + " " + dcModel;
    }

    /**
     * Return the object which represents local data.
     *
     * @return local representation
     */
    public DOMCal_ATWDFreq getLocal()
    {
        return local;
    }

    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Return the object which represents master data.
     *
     * @return master representation
     */
    public DOMCal_ATWDFreq getMaster()
    {
        return master;
    }

    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * If the DOM calibration ID, chip, and DOMCal_Model ID are identical,
     * consider this a duplicate.
     *
     * @param newObj ATWD frequency parameter being added
     * @param newMaster <tt>true</tt> if 'newObj' is from master database
     * @param oldObj ATWD frequency parameter being checked
     * @param oldMaster <tt>true</tt> if 'oldObj' is from master database
     * @param oldDomcal DOMCalibration synchronization object
     * @param oldDcModel DOMCal_Model synchronization object
     * @param verbose <tt>true</tt> for verbose output
     *
     * @return <tt>true</tt> if the new object overlaps an existing value
     */
    private static boolean isOverlap(DOMCal_ATWDFreq newObj, boolean newMaster,
                                     DOMCal_ATWDFreq oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     LookupSync oldDcModel,
                                     boolean verbose)
    {
        // Each row's ID is checked against the same sync object using its own database's numbering
        // (the boolean picks the side). This lets rows from different databases be compared
        // without their raw IDs matching.
        if (!equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) ||
            !equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster))
        {
            return false;
        }

        // Chip numbers are compared directly, with no translation between databases.
        if (oldObj.getChip() != newObj.getChip()) {
            return false;
        }

        if (!equalsId(oldObj.getDOMCal_ModelId(), oldDcModel, oldMaster) ||
            !equalsId(newObj.getDOMCal_ModelId(), oldDcModel, newMaster))
        {
            return false;
        }

        if (verbose) {
            String newSrc = (newMaster ? "Master" : "Local");
            String oldSrc = (oldMaster ? "master" : "local");
            System.err.println(newSrc + " ATWD frequency info " + newObj +
                               " overlaps " + oldSrc + " " + oldObj);
        }

        return true;
    }

    /**
     * Is this a table needed by this class?
     *
     * @param tblName name of database table
     *
     * @return <tt>true</tt> if this is needed by this class
     */
    public static boolean needTable(String tblName)
    {
        // The TableManager overloads of sync fetch exactly these two tables' data. That data must
        // be present, or the null checks in sync reject the call.
        return tblName.equals("DOMCalibration") ||
            tblName.equals("DOMCal_Model");
    }

    /**
     * Synchronize ATWD frequency parameters between databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration objects
     * @param dcModelList list of DOMCal_Model objects
     *
     * @return array of synchronization objects
     *
     * @throws SQLException if database operation fails
     */
    public static DOMCal_ATWDFreqSync[] sync(Statement masterStmt,
                                             Statement localStmt,
                                             DOMCalSync[] domcalList,
                                             LookupSync[] dcModelList)
        throws SQLException
    {
        // Defaults: incremental sync, no extra output, and real writes to both databases.
        return sync(masterStmt, localStmt, domcalList, dcModelList, false,
                    false, false, false, false);
    }

    /**
     * Synchronize ATWD frequency parameters between databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration objects
     * @param dcModelList list of DOMCal_Model objects
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for very verbose output
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     * @param fullSync <tt>true</tt> if all rows in the databases should
     *                 be checked
     * @param masterOnly <tt>true</tt> if local database is read-only
     *
     * @return array of synchronization objects
     *
     * @throws SQLException if database operation fails
     */
    public static DOMCal_ATWDFreqSync[] sync(Statement masterStmt,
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
        // Null lists fail here before any query runs; an empty list is accepted.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        } else if (dcModelList == null) {
            throw new SQLException("DOMCal_Model list is null");
        }

        DOMCal_ATWDFreq[] masterList;
        if (fullSync) {
            masterList = DOMCal_ATWDFreq.list(masterStmt);
        } else {
            masterList = DOMCal_ATWDFreq.listNew(masterStmt, domcalList, true);
        }
        // checkList sorts masterList in place, so masterGood lines up with the array indexed
        // below.
        boolean[] masterGood = checkList(masterList, true, domcalList,
                                         dcModelList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        DOMCal_ATWDFreq[] localList;
        if (fullSync) {
            localList = DOMCal_ATWDFreq.list(localStmt);
        } else {
            localList = DOMCal_ATWDFreq.listNew(localStmt, domcalList, false);
        }
        // This call re-sorts domcalList and dcModelList by local IDs.
        boolean[] localGood = checkList(localList, false, domcalList,
                                        dcModelList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // So both lists are sorted back by master IDs before the master rows are looked up.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        DOMCalSync domcalSync = null;
        LookupSync dcModelSync = null;

        // Holds both the matched pairs and the newly copied pairs.
        ArrayList list = new ArrayList();

        int numSynced  = 0;
        int numCopied  = 0;
        // Marks local rows paired with a master row, so the second pass skips them.
        boolean[] foundLocal = new boolean[localList.length];

        final boolean isMaster = true;

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               masterList[i].getDOMCalibrationId(), isMaster);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(masterList[i], null, null));
                masterGood[i] = false;
                continue;
            }

            dcModelSync = (LookupSync)
                findSyncObject(dcModelList, syncCmp, dcModelSync,
                               masterList[i].getDOMCal_ModelId(), isMaster);
            if (dcModelSync == null) {
                System.err.println("Couldn't find master dcModel ID#" +
                                   masterList[i].getDOMCal_ModelId() +
                                   " for " +
                                   getDescription(masterList[i], domcalSync,
                                                  null));
                masterGood[i] = false;
                continue;
            }

            int masterChip = masterList[i].getChip();

            boolean found = false;
            // Pairs the first valid local row with the same local DOMCalibration ID, chip and
            // DOMCal_Model ID. checkList already removed local duplicates of that key, so at most
            // one valid row can match.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (localGood[j] &&
                    domcalSync.getLocalId() ==
                    localList[j].getDOMCalibrationId() &&
                    masterChip == localList[j].getChip() &&
                    dcModelSync.getLocalId() ==
                    localList[j].getDOMCal_ModelId())
                {
                    DOMCal_ATWDFreqSync syncObj =
                        new DOMCal_ATWDFreqSync(masterList[i], localList[j],
                                                domcalSync, dcModelSync);

                    // When local is read-only, the pair is still recorded and counted as synced,
                    // but no update is made.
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

            // if not found, add a copy of this master row to the local database
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i],
                          true, domcalSync, dcModelSync, verbose))
            {
                // Reached only when no valid local row overlaps. The copy is not added to
                // localList, so the second pass cannot send it back to master.
                DOMCal_ATWDFreqSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, dcModelSync,
                         false, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        // the remaining local rows have no master counterpart
        // and will be added to the master database
        for (int i = 0; i < foundLocal.length; i++) {
            // Skips rows that checkList dropped and rows already paired in the first pass.
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               localList[i].getDOMCalibrationId(), !isMaster);
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(localList[i], null, null));
                continue;
            }

            dcModelSync = (LookupSync)
                findSyncObject(dcModelList, syncCmp, dcModelSync,
                               localList[i].getDOMCal_ModelId(), !isMaster);
            if (dcModelSync == null) {
                System.err.println("Couldn't find local dcModel ID#" +
                                   localList[i].getDOMCal_ModelId() +
                                   " for " +
                                   getDescription(localList[i], domcalSync,
                                                  null));
                continue;
            }

            // Copying into master also happens when masterOnly is set, since that flag only
            // protects the local database.
            if (checkCopy(masterList, masterGood, true, localList[i],
                          false, domcalSync, dcModelSync, verbose))
            {
                DOMCal_ATWDFreqSync copyObj =
                    copy(masterStmt, localList[i], domcalSync, dcModelSync,
                         isMaster, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        DOMCal_ATWDFreqSync[] array = new DOMCal_ATWDFreqSync[list.size()];
        list.toArray(array);

        // The summary is printed even when nothing changed or testOnly is set.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize ATWD frequency parameters between databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration objects
     * @param dcModelList list of DOMCal_Model objects
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for very verbose output
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     * @param masterOnly <tt>true</tt> if local database is read-only
     *
     * @return array of synchronization objects
     *
     * @throws SQLException if database operation fails
     */
    public static DOMCal_ATWDFreqSync[] sync(Statement masterStmt,
                                             Statement localStmt,
                                             DOMCalSync[] domcalList,
                                             LookupSync[] dcModelList,
                                             boolean verbose,
                                             boolean extraVerbose,
                                             boolean testOnly,
                                             boolean masterOnly)
        throws SQLException
    {
        // Incremental only; fullSync is always false here.
        return sync(masterStmt, localStmt, domcalList, dcModelList, verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Synchronize ATWD frequency parameters between databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tableManager table manager
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for very verbose output
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     * @param fullSync <tt>true</tt> if all rows in the databases should
     *                 be checked
     * @param masterOnly <tt>true</tt> if local database is read-only
     *
     * @return array of synchronization objects
     *
     * @throws SQLException if database operation fails
     */
    public static DOMCal_ATWDFreqSync[] sync(Statement masterStmt,
                                             Statement localStmt,
                                             TableManager tableManager,
                                             boolean verbose,
                                             boolean extraVerbose,
                                             boolean testOnly,
                                             boolean fullSync,
                                             boolean masterOnly)
        throws SQLException
    {
        // The table data is cast to the expected array types. Null data is rejected by the checks
        // in the main overload.
        return sync(masterStmt, localStmt, (DOMCalSync[])
                    tableManager.getData("DOMCalibration"),
                    (LookupSync[]) tableManager.getData("DOMCal_Model"),
                    verbose, extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Synchronize ATWD frequency parameters between databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tableManager table manager
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for very verbose output
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     * @param masterOnly <tt>true</tt> if local database is read-only
     *
     * @return array of synchronization objects
     *
     * @throws SQLException if database operation fails
     */
    public static DOMCal_ATWDFreqSync[] sync(Statement masterStmt,
                                             Statement localStmt,
                                             TableManager tableManager,
                                             boolean verbose,
                                             boolean extraVerbose,
                                             boolean testOnly,
                                             boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, (DOMCalSync[])
                    tableManager.getData("DOMCalibration"),
                    (LookupSync[]) tableManager.getData("DOMCal_Model"),
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update local database row to match master row.
     *
     * @param lStmt local statement
     * @param list ignored
     * @param verbose <tt>true</tt> for verbose output
     * @param testOnly <tt>true</tt> if SQL updates should not actually be made
     *
     * @throws SQLException if database operation fails
     */
    private void update(Statement lStmt, DOMCal_ATWDFreq[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Only the fit regression is compared and written. The key fields already match, because
        // the pair was formed on them.
        if (!equalsDouble(master.getFitRegression(),
                          local.getFitRegression(), 9))
        {
            local.update(lStmt, master.getFitRegression(), testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, domcal, dcModel));
            }
        }
    }

    /**
     * Generic description of this object.
     *
     * @return description
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("DOMCal_ATWDFreqSync[");
        buf.append("master=").append(master);
        buf.append(",local=").append(local);
        buf.append(",domcal=").append(domcal);
        buf.append(",dcModel=").append(dcModel);
        buf.append("]");
        return buf.toString();
    }
}
