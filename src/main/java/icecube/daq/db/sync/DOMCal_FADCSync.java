package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synchronize a single master and local DOMCal_FADC entry
 */
public final class DOMCal_FADCSync
    extends GenericSync
{
    /** Name of database table */
    private static final String TABLE_NAME = "DOMCal_FADC";

    /** Master data */
    private DOMCal_FADC master;
    /** Local data */
    private DOMCal_FADC local;
    /** DOMCalibration associated with FADC data */
    private DOMCalSync domcal;

    /**
     * Create a FADC sync object
     *
     * @param master master FADC data
     * @param local local FADC data
     * @param domcal associated DOMCalibration object
     */
    private DOMCal_FADCSync(DOMCal_FADC master, DOMCal_FADC local,
                            DOMCalSync domcal)
    {
        // Private; pairs are built only by sync and copy, always with the DOMCalSync of their
        // shared parent.
        this.master = master;
        this.local = local;
        this.domcal = domcal;
    }

    /**
     * See if there are any existing objects that will cause a collision
     * when trying to copy a new object to the database.
     *
     * @param list existing objects for comparison
     * @param isGood flags indicating which entries in <tt>list</tt>
     *               should be checked
     * @param listMaster <tt>true</tt> if <tt>list</tt> contains master records
     * @param obj new object to compare
     * @param objMaster <tt>true</tt> if <tt>obj</tt> represents a master record
     * @param domcal DOMCalibration object associated with <tt>obj</tt>
     * @param verbose print the reason for any problem
     *
     * @return <tt>true</tt> if no collisions are found
     */
    private static boolean checkCopy(DOMCal_FADC[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_FADC obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     boolean verbose)
    {
        // Stops at the first collision. Entries that checkList flagged as bad are never compared.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (isGood[i]) {
                // The existing entry is passed as newObj and the candidate as oldObj, so the
                // parameter names of isOverlap are swapped relative to their roles here.
                if (isOverlap(list[i], listMaster, obj, objMaster, domcal,
                              verbose))
                {
                    rtnVal = false;
                    break;
                }
            }
        }

        return rtnVal;
    }

    /**
     * Check list of <tt>DOMCal_FADC</tt> objects for inconsistencies.
     *
     * @param list list of objects to check
     * @param isMaster <tt>true</tt> if these are master database entries
     * @param domcalList list of associated DOMCalibration data
     * @param verbose print the reason for any problem
     *
     * @return array of flags indicating which object have no problems
     */
    private static boolean[] checkList(DOMCal_FADC[] list, boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       boolean verbose)
    {
        // The flags index the list after it is sorted below. They only line up with the caller's
        // array because that array is sorted in place.
        boolean isGood[] = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Parents are sorted with the same master/local choice as the lookups below.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);

        DOMCal_FADCSyncCmp dataCmp = new DOMCal_FADCSyncCmp(isMaster);
        // Sorts the caller's array in place by descending domcal ID, so records for the same
        // parent sit next to each other. The sort is stable, so among those the first row from the
        // value-ordered query survives. Example: query rows (7, slope 0.1), (4, 0.15), (7, 0.2)
        // sort to 7/0.1, 7/0.2, 4/0.15, and 7/0.2 is flagged.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        for (int i = 0; i < list.length; i++) {
            if (isGood[i]) {
                domcalSync = (DOMCalSync) findSyncObject(domcalList, syncCmp,
                                                         domcalSync,
                                                         list[i].getId(),
                                                         isMaster);
                // A record with no parent is dropped. Its duplicates are not flagged by this pass.
                if (domcalSync == null) {
                    System.err.println("Couldn't find " +
                                       (isMaster ? "master" : "local") +
                                       " domcal ID#" + list[i].getId() +
                                       " for " +
                                       getDescription(list[i], null));
                    isGood[i] = false;
                    continue;
                }

                for (int j = i + 1; j < list.length; j++) {
                    // Equal under the comparator means the same domcal ID. Later records are
                    // flagged, and the flag also keeps them out of the outer loop.
                    if (dataCmp.compare(list[i], list[j]) == 0) {
                        if (verbose) {
                            String srcStr = isMaster ? "Master" : "Local";

                            System.err.println(srcStr +
                                               " calibration FADC #" +
                                               list[j].getId() + " overlaps " +
                                               srcStr + " #" + list[i].getId());
                        }

                        isGood[j] = false;
                    }
                }
            }
        }

        return isGood;
    }

    /**
     * Copy <tt>oldObj</tt> to another database.
     *
     * @param stmt JDBC Statement
     * @param oldObj object to copy
     * @param domcalSync associated DOMCalibration object
     * @param isMasterStmt <tt>true</tt> if <tt>stmt</tt> is for the master
     *                     database
     * @param verbose print the reason for any problem
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     *
     * @return new object
     */
    private static DOMCal_FADCSync copy(Statement stmt, DOMCal_FADC oldObj,
                                        DOMCalSync domcalSync,
                                        boolean isMasterStmt, boolean verbose,
                                        boolean testOnly)
        throws SQLException
    {
        // The parent record from the target database is chosen so the copy points at the
        // calibration as that database knows it.
        DOMCalibration domcal =
            (isMasterStmt ? domcalSync.getMaster() : domcalSync.getLocal());

        DOMCal_FADC newObj = oldObj.copy(stmt, domcal, testOnly);
        if (verbose) {
            String sourceStr;
            // The IDs differ only when the parent has different IDs in the two databases, and only
            // then is the source ID printed.
            if (newObj.getId() != oldObj.getId()) {
                sourceStr = " (from " +
                    (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            } else {
                sourceStr = "";
            }

            System.err.println("Added " + getDescription(newObj, domcalSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        DOMCal_FADCSync syncObj;
        // The new record always goes on the side of the database that was written, which keeps
        // master and local in the right slots.
        if (isMasterStmt) {
            syncObj = new DOMCal_FADCSync(newObj, oldObj, domcalSync);
        } else {
            syncObj = new DOMCal_FADCSync(oldObj, newObj, domcalSync);
        }

        return syncObj;
    }

    /**
     * Return a debugging string describing this object
     *
     * @return descriptive string
     */
    String getDescription()
    {
        return getDescription(master, domcal);
    }

    /**
     * Return a debugging string describing this object
     *
     * @param obj object to describe
     * @param domcal associated DOMCalibration object
     *
     * @return descriptive string
     */
    static String getDescription(DOMCal_FADC obj, DOMCalSync domcal)
    {
        return obj.toString() + " " + domcal;
    }

    /**
     * Get local data
     *
     * @return local object
     */
    public DOMCal_FADC getLocal()
    {
        return local;
    }

    /**
     * Get the local record ID
     *
     * @return local ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master data
     *
     * @return master object
     */
    public DOMCal_FADC getMaster()
    {
        return master;
    }

    /**
     * Get the master record ID
     *
     * @return master ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Will adding this object to the database result in collisions?
     *
     * @param newObj new object
     * @param newMaster <tt>true</tt> if <tt>newObj</tt> is from master db
     * @param oldObj old object to compare
     * @param oldMaster <tt>true</tt> if <tt>oldObj</tt> is from master db
     * @param oldDomcal old object's DOMCalibration entry
     * @param verbose print the reason for any problem
     *
     * @return <tt>true</tt> if there are collisions
     */
    private static boolean isOverlap(DOMCal_FADC newObj, boolean newMaster,
                                     DOMCal_FADC oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal, boolean verbose)
    {
        // A collision needs both records to resolve to oldDomcal, each checked against that
        // parent's ID for its own database.
        if (equalsId(oldObj.getId(), oldDomcal, oldMaster)) {
            if (equalsId(newObj.getId(), oldDomcal, newMaster)) {
                if (verbose) {
                    String newSrc = newMaster ? "Master" : "Local";
                    String oldSrc = oldMaster ? "master" : "local";

                    System.err.println(newSrc +
                                       " calibration FADC #" +
                                       newObj.getId() + " overlaps " +
                                       oldSrc + " #" + oldObj.getId());
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Does this table require information from the specified table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if <tt>tblName</tt> is the DOMCalibration table
     */
    public static boolean needTable(String tblName)
    {
        // The sync overloads that take a TableManager read the DOMCalibration sync data, so that
        // table has to be synced before this one.
        return tblName.equals("DOMCalibration");
    }

    /**
     * Synchronize all master and local DOMCal_FADC entries
     *
     * @param masterStmt JDBC Statement for master database
     * @param localStmt JDBC Statement for local database
     * @param domcalList list of DOMCalibration data
     *
     * @return array of DOMCal_FADC sync objects
     */
    public static DOMCal_FADCSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         DOMCalSync[] domcalList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, false, false,
                    false, false, false);
    }

    /**
     * Synchronize all master and local DOMCal_FADC entries
     *
     * @param masterStmt JDBC Statement for master database
     * @param localStmt JDBC Statement for local database
     * @param domcalList list of DOMCalibration data
     * @param verbose verbose printout
     * @param extraVerbose noisy printout
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     * @param fullSync if <tt>true</tt>, look for overlaps in all records
     * @param masterOnly if <tt>true</tt>, only copy "new" master records
     *                   to the local database
     *
     * @return array of DOMCal_FADC sync objects
     */
    public static DOMCal_FADCSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         DOMCalSync[] domcalList,
                                         boolean verbose, boolean extraVerbose,
                                         boolean testOnly, boolean fullSync,
                                         boolean masterOnly)
        throws SQLException
    {
        // A null list fails here before any query runs, since every lookup below needs the
        // parents.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        // get all new master calibrations
        DOMCal_FADC[] masterList;
        // Full sync reads every row. Otherwise only rows under new parents are read, so collisions
        // with older rows are not detected.
        if (fullSync) {
            masterList = DOMCal_FADC.list(masterStmt);
        } else {
            masterList = DOMCal_FADC.listNew(masterStmt, domcalList, true);
        }

        // check master list and remove overlaps
        boolean[] masterGood = checkList(masterList, true, domcalList,
                                         verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        // list all local FADC calibrations
        DOMCal_FADC[] localList;
        if (fullSync) {
            localList = DOMCal_FADC.list(localStmt);
        } else {
            localList = DOMCal_FADC.listNew(localStmt, domcalList, false);
        }

        // check local list and remove overlaps
        boolean[] localGood = checkList(localList, false, domcalList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // Sorted for master lookups first; the comparator switches to local IDs before the second
        // pass.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);
        DOMCalSync domcalSync = null;

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        // try to sync all master and local pairs
        boolean[] foundLocal = new boolean[localList.length];
        // Each master record pairs with at most one local record under the same parent. The
        // pairing is recorded in foundLocal so that local record is not copied back to master.
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // get the DOMCalibration object associated with this FADC entry
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            masterList[i].getId(), true);
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getId() + " for " +
                                   getDescription(masterList[i], null));
                masterGood[i] = false;
                continue;
            }

            // look for the local FADC entry which matches this master entry
            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                // ignore invalid or incorrect local objects
                if (!localGood[j] ||
                    domcalSync.getLocalId() != localList[j].getId())
                {
                    continue;
                }

                DOMCal_FADCSync syncObj =
                    new DOMCal_FADCSync(masterList[i], localList[j], domcalSync);

                // if requested, update existing entry
                if (!masterOnly) {
                    // With masterOnly set, matched pairs are still counted and returned, but the
                    // local row is left as it is.
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }

                numSynced++;
                list.add(syncObj);
                foundLocal[j] = true;
                found = true;
                break;
            }

            // can't find matching local entry, see if we should add one
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          domcalSync, verbose))
            {
                // A copy is made only if no good local record collides. masterOnly suppresses all
                // master-to-local copies.
                DOMCal_FADCSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, false, verbose,
                         testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // look for local-only entries
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        domcalSync = null;
        // Local records that are flagged as bad or already paired are skipped. The rest are copied
        // to master even when masterOnly is set.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // get the DOMCalibration object associated with this FADC entry
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            localList[i].getId(), false);
            // A missing parent only skips this record; its flag is not read again.
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getId() + " for " +
                                   getDescription(localList[i], null));
                continue;
            }

            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          domcalSync, verbose))
            {
                DOMCal_FADCSync copyObj =
                    copy(masterStmt, localList[i], domcalSync, true, verbose,
                         testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        DOMCal_FADCSync[] array = new DOMCal_FADCSync[list.size()];
        list.toArray(array);
        // The synced count covers matched pairs whether or not an update was needed. The copied
        // count covers rows added in either direction, including test-mode rows that were only
        // printed.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");
        return array;
    }

    /**
     * Synchronize all master and local DOMCal_FADC entries
     *
     * @param masterStmt JDBC Statement for master database
     * @param localStmt JDBC Statement for local database
     * @param domcalList list of DOMCalibration data
     * @param verbose verbose printout
     * @param extraVerbose noisy printout
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     * @param masterOnly if <tt>true</tt>, only copy "new" master records
     *                   to the local database
     *
     * @return array of DOMCal_FADCSync objects
     */
    public static DOMCal_FADCSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         DOMCalSync[] domcalList,
                                         boolean verbose, boolean extraVerbose,
                                         boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
                    testOnly, false, masterOnly);
    }

    /**
     * Synchronize all master and local DOMCal_FADC entries
     *
     * @param masterStmt JDBC Statement for master database
     * @param localStmt JDBC Statement for local database
     * @param tblMgr table manager
     * @param verbose verbose printout
     * @param extraVerbose noisy printout
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     * @param fullSync if <tt>true</tt>, look for overlaps in all records
     * @param masterOnly if <tt>true</tt>, only copy "new" master records
     *                   to the local database
     *
     * @return array of DOMCal_FADCSync objects
    */
    public static DOMCal_FADCSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         TableManager tblMgr, boolean verbose,
                                         boolean extraVerbose, boolean testOnly,
                                         boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"), verbose,
                    extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Synchronize all master and local DOMCal_FADC entries
     *
     * @param masterStmt JDBC Statement for master database
     * @param localStmt JDBC Statement for local database
     * @param tblMgr table manager
     * @param verbose verbose printout
     * @param extraVerbose noisy printout
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     * @param masterOnly if <tt>true</tt>, only copy "new" master records
     *                   to the local database
     *
     * @return array of DOMCal_FADCSync objects
    */
    public static DOMCal_FADCSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         TableManager tblMgr, boolean verbose,
                                         boolean extraVerbose, boolean testOnly,
                                         boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"), verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update local FADC entry
     *
     * @param lStmt JDBC Statement for local database
     * @param list array of FADC records for checking
     * @param verbose be verbose
     * @param testOnly if <tt>true</tt>, print the SQL but do not execute it
     */
    private void update(Statement lStmt, DOMCal_FADC[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // if any values are different, update the row
        if (!equalsDouble(master.getSlope(), local.getSlope(), 9) ||
            !equalsDouble(master.getIntercept(), local.getIntercept(), 9) ||
            !equalsDouble(master.getRegression(), local.getRegression(), 9) ||
            !equalsDouble(master.getGain(), local.getGain(), 9) ||
            !equalsDouble(master.getGainError(), local.getGainError(), 9) ||
            !equalsDouble(master.getDeltaT(), local.getDeltaT(), 9) ||
            !equalsDouble(master.getDeltaTError(), local.getDeltaTError(), 9))
        {
            // All seven values are rewritten from master in one statement even if only one
            // differs. The local object takes the master values in test mode too.
            local.update(lStmt, master.getSlope(), master.getIntercept(),
                         master.getRegression(), master.getGain(),
                         master.getGainError(), master.getDeltaT(),
                         master.getDeltaTError(), testOnly);

            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, domcal));
            }
        }
    }

    /**
     * Return a debugging string describing this object
     *
     * @return descriptive string
     */
    public String toString()
    {
        return "DOMCal_FADCSync[master=" + master +
            ",local=" + local + ",domcal=" + domcal + "]";
    }
}
