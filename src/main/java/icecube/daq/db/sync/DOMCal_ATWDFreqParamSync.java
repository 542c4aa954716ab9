package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synchronize DOMCal_ATWDFreqParam data between master and local databases
 */
public final class DOMCal_ATWDFreqParamSync
    extends GenericSync
{
    /**
     * TABLE_NAME is used in progress and summary messages.
     */
    private static final String TABLE_NAME = "DOMCal_ATWDFreqParam";

    /** Master database copy of the DOMCal_ATWDFreqParam data */
    private DOMCal_ATWDFreqParam master;
    /** Local database copy of the DOMCal_ATWDFreqParam data */
    private DOMCal_ATWDFreqParam local;

    /** Synchronizer for DOMCal */
    private DOMCalSync domcal;
    /** Synchronizer for DOMCal_Param */
    private LookupSync dcParam;

    /**
     * Create a new synchronization object.
     *
     * @param master - master DOMCal_ATWFreqParam object
     * @param local - local DOMCal_ATWFreqParam object
     * @param domcal - associated DOMCalibration synchronization object
     * @param dcParam - associated DOMCal_Param synchronization object
     */
    private DOMCal_ATWDFreqParamSync(DOMCal_ATWDFreqParam master, DOMCal_ATWDFreqParam local,
                                     DOMCalSync domcal, LookupSync dcParam)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
        this.dcParam = dcParam;
    }

    /**
     * Is <tt>obj</tt> a duplicate of any object in the specified list?
     *
     * @param list - look for duplicates in this list
     * @param isGood - flag for each object in list to indicate good objects
     * @param listMaster - <tt>true</tt> if <tt>list</tt> is from the master database
     * @param obj - DOMCal_ATWDFreqParam object to check for duplicates in the list
     * @param objMaster - <tt>true</tt> if <tt>obj</tt> is from the master database
     * @param domcal - associated DOMCalibration synchronization object
     * @param dcParam - associated DOMCal_Param object
     * @param verbose - if <tt>true</tt> print a message about overlapping objects
     *
     * @return <tt>true</tt> if <tt>obj</tt> has no duplicates in the list
     */
    private static boolean checkCopy(DOMCal_ATWDFreqParam[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_ATWDFreqParam obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     LookupSync dcParam, boolean verbose)
    {
        // Only entries still flagged good in isGood are checked. The first overlap stops the
        // search and returns false, so obj is not copied.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (isGood[i]) {
                if (isOverlap(list[i], listMaster, obj, objMaster, domcal, dcParam, verbose)) {
                    rtnVal = false;
                    break;
                }
            }
        }

        return rtnVal;
    }

    /**
     * Check all objects in the list for internal duplicates.
     *
     * @param list - list of DOMCal_ATWDFreqParam objects to be checked
     * @param isMaster - <tt>true</tt> if <tt>list</tt> is from the master database
     * @param domcalList - DOMCalibration sync objects
     * @param dcParamList - DOMCal_Param sync objects
     * @param verbose - if <tt>true</tt> print a message about overlapping objects
     *
     * @return boolean array indicating whether or not "good" objects
     */
    private static boolean[] checkList(DOMCal_ATWDFreqParam[] list, boolean isMaster,
                                       DOMCalSync[] domcalList, LookupSync[] dcParamList,
                                       boolean verbose)
    {
        // Every entry starts good. An entry is marked bad below if a parent is missing or if it
        // duplicates an earlier entry.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // The parent lists are sorted by this side's IDs before the findSyncObject lookups. Each
        // lookup is also given the previous match.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);

        DOMCal_ATWDFreqParamSyncCmp dataCmp = new DOMCal_ATWDFreqParamSyncCmp(isMaster);
        // The list is sorted in place, so the returned flags follow the sorted order and the
        // caller must keep using this same array. Sorting also places entries with equal keys next
        // to each other.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        LookupSync dcParamSync = null;
        for (int i = 0; i < list.length; i++) {
            if (!(isGood[i])) {
                // ignore bad objects
                continue;
            }

            domcalSync = (DOMCalSync )findSyncObject(domcalList, syncCmp, domcalSync,
                                                     list[i].getDOMCalibrationId(), isMaster);
            // A row whose DOMCalibration is not in domcalList is reported and dropped. It is
            // neither synced nor copied.
            if (domcalSync == null) {
                System.err.println(new StringBuffer()
                                   .append("Couldn't find ")
                                   .append(isMaster ? "master" : "local")
                                   .append(" domcal ID#").append(list[i].getDOMCalibrationId())
                                   .append(" for ").append(getDescription(list[i], null, null))
                                   .toString());
                isGood[i] = false;
                continue;
            }

            dcParamSync = (LookupSync )findSyncObject(dcParamList, syncCmp, dcParamSync,
                                                      list[i].getDOMCal_ParamId(), isMaster);
            if (dcParamSync == null) {
                System.err.println(new StringBuffer()
                                   .append("Couldn't find ")
                                   .append(isMaster ? "master" : "local")
                                   .append(" dcParam ID#").append(list[i].getDOMCal_ParamId())
                                   .append(" for ").append(getDescription(list[i], domcalSync, null))
                                   .toString());
                isGood[i] = false;
                continue;
            }

            // A duplicate has the same DOMCalibration ID, chip and DOMCal_Param ID; value is not
            // compared. The first entry in sorted order is kept, and later ones are marked bad so
            // the outer loop skips them.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = isMaster ? "Master" : "Local";
                        System.err.println(new StringBuffer()
                                           .append(srcStr).append(" ATWD frequency fit parameter ")
                                           .append(list[j]).append(" overlaps ")
                                           .append(srcStr).append(" ")
                                           .append(list[i]).toString());
                    }

                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy an object into the opposite database.
     *
     * @param stmt - connection to the database receiving the copy
     * @param oldObj - object to be copied
     * @param domcalSync - associated DOMCalibration synchronization object
     * @param dcParamSync - associated DOMCal_Param synchronization object
     * @param isMasterStmt - <tt>true</tt> if <tt>stmt</tt> is the master database
     * @param verbose - if <tt>true</tt> print a message about the new row
     * @param testOnly - don't actually execute SQL commands
     *
     * @return new synchronization object
     *
     * @throws SQLException if there is a problem
     */
    private static DOMCal_ATWDFreqParamSync copy(Statement stmt, DOMCal_ATWDFreqParam oldObj,
                                                 DOMCalSync domcalSync, LookupSync dcParamSync,
                                                 boolean isMasterStmt, boolean verbose,
                                                 boolean testOnly)
        throws SQLException
    {
        // The parent objects come from the database being written, so the copy gets that
        // database's IDs.
        DOMCalibration domcal = isMasterStmt ? domcalSync.getMaster() : domcalSync.getLocal();
        IDNamePair dcParam = isMasterStmt ? dcParamSync.getMaster() : dcParamSync.getLocal();

        DOMCal_ATWDFreqParam newObj = oldObj.copy(stmt, domcal, dcParam, testOnly);

        if (verbose) {
            System.err.println(new StringBuffer().append("Added ")
                               .append(getDescription(newObj, domcalSync, dcParamSync))
                               .append(" to ").append(isMasterStmt ? "master" : "local")
                               .append(" database").toString());
        }

        // The result always holds the master-database object first and the local one second,
        // whichever way the copy went.
        DOMCal_ATWDFreqParamSync syncObj;
        if (isMasterStmt) {
            syncObj = new DOMCal_ATWDFreqParamSync(newObj, oldObj, domcalSync, dcParamSync);
        } else {
            syncObj = new DOMCal_ATWDFreqParamSync(oldObj, newObj, domcalSync, dcParamSync);
        }

        return syncObj;
    }

    /**
     * Get a brief description of this object.
     *
     * @return short description
     */
    String getDescription()
    {
        return getDescription(master, domcal, dcParam);
    }

    /**
     * Get a brief description of the specified object.
     *
     * @param obj - DOMCal_ATWDFreqParam object
     * @param domcal - associated DOMCalibration synchronization object
     * @param dcParam - associated DOMCal_Param object
     *
     * @return short description
     */
    static String getDescription(DOMCal_ATWDFreqParam obj, DOMCalSync domcal,
                                 LookupSync dcParam)
    {
        // domcal and dcParam may be null in error messages. StringBuffer then appends "null".
        return new StringBuffer()
            .append(obj.toString())
            .append(" ").append(domcal)
            .append(" ").append(dcParam)
            .toString();
    }

    /**
     * Get the local data object.
     *
     * @return local data object.
     */
    public DOMCal_ATWDFreqParam getLocal()
    {
        return local;
    }

    /**
     * Get the local object's ID (not implemented).
     *
     * @throws Error always
     */
    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the master data object.
     *
     * @return master data object.
     */
    public DOMCal_ATWDFreqParam getMaster()
    {
        return master;
    }

    /**
     * Get the master object's ID (not implemented).
     *
     * @throws Error always
     */
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Does <tt>newObj</tt> overlap <tt>oldObj</tt>?
     *
     * @param newObj - object to be tested
     * @param newMaster - <tt>true</tt> if <tt>newObj</tt> is from the <i>master</i> database
     * @param oldObj - object in the opposite database
     * @param oldMaster - <tt>true</tt> if <tt>oldObj</tt> is from the <i>master</i> database
     * @param oldDomcal - DOMCalibration object associated with <tt>oldObj</tt>
     * @param oldDcParam - DOMCal_Param object associated with <tt>oldObj</tt>
     * @param verbose - if <tt>true</tt> print a message about overlapping objects
     *
     * @return <tt>true</tt> if the objects overlap
     */
    private static boolean isOverlap(DOMCal_ATWDFreqParam newObj, boolean newMaster,
                                     DOMCal_ATWDFreqParam oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal, LookupSync oldDcParam,
                                     boolean verbose)
    {
        // An overlap needs the same chip and the same DOMCalibration and DOMCal_Param. Each
        // object's IDs are checked against the sync objects using that object's own master flag,
        // because the two databases number these parents separately. Value does not matter.
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            oldObj.getChip() == newObj.getChip() &&
            equalsId(oldObj.getDOMCal_ParamId(), oldDcParam, oldMaster) &&
            equalsId(newObj.getDOMCal_ParamId(), oldDcParam, newMaster))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(new StringBuffer()
                                   .append(newSrc).append(" ATWD frequency fit parameter ")
                                   .append(newObj).append(" overlaps ")
                                   .append(oldSrc).append(" ")
                                   .append(oldObj).toString());
            }

            return true;
        }

        return false;
    }

    /**
     * Does this table require updates for the specified table?
     *
     * @return <tt>true</tt> if updates of <tt>tblName</tt> could affect this table
     */
    public static boolean needTable(String tblName)
    {
        // Rows here refer to both of these tables, so a change in either one can change which rows
        // pair up.
        return (tblName.equals("DOMCalibration") ||
                tblName.equals("DOMCal_Param"));
    }

    /**
     * Synchronize DOMCal_ATWDFreqParam data between two databases.
     * All objects in <tt>masterList</tt> and <tt>localList</tt> are synced
     * using the DOMCalibration and DOMCal_Param data in <tt>domcalList</tt>
     * and <tt>dcParamList</tt>.
     *
     * @param masterStmt - connection to the master database
     *
     * @param localStmt - connection to the local database
     *
     * @param domcalList - list of DOMCalibration sync data
     * @param dcParamList - list of DOMCal_Param sync data
     *
     * @return list of DOMCal_ATWDFreqParam synchronization objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ATWDFreqParamSync[] sync(Statement masterStmt, Statement localStmt,
                                                  DOMCalSync[] domcalList, LookupSync[] dcParamList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, dcParamList,
                    false, false, false, false, false);
    }

    /**
     * Synchronize DOMCal_ATWDFreqParam data between two databases.
     * All objects in <tt>masterList</tt> and <tt>localList</tt> are synced
     * using the DOMCalibration and DOMCal_Param data in <tt>domcalList</tt>
     * and <tt>dcParamList</tt>.
     *
     * @param masterStmt - connection to the master database
     *
     * @param localStmt - connection to the local database
     *
     * @param domcalList - list of DOMCalibration sync data
     * @param dcParamList - list of DOMCal_Param sync data
     *
     * @param verbose - if <tt>true</tt> print a message about each row being updated
     *
     * @param extraVerbose - if <tt>true</tt> describe the lists read from each database
     *
     * @param testOnly - if <tt>true</tt> do not actually execute SQL commands
     *
     * @param fullSync - if <tt>true</tt> read sync all objects in the databases'
     *                   tables. If <tt>false</tt> sync only new objects.
     *
     * @param masterOnly - if <tt>true</tt> only fix master objects which have no
     *                     equivalent local object.  If <tt>false</tt> full function
     *                     is enabled.
     *
     * @return list of DOMCal_ATWDFreqParam synchronization objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ATWDFreqParamSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
             LookupSync[] dcParamList, boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // Null parent lists are rejected before anything is read. Empty lists are accepted.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        if (dcParamList == null) {
            throw new SQLException("DOMCal_Param list is null");
        }

        // read master objects
        DOMCal_ATWDFreqParam[] masterList;
        // fullSync reads the whole table. Otherwise listNew reads only rows under new
        // DOMCalibration entries.
        if (fullSync) {
            masterList = DOMCal_ATWDFreqParam.list(masterStmt);
        } else {
            masterList = DOMCal_ATWDFreqParam.listNew(masterStmt, domcalList, true);
        }

        // checkList sorts masterList in place, so masterGood follows the sorted order.
        boolean[] masterGood = checkList(masterList, true, domcalList, dcParamList, verbose);

        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        // read local objects
        DOMCal_ATWDFreqParam[] localList;
        if (fullSync) {
            localList = DOMCal_ATWDFreqParam.list(localStmt);
        } else {
            localList = DOMCal_ATWDFreqParam.listNew(localStmt, domcalList, false);
        }

        boolean[] localGood = checkList(localList, false, domcalList, dcParamList, verbose);

        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // checkList on the local list left the parent lists sorted by local ID. They are sorted
        // again by master ID before the master-side lookups below.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);

        DOMCalSync domcalSync = null;
        LookupSync dcParamSync = null;

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // foundLocal marks local rows already paired with a master row, so the second pass copies
        // only the unpaired ones.
        boolean[] foundLocal = new boolean[localList.length];
        for (int i = 0; i < masterList.length; i++) {
            if (!(masterGood[i])) {
                // ignore bad objects
                continue;
            }

            domcalSync = (DOMCalSync )findSyncObject(domcalList, syncCmp, domcalSync,
                                                     masterList[i].getDOMCalibrationId(), true);
            if (domcalSync == null) {
                System.err.println(new StringBuffer()
                                   .append("Couldn't find master domcal ID#")
                                   .append(masterList[i].getDOMCalibrationId())
                                   .append(" for ").append(getDescription(masterList[i], null, null))
                                   .toString());
                masterGood[i] = false;
                continue;
            }

            dcParamSync = (LookupSync )findSyncObject(dcParamList, syncCmp, dcParamSync,
                                                      masterList[i].getDOMCal_ParamId(), true);
            if (dcParamSync == null) {
                System.err.println(new StringBuffer()
                                   .append("Couldn't find master dcParam ID#")
                                   .append(masterList[i].getDOMCal_ParamId())
                                   .append(" for ").append(getDescription(masterList[i], domcalSync, null))
                                   .toString());
                masterGood[i] = false;
                continue;
            }

            // get master chip number
            //
            int masterChip = masterList[i].getChip();

            // try to sync with local objects
            //
            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!(localGood[j])) {
                    // ignore bad objects
                    continue;
                }

                // A local row pairs with a master row when it has the local IDs of the master
                // row's parents and the same chip. Value may differ; update deals with that.
                if (domcalSync.getLocalId() == localList[j].getDOMCalibrationId() &&
                    masterChip == localList[j].getChip() &&
                    dcParamSync.getLocalId() == localList[j].getDOMCal_ParamId())
                {
                    DOMCal_ATWDFreqParamSync syncObj =
                        new DOMCal_ATWDFreqParamSync(masterList[i], localList[j], domcalSync, dcParamSync);

                    // With masterOnly the pair is still recorded, but the local value is left
                    // alone.
                    if (!masterOnly) {
                        syncObj.update(localStmt, localList, verbose, testOnly);
                    }

                    numSynced++;
                    list.add(syncObj);

                    foundLocal[j] = true;
                    found = true;
                    // Each master row pairs with at most one local row, the first match found.
                    break;
                }
            }

            // if there was no local object to match, copy the master object
            //
            if (masterGood[i] && !found && !masterOnly) {
                // The master row is copied only if no good local row already overlaps it, so the
                // local table does not gain a duplicate key.
                if (checkCopy(localList, localGood, false, masterList[i], true,
                              domcalSync, dcParamSync, verbose))
                {
                    DOMCal_ATWDFreqParamSync copyObj =
                        copy(localStmt, masterList[i], domcalSync, dcParamSync, false,
                             verbose, testOnly);
                    list.add(copyObj);

                    numCopied++;
                }
            }
        }

        // From here on, local rows are looked up by their local parent IDs.
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);
        for (int i = 0; i < foundLocal.length; i++) {
            // Local rows that are bad or already paired are skipped.
            if (!(localGood[i]) || foundLocal[i]) {
                continue;
            }

            domcalSync = (DOMCalSync )findSyncObject(domcalList, syncCmp, domcalSync,
                                                 localList[i].getDOMCalibrationId(), false);
            // Unlike the master pass, no flag is changed here; the row is simply skipped.
            if (domcalSync == null) {
                System.err.println(new StringBuffer()
                                   .append("Couldn't find local domcal ID#")
                                   .append(localList[i].getDOMCalibrationId())
                                   .append(" for ").append(getDescription(localList[i], null, null))
                                   .toString());
                continue;
            }

            dcParamSync = (LookupSync )findSyncObject(dcParamList, syncCmp, dcParamSync,
                                                      localList[i].getDOMCal_ParamId(), false);
            if (dcParamSync == null) {
                System.err.println(new StringBuffer()
                                   .append("Couldn't find local dcParam ID#")
                                   .append(localList[i].getDOMCal_ParamId())
                                   .append(" for ").append(getDescription(localList[i], domcalSync, null))
                                   .toString());
                continue;
            }

            // masterOnly does not stop this pass. Unpaired local rows are copied into master
            // whenever nothing there overlaps them.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          domcalSync, dcParamSync, verbose))
            {
                DOMCal_ATWDFreqParamSync copyObj =
                    copy(masterStmt, localList[i], domcalSync, dcParamSync, true,
                         verbose, testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        DOMCal_ATWDFreqParamSync[] array = new DOMCal_ATWDFreqParamSync[list.size()];
        list.toArray(array);

        // The summary is always printed. "Synced" counts every pair, including pairs whose values
        // already matched.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced + " rows, copied " +
                           numCopied + " rows");

        return array;
    }

    /**
     * Synchronize DOMCal_ATWDFreqParam data between two databases.
     * All objects in <tt>masterList</tt> and <tt>localList</tt> are synced
     * using the DOMCalibration and DOMCal_Param data in <tt>domcalList</tt>
     * and <tt>dcParamList</tt>.
     *
     * @param masterStmt - connection to the master database
     *
     * @param localStmt - connection to the local database
     *
     * @param domcalList - list of DOMCalibration sync data
     * @param dcParamList - list of DOMCal_Param sync data
     *
     * @param verbose - if <tt>true</tt> print a message about each row being updated
     *
     * @param extraVerbose - if <tt>true</tt> describe the lists read from each database
     *
     * @param testOnly - if <tt>true</tt> do not actually execute SQL commands
     *
     * @param masterOnly - if <tt>true</tt> only fix master objects which have no
     *                     equivalent local object.  If <tt>false</tt> full function
     *                     is enabled.
     *
     * @return list of DOMCal_ATWDFreqParam synchronization objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ATWDFreqParamSync[]
        sync(Statement masterStmt, Statement localStmt, DOMCalSync[] domcalList,
             LookupSync[] dcParamList, boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, dcParamList,
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Synchronize DOMCal_ATWDFreqParam data between two databases.
     * All objects in <tt>masterList</tt> and <tt>localList</tt> are synced
     * using the DOMCalibration and DOMCal_Param data in <tt>domcalList</tt>
     * and <tt>dcParamList</tt>.
     *
     * @param masterStmt - connection to the master database
     *
     * @param localStmt - connection to the local database
     *
     * @param tblMgr - table manager
     *
     * @param verbose - if <tt>true</tt> print a message about each row being updated
     *
     * @param extraVerbose - if <tt>true</tt> describe the lists read from each database
     *
     * @param testOnly - if <tt>true</tt> do not actually execute SQL commands
     *
     * @param fullSync - if <tt>true</tt> read sync all objects in the databases'
     *                   tables. If <tt>false</tt> sync only new objects.
     *
     * @param masterOnly - if <tt>true</tt> only fix master objects which have no
     *                     equivalent local object.  If <tt>false</tt> full function
     *                     is enabled.
     *
     * @return list of DOMCal_ATWDFreqParam synchronization objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ATWDFreqParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly, boolean fullSync,
             boolean masterOnly)
        throws SQLException
    {
        // tblMgr must hold DOMCalSync[] for DOMCalibration and LookupSync[] for DOMCal_Param. Any
        // other array type makes these casts throw ClassCastException.
        return sync(masterStmt, localStmt, (DOMCalSync[] )tblMgr.getData("DOMCalibration"),
                    (LookupSync[] )tblMgr.getData("DOMCal_Param"),
                    verbose, extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Synchronize DOMCal_ATWDFreqParam data between two databases.
     * All objects in <tt>masterList</tt> and <tt>localList</tt> are synced
     * using the DOMCalibration and DOMCal_Param data in <tt>domcalList</tt>
     * and <tt>dcParamList</tt>.
     *
     * @param masterStmt - connection to the master database
     *
     * @param localStmt - connection to the local database
     *
     * @param tblMgr - table manager
     *
     * @param verbose - if <tt>true</tt> print a message about each row being updated
     *
     * @param extraVerbose - if <tt>true</tt> describe the lists read from each database
     *
     * @param testOnly - if <tt>true</tt> do not actually execute SQL commands
     *
     * @param masterOnly - if <tt>true</tt> only fix master objects which have no
     *                     equivalent local object.  If <tt>false</tt> full function
     *                     is enabled.
     *
     * @return list of DOMCal_ATWDFreqParam synchronization objects
     *
     * @throws SQLException if there is a problem
     */
    public static DOMCal_ATWDFreqParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, (DOMCalSync[] )tblMgr.getData("DOMCalibration"),
                    (LookupSync[] )tblMgr.getData("DOMCal_Param"),
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update <tt>local</tt> in the local database if <tt>master</tt> is different.
     * This method does nothing if the two objects are equivalent.
     *
     * @param lStmt - local database connection
     * @param list - list of local DOMCal_ATWDFreqParam objects
     * @param verbose - if <tt>true</tt> print a message about each row being updated
     * @param testOnly - don't actually execute SQL commands
     *
     * @throws SQLException if there is a problem
     */
    private void update(Statement lStmt, DOMCal_ATWDFreqParam[] list, boolean verbose, boolean testOnly)
        throws SQLException
    {
        // The local row is touched only when equalsDouble, called with 9, reports that the two
        // values differ.
        if (!equalsDouble(master.getValue(), local.getValue(), 9)) {
            // DOMCal_ATWDFreqParam.update always throws, so a differing value ends the whole sync
            // with an SQLException, even in test mode.
            local.update(lStmt, master.getValue(), testOnly);
            if (verbose) {
                System.err.println(new StringBuffer()
                                   .append("Updated local ")
                                   .append(getDescription(local, domcal, dcParam))
                                   .toString());
            }
        }
    }

    /**
     * Return a description of this object.
     *
     * @return DOMCal_ATWDFreqParamSync description
     */
    public String toString()
    {
        return new StringBuffer()
            .append(TABLE_NAME)
            .append("Sync[master=").append(master)
            .append(",local=").append(local)
            .append(",domcal=").append(domcal)
            .append(",dcParam=").append(dcParam)
            .append("]")
            .toString();
    }
}
