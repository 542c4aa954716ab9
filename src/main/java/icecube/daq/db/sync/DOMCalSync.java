package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.Product;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class used to describe all matching rows of the DOMCalibration table both inside and
 * between local and master databases.
 */
public final class DOMCalSync
    extends GenericSync
    implements ParentSyncObject
{
    /** Name of table */
    private static final String TABLE_NAME = "DOMCalibration";

    /** DOMCalibration object from the master database */
    private DOMCalibration master;
    /** DOMCalibration object from the local database */
    private DOMCalibration local;
    /** Product object associated with both DOMCalibration objects */
    private ProdSync prod;

    /**
     * Create a DOMCalibration sync object.
     *
     * @param master DOMCalibration object from the master database
     * @param local DOMCalibration object from the local database
     * @param prod Product object associated with both DOMCalibration objects
     */
    private DOMCalSync(DOMCalibration master, DOMCalibration local, ProdSync prod)
    {
        // Either row may be one just inserted by copy(); the master-side row always goes in the
        // first slot.
        this.master = master;
        this.local = local;
        this.prod = prod;
    }

    /**
     * Make sure an object does not overlap any valid entry in a
     * DOMCalibration list.
     *
     * @param list lists of DOMCalibration objects
     * @param isGood array indicating which DOMCalibration objects are valid
     * @param listMaster <tt>true</tt> if the list is from the master database
     * @param obj DOMCalibration object to check
     * @param objMaster <tt>true</tt> if the object is from the master database
     * @param prod Product associated with all DOMCalibration objects
     * @param verbose <tt>true</tt> for verbose printing of changes
     *
     * @return <tt>true</tt> if the object is ok
     */
    private static boolean checkCopy(DOMCalibration[] list, boolean[] isGood,
                                     boolean listMaster, DOMCalibration obj,
                                     boolean objMaster, ProdSync prod,
                                     boolean verbose)
    {
        // A row flagged bad in isGood is never checked, so it cannot block a copy. The scan stops
        // at the first overlap, so verbose mode reports at most one overlap per call.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }
            if (isOverlap(list[i], listMaster, obj, objMaster, prod, verbose)) {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Make sure a DOMCalibration table list does not contain any problems.
     *
     * @param list list of DOMCalibration objects
     * @param isMaster <tt>true</tt> for the master database
     * @param prodList list of Product objects
     * @param verbose <tt>true</tt> for verbose printing of changes
     *
     * @return <tt>true</tt> for entries which can be synched
     */
    private static boolean[] checkList(DOMCalibration[] list, boolean isMaster,
                                       ProdSync[] prodList, boolean verbose)
    {
        // Every row starts valid. Later steps only clear flags and never set them back.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        SyncComparator syncCmp = new SyncComparator(isMaster);
        // The first call sorts prodList in place by this side's product IDs, before any
        // findSyncObject lookup on it.
        syncCmp.sort(prodList);

        DOMCalSyncCmp dataCmp = new DOMCalSyncCmp(isMaster);
        // This sorts the caller's array in place, so sync() goes on to walk both lists in
        // comparator order.
        Arrays.sort (list, dataCmp);

        ProdSync prodSync = null;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            prodSync = (ProdSync) findSyncObject(prodList, syncCmp, prodSync,
                                                 list[i].getProductId(),
                                                 isMaster);
            // A row with no product on this side is dropped from syncing and from every later
            // overlap check.
            if (prodSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " prod ID#" + list[i].getProductId() +
                                   " for " + getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // Every later row that compares equal is dropped, so the first one in sort order wins.
            // A row already dropped is never used as the reference.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " DOM calibration #" +
                                           list[j].getId() +
                                           " overlaps " + srcStr + " #" +
                                           list[i].getId());
                    }
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Add the specified DOMCalibration object to the other database.
     *
     * @param stmt SQL writer for database
     * @param oldObj DOMCalibration object to copy
     * @param prodSync product object associated with DOMCalibration object
     * @param isMasterStmt <tt>true</tt> if stmt writes to the master database
     * @param verbose <tt>true</tt> for verbose printing of changes
     * @param testOnly <tt>true</tt> if this is only a test
     *
     * @return <tt>DOMCalSync</tt> object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCalSync copy(Statement stmt, DOMCalibration oldObj,
                                   ProdSync prodSync, boolean isMasterStmt,
                                   boolean verbose, boolean testOnly)
        throws SQLException
    {
        // The new row must point at the product row that lives in the target database.
        Product prod = (isMasterStmt ? prodSync.getMaster() :
                        prodSync.getLocal());

        DOMCalibration newObj = oldObj.copy(stmt, prod, testOnly);

        if (verbose) {
            String sourceStr;
            // The "from" note is printed only when the copy got a different ID from its source.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }
            System.err.println("Added " + getDescription(newObj, prodSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        DOMCalSync syncObj;
        // The row is placed by database, not by age. The constructor always takes the master-side
        // row first.
        if (isMasterStmt) {
            syncObj = new DOMCalSync(newObj, oldObj, prodSync);
        } else {
            syncObj = new DOMCalSync(oldObj, newObj, prodSync);
        }
        return syncObj;
    }

    /**
     * Get the information about this DOMCalibration.
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(master, prod);
    }

    /**
     * Get information about a DOMCalibration row and the associated product.
     *
     * @param obj DOMCalibration object
     * @param prod associated Product object
     *
     * @return DOMCalibration description
     */
    static String getDescription(DOMCalibration obj,  ProdSync prod)
    {
        return obj.toString() + " " + prod;
    }

    /**
     * Get local DOMCalibration table row.
     *
     * @return local DOMCalibration table row
     */
    public DOMCalibration getLocal()
    {
        return local;
    }

    /**
     * Get local ID
     *
     * @return local ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master DOMCalibration table row.
     *
     * @return master DOMCalibration table row
     */
    public DOMCalibration getMaster()
    {
        return master;
    }

    /**
     * Get master ID
     *
     * @return master ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Has this row been added during the current sync?
     *
     * @return <tt>true</tt> if this row is new
     */
    public boolean isNew()
    {
        // A pair counts as new if either side was inserted during this sync.
        return master.isNew() || local.isNew();
    }

    /**
     * Are the two DOMCalibration objects lexiconically identical?
     *
     * @param newObj first DOMCalibration object
     * @param newMaster <tt>true</tt> if first object is from the master db
     * @param oldObj second DOMCalibration object
     * @param oldMaster <tt>true</tt> if second object is from the master db
     * @param oldProd Product object associated with both DOMCalibration objects
     * @param verbose if <tt>true</tt>, print the overlap descriptions
     *
     * @return <tt>true</tt> if the DOM calibrations overlap
     */
    private static boolean isOverlap(DOMCalibration newObj, boolean newMaster,
                                     DOMCalibration oldObj, boolean oldMaster,
                                     ProdSync oldProd, boolean verbose)
    {
        // These are the same key fields the match in sync() and DOMCalSyncCmp use, with
        // temperatures allowed to differ within tolerance 9. Row IDs never take part.
        if (!equalsId(oldObj.getProductId(), oldProd, oldMaster) ||
            !equalsId(newObj.getProductId(), oldProd, newMaster) ||
            !equalsObject(oldObj.getDate(), newObj.getDate()) ||
            !equalsObject(oldObj.getTime(), newObj.getTime()) ||
            !equalsDouble(newObj.getTemperature(), oldObj.getTemperature(), 9) ||
            oldObj.getMajorVersion() != newObj.getMajorVersion() ||
            oldObj.getMinorVersion() != newObj.getMinorVersion() ||
            oldObj.getPatchVersion() != newObj.getPatchVersion())
        {
            return false;
        }

        if (verbose) {
            String newSrc = (newMaster ? "Master" : "Local");
            String oldSrc = (oldMaster ? "master" : "local");
            System.err.println(newSrc + " DOM calibration #" + newObj.getId() +
                               " overlaps " + oldSrc + " #" + oldObj.getId());
        }

        return true;
    }

    /**
     * Does this pairwise synchronizer need this table?
     *
     * @param tblName name of table
     *
     * @return <tt>true</tt> if this table is needed
     */
    public static boolean needTable(String tblName)
    {
        // Rows are resolved through product IDs, so the Product table must already be synced.
        return tblName.equals("Product");
    }

    /**
     * Synchronize the two DOMCalibration tables.
     *
     * @param masterStmt SQL reader from the master database
     * @param localStmt SQL reader from the local database
     * @param prodList list of product objects matches across the two databases
     *
     * @return list of matches
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCalSync[] sync(Statement masterStmt, Statement localStmt,
                                    ProdSync[] prodList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodList, false, false, false,
                    false);
    }

    /**
     * Synchronize the two DOMCalibration tables.
     *
     * @param masterStmt SQL reader from the master database
     * @param localStmt SQL reader from the local database
     * @param prodList list of product objects matches across the two databases
     * @param verbose <tt>true</tt> for verbose operations
     *
     * @return list of matches
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCalSync[] sync(Statement masterStmt, Statement localStmt,
                                    ProdSync[] prodList, boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodList, verbose, false, false,
                    false);
    }

    /**
     * Synchronize the two DOMCalibration tables.
     *
     * @param masterStmt SQL reader from the master database
     * @param localStmt SQL reader from the local database
     * @param prodList list of product objects matches across the two databases
     * @param verbose <tt>true</tt> for verbose operations
     * @param extraVerbose <tt>true</tt> for extra verbose operations
     * @param testOnly <tt>true</tt> if this is only a test
     * @param masterOnly <tt>true</tt> if only the master database can change
     *
     * @return list of matches
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCalSync[] sync(Statement masterStmt, Statement localStmt,
                                    ProdSync[] prodList, boolean verbose,
                                    boolean extraVerbose, boolean testOnly,
                                    boolean masterOnly)
        throws SQLException
    {
        // Both lists are read before anything is written, so later inserts are not seen by this
        // pass.
        if (prodList == null) {
            throw new SQLException("Product list is null");
        }

        DOMCalibration[] masterList = DOMCalibration.list(masterStmt);
        boolean[] masterGood = checkList(masterList, true, prodList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        DOMCalibration[] localList = DOMCalibration.list(localStmt);
        // Checking the local list re-sorts prodList by local IDs.
        boolean[] localGood = checkList(localList, false, prodList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        SyncComparator syncCmp = new SyncComparator(true);
        // This puts prodList back in master-ID order for the lookups on master product IDs.
        syncCmp.sort(prodList);

        ProdSync prodSync = null;
        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;
        // Marks local rows already paired with a master row, so the second pass copies only
        // unpaired rows.
        boolean[] foundLocal = new boolean[localList.length];
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            prodSync = (ProdSync) findSyncObject(prodList, syncCmp, prodSync,
                                                 masterList[i].getProductId(),
                                                 true);
            if (prodSync == null) {
                System.err.println("Couldn't find master prod ID#" +
                                   masterList[i].getProductId() + " for " +
                                   getDescription(masterList[i], null));
                masterGood[i] = false;
                continue;
            }

            Date masterDate = masterList[i].getDate();
            Time masterTime = masterList[i].getTime();
            double masterTemperature = masterList[i].getTemperature();
            int masterMajorVersion = masterList[i].getMajorVersion();
            int masterMinorVersion = masterList[i].getMinorVersion();
            int masterPatchVersion = masterList[i].getPatchVersion();

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                // The match needs the local row on the paired product's local ID and all key
                // fields equal. The first such local row wins.
                if (prodSync.getLocalId() == localList[j].getProductId() &&
                    equalsObject(masterDate, localList[j].getDate()) &&
                    equalsObject(masterTime, localList[j].getTime()) &&
                    equalsDouble(localList[j].getTemperature(),
                                 masterTemperature, 9) &&
                    masterMajorVersion == localList[j].getMajorVersion() &&
                    masterMinorVersion == localList[j].getMinorVersion() &&
                    masterPatchVersion == localList[j].getPatchVersion())
                {
                    DOMCalSync syncObj =
                        new DOMCalSync(masterList[i], localList[j], prodSync);

                    // With masterOnly set, the local database is left untouched.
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

            // A master row with no match is copied into local only when it overlaps no valid local
            // row.
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          prodSync, verbose))
            {
                DOMCalSync copyObj;
                copyObj = copy(localStmt, masterList[i], prodSync, false,
                               verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // From here, lookups are done by local product IDs for the unpaired local rows.
        syncCmp.setMaster(false);
        syncCmp.sort(prodList);
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            prodSync = (ProdSync) findSyncObject(prodList, syncCmp, prodSync,
                                                 localList[i].getProductId(),
                                                 false);
            if (prodSync == null) {
                System.err.println("Couldn't find local prod ID#" +
                                   localList[i].getProductId() + " for " +
                                   getDescription(localList[i], null));
                // The row is skipped but stays flagged good.
                continue;
            }

            // Unpaired local rows are copied into master even when masterOnly is set.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          prodSync, verbose))
            {
                DOMCalSync copyObj;
                copyObj = copy(masterStmt, localList[i], prodSync, true,
                               verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        DOMCalSync[] array = new DOMCalSync[list.size()];
        list.toArray(array);

        // The summary is printed whatever the verbose setting is.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize the two DOMCalibration tables.
     *
     * @param masterStmt SQL reader from the master database
     * @param localStmt SQL reader from the local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> for verbose operations
     * @param extraVerbose <tt>true</tt> for extra verbose operations
     * @param testOnly <tt>true</tt> if this is only a test
     * @param masterOnly <tt>true</tt> if only the master database can change
     *
     * @return list of matches
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCalSync[] sync(Statement masterStmt, Statement localStmt,
                                    TableManager tblMgr, boolean verbose,
                                    boolean extraVerbose, boolean testOnly,
                                    boolean masterOnly)
        throws SQLException
    {
        // If the table manager has no Product data, this passes null on and sync() throws an
        // SQLException.
        ProdSync[] prodList = (ProdSync[]) tblMgr.getData("Product");
        return sync(masterStmt, localStmt, prodList, verbose, extraVerbose,
                    testOnly, masterOnly);
    }

    /**
     * Update dependent rows; currently does nothing.
     *
     * @param lStmt SQL reader for the local database
     * @param domcalList list of DOMCalibration objects for the local DB
     * @param verbose <tt>true</tt> for verbose operations
     * @param testOnly <tt>true</tt> if this is only a test
     *
     * @throws SQLException if there is a problem
     */
    private void update(Statement lStmt, DOMCalibration[] domcalList,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
    }

    public String toString()
    {
        return "DOMCalSync[master=" + master + ",local=" + local + ",prod=" +
            prod + "]";
    }
}
