/*
 * Reconciles DOMCal_Pulser rows between a master and a local database. sync loads each side's rows
 * and checks them with checkList. It then pairs each master row with the local row whose
 * calibration and model IDs map to it through the shared DOMCalSync and LookupSync entries.
 * Matched pairs get their local fit regression updated, and unmatched rows are copied across
 * unless checkCopy finds an overlap. Every pair or copy becomes a DOMCal_PulserSync holding both
 * rows and the sync entries used. The sync arrays are sorted in place by SyncComparator for one
 * side at a time, so they must be re-sorted before lookups switch between master and local IDs.
 */
package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

public final class DOMCal_PulserSync
    extends GenericSync
{
    /**
     * Table name used in the summary line and in describeSyncList output.
     */
    private static final String TABLE_NAME = "DOMCal_Pulser";

    /**
     * master is the row in the master database and local the corresponding row in the local one;
     * copy fills whichever side it has just inserted.
     */
    private DOMCal_Pulser master;
    private DOMCal_Pulser local;

    /**
     * Sync entries that mapped this pair's calibration ID and model ID between the two databases;
     * here they are only used in descriptions.
     */
    private DOMCalSync domcal;
    private LookupSync dcModel;

    /**
     * Private: instances come only from sync's matching loop and from copy.
     */
    private DOMCal_PulserSync(DOMCal_Pulser master, DOMCal_Pulser local,
                              DOMCalSync domcal, LookupSync dcModel)
    {
        this.master = master;
        this.local = local;

        this.domcal = domcal;
        this.dcModel = dcModel;
    }

    /**
     * Returns true when no still-good row of list overlaps obj, and stops at the first overlap;
     * sync copies obj to the other database only on true. Rows flagged false in isGood are
     * skipped, so rows rejected by checkList never block a copy. An empty list gives true.
     */
    private static boolean checkCopy(DOMCal_Pulser[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_Pulser obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     LookupSync dcModel, boolean verbose)
    {
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            if (isOverlap(list[i], listMaster, obj, objMaster, domcal,
                          dcModel, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Checks one side's rows and returns flags parallel to list after list has been sorted in
     * place. A row is rejected when its ID has no DOMCalSync entry, when its model ID has no
     * LookupSync entry, or when an earlier row in sorted order has the same ID and model ID.
     * Because the flags index the sorted array, callers must go on using list itself rather than a
     * copy made before the call.
     */
    private static boolean[] checkList(DOMCal_Pulser[] list, boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       LookupSync[] dcModelList,
                                       boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Sorts both sync lists for the side given by isMaster, using the same comparator that is
        // then passed to every findSyncObject call below.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        DOMCal_PulserSyncCmp dataCmp = new DOMCal_PulserSyncCmp(isMaster);
        // Sorts descending by ID, then by model ID, so duplicate rows sit together and the first
        // of each group is the one kept.
        Arrays.sort(list, dataCmp);

        // Each lookup receives the previous match as an argument, so these carry over from row to
        // row.
        DOMCalSync domcalSync = null;
        LookupSync dcModelSync = null;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // find matching domcal info
            domcalSync = (DOMCalSync)findSyncObject(domcalList, syncCmp,
                                                    domcalSync, list[i].getId(),
                                                    isMaster);

            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") + " domcal"
                                   + " ID#" + list[i].getId() + " for " +
                                   getDescription(list[i], null, null));
                isGood[i] = false;
                continue;
            }

            // find matching dcModel info
            dcModelSync =
                (LookupSync)findSyncObject(dcModelList, syncCmp, dcModelSync,
                                           list[i].getDOMCal_ModelId(),
                                           isMaster);

            if (dcModelSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") + " dcModel"
                                   + " ID#" + list[i].getDOMCal_ModelId() +
                                   " for " +
                                   getDescription(list[i], domcalSync, null));
                isGood[i] = false;
                continue;
            }

            // check for a matching info
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) != 0) {
                    continue;
                }

                if (verbose) {
                    String srcStr = (isMaster ? "Master" : "Local");

                    System.err.println(srcStr + " pulser info #" +
                                       list[j].getId() + " overlaps " +
                                       srcStr + " #" + list[i].getId());
                }

                isGood[j] = false;
            }
        }

        return isGood;
    }

    /**
     * Inserts oldObj into the database behind stmt. It takes the calibration and model from the
     * target side of each sync entry, so the new row refers to IDs that are valid there. When
     * isMasterStmt is true, stmt targets master and oldObj is a local row.
     */
    private static DOMCal_PulserSync copy(Statement stmt,
                                          DOMCal_Pulser oldObj,
                                          DOMCalSync domcalSync,
                                          LookupSync dcModelSync,
                                          boolean isMasterStmt,
                                          boolean verbose, boolean testOnly)
        throws SQLException
    {
        DOMCalibration domcal = (isMasterStmt ? domcalSync.getMaster() :
                                 domcalSync.getLocal());
        IDNamePair dcModel = (isMasterStmt ? dcModelSync.getMaster() :
                              dcModelSync.getLocal());

        DOMCal_Pulser newObj = oldObj.copy(stmt, domcal, dcModel, testOnly);

        if (verbose) {
            String sourceStr;
            // An unchanged ID means the inserted row kept its source ID, so no source note is
            // printed; otherwise the note names the source side and the old ID.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }

            System.err.println("Added " + getDescription(newObj, domcalSync,
                                                         dcModelSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        DOMCal_PulserSync syncObj;
        // When writing to master, the new row is the master half of the pair and the local source
        // row the local half; writing to local reverses this.
        if (isMasterStmt) {
            syncObj = new DOMCal_PulserSync(newObj, oldObj, domcalSync,
                                            dcModelSync);
        } else {
            syncObj = new DOMCal_PulserSync(oldObj, newObj, domcalSync,
                                            dcModelSync);
        }

        return syncObj;
    }

    /**
     * Describes the pair by its master row.
     */
    String getDescription()
    {
        return getDescription(master, domcal, dcModel);
    }

    /**
     * obj must not be null. domcal and dcModel may be null, as in the lookup failure messages, and
     * are then printed as null.
     */
    static String getDescription(DOMCal_Pulser obj, DOMCalSync domcal,
                                 LookupSync dcModel)
    {
        return obj.toString() + " " +
            domcal + " " + dcModel;
    }

    public DOMCal_Pulser getLocal()
    {
        return local;
    }

    public int getLocalId()
    {
        return local.getId();
    }

    public DOMCal_Pulser getMaster()
    {
        return master;
    }

    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Reports an overlap only when all four IDs pass equalsId against the sync entries found for
     * oldObj. These are the calibration and model IDs of both rows, each checked on the side its
     * own row came from, so any single mismatch gives false. The pair is logged when verbose is
     * set.
     */
    private static boolean isOverlap(DOMCal_Pulser newObj, boolean newMaster,
                                     DOMCal_Pulser oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     LookupSync oldDcModel, boolean verbose)
    {
        if (equalsId(oldObj.getId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getId(), oldDomcal, newMaster) &&
            equalsId(oldObj.getDOMCal_ModelId(), oldDcModel, oldMaster) &&
            equalsId(newObj.getDOMCal_ModelId(), oldDcModel, newMaster))
        {
            if (verbose) {
                String newSrc = newMaster ? "Master" : "Local";
                String oldSrc = oldMaster ? "master" : "local";

                System.err.println(newSrc + " pulser info #" + newObj.getId() +
                                   " overlaps " + oldSrc + " #" +
                                   oldObj.getId());
            }

            return true;
        }

        return false;
    }

    /**
     * True only for DOMCalibration and DOMCal_Model, the two tables whose sync arrays sync reads
     * from a TableManager.
     */
    public static boolean needTable(String tblName)
    {
        return tblName.equals("DOMCalibration") ||
            tblName.equals("DOMCal_Model");
    }

    /**
     * Default run: new rows only, no logging, writes enabled, both directions.
     */
    public static DOMCal_PulserSync[] sync(Statement masterStmt,
                                           Statement localStmt,
                                           DOMCalSync[] domcalList,
                                           LookupSync[] dcModelList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, dcModelList, false,
                    false, false, false, false);
    }

    /**
     * Same as the full form with fullSync false.
     */
    public static DOMCal_PulserSync[] sync(Statement masterStmt,
                                           Statement localStmt,
                                           DOMCalSync[] domcalList,
                                           LookupSync[] dcModelList,
                                           boolean verbose,
                                           boolean extraVerbose,
                                           boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, dcModelList, verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Main entry, which walks the master rows after checkList has validated both sides. A local
     * row whose IDs match the local IDs of both sync entries is paired, and its fit regression is
     * updated unless masterOnly is set. An unmatched master row is copied to local unless
     * masterOnly is set or an overlap blocks it. A second pass copies each good local row that no
     * master row claimed into master, and masterOnly does not skip this pass.
     */
    public static DOMCal_PulserSync[] sync(Statement masterStmt,
                                           Statement localStmt,
                                           DOMCalSync[] domcalList,
                                           LookupSync[] dcModelList,
                                           boolean verbose,
                                           boolean extraVerbose,
                                           boolean testOnly, boolean fullSync,
                                           boolean masterOnly)
        throws SQLException
    {
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }
        if (dcModelList == null) {
            throw new SQLException("DOMCal_Model list is null");
        }

        // get DOMCal_Pulser data
        DOMCal_Pulser[] masterList;
        // fullSync reads every row; otherwise listNew receives the calibration sync list and the
        // side flag to choose which rows to consider.
        if (fullSync) {
            masterList = DOMCal_Pulser.list(masterStmt);
        } else {
            masterList =
                DOMCal_Pulser.listNew(masterStmt, domcalList, true);
        }

        // remove inconsistent master rows
        boolean[] masterGood =
            checkList(masterList, true, domcalList, dcModelList, verbose);

        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        // get local DOMCal_Pulser data
        DOMCal_Pulser[] localList;
        if (fullSync) {
            localList = DOMCal_Pulser.list(localStmt);
        } else {
            localList = DOMCal_Pulser.listNew(localStmt, domcalList, false);
        }

        // remove inconsistent local rows
        boolean[] localGood =
            checkList(localList, false, domcalList, dcModelList, verbose);

        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // checkList last sorted both sync lists for the local side, so they are re-sorted here for
        // master lookups.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        // compare master/local data
        DOMCalSync domcalSync = null;
        LookupSync dcModelSync = null;
        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;
        // Marks local rows paired with some master row so the second pass skips them; a row that
        // is never matched stays false.
        boolean[] foundLocal = new boolean[localList.length];
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // find matching domcal info
            domcalSync =
                (DOMCalSync)findSyncObject(domcalList, syncCmp, domcalSync,
                                           masterList[i].getId(), true);

            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getId() + " for " +
                                   getDescription(masterList[i], null, null));
                masterGood[i] = false;
                continue;
            }

            // find matching dcModel info
            dcModelSync =
                (LookupSync)findSyncObject(dcModelList, syncCmp, dcModelSync,
                                           masterList[i].getDOMCal_ModelId(),
                                           true);

            if (dcModelSync == null) {
                System.err.println("Couldn't find master dcModel ID#" +
                                   masterList[i].getDOMCal_ModelId() + " for " +
                                   getDescription(masterList[i], domcalSync,
                                                  null));
                masterGood[i] = false;
                continue;
            }

            // check for matching data
            boolean found = false;
            // A local row matches when its ID equals the local side of domcalSync and its model ID
            // equals the local side of dcModelSync. The first match wins, and the break ends the
            // scan for this master row.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                if (domcalSync.getLocalId() != localList[j].getId() ||
                    dcModelSync.getLocalId() !=
                    localList[j].getDOMCal_ModelId())
                {
                    continue;
                }

                // found a match
                DOMCal_PulserSync syncObj =
                    new DOMCal_PulserSync(masterList[i], localList[j],
                                          domcalSync, dcModelSync);
                // With masterOnly set, the local database is left unchanged for a matched pair,
                // though the pair is still recorded and counted.
                if (!masterOnly) {
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }

                numSynced++;
                list.add(syncObj);

                foundLocal[j] = true;
                found = true;
                break;
            }

            // if no local match, copy to local database
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false,
                          masterList[i], true, domcalSync,
                          dcModelSync, verbose))
            {
                DOMCal_PulserSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, dcModelSync,
                         false, verbose, testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        // copy non-matching local data to master database
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // find matching domcal info
            domcalSync =
                (DOMCalSync)findSyncObject(domcalList, syncCmp, domcalSync,
                                           localList[i].getId(), false);

            // Unlike checkList, a failed lookup here only skips the row and leaves localGood
            // unchanged.
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getId() + " for " +
                                   getDescription(localList[i], null, null));
                continue;
            }

            // find matching dcModel info
            dcModelSync =
                (LookupSync)findSyncObject(dcModelList, syncCmp, dcModelSync,
                                           localList[i].getDOMCal_ModelId(),
                                           false);

            if (dcModelSync == null) {
                System.err.println("Couldn't find local dcModel ID#" +
                                   localList[i].getDOMCal_ModelId() + " for " +
                                   getDescription(localList[i], domcalSync,
                                                  null));
                continue;
            }

            // Skip the copy when a good master row already overlaps this local row.
            if (!checkCopy(masterList, masterGood, true,
                           localList[i], false, domcalSync,
                           dcModelSync, verbose))
            {
                continue;
            }

            DOMCal_PulserSync copyObj =
                copy(masterStmt, localList[i], domcalSync, dcModelSync,
                     true, verbose, testOnly);
            list.add(copyObj);

            numCopied++;
        }

        // Result order is matched pairs and master-to-local copies interleaved in master order,
        // followed by local-to-master copies.
        DOMCal_PulserSync[] array = new DOMCal_PulserSync[list.size()];
        list.toArray(array);

        // Printed whatever the verbose flags are; for example, 4 pairs and 1 copy print "Synced 4
        // rows, copied 1 rows".
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Takes the two sync arrays stored in tblMgr under their table names; the casts require that
     * arrays of exactly these types were stored there.
     */
    public static DOMCal_PulserSync[] sync(Statement masterStmt,
                                           Statement localStmt,
                                           TableManager tblMgr,
                                           boolean verbose,
                                           boolean extraVerbose,
                                           boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[])tblMgr.getData("DOMCalibration"),
                    (LookupSync[])tblMgr.getData("DOMCal_Model"),
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    public static DOMCal_PulserSync[] sync(Statement masterStmt,
                                           Statement localStmt,
                                           TableManager tblMgr,
                                           boolean verbose,
                                           boolean extraVerbose,
                                           boolean testOnly, boolean fullSync,
                                           boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[])tblMgr.getData("DOMCalibration"),
                    (LookupSync[])tblMgr.getData("DOMCal_Model"),
                    verbose, extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Copies the master's fit regression into the local row when equalsDouble, called with the
     * argument 9, reports that the two differ. No other column is compared, and testOnly is passed
     * on to the row's update.
     */
    private void update(Statement lStmt, DOMCal_Pulser[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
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

    public String toString()
    {
        return "DOMCal_PulserSync[master=" + master + ",local=" + local +
            ",domcal=" + domcal + ",dcModel=" + dcModel + "]";
    }
}
