package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * DOMCal_PmtTransit table synchronization class
 */
public final class DOMCal_PmtTransitSync
    extends GenericSync
{
    /** name of the table being synced */
    private static final String TABLE_NAME = "DOMCal_PmtTransit";

    /**
     * Pairs one master row with its local counterpart; either side may be a row created by this
     * sync.
     */
    private DOMCal_PmtTransit master;
    private DOMCal_PmtTransit local;

    /**
     * Translation entries that map this row's domcal ID and DOMCal_Model ID between master and
     * local.
     */
    private DOMCalSync domcal;
    private LookupSync dcModel;

    private DOMCal_PmtTransitSync(DOMCal_PmtTransit master,
                                  DOMCal_PmtTransit local,
                                  DOMCalSync domcal,
                                  LookupSync dcModel)
    {
        this.master = master;
        this.local = local;

        this.domcal = domcal;
        this.dcModel = dcModel;
    }

    /**
     * Check to see if a new object can be created in the table.
     *
     * @param list list of existing table objects
     * @param isGood array indicating whether or not the table object is valid
     * @param listMaster <tt>true</tt> if <tt>list</tt> objects should be
     *               treated as master objects
     * @param obj object to check
     * @param objMaster <tt>true</tt> if <tt>obj</tt> should be
     *               treated as a master object
     * @param domcal domcal translation table
     * @param dcModel dcModel translation table
     * @param verbose <tt>true</tt> for more verbose output
     *
     * @return <tt>true</tt> if the object is unique in the table
     */
    private static boolean checkCopy(DOMCal_PmtTransit[] list,
                                     boolean[] isGood, boolean listMaster,
                                     DOMCal_PmtTransit obj, boolean objMaster,
                                     DOMCalSync domcal, LookupSync dcModel,
                                     boolean verbose)
    {
        // A copy is allowed only if no good entry in list overlaps obj. Bad entries are ignored,
        // and an empty list always allows the copy.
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
     * Create list of good/bad DOMCal_PmtTransit database entries.
     *
     * @param list list of DOMCal_PmtTransit table entries
     * @param isMaster <tt>true</tt> if this is the master list
     * @param domcalList list of DOMCalibration entries
     * @param dcModelList list of DOMCal_Model entries
     * @param verbose <tt>true</tt> for more verbose output
     *
     * @return array of booleans, one per DOMCal_PmtTransit entry
     */
    private static boolean[] checkList(DOMCal_PmtTransit[] list,
                                       boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       LookupSync[] dcModelList,
                                       boolean verbose)
    {
        // Every entry starts good. It is cleared when its DOMCalibration or DOMCal_Model entry
        // cannot be found, or when it repeats an earlier entry.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Both translation lists are sorted with the same comparator that is later handed to
        // findSyncObject, ordered by this side's IDs.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        DOMCal_PmtTransitSyncCmp dataCmp = new DOMCal_PmtTransitSyncCmp(isMaster);
        // This sort reorders the caller's array in place, so the returned flags follow the sorted
        // order, not the original one. Entries are ordered by domcal ID, then by model ID, both
        // descending.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        LookupSync dcModelSync = null;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }
            // The entry found for the previous row is passed along with each lookup.
            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               list[i].getId(), isMaster);

            // A row whose DOMCalibration entry is missing cannot be translated to the other
            // database, so it is left out of syncing.
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" + list[i].getId() + " for " +
                                   getDescription(list[i], null, null));
                isGood[i] = false;
                continue;
            }

            dcModelSync = (LookupSync)
                findSyncObject(dcModelList, syncCmp, dcModelSync,
                               list[i].getDOMCal_ModelId(), isMaster);

            if (dcModelSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " dcModel ID#" + list[i].getDOMCal_ModelId() +
                                   " for " + getDescription(list[i], domcalSync, null));
                isGood[i] = false;
                continue;
            }

            // Rows with the same domcal ID and model ID are duplicates. The first one in sorted
            // order is kept; later ones are flagged, so the outer loop skips them.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = isMaster ? "Master" : "Local";
                        System.err.println(srcStr + " PMT transit time #" +
                                           list[j].getId() + " overlaps " +
                                           srcStr + " #" + list[i].getId());
                    }
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Create a new table object.
     *
     * @param stmt database statement which will create the object
     * @param oldObj object to be copied to the new database
     * @param domcalSync domcal translation table
     * @param dcModelSync dcModel translation table
     * @param isMasterStmt <tt>true</tt> if the new object is on the
     *             master database
     * @param verbose <tt>true</tt> for more verbose output
     * @param testOnly if <tt>true</tt>, print the SQL query instead
     *             of sending it to the database
     *
     * @return newly created sync object (with master & local object)
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_PmtTransitSync copy(Statement stmt,
                                              DOMCal_PmtTransit oldObj,
                                              DOMCalSync domcalSync,
                                              LookupSync dcModelSync,
                                              boolean isMasterStmt,
                                              boolean verbose,
                                              boolean testOnly)
        throws SQLException
    {
        // The target side's DOMCalibration and DOMCal_Model rows supply the keys for the new row.
        DOMCalibration domcal = isMasterStmt ? domcalSync.getMaster()
            : domcalSync.getLocal();
        IDNamePair dcModel = isMasterStmt ? dcModelSync.getMaster()
            : dcModelSync.getLocal();

        DOMCal_PmtTransit newObj =
            oldObj.copy(stmt, domcal, dcModel, testOnly);

        if (verbose) {
            String sourceStr;
            // When the new row has the same domcal ID as its source, no source note is printed.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }

            System.err.println("Added " + getDescription(newObj, domcalSync, dcModelSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        DOMCal_PmtTransitSync syncObj;
        // Whichever side received the new row, the sync object always holds the master row first
        // and the local row second.
        if (isMasterStmt) {
            syncObj = new DOMCal_PmtTransitSync(newObj, oldObj, domcalSync,
                                                dcModelSync);
        } else {
            syncObj = new DOMCal_PmtTransitSync(oldObj, newObj, domcalSync,
                                                dcModelSync);
        }

        return syncObj;
    }

    /**
     * Get a description of this entry.
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(master, domcal, dcModel);
    }

    /**
     * Get a description of the specified entry.
     *
     * @return description
     */
    static String getDescription(DOMCal_PmtTransit obj, DOMCalSync domcal,
                                 LookupSync dcModel)
    {
        // domcal and dcModel are null when a lookup failed; string concatenation then prints
        // "null".
        return obj.toString() + " " + domcal + " " + dcModel;
    }

    /**
     * Get local table object.
     *
     * @return local object
     */
    public DOMCal_PmtTransit getLocal()
    {
        return local;
    }

    /**
     * Get the ID number of the local table object.
     *
     * @return local ID number
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master table object.
     *
     * @return master object
     */
    public DOMCal_PmtTransit getMaster()
    {
        return master;
    }

    /**
     * Get the ID number of the master table object.
     *
     * @return master ID number
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Is the new object the same as an existing object?
     *
     * @param newObj new object which will be checked
     * @param newMaster <tt>true</tt> if <tt>newObj</tt> is on the master db
     * @param oldObj old object
     * @param oldMaster <tt>true</tt> if <tt>oldObj</tt> translation tables
     *                  should be interpreted as master translation tables
     * @param oldDomcal domcal translation table
     * @param oldDcModel dcModel translation table
     * @param verbose if <tt>true</tt>, print details of found overlap
     *
     * @return <tt>true</tt> if <tt>newObj</tt> is the same as <tt>oldObj</tt>
     */
    private static boolean isOverlap(DOMCal_PmtTransit newObj,
                                     boolean newMaster,
                                     DOMCal_PmtTransit oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     LookupSync oldDcModel, boolean verbose)
    {
        // An overlap needs all four checks to pass against the same DOMCalibration and
        // DOMCal_Model translation entries, with each ID read as master or local according to its
        // flag.
        if (equalsId(oldObj.getId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getId(), oldDomcal, newMaster) &&
            equalsId(oldObj.getDOMCal_ModelId(), oldDcModel, oldMaster) &&
            equalsId(newObj.getDOMCal_ModelId(), oldDcModel, newMaster))
        {
            if (verbose) {
                String newSrc = newMaster ? "Master" : "Local";
                String oldSrc = oldMaster ? "master" : "local";
                System.err.println(newSrc + " PMT transit time #" +
                                   newObj.getId() + " overlaps " +
                                   oldSrc + " #" + oldObj.getId());
            }

            return true;
        }

        return false;
    }

    /**
     * Does the table <tt>tblName</tt> require synchronization?
     *
     * @param tblName name of table
     *
     * @return <tt>true</tt> if <tt>tblName</tt> needs synchronization
     */
    public static boolean needTable(String tblName)
    {
        // Rows here reference DOMCalibration and DOMCal_Model, so those tables have to be synced
        // as well.
        return (tblName.equals("DOMCalibration") ||
                tblName.equals("DOMCal_Model"));
    }

    /**
     * Synchronize DOMCal_PmtTransit tables on <tt>master</tt> and
     * <tt>local</tt> databases.
     *
     * @param masterStmt statement to access master database
     * @param localStmt statement to access local database
     * @param domcalList list of DOMCalibration sync objects
     * @param dcModelList list of DOMCal_Model objects
     *
     * @return array of DOMCal_PmtTransitSync objects
     *
     * @throws SQLException if there is a problem.
     */
    public static DOMCal_PmtTransitSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
             LookupSync[] dcModelList)
        throws SQLException
    {
        // Defaults: quiet, SQL executed, only new rows read, and the local database updated.
        return sync(masterStmt, localStmt, domcalList, dcModelList,
                    false, false, false, false, false);
    }

    /**
     * Synchronize DOMCal_PmtTransit tables on <tt>master</tt> and
     * <tt>local</tt> databases.
     *
     * @param masterStmt statement to access master database
     * @param localStmt statement to access local database
     * @param domcalList list of DOMCalibration sync objects
     * @param dcModelList list of DOMCal_Model objects
     * @param verbose <tt>true</tt> for more verbose output
     * @param extraVerbose if <tt>true</tt> list good and bad DOMCal_PmtTransit
     *                     entries
     * @param testOnly if <tt>true</tt>, print the SQL query instead
     *             of sending it to the database
     * @param fullSync if <tt>true</tt> check all rows instead of only new ones
     * @param masterOnly if <tt>true</tt>, print changes without updating
     *                   the local database
     *
     * @return array of DOMCal_PmtTransitSync objects
     *
     * @throws SQLException if there is a problem.
     */
    public static DOMCal_PmtTransitSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
             LookupSync[] dcModelList, boolean verbose, boolean extraVerbose,
             boolean testOnly, boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // Both translation lists are required; a null list fails before any query runs.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }
        if (dcModelList == null) {
            throw new SQLException("DOMCal_Model list is null");
        }

        // fullSync reads every row. Otherwise only rows whose DOMCalibration entry is flagged new
        // are read.
        DOMCal_PmtTransit[] masterList;
        if (fullSync) {
            masterList = DOMCal_PmtTransit.list(masterStmt);
        } else {
            masterList = DOMCal_PmtTransit.listNew(masterStmt, domcalList, true);
        }

        boolean[] masterGood = checkList(masterList, true, domcalList,
                                         dcModelList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        DOMCal_PmtTransit[] localList;
        if (fullSync) {
            localList = DOMCal_PmtTransit.list(localStmt);
        } else {
            localList = DOMCal_PmtTransit.listNew(localStmt, domcalList, false);
        }

        boolean[] localGood = checkList(localList, false, domcalList,
                                        dcModelList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // Sort both lists again by master ID, because checkList for the local side left them in
        // local order.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);

        DOMCalSync domcalSync = null;
        LookupSync dcModelSync = null;

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        // Marks the local rows that matched a master row, so the second pass copies only local
        // rows the master lacks.
        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               masterList[i].getId(), true);

            // These lookups repeat those done in checkList. A miss also marks the master row bad,
            // so the local pass ignores it when checking for overlaps.
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getId() + " for " +
                                   getDescription(masterList[i], null, null));
                masterGood[i] = false;
                continue;
            }

            dcModelSync = (LookupSync)
                findSyncObject(dcModelList, syncCmp, dcModelSync,
                               masterList[i].getDOMCal_ModelId(), true);

            if (dcModelSync == null) {
                System.err.println("Couldn't find master dcModel ID#" +
                                   masterList[i].getDOMCal_ModelId() + " for " +
                                   getDescription(masterList[i], domcalSync, null));
                masterGood[i] = false;
                continue;
            }

            boolean found = false;
            // A local row matches when its domcal ID and model ID equal the local IDs of the
            // master row's translation entries. Only the first good match is used.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                } else if (domcalSync.getLocalId() == localList[j].getId() &&
                           dcModelSync.getLocalId() ==
                           localList[j].getDOMCal_ModelId())
                {
                    DOMCal_PmtTransitSync syncObj =
                        new DOMCal_PmtTransitSync(masterList[i], localList[j],
                                                  domcalSync, dcModelSync);
                    // With masterOnly set, the pair is still recorded and counted, but the local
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

            // A master row with no local match is copied to local, unless masterOnly is set or a
            // good local row already overlaps it.
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          domcalSync, dcModelSync, verbose))
            {
                DOMCal_PmtTransitSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, dcModelSync,
                         false, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // The rest of the method looks up local rows, so the comparator switches to local IDs.
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcModelList);
        domcalSync = null;
        dcModelSync = null;

        // Only good local rows that no master row matched are considered. They are copied to the
        // master even when masterOnly is set.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i]) {
                continue;
            } else if (foundLocal[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               localList[i].getId(), false);

            // Unlike the master pass, a failed lookup here just skips the row and leaves its flag
            // unchanged.
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getId() + " for " +
                                   getDescription(localList[i], null, null));
                continue;
            }

            dcModelSync = (LookupSync)
                findSyncObject(dcModelList, syncCmp, dcModelSync,
                               localList[i].getDOMCal_ModelId(), false);

            if (dcModelSync == null) {
                System.err.println("Couldn't find local dcModel ID#" +
                                   localList[i].getDOMCal_ModelId() + " for " +
                                   getDescription(localList[i], domcalSync, null));
                continue;
            }

            if(checkCopy(masterList, masterGood, true, localList[i], false,
                         domcalSync, dcModelSync, verbose))
            {
                DOMCal_PmtTransitSync copyObj =
                    copy(masterStmt, localList[i], domcalSync, dcModelSync,
                         true, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        DOMCal_PmtTransitSync[] array = new DOMCal_PmtTransitSync[list.size()];
        list.toArray(array);

        // The summary is printed even when nothing was synced or copied.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize DOMCal_PmtTransit tables on <tt>master</tt> and
     * <tt>local</tt> databases.
     *
     * @param masterStmt statement to access master database
     * @param localStmt statement to access local database
     * @param domcalList list of DOMCalibration sync objects
     * @param dcModelList list of DOMCal_Model objects
     * @param verbose <tt>true</tt> for more verbose output
     * @param extraVerbose if <tt>true</tt> list good and bad DOMCal_PmtTransit
     *                     entries
     * @param testOnly if <tt>true</tt>, print the SQL query instead
     *             of sending it to the database
     * @param masterOnly if <tt>true</tt>, print changes without updating
     *                   the local database
     *
     * @return array of DOMCal_PmtTransitSync objects
     *
     * @throws SQLException if there is a problem.
     */
    public static DOMCal_PmtTransitSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
             LookupSync[] dcModelList, boolean verbose, boolean extraVerbose,
             boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, dcModelList, verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Synchronize DOMCal_PmtTransit tables on <tt>master</tt> and
     * <tt>local</tt> databases.
     *
     * @param masterStmt statement to access master database
     * @param localStmt statement to access local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> for more verbose output
     * @param extraVerbose if <tt>true</tt> list good and bad DOMCal_PmtTransit
     *                     entries
     * @param testOnly if <tt>true</tt>, print the SQL query instead
     *             of sending it to the database
     * @param fullSync if <tt>true</tt> check all rows instead of only new ones
     * @param masterOnly if <tt>true</tt>, print changes without updating
     *                   the local database
     *
     * @return array of DOMCal_PmtTransitSync objects
     *
     * @throws SQLException if there is a problem.
     */
    public static DOMCal_PmtTransitSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // If the table manager yields null for either list, the null checks in the main sync fail.
        DOMCalSync[] domcalList =
            (DOMCalSync[]) tblMgr.getData("DOMCalibration");
        LookupSync[] dcModelList =
            (LookupSync[]) tblMgr.getData("DOMCal_Model");

        return sync(masterStmt, localStmt, domcalList, dcModelList, verbose,
                    extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Synchronize DOMCal_PmtTransit tables on <tt>master</tt> and
     * <tt>local</tt> databases.
     *
     * @param masterStmt statement to access master database
     * @param localStmt statement to access local database
     * @param tblMgr table manager
     * @param verbose <tt>true</tt> for more verbose output
     * @param extraVerbose if <tt>true</tt> list good and bad DOMCal_PmtTransit
     *                     entries
     * @param testOnly if <tt>true</tt>, print the SQL query instead
     *             of sending it to the database
     * @param masterOnly if <tt>true</tt>, print changes without updating
     *                   the local database
     *
     * @return array of DOMCal_PmtTransitSync objects
     *
     * @throws SQLException if there is a problem.
     */
    public static DOMCal_PmtTransitSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        DOMCalSync[] domcalList =
            (DOMCalSync[]) tblMgr.getData("DOMCalibration");
        LookupSync[] dcModelList =
            (LookupSync[]) tblMgr.getData("DOMCal_Model");

        return sync(masterStmt, localStmt, domcalList, dcModelList, verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update local table index and fields to reflect master table.
     *
     * @param lStmt statement to update local database
     * @param list list of DOMCal_PmtTransit objects
     * @param verbose <tt>true</tt> for more verbose output
     * @param testOnly if <tt>true</tt>, print the SQL query instead
     *             of sending it to the database
     *
     * @throws SQLException if there is a problem
     */
    private void update(Statement lStmt, DOMCal_PmtTransit[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // num_points: int
        // slope:      double
        // intercept:  double
        // regression: double

        if (local.getNumPoints() != master.getNumPoints() ||
            !equalsDouble(master.getSlope(), local.getSlope(), 9) ||
            !equalsDouble(master.getIntercept(), local.getIntercept(), 9) ||
            !equalsDouble(master.getRegression(), local.getRegression(), 9))
        {
            // Reached when the point counts differ or equalsDouble reports a difference in any
            // double. The local row then takes all four master values.
            local.update(lStmt, master.getNumPoints(), master.getSlope(),
                         master.getIntercept(), master.getRegression(),
                         testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, domcal, dcModel));
            }
        }
    }

    /**
     * Return synchronization entry as a string.
     * @return string representation of object
     */
    public String toString()
    {
        return "DOMCal_PmtTransitSync[master=" + master + ",local=" + local +
            ",domcal=" + domcal + ",dcModel=" + dcModel + "]";
    }
}
