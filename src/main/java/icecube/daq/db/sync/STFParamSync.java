package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.stftest.STFParameter;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synch STF parameter info between two SPTS databases.
 */
public final class STFParamSync
    extends GenericSync
{
    /** SPTS table name */
    private static final String TABLE_NAME = "STFParameter";

    /** "Master" database STF parameter info. */
    private STFParameter master;
    /** "Local" database STF parameter info. */
    private STFParameter local;
    /** STF parameter type info. */
    private LookupSync stfParamType;

    /**
     * Pairs a master row with its local counterpart. copy() and sync() always pass both rows and
     * the type link, and update() and the getters rely on all three.
     */
    private STFParamSync(STFParameter master, STFParameter local,
                         LookupSync stfParamType)
    {
        this.master = master;
        this.local = local;
        this.stfParamType = stfParamType;
    }

    /**
     * Do any entries in the <tt>list</tt> match <tt>obj</tt>?
     *
     * @param list object list to check against
     * @param isGood <tt>isGood[i]</tt> indicates whether <tt>list[i]</tt>
     *               is still being considered
     * @param listMaster <tt>true</tt> if <tt>list</tt> is a list of
     *                   master database values
     * @param obj primary object being compared against
     * @param objMaster <tt>true</tt> if <tt>obj</tt> is a master
     *                  database value
     * @param stfParamType type info for <tt>obj</tt>
     * @param verbose <tt>true</tt> for more feedback
     *
     * @return <tt>true</tt> if no entries from <tt>list</tt> match
     *         <tt>obj</tt>
     */
    private static boolean checkCopy(STFParameter[] list, boolean[] isGood,
                                     boolean listMaster, STFParameter obj,
                                     boolean objMaster,
                                     LookupSync stfParamType, boolean verbose)
    {
        // Starts true, so an empty list, or one where every entry is flagged bad, allows the copy.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            // Entries already ruled out by checkList are skipped, so a discarded duplicate cannot
            // block a copy.
            if (isGood[i] && isOverlap(list[i], listMaster, obj, objMaster,
                                       stfParamType, verbose))
            {
                rtnVal = false;
                // One overlap is enough to refuse the copy.
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Flag any STF parameters in <tt>list</tt> which have the same data as
     * another element in the list.
     *
     * @param list database list
     * @param isMaster <tt>true</tt> if the database list is from the
     *                 master database
     * @param stfParamTypeList STF parameter type list for <tt>list</tt>
     * @param verbose <tt>true</tt> for more feedback
     *
     * @return array where <tt>array[i]</tt> is <tt>false</tt> if <tt>i</tt>
     *         should be ignored
     *
     * @throws DOMProdTestException if there is a problem with a query
     */
    private static boolean[] checkList(STFParameter[] list, boolean isMaster,
                                       LookupSync[] stfParamTypeList,
                                       boolean verbose)
        throws DOMProdTestException
    {
        // assume the list of items are good
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // sort STF parameter types by ID
        SyncComparator syncCmp = new SyncComparator(isMaster);
        // The order depends on isMaster, so sync() sorts the type list again before relying on
        // master order.
        syncCmp.sort(stfParamTypeList);

        STFParamSyncCmp dataCmp = new STFParamSyncCmp(isMaster);
        // Sorts the caller's array in place. The returned flags index this sorted order, and
        // sync() uses the same reordered array with them.
        Arrays.sort(list, dataCmp);

        // The previous match is passed back into each lookup.
        LookupSync stfParamTypeSync = null;
        for (int i = 0; i < list.length; i++) {
            // if item is still in the running
            if (isGood[i]) {
                // find sync info for parameter's type
                stfParamTypeSync =
                    (LookupSync )findSyncObject(stfParamTypeList, syncCmp,
                                                stfParamTypeSync,
                                                list[i].getTypeId(), isMaster);

                // A row whose type has no sync entry cannot be matched or copied, so it is
                // dropped. Its duplicates are not flagged here, but they fail the same lookup on
                // their own turn.
                if (stfParamTypeSync == null) {
                    System.err.println("Couldn't find " +
                                       (isMaster ? "master" : "local") +
                                       " stfParamType ID#" +
                                       list[i].getTypeId() + " for " +
                                       getDescription(list[i], null));
                    isGood[i] = false;
                } else {
                    // check for remaining parameters with same contents
                    for (int j = i + 1; j < list.length; j++) {
                        // Only rows after i are compared, so in each group of equal rows the first
                        // in sorted order stays good.
                        if (dataCmp.compare(list[i], list[j]) == 0) {
                            if (verbose) {
                                String srcStr;
                                if (isMaster) {
                                    srcStr = "Master";
                                } else {
                                    srcStr = "Local";
                                }

                                System.err.println(srcStr + " STF parameter #" +
                                                   list[j].getId() +
                                                   " overlaps " + srcStr +
                                                   " #" + list[i].getId());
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
     * Convert STF parameter from one database to another.
     *
     * @param stmt database statement
     * @param oldObj STF parameter data being copied
     * @param stfParamTypeSync type info for <tt>oldObj</tt>
     * @param isMasterStmt <tt>true</tt> if <tt>stmt</tt> is used for the
     *                     master database
     * @param verbose <tt>true</tt> for more feedback
     * @param testOnly <tt>true</tt> if this is a dry run
     *
     * @return sync object linking the old and new STF parameters
     */
    private static STFParamSync copy(Statement stmt, STFParameter oldObj,
                                     LookupSync stfParamTypeSync,
                                     boolean isMasterStmt, boolean verbose,
                                     boolean testOnly)
        throws SQLException
    {
        // The copy must carry the type ID of the database it is written into, not the source's.
        int typeId;
        if (isMasterStmt) {
            typeId = stfParamTypeSync.getMaster().getId();
        } else {
            typeId = stfParamTypeSync.getLocal().getId();
        }

        // The dry-run flag is forwarded, and a sync object is built and returned either way.
        STFParameter newObj = oldObj.copy(stmt, typeId, testOnly);

        if (verbose) {
            int oldId;
            try {
                oldId = oldObj.getId();
            } catch (DOMProdTestException dpte) {
                // Integer.MIN_VALUE marks an unreadable ID and prints as "???".
                oldId = Integer.MIN_VALUE;
            }

            boolean isSameObj;
            try {
                isSameObj = (newObj.getId() == oldObj.getId());
            } catch (DOMProdTestException dpte) {
                isSameObj = false;
            }
            String sourceStr;
            // When the new row reports the old row's ID, the source suffix is left off.
            if (isSameObj) {
                sourceStr = "";
            } else {
                // Example: copying local row 42 to master gives " (from local#42)".
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + (oldId == Integer.MIN_VALUE ?
                           "???" : Integer.toString(oldId)) + ")";
            }

            System.err.println("Added " +
                               getDescription(newObj, stfParamTypeSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        STFParamSync syncObj;
        // Whichever way the copy went, the result keeps the master row as master and the local row
        // as local.
        if (isMasterStmt) {
            syncObj = new STFParamSync(newObj, oldObj, stfParamTypeSync);
        } else {
            syncObj = new STFParamSync(oldObj, newObj, stfParamTypeSync);
        }

        return syncObj;
    }

    /**
     * Return a string describing this object.
     *
     * @return description string
     */
    String getDescription()
    {
        // Uses the master row, so the ID shown is the master ID.
        return getDescription(master, stfParamType);
    }

    /**
     * Return a string describing the STF parameter and its type info.
     *
     * @param obj STF parameter data
     * @param stfParamType type info for <tt>obj</tt> or <tt>null</tt> if
     *                     the info is not available
     */
    static String getDescription(STFParameter obj, LookupSync stfParamType)
    {
        int id;
        try {
            id = obj.getId();
        } catch (DOMProdTestException dpte) {
            id = Integer.MIN_VALUE;
        }

        // Example: STFParameter#17 output "typeName" "paramName". An ID equal to
        // Integer.MIN_VALUE, whether real or the fallback, shows as "???".
        return TABLE_NAME + "#" + (id == Integer.MIN_VALUE ?
                                   "???" : Integer.toString(id)) +
            (obj.isOutput() ? " output" : " input") +
            (stfParamType == null ? "" :
             (" \"" + stfParamType.getName() + "\"")) +
            " \"" + obj.getName() + "\"";
    }

    /**
     * Get local database info for STF parameter.
     *
     * @return local info
     */
    public STFParameter getLocal()
    {
        return local;
    }

    /**
     * Get local database ID for STF parameter.
     *
     * @return local ID
     */
    public int getLocalId()
    {
        try {
            return local.getId();
        } catch (DOMProdTestException dpte) {
            // Integer.MIN_VALUE stands for an unreadable ID and must not be used as a key.
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Get master database info for STF parameter.
     *
     * @return master info
     */
    public STFParameter getMaster()
    {
        return master;
    }

    /**
     * Get master database ID for STF parameter.
     *
     * @return master ID
     */
    public int getMasterId()
    {
        try {
            return master.getId();
        } catch (DOMProdTestException dpte) {
            // Same fallback as getLocalId.
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Are two STF parameters close enough to consider to be the same STF?
     *
     * @param newObj new STF parameter
     * @param newMaster <tt>true</tt> if <tt>newObj</tt> is a master
     *                  database value
     * @param oldObj baseline STF parameter
     * @param oldMaster <tt>true</tt> if <tt>oldObj</tt> is a master
     *                  database value
     * @param oldStfParamType type info for <tt>oldObj</tt>
     * @param verbose <tt>true</tt> for extra feedback
     *
     * @return <tt>true</tt> if the two STF parameters have the same data
     */
    private static boolean isOverlap(STFParameter newObj, boolean newMaster,
                                     STFParameter oldObj, boolean oldMaster,
                                     LookupSync oldStfParamType,
                                     boolean verbose)
    {
        // Both type IDs are checked against the one type link, each in its own database's ID space
        // chosen by its master flag. A master row and a local row can therefore match despite
        // different raw type IDs. The description is not compared, so rows that differ only there
        // still overlap.
        if (equalsIgnoreCase(oldObj.getName(), newObj.getName()) &&
            oldObj.isOutput() == newObj.isOutput() &&
            equalsId(oldObj.getTypeId(), oldStfParamType, oldMaster) &&
            equalsId(newObj.getTypeId(), oldStfParamType, newMaster) &&
            equalsIgnoreCase(oldObj.getDefaultValue(),
                             newObj.getDefaultValue()) &&
            equalsIgnoreCase(oldObj.getMinValue(), newObj.getMinValue()) &&
            equalsIgnoreCase(oldObj.getMaxValue(), newObj.getMaxValue()))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");
                String oldIdStr;
                try {
                    oldIdStr = Integer.toString(oldObj.getId());
                } catch (DOMProdTestException dpte) {
                    oldIdStr = "???";
                }
                String newIdStr;
                try {
                    newIdStr = Integer.toString(newObj.getId());
                } catch (DOMProdTestException dpte) {
                    newIdStr = "???";
                }

                System.err.println(newSrc + " STF parameter #" + newIdStr +
                                   " matches " + oldSrc + " #" + oldIdStr);
            }

            // verbose only changes the output, never the result.
            return true;
        }

        return false;
    }

    /**
     * Does this class need data from the named SPTS table?
     *
     * @return <tt>true</tt> if <tt>tblName</tt> is needed by this class
     */
    public static boolean needTable(String tblName)
    {
        // STFParameterType is the only table this class depends on; sync(TableManager...) reads it
        // by that name.
        return tblName.equals("STFParameterType");
    }

    /**
     * Sync STF parameters between the master database and local database.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param stfParamTypeList STF parameter type information
     *
     * @return array of synchronized objects
     *
     * @throws DOMProdTestException if there is a problem comparing DOM data
     * @throws SQLException if a query failed
     */
    public static STFParamSync[]
        sync(Statement masterStmt, Statement localStmt,
             LookupSync[] stfParamTypeList)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, stfParamTypeList, false, false,
                    false, false);
    }

    /**
     * Sync STF parameters between the master database and local database
     * with feedback.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param stfParamTypeList STF parameter type information
     * @param verbose <tt>true</tt> for more feedback
     *
     * @return array of synchronized objects
     *
     * @throws DOMProdTestException if there is a problem comparing DOM data
     * @throws SQLException if a query failed
     */
    public static STFParamSync[]
        sync(Statement masterStmt, Statement localStmt,
             LookupSync[] stfParamTypeList, boolean verbose)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, stfParamTypeList, verbose, false,
                    false, false);
    }

    /**
     * Sync STF parameters between the master database and local database.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param stfParamTypeList STF parameter type information
     * @param verbose <tt>true</tt> for more feedback
     * @param extraVerbose <tt>true</tt> for even more feedback
     * @param testOnly <tt>true</tt> if this is a dry run
     * @param masterOnly if <tt>true</tt> don't update local DB
     *
     * @return array of synchronized objects
     *
     * @throws DOMProdTestException if there is a problem comparing DOM data
     * @throws SQLException if a query failed
     */
    public static STFParamSync[]
        sync(Statement masterStmt, Statement localStmt,
             LookupSync[] stfParamTypeList, boolean verbose,
             boolean extraVerbose, boolean testOnly, boolean masterOnly)
        throws DOMProdTestException, SQLException
    {
        // Checked before any query runs, so a null type list fails without reading either
        // database.
        if (stfParamTypeList == null) {
            throw new SQLException("STFParameterType list is null");
        }

        STFParameter[] masterList = STFParameter.list(masterStmt);

        // checkList reorders masterList in place, and masterGood indexes that new order.
        boolean[] masterGood = checkList(masterList, true, stfParamTypeList,
                                         verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        STFParameter[] localList = STFParameter.list(localStmt);

        // Same for localList and localGood.
        boolean[] localGood = checkList(localList, false, stfParamTypeList,
                                        verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        SyncComparator syncCmp = new SyncComparator(true);
        // Each checkList call sorted the type list by its own database's IDs, and the last one
        // used local IDs. Master order is therefore restored before the master lookups.
        syncCmp.sort(stfParamTypeList);

        LookupSync stfParamTypeSync = null;

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired with a master row so the local pass does not copy them
        // back.
        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // find sync info for parameter's type
            stfParamTypeSync =
                (LookupSync)findSyncObject(stfParamTypeList, syncCmp,
                                           stfParamTypeSync,
                                           masterList[i].getTypeId(), true);

            if (stfParamTypeSync == null) {
                System.err.println("Couldn't find master stfParamType ID#" +
                                   masterList[i].getTypeId() + " for " +
                                   getDescription(masterList[i], null));
                // Clearing the flag also stops this row from blocking a copy to master through
                // checkCopy in the local pass.
                masterGood[i] = false;
                continue;
            }

            String masterName = masterList[i].getName();
            boolean masterIsOutput = masterList[i].isOutput();
            String masterDefVal = masterList[i].getDefaultValue();
            String masterMinVal = masterList[i].getMinValue();
            String masterMaxVal = masterList[i].getMaxValue();

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                // The same fields as isOverlap, but the type is compared directly against the
                // local ID of the master row's type.
                if (!localGood[j] ||
                    !equalsIgnoreCase(masterName, localList[j].getName()) ||
                    masterIsOutput != localList[j].isOutput() ||
                    stfParamTypeSync.getLocalId() != localList[j].getTypeId() ||
                    !equalsIgnoreCase(masterDefVal,
                                      localList[j].getDefaultValue()) ||
                    !equalsIgnoreCase(masterMinVal,
                                      localList[j].getMinValue()) ||
                    !equalsIgnoreCase(masterMaxVal, localList[j].getMaxValue()))
                {
                    continue;
                }

                // The first matching local row wins, and the loop stops after it.
                STFParamSync syncObj =
                    new STFParamSync(masterList[i], localList[j],
                                     stfParamTypeSync);
                // masterOnly skips the local update, but the pair is still counted as synced and
                // returned.
                if (!masterOnly) {
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }
                numSynced++;
                list.add(syncObj);

                foundLocal[j] = true;
                found = true;
                break;
            }

            // With no exact match, copy to local only if no good local row overlaps, and never
            // when masterOnly is set.
            if (masterGood[i] && !found && !masterOnly) {
                if (checkCopy(localList, localGood, false, masterList[i], true,
                              stfParamTypeSync, verbose))
                {
                    STFParamSync copyObj =
                        copy(localStmt, masterList[i], stfParamTypeSync, false,
                             verbose, testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // The second pass looks types up by local ID.
        syncCmp.setMaster(false);
        syncCmp.sort(stfParamTypeList);

        // Local rows that matched or were dropped are skipped; the rest are candidates for copying
        // to master.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // find sync info for parameter's type
            stfParamTypeSync =
                (LookupSync)findSyncObject(stfParamTypeList, syncCmp,
                                           stfParamTypeSync,
                                           localList[i].getTypeId(), false);

            if (stfParamTypeSync == null) {
                System.err.println("Couldn't find local stfParamType ID#" +
                                   localList[i].getTypeId() + " for " +
                                   getDescription(localList[i], null));
                // Unlike in the master pass, localGood is left set here.
                continue;
            }

            // masterOnly does not stop this pass, so local-only rows are still copied to the
            // master database.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          stfParamTypeSync, verbose))
            {
                STFParamSync copyObj =
                    copy(masterStmt, localList[i], stfParamTypeSync, true,
                         verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // Holds matched pairs and copies in both directions. In a dry run, copies are still
        // counted and listed.
        STFParamSync[] array = new STFParamSync[list.size()];
        list.toArray(array);

        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");
        return array;
    }

    /**
     * Sync STF parameters between the master database and local database.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tblMgr lookup table manager
     * @param verbose <tt>true</tt> for more feedback
     * @param extraVerbose <tt>true</tt> for even more feedback
     * @param testOnly <tt>true</tt> if this is a dry run
     * @param masterOnly if <tt>true</tt> don't update local DB
     *
     * @return array of synchronized objects
     *
     * @throws DOMProdTestException if there is a problem comparing DOM data
     * @throws SQLException if a query failed
     */
    public static STFParamSync[]
        sync(Statement masterStmt, Statement localStmt, TableManager tblMgr,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws DOMProdTestException, SQLException
    {
        // A null from the table manager reaches the null check and becomes an SQLException. Data
        // of any other type fails the cast.
        return sync(masterStmt, localStmt,
                    (LookupSync[])tblMgr.getData("STFParameterType"),
                    verbose, extraVerbose, testOnly, masterOnly);
    }

    /**
     * Update local database to match master database.
     *
     * @param lStmt local database statement
     * @param list list of local database values
     * @param verbose <tt>true</tt> for more feedback
     * @param testOnly <tt>true</tt> if this is a dry run
     *
     * @throws SQLException if query failed
     */
    private void update(Statement lStmt, STFParameter[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // Only a description change triggers a write. Default, min and max already matched without
        // case, so differences only in their case are pushed just when the description also
        // differs.
        if (compareStrings(local.getDescription(),
                           master.getDescription()) != 0)
        {
            // The local row takes the master's description and values but keeps its local type ID.
            local.update(lStmt, master.getDescription(),
                         stfParamType.getLocalId(), master.getDefaultValue(),
                         master.getMinValue(), master.getMaxValue(), testOnly);
            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, stfParamType));
            }
        }
    }

    /**
     * Return a string describing this object.
     *
     * @return description string
     */
    public String toString()
    {
        return "STFParamSync[master=" + master +
            ",local=" + local +
            ",stfParamType=" + stfParamType +
            "]";
    }
}
