/*
 * Reconciles InfoComment rows between a master and a local database, tying each comment to its
 * parent Info row through InfoSync mappings. The full sync method lists both tables and runs
 * checkList on each list to drop rows with no Info mapping or that repeat an earlier row. It then
 * pairs each good master row with a good local row under the same mapped Info ID and a
 * caseless-equal comment. Unpaired rows are copied to the other side through copy unless checkCopy
 * finds an overlapping row already there. Each pair or copy becomes an InfoCommentSync holding the
 * master row, the local row and their InfoSync.
 */
package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Manage InfoComment synchronization.
 */
public final class InfoCommentSync
    extends GenericSync
{
    private static final String TABLE_NAME = "InfoComment";

    /**
     * Row as held in the master database; after a copy into master this is the newly inserted row.
     */
    private InfoComment master;
    private InfoComment local;
    /**
     * Mapping between the master and local Info rows that own this comment.
     */
    private InfoSync info;

    /**
     * Instances are built only by sync and copy, so master and local always refer to the same
     * comment on each side.
     */
    private InfoCommentSync(InfoComment master, InfoComment local,
                            InfoSync info)
    {
        this.master = master;
        this.local = local;
        this.info = info;
    }

    /**
     * Returns true when obj may be copied. It scans only the entries still marked good and stops
     * at the first one that isOverlap reports as the same comment under the same Info mapping. An
     * empty list yields true.
     */
    private static boolean checkCopy(InfoComment[] list, boolean[] isGood,
                                     boolean listMaster, InfoComment obj,
                                     boolean objMaster, InfoSync info,
                                     boolean verbose)
    {
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (isGood[i] &&
                (isOverlap(list[i], listMaster, obj, objMaster, info, verbose)))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Sorts both infoList and list in place, so the returned flags line up with the caller's
     * now-sorted array. An entry is marked bad when no InfoSync matches its ID looked up as an
     * Info ID, or when it compares equal to an earlier good entry.
     */
    private static boolean[] checkList(InfoComment[] list, boolean isMaster,
                                       InfoSync[] infoList, boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        SyncComparator syncCmp = new SyncComparator(isMaster);
        // Sorting by the side named by isMaster lets findSyncObject search infoList with the same
        // comparator. The previous result is handed back to it on each step.
        syncCmp.sort(infoList);

        InfoCommentSyncCmp dataCmp = new InfoCommentSyncCmp(isMaster);
        Arrays.sort(list, dataCmp);

        InfoSync infoSync = null;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            infoSync =
                (InfoSync)findSyncObject(infoList, syncCmp, infoSync,
                                         list[i].getId(), isMaster);
            if (infoSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " info ID#" + list[i].getId() + " for " +
                                   getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // Each later entry equal to list[i] is dropped. For example, two entries with ID 7 and
            // comments "ok" and "OK" compare as 0, so only the first stays good.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");

                        System.err.println(srcStr +
                                           " production step comment #" +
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
     * Inserts oldObj through stmt, attached to the Info row on the target side: the master Info
     * when isMasterStmt is true, otherwise the local one. The returned pair always puts the row
     * that lives in master into the master slot.
     */
    private static InfoCommentSync copy(Statement stmt, InfoComment oldObj,
                                        InfoSync infoSync,
                                        boolean isMasterStmt, boolean verbose,
                                        boolean testOnly)
        throws SQLException
    {
        Info info;
        if (isMasterStmt) {
            info = infoSync.getMaster();
        } else {
            info = infoSync.getLocal();
        }

        InfoComment newObj = oldObj.copy(stmt, info, testOnly);

        if (verbose) {
            String sourceStr;
            // The "(from ...)" note is left out when the copy kept the original's ID.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }

            System.err.println("Added " + getDescription(newObj, infoSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        InfoCommentSync syncObj;
        if (isMasterStmt) {
            syncObj = new InfoCommentSync(newObj, oldObj, infoSync);
        } else {
            syncObj = new InfoCommentSync(oldObj, newObj, infoSync);
        }

        return syncObj;
    }

    String getDescription()
    {
        return getDescription(master, info);
    }

    /**
     * info may be null, as in the checkList and sync error messages; string concatenation then
     * appends "null".
     */
    static String getDescription(InfoComment obj, InfoSync info)
    {
        return obj.toString() + " " + info;
    }

    public InfoComment getLocal()
    {
        return local;
    }

    public int getLocalId()
    {
        return local.getId();
    }

    public InfoComment getMaster()
    {
        return master;
    }

    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Treats the two rows as the same comment only when each ID matches oldInfo on its own side,
     * as chosen by its master flag, and the comments are equal ignoring case.
     */
    private static boolean isOverlap(InfoComment newObj, boolean newMaster,
                                     InfoComment oldObj, boolean oldMaster,
                                     InfoSync oldInfo, boolean verbose)
    {
        if (equalsId(oldObj.getId(), oldInfo, oldMaster) &&
            equalsId(newObj.getId(), oldInfo, newMaster) &&
            equalsIgnoreCase(oldObj.getComment(), newObj.getComment()))
        {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " production step comment #" +
                                   newObj.getId() + " overlaps " + oldSrc +
                                   " #" + oldObj.getId());
            }

            return true;
        }

        return false;
    }

    /**
     * Only the Info table's data is needed, matching the lookup under "Info" in the TableManager
     * variant of sync.
     */
    public static boolean needTable(String tblName)
    {
        return tblName.equals("Info");
    }

    public static InfoCommentSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         InfoSync[] infoList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, infoList, false, false, false,
                    false);
    }

    public static InfoCommentSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         InfoSync[] infoList, boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, infoList, verbose, false, false,
                    false);
    }

    public static InfoCommentSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         InfoSync[] infoList, boolean verbose,
                                         boolean extraVerbose, boolean testOnly,
                                         boolean masterOnly)
        throws SQLException
    {
        // Rejected up front because checkList would otherwise sort and search a null array.
        if (infoList == null) {
            throw new SQLException("Info list is null");
        }

        InfoComment[] masterList = InfoComment.list(masterStmt);
        boolean[] masterGood = checkList(masterList, true, infoList, verbose);
        if (extraVerbose) {
            describeSyncList(true, "InfoComment", masterList.length,
                             masterGood);
        }

        InfoComment[] localList = InfoComment.list(localStmt);
        boolean[] localGood = checkList(localList, false, infoList, verbose);
        if (extraVerbose) {
            describeSyncList(false, "InfoComment", localList.length, localGood);
        }

        // checkList on the local rows left infoList sorted by local ID, so it must be re-sorted by
        // master ID before the master pass.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(infoList);

        InfoSync infoSync = null;

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired, so the second pass copies only local rows that found no
        // master partner.
        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            infoSync =
                (InfoSync)findSyncObject(infoList, syncCmp, infoSync,
                                         masterList[i].getId(), true);
            if (infoSync == null) {
                System.err.println("Couldn't find master info ID#" +
                                   masterList[i].getId() + " for " +
                                   getDescription(masterList[i], null));
                // Clearing the flag also keeps this row out of the overlap checks made by
                // checkCopy in the local pass.
                masterGood[i] = false;
                continue;
            }

            String masterComment = masterList[i].getComment();

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                if (!localGood[j]) {
                    continue;
                }

                // A local row can pair only if its ID equals the mapping's local Info ID and its
                // comment matches caselessly.
                if (infoSync.getLocalId() == localList[j].getId()) {
                    if (equalsIgnoreCase(masterComment,
                                         localList[j].getComment()))
                    {
                        InfoCommentSync syncObj =
                            new InfoCommentSync(masterList[i], localList[j],
                                                infoSync);
                        // update has an empty body, so in practice masterOnly only decides whether
                        // copies to local are made.
                        if (!masterOnly) {
                            syncObj.update(localStmt, localList, verbose,
                                           testOnly);
                        }

                        numSynced++;

                        list.add(syncObj);
                        foundLocal[j] = true;
                        found = true;
                        // Only the first matching local row is paired; any other matching row
                        // stays unpaired and is handled in the local pass.
                        break;
                    }
                }
            }

            // A copy to local needs all of the following: the master row is still good, it found
            // no partner, masterOnly is off, and no good local row overlaps it.
            if (masterGood[i] && !found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          infoSync, verbose))
            {
                InfoCommentSync copyObj =
                    copy(localStmt, masterList[i], infoSync, false, verbose,
                         testOnly);
                list.add(copyObj);

                numCopied++;
            }
        }

        // Switches to local-ID order so findSyncObject can resolve local Info IDs in the second
        // pass.
        syncCmp.setMaster(false);
        syncCmp.sort(infoList);

        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            infoSync =
                (InfoSync)findSyncObject(infoList, syncCmp, infoSync,
                                         localList[i].getId(), false);
            // Unlike the master pass, this leaves localGood unchanged and simply skips the row.
            if (infoSync == null) {
                System.err.println("Couldn't find local info ID#" +
                                   localList[i].getId() + " for " +
                                   getDescription(localList[i], null));
                continue;
            }

            // A copy into master depends only on the overlap check; masterOnly is not consulted
            // here.
            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          infoSync, verbose))
            {
                InfoCommentSync copyObj =
                    copy(masterStmt, localList[i], infoSync, true, verbose,
                         testOnly);

                list.add(copyObj);
                numCopied++;
            }
        }

        InfoCommentSync[] array = new InfoCommentSync[list.size()];
        list.toArray(array);

        // The summary is printed even when testOnly is set, and copied rows are counted in either
        // case.
        System.err.println("-- InfoComment: Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    public static InfoCommentSync[] sync(Statement masterStmt,
                                         Statement localStmt,
                                         TableManager tblMgr, boolean verbose,
                                         boolean extraVerbose, boolean testOnly,
                                         boolean masterOnly)
        throws SQLException
    {
        // Expects the TableManager to hold an InfoSync array under "Info"; any other stored type
        // fails the cast.
        return sync(masterStmt, localStmt,
                    (InfoSync[])tblMgr.getData("Info"), verbose, extraVerbose,
                    testOnly, masterOnly);
    }

    /**
     * Matched pairs have no fields beyond the comment and its Info link, both already equal, so
     * nothing is written.
     */
    private void update(Statement lStmt, InfoComment[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // nothing to update
    }

    public String toString()
    {
        return "InfoCommentSync[master=" + master + ",local=" + local +
            ",info=" + info + "]";
    }
}
