package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synchronize DOMCal_ADC rows.
 */
public final class DOMCal_ADCSync
    extends GenericSync
{
    /** table name */
    private static final String TABLE_NAME = "DOMCal_ADC";

    /**
     * One pair of DOMCal_ADC rows for a DOMCalibration entry and channel. Either side may hold a
     * row just copied from the other database by copy().
     */
    private DOMCal_ADC master;
    private DOMCal_ADC local;
    private DOMCalSync domcal;

    /**
     * Private, so instances are built only by sync() and copy(). Both always put the master row in
     * the master slot and the local row in the local slot.
     */
    private DOMCal_ADCSync(DOMCal_ADC master, DOMCal_ADC local,
                           DOMCalSync domcal)
    {
        this.master = master;
        this.local = local;
        this.domcal = domcal;
    }

    /**
     * Do other rows in the list still match this object?
     * (Only one side of the DB is checked.)
     *
     * @param list DB rows to check
     * @param isGood flags indicating which rows should be checked
     * @param listMaster <tt>true</tt> if <tt>list</tt> is the master
     * @param obj object to match against list
     * @param objMaster <tt>true</tt> if <tt>obj</tt> is from the master
     * @param domcal associated domcal row
     * @param verbose enable detailed output
     *
     * @return <tt>true</tt> if there are no overlaps
     */
    private static boolean checkCopy(DOMCal_ADC[] list, boolean[] isGood,
                                     boolean listMaster, DOMCal_ADC obj,
                                     boolean objMaster, DOMCalSync domcal,
                                     boolean verbose)
    {
        // Stops at the first good row that overlaps obj and returns false. Rows flagged false in
        // isGood are never compared, and an empty list gives true.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            if (isOverlap(list[i], listMaster, obj, objMaster, domcal, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Sorts list in place (higher DOMCalibration ID first, then higher channel) and sorts
     * domcalList for this side's IDs, so the caller sees both arrays reordered. A row is flagged
     * false if its DOMCalibration has no sync object, or if an earlier row in sorted order has the
     * same ID and channel. Of each duplicate group only the first row stays good.
     */
    private static
        boolean[] checkList(DOMCal_ADC[] list, boolean isMaster,
                            DOMCalSync[] domcalList, boolean verbose)
    {
        // A new boolean array starts all false, so every row is first marked good; only the checks
        // below clear a flag.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(domcalList);

        DOMCal_ADCSyncCmp dataCmp = new DOMCal_ADCSyncCmp(isMaster);
        Arrays.sort(list, dataCmp);

        DOMCalSync domcalSync = null;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               list[i].getDOMCalibrationId(), isMaster);
            if (domcalSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " domcal ID#" +
                                   list[i].getDOMCalibrationId() + " for " +
                                   getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // Rows equal under dataCmp share ID and channel. Later copies are dropped so each pair
            // is synced at most once.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " ADC channel values " +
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
     * isMasterStmt names the database that receives the copy, and that side's DOMCalibration row
     * is the one the new row is attached to. The new row takes the master slot when it was written
     * to the master, otherwise the local slot.
     */
    private static DOMCal_ADCSync copy(Statement stmt, DOMCal_ADC oldObj,
                                       DOMCalSync domcalSync,
                                       boolean isMasterStmt,
                                       boolean verbose, boolean testOnly)
        throws SQLException
    {
        DOMCalibration domcal;
        if (isMasterStmt) {
            domcal = domcalSync.getMaster();
        } else {
            domcal = domcalSync.getLocal();
        }

        DOMCal_ADC newObj = oldObj.copy(stmt, domcal, testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj, domcalSync) +
                               " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database");
        }

        DOMCal_ADCSync syncObj;
        if (isMasterStmt) {
            syncObj = new DOMCal_ADCSync(newObj, oldObj, domcalSync);
        } else {
            syncObj = new DOMCal_ADCSync(oldObj, newObj, domcalSync);
        }

        return syncObj;
    }

    String getDescription()
    {
        return getDescription(master, domcal);
    }

    /**
     * A null domcal is printed as "null" by string concatenation; obj must not be null.
     */
    static String getDescription(DOMCal_ADC obj, DOMCalSync domcal)
    {
        return obj.toString() + " " + domcal;
    }

    /**
     * Get local object.
     *
     * @return local object
     */
    public DOMCal_ADC getLocal()
    {
        return local;
    }

    /**
     * Get local ID for the current sync object.
     *
     * @return local ID
     */
    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get master object.
     *
     * @return master object
     */
    public DOMCal_ADC getMaster()
    {
        return master;
    }

    /**
     * Get master ID for the current sync object.
     *
     * @return master ID
     */
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * True when both rows belong to oldDomcal, each tested against the ID for its own side, and
     * both have the same channel. That means the other database already holds a row for that
     * DOMCalibration and channel.
     */
    private static boolean isOverlap(DOMCal_ADC newObj, boolean newMaster,
                                     DOMCal_ADC oldObj, boolean oldMaster,
                                     DOMCalSync oldDomcal, boolean verbose)
    {
        if (equalsId(oldObj.getDOMCalibrationId(), oldDomcal, oldMaster) &&
            equalsId(newObj.getDOMCalibrationId(), oldDomcal, newMaster) &&
            oldObj.getChannel() == newObj.getChannel())
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " ADC channel values " + newObj +
                                   " overlaps " + oldSrc + " " + oldObj);
            }
            return true;
        }

        return false;
    }

    /**
     * Does group contain this table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if group contains table.
     */
    public static boolean needTable(String tblName)
    {
        return tblName.equals("DOMCalibration");
    }

    /**
     * All options off: rows of new DOMCalibration entries only, quiet, committed, and copied in
     * both directions.
     */
    public static DOMCal_ADCSync[] sync(Statement masterStmt,
                                        Statement localStmt,
                                        DOMCalSync[] domcalList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, false, false, false,
                    false, false);
    }

    /**
     * Retrieve rows from the DOMCal_ADC table.
     * Compare the rows with their local counterparts and update local rows
     * if necessary.
     * Copy rows which are missing from either database.
     *
     * @param masterStmt SQL statement for the master database
     * @param localStmt SQL statement for the local database
     * @param domcalList list of DOMCalibration sync objects
     * @param verbose enable detailed output
     * @param extraVerbose enable excessively detailed output
     * @param testOnly don't commit changes
     * @param fullSync synchronize all rows in both databases
     * @param masterOnly don't sync existing rows or copy master rows
     *                   to the local database
     *
     * @return list of changes
     */
    public static DOMCal_ADCSync[] sync(Statement masterStmt,
                                        Statement localStmt,
                                        DOMCalSync[] domcalList, boolean verbose,
                                        boolean extraVerbose, boolean testOnly,
                                        boolean fullSync, boolean masterOnly)
        throws SQLException
    {
        // The TableManager overloads also rely on this check when getData returns null.
        if (domcalList == null) {
            throw new SQLException("DOMCalibration list is null");
        }

        DOMCal_ADC[] masterList;
        // With fullSync every row on this side is read; otherwise listNew uses domcalList to
        // narrow the read.
        if (fullSync) {
            masterList = DOMCal_ADC.list(masterStmt);
        } else {
            masterList = DOMCal_ADC.listNew(masterStmt, domcalList, true);
        }

        // Also sorts masterList and domcalList in place.
        boolean[] masterGood = checkList(masterList, true, domcalList, verbose);

        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        DOMCal_ADC[] localList;
        if (fullSync) {
            localList = DOMCal_ADC.list(localStmt);
        } else {
            localList = DOMCal_ADC.listNew(localStmt, domcalList, false);
        }

        boolean[] localGood = checkList(localList, false, domcalList, verbose);

        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // checkList for the local side last sorted domcalList by local IDs, so it is sorted again
        // here for lookups by master ID.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(domcalList);

        DOMCalSync domcalSync = null;

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired with a master row, so the second pass copies only
        // unpaired ones.
        boolean foundLocal[] = new boolean[localList.length];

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
                                   " for " +
                                   getDescription(masterList[i], null));
                // Flagging the row also keeps it out of the overlap check when local rows are
                // later copied to the master.
                masterGood[i] = false;
                continue;
            }

            int masterChannel = masterList[i].getChannel();

            boolean found = false;

            // Pairs rows by the local ID of the master row's DOMCalibration and by the same
            // channel. Only the first good match is used.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j] ||
                    domcalSync.getLocalId() != localList[j].getDOMCalibrationId() ||
                    masterChannel != localList[j].getChannel())
                {
                    continue;
                }

                DOMCal_ADCSync syncObj =
                    new DOMCal_ADCSync(masterList[i], localList[j], domcalSync);

                // The master value wins: only the local row is ever updated, and masterOnly leaves
                // it as it is.
                if (!masterOnly) {
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }

                numSynced++;
                list.add(syncObj);
                foundLocal[j] = true;
                found = true;
                break;
            }

            // An unpaired master row is copied to the local database, unless masterOnly is set or
            // a good local row already holds its DOMCalibration and channel.
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          domcalSync, verbose))
            {
                DOMCal_ADCSync copyObj =
                    copy(localStmt, masterList[i], domcalSync, false, verbose,
                         testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // The lookups below use local DOMCalibration IDs.
        syncCmp.setMaster(false);
        syncCmp.sort(domcalList);

        // copy local rows not in the master database
        for (int i = 0; i < foundLocal.length; i++) {
            // Skips local rows that were flagged bad or were already paired with a master row.
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            domcalSync = (DOMCalSync)
                findSyncObject(domcalList, syncCmp, domcalSync,
                               localList[i].getDOMCalibrationId(), false);
            if (domcalSync == null) {
                System.err.println("Couldn't find local domcal ID#" +
                                   localList[i].getDOMCalibrationId() +
                                   " for " +
                                   getDescription(localList[i], null));
                // Unlike in the master pass, the row's flag is left unchanged.
                continue;
            }

            // Local-only rows are copied to the master even when masterOnly is set; a good
            // overlapping master row prevents the copy.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          domcalSync, verbose))
            {
                DOMCal_ADCSync copyObj =
                    copy(masterStmt, localList[i], domcalSync, true, verbose,
                         testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        DOMCal_ADCSync[] array = new DOMCal_ADCSync[list.size()];
        list.toArray(array);

        // This summary is printed even when verbose is off.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows" + ", copied " + numCopied + " rows");

        return array;
    }

    /**
     * Retrieve rows from the DOMCal_ADC table.
     * Compare the rows with their local counterparts and update local rows
     * if necessary.
     * Copy rows which are missing from either database.
     *
     * @param masterStmt SQL statement for the master database
     * @param localStmt SQL statement for the local database
     * @param domcalList list of DOMCalibration sync objects
     * @param verbose enable detailed output
     * @param extraVerbose enable excessively detailed output
     * @param testOnly don't commit changes
     * @param masterOnly don't sync existing rows or copy master rows
     *                   to the local database
     *
     * @return list of changes
     */
    public static DOMCal_ADCSync[] sync(Statement masterStmt,
                                        Statement localStmt,
                                        DOMCalSync[] domcalList, boolean verbose,
                                        boolean extraVerbose, boolean testOnly,
                                        boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt, domcalList, verbose, extraVerbose,
                    testOnly, false, masterOnly);
    }

    /**
     * Retrieve rows from the DOMCal_ADC table.
     * Compare the rows with their local counterparts and update local rows
     * if necessary.
     * Copy rows which are missing from either database.
     *
     * @param masterStmt SQL statement for the master database
     * @param localStmt SQL statement for the local database
     * @param tblMgr table data manager
     * @param verbose enable detailed output
     * @param extraVerbose enable excessively detailed output
     * @param testOnly don't commit changes
     * @param fullSync synchronize all rows in both databases
     * @param masterOnly don't sync existing rows or copy master rows
     *                   to the local database
     *
     * @return list of changes
     */
    public static DOMCal_ADCSync[] sync(Statement masterStmt,
                                        Statement localStmt, TableManager tblMgr,
                                        boolean verbose, boolean extraVerbose,
                                        boolean testOnly, boolean fullSync,
                                        boolean masterOnly)
        throws SQLException
    {
        // getData must return a DOMCalSync[] or the cast throws ClassCastException. A null result
        // reaches the null check in the delegate and becomes an SQLException.
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"), verbose,
                    extraVerbose, testOnly, fullSync, masterOnly);
    }

    /**
     * Retrieve rows from the DOMCal_ADC table.
     * Compare the rows with their local counterparts and update local rows
     * if necessary.
     * Copy rows which are missing from either database.
     *
     * @param masterStmt SQL statement for the master database
     * @param localStmt SQL statement for the local database
     * @param tblMgr table data manager
     * @param verbose enable detailed output
     * @param extraVerbose enable excessively detailed output
     * @param testOnly don't commit changes
     * @param masterOnly don't sync existing rows or copy master rows
     *                   to the local database
     *
     * @return list of changes
     */
    public static DOMCal_ADCSync[] sync(Statement masterStmt,
                                        Statement localStmt, TableManager tblMgr,
                                        boolean verbose, boolean extraVerbose,
                                        boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (DOMCalSync[]) tblMgr.getData("DOMCalibration"), verbose,
                    extraVerbose, testOnly, false, masterOnly);
    }

    private void update(Statement lStmt, DOMCal_ADC[] list,
                        boolean verbose, boolean testOnly)
        throws SQLException
    {
        // When the values are equal nothing is written and nothing is printed.
        if (local.getValue() == master.getValue()) {
            return;
        }

        local.update(lStmt, master.getValue(), testOnly);

        if (verbose) {
            System.err.println("Updated local " + getDescription(local, domcal));
        }
    }

    public String toString()
    {
        return "DOMCal_ADCSync[master=" +master + ",local=" + local +
            ",domcal=" + domcal + "]";
    }
}
