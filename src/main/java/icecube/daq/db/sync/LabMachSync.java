package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synchronization record for a lab_id -> machine record.
 */
public final class LabMachSync
    extends GenericSync
{
    /** lab machine table name. */
    private static final String TABLE_NAME = "LabMachine";

    /** master lab ID -> machine description. */
    private LabMachine master;
    /** local lab ID -> machine description. */
    private LabMachine local;
    /** synchronized laboratory objects. */
    private LabSync lab;

    /**
     * Create a lab machine sync record.
     *
     * @param master master LabMachine
     * @param local local LabMachine
     * @param lab synchronized laboratory object containing this machine
     */
    private LabMachSync(LabMachine master, LabMachine local, LabSync lab)
    {
        this.master = master;
        this.local = local;
        this.lab = lab;
    }

    /**
     * Does the lab machine (<i>obj</i>) from table <tt>objIsMaster</tt>
     * cause any problems when being copied to table <tt>altIsMaster</tt>.
     *
     * @param list list of alternate lab machines
     * @param isGood <tt>list</tt> element is synced/copied
     * @param altIsMaster are this list's objects from the master data
     * @param obj lab machine being copied
     * @param objIsMaster is the copied object from the master data
     * @param lab laboratory associated with this lab machine
     * @param verbose if <tt>true</tt>, print potential problems
     *
     * @return <tt>true</tt> if the copy is OK
     */
    private static boolean checkCopy(LabMachine[] list,
                                     boolean[] isGood,
                                     boolean altIsMaster,
                                     LabMachine obj,
                                     boolean objIsMaster,
                                     LabSync lab,
                                     boolean verbose)
    {
        // Rows flagged bad are skipped. The first overlap with a remaining row rejects the copy.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // The row already in the other table is passed as new, and the copied row with its lab
            // as old.
            if (isOverlap(list[i], altIsMaster, obj, objIsMaster, lab, verbose)) {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check lab machines to see if any problems will occur if
     * they are copied to the other lab machine table
     *
     * @param list list of lab machines
     * @param isMaster if <tt>true</tt>, lab machines come frm
     *                 the master table
     * @param labList list of laboratories
     * @param verbose if <tt>true</tt>, print potential problems
     *
     * @return list of elements which can be copied safely
     */
    private static boolean[] checkList(LabMachine[] list, boolean isMaster,
                                       LabSync[] labList, boolean verbose)
    {
        // Every row starts out good. Rows lose that flag if their lab cannot be found or if they
        // repeat an earlier machine name.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Sorts the shared lab list in place, keyed by master or local lab ID to match this table.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(labList);

        LabMachSyncCmp dataCmp = new LabMachSyncCmp(isMaster);
        // Sorts the caller's array in place by machine name. The returned flags follow this sorted
        // order.
        Arrays.sort(list, dataCmp);

        // The lab found for one row is handed to the next lookup.
        LabSync labSync = null;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            labSync = (LabSync) findSyncObject(labList, syncCmp, labSync,
                                               list[i].getId(), isMaster);
            // A machine whose lab ID has no lab sync entry is dropped. It also does not flag
            // duplicates.
            if (labSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " lab ID#" + list[i].getId() + " for " +
                                   getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // Duplicates are judged by machine name alone, ignoring case, whatever the lab. For
            // example, "host" for lab 1 and "HOST" for lab 2 leave only the first good.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr +
                                           " machine/domain name to lab " +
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
     * Copy a lab machine from one table to the other.
     *
     * @param stmt JDBC statement on the table accepting the new lab machine
     * @param oldObj lab machine being copied
     * @param labSync sync object for the lab associated with this machine
     * @param isMasterStmt if true, insert the old db machine
     *                     into the master table
     * @param verbose if <tt>true</tt>, print potential problems
     * @param testOnly if <tt>true</tt>, print the SQL queries,
     *                 but do not perform any updates
     *
     * @return new sync object
     */
    private static LabMachSync copy(Statement stmt, LabMachine oldObj,
                                    LabSync labSync, boolean isMasterStmt,
                                    boolean verbose, boolean testOnly)
        throws SQLException
    {
        // A lab machine's id is its lab ID, so the copy is stored under the lab's ID on the target
        // side. That is the master ID when inserting into master, and the local ID otherwise.
        LabMachine newObj =
            oldObj.copy(stmt, (isMasterStmt ? labSync.getMasterId() :
                               labSync.getLocalId()), testOnly);

        if (verbose) {
            String sourceStr;
            // These ids are lab IDs, so a suffix appears whenever the lab has different IDs in the
            // two tables.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }

            System.err.println("Added " + getDescription(newObj, labSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        // A sync record always holds the master row first, whichever side received the copy.
        LabMachSync syncObj;
        if (isMasterStmt) {
            syncObj = new LabMachSync(newObj, oldObj, labSync);
        } else {
            syncObj = new LabMachSync(oldObj, newObj, labSync);
        }

        return syncObj;
    }

    /**
     * Get a description of this object.
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(master, lab);
    }

    /**
     * Get a description of this object.
     *
     * @param obj description object
     * @param lab laboratory associated with this lab machine
     *
     * @return description
     */
    static String getDescription(LabMachine obj, LabSync lab)
    {
        // A null lab omits the lab suffix. This is used when the lab lookup has failed.
        return "lab machine/domain name to lab#" + obj.getId() + " \"" +
            obj.getMachine() + "\"" +
            (lab == null ? "" : " for " + lab.getDescription());
    }

    /**
     * Get the local lab id -> machine description.
     *
     * @return lab machine
     */
    public LabMachine getLocal()
    {
        return local;
    }

    /**
     * Get the ID of the local lab machine.
     *
     * @return ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get the master lab id -> machine description.
     *
     * @return lab machine
     */
    public LabMachine getMaster()
    {
        return master;
    }

    /**
     * Get the ID of the master lab machine.
     *
     * @return ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Does the new lab machine overlap the old lab machine?
     *
     * @param newObj new lab machine
     * @param newMaster is new lab machine from master table
     * @param oldObj old lab machine
     * @param oldMaster is old lab machine from master table
     * @param oldLab synchronized laboratory of the old lab machine
     * @param verbose if <tt>true</tt>, print difference between overlapping lab machines
     *
     * @return <tt>true</tt> if they overlap, else <tt>false</tt>
     */
    private static boolean isOverlap(LabMachine newObj, boolean newMaster,
                                     LabMachine oldObj, boolean oldMaster,
                                     LabSync oldLab, boolean verbose)
    {
        // A caseless machine-name match is an overlap only when equalsId fails for either row
        // against oldLab, each row checked with its own master flag.
        if (equalsIgnoreCase(oldObj.getMachine(), newObj.getMachine()) &&
            (!equalsId(oldObj.getId(), oldLab, oldMaster) ||
             !equalsId(newObj.getId(), oldLab, newMaster)))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " machine/domain to lab #" +
                                   newObj.getId() + " \"" +
                                   newObj.getMachine() +
                                   "\" does not have the same lab (" +
                                   oldLab.getDescription() + ") as " + oldSrc +
                                   " #" + oldObj.getId() + " \"" +
                                   oldObj.getMachine() + "\"");
            }
            return true;
        }

        return false;
    }

    /**
     * Does <tt>tblName</tt> require the lab and/or lab/machine sync tables?
     *
     * @param tblName table name being updated
     *
     * @return <tt>true</tt> if <tt>tblName</tt> needs the lab or
     *         lab/machine table
     */
    public static boolean needTable(String tblName)
    {
        // Exact, case-sensitive match on "Laboratory". A null name throws NullPointerException.
        return (tblName.equals("Laboratory"));
    }

    /**
     * Synchronize lab machine tables.
     *
     * @param masterStmt JDBC master connection
     * @param localStmt JDBC local connection
     * @param labList master->local lab ID mapping
     *
     * @return list of lab machine sync objects
     */
    public static LabMachSync[] sync(Statement masterStmt, Statement localStmt,
                                     LabSync[] labList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, labList, false, false, false, false);
    }

    /**
     * Synchronize lab machine tables.
     *
     * @param masterStmt JDBC master connection
     * @param localStmt JDBC local connection
     * @param labList master->local lab ID mapping
     * @param verbose if <tt>true</tt>, display changed rows
     *
     * @return list of lab machine sync objects
     */
    public static LabMachSync[] sync(Statement masterStmt, Statement localStmt,
                                     LabSync[] labList, boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, labList, verbose, false, false,
                    false);
    }

    /**
     * Synchronize lab machine tables.
     *
     * @param masterStmt JDBC master connection
     * @param localStmt JDBC local connection
     * @param labList master->local lab ID mapping
     * @param verbose if <tt>true</tt>, display problem rows
     * @param extraVerbose if <tt>true</tt>, display other rows
     * @param testOnly if <tt>true</tt>, display SQL queries
     *                 but do not perform any updates
     * @param masterOnly if <tt>true</tt>, do not update local table
     *
     * @return list of lab machine sync objects
     */
    public static LabMachSync[] sync(Statement masterStmt, Statement localStmt,
                                     LabSync[] labList, boolean verbose,
                                     boolean extraVerbose, boolean testOnly,
                                     boolean masterOnly)
        throws SQLException
    {
        // Rejected before any table is read.
        if (labList == null) {
            throw new SQLException("Laboratory list is null");
        }

        // checkList() sorts masterList in place and also re-sorts labList by master lab ID.
        LabMachine[] masterList = LabMachine.list(masterStmt);
        boolean[] masterGood = checkList(masterList, true, labList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        LabMachine[] localList = LabMachine.list(localStmt);
        // This call leaves labList sorted by local lab ID.
        boolean[] localGood = checkList(localList, false, labList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // Re-sorts labList by master lab ID, because the local check above left it in local order.
        // The master lookups below depend on that order.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(labList);

        LabSync labSync = null;

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // Finds the lab for this master row by its master lab ID.
            labSync =
                (LabSync) findSyncObject(labList, syncCmp, labSync,
                                         masterList[i].getId(), true);
            // A master row with no lab is marked bad, so it is neither paired nor copied.
            if (labSync == null) {
                System.err.println("Couldn't find master lab ID#" +
                                   masterList[i].getId() + " for " +
                                   getDescription(masterList[i], null));
                masterGood[i] = false;
                continue;
            }

            String masterMachine = masterList[i].getMachine();

            boolean found = false;

            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                // A pair needs both the local row's lab ID to equal this lab's local ID and the
                // machine names to match ignoring case.
                if (labSync.getLocalId() == localList[j].getId() &&
                    equalsIgnoreCase(masterMachine, localList[j].getMachine()))
                {
                    LabMachSync syncObj =
                        new LabMachSync(masterList[i], localList[j], labSync);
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

            // An unmatched master row is copied to local unless local must not change or it
            // collides with a good local row.
            if (masterGood[i] && !found) {
                if (masterOnly ||
                    !checkCopy(localList, localGood, false, masterList[i], true,
                               labSync, verbose))
                {
                    continue;
                }

                LabMachSync copyObj =
                    copy(localStmt, masterList[i], labSync, false, verbose,
                         testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        syncCmp.setMaster(false);
        syncCmp.sort(labList);

        for (int i = 0; i < foundLocal.length; i++) {
            // skip bad local rows and those already matched to a master row
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // Finds the lab for this local row by its local lab ID.
            labSync =
                (LabSync) findSyncObject(labList, syncCmp, labSync,
                                         localList[i].getId(), false);
            // Unlike the master pass, localGood is left unchanged here.
            if (labSync == null) {
                System.err.println("Couldn't find local lab ID#" +
                                   localList[i].getId() + " for " +
                                   getDescription(localList[i], null));
                continue;
            }

            // The local row is skipped if it collides with any good master row.
            if (!checkCopy(masterList, masterGood, true, localList[i], false,
                           labSync, verbose))
            {
                continue;
            }

            // masterOnly does not block this copy, because only the master table is written.
            LabMachSync copyObj =
                copy(masterStmt, localList[i], labSync, true, verbose,
                     testOnly);
            list.add(copyObj);

            numCopied++;
        }

        LabMachSync[] array = new LabMachSync[list.size()];
        list.toArray(array);

        // The summary is printed whether or not verbose is set.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize lab machine tables.
     *
     * @param masterStmt JDBC master connection
     * @param localStmt JDBC local connection
     * @param tblMgr list of table managers
     * @param verbose if <tt>true</tt>, display problem rows
     * @param extraVerbose if <tt>true</tt>, display other rows
     * @param testOnly if <tt>true</tt>, display SQL queries
     *                 but do not perform any updates
     * @param masterOnly if <tt>true</tt>, do not update local table
     *
     * @return list of lab machine sync objects
     */
    public static LabMachSync[] sync(Statement masterStmt, Statement localStmt,
                                     TableManager tblMgr, boolean verbose,
                                     boolean extraVerbose, boolean testOnly,
                                     boolean masterOnly)
        throws SQLException
    {
        // The lab list comes from the table manager under "Laboratory". A null list is rejected by
        // the main sync().
        return sync(masterStmt, localStmt,
                    (LabSync[]) tblMgr.getData("Laboratory"), verbose,
                    extraVerbose, testOnly, masterOnly);
    }

    /**
     * Update the local lab machine.
     *
     * @param lStmt JDBC local connection
     * @param list list of local lab machines
     * @param verbose if <tt>true</tt>, print potential problems
     * @param testOnly if <tt>true</tt>, print the SQL queries,
     *                 but do not perform any updates
     */
    private void update(Statement lStmt, LabMachine[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
    }

    /**
     * Convert synchronization record to string
     *
     * @return string
     */
    public String toString()
    {
        return "LabMachSync[master=" + master + ",local=" + local +
            ",lab=" + lab + "]";
    }
}
