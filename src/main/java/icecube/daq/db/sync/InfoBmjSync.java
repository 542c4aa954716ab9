package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.BenchMachineJig;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pairs a master InfoBmj row with its local match, plus the Info and BenchMachineJig pairs both
 * rows resolve to.
 */
public final class InfoBmjSync
    extends GenericSync
{
    private static final String TABLE_NAME = "InfoBmj";

    private InfoBmj master;
    private InfoBmj local;
    private InfoSync info;
    private BMJSync bmj;

    private InfoBmjSync(InfoBmj master, InfoBmj local, InfoSync info,
                        BMJSync bmj)
    {
        this.master = master;
        this.local = local;
        this.info = info;
        this.bmj = bmj;
    }

    /**
     * Check master/local InfoBmj list for duplicate entries.
     */
    private static boolean checkCopy(InfoBmj[] list, boolean[] isGood,
                                     boolean listMaster, InfoBmj obj,
                                     boolean objMaster,
                                     InfoSync info, BMJSync bmj,
                                     boolean verbose)
    {
        // Stops at the first overlap. Entries already flagged bad are never compared, so a bad
        // duplicate does not block a copy.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            if (isOverlap(list[i], listMaster, obj, objMaster, info, bmj,
                          verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Verify that every InfoBmj object is for a unique Info/BenchMachineJig.
     *
     * @return array of flags, <tt>true</tt> for each entry which looks good
     */
    private static boolean[] checkList(InfoBmj[] list, boolean isMaster,
                                       InfoSync[] infoList,
                                       BMJSync[] bmjList, boolean verbose)
    {
        // assume all entries are good
        final boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // The pair lists are sorted by this side's IDs before lookups, so each lookup matches the
        // database being checked.
        final SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(infoList);
        syncCmp.sort(bmjList);

        final InfoBmjSyncCmp dataCmp = new InfoBmjSyncCmp(isMaster);
        // Sorts the caller's array in place. The returned flags follow this sorted order, so
        // sync() can index the same array with them.
        Arrays.sort(list, dataCmp);

        InfoSync infoSync = null;
        BMJSync bmjSync = null;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // The previous match is passed back in on each pass.
            infoSync = (InfoSync )findSyncObject(infoList, syncCmp, infoSync,
                                                 list[i].getInfoId(),
                                                 isMaster);
            if (infoSync == null) {
                System.err.println("Couldn't find " + (isMaster ? "master" : "local") +
                                   " info ID#" + list[i].getInfoId() + " for " +
                                   getDescription(list[i], null, null));
                isGood[i] = false;
                continue;
            }

            bmjSync = (BMJSync )findSyncObject(bmjList, syncCmp, bmjSync,
                                               list[i].getBenchMachineJigId(),
                                               isMaster);
            if (bmjSync == null) {
                System.err.println("Couldn't find " + (isMaster ? "master" : "local") +
                                   " bmj ID#" + list[i].getBenchMachineJigId() +
                                   " for " + getDescription(list[i], infoSync, null));
                isGood[i] = false;
                continue;
            }

            // Only entries whose Info and BMJ were both found reach here. Every later exact
            // duplicate is flagged bad, so the first one in sorted order is the one kept.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        final String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " bench/machine/jig used for" +
                                           " this production step " + list[j] +
                                           " overlaps " + srcStr + " " + list[i]);
                    }
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy object to other database.
     */
    private static InfoBmjSync copy(Statement stmt, InfoBmj oldObj,
                                    InfoSync infoSync, BMJSync bmjSync,
                                    boolean isMasterStmt, boolean verbose,
                                    boolean testOnly)
        throws SQLException
    {
        // isMasterStmt picks the side of each pair that supplies the target IDs.
        final Info info = (isMasterStmt ? infoSync.getMaster()
                           : infoSync.getLocal());
        final BenchMachineJig bmj = (isMasterStmt ? bmjSync.getMaster()
                                     : bmjSync.getLocal());

        // With testOnly no row is written, but the returned pair still counts as a copy.
        InfoBmj newObj = oldObj.copy(stmt, info, bmj, testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj, infoSync,
                                                         bmjSync) + " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database");
        }

        InfoBmjSync syncObj;
        // The new row goes on the target side of the pair and the source row on the other, so
        // master always holds the master-database row.
        if (isMasterStmt) {
            syncObj = new InfoBmjSync(newObj, oldObj, infoSync, bmjSync);
        } else {
            syncObj = new InfoBmjSync(oldObj, newObj, infoSync, bmjSync);
        }

        return syncObj;
    }

    /**
     * Get a description of the InfoBmj object for use in error messages.
     */
    String getDescription()
    {
        return getDescription(master, info, bmj);
    }

    /**
     * Get a description of the InfoBmj object for use in error messages.
     */
    static String getDescription(InfoBmj obj, InfoSync info, BMJSync bmj)
    {
        return obj.toString() + " " + info + " " + bmj;
    }

    /**
     * Get local database data.
     */
    public InfoBmj getLocal()
    {
        return local;
    }

    /**
     * Get local database ID.
     */
    public int getLocalId()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get master database data.
     */
    public InfoBmj getMaster()
    {
        return master;
    }

    /**
     * Get master database ID.
     */
    public int getMasterId()
    {
        throw new Error("Unimplemented");
    }

    private static boolean isOverlap(InfoBmj newObj, boolean newMaster,
                                     InfoBmj oldObj, boolean oldMaster,
                                     InfoSync oldInfo, BMJSync oldBmj,
                                     boolean verbose)
    {
        // An overlap needs both rows' Info IDs and BMJ IDs to pass equalsId against the same
        // pairs, each checked with its own side's flag. A partial match is not an overlap.
        if (equalsId(oldObj.getInfoId(), oldInfo, oldMaster) &&
            equalsId(newObj.getInfoId(), oldInfo, newMaster) &&
            equalsId(oldObj.getBenchMachineJigId(), oldBmj, oldMaster) &&
            equalsId(newObj.getBenchMachineJigId(), oldBmj, newMaster))
        {
            if (verbose) {
                final String newSrc = (newMaster ? "Master" : "Local");
                final String oldSrc = (oldMaster ? "master" : "local");
                System.err.println(newSrc + " bench/machine/jig used for" +
                                   " this production step " + newObj +
                                   " overlaps " + oldSrc + " " + oldObj);
            }
            return true;
        }

        return false;
    }

    /**
     * Determine whether this class depends on the specified table.
     *
     * @return <tt>true</tt> if the table is needed by this class
     */
    public static boolean needTable(String tblName)
    {
        // These are the tables whose pair lists sync() needs as input.
        return (tblName.equals("Info") ||
                tblName.equals("BenchMachineJig"));
    }

    /**
     * Synchronize contents of the master and local databases.
     * Errors and problems are printed to stderr.
     *
     * @param masterStmt JDBC <tt>Statement</tt> object for master database
     * @param localStmt JDBC <tt>Statement</tt> object for local database
     * @param infoList master/local object pairs for Info objects
     * @param bmjList master/local object pairs for BenchMachineJig objects
     *
     * @return array of master/local object pairs
     *
     * @throws SQLException if there is a problem synchronizing the databases
     */
    public static InfoBmjSync[] sync(Statement masterStmt, Statement localStmt,
                                     InfoSync[] infoList,
                                     BMJSync[] bmjList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, infoList, bmjList, false, false,
                    false, false);
    }

    /**
     * Synchronize contents of the master and local databases.
     *
     * @param masterStmt JDBC <tt>Statement</tt> object for master database
     * @param localStmt JDBC <tt>Statement</tt> object for local database
     * @param infoList master/local object pairs for Info objects
     * @param bmjList master/local object pairs for BenchMachineJig objects
     * @param verbose if <tt>true</tt>, print list of changes made to databases
     *
     * @return array of master/local object pairs
     *
     * @throws SQLException if there is a problem synchronizing the databases
     */
    public static InfoBmjSync[] sync(Statement masterStmt, Statement localStmt,
                                     InfoSync[] infoList,
                                     BMJSync[] bmjList,
                                     boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, infoList, bmjList, verbose, false,
                    false, false);
    }

    /**
     * Synchronize contents of the master and local databases.
     *
     * @param masterStmt JDBC <tt>Statement</tt> object for master database
     * @param localStmt JDBC <tt>Statement</tt> object for local database
     * @param infoList master/local object pairs for Info objects
     * @param bmjList master/local object pairs for BenchMachineJig objects
     * @param verbose if <tt>true</tt>, print list of changes made to databases
     * @param extraVerbose if <tt>true</tt>, print extra information
     * @param testOnly if <tt>true</tt>, don't update the database
     * @param masterOnly if <tt>true</tt>, don't update local database
     *
     * @return array of master/local object pairs
     *
     * @throws SQLException if there is a problem synchronizing the databases
     */
    public static InfoBmjSync[] sync(Statement masterStmt, Statement localStmt,
                                     InfoSync[] infoList,
                                     BMJSync[] bmjList,
                                     boolean verbose, boolean extraVerbose,
                                     boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // Fails before either table is read, so nothing is written when a pair list is missing.
        if (infoList == null) {
            throw new SQLException("Info list is null");
        } else if (bmjList == null) {
            throw new SQLException("BenchMachineJig list is null");
        }

        // checkList sorts masterList in place, and masterGood is indexed in that sorted order.
        final InfoBmj[] masterList = InfoBmj.list(masterStmt);
        final boolean[] masterGood =
            checkList(masterList, true, infoList, bmjList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length,
                             masterGood);
        }
        final InfoBmj[] localList = InfoBmj.list(localStmt);
        final boolean[] localGood =
            checkList(localList, false, infoList, bmjList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length,
                             localGood);
        }

        // Lookups in the master pass use master IDs. The lists are re-sorted here because the
        // local checkList left them in local order.
        final SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(infoList);
        syncCmp.sort(bmjList);

        InfoSync infoSync = null;
        BMJSync bmjSync = null;

        final ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired with a master row, so the second pass skips them instead
        // of copying them back.
        final boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                // skip this one
                continue;
            }

            infoSync = (InfoSync )findSyncObject(infoList, syncCmp, infoSync,
                                                 masterList[i].getInfoId(),
                                                 true);
            if (infoSync == null) {
                System.err.println("Couldn't find master info ID#" +
                                   masterList[i].getInfoId() + " for " +
                                   getDescription(masterList[i], null, null));
                // The entry is marked bad so later checkCopy calls in the local pass ignore it.
                masterGood[i] = false;
                continue;
            }

            bmjSync =
                (BMJSync )findSyncObject(bmjList, syncCmp, bmjSync,
                                         masterList[i].getBenchMachineJigId(),
                                         true);
            if (bmjSync == null) {
                System.err.println("Couldn't find master bmj ID#" +
                                   masterList[i].getBenchMachineJigId() +
                                   " for " +
                                   getDescription(masterList[i], infoSync, null));
                masterGood[i] = false;
                continue;
            }

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                // A local row matches when its IDs equal the local IDs of the pairs the master row
                // resolved to.
                if (localGood[j] &&
                    infoSync.getLocalId() == localList[j].getInfoId() &&
                    bmjSync.getLocalId() ==
                    localList[j].getBenchMachineJigId())
                {
                    // found corresponding local database entry

                    final InfoBmjSync syncObj =
                        new InfoBmjSync(masterList[i], localList[j],
                                        infoSync, bmjSync);
                    if (!masterOnly) {
                        // masterOnly skips the local update, but the pair is still counted as
                        // synced and returned.
                        syncObj.update(localStmt, localList, verbose,
                                       testOnly);
                    }
                    numSynced++;

                    list.add(syncObj);

                    foundLocal[j] = true;
                    found = true;
                    break;
                }
            }

            // A master row is copied only if no good local row overlaps it. masterOnly blocks this
            // direction only.
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          infoSync, bmjSync, verbose))
            {
                // copy master database entry to local database
                InfoBmjSync copyObj = copy(localStmt, masterList[i], infoSync,
                                           bmjSync, false, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        // From here, lookups match local IDs.
        syncCmp.setMaster(false);
        syncCmp.sort(infoList);
        syncCmp.sort(bmjList);

        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                // ignore this entry
                continue;
            }

            infoSync = (InfoSync )findSyncObject(infoList, syncCmp, infoSync,
                                                 localList[i].getInfoId(),
                                                 false);
            // Unlike the master pass, a failed lookup here leaves localGood unchanged.
            if (infoSync == null) {
                System.err.println("Couldn't find local info ID#" +
                                   localList[i].getInfoId() + " for " +
                                   getDescription(localList[i], null, null));
                continue;
            }

            bmjSync =
                (BMJSync )findSyncObject(bmjList, syncCmp, bmjSync,
                                         localList[i].getBenchMachineJigId(),
                                         false);
            if (bmjSync == null) {
                System.err.println("Couldn't find local bmj ID#" +
                                   localList[i].getBenchMachineJigId() +
                                   " for " +
                                   getDescription(localList[i], infoSync, null));
                continue;
            }

            // masterOnly does not apply here: an unmatched local row is still copied to master
            // unless a good master row overlaps it.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          infoSync, bmjSync, verbose))
            {
                // copy local database entry to master database
                final InfoBmjSync copyObj =
                    copy(masterStmt, localList[i], infoSync, bmjSync, true,
                         verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        final InfoBmjSync[] array = new InfoBmjSync[list.size()];
        list.toArray(array);

        System.err.println("-- InfoBmj: Synced " + numSynced + " rows, copied " +
                           numCopied + " rows");
        return array;
    }

    /**
     * Synchronize contents of the master and local databases.
     * Errors and problems are printed to stderr.
     *
     * @param masterStmt JDBC <tt>Statement</tt> object for master database
     * @param localStmt JDBC <tt>Statement</tt> object for local database
     * @param tblMgr table manager
     * @param verbose if <tt>true</tt>, print list of changes made to databases
     * @param extraVerbose if <tt>true</tt>, print extra information
     * @param testOnly if <tt>true</tt>, don't update the database
     * @param masterOnly if <tt>true</tt>, don't update local database
     *
     * @return array of master/local object pairs
     *
     * @throws SQLException if there is a problem synchronizing the databases
     */
    public static InfoBmjSync[] sync(Statement masterStmt, Statement localStmt,
                                     TableManager tblMgr, boolean verbose,
                                     boolean extraVerbose, boolean testOnly,
                                     boolean masterOnly)
        throws SQLException
    {
        // A table with no data gives null here, which the null checks in the main sync() turn into
        // an SQLException.
        return sync(masterStmt, localStmt,
                    (InfoSync[])tblMgr.getData("Info"),
                    (BMJSync[])tblMgr.getData("BenchMachineJig"),
                    verbose, extraVerbose, testOnly, masterOnly);
    }

    /**
     * Update local InfoBmj database entry.
     *
     * @throws SQLException if there is a problem updating the local row
     */
    private void update(Statement lStmt, InfoBmj[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // nothing to update
    }

    /**
     * Return a string description of this InfoBmjSync object.
     *
     * @return description of this object
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("InfoBmjSync[master=");
        buf.append(master);
        buf.append(",local=");
        buf.append(local);
        buf.append(",info=");
        buf.append(info);
        buf.append(",bmj=");
        buf.append(bmj);
        buf.append("]");

        return buf.toString();
    }
}
