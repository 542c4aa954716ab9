package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Synchronization record for production information type.
 */
public final class InfoTypeSync
    extends GenericSync
{
    /** production information type table name. */
    private static final String TABLE_NAME = "InfoType";

    /** master production information type. */
    private InfoType master;
    /** local production information type. */
    private InfoType local;

    /**
     * Create a production information type sync record.
     *
     * @param master master production information type
     * @param local local production information type
     */
    private InfoTypeSync(InfoType master, InfoType local)
    {
        this.master = master;
        this.local = local;
    }

    /**
     * Does the production information type (<i>obj</i>) from table <tt>objIsMaster</tt>
     * cause any problems when being copied to table <tt>altIsMaster</tt>.
     *
     * @param list list of alternate production information types
     * @param isGood <tt>list</tt> element is synced/copied
     * @param altIsMaster are this list's objects from the master data
     * @param obj production information type being copied
     * @param objIsMaster is the copied object from the master data
     * @param verbose if <tt>true</tt>, print potential problems
     *
     * @return <tt>true</tt> if the copy is OK
     */
    private static boolean checkCopy(InfoType[] list,
                                     boolean[] isGood,
                                     boolean altIsMaster,
                                     InfoType obj,
                                     boolean objIsMaster,
                                     boolean verbose)
    {
        // Rows flagged bad in isGood are skipped. The first overlap with a remaining row rejects
        // the copy, so one collision is enough to refuse.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // The row already in the other table is passed as the new object and the row being
            // copied as the old one.
            if (isOverlap(list[i], altIsMaster, obj, objIsMaster, verbose)) {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check production information types to see if any problems will occur if
     * they are copied to the other production information type table
     *
     * @param list list of production information types
     * @param isMaster if <tt>true</tt>, production information types come frm
     *                 the master table
     * @param verbose if <tt>true</tt>, print potential problems
     *
     * @return list of elements which can be copied safely
     */
    private static boolean[] checkList(InfoType[] list, boolean isMaster,
                                       boolean verbose)
    {
        // Every row starts out good. Only later duplicates of a key name are cleared below, so the
        // first row of each group survives.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        InfoTypeSyncCmp dataCmp = new InfoTypeSyncCmp(isMaster);
        // Sorts the caller's array in place. The returned flags are indexed by this sorted order,
        // so callers must read the array only after this call.
        Arrays.sort(list, dataCmp);

        // Rows whose key names match ignoring case are duplicates. For example, sorted keys "a",
        // "A", "b" give flags true, false, true.
        for (int i = 0; i < list.length; i++) {
            // A row already flagged as a duplicate does not flag others, so each duplicate is
            // reported once.
            if (!isGood[i]) {
                continue;
            }

            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " production information type #" +
                                           list[j].getId() +
                                           " overlaps " +
                                           srcStr + " #" +
                                           list[i].getId());
                    }
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy a production information type from one table to the other.
     *
     * @param stmt JDBC statement on the table accepting the new production
     *             information type
     * @param oldObj production information type being copied
     * @param isMasterStmt if true, insert the old production information type
     *                     into the master table
     * @param verbose if <tt>true</tt>, print potential problems
     * @param testOnly if <tt>true</tt>, print the SQL queries,
     *                 but do not perform any updates
     *
     * @return new sync object
     */
    private static InfoTypeSync copy(Statement stmt, InfoType oldObj,
                                     boolean isMasterStmt, boolean verbose,
                                     boolean testOnly)
        throws SQLException
    {
        InfoType newObj = oldObj.copy(stmt, testOnly);

        if (verbose) {
            String sourceStr;
            // The id suffix is shown only when the copied row received a different id in the
            // target table.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }

            System.err.println("Added " + getDescription(newObj) + " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        // A sync record always holds the master row first. When the copy went into the master
        // table, the new row is the master side.
        InfoTypeSync syncObj;
        if (isMasterStmt) {
            syncObj = new InfoTypeSync(newObj, oldObj);
        } else {
            syncObj = new InfoTypeSync(oldObj, newObj);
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
        // The description always comes from the master side.
        return getDescription(master);
    }

    /**
     * Get a description of this object.
     *
     * @param obj description object
     *
     * @return description
     */
    static String getDescription(InfoType obj)
    {
        return "info type#" + obj.getId() + " \"" + obj.getName() + "\"";
    }

    /**
     * Get the local production information type.
     *
     * @return production information type
     */
    public InfoType getLocal()
    {
        return local;
    }

    /**
     * Get the ID of the local production information type.
     *
     * @return ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get the master production information type.
     *
     * @return production information type
     */
    public InfoType getMaster()
    {
        return master;
    }

    /**
     * Get the ID of the master production information type.
     *
     * @return ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Get the name of this production information type.
     *
     * @return name
     */
    String getName()
    {
        // The name is taken from the master side, which update() pushes to local.
        return master.getName();
    }

    /**
     * Does the new info type overlap the old info type?
     *
     * @param newObj new info type
     * @param newMaster is new info type from master table
     * @param oldObj old info type
     * @param oldMaster is old info type from master table
     * @param verbose if <tt>true</tt>, print overlapping info types
     *
     * @return <tt>true</tt> if they overlap, else <tt>false</tt>
     */
    private static boolean isOverlap(InfoType newObj, boolean newMaster,
                                     InfoType oldObj, boolean oldMaster,
                                     boolean verbose)
    {
        // Two info types collide when their key names match ignoring case, the same rule sync()
        // uses to pair rows.
        if (equalsIgnoreCase(oldObj.getKeyName(), newObj.getKeyName())) {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " " + getDescription(newObj) +
                                   " has the same keyname (\"" +
                                   newObj.getKeyName() + "\") as " + oldSrc +
                                   " " + getDescription(oldObj));
            }
            return true;
        }

        return false;
    }

    /**
     * Does <tt>tblName</tt> require the InfoTypeSync table?
     *
     * @param tblName table name being updated
     *
     * @return <tt>true</tt> if <tt>tblName</tt> needs the InfoTypeSync table
     */
    public static boolean needTable(String tblName)
    {
        // Returns false for every table name.
        return false;
    }

    /**
     * Synchronize production information types.
     *
     * @param masterStmt JDBC master connection
     * @param localStmt JDBC local connection
     *
     * @return list of production information type sync objects
     */
    public static InfoTypeSync[] sync(Statement masterStmt, Statement localStmt)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, false, false, false, false);
    }

    /**
     * Synchronize production information types.
     *
     * @param masterStmt JDBC master connection
     * @param localStmt JDBC local connection
     * @param verbose if <tt>true</tt>, display changed rows
     *
     * @return list of production information type sync objects
     */
    public static InfoTypeSync[] sync(Statement masterStmt, Statement localStmt,
                                      boolean verbose)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, verbose, false, false, false);
    }

    /**
     * Synchronize production information types.
     *
     * @param masterStmt JDBC master connection
     * @param localStmt JDBC local connection
     * @param verbose if <tt>true</tt>, display problem rows
     * @param extraVerbose if <tt>true</tt>, display other rows
     * @param testOnly if <tt>true</tt>, display SQL queries
     *                 but do not perform any updates
     * @param masterOnly if <tt>true</tt>, do not update local table
     *
     * @return list of production information type sync objects
     */
    public static InfoTypeSync[] sync(Statement masterStmt, Statement localStmt,
                                      boolean verbose, boolean extraVerbose,
                                      boolean testOnly, boolean masterOnly)
        throws DOMProdTestException, SQLException
    {
        // checkList() sorts masterList in place, so masterGood lines up with the sorted list.
        InfoType[] masterList = InfoType.list(masterStmt);
        boolean[] masterGood = checkList(masterList, true, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        InfoType[] localList = InfoType.list(localStmt);
        boolean[] localGood = checkList(localList, false, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired with a master row so the second pass does not copy them
        // to master.
        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            String masterKeyName = masterList[i].getKeyName();

            boolean found = false;

            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                // Rows are paired by key name ignoring case. Duplicate local rows were flagged
                // bad, so at most one good local row can match.
                if (equalsIgnoreCase(masterKeyName,
                                     localList[j].getKeyName()))
                {
                    InfoTypeSync syncObj =
                        new InfoTypeSync(masterList[i], localList[j]);
                    // With masterOnly the pair is still recorded, but the local row keeps its
                    // values.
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

            // An unmatched master row is copied to local unless local must not change or the row
            // collides with a good local row.
            if (masterGood[i] && !found) {
                if (masterOnly ||
                    !checkCopy(localList, localGood, false, masterList[i], true,
                               verbose))
                {
                    // don't copy if the local table must not change or if
                    // this master row overlaps a local row
                    continue;
                }

                InfoTypeSync copyObj =
                    copy(localStmt, masterList[i], false, verbose, testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        // Second pass: good local rows with no master partner go to the master table. masterOnly
        // does not block this pass, because only the master table is written.
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            // only copy unmatched local rows which don't overlap a master row
            if (!checkCopy(masterList, masterGood, true, localList[i], false,
                           verbose))
            {
                continue;
            }

            InfoTypeSync copyObj =
                copy(masterStmt, localList[i], true, verbose, testOnly);
            list.add(copyObj);

            numCopied++;
        }

        InfoTypeSync[] array = new InfoTypeSync[list.size()];
        list.toArray(array);

        // The summary is printed whether or not verbose is set.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Update the local production information type.
     *
     * @param lStmt JDBC local connection
     * @param list list of local production information types
     * @param verbose if <tt>true</tt>, print potential problems
     * @param testOnly if <tt>true</tt>, print the SQL queries,
     *                 but do not perform any updates
     */
    private void update(Statement lStmt, InfoType[] list, boolean verbose,
                        boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        // The local row is rewritten only when the name or type differ ignoring case, or the
        // ordinal number differs. Case-only differences are left alone.
        if (!equalsIgnoreCase(local.getName(), master.getName()) ||
            !equalsIgnoreCase(local.getType(), master.getType()) ||
            local.getOrdinalNumber() != master.getOrdinalNumber())
        {
            // Master values replace local ones. The key name is not written, since it is the
            // pairing key.
            local.update(lStmt, master.getName(), master.getType(),
                         master.getOrdinalNumber(), testOnly);

            if (verbose) {
                System.err.println("Updated local " + getDescription(local));
            }
        }
    }

    /**
     * Convert synchronization record to string
     *
     * @return string
     */
    public String toString()
    {
        return "InfoTypeSync[master=" + master + ",local=" + local + "]";
    }
}
