package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class used to synchronize DOMCal_PulserParam table between master and local
 * databases.
 */
public final class DOMCal_PulserParamSync
    extends GenericSync
{
    /** master/local table name */
    private static final String TABLE_NAME = "DOMCal_PulserParam";

    /** master fit parameter value */
    private DOMCal_PulserParam master;
    /** local fit parameter value */
    private DOMCal_PulserParam local;
    /** linked DOMCalSync object */
    private DOMCalSync domcal;
    /** linked LookupSync object */
    private LookupSync dcParam;

    /**
     * Create a synced DOMCal_PulserParam
     */
    private DOMCal_PulserParamSync(DOMCal_PulserParam master,
                                DOMCal_PulserParam local,
                                DOMCalSync domcal, LookupSync dcParam)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
        this.dcParam = dcParam;
    }

    /**
     * Should there be a copy of the source object in the destination database?
     *
     * @param list list of DOMCal_PulserParam objects in destination database
     * @param isGood true if the corresponding list item is valid
     * @param listMaster <tt>true</tt> if <tt>list</tt> is from the master
     *                   database.
     * @param obj DOMCal_PulserParam object being tested
     * @param objMaster <tt>true</tt> if obj is from the master database
     * @param domcal associated DOMCalSync object
     * @param dcParam associated LookupSync object
     * @param verbose if <tt>true</tt>, describe rejected objects
     *
     * @return <tt>true</tt> if the object should be copied
     */
    private static boolean checkCopy(DOMCal_PulserParam[] list,
                                     boolean[] isGood, boolean listMaster,
                                     DOMCal_PulserParam obj, boolean objMaster,
                                     DOMCalSync domcal,
                                     LookupSync dcParam, boolean verbose)
    {
        // Only rows that checkList left valid are compared. The first overlap rejects the copy,
        // and an empty list always allows it.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // isOverlap's four tests are symmetric in its two objects. Passing the destination row
            // in the "new" position therefore changes only the wording of the verbose message.
            if (isOverlap(list[i], listMaster, obj, objMaster, domcal,
                          dcParam, verbose))
            {
                // object is a duplicate
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check for problems with source list.
     *
     * @param list list of objects
     * @param isMaster <tt>true</tt> if list is from the master database
     * @param domcalList list of DOMCalSync objects
     * @param dcParamList list of LookupSync objects
     * @param verbose if <tt>true</tt>, describe each rejected object
     *
     * @return array indicating which objects are valid
     */
    private static boolean[] checkList(DOMCal_PulserParam[] list,
                                       boolean isMaster,
                                       DOMCalSync[] domcalList,
                                       LookupSync[] dcParamList,
                                       boolean verbose)
    {
        // assume that all objects are valid
        boolean[] isGood = new boolean[list.length];
        // Every row starts valid; the checks below only ever clear flags.
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Both link lists are sorted by this side's IDs for the findSyncObject lookups below. This
        // reorders the caller's arrays in place.
        final SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);

        DOMCal_PulserParamSyncCmp dataCmp =
            new DOMCal_PulserParamSyncCmp(isMaster);
        // Sorting in place reorders the caller's array. The returned flags follow that sorted
        // order, which sync relies on when it indexes masterList and localList with them.
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        LookupSync dcParamSync = null;

        // check for duplicate/missing items which aren't worth sync'ing
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // find associated DOMCalSync object
            domcalSync =
                (DOMCalSync ) findSyncObject(domcalList, syncCmp, domcalSync,
                                             list[i].getDOMCalibrationId(),
                                             isMaster);
            // A row whose DOMCalibration has no sync object is reported and marked invalid. It is
            // then skipped both for syncing and as the reference row in duplicate checks.
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" + list[i].getDOMCalibrationId() +
                                   " for " + getDescription(list[i], null, null));
                isGood[i] = false;
                continue;
            }

            // find associated LookupSync object
            dcParamSync =
                (LookupSync) findSyncObject(dcParamList, syncCmp, dcParamSync,
                                            list[i].getDOMCal_ParamId(),
                                            isMaster);
            if (dcParamSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " dcParam ID#" + list[i].getDOMCal_ParamId() +
                                   " for " + getDescription(list[i], domcalSync,
                                                            null));
                isGood[i] = false;
                continue;
            }

            // find overlaps with subsequent objects
            for (int j = i + 1; j < list.length; j++) {
                // Every later row that compares equal to row i is marked invalid. This keeps the
                // first row of each equal group in sorted order; row i itself is never cleared
                // here.
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " pulser fit parameter " +
                                           list[j] + " overlaps " +
                                           srcStr + " " + list[i]);
                    }
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy an object from one database to the other
     *
     * @param stmt destination database statement
     * @param oldObj object to be copied
     * @param domcalSync associated DOMCalSync object
     * @param dcParamSync associated LookupSync object
     * @param isMasterStmt <tt>true</tt> if <tt>stmt</tt> is from the
     *                     <i>master</i> database
     * @param verbose if <tt>true</tt>, tell the user what we're doing
     * @param testOnly if <tt>true</tt>, don't actually do the database insert
     *
     * @return the new object
     */
    private static DOMCal_PulserParamSync copy(Statement stmt,
                                               DOMCal_PulserParam oldObj,
                                               DOMCalSync domcalSync,
                                               LookupSync dcParamSync,
                                               boolean isMasterStmt,
                                               boolean verbose,
                                               boolean testOnly)
        throws SQLException
    {
        // The destination side's DOMCalibration and DOMCal_Param are chosen so the copied row
        // refers to IDs that exist in the database being written.
        DOMCalibration domcal =
            (isMasterStmt ? domcalSync.getMaster() : domcalSync.getLocal());
        IDNamePair dcParam =
            (isMasterStmt ? dcParamSync.getMaster() : dcParamSync.getLocal());

        DOMCal_PulserParam newObj =
            oldObj.copy(stmt, domcal, dcParam, testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync,
                                                         dcParamSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database");
        }

        DOMCal_PulserParamSync syncObj;
        // The new row goes in the slot of the database it was written to, and the source row in
        // the other slot. This way master always holds the master-side row.
        if (isMasterStmt) {
            syncObj = new DOMCal_PulserParamSync(newObj, oldObj, domcalSync,
                                                 dcParamSync);
        } else {
            syncObj = new DOMCal_PulserParamSync(oldObj, newObj, domcalSync,
                                                 dcParamSync);
        }

        return syncObj;
    }

    /**
     * Get a description of this object.
     *
     * @return description string
     */
    String getDescription()
    {
        return getDescription(master, domcal, dcParam);
    }

    /**
     * Get a description of the specified object.
     *
     * @param obj object
     * @param domcal associated DOMCalSync object
     * @param dcParam associated LookupSync object
     *
     * @return description string
     */
    static String getDescription(DOMCal_PulserParam obj, DOMCalSync domcal,
                                 LookupSync dcParam)
    {
        // Either link may be null; string concatenation then prints "null" in its place.
        return obj.toString() + " " + domcal + " " + dcParam;
    }

    /**
     * Get the copy of this object in the local database.
     *
     * @return local object.
     */
    public DOMCal_PulserParam getLocal()
    {
        return local;
    }

    /**
     * This method should only be called for tables which have "id" entries
     *
     * @return ID
     */
    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the copy of this object in the master database.
     *
     * @return master object.
     */
    public DOMCal_PulserParam getMaster()
    {
        return master;
    }

    /**
     * This method should only be called for tables which have "id" entries
     *
     * @return ID
     */
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Did the new object overlap an old object?
     *
     * @param newObj new object
     * @param newMaster <tt>true</tt> if <tt>newObj</tt> is from the master
     *                  database
     * @param oldObj old object in the destination database
     * @param oldMaster <tt>true</tt> if <tt>oldObj</tt> is from the master
     *                  database
     * @param oldDomcal associated DOMCalSync object
     * @param oldDcParam associated LookupSync object
     * @param verbose if <tt>true</tt>, describe overlaps
     *
     * @return <tt>true</tt> if the objects overlap
     */
    private static boolean isOverlap(DOMCal_PulserParam newObj,
                                     boolean newMaster,
                                     DOMCal_PulserParam oldObj,
                                     boolean oldMaster,
                                     DOMCalSync oldDomcal,
                                     LookupSync oldDcParam,
                                     boolean verbose)
    {
        // Both rows must resolve to the same DOMCalibration and DOMCal_Param sync objects, each
        // checked against the ID for its own database.
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            equalsId(oldObj.getDOMCal_ParamId(), oldDcParam, oldMaster) &&
            equalsId(newObj.getDOMCal_ParamId(), oldDcParam, newMaster))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " pulser fit parameter " +
                                   newObj + " overlaps " + oldSrc + " " +
                                   oldObj);
            }
            return true;
        }

        return false;
    }

    /**
     * Does this database table reference another table?
     *
     * @param tblName name of referenced table
     *
     * @return true if the named table is referenced by this table
     */
    public static boolean needTable(String tblName)
    {
        // Names the two tables whose sync lists the sync methods take. The comparison is exact and
        // case-sensitive.
        return (tblName.equals("DOMCalibration") ||
                tblName.equals("DOMCal_Param"));
    }

    /**
     * Synchronize the master and local DOMCal_PulserParam tables
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration objects
     * @param dcParamList list of DOMCal_Param objects
     *
     * @return real DOMCal_PulserParamSync objects
     */
    public static DOMCal_PulserParamSync[] sync(Statement masterStmt,
                                                Statement localStmt,
                                                DOMCalSync[] domcalList,
                                                LookupSync[] dcParamList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, dcParamList, false,
                    false, false, false, false);
    }

    /**
     * Synchronize the master and local DOMCal_PulserParam tables
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration objects
     * @param dcParamList list of DOMCal_Param objects
     * @param verbose if <tt>true</tt>, log each sync operation
     * @param extraVerbose if <tt>true</tt>, log each source object
     * @param testOnly if <tt>true</tt>, don't do an update or insert
     * @param fullSync if <tt>true</tt>, check every row in every table
     * @param masterOnly if <tt>true</tt>, only copy missing master rows
     *                   to the local table
     *
     * @return real DOMCal_PulserParamSync objects
     */
    public static DOMCal_PulserParamSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList, LookupSync[] dcParamList,
             boolean verbose, boolean extraVerbose,
             boolean testOnly, boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // Null link lists are rejected before any query is run, including null results passed in
        // by the table manager overloads.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        if (dcParamList == null) {
            throw new SQLException("DOMCal_Param list is null");
        }

        DOMCal_PulserParam[] masterList;
        // A full sync reads every row. Otherwise only rows belonging to DOMCalibrations flagged as
        // new are read, which may be none.
        if (fullSync) {
            masterList = DOMCal_PulserParam.list(masterStmt);
        } else {
            masterList =
                DOMCal_PulserParam.listNew(masterStmt, domcalList, true);
        }

        // checkList sorts masterList in place, so masterGood lines up with the sorted array.
        boolean[] masterGood =
            checkList(masterList, true, domcalList, dcParamList, verbose);

        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        DOMCal_PulserParam[] localList;
        if (fullSync) {
            localList = DOMCal_PulserParam.list(localStmt);
        } else {
            localList =
                DOMCal_PulserParam.listNew(localStmt, domcalList, false);
        }

        // This call leaves domcalList and dcParamList sorted by local IDs.
        boolean[] localGood =
            checkList(localList, false, domcalList, dcParamList, verbose);

        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // The link lists are sorted again by master IDs, because the local checkList call
        // reordered them by local IDs and the master pass looks them up by master ID.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);

        DOMCalSync domcalSync = null;
        LookupSync dcParamSync = null;

        DOMCal_PulserParamSync copyObj;

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows paired with a master row, so the local pass below skips them.
        boolean[] foundLocal = new boolean[localList.length];

        // add all master objects
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // find matching DOMCalSync object
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            masterList[i].getDOMCalibrationId(),
                                            true);
            // These repeat the checkList lookups to get the link objects for this row. A failure
            // marks the row invalid, which also drops it from later checkCopy tests.
            if (domcalSync == null) {
                System.err.println("Couldn't find master domcal ID#" +
                                   masterList[i].getDOMCalibrationId() +
                                   " for " + getDescription(masterList[i],
                                                            null, null));
                masterGood[i] = false;
                continue;
            }

            // find matching LookupSync object
            dcParamSync =
                (LookupSync) findSyncObject(dcParamList, syncCmp, dcParamSync,
                                            masterList[i].getDOMCal_ParamId(),
                                            true);
            if (dcParamSync == null) {
                System.err.println("Couldn't find master dcParam ID#" +
                                   masterList[i].getDOMCal_ParamId() +
                                   " for " +
                                   getDescription(masterList[i], domcalSync,
                                                  null));
                masterGood[i] = false;
                continue;
            }

            // is there a matching local object?
            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                // A local row pairs with this master row when both of its IDs equal the local IDs
                // of this row's link objects. The first valid such row is taken.
                if (localGood[j] &&
                    domcalSync.getLocalId() ==
                    localList[j].getDOMCalibrationId() &&
                    dcParamSync.getLocalId() ==
                    localList[j].getDOMCal_ParamId())
                {
                    DOMCal_PulserParamSync syncObj =
                        new DOMCal_PulserParamSync(masterList[i],
                                                   localList[j], domcalSync,
                                                   dcParamSync);

                    // With masterOnly set, the pair is still counted and returned, but the local
                    // value is left as it is.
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

            // if there's no local object, copy the master object to the
            //  local database
            if (masterGood[i] && !found && !masterOnly) {
                // A master row without a partner is copied to local only if no valid local row
                // overlaps it.
                if (checkCopy(localList, localGood, false, masterList[i], true,
                              domcalSync, dcParamSync, verbose))
                {
                    copyObj =
                        copy(localStmt, masterList[i], domcalSync, dcParamSync,
                             false, verbose, testOnly);

                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);
        syncCmp.sort(dcParamList);
        domcalSync = null;
        dcParamSync = null;

        // copy all local objects which didn't match up with master objects
        //  to the master database
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // find matching DOMCalSync object
            domcalSync =
                (DOMCalSync) findSyncObject(domcalList, syncCmp, domcalSync,
                                            localList[i].getDOMCalibrationId(),
                                            false);
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(localList[i], null, null));
                continue;
            }

            // find matching LookupSync object
            dcParamSync =
                (LookupSync) findSyncObject(dcParamList, syncCmp, dcParamSync,
                                           localList[i].getDOMCal_ParamId(),
                                            false);
            if (dcParamSync == null) {
                System.err.println("Couldn't find local dcParam ID#" +
                                   localList[i].getDOMCal_ParamId() +
                                   " for " +
                                   getDescription(localList[i], domcalSync,
                                                  null));
                continue;
            }

            // An unmatched local row is copied to master only if no valid master row overlaps it.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          domcalSync, dcParamSync, verbose))
            {
                copyObj =
                    copy(masterStmt, localList[i], domcalSync, dcParamSync,
                         true, verbose, testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        // return an array from the array list
        DOMCal_PulserParamSync[] array = new DOMCal_PulserParamSync[list.size()];
        list.toArray(array);
        // The summary is printed even when verbose is off. In test mode the counts include rows
        // whose SQL was only printed.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize the master and local DOMCal_PulserParam tables
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param domcalList list of DOMCalibration objects
     * @param dcParamList list of DOMCal_Param objects
     * @param verbose if <tt>true</tt>, log each sync operation
     * @param extraVerbose if <tt>true</tt>, log each source object
     * @param testOnly if <tt>true</tt>, don't do an update or insert
     * @param masterOnly sync option flag
     *
     * @return real DOMCal_PulserParamSync objects
     */
    public static DOMCal_PulserParamSync[]
        sync(Statement masterStmt, Statement localStmt,
             DOMCalSync[] domcalList, LookupSync[] dcParamList,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, dcParamList,
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Synchronize the master and local DOMCal_PulserParam tables
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tblMgr table manager
     * @param verbose if <tt>true</tt>, log each sync operation
     * @param extraVerbose if <tt>true</tt>, log each source object
     * @param testOnly if <tt>true</tt>, don't do an update or insert
     * @param fullSync if <tt>true</tt>, check every row in every table
     * @param masterOnly if <tt>true</tt>, only copy missing master rows
     *                   to the local table
     *
     * @return real DOMCal_PulserParamSync objects
     */
    public static DOMCal_PulserParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // The link lists are fetched by the referenced table names. The casts require those
        // entries to hold DOMCalSync and LookupSync arrays.
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    (LookupSync[]) tblMgr.getData("DOMCal_Param"),
                    verbose, extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Synchronize the master and local DOMCal_PulserParam tables
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tblMgr table manager
     * @param verbose if <tt>true</tt>, tell the user what we're doing
     * @param extraVerbose if <tt>true</tt>, log each source object
     * @param testOnly if <tt>true</tt>, don't do an update or insert
     * @param masterOnly sync option flag
     *
     * @return real DOMCal_PulserParamSync objects
     */
    public static DOMCal_PulserParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"),
                    (LookupSync[]) tblMgr.getData("DOMCal_Param"),
                    verbose, extraVerbose, testOnly, false, masterOnly);
    }

    /**
     * Update local object if necessary
     *
     * @param lStmt local database statement
     * @param list list of local objects
     * @param verbose if <tt>true</tt>, log each sync operation
     * @param testOnly if <tt>true</tt>, don't do an update or insert
     *
     * @throws SQLException if there is a problem
     */
    private void update(Statement lStmt, DOMCal_PulserParam[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        if (!equalsDouble(master.getValue(), local.getValue(), 9)) {
            local.update(lStmt, master.getValue(), testOnly);
            if (verbose) {
                System.err.println("Updated local " + getDescription(local,
                                                                    domcal,
                                                                    dcParam));
            }
        }
    }

    /**
     * Returns a printable representation of this object.
     *
     * @return object description string
     */
    public String toString()
    {
        return "DOMCal_PulserParamSync[master=" + master +
            ",local=" + local + ",domcal=" + domcal +
            ",dcParam=" + dcParam + "]";
    }
}
