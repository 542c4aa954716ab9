package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Generic class to manage the synchronization of Parameters objects
 * between the master and local databases.
 */
public final class ParamsSync
    extends GenericSync
{
    /** Name of database table managed by this class. */
    private static final String TABLE_NAME = "Parameters";

    /** Master database object. */
    private Parameters master;
    /** Local database object. */
    private Parameters local;

    /**
     * Constructor.
     *
     * @param master master database object
     * @param local local database object
     */
    private ParamsSync(Parameters master, Parameters local)
    {
        this.master = master;
        this.local = local;
    }

    /**
     * Would copying this object duplicate an object already in the database?
     *
     * @param list array of existing database objects for this column
     * @param isGood array of booleans indicating which objects should
     *               be checked against this object
     * @param listMaster true if <tt>list</tt> contains data from master database
     * @param obj object to be tested
     * @param objMaster true if <tt>obj</tt> comes from master database
     * @param verbose if <tt>true</tt>, print messages about duplicates
     *
     * @return <tt>true</tt> if the new object can safely be copied.
     */
    private static boolean checkCopy(Parameters[] list, boolean[] isGood,
                                     boolean listMaster, Parameters obj,
                                     boolean objMaster, boolean verbose)
    {
        // Returns false on the first good row that overlaps obj. Rows already flagged as
        // duplicates are ignored, and an empty list always allows the copy.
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
     * Choose the "good" (i.e. distinct) objects from the list.
     *
     * @param list list of objects
     * @param isMaster true if the list comes from the master database
     * @param verbose if <tt>true</tt>, print a message if duplicate
     *                rows appear in the list
     *
     * @return array of booleans indicating which elements of <tt>list</tt>
     *         are good
     */
    private static boolean[] checkList(Parameters[] list, boolean isMaster,
                                       boolean verbose)
    {
        // Every row starts out good. Only a later row that compares equal to an earlier good row
        // is cleared.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        ParamsSyncCmp dataCmp = new ParamsSyncCmp(isMaster);
        // Sorts the caller's array in place, so isGood follows the sorted order. sync goes on
        // using this same array, which keeps its indexes aligned with isGood.
        Arrays.sort(list, dataCmp);
        for (int i = 0; i < list.length; i++) {
            // A row already marked as a duplicate is skipped, so in sorted order only the first
            // row of each equal group is kept and reported against.
            if (!isGood[i]) {
                continue;
            }

            for (int j = i + 1; j < list.length; j++) {
                // Equal here means section, short value and value all match ignoring case. This is
                // stricter than isOverlap, which needs only section plus one of the two values.
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " parameter \"" +
                                           list[j].getSection() + "\"/\"" +
                                           list[j].getValueShort() + "\"/\"" +
                                           list[j].getValue() + "\" overlaps " +
                                           srcStr + " \"" +
                                           list[i].getSection() + "\"/\"" +
                                           list[i].getValueShort() + "\"/\"" +
                                           list[i].getValue() + "\"");
                    }

                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy an object from one database to the other.
     *
     * @param stmt JDBC statement
     * @param oldObj object to be copied
     * @param isMasterStmt true if <tt>stmt</tt> applies to the master database
     * @param verbose if <tt>true</tt>, print a message about the added row
     * @param testOnly <tt>true</tt> if SQL insert statements should be rolled back
     *
     * @return the ParamsSync object representing the new object
     */
    private static ParamsSync copy(Statement stmt, Parameters oldObj,
                                   boolean isMasterStmt, boolean verbose,
                                   boolean testOnly)
        throws SQLException
    {
        Parameters newObj = oldObj.copy(stmt, testOnly);
        if (verbose) {
            String stmtStr = (isMasterStmt ? "master" : "local");

            System.err.println("Added " + getDescription(newObj) + " to " +
                               stmtStr + " database");
        }

        ParamsSync syncObj;
        // The pair always holds the master-side row first, whichever direction the copy went.
        if (isMasterStmt) {
            syncObj = new ParamsSync(newObj, oldObj);
        } else {
            syncObj = new ParamsSync(oldObj, newObj);
        }

        return syncObj;
    }

    /**
     * Get description of ParamsSync object
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(master);
    }

    /**
     * Get description of Parameters object
     *
     * @param obj this object
     *
     * @return description
     */
    static String getDescription(Parameters obj)
    {
        return "Parameters \"" + obj.getSection() + "\"/\"" +
            obj.getValueShort() + "\"";
    }

    /**
     * Get local database object.
     *
     * @return Parameters object
     */
    public Parameters getLocal()
    {
        return local;
    }

    /**
     * Get local ID number.
     *
     * @return local ID number
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master database object.
     *
     * @return Parameters object
     */
    public Parameters getMaster()
    {
        return master;
    }

    /**
     * Get master ID number.
     *
     * @return master ID number
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Does this new object overlap the old object?
     *
     * @param newObj new object
     * @param newMaster true if <tt>newObj</tt> comes from the master database
     * @param oldObj old object
     * @param oldMaster true if <tt>oldObj</tt> comes from the master database
     * @param verbose if <tt>true</tt>, print a message if the objects overlap
     *
     * @return <tt>true</tt> if the objects have the same section and
     *         the same short value or value
     */
    private static boolean isOverlap(Parameters newObj, boolean newMaster,
                                     Parameters oldObj, boolean oldMaster,
                                     boolean verbose)
    {
        // Rows overlap when sections match and either the short value or the value matches, all
        // ignoring case. For example, "A"/"x"/"1" overlaps "a"/"y"/"1" because the values match.
        if (!equalsIgnoreCase(oldObj.getSection(), newObj.getSection()) ||
            (!equalsIgnoreCase(oldObj.getValueShort(), newObj.getValueShort()) &&
             !equalsIgnoreCase(oldObj.getValue(), newObj.getValue())))
        {
            return false;
        }

        if (verbose) {
            String newSrc = newMaster ? "Master" : "Local";
            String oldSrc = oldMaster ? "master" : "local";

            System.err.println(newSrc + " parameter \"" +
                               newObj.getSection() + "\"/\"" +
                               newObj.getValueShort() + "\"/\"" +
                               newObj.getValue() + "\" overlaps " +
                               oldSrc + " \"" +
                               oldObj.getSection() + "\"/\"" +
                               oldObj.getValueShort() + "\"/\"" +
                               oldObj.getValue() + "\"");
        }

        return true;
    }

    /**
     * Does the specified table need to be synced?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if all ID numbers in the table need
     *         to be synced
     */
    public static boolean needTable(String tblName)
    {
        // No other table has to sync all of its ID numbers because of Parameters.
        return false;
    }

    /**
     * Synchronize parameters between the master and local databases.
     *
     * @param masterStmt JDBC statement at the master database
     * @param localStmt JDBC statement at the local database
     *
     * @return list of synchronization objects
     *
     * @exception DOMProdTestException if there is a problem with the data
     * @exception SQLException if there is a problem with the database
     */
    public static ParamsSync[] sync(Statement masterStmt, Statement localStmt)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, false, false, false, false);
    }

    /**
     * Synchronize parameters between the master and local databases.
     *
     * @param masterStmt JDBC statement at the master database
     * @param localStmt JDBC statement at the local database
     * @param verbose if <tt>true</tt>, print messages about duplicate,
     *                added and updated rows
     *
     * @return list of synchronization objects
     *
     * @exception DOMProdTestException if there is a problem with the data
     * @exception SQLException if there is a problem with the database
     */
    public static ParamsSync[] sync(Statement masterStmt, Statement localStmt,
                                    boolean verbose)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, verbose, false, false, false);
    }

    /**
     * Synchronize objects between the master and local databases.
     *
     * @param masterStmt JDBC statement at the master database
     * @param localStmt JDBC statement at the local database
     * @param verbose if <tt>true</tt>, print messages about duplicate,
     *                added and updated rows
     * @param extraVerbose if true, describe the master and local lists
     * @param testOnly <tt>true</tt> if SQL insert/update statements should be rolled back
     * @param masterOnly <tt>true</tt> if we should not copy masterless rows to
     *                   the local database and should not update local values
     *
     * @return list of synchronization objects
     *
     * @exception DOMProdTestException if there is a problem with the data
     * @exception SQLException if there is a problem with the database
     */
    public static ParamsSync[] sync(Statement masterStmt, Statement localStmt,
                                    boolean verbose, boolean extraVerbose,
                                    boolean testOnly, boolean masterOnly)
        throws DOMProdTestException, SQLException
    {
        // Each list is read, sorted and de-duplicated before the passes below use its good flags.
        Parameters[] masterList = Parameters.list(masterStmt);
        boolean[] masterGood = checkList(masterList, true, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        Parameters[] localList = Parameters.list(localStmt);
        boolean[] localGood = checkList(localList, false, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows paired with a master row, so the second pass copies only unpaired local
        // rows to master.
        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            String masterSection = masterList[i].getSection();
            String masterValueShort = masterList[i].getValueShort();
            String masterValue = masterList[i].getValue();

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                // Uses the same match rule as isOverlap. The first good local row that matches is
                // paired, and the break keeps each master row to one pair.
                if (equalsIgnoreCase(masterSection, localList[j].getSection()) &&
                    (equalsIgnoreCase(masterValueShort, localList[j].getValueShort()) ||
                     equalsIgnoreCase(masterValue, localList[j].getValue())))
                {
                    ParamsSync syncObj;

                    syncObj = new ParamsSync(masterList[i], localList[j]);
                    // With masterOnly the pair is still recorded and counted, but the local row is
                    // left unchanged.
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

            // A master row is copied to local only when it is unpaired, masterOnly is off, and no
            // good local row overlaps it.
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          verbose))
            {
                ParamsSync copyObj = copy(localStmt, masterList[i],
                                          false, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // masterOnly does not gate this pass, so unpaired local rows are still copied to master
        // when they overlap no good master row.
        for (int i = 0; i < foundLocal.length; i++) {
            if (localGood[i] && !foundLocal[i] &&
                checkCopy(masterList, masterGood, true, localList[i], false,
                          verbose))
            {
                ParamsSync copyObj = copy(masterStmt, localList[i],
                                          true, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        ParamsSync[] array = new ParamsSync[list.size()];
        list.toArray(array);

        // The summary line is printed even when verbose is off.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Update local row if it differs from the master data.
     *
     * @param lStmt local JDBC statement
     * @param list list of local objects
     * @param verbose if <tt>true</tt>, print a message about the updated row
     * @param testOnly <tt>true</tt> if SQL update statements should be rolled back
     *
     * @exception DOMProdTestException if there is a problem with the data
     * @exception SQLException if there is a problem with the database
     */
    private void update(Statement lStmt, Parameters[] list, boolean verbose,
                        boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        // A local row whose fields differ only in case is not rewritten. When any field differs,
        // tag, short value and value are all taken from master.
        if (!equalsIgnoreCase(local.getTag(), master.getTag()) ||
            !equalsIgnoreCase(local.getValueShort(), master.getValueShort()) ||
            !equalsIgnoreCase(local.getValue(), master.getValue()))
        {
            local.update(lStmt, master.getTag(), master.getValueShort(),
                         master.getValue(), testOnly);
            if (verbose) {
                System.err.println("Updated local " + getDescription(local));
            }
        }
    }

    /**
     * Print a description of this synchronization object.
     *
     * @return String describing this object
     */
    public String toString()
    {
        return "ParamsSync[master=" + master + ",local=" + local + "]";
    }
}
