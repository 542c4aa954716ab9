package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pairs a master DOMCal_DAC row with its local counterpart and the DOMCalSync parent they hang
 * from. sync() builds these pairs by matching rows on DOMCalibration and channel.
 */
public final class DOMCal_DACSync
    extends GenericSync
{
    private static final String TABLE_NAME = "DOMCal_DAC";

    /**
     * For a row copied in one direction, the slot for the target database holds the newly written
     * row and the other slot holds the source row.
     */
    private DOMCal_DAC master;
    private DOMCal_DAC local;
    private DOMCalSync domcal;

    private DOMCal_DACSync(DOMCal_DAC master, DOMCal_DAC local,
                           DOMCalSync domcal)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
    }

    /**
     * Are any of the "good" objects in the list a duplicate of <tt>obj</tt>?
     *
     * @param list list of objects to check
     * @param isGood boolean array showing which items in the list are "good"
     * @param listMaster if <tt>true</tt> this is a list of master objects
     * @param obj object to compare
     * @param objMaster if <tt>true</tt> this object is from a master database
     * @param domcal DOMCalibration parent object
     * @param verbose if <tt>true</tt> print duplicates to STDERR
     *
     * @return <tt>true</tt> if this is not a duplicate
     */
    private static boolean checkCopy(DOMCal_DAC[] list, boolean[] isGood,
                                     boolean listMaster,
                                     DOMCal_DAC obj, boolean objMaster,
                                     DOMCalSync domcal, boolean verbose)
    {
        // Only entries flagged good are compared, and the scan stops at the first overlap. An
        // empty list therefore allows the copy.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            // list[i] goes in as the new object and obj as the old one, so each ID is checked
            // against domcal with its own master/local flag.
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
     * Discard any duplicate objects in a list.
     *
     * @param list list of objects to check
     * @param isMaster if <tt>true</tt> these objects are from the master table
     * @param domcalList list of DOMCalSync objects
     * @param verbose if <tt>true</tt> print warning to STDERR
     *
     * @return array of "good" flags showing which objects can be copied
     */
    private static boolean[] checkList(DOMCal_DAC[] list, boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       boolean verbose)
    {
        // Every entry starts out good. The loop below clears the flag for rows without a parent
        // and for later duplicates.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Both arrays are sorted in place, so the caller's array order changes. The returned flags
        // follow the sorted order, not the order the rows were read in. domcalList is left sorted
        // by the side given in isMaster.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);

        DOMCal_DACSyncCmp dataCmp = new DOMCal_DACSyncCmp(isMaster);
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // The previous match is handed back to findSyncObject. Because list is now sorted by
            // DOMCalibration ID, rows that share a parent are adjacent.
            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               list[i].getDOMCalibrationId(), isMaster);
            // A row whose DOMCalibration has no sync entry is dropped. Its duplicates are not
            // flagged by it here, but they fail the same lookup on their own turn.
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // The comparator treats rows with the same DOMCalibration ID and channel as equal. The
            // first one in sorted order is kept and every later one is flagged bad.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        final String srcStr = (isMaster ? "Master" : "Local");

                        System.err.println(srcStr + " DAC channel value " +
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
     * Copy the specified object to the target database.
     *
     * @param stmt SQL statement object
     * @param oldObj object to copy
     * @param domcalSync DOMCalSync parent object
     * @param isMasterStmt if <tt>true</tt> <tt>stmt</tt> is a statement to
     *                     the master database
     * @param testOnly if <tt>true</tt> don't modify anything
     *
     * @return <tt>DOMCal_DACSync</tt> object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_DACSync copy(Statement stmt, DOMCal_DAC oldObj,
                                       DOMCalSync domcalSync,
                                       boolean isMasterStmt, boolean verbose,
                                       boolean testOnly)
        throws SQLException
    {
        // The new row must point at the parent DOMCalibration in the database being written, so
        // the parent from the target side is chosen.
        DOMCalibration domcal;
        if (isMasterStmt) {
            domcal = domcalSync.getMaster();
        } else {
            domcal = domcalSync.getLocal();
        }

        DOMCal_DAC newObj = oldObj.copy(stmt, domcal, testOnly);
        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database");
        }

        DOMCal_DACSync syncObj;
        // The new row takes the slot of the database it was written to. The pair thus keeps master
        // rows on the master side whichever direction was copied.
        if (isMasterStmt) {
            syncObj = new DOMCal_DACSync(newObj, oldObj, domcalSync);
        } else {
            syncObj = new DOMCal_DACSync(oldObj, newObj, domcalSync);
        }

        return syncObj;
    }

    String getDescription()
    {
        return getDescription(master, domcal);
    }

    /**
     * domcal may be null; it then appears as "null" in the text.
     */
    static String getDescription(DOMCal_DAC obj, DOMCalSync domcal)
    {
        return obj.toString() + " " + domcal;
    }

    public DOMCal_DAC getLocal()
    {
        return local;
    }

    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    public DOMCal_DAC getMaster()
    {
        return master;
    }

    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Are two objects overlapping duplicates?
     *
     * @param newObj object to add
     * @param newMaster whether <tt>newObj</tt> is from the master db
     * @param oldObj object to check against
     * @param oldMaster whether <tt>oldObj</tt> is from the master db
     * @param oldDomcal DOMCalSync object for <tt>oldObj</tt>
     * @param verbose if <tt>true</tt> print a warning on STDERR
     *
     * @return <tt>true</tt> iff <tt>newObj</tt> is an overlapping
     *         duplicate of <tt>oldObj</tt>
     */
    private static boolean isOverlap(DOMCal_DAC newObj, boolean newMaster,
                                     DOMCal_DAC oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal, boolean verbose)
    {
        // Two rows overlap when both resolve to the same DOMCalibration sync entry and carry the
        // same channel.
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            oldObj.getChannel() == newObj.getChannel())
        {
            if (verbose) {
                final String newSrc =
                    (newMaster ? "Master" : "Local");
                final String oldSrc =
                    (oldMaster ? "master" : "local");
                System.err.println(newSrc + " DAC channel value " + newObj +
                                   " overlaps " + oldSrc + " " + oldObj);
            }

            return true;
        }

        return false;
    }

    /**
     * DOMCalibration must be synced first, because the TableManager overloads read its DOMCalSync
     * list.
     */
    public static boolean needTable(String tblName)
    {
        return tblName.equals("DOMCalibration");
    }

    /**
     * Create complete list of local-only and synced objects.
     * If the master object exists, local objects are overwritten.
     *
     * @param masterStmt SQL statement object to master database
     * @param localStmt SQL statement object to local database
     * @param domcalList list of DOMCalSync objects
     *
     * @return array of <tt>DOMCal_DACSync</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_DACSync[] sync(Statement masterStmt,
                                        Statement localStmt,
                                        DOMCalSync[] domcalList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, false, false, false,
                    false, false);
    }

    /**
     * Create complete list of local-only and synced objects.
     * If the master object exists, local objects are overwritten.
     *
     * @param masterStmt SQL statement object to master database
     * @param localStmt SQL statement object to local database
     * @param domcalList list of DOMCalSync objects
     * @param verbose if <tt>true</tt> show warning messages
     * @param extraVerbose if <tt>true</tt> show details of DOMCal_DAC list
     * @param testOnly if <tt>true</tt> don't modify anything
     * @param fullSync if <tt>true</tt> sync all entries
     *
     * @return array of <tt>DOMCal_DACSync</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_DACSync[] sync(Statement masterStmt,
                                        Statement localStmt,
                                        DOMCalSync[] domcalList,
                                        boolean verbose, boolean extraVerbose,
                                        boolean testOnly, boolean fullSync,
                                        boolean masterOnly)
        throws SQLException
    {
        // No row can be paired without the parent list, so a null list fails as an SQL error
        // before any query runs.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        DOMCal_DAC[] masterList;
        // Without fullSync, each side reads only the rows that hang from new DOMCalibration
        // entries.
        if (fullSync) {
            masterList = DOMCal_DAC.list(masterStmt);
        } else {
            masterList = DOMCal_DAC.listNew(masterStmt, domcalList, true);
        }

        // checkList sorts masterList in place. masterGood follows that sorted order and is used
        // below with the same array.
        boolean[] masterGood =
            checkList(masterList, true, domcalList, verbose);
        if (extraVerbose) {
            describeSyncList(true, "DOMCal_DAC", masterList.length,
                             masterGood);
        }

        DOMCal_DAC[] localList;
        if (fullSync) {
            localList = DOMCal_DAC.list(localStmt);
        } else {
            localList = DOMCal_DAC.listNew(localStmt, domcalList, false);
        }

        boolean[] localGood = checkList(localList, false, domcalList, verbose);
        if (extraVerbose) {
            describeSyncList(false, "DOMCal_DAC", localList.length,
                             localGood);
        }

        // The local checkList call left domcalList sorted by local IDs. It is re-sorted by master
        // IDs before the master-side lookups.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);

        DOMCalSync domcalSync = null;

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired with a master row, so the second pass does not copy them
        // back to master.
        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               masterList[i].getDOMCalibrationId(), true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " + getDescription(masterList[i],
                                                            null));
                masterGood[i] = false;
                continue;
            }

            boolean found = false;

            int masterChannel = masterList[i].getChannel();

            // A local row pairs when its DOMCalibration ID equals the local ID of the master row's
            // parent and its channel matches. Only the first such row is paired.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                if (domcalSync.getLocalId() ==
                    localList[j].getDOMCalibrationId() &&
                    masterChannel == localList[j].getChannel())
                {
                    DOMCal_DACSync syncObj =
                        new DOMCal_DACSync(masterList[i], localList[j],
                                           domcalSync);
                    // masterOnly leaves the local database untouched: no update here and no copy
                    // below.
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

            // A master row with no local partner is copied to local unless a good local row
            // already overlaps it.
            if (masterGood[i] && !found && !masterOnly) {
                if (checkCopy(localList, localGood, false,
                              masterList[i], true, domcalSync, verbose))
                {
                    DOMCal_DACSync copyObj =
                        copy(localStmt, masterList[i], domcalSync, false,
                             verbose, testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // The remaining lookups use local DOMCalibration IDs. The last match found is still passed
        // in as the starting point.
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);

        for (int i = 0; i < foundLocal.length; i++) {
            // Only good local rows that no master row claimed are considered for copying to
            // master. masterOnly does not stop this pass.
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               localList[i].getDOMCalibrationId(), false);
            // Unlike the master pass, a failed lookup here leaves localGood unchanged.
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " + getDescription(localList[i],
                                                            null));
                continue;
            }

            // The local row goes to master unless a good master row overlaps it.
            if (checkCopy(masterList, masterGood, true,
                          localList[i], false, domcalSync, verbose))
            {
                DOMCal_DACSync copyObj =
                    copy(masterStmt, localList[i], domcalSync, true,
                         verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        DOMCal_DACSync[] array = new DOMCal_DACSync[list.size()];
        list.toArray(array);

        // The summary line is always printed, even when verbose is off.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Create complete list of local-only and synced objects.
     * If the master object exists, local objects are overwritten.
     *
     * @param masterStmt SQL statement object to master database
     * @param localStmt SQL statement object to local database
     * @param domcalList list of DOMCalSync objects
     * @param verbose if <tt>true</tt> show warning messages
     * @param extraVerbose if <tt>true</tt> show details of DOMCal_DAC list
     * @param testOnly if <tt>true</tt> don't modify anything
     *
     * @return array of <tt>DOMCal_DACSync</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_DACSync[] sync(Statement masterStmt,
                                        Statement localStmt,
                                        DOMCalSync[] domcalList,
                                        boolean verbose, boolean extraVerbose,
                                        boolean testOnly,
                                        boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
                    testOnly, false, masterOnly);
    }

    /**
     * Create complete list of local-only and synced objects.
     * If the master object exists, local objects are overwritten.
     *
     * @param masterStmt SQL statement object to master database
     * @param localStmt SQL statement object to local database
     * @param tblMgr cached table data manager
     * @param verbose if <tt>true</tt> show warning messages
     * @param extraVerbose if <tt>true</tt> show details of DOMCal_DAC list
     * @param testOnly if <tt>true</tt> don't modify anything
     * @param fullSync if <tt>true</tt> sync all entries
     *
     * @return array of <tt>DOMCal_DACSync</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_DACSync[] sync(Statement masterStmt,
                                        Statement localStmt,
                                        TableManager tblMgr,
                                        boolean verbose, boolean extraVerbose,
                                        boolean testOnly, boolean fullSync,
                                        boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    verbose, extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Create complete list of local-only and synced objects.
     * If the master object exists, local objects are overwritten.
     *
     * @param masterStmt SQL statement object to master database
     * @param localStmt SQL statement object to local database
     * @param tblMgr cached table data manager
     * @param verbose if <tt>true</tt> show warning messages
     * @param extraVerbose if <tt>true</tt> show details of DOMCal_DAC list
     * @param testOnly if <tt>true</tt> don't modify anything
     *
     * @return array of <tt>DOMCal_DACSync</tt> objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_DACSync[] sync(Statement masterStmt,
                                        Statement localStmt,
                                        TableManager tblMgr,
                                        boolean verbose, boolean extraVerbose,
                                        boolean testOnly,
                                        boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update local row to match master row.
     *
     * @param lStmt SQL statement to local database
     * @param list list of all local objects
     * @param verbose if <tt>true</tt> print update messages
     * @param testOnly if <tt>true</tt> don't modify anything
     */
    private void update(Statement lStmt, DOMCal_DAC[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // update rows which have changed
        if (local.getValue() != master.getValue()) {
            // Only the value is taken from master, and the row is written only when that value
            // differs. Unchanged pairs send no SQL.
            local.update(lStmt, master.getValue(), testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, domcal));
            }
        }
    }

    public String toString()
    {
        final StringBuffer buf = new StringBuffer("DOMCal_DACSync[master=");
        buf.append(master);
        buf.append(",local=");
        buf.append(local);
        buf.append(",domcal=");
        buf.append(domcal);
        buf.append("]");
        return buf.toString();
    }
}
