package icecube.daq.db.sync;

import static icecube.daq.db.sync.CompareUtil.equalsId;
import static icecube.daq.db.sync.CompareUtil.equalsIgnoreCase;

import icecube.daq.db.domprodtest.BenchMachineJig;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Track bench/machine/jig row on master and local databases
 *
 */
public final class BMJSync
    extends GenericSync
{
    /** table name */
    private static final String TABLE_NAME = "BenchMachineJig";

    /** row on master database */
    private BenchMachineJig master;
    /** row on local database */
    private BenchMachineJig local;
    /** related row on the product type table */
    private ProdTypeSync prodType;
    /** related row on the laboratory table */
    private LabSync lab;

    /**
     * Private constructor for matched rows
     *
     * @param master - bench/machine/jig row on the master database
     * @param local - bench/machine/jig row on the local database
     * @param prodType - related row on the ProductType table
     * @param lab - related row on the Laboratory table
     */
    private BMJSync(BenchMachineJig master, BenchMachineJig local,
                    ProdTypeSync prodType, LabSync lab)
    {
        // Constructed only from sync and copy; getMasterId and getLocalId dereference both rows
        // without a null check.
        this.master = master;
        this.local = local;
        this.prodType = prodType;
        this.lab = lab;
    }

    /**
     * Can the specified object be copied from one database to another?
     *
     * @param list - list of objects in the destination table
     * @param isGood - "good row" array matching <tt>list</tt>
     * @param listMaster - true if list objects come from the master database
     * @param obj - object being tested for copying
     * @param objMaster - true if <tt>obj</tt> comes from the master database
     * @param prodType - related row on the ProductType table
     * @param lab - related row on the Laboratory table
     * @param verbose - if <tt>true</tt> notify the caller of problems
     *
     * @return <tt>false</tt> if the object cannot be copied
     */
    private static boolean checkCopy(BenchMachineJig[] list, boolean[] isGood,
                                     boolean listMaster, BenchMachineJig obj,
                                     boolean objMaster, ProdTypeSync prodType,
                                     LabSync lab, boolean verbose)
    {
        // Only rows still marked good in the destination are tested, and the first overlap stops
        // the scan and refuses the copy. An empty destination list allows the copy.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            if (isOverlap(list[i], listMaster, obj, objMaster, prodType, lab,
                          verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check for overlapping rows and invalid foreign keys.
     *
     * @param list - list of objects in table
     * @param isMaster - true if list objects come from the master database
     * @param prodTypeList - list of master or local from ProductType table
     * @param labList - list of master or local from Laboratory table
     * @param verbose - if <tt>true</tt> notify the caller of problems
     *
     * @return array matching <tt>list</tt> which contains the current status
     *         of each row (<tt>false</tt> means this row will be ignored)
     */
    private static boolean[] checkList(BenchMachineJig[] list, boolean isMaster,
                                       ProdTypeSync[] prodTypeList,
                                       LabSync[] labList, boolean verbose)
    {
        // Every row starts out good. A row loses the flag for a missing product type or lab, or
        // for duplicating an earlier row in sort order.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Sorts the caller's product type and lab arrays in place for the side given by isMaster,
        // and the caller sees that order afterwards.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(prodTypeList);
        syncCmp.sort(labList);

        BMJSyncCmp dataCmp = new BMJSyncCmp(isMaster);
        // Sorting list in place also reorders the caller's array, so the returned flags index the
        // sorted order, not the order the rows were read in. Overlapping rows end up next to each
        // other.
        Arrays.sort(list, dataCmp);

        ProdTypeSync prodTypeSync = null;
        LabSync labSync = null;

        for (int i = 0; i < list.length; i++) {
            // Rows already flagged as duplicates of an earlier row are skipped, so they neither
            // look up references nor flag other rows.
            if (!isGood[i]) {
                continue;
            }

            prodTypeSync =
                (ProdTypeSync) findSyncObject(prodTypeList, syncCmp,
                                              prodTypeSync,
                                              list[i].getProductTypeId(),
                                              isMaster);
            if (prodTypeSync == null) {
                System.err.println("Couldn't find " + (isMaster ? "master" :
                                                       "local") +
                                   " prodType ID#" +
                                   list[i].getProductTypeId() + " for " +
                                   getDescription(list[i], null, null));
                // A row whose product type is absent on this side cannot be paired or copied, so
                // it is dropped from the sync.
                isGood[i] = false;
                continue;
            }

            labSync = (LabSync) findSyncObject(labList, syncCmp, labSync,
                                               list[i].getLabId(),
                                               isMaster);
            if (labSync == null) {
                System.err.println("Couldn't find " + (isMaster ? "master" :
                                                       "local") + " lab ID#" +
                                   list[i].getLabId() + " for " +
                                   getDescription(list[i], prodTypeSync, null));
                isGood[i] = false;
                continue;
            }

            // look for overlapping rows
            for (int j = i + 1; j < list.length; j++) {
                // The same product type ID, lab ID and name ignoring case count as an overlap. The
                // earlier row in sorted order is kept and each later one is flagged, whether or
                // not verbose is set.
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " bench/machine/jig #" +
                                           list[j].getId() + " overlaps " + srcStr +
                                           " #" + list[i].getId());
                    }

                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy the specified object into the destination database
     *
     * @param stmt - SQL statement for destination database
     * @param oldObj - original master/local object
     * @param prodTypeSync - the ProductType sync object
     * @param labSync - the Laboratory sync object
     * @param isMasterStmt - true if the statement is for the master database
     * @param verbose - if <tt>true</tt> notify the caller of problems
     * @param testOnly - if <tt>true</tt> don't actually perform any SQL updates
     *
     * @return <tt>BMJSync</tt> object
     *
     * @throws SQLException if there is a problem
     */
    private static BMJSync copy(Statement stmt, BenchMachineJig oldObj,
                                ProdTypeSync prodTypeSync, LabSync labSync,
                                boolean isMasterStmt, boolean verbose,
                                boolean testOnly)
        throws SQLException
    {
        // The copy points at the destination's own product type and lab rows, since the two
        // databases number them separately. testOnly is passed on to the row's copy.
        BenchMachineJig newObj =
            oldObj.copy(stmt, (isMasterStmt ? prodTypeSync.getMaster() :
                               prodTypeSync.getLocal()),
                        (isMasterStmt ? labSync.getMaster() :
                         labSync.getLocal()),
                        testOnly);

        BMJSync syncObj;
        if (verbose) {
            String sourceStr;
            // The copy can get a different ID in the destination, so the source ID is shown only
            // when the two differ.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }
            System.err.println("Added " +
                               getDescription(newObj, prodTypeSync, labSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        // Whichever database received the copy, the new row goes into the matching slot, so the
        // master slot holds the master-side row either way.
        if (isMasterStmt) {
            syncObj = new BMJSync(newObj, oldObj, prodTypeSync, labSync);
        } else {
            syncObj = new BMJSync(oldObj, newObj, prodTypeSync, labSync);
        }

        return syncObj;
    }

    /**
     * Create a long description of this object.
     *
     * @return description string
     */
    String getDescription()
    {
        return getDescription(master, prodType, lab);
    }

    /**
     * Get a long description string for the specified object.
     *
     * @param bmj - BMJ object
     * @param prodType - prodType object
     * @param lab - lab ojbect
     *
     * @return description string
     */
    static String getDescription(BenchMachineJig bmj, ProdTypeSync prodType,
                                 LabSync lab)
    {
        // For product type "T", row 5 named "J" and lab "L" this gives T bench/machine/jig#5
        // "J"@L. With both related objects null it gives bench/machine/jig#5 "J".
        return (prodType == null ? "" : (prodType.getName() + " ")) +
            "bench/machine/jig#" +
            bmj.getId() + " \"" + bmj.getName() + "\"" +
            (lab == null ? "" : ("@" + lab.getName()));
    }

    /**
     * Get the local row.
     *
     * @return local BMJ object
     */
    public BenchMachineJig getLocal()
    {
        return local;
    }

    /**
     * Get the local row's unique ID.
     *
     * @return local ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get the master row.
     *
     * @return master BMJ object
     */
    public BenchMachineJig getMaster()
    {
        return master;
    }

    /**
     * Get the master row's unique ID.
     *
     * @return master ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Do the specified BenchMachineJig objects overlap?
     *
     * @param newObj - object from the destination table
     * @param newMaster - true if newObj is from the master database
     * @param oldObj - object being checked for copying
     * @param oldMaster - true if oldObj is from the master database
     * @param oldProdType - product type object from old table
     * @param oldLab - lab object from old table
     * @param verbose - if <tt>true</tt> notify the caller of problems
     *
     * @return <tt>true</tt> if the objects overlap
     */
    private static boolean isOverlap(BenchMachineJig newObj, boolean newMaster,
                                     BenchMachineJig oldObj, boolean oldMaster,
                                     ProdTypeSync oldProdType, LabSync oldLab,
                                     boolean verbose)
    {
        // see if the two entries have the same product type, lab, and name
        if (equalsId(oldObj.getProductTypeId(), oldProdType, oldMaster) &&
            equalsId(newObj.getProductTypeId(), oldProdType, newMaster) &&
            equalsId(oldObj.getLabId(), oldLab, oldMaster) &&
            equalsId(newObj.getLabId(), oldLab, newMaster) &&
            equalsIgnoreCase(oldObj.getName(), newObj.getName()))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " bench/machine/jig #" +
                                   newObj.getId() +
                                   " has the same name (" + newObj.getName() +
                                   "), product type (" + oldProdType.getName() +
                                   ") and lab (" + oldLab.getName() + ") as " +
                                   oldSrc + " #" + oldObj.getId());
            }
            return true;
        }

        return false;
    }

    /**
     * Return <tt>true</tt> if the specified table requires syncing
     *
     * @param tblName -table name
     *
     * @return <tt>true</tt> if the table should be synced
     */
    public static boolean needTable(String tblName)
    {
        // Every row is matched through its product type and lab sync objects, so both tables are
        // needed. The names match those fetched from the table manager in sync.
        return tblName.equals("ProductType") ||
            tblName.equals("Laboratory");
    }

    /**
     * Sync master and local databases.
     *
     * @param masterStmt - SQL statement for master database
     * @param localStmt - SQL statement for local database
     * @param prodTypeList - list of master or local from ProductType table
     * @param labList - list of master or local from Laboratory table
     *
     * @throws SQLException if there is a problem
     */
    public static BMJSync[]
        sync(Statement masterStmt, Statement localStmt,
             ProdTypeSync[] prodTypeList, LabSync[] labList)
        throws SQLException
    {
        // Quiet run that writes to both databases: not verbose, not test-only and not master-only.
        return sync(masterStmt, localStmt, prodTypeList, labList, false, false,
                    false, false);
    }

    /**
     * Sync master and local databases.
     *
     * @param masterStmt - SQL statement for master database
     * @param localStmt - SQL statement for local database
     * @param prodTypeList - list of master or local from ProductType table
     * @param labList - list of master or local from Laboratory table
     * @param verbose - if <tt>true</tt> explain table updates
     *
     * @throws SQLException if there is a problem
     */
    public static BMJSync[]
        sync(Statement masterStmt, Statement localStmt,
             ProdTypeSync[] prodTypeList, LabSync[] labList, boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodTypeList, labList, verbose, false,
                    false, false);
    }

    /**
     * Sync master and local databases.
     *
     * @param masterStmt - SQL statement for master database
     * @param localStmt - SQL statement for local database
     * @param prodTypeList - list of master or local from ProductType table
     * @param labList - list of master or local from Laboratory table
     * @param verbose - if <tt>true</tt> explain table updates
     * @param extraVerbose - extra diagnostic information
     * @param testOnly - if <tt>true</tt> don't commit rows to the databases
     * @param masterOnly - if <tt>true</tt> only report master table differences
     *                     and don't update the local database
     *
     * @throws SQLException if there is a problem
     */
    public static BMJSync[]
        sync(Statement masterStmt, Statement localStmt,
             ProdTypeSync[] prodTypeList, LabSync[] labList,
             boolean verbose, boolean extraVerbose, boolean testOnly,
             boolean masterOnly)
        throws SQLException
    {
        // Both lists are required because every row is matched through them. A null is reported as
        // an SQLException before any rows are read.
        if (prodTypeList == null) {
            throw new SQLException("ProductType list is null");
        } else if (labList == null) {
            throw new SQLException("Laboratory list is null");
        }

        BenchMachineJig masterList[] =
            BenchMachineJig.list(masterStmt);

        // checkList sorts masterList in place, so masterGood indexes the sorted array walked
        // below.
        boolean[] masterGood =
            checkList(masterList, true, prodTypeList, labList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        BenchMachineJig localList[] =
            BenchMachineJig.list(localStmt);

        boolean[] localGood =
            checkList(localList, false, prodTypeList, labList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // The local checkList call left both arrays sorted for the local side. They are sorted
        // again for the master side before master IDs are looked up.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(prodTypeList);
        syncCmp.sort(labList);

        ProdTypeSync prodTypeSync = null;
        LabSync labSync = null;

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired with a master row, so the second pass does not copy them
        // back to master.
        boolean[] foundLocal = new boolean[localList.length];

        // walk through master database looking for local rows to update
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // The lookup is repeated because checkList does not return the matched sync objects. A
            // failure here still drops the row.
            prodTypeSync =
                (ProdTypeSync) findSyncObject(prodTypeList, syncCmp,
                                              prodTypeSync,
                                              masterList[i].getProductTypeId(),
                                              true);
            if (prodTypeSync == null) {
                System.err.println("Couldn't find master prodType ID#" +
                                   masterList[i].getProductTypeId() + " for " +
                                   getDescription(masterList[i], null, null));
                masterGood[i] = false;
                continue;
            }

            labSync = (LabSync) findSyncObject(labList, syncCmp, labSync,
                                               masterList[i].getLabId(),
                                               true);
            if (labSync == null) {
                System.err.println("Couldn't find master lab ID#" +
                                   masterList[i].getLabId() + " for " +
                                   getDescription(masterList[i], prodTypeSync,
                                                  null));
                masterGood[i] = false;
                continue;
            }

            BMJSync syncObj;
            String masterName = masterList[i].getName();

            boolean found = false;
            // Pairs on the name ignoring case and on the local IDs of the matched product type and
            // lab. The first local match wins.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (localGood[j] &&
                    equalsIgnoreCase(masterName, localList[j].getName()) &&
                    prodTypeSync.getLocalId() == localList[j].getProductTypeId() &&
                    labSync.getLocalId() == localList[j].getLabId())
                {
                    syncObj = new BMJSync(masterList[i], localList[j], prodTypeSync, labSync);

                    // masterOnly suppresses writes to the local database, but the pair is still
                    // counted and returned.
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

            // A master row with no local partner is copied only if no good local row already
            // overlaps it. With masterOnly set, the copy is skipped and the row is left out of the
            // result.
            if (masterGood[i] && !found) {
                // no local row found, copy the object to the local database
                if (!masterOnly &&
                    checkCopy(localList, localGood, false, masterList[i], true,
                              prodTypeSync, labSync, verbose))
                {
                    syncObj = copy(localStmt, masterList[i], prodTypeSync,
                                   labSync, false, verbose, testOnly);

                    list.add(syncObj);

                    numCopied++;
                }
            }
        }

        // The second pass looks up local IDs, so the comparator switches to the local side.
        syncCmp.setMaster(false);
        syncCmp.sort(prodTypeList);
        syncCmp.sort(labList);

        // walk through local database looking for remote rows to copy
        for (int i = 0; i < foundLocal.length; i++) {
            // Rows dropped by checkList, or already paired in the first pass, are not copied.
            if (!localGood[i]) {
                continue;
            } else if (foundLocal[i]) {
                continue;
            }

            prodTypeSync =
                (ProdTypeSync) findSyncObject(prodTypeList, syncCmp,
                                              prodTypeSync,
                                              localList[i].getProductTypeId(),
                                              false);
            if (prodTypeSync == null) {
                System.err.println("Couldn't find local prodType ID#" +
                                   localList[i].getProductTypeId() +
                                   " for " +
                                   getDescription(localList[i], null, null));
                // Unlike the first pass, a missing reference here is only reported. localGood is
                // not read again, so there is nothing to clear.
                continue;
            }

            labSync = (LabSync) findSyncObject(labList, syncCmp, labSync,
                                               localList[i].getLabId(),
                                               false);
            if (labSync == null) {
                System.err.println("Couldn't find local lab ID#" +
                                   localList[i].getLabId() +
                                   " for " +
                                   getDescription(localList[i], prodTypeSync,
                                                  null));
                continue;
            }

            // A local row whose name, product type and lab match a good master row is not copied,
            // since that would duplicate it on master. This pass writes to master even with
            // masterOnly set, because that flag only blocks local writes.
            if (!checkCopy(masterList, masterGood, true, localList[i], false,
                           prodTypeSync, labSync, verbose))
            {
                continue;
            }

            // local object is not in master database, so copy it
            BMJSync copyObj =
                copy(masterStmt, localList[i], prodTypeSync, labSync, true,
                     verbose, testOnly);
            list.add(copyObj);

            numCopied++;
        }

        BMJSync[] array = new BMJSync[list.size()];
        list.toArray(array);

        // The summary is printed even when verbose is off.
        System.err.println("-- " + TABLE_NAME + ": " +
                           "Synced " + numSynced + " rows, copied " +
                           numCopied + " rows");

        return array;
    }

    /**
     * Sync master and local databases.
     *
     * @param masterStmt - SQL statement for master database
     * @param localStmt - SQL statement for local database
     * @param tblMgr - table manager for all tables
     * @param verbose - if <tt>true</tt> explain table updates
     * @param extraVerbose - extra diagnostic information
     * @param testOnly - if <tt>true</tt> don't commit rows to the databases
     * @param masterOnly - if <tt>true</tt> only report master table differences
     *                     and don't update the local database
     *
     * @throws SQLException if there is a problem
     */
    public static BMJSync[] sync(Statement masterStmt, Statement localStmt,
                                 TableManager tblMgr, boolean verbose,
                                 boolean extraVerbose, boolean testOnly,
                                 boolean masterOnly)
        throws SQLException
    {
        // The casts require the table manager to hold ProductType and Laboratory data as
        // ProdTypeSync and LabSync arrays.
        ProdTypeSync[] prodTypeList =
            (ProdTypeSync[]) tblMgr.getData("ProductType");

        LabSync[] labList =
            (LabSync[]) tblMgr.getData("Laboratory");

        return sync(masterStmt, localStmt, prodTypeList, labList, verbose,
                    extraVerbose, testOnly, masterOnly);
    }

    /**
     * Update the local bench/machine/jig table with this object
     *
     * @param lStmt - SQL statement for local database
     * @param list - list of objects in the destination table
     * @param verbose - if <tt>true</tt> explain table updates
     * @param testOnly - if <tt>true</tt> don't commit rows to the databases
     *
     * @throws SQLException if there is a problem
     */
    private void update(Statement lStmt, BenchMachineJig[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // nothing to update
    }

    /**
     * Return a string representation of this object.
     *
     * @return string
     */
    public String toString()
    {
        return "BMJSync[master=" + master + ",local=" + local +
            ",prodType=" + prodType + ",lab=" + lab + "]";
    }
}
