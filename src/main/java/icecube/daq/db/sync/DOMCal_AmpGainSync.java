package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class contains both the master and local DOMCal_AmpGain rows
 * whose DOMCalibration ID and channel match.
 * It also includes a pointer to the synced source DOMCalibration rows.
 */
public final class DOMCal_AmpGainSync
    extends GenericSync
{
    /** name of this table */
    private static final String TABLE_NAME = "DOMCal_AmpGain";

    /** master row */
    private DOMCal_AmpGain master;
    /** local row */
    private DOMCal_AmpGain local;
    /** DOMCalibration row(s) linked to the master and local rows */
    private DOMCalSync domcal;

    /**
     * Private constructor for rows which exist in both master and local.
     *
     * @param master master DB row
     * @param local local DB row
     * @param domcal synced DOMCalibration rows linked to the master and local rows
     */
    private DOMCal_AmpGainSync(DOMCal_AmpGain master, DOMCal_AmpGain local,
                               DOMCalSync domcal)
    {
        // The sync object never looks up its own IDs, so it holds only the two rows and the shared
        // DOMCalibration pair.
        this.master = master;
        this.local = local;
        this.domcal = domcal;
    }

    /**
     * Should this row from one source be copied to the other source?
     *
     * @param list list of rows from the source being compared to
     * @param isGood flags for row in "list" which match the domcal row from
     *               the other source
     * @param listMaster <tt>true</tt> if source is master
     * @param obj row to be checked
     * @param objMaster <tt>true</tt> if obj comes from the master source
     * @param domcal matching DOMCalibration row from the other source
     * @param verbose <tt>true</tt> if warning messages should be printed
     */
    private static boolean checkCopy(DOMCal_AmpGain[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_AmpGain obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     boolean verbose)
    {
        // Starts as "copy": an empty list, or one with no good row overlapping obj, allows the
        // copy.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            // Rows flagged bad by checkList are ignored, so a duplicate that was already rejected
            // cannot block a copy.
            if (isGood[i] && isOverlap(list[i], listMaster, obj, objMaster,
                                       domcal, verbose))
            {
                // One clash is enough to refuse the copy, so the rest of the list need not be
                // checked.
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check rows for consistency.
     *
     * @param list list of database rows
     * @param isMaster <tt>true</tt> if this is a list of master rows
     * @param domcalList list of synced DOMCalibration rows
     * @param verbose <tt>true</tt> if warning messages should be printed
     *
     * @return array of "good" row flags
     */
    private static boolean[] checkList(DOMCal_AmpGain[] list,
                                       boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       boolean verbose)
    {
        // Every row starts out good and is only ever cleared below, either for a missing
        // DOMCalibration or for repeating an earlier row.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        SyncComparator syncCmp = new SyncComparator(isMaster);
        // Sorts the caller's DOMCalibration array in place so findSyncObject can search it by this
        // source's IDs.
        syncCmp.sort(domcalList);

        DOMCal_AmpGainSyncCmp dataCmp =
            new DOMCal_AmpGainSyncCmp(isMaster);
        // Sorts the caller's row array in place, and the returned flags follow this sorted order.
        // Callers must index the flags against the array after this call, not against its original
        // order.
        Arrays.sort(list, dataCmp);

        int i, j;
        DOMCalSync domcalSync = null;
        // The previous match is passed back to findSyncObject as a starting point, and the sorted
        // order keeps rows with the same DOMCalibration ID together.
        for (i = 0; i < list.length; i++) {
            // A row already marked as a duplicate of an earlier row is not checked again and does
            // not mark others.
            if (!isGood[i]) {
                continue;
            }

            domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                     domcalSync,
                                                     list[i].getDOMCalibrationId(),
                                                     isMaster);
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() + " for " +
                                   getDescription(list[i], null));
                // Without a DOMCalibration in this source, the row can neither be paired nor
                // copied.
                isGood[i] = false;
                continue;
            }

            // The first row of each equal (DOMCalibration ID, channel) group stays good. Every
            // later row with the same key is flagged bad.
            for (j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr +
                                           " amplifier gain value " +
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
     * Copy the specified row to the specified statement's database.
     *
     * @param stmt SQL statement used to perform the copy
     * @param oldObj row being copied
     * @param domcalSync DOMCalibration row used to find ID in destination
     * @param isMasterStmt <tt>true</tt> if copying to the master database
     * @param verbose <tt>true</tt> if detailed information should be printed
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     * @return sync object
     * @throws SQLException if there is a problem
     */
    private static DOMCal_AmpGainSync copy(Statement stmt,
                                           DOMCal_AmpGain oldObj,
                                           DOMCalSync domcalSync,
                                           boolean isMasterStmt, boolean verbose,
                                           boolean testOnly)
        throws SQLException
    {
        // The copy must point at the DOMCalibration row as it exists in the destination database,
        // not the source.
        DOMCalibration domcal;
        if (isMasterStmt) {
            domcal = domcalSync.getMaster();
        } else {
            domcal = domcalSync.getLocal();
        }

        // With testOnly set, this is expected to build the row without writing it, so the result
        // is still returned and counted.
        DOMCal_AmpGain newObj = oldObj.copy(stmt, domcal, testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database");
        }

        DOMCal_AmpGainSync syncObj;
        // The new row goes in the slot of the database it was written to, so master and local
        // always mean source database, not original and copy.
        if (isMasterStmt) {
            syncObj = new DOMCal_AmpGainSync(newObj, oldObj, domcalSync);
        } else {
            syncObj = new DOMCal_AmpGainSync(oldObj, newObj, domcalSync);
        }

        return syncObj;
    }

    /**
     * Get a string describing this row.
     *
     * @return description
     */
    String getDescription() {
        // Describes the row by its master copy and the DOMCalibration pair.
        return getDescription(master, domcal);
    }

    /**
     * Get a string describing this row.
     *
     * @param obj database row
     * @param domcal DOMCalibration row for source database
     *
     * @return description
     */
    static String getDescription(DOMCal_AmpGain obj, DOMCalSync domcal) {
        return obj.toString() + " " + domcal;
    }

    /**
     * Get local DB row for this sync object.
     *
     * @return local DB row
     */
    public DOMCal_AmpGain getLocal() {
        return local;
    }

    /**
     * This should never be called for this sync object.
     */
    public int getLocalId() {
        // These rows have no ID of their own. They are keyed by DOMCalibration ID and channel, so
        // asking for an ID is a programming error and throws Error.
        throw new Error("Unimplemented");
    }

    /**
     * Get master DB row for this sync object.
     *
     * @return master DB row
     */
    public DOMCal_AmpGain getMaster() {
        return master;
    }

    /**
     * This should never be called for this sync object.
     */
    public int getMasterId() {
        throw new Error("Unimplemented");
    }

    /**
     * Does this object duplicate another object?
     *
     * @param newObj  object to be checked
     * @param newMaster <tt>true</tt> if obj comes from the master source
     * @param oldObj  other object in this list
     * @param oldMaster <tt>true</tt> if oldObj comes from the master source
     * @param oldDomcal DOMCalibration row from oldSrc
     * @param verbose <tt>true</tt> if detailed information should be printed
     */
    private static boolean isOverlap(DOMCal_AmpGain newObj, boolean newMaster,
                                     DOMCal_AmpGain oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal, boolean verbose)
    {
        // Two rows clash when both point at the same DOMCalibration pair, each through the ID for
        // its own source, and they use the same channel.
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            oldObj.getChannel() == newObj.getChannel())
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " amplifier gain value " + newObj +
                                   " overlaps " + oldSrc + " " + oldObj);
            }
            return true;
        }

        return false;
    }

    /**
     * This synchronizer requires a DOMCalibration table.
     */
    public static boolean needTable(String tblName)
    {
        // DOMCalibration must be synced first, because every row here is matched through its
        // DOMCalibration sync objects.
        return tblName.equals("DOMCalibration");
    }

    /**
     * Sync this table.
     *
     * @param masterStmt SQL statement used to query master database
     * @param localStmt SQL statement used to query local database
     * @param domcalList list of DOMCalibration sync list
     *
     * @return array containing all extra rows from master and local
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_AmpGainSync[]
        sync(Statement masterStmt, Statement localStmt,
        DOMCalSync[] domcalList)
        throws SQLException
    {
        // Defaults are quiet, writes enabled, only rows under new DOMCalibrations, and updates to
        // both databases.
        return sync(masterStmt, localStmt, domcalList, false, false, false,
                    false, false);
    }

    /**
     * Sync this table.
     *
     * @param masterStmt SQL statement used to query master database
     * @param localStmt SQL statement used to query local database
     * @param domcalList list of DOMCalibration sync list
     * @param verbose <tt>true</tt> if detailed information should be printed
     * @param extraVerbose <tt>true</tt> if some detailed information should be
     *                     printed
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     * @param masterOnly <tt>true</tt> if local database updates should not be
     *                   performed
     *
     * @return array containing all extra rows from master and local
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_AmpGainSync[]
        sync(Statement masterStmt, Statement localStmt,
        DOMCalSync[] domcalList,
             boolean verbose,
             boolean extraVerbose,
             boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        // Never a full sync; only rows under new DOMCalibrations are read.
        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
                    testOnly, false, masterOnly);
    }

    /**
     * Sync this table.
     *
     * @param masterStmt SQL statement used to query master database
     * @param localStmt SQL statement used to query local database
     * @param domcalList list of DOMCalibration sync list
     * @param verbose <tt>true</tt> if detailed information should be printed
     * @param extraVerbose <tt>true</tt> if some detailed information should be
     *                     printed
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     * @param fullSync <tt>true</tt> to do a complete sync, not just missing
     *                 rows
     * @param masterOnly <tt>true</tt> if local database updates should not be
     *                   performed
     *
     * @return array containing all extra rows from master and local
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_AmpGainSync[]
        sync(Statement masterStmt,
             Statement localStmt,
             DOMCalSync[] domcalList,
             boolean verbose,
             boolean extraVerbose,
             boolean testOnly,
             boolean fullSync,
             boolean masterOnly)
        throws SQLException
    {
        // Nothing can be matched without the DOMCalibration pairs, so a missing list fails the
        // whole sync.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        // load and validate all master rows
        DOMCal_AmpGain[] masterList;
        if (fullSync) {
            // A full sync reads every row. Otherwise only rows whose DOMCalibration is flagged new
            // are read.
            masterList = DOMCal_AmpGain.list(masterStmt);
        } else {
            masterList = DOMCal_AmpGain.listNew(masterStmt, domcalList, true);
        }
        // checkList reorders masterList, and masterGood matches the reordered array.
        boolean[] masterGood = checkList(masterList, true, domcalList,
                                         verbose);
        if (extraVerbose) {
            describeSyncList(true, "DOMCal_AmpGain", masterList.length,
                             masterGood);
        }

        // load and validate all local rows
        DOMCal_AmpGain[] localList;
        if (fullSync) {
            localList = DOMCal_AmpGain.list(localStmt);
        } else {
            localList = DOMCal_AmpGain.listNew(localStmt, domcalList, false);
        }
        boolean[] localGood = checkList(localList, false, domcalList, verbose);
        if (extraVerbose) {
            describeSyncList(false, "DOMCal_AmpGain", localList.length,
                             localGood);
        }

        // sync up rows
        SyncComparator syncCmp = new SyncComparator(true);
        // Re-sorted for master-ID lookups, since the local checkList call left the list sorted for
        // local IDs.
        syncCmp.sort(domcalList);

        int numSynced = 0;
        int numCopied = 0;
        ArrayList list = new ArrayList();

        DOMCalSync domcalSync = null;

        // go through master rows, looking for those which exist
        // or can be copied to the local database
        //
        final boolean[] foundLocal = new boolean[localList.length];
        int i, j;
        for (i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                     domcalSync,
                                                     masterList[i].getDOMCalibrationId(),
                                                     true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " + getDescription(masterList[i],
                                                            null));
                masterGood[i] = false;
                continue;
            }

            final int masterChannel = masterList[i].getChannel();

            boolean found = false;
            for (j = 0; masterGood[i] && j < localList.length; j++) {
                // A local row pairs with a master row when it refers to the local side of the same
                // DOMCalibration pair and uses the same channel.
                if (localGood[j] &&
                    domcalSync.getLocalId() == localList[j].getDOMCalibrationId() &&
                    masterChannel == localList[j].getChannel())
                {
                    DOMCal_AmpGainSync syncObj;

                    syncObj = new DOMCal_AmpGainSync(masterList[i],
                                                     localList[j],
                                                     domcalSync);
                    // With masterOnly set, the pair is still counted and returned, but the local
                    // row keeps its values.
                    if (!masterOnly) {
                        syncObj.update(localStmt, localList, verbose,
                                       testOnly);
                    }

                    numSynced++;
                    list.add(syncObj);
                    // Only the first matching local row is paired. Duplicates were already flagged
                    // bad by checkList.
                    foundLocal[j] = true;
                    found = true;
                    break;
                }
            }

            // Unmatched master rows are copied to local only when local updates are allowed.
            if (masterGood[i] && !found && !masterOnly) {
                // if no matching row exists in the local database,
                // copy this row only if it doesn't clash with another row
                //
                if (checkCopy(localList, localGood, false, masterList[i], true,
                              domcalSync, verbose))
                {
                    DOMCal_AmpGainSync copyObj =
                        copy(localStmt, masterList[i], domcalSync, false,
                             verbose, testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // From here on, lookups use local DOMCalibration IDs.
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);

        // go through local rows that were not handled, looking for those
        // which can be copied to the master database
        //
        for (i = 0; i < foundLocal.length; i++) {
            // This pass does not check masterOnly, so local rows can still be copied to master
            // when local updates are disabled.
            if (localGood[i] && !foundLocal[i]) {
                domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                         domcalSync,
                                                         localList[i].getDOMCalibrationId(),
                                                         false);
                if (domcalSync == null) {
                    System.err.println("Couldn't find local domcal ID#" +
                                       localList[i].getDOMCalibrationId() +
                                       " for " + getDescription(localList[i],
                                                                null));
                    // Unlike the master pass, the flag is left set. Nothing later reads localGood.
                    continue;
                } else if (checkCopy(masterList, masterGood, true, localList[i],
                                     false, domcalSync, verbose))
                {
                    DOMCal_AmpGainSync copyObj =
                        copy(masterStmt, localList[i], domcalSync, true,
                             verbose, testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // The result holds both paired rows and newly copied rows, in the order they were handled.
        DOMCal_AmpGainSync[] array = new DOMCal_AmpGainSync[list.size()];
        list.toArray(array);

        System.err.println("-- DOMCal_AmpGain: Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Sync this table.
     *
     * @param masterStmt SQL statement used to query master database
     * @param localStmt SQL statement used to query local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> if detailed information should be printed
     * @param extraVerbose <tt>true</tt> if some detailed information should be
     *                     printed
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     * @param masterOnly <tt>true</tt> if local database updates should not be
     *                   performed
     *
     * @return array containing all extra rows from master and local
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_AmpGainSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        // A null result from the table manager is rejected by the core sync with an SQLException.
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"), verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Sync this table.
     *
     * @param masterStmt SQL statement used to query master database
     * @param localStmt SQL statement used to query local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> if detailed information should be printed
     * @param extraVerbose <tt>true</tt> if some detailed information should be
     *                     printed
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     * @param fullSync <tt>true</tt> to do a complete sync, not just missing
     *                 rows
     * @param masterOnly <tt>true</tt> if local database updates should not be
     *                   performed
     *
     * @return array containing all extra rows from master and local
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_AmpGainSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"), verbose,
                    extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * If the row has changed, update the local values.
     *
     * @param lStmt SQL statement used to query local database
     * @param list list of local database rows
     * @param verbose <tt>true</tt> if detailed information should be printed
     * @param testOnly <tt>true</tt> if processing should be performed without
     *                 the database being updated
     */
    private void update(Statement lStmt, DOMCal_AmpGain[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Master values win. The local row is rewritten only when gain or error differs from
        // master beyond this precision, as judged by equalsDouble.
        final int PRECISION = 9;

        if (!equalsDouble(master.getGain(), local.getGain(), PRECISION) ||
            !equalsDouble(master.getError(), local.getError(), PRECISION))
        {
            // Gain and error are the only fields rewritten. DOMCalibration ID and channel are the
            // match key and stay as they are.
            local.update(lStmt, master.getGain(), master.getError(), testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, domcal));
            }
        }
    }

    /**
     * Return a string describing this row.
     *
     * @return string representation of this row.
     */
    public String toString() {
        return "DOMCal_AmpGainSync[master=" + master + ",local=" + local +
            ",domcal=" + domcal + "]";
    }
}
