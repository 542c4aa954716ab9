package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.Technician;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synchronize technician tables.
 */
public final class TechSync
    extends GenericSync
{
    /** Name of this table. */
    private static final String TABLE_NAME = "Technician";

    /** Master technician object. */
    private Technician master;
    /** Local technician object. */
    private Technician local;
    /** Synchronized lab object. */
    private LabSync lab;

    /**
     * General object constructor.
     */
    private TechSync(Technician master, Technician local, LabSync lab)
    {
        // The pair is always held as master then local, whichever database each row came from.
        this.master = master;
        this.local = local;
        this.lab = lab;
    }

    /**
     * Should <tt>obj</tt> be copied, i.e. does it overlap no valid
     * object from <tt>list</tt>?
     *
     * @return <tt>true</tt> if the object should be copied
     */
    private static boolean checkCopy(Technician[] list, boolean[] isGood,
                                     boolean listMaster, Technician obj,
                                     boolean objMaster, LabSync lab,
                                     boolean verbose)
    {
        // An empty list, or one with no entry still flagged good, leaves this true, so the object
        // is copied.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            // Only entries that survived checkList count, so a duplicate or an entry with no lab
            // cannot block a copy.
            if (isGood[i] && isOverlap(list[i], listMaster, obj, objMaster,
                                       lab, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check for duplicate technician objects.
     */
    private static boolean[] checkList(Technician[] list, boolean isMaster,
                                       LabSync[] labList, boolean verbose)
    {
        // Every entry starts good and loses that only for a missing lab or for being a duplicate.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        SyncComparator syncCmp = new SyncComparator(isMaster);
        // The lab list is sorted with the same comparator that is handed to findSyncObject below.
        syncCmp.sort(labList);

        final String srcStr = (isMaster ? "master" : "local");

        TechSyncCmp dataCmp = new TechSyncCmp(isMaster);
        // This sorts the caller's array in place, so the returned flags index the sorted order and
        // callers must read the list and the flags together afterwards.
        Arrays.sort(list, dataCmp);

        LabSync labSync = null;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // The previous match is passed back in with each lookup.
            labSync = (LabSync)findSyncObject(labList, syncCmp, labSync,
                                              list[i].getLabId(),
                                              isMaster);
            if (labSync == null) {
                System.err.println("Couldn't find " + srcStr +
                                   " lab ID#" + list[i].getLabId() +
                                   " for " + getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // Every later entry is compared, so in each group with the same lab and the same name
            // ignoring case only the first in sorted order stays good. For example, "abc" and
            // "ABC" in lab 3 compare as 0, and only the earlier one is kept.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        final String srcStr2 = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr2 + " technician #" +
                                           list[j].getId() +
                                           " overlaps " + srcStr2 +
                                           " #" + list[i].getId());
                    }
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy object from one database to the other.
     *
     * @param isMasterStmt true if <tt>stmt</tt> is for the master database,
     *                     i.e. a local object is being copied to master
     * @param verbose print a message for each table if set
     *
     * @return <tt>TechSync</tt> instance
     */
    private static TechSync copy(Statement stmt, Technician oldObj,
                                 LabSync labSync, boolean isMasterStmt,
                                 boolean verbose,
                                 boolean testOnly)
        throws SQLException
    {
        // The new row must point at the lab row of the database being written, so the lab is taken
        // from that side.
        final Laboratory lab = (isMasterStmt ? labSync.getMaster() :
                                labSync.getLocal());
        final Technician newObj = oldObj.copy(stmt, lab, testOnly);

        if (verbose) {
            String sourceStr;
            // The source ID is shown only when the new row got a different key from the source
            // row.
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

        final TechSync syncObj;
        // Keep the pair ordered as master then local whichever way the copy went.
        if (isMasterStmt) {
            syncObj = new TechSync(newObj, oldObj, labSync);
        } else {
            syncObj = new TechSync(oldObj, newObj, labSync);
        }

        return syncObj;
    }

    /**
     * Get this object's description.
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(master, lab);
    }

    /**
     * Get technician description.
     *
     * @param obj technician object
     * @param lab sync lab object
     *
     * @return description
     */
    static String getDescription(Technician obj, LabSync lab)
    {
        // A null lab leaves off the suffix, so ID 7 with name "abc" gives technician#7 "abc".
        return "technician#" + obj.getId() + " \"" + obj.getName() +
            "\"" + (lab == null ? "" : "@" + lab.getName());
    }

    /**
     * Get technician object for local database.
     *
     * @return local object
     */
    public Technician getLocal()
    {
        return local;
    }

    /**
     * Get ID of technician object for local database.
     *
     * @return local ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get technician object for master database.
     *
     * @return master object
     */
    public Technician getMaster()
    {
        return master;
    }

    /**
     * Get ID of technician object for master database.
     *
     * @return master ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Do the two objects overlap?
     *
     * @param newObj new/copied object
     * @param newMaster true if <tt>newObj</tt> is from the master database
     * @param oldObj original object
     * @param oldMaster true if <tt>oldObj</tt> is from the master database
     * @param oldLab laboratory synchronization object for this technician
     * @param verbose print a message for each table if set
     *
     * @return <tt>true</tt> if the two objects overlap
     */
    private static boolean isOverlap(Technician newObj, boolean newMaster,
                                     Technician oldObj, boolean oldMaster,
                                     LabSync oldLab, boolean verbose)
    {
        // Each object's lab ID is checked against its own side of the same synced lab, and the
        // names must match ignoring case.
        if (equalsId(oldObj.getLabId(), oldLab, oldMaster) &&
            equalsId(newObj.getLabId(), oldLab, newMaster) &&
            equalsIgnoreCase(oldObj.getName(), newObj.getName()))
        {
            if (verbose) {
                final String newSrc = (newMaster ? "Master" : "Local");
                final String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " technician #" +
                                   newObj.getId() +
                                   " has the same name (" + newObj.getName() +
                                   ") and lab (" + oldLab.getName() +
                                   ") as " + oldSrc + " #" + oldObj.getId());
            }

            return true;
        }

        return false;
    }

    /**
     * Is another table needed in order to synchronize this table?
     *
     * @param tblName name of required table
     *
     * @return <tt>true</tt> if <tt>tblName</tt> is required
     */
    public static boolean needTable(String tblName)
    {
        // Laboratory is the only dependency, and labList is built from its synced results, so it
        // has to be synced first.
        return tblName.equals("Laboratory");
    }

    /**
     * Synchronize technician tables.
     *
     * @param masterStmt master database SQL statement
     * @param localStmt local database SQL statement
     *
     * @return array of synchronized objects
     *
     * @throws SQLException if there is a database problem
     */
    public static TechSync[] sync(Statement masterStmt,
                                       Statement localStmt, LabSync[] labList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, labList, false, false, false, false);
    }

    /**
     * Synchronize technician tables.
     *
     * @param masterStmt master database SQL statement
     * @param localStmt local database SQL statement
     * @param verbose print a message for each table if set
     *
     * @return array of synchronized objects
     *
     * @throws SQLException if there is a database problem
     */
    public static TechSync[] sync(Statement masterStmt,
                                       Statement localStmt, LabSync[] labList,
                                       boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, labList, verbose, false, false,
                    false);
    }

    /**
     * Synchronize technician tables.
     *
     * @param masterStmt master database SQL statement
     * @param localStmt local database SQL statement
     * @param verbose print a message for each table if set
     *
     * @return array of synchronized objects
     *
     * @throws SQLException if there is a database problem
     */
    public static TechSync[] sync(Statement masterStmt,
                                       Statement localStmt, LabSync[] labList,
                                       boolean verbose, boolean extraVerbose,
                                       boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        if (labList == null) {
            throw new SQLException("Laboratory list is null");
        }

        // checkList reorders masterList, and the loops below index it and masterGood in that
        // sorted order.
        final Technician[] masterList = Technician.list(masterStmt);
        final boolean[] masterGood =
            checkList(masterList, true, labList, verbose);

        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        final Technician[] localList = Technician.list(localStmt);
        final boolean[] localGood =
            checkList(localList, false, labList, verbose);

        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        final SyncComparator syncCmp = new SyncComparator(true);
        // The local checkList call left labList in local order, so it is sorted again here for
        // master lookups.
        syncCmp.sort(labList);

        LabSync labSync = null;

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            TechSync syncObj;

            if (!masterGood[i]) {
                continue;
            }

            labSync = (LabSync)findSyncObject(labList, syncCmp, labSync,
                                              masterList[i].getLabId(),
                                              true);

            if (labSync == null) {
                System.err.println("Couldn't find master lab ID#" +
                                   masterList[i].getLabId() +
                                   " for " + getDescription(masterList[i],
                                                            null));
                masterGood[i] = false;
                continue;
            }

            final String masterName = masterList[i].getName();

            boolean found = false;
            // A local row matches when it has the lab's local ID and the same name ignoring case.
            // The first match is taken, and later ones are left for the copy pass.
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                if (labSync.getLocalId() != localList[j].getLabId() ||
                    !equalsIgnoreCase(masterName, localList[j].getName()))
                {
                    continue;
                }

                syncObj = new TechSync(masterList[i], localList[j], labSync);

                // With masterOnly set the local database is not changed, so there is no update
                // here and no copy to local below.
                if (!masterOnly) {
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }

                numSynced++;

                list.add(syncObj);

                // Marks this local row so the second pass does not copy it to master.
                foundLocal[j] = true;
                found = true;
                break;
            }

            // Copy to local only when no good local row already has this name in this lab.
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          labSync, verbose))
            {
                syncObj = copy(localStmt, masterList[i],
                               labSync, false, verbose, testOnly);
                list.add(syncObj);
                numCopied++;
            }
        }

        // The second pass looks up labs by their local ID.
        syncCmp.setMaster(false);
        syncCmp.sort(labList);
        labSync = null;

        // Local rows that were never matched go to master, even with masterOnly set, unless a good
        // master row overlaps them.
        for (int i = 0; i < foundLocal.length; i++) {
            if (localGood[i] && !foundLocal[i]) {
                labSync =
                    (LabSync)findSyncObject(labList, syncCmp, labSync,
                                            localList[i].getLabId(), false);

                if (labSync == null) {
                    System.err.println("Couldn't find local lab ID#" +
                                       localList[i].getLabId() +
                                       " for " + getDescription(localList[i],
                                                                null));
                    // A local row whose lab cannot be found is reported and skipped without a
                    // copy.
                    continue;
                }

                if (checkCopy(masterList, masterGood, true, localList[i], false,
                              labSync, verbose))
                {
                    TechSync syncObj =
                        copy(masterStmt, localList[i], labSync, true, verbose,
                             testOnly);
                    list.add(syncObj);
                    numCopied++;
                }
            }
        }

        TechSync[] array = new TechSync[list.size()];
        list.toArray(array);

        // This is printed even when verbose is off, and the copied count covers both directions.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize technician tables.
     *
     * @param masterStmt master database SQL statement
     * @param localStmt local database SQL statement
     * @param tblMgr table manager
     * @param verbose print a message for each table if set
     *
     * @return array of synchronized objects
     *
     * @throws SQLException if there is a database problem
     */
    public static TechSync[] sync(Statement masterStmt,
                                       Statement localStmt,
                                       TableManager tblMgr, boolean verbose,
                                       boolean extraVerbose, boolean testOnly,
                                       boolean masterOnly)
        throws SQLException
    {
        // The Laboratory data must already be in tblMgr, and the cast expects it to hold LabSync
        // objects.
        return sync(masterStmt, localStmt,
                    (LabSync[])tblMgr.getData("Laboratory"), verbose,
                    extraVerbose, testOnly, masterOnly);
    }

    /**
     * Update technician.
     *
     * @param lStmt local database SQL statement
     * @param list list of local technician objects
     * @param verbose print a message for each table if set
     *
     * @throws SQLException if there is a database problem
     */
    private void update(Statement lStmt, Technician[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // nothing to update
    }

    /**
     * Get string representation.
     *
     * @return string representation
     */
    public String toString()
    {
        return "TechSync[master=" + master + ",local=" + local + ",lab=" +
            lab + "]";
    }
}
