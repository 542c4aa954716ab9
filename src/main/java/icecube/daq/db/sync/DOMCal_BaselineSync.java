package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synchronize DOMCal_Baseline entry based on master value
 */
public final class DOMCal_BaselineSync
    extends GenericSync
{
    private static final String TABLE_NAME = "DOMCal_Baseline";

    /**
     * Pairs one master row with its local counterpart and the DOMCalSync linking their
     * calibrations. Either side may be a row just written by copy.
     */
    private DOMCal_Baseline master;
    private DOMCal_Baseline local;
    private DOMCalSync domcal;

    private DOMCal_BaselineSync(DOMCal_Baseline master,
                                DOMCal_Baseline local,
                                DOMCalSync domcal)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
    }

    /**
     * Returns false as soon as any still-good row in list overlaps obj, which tells the caller to
     * skip the copy. An empty list always allows the copy. Rows marked bad in isGood are ignored,
     * so isGood must be index-aligned with list.
     */
    private static boolean checkCopy(DOMCal_Baseline[] list,
                                     boolean[] isGood,
                                     boolean listMaster, 
                                     DOMCal_Baseline obj,
                                     boolean objMaster,
                                     DOMCalSync domcal,
                                     boolean verbose)
    {
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (isGood[i] && isOverlap(list[i], listMaster, obj, objMaster,
                                       domcal, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Sorts list in place and returns flags aligned with the sorted order, so callers must index
     * the result against the reordered list. A row is marked bad when its calibration is not found
     * in domcalList, or when it repeats an earlier row with the same calibration ID and voltage.
     */
    private static boolean[] checkList(DOMCal_Baseline[] list,
                                       boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // domcalList is re-sorted for the side being checked before it is searched by that side's
        // IDs.
        SyncComparator syncCmp =
            new SyncComparator(isMaster);
        syncCmp.sort(domcalList);

        DOMCal_BaselineSyncCmp dataCmp =
            new DOMCal_BaselineSyncCmp(isMaster);
        // Arrays.sort on objects is stable, so among rows with equal calibration ID and voltage,
        // the one the query returned first is the one kept.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;

        for (int i = 0; i < list.length; i++) {
            if (isGood[i]) {
                domcalSync = (DOMCalSync)findSyncObject(domcalList, syncCmp,
                                                        domcalSync,
                                                        list[i].getDOMCalibrationId(),
                                                        isMaster);
                if (domcalSync == null) {
                    System.err.println("Couldn't find " +
                                       (isMaster ? "master" : "local") +
                                       " domcal ID#" +
                                       list[i].getDOMCalibrationId() + " for " +
                                       getDescription(list[i], null));
                    isGood[i] = false;
                } else {
                    // Duplicates are only searched for rows whose calibration was found. Every
                    // later row that compares equal is dropped, so at most one good row remains
                    // per calibration ID and voltage.
                    for (int j = i + 1; j < list.length; j++) {
                        if (dataCmp.compare(list[i], list[j]) == 0) {
                            if (verbose) {
                                String srcStr = (isMaster ? "Master" : "Local");
                                System.err.println(srcStr + " calibration" +
                                                   " baseline " + list[j] +
                                                   " overlaps " + srcStr +
                                                   " " + list[i]);
                            }
                            isGood[j] = false;
                        }
                    }
                }
            }
        }

        return isGood;
    }

    /**
     * Writes oldObj through stmt, attached to that side's DOMCalibration. Returns a pair with the
     * new row on the side it was written to.
     */
    private static DOMCal_BaselineSync copy(Statement stmt,
                                            DOMCal_Baseline oldObj,
                                            DOMCalSync domcalSync,
                                            boolean isMasterStmt,
                                            boolean verbose,
                                            boolean testOnly)
        throws SQLException
    {
        DOMCalibration domcal;
        if (isMasterStmt) {
            domcal = domcalSync.getMaster();
        } else {
            domcal = domcalSync.getLocal();
        }

        DOMCal_Baseline newObj = oldObj.copy(stmt, domcal, testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database");
        }

        // The written row is the master half when stmt is the master statement, otherwise the
        // local half; oldObj fills the other half.
        DOMCal_BaselineSync syncObj;
        if (isMasterStmt) {
            syncObj = new DOMCal_BaselineSync(newObj, oldObj, domcalSync);
        } else {
            syncObj = new DOMCal_BaselineSync(oldObj, newObj, domcalSync);
        }

        return syncObj;
    }

    String getDescription()
    {
        return getDescription(master, domcal);
    }

    /**
     * A null domcal is rendered as the text null, as in the not-found messages.
     */
    static String getDescription(DOMCal_Baseline obj, DOMCalSync domcal)
    {
        return obj.toString() + " " + domcal;
    }

    /**
     * Get the local version.
     *
     * @return local version
     */
    public DOMCal_Baseline getLocal()
    {
        return local;
    }

    /**
     * Get the local version's key.
     *
     * @return local version's key value
     */
    @Override
    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the master version.
     *
     * @return master version
     */
    public DOMCal_Baseline getMaster()
    {
        return master;
    }

    /**
     * Get the primary key.
     *
     * @return master version's key value
     */
    @Override
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * True when equalsId accepts each row's calibration ID for oldDomcal with that row's own side
     * flag, and both rows carry the same voltage. In that case a copy of oldObj would duplicate
     * newObj on the other side.
     */
    private static boolean isOverlap(DOMCal_Baseline newObj,
                                     boolean newMaster,
                                     DOMCal_Baseline oldObj,
                                     boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     boolean verbose)
    {
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            oldObj.getVoltage() == newObj.getVoltage())
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " calibration baseline " + newObj +
                                   " overlaps " + oldSrc + " " + oldObj);
            }
            return true;
        }
        
        return false;
    }

    /**
     * This table depends only on DOMCalibration; the TableManager overloads fetch exactly that
     * data.
     */
    public static boolean needTable(String tblName)
    {
        return tblName.equals("DOMCalibration");
    }

    /**
     * Synchronize default values for all rows in the master and local
     * DOMCal_Baseline tables.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration values
     *
     * @return list of synchronized objects
     * @throws SQLException if there is a problem
     */
    public static DOMCal_BaselineSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, false, false, false,
                    false, false);
    }

    /**
     * Synchronize default values for all rows in the master and local
     * DOMCal_Baseline tables.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration values
     * @param verbose <tt>true</tt> for a verbose dump
     * @param extraVerbose <tt>true</tt> for an extremely verbose dump
     * @param testOnly <tt>true</tt> if updates should be only be printed
     * @param fullSync <tt>true</tt> if all rows should be checked
     * @param masterOnly <tt>false</tt> to update and copy "incomplete" rows
     *
     * @return list of synchronized objects
     * @throws SQLException if there is a problem
     */
    public static DOMCal_BaselineSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // Unlike empty row lists, a missing calibration list is an error rather than an empty
        // sync.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        DOMCal_Baseline[] masterList;
        // fullSync reads every row; otherwise listNew restricts each side to rows under new parent
        // calibrations.
        if (fullSync) {
            masterList = DOMCal_Baseline.list(masterStmt);
        } else {
            masterList = DOMCal_Baseline.listNew(masterStmt, domcalList, true);
        }

        // checkList sorts masterList in place, so masterGood and every later index into masterList
        // refer to the sorted order.
        boolean[] masterGood = checkList(masterList, true, domcalList, verbose);

        if (extraVerbose) describeSyncList(true, "DOMCal_Baseline",
                                           masterList.length, masterGood);

        DOMCal_Baseline[] localList;
        if (fullSync) {
            localList = DOMCal_Baseline.list(localStmt);
        } else {
            localList = DOMCal_Baseline.listNew(localStmt, domcalList, false);
        }

        boolean[] localGood = checkList(localList, false, domcalList, verbose);

        if (extraVerbose) describeSyncList(false, "DOMCal_Baseline",
                                           localList.length, localGood);

        // checkList left domcalList sorted for the local side. It is sorted by master again
        // because this pass looks up master calibration IDs.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);

        DOMCalSync domcalSync = null;

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired with a master row, so the second pass does not copy them
        // back to master.
        boolean[] foundLocal = new boolean[localList.length];

        // check master value against local value
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)findSyncObject(domcalList, syncCmp,
                                                    domcalSync,
                                                    masterList[i].getDOMCalibrationId(),
                                                    true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(masterList[i], null));
                // Marked bad so the overlap checks in the second pass ignore this row.
                masterGood[i] = false;
                continue;
            }

            int masterVoltage = masterList[i].getVoltage();

            boolean found = false;
            // A local row matches when it has this calibration's local ID and the same voltage.
            // Only the first such row is paired.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (localGood[j] &&
                    domcalSync.getLocalId() ==
                    localList[j].getDOMCalibrationId() &&
                    masterVoltage == localList[j].getVoltage())
                {
                    DOMCal_BaselineSync syncObj =
                        new DOMCal_BaselineSync(masterList[i], localList[j],
                                                domcalSync);
                    // With masterOnly the pair is still recorded, but the local values are left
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
            }

            // An unmatched master row is copied to local unless masterOnly is set or a good local
            // row already overlaps it.
            if (masterGood[i] && !found && !masterOnly) {
                if (!checkCopy(localList, localGood, false, masterList[i], true,
                               domcalSync, verbose))
                {
                    continue;
                }

                DOMCal_BaselineSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, false, verbose,
                         testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        // check local value to see if a master copy is necessary
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        // Lookups now use local calibration IDs, so the comparator was switched to the local side.
        // This pass runs even when masterOnly is set: unpaired local rows are copied to master
        // unless they overlap a good master row.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)findSyncObject(domcalList, syncCmp,
                                                    domcalSync,
                                                    localList[i].getDOMCalibrationId(),
                                                    false);
            // Unlike the master pass, localGood is not cleared here.
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(localList[i], null));
                continue;
            }

            if (!checkCopy(masterList, masterGood, true, localList[i], false,
                           domcalSync, verbose))
            {
                continue;
            }

            DOMCal_BaselineSync copyObj =
                copy(masterStmt, localList[i], domcalSync, true, verbose,
                     testOnly);
            list.add(copyObj);

            numCopied++;
        }

        DOMCal_BaselineSync[] array = new DOMCal_BaselineSync[list.size()];
        list.toArray(array);

        System.err.println("-- DOMCal_Baseline: Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize default values for all rows in the master and local
     * DOMCal_Baseline tables.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration values
     * @param verbose <tt>true</tt> for a verbose dump
     * @param extraVerbose <tt>true</tt> for an extremely verbose dump
     * @param testOnly <tt>true</tt> if updates should be only be printed
     * @param masterOnly <tt>false</tt> to update and copy "incomplete" rows
     *
     * @return list of synchronized objects
     * @throws SQLException if there is a problem
     */
    public static DOMCal_BaselineSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        // fullSync is false here, so only rows under new parent calibrations are read.
        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
                    testOnly, false, masterOnly);
    }

    /**
     * Synchronize default values for all rows in the master and local
     * DOMCal_Baseline tables.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tblMgr manager for all sync tables
     * @param verbose <tt>true</tt> for a verbose dump
     * @param extraVerbose <tt>true</tt> for an extremely verbose dump
     * @param testOnly <tt>true</tt> if updates should be only be printed
     * @param fullSync <tt>true</tt> if all rows should be checked
     * @param masterOnly <tt>false</tt> to update and copy "incomplete" rows
     *
     * @return list of synchronized objects
     * @throws SQLException if there is a problem
     */
    public static DOMCal_BaselineSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[])tblMgr.getData("DOMCalibration"), verbose,
                    extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Synchronize default values for all rows in the master and local
     * DOMCal_Baseline tables.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tblMgr manager for all sync tables
     * @param verbose <tt>true</tt> for a verbose dump
     * @param extraVerbose <tt>true</tt> for an extremely verbose dump
     * @param testOnly <tt>true</tt> if updates should be only be printed
     * @param masterOnly <tt>false</tt> to update and copy "incomplete" rows
     *
     * @return list of synchronized objects
     * @throws SQLException if there is a problem
     */
    public static DOMCal_BaselineSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[])tblMgr.getData("DOMCalibration"), verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update the local row's baseline values using the master row.
     *
     * @param lStmt local statement
     * @param list all local baseline values
     * @param verbose <tt>true</tt> for a verbose dump
     * @param testOnly <tt>true</tt> if update should be only be printed
     * @throws SQLException if there is a problem
     */
    private void update(Statement lStmt, DOMCal_Baseline[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // If any of the six ATWD channel values differs under equalsDouble with argument 9, all
        // six local values are rewritten from master. When all six agree, nothing is written. Only
        // the local row is ever changed here.
        if (!equalsDouble(master.getAtwd0Chan0(), local.getAtwd0Chan0(), 9) ||
            !equalsDouble(master.getAtwd0Chan1(), local.getAtwd0Chan1(), 9) ||
            !equalsDouble(master.getAtwd0Chan2(), local.getAtwd0Chan2(), 9) ||
            !equalsDouble(master.getAtwd1Chan0(), local.getAtwd1Chan0(), 9) ||
            !equalsDouble(master.getAtwd1Chan1(), local.getAtwd1Chan1(), 9) ||
            !equalsDouble(master.getAtwd1Chan2(), local.getAtwd1Chan2(), 9))
        {
            local.update(lStmt, master.getAtwd0Chan0(),
                         master.getAtwd0Chan1(), master.getAtwd0Chan2(),
                         master.getAtwd1Chan0(), master.getAtwd1Chan1(),
                         master.getAtwd1Chan2(), testOnly);

            if (verbose) {
                System.err.println("Updated local " + getDescription(local,
                                                                     domcal));
            }
        }
    }

    /**
     * Return string description of this synchronized object.
     *
     * @return description
     */
    public String toString()
    {
        return ("DOMCal_BaselineSync[" +
                "master=" + master + ",local=" + local +
                ",domcal=" + domcal +
                "]");
    }
}
