package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Represents one pair of DOMCal_ChargeMain rows which should be compared
 * to see if they are identical.
 */
public final class DOMCal_ChargeMainSync
    extends GenericSync
{
    private static final String TABLE_NAME = "DOMCal_ChargeMain";

    /**
     * The pair is always stored master first, local second, whichever database a copied row was
     * written to; domcal is the DOMCalibration pair both rows belong to.
     */
    private DOMCal_ChargeMain master;
    private DOMCal_ChargeMain local;
    private DOMCalSync domcal;

    /**
     * Private constructor.
     *
     * @param master object which represents the "master" data
     * @param local object which represents the "local" data
     * @param domcal DOMCalibration object responsible for this data
     */
    private DOMCal_ChargeMainSync(DOMCal_ChargeMain master,
                                  DOMCal_ChargeMain local,
                                  DOMCalSync domcal)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
    }

    /**
     * Check that we can safely copy an object to a database.
     *
     * @param list list of database rows
     * @param isGood array indicating which list elements should be compared
     * @param listMaster <tt>true</tt> if the list is from the master database
     * @param obj object being copied from the other database
     * @param objMaster <tt>true</tt> if the object is from the master database
     * @param domcal DOMCalibration used for IDs
     * @param verbose <tt>true</tt> for verbose printout
     *
     * @return <tt>true</tt> if the object can be copied safely
     */
    private static boolean checkCopy(DOMCal_ChargeMain[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_ChargeMain obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     boolean verbose)
    {
        // An empty list, or one whose rows are all flagged bad, allows the copy. The first good
        // row that overlaps obj refuses it.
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
     * Check the list of data to see which items are good and which should
     * be ignored.
     *
     * @param list data rows
     * @param isMaster <tt>true</tt> if the list is from the master database
     * @param domcalList DOMCalibration list for getting IDs
     *
     * @return array of <tt>true</tt> elements for each good item in the list
     */
    private static boolean[] checkList(DOMCal_ChargeMain[] list,
                                       boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       boolean verbose)
    {
        // Every row starts good. Only rows with no matching DOMCalibration, or rows that repeat an
        // earlier row's key, are cleared below.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) isGood[i] = true;

        // domcalList is sorted with the same comparator that findSyncObject is given, keyed on
        // master or local IDs to match this list.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);

        DOMCal_ChargeMainSyncCmp dataCmp =
            new DOMCal_ChargeMainSyncCmp(isMaster);
        // Arrays.sort reorders the caller's array in place, so the returned flags index the sorted
        // order and the caller must keep using that same array. Rows with equal DOMCalibration ID
        // and histogram number end up adjacent.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        for (int i = 0; i < list.length; i++) {
            // Rows already marked as repeats are skipped, so of each equal group only the first in
            // sorted order is kept.
            if (!isGood[i]) continue;

            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            list[i].getDOMCalibrationId(),
                                            isMaster);
            // This message prints even without verbose, and the row is left out of syncing
            // entirely.
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() +
                                   " for " + getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // Every later row with the same DOMCalibration ID and histogram number is dropped,
            // whether or not verbose output is on.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr +
                                           " main charge distribution data " +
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
     * Copy one database row to the other database.
     *
     * @param stmt SQL statement used to copy the row
     * @param oldObj data being copied
     * @param domcalSync object used to get the DOMCalibration ID
     * @param isMasterStmt <tt>true</tt> if this is the master database
     * @param verbose <tt>true</tt> for verbose output
     * @param testOnly <tt>true</tt> if nothing should be changed
     *
     * @return the copy
     *
     * @throws SQLException if there is a problem copying the row
     */
    private static DOMCal_ChargeMainSync copy(Statement stmt,
                                              DOMCal_ChargeMain oldObj,
                                              DOMCalSync domcalSync,
                                              boolean isMasterStmt,
                                              boolean verbose,
                                              boolean testOnly)
        throws SQLException
    {
        // Uses the DOMCalibration row of the target database, so the copy references the ID that
        // is valid where it is written.
        DOMCalibration domcal;
        if (isMasterStmt) {
            domcal = domcalSync.getMaster();
        } else {
            domcal = domcalSync.getLocal();
        }

        // testOnly is passed through; the sync object below is built and returned either way.
        DOMCal_ChargeMain newObj = oldObj.copy(stmt, domcal, testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database");
        }

        // The pair is always ordered master then local. The new row is the master side only when
        // it was written to the master database.
        DOMCal_ChargeMainSync syncObj;
        if (isMasterStmt) {
            syncObj = new DOMCal_ChargeMainSync(newObj, oldObj, domcalSync);
        } else {
            syncObj = new DOMCal_ChargeMainSync(oldObj, newObj, domcalSync);
        }

        return syncObj;
    }

    /**
     * Get a description of these objects.
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(master, domcal);
    }

    /**
     * Get a description of this object.
     *
     * @param obj object being copied
     * @param domcal DOMCalibration object to which obj belongs
     *
     * @return description
     */
    static String getDescription(DOMCal_ChargeMain obj,
                                 DOMCalSync domcal)
    {
        // obj must not be null. domcal may be null, as in the lookup-failure messages, and then
        // prints as "null".
        return obj.toString() + " " + domcal;
    }

    /**
     * Get the local data.
     *
     * @return local object
     */
    public DOMCal_ChargeMain getLocal()
    {
        return local;
    }

    /**
     * Get the local database ID.
     *
     * @return local ID
     */
    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the master data.
     *
     * @return master object
     */
    public DOMCal_ChargeMain getMaster()
    {
        return master;
    }

    /**
     * Get the master database ID.
     *
     * @return master ID
     */
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Does object already exist in old database?
     *
     * @param newObj object being copied
     * @param newMaster <tt>true</tt> if the object came from the master database
     * @param oldObj object being compared
     * @param oldMaster <tt>true</tt> if the old object came from the master database
     * @param oldDomcal DOMCalSync object for getting IDs
     * @param verbose <tt>true</tt> for verbose output
     *
     * @return <tt>true</tt> if object is already in the database
     */
    private static boolean isOverlap(DOMCal_ChargeMain newObj, boolean newMaster,
                                     DOMCal_ChargeMain oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal, boolean verbose)
    {
        // Both rows must belong to the same DOMCalibration pair, each ID checked against oldDomcal
        // with its own master flag, and must share a histogram number. The test treats the two
        // rows alike, so checkCopy passing the list row as newObj gives the same answer.
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            oldObj.getDcHistoNum() == newObj.getDcHistoNum())
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " main charge distribution data " +
                                   newObj + " overlaps " + oldSrc + " " + oldObj);
            }
            return true;
        }

        return false;
    }

    /**
     * Do we need to sync the specified table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if this synchronizer handles the table
     */
    public static boolean needTable(String tblName)
    {
        // Returns true only for the exact name "DOMCalibration", not for this class's own table.
        // tblName must not be null.
        return tblName.equals("DOMCalibration");
    }

    /**
     * Sync rows in tables referenced by 'DOMCalibration' table.
     *
     * @param masterStmt statement used to update master database
     * @param localStmt statement used to update local database
     * @param domcalList DOMCalibration list for getting IDs
     *
     * @return the list of synchronized objects
     *
     * @throws SQLException if the rows cannot be synced
     */
    public static DOMCal_ChargeMainSync[] sync(Statement masterStmt,
                                               Statement localStmt,
                                               DOMCalSync[] domcalList)
        throws SQLException
    {
        // Incremental sync: only new rows are listed, both databases may change, and changes are
        // written rather than just printed.
        return sync(masterStmt, localStmt, domcalList, false, false, false,
                    false, false);
    }

    /**
     * Sync rows in tables referenced by 'DOMCalibration' table.
     *
     * @param masterStmt statement used to update master database
     * @param localStmt statement used to update local database
     * @param domcalList DOMCalibration list for getting IDs
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for very chatty output
     * @param testOnly <tt>true</tt> if database should not be changed
     * @param fullSync <tt>true</tt> for full sync, else <tt>false</tt>
     * @param masterOnly <tt>true</tt> if only the master database should be modified
     *
     * @return the list of synchronized objects
     *
     * @throws SQLException if the rows cannot be synced
     */
    public static DOMCal_ChargeMainSync[] sync(Statement masterStmt,
                                               Statement localStmt,
                                               DOMCalSync[] domcalList,
                                               boolean verbose,
                                               boolean extraVerbose,
                                               boolean testOnly, boolean fullSync,
                                               boolean masterOnly)
        throws SQLException
    {
        // Checked before any query, so a missing list fails as a SQLException rather than as a
        // NullPointerException in checkList.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        DOMCal_ChargeMain[] masterList;
        // A full sync reads every row. Otherwise listNew is asked only for rows tied to
        // domcalList, here by master ID.
        if (fullSync) {
            masterList = DOMCal_ChargeMain.list(masterStmt);
        } else {
            masterList = DOMCal_ChargeMain.listNew(masterStmt,
                                                           domcalList, true);
        }

        // checkList sorts masterList in place. masterGood lines up with that sorted order and
        // flags repeated or unresolvable rows.
        boolean[] masterGood = checkList(masterList, true, domcalList,
                                         verbose);

        if (extraVerbose) {
            describeSyncList(true, "DOMCal_ChargeMain", masterList.length,
                             masterGood);
        }

        DOMCal_ChargeMain[] localList;
        if (fullSync) {
            localList = DOMCal_ChargeMain.list(localStmt);
        } else {
            localList = DOMCal_ChargeMain.listNew(localStmt, domcalList,
                                                          false);
        }

        boolean[] localGood = checkList(localList, false, domcalList,
                                        verbose);

        if (extraVerbose) {
            describeSyncList(false, "DOMCal_ChargeMain", localList.length,
                             localGood);
        }

        // The master loop looks up by master ID, so domcalList is sorted with a master-ID
        // comparator, the same one passed to findSyncObject.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);

        DOMCalSync domcalSync = null;

        // create array of synced items
        //
        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;
        // Marks local rows paired with some master row. The rest are candidates for copying to
        // master after the master loop.
        boolean[] foundLocal = new boolean[localList.length];
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) continue;

            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            masterList[i].getDOMCalibrationId(),
                                            true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(masterList[i], null));
                // Clearing the flag also keeps this row from blocking local rows in the checkCopy
                // call against masterList below.
                masterGood[i] = false;
                continue;
            }

            int masterDcHistoNum = masterList[i].getDcHistoNum();

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                // A local row pairs when its DOMCalibration ID is the local ID of this master
                // row's DOMCalibration and the histogram numbers match. The first good match wins.
                if (localGood[j] &&
                    domcalSync.getLocalId() == localList[j].getDOMCalibrationId() &&
                    masterDcHistoNum == localList[j].getDcHistoNum())
                {
                    // create sync object
                    DOMCal_ChargeMainSync syncObj =
                        new DOMCal_ChargeMainSync(masterList[i], localList[j],
                                                  domcalSync);

                    // if the objects are different, update the local database
                    //
                    if (!masterOnly) {
                        // In masterOnly mode the pair is still counted and returned, but the local
                        // row is never updated.
                        syncObj.update(localStmt, localList, verbose, testOnly);
                    }

                    // add this pair to the list of rows in both tables
                    numSynced++;
                    list.add(syncObj);

                    // mark this local row as "found"
                    foundLocal[j] = true;

                    // we found a local row to match the master row
                    found = true;
                    break;
                }
            }

            if (!masterGood[i] || // we already decided to ignore this row
                found) // we found a row to match this one
            {
                continue;
            }

            // masterOnly forbids writing to local, so an unpaired master row is then left as it
            // is. Otherwise, any good local row that overlaps it stops the copy.
            if (masterOnly ||
                    !checkCopy(localList, localGood, false, masterList[i], true,
                               domcalSync, verbose))
            {
                continue;
            }

            // copy the master row to the local database
            DOMCal_ChargeMainSync copyObj =
                copy(localStmt, masterList[i], domcalSync, false, verbose,
                     testOnly);

            // add this copy to the list of rows which now exist in both tables
            list.add(copyObj);
            numCopied++;
        }

        // add any local rows whose master counterparts haven't been found yet
        //
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        // Lookups in this loop are by local ID. Local rows are copied to master even in masterOnly
        // mode, since that mode only protects the local database.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) continue;

            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            localList[i].getDOMCalibrationId(),
                                            false);
            // The row is logged even without verbose and is not copied. localGood is left set.
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(localList[i], null));
                continue;
            }

            // Only good master rows are compared, so master rows cleared above for an unresolved
            // DOMCalibration do not block the copy.
            if (!checkCopy(masterList, masterGood, true, localList[i], false,
                           domcalSync, verbose))
            {
                continue;
            }

            // copy the local row to the master database
            DOMCal_ChargeMainSync copyObj =
                copy(masterStmt, localList[i], domcalSync, true, verbose,
                     testOnly);

            // add this copy to the list of rows which now exist in both tables
            list.add(copyObj);
            numCopied++;
        }

        // create array to return
        //
        DOMCal_ChargeMainSync[] array =
            new DOMCal_ChargeMainSync[list.size()];
        list.toArray(array);

        // Always printed. Copies in both directions are counted together, including those only
        // printed under testOnly.
        System.err.println("-- DOMCal_ChargeMain: Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Sync rows in tables referenced by 'DOMCalibration' table.
     *
     * @param masterStmt statement used to update master database
     * @param localStmt statement used to update local database
     * @param domcalList DOMCalibration list for getting IDs
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for very chatty output
     * @param testOnly <tt>true</tt> if database should not be changed
     * @param masterOnly <tt>true</tt> if only the master database should be modified
     *
     * @return the list of synchronized objects
     *
     * @throws SQLException if the rows cannot be synced
     */
    public static DOMCal_ChargeMainSync[] sync(Statement masterStmt,
                                               Statement localStmt,
                                               DOMCalSync[] domcalList,
                                               boolean verbose,
                                               boolean extraVerbose,
                                               boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // Same as the full overload with fullSync false, so only new rows are listed.
        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
                    testOnly, false, masterOnly);
    }

    /**
     * Sync rows in tables referenced by 'DOMCalibration' table.
     *
     * @param masterStmt statement used to update master database
     * @param localStmt statement used to update local database
     * @param tblMgr DOMCal table manager for getting IDs
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for very chatty output
     * @param testOnly <tt>true</tt> if database should not be changed
     * @param fullSync <tt>true</tt> for full sync, else <tt>false</tt>
     * @param masterOnly <tt>true</tt> if only the master database should be modified
     *
     * @return the list of synchronized objects
     *
     * @throws SQLException if the rows cannot be synced
     */
    public static DOMCal_ChargeMainSync[] sync(Statement masterStmt,
                                               Statement localStmt,
                                               TableManager tblMgr,
                                               boolean verbose,
                                               boolean extraVerbose,
                                               boolean testOnly, boolean fullSync,
                                               boolean masterOnly)
        throws SQLException
    {
        // getData's result is cast to DOMCalSync[]. A null result reaches the null check in sync
        // and becomes a SQLException; any other type throws ClassCastException here.
        DOMCalSync[] domcalList =
            (DOMCalSync[]) tblMgr.getData("DOMCalibration");

        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
                    testOnly, fullSync, masterOnly);
    }

    /**
     * Sync rows in tables referenced by 'DOMCalibration' table.
     *
     * @param masterStmt statement used to update master database
     * @param localStmt statement used to update local database
     * @param tblMgr DOMCal table manager for getting IDs
     * @param verbose <tt>true</tt> for verbose output
     * @param extraVerbose <tt>true</tt> for very chatty output
     * @param testOnly <tt>true</tt> if database should not be changed
     * @param masterOnly <tt>true</tt> if only the master database should be modified
     *
     * @return the list of synchronized objects
     *
     * @throws SQLException if the rows cannot be synced
     */
    public static DOMCal_ChargeMainSync[] sync(Statement masterStmt,
                                               Statement localStmt,
                                               TableManager tblMgr,
                                               boolean verbose,
                                               boolean extraVerbose,
                                               boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // Same lookup as above, with fullSync false.
        DOMCalSync[] domcalList =
            (DOMCalSync[]) tblMgr.getData("DOMCalibration");

        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
                    testOnly, false, masterOnly);
    }

    /**
     * Update the local table so it has the same data as the master table.
     *
     * @param lStmt local database statement.
     * @param list list of local DOMCal_ChargeMain rows
     * @param verbose <tt>true</tt> for verbose output
     * @param testOnly <tt>true</tt> if table should not be modified
     *
     * @throws SQLException if there is a problem updating the database
     */
    private void update(Statement lStmt, DOMCal_ChargeMain[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Only the local row changes, and only when a field differs. Voltage, convergence and the
        // filled flag must match exactly; pv and noise rate go through equalsDouble with 9 instead
        // of ==.
        if (local.getVoltage() != master.getVoltage() ||
            local.getConvergent() != master.getConvergent() ||
            !equalsDouble(master.getPv(), local.getPv(), 9) ||
            !equalsDouble(master.getNoiseRate(), local.getNoiseRate(), 9) ||
            local.getIsFilled() != master.getIsFilled())
        {
            // All five values are written from master even when just one of them differs.
            local.update(lStmt, master.getVoltage(), master.getConvergent(),
                         master.getPv(), master.getNoiseRate(),
                         master.getIsFilled(), testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, domcal));
            }
        }
    }

    /**
     * Return a debug representation of this object.
     *
     * @return debug string
     */
    public String toString()
    {
        return "DOMCal_ChargeMainSync[master=" + master + ",local=" + local +
            ",domcal=" + domcal + "]";
    }
}
