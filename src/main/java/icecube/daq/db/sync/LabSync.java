package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synchronize info in Laboratory table.
 */
public final class LabSync
    extends GenericSync
{
    /**
     * Used as the table label in the extra-verbose listing and in the summary line that sync
     * always prints.
     */
    private static final String TABLE_NAME = "Laboratory";

    /** label for master Laboratory */
    private Laboratory master;
    /** label for local Laboratory */
    private Laboratory local;

    /**
     * Constructor for two versions of the same lab.
     * @param master comparison object from master DB
     * @param local comparison object from local DB
     */
    private LabSync(Laboratory master, Laboratory local)
    {
        // Both sides are stored as given; getDescription, getName and getMasterId read the master
        // side, so master must be non-null for them.
        this.master = master;
        this.local = local;
    }

    /**
     * See if specified object can be copied from one list to another.
     * @param list list of objects
     * @param isGood array of boolean flags (entry is true if corresponding
     * element of "list" can be included in the sync operation)
     * @param listMaster If true, "list" is a master table list
     * @param obj Object which may be copied from "list"
     * @param objMaster If true, this is a master table object
     * @param verbose If true, print reasons for failures to stderr
     *
     * @return <tt>true</tt> if the object can be copied
     */
    private static boolean checkCopy(Laboratory[] list, boolean[] isGood,
                                     boolean listMaster, Laboratory obj,
                                     boolean objMaster, boolean verbose)
    {
        // Only rows still marked good can block a copy, so rows rejected by checkList never
        // prevent one. An empty list always allows the copy. isGood must be at least as long as
        // list.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (isGood[i] &&
                isOverlap(list[i], listMaster, obj, objMaster, verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check list of Laboratory data for internal inconsistencies.
     *
     * @param list list of data (which may be altered by this method)
     * @param isMaster <tt>true</tt> if this is master database list
     * @param verbose If true, print reasons for failures to stderr
     *
     * @return array with true values for labs which can be synced,
     * false for inconsistent labs
     */
    private static boolean[] checkList(Laboratory[] list, boolean isMaster,
                                       boolean verbose)
    {
        // Every row starts good; the loops below only ever turn flags off.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // The caller's array is sorted in place below, so isGood and every later index into list
        // follow the sorted order, not the query order.
        LabSyncCmp dataCmp = new LabSyncCmp(isMaster);

        // sort the list by name and abbreviation
        Arrays.sort(list, dataCmp);

        // Two rows match only when the comparator returns 0: the same name ignoring case and
        // exactly the same abbreviation character. In each matching group the lowest sorted index
        // stays good and every later one is rejected. Rows with the same name but different
        // abbreviations all stay good here.
        for (int i = 0; i < list.length; i++) {
            // Rejected rows are not used as anchors, so each duplicate is reported against the row
            // that survives.
            if (!isGood[i]) {
                continue;
            }

            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    // if object matches one of the earlier data objects
                    //   (which hasn't been rejected), reject it
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " laboratory #" +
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
     * Copy a laboratory to the local or master DB.
     * @param stmt SQL statement for the destination DB
     * @return lab sync object
     * @throws SQLException if database error occurs
     */
    private static LabSync copy(Statement stmt,
                                Laboratory objData,
                                boolean isMasterStmt, boolean verbose,
                                boolean testOnly)
        throws SQLException
    {
        Laboratory labData = objData.copy(stmt, testOnly);

        if (verbose) {
            String sourceStr;
            // The destination may give the copy a new ID. When it does, the message also names the
            // source row's ID.
            if (labData.getId() == objData.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + objData.getId() + ")";
            }

            System.err.println("Added " + getDescription(labData) + " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        LabSync syncObj;
        // The new copy goes on the destination side of the pair. A copy into master becomes master
        // and the source stays local. A copy into local is the reverse.
        if (isMasterStmt) {
            syncObj = new LabSync(labData, objData);
        } else {
            syncObj = new LabSync(objData, labData);
        }

        return syncObj;
    }

    /**
     * Return description of object
     * @return description
     */
    String getDescription()
    {
        return getDescription(master);
    }

    /**
     * Return description of object
     * @return description
     */
    static String getDescription(Laboratory obj)
    {
        // For example, ID 12 named North gives lab#12 "North".
        return "lab#" + obj.getId() + " \"" + obj.getName() + "\"";
    }

    /**
     * Get local data
     * @return local data
     */
    public Laboratory getLocal()
    {
        return local;
    }

    /**
     * Get the local lab ID
     * @return local lab ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master data
     * @return master data
     */
    public Laboratory getMaster()
    {
        return master;
    }

    /**
     * Get the master lab ID
     * @return master lab ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Get lab name
     * @return name
     */
    String getName()
    {
        // When sync builds the pair by matching, the local name equals this one ignoring case.
        return master.getName();
    }

    /**
     * Does specified object overlap the first one?
     *
     * @param newObj new object
     * @param newMaster if true, this is a master table object
     * @param oldObj object to check for conflicts
     * @param oldMaster if true, this is a master table object
     * @param verbose if true, print debugging info to stderr
     */
    private static boolean isOverlap(Laboratory newObj, boolean newMaster,
                                     Laboratory oldObj, boolean oldMaster,
                                     boolean verbose)
    {
        // Any one of three conflicts counts: the same name ignoring case, the same abbreviation
        // ignoring case, or intersecting ID ranges. The checks stop at the first hit, so verbose
        // output gives only one reason.
        if (equalsIgnoreCase(oldObj.getName(), newObj.getName())) {
            if (verbose) {
                final String newSrc = (newMaster ? "Master" : "Local");
                final String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " laboratory #" + newObj.getId() +
                                   " has the same name (" + newObj.getName() +
                                   ") as " + oldSrc + " #" + oldObj.getId());
            }
            return true;
        }

        if (Character.toUpperCase(newObj.getAbbreviation()) ==
            Character.toUpperCase(oldObj.getAbbreviation()))
        {
            if (verbose) {
                final String newSrc = (newMaster ? "Master" : "Local");
                final String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " " + getDescription(newObj) +
                                   " has the same abbreviation '" +
                                   newObj.getAbbreviation() + "' as " +
                                   oldSrc + " " + getDescription(oldObj));
            }
            return true;
        }

        // Both ends of each range are inclusive: [100,199] and [199,300] overlap, but [100,199]
        // and [200,299] do not. The two comparisons together catch any intersection, including one
        // range lying inside the other.
        if (newObj.getMinimumId() <= oldObj.getMaximumId() &&
            newObj.getMaximumId() >= oldObj.getMinimumId())
        {
            if (verbose) {
                final String newSrc = (newMaster ? "Master" : "Local");
                final String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " " + getDescription(newObj) +
                                   " range [" + newObj.getMinimumId() + "," +
                                   newObj.getMaximumId() + "] overlaps " +
                                   oldSrc + " " + getDescription(oldObj) +
                                   " range [" + oldObj.getMinimumId() + "," +
                                   oldObj.getMaximumId() + "]");
            }
            return true;
        }

        return false;
    }

    /**
     * Does this table need to be sync'd?
     * @param tblName table name from master DB
     * @return <tt>true</tt> if this table should be handled
     */
    public static boolean needTable(String tblName)
    {
        // Always returns false, whatever tblName is.
        return false;
    }

    /**
     * Synchronize laboratory data from master database to local database.
     *
     * @param masterStmt statement for master database
     * @param localStmt statement for local database
     *
     * @return array of LabSync objects
     *
     * @throws DOMProdTestException if there is a problem
     * @throws SQLException if there is a problem
     */
    public static LabSync[] sync(Statement masterStmt, Statement localStmt)
        throws DOMProdTestException, SQLException
    {
        // With every flag off, this runs quietly, makes real changes, and syncs in both
        // directions.
        return sync(masterStmt, localStmt, false, false, false, false);
    }

    /**
     * Synchronize laboratory data from master database to local database.
     *
     * @param masterStmt statement for master database
     * @param localStmt statement for local database
     * @param verbose if <tt>true</tt>, explain what is being done
     *
     * @return array of LabSync objects
     *
     * @throws DOMProdTestException if there is a problem
     * @throws SQLException if there is a problem
     */
    public static LabSync[] sync(Statement masterStmt, Statement localStmt,
                                 boolean verbose)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, verbose, false, false, false);
    }

    /**
     * Synchronize laboratory data from master database to local database.
     *
     * @param masterStmt statement for master database
     * @param localStmt statement for local database
     * @param verbose if <tt>true</tt>, explain what is being done
     * @param extraVerbose if <tt>true</tt>, print all items being sync'd
     * @param testOnly if true, this is only a test (no permanent changes made)
     * @param masterOnly When true, only copy master data to local database
     *
     * @return array of LabSync objects
     *
     * @throws DOMProdTestException if there is a problem
     * @throws SQLException if there is a problem
     */
    public static LabSync[] sync(Statement masterStmt, Statement localStmt,
                                 boolean verbose, boolean extraVerbose,
                                 boolean testOnly, boolean masterOnly)
        throws DOMProdTestException, SQLException
    {
        // Each list is checked, and sorted in place, before any matching. Only rows left good take
        // part after that.
        Laboratory[] masterList = Laboratory.list(masterStmt);
        boolean[] masterGood = checkList(masterList, true, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        Laboratory[] localList = Laboratory.list(localStmt);
        boolean[] localGood = checkList(localList, false, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        ArrayList list = new ArrayList();
        int numSynced = 0, numCopied = 0;

        boolean[] foundLocal = new boolean[localList.length];

        // First pass: pair each good master row with a good local row of the same name, or copy it
        // into the local database.
        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            final String masterName = masterList[i].getName();

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                // if local version of lab exists, sync it to master
                if (equalsIgnoreCase(masterName, localList[j].getName())) {
                    LabSync syncObj =
                        new LabSync(masterList[i], localList[j]);

                    // With masterOnly set, the local row is not brought in line with master, but
                    // the pair is still returned and counted as synced.
                    if (!masterOnly) {
                        syncObj.update(localStmt, localList, verbose, testOnly);
                    }

                    numSynced++;
                    list.add(syncObj);

                    // The first good local row with the name wins. Marking it stops the second
                    // pass from copying it back to master.
                    foundLocal[j] = true;
                    found = true;
                    break;
                }
            }

            // if master lab needs to be copied to local DB, do so
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          verbose))
            {
                // Reached only when no good local row shares the name and the master row conflicts
                // with none by name, abbreviation or ID range. A conflicting master row is left
                // out of the result.
                LabSync copyObj = copy(localStmt, masterList[i], false,
                                       verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // Second pass: good local rows that no master row claimed are copied to master unless they
        // conflict with a good master row. masterOnly is not checked here. The checks use the
        // lists read at the start, so rows copied in the first pass are not compared.
        for (int i = 0; i < foundLocal.length; i++) {
            // if local lab needs to be copied to master DB, do so
            if (localGood[i] && !foundLocal[i] &&
                checkCopy(masterList, masterGood, true, localList[i], false,
                          verbose))
            {
                LabSync copyObj = copy(masterStmt, localList[i], true,
                                       verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        LabSync[] array = new LabSync[list.size()];
        list.toArray(array);

        // This summary is printed even when verbose is false. numSynced counts matched pairs
        // whether or not an update ran.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");
        return array;
    }

    /**
     * Update local laboratory information to match master.
     *
     * @param lStmt local SQL statement
     * @param list existing local data
     * @param verbose if <tt>true</tt>, print verbose info to stderr
     * @param testOnly if <tt>true</tt>, only print SQL update command
     *
     * @throws DOMProdTestException if the update cannot be performed
     * @throws SQLException if there is a problem
     */
    private void update(Statement lStmt, Laboratory[] list, boolean verbose,
                        boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        // Only the abbreviation and ID range are carried over; the name already matches and is not
        // rewritten. This abbreviation test is case-sensitive, so a difference in case alone
        // triggers an update.
        if (local.getAbbreviation() != master.getAbbreviation() ||
            local.getMinimumId() != master.getMinimumId() ||
            local.getMaximumId() != master.getMaximumId())
        {
            boolean isGood = true;

            // The master values are checked against every other local row, including rows that
            // checkList rejected. The row being updated is skipped by ID, so its own old values
            // never block it.
            for (int i = 0; i < list.length; i++) {
                if (local.getId() == list[i].getId()) {
                    continue;
                }

                if (Character.toUpperCase(master.getAbbreviation()) ==
                    Character.toUpperCase(list[i].getAbbreviation()))
                {
                    if (verbose) {
                        System.err.println("Cannot update local " +
                                           getDescription(local) +
                                           ": Master abbreviation \"" +
                                           master.getAbbreviation() +
                                           "\" matches local " +
                                           getDescription(list[i]));
                    }
                    isGood = false;
                    break;
                } else if (master.getMinimumId() <= list[i].getMaximumId() &&
                           master.getMaximumId() >= list[i].getMinimumId())
                {
                    if (verbose) {
                        System.err.println("Cannot update local " +
                                           getDescription(local) +
                                           ": Master ID range [" +
                                           master.getMinimumId() + "," +
                                           master.getMaximumId() +
                                           "] overlaps local " +
                                           getDescription(list[i]) + " range [" +
                                           list[i].getMinimumId() + "," +
                                           list[i].getMaximumId() + "]");
                    }
                    isGood = false;
                    break;
                }
            }

            // A conflict leaves the local row unchanged and throws no exception; the reason is
            // shown only when verbose is set.
            if (isGood) {
                local.update(lStmt, master.getAbbreviation(),
                             master.getMinimumId(), master.getMaximumId(),
                             testOnly);
                if (verbose) {
                    System.err.println("Updated local " +
                                       getDescription(local));
                }
            }
        }
    }

    /**
     * Return a debugging string
     * @return representation
     */
    public String toString()
    {
        return "LabSync[master=" + master + ",local=" + local + "]";
    }
}
