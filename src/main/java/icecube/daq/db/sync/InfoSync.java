package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Pairs a master Info row with its local match, plus the Product and
 * InfoType pairs both rows resolve to.
 */
public final class InfoSync
    extends GenericSync
{
    private static final String TABLE_NAME = "Info";

    private Info master;
    private Info local;
    private ProdSync prod;
    private InfoTypeSync infoType;

    private InfoSync(Info master, Info local, ProdSync prod,
                     InfoTypeSync infoType)
    {
        this.master = master;
        this.local = local;
        this.prod = prod;
        this.infoType = infoType;
    }

    /**
     * Can <tt>obj</tt> be copied to the database which holds <tt>list</tt>?
     *
     * @return <tt>true</tt> if no good entry of <tt>list</tt> overlaps it
     */
    private static boolean checkCopy(Info[] list, boolean[] isGood,
                                     boolean listMaster, Info obj,
                                     boolean objMaster, ProdSync prod,
                                     InfoTypeSync infoType)
    {
        for (int i = 0; i < list.length; i++) {
            if (isGood[i] && isOverlap(list[i], listMaster, obj, objMaster,
                                       prod, infoType))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Flag rows whose product or information type is unknown, and later
     * rows for the same product and information type.
     *
     * @return array of flags, <tt>true</tt> for each good row
     */
    private static boolean[] checkList(Info[] list, boolean isMaster,
                                       ProdSync[] prodList,
                                       InfoTypeSync[] infoTypeList,
                                       boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];

        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(prodList);
        syncCmp.sort(infoTypeList);

        for (int i = 0; i < list.length; i++) {
            isGood[i] =
                findSyncObject(prodList, syncCmp, null,
                               list[i].getProductId(), isMaster) != null &&
                findSyncObject(infoTypeList, syncCmp, null,
                               list[i].getInfoTypeId(), isMaster) != null;
            if (!isGood[i]) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " product or info type for " + list[i]);
                continue;
            }

            for (int j = 0; j < i; j++) {
                if (isGood[j] &&
                    list[j].getProductId() == list[i].getProductId() &&
                    list[j].getInfoTypeId() == list[i].getInfoTypeId())
                {
                    if (verbose) {
                        System.err.println((isMaster ? "Master " : "Local ") +
                                           list[i] + " overlaps " + list[j]);
                    }
                    isGood[i] = false;
                    break;
                }
            }
        }

        return isGood;
    }

    /**
     * Copy a row to the other database.
     *
     * @return new sync object
     */
    private static InfoSync copy(Statement stmt, Info oldObj, ProdSync prod,
                                 InfoTypeSync infoType, boolean isMasterStmt,
                                 boolean verbose, boolean testOnly)
        throws SQLException
    {
        Info newObj = oldObj.copy(stmt, prod.getId(isMasterStmt),
                                  infoType.getId(isMasterStmt), testOnly);

        if (verbose) {
            System.err.println("Added " + newObj + " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database (from " +
                               (isMasterStmt ? "local" : "master") + " " +
                               oldObj + ")");
        }

        if (isMasterStmt) {
            return new InfoSync(newObj, oldObj, prod, infoType);
        }
        return new InfoSync(oldObj, newObj, prod, infoType);
    }

    /**
     * Get local database data.
     *
     * @return local row
     */
    public Info getLocal()
    {
        return local;
    }

    /**
     * Get local database ID.
     *
     * @return local ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master database data.
     *
     * @return master row
     */
    public Info getMaster()
    {
        return master;
    }

    /**
     * Get master database ID.
     *
     * @return master ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Do two rows describe the same production step?
     */
    private static boolean isOverlap(Info newObj, boolean newMaster,
                                     Info oldObj, boolean oldMaster,
                                     ProdSync prod, InfoTypeSync infoType)
    {
        return equalsId(oldObj.getProductId(), prod, oldMaster) &&
            equalsId(newObj.getProductId(), prod, newMaster) &&
            equalsId(oldObj.getInfoTypeId(), infoType, oldMaster) &&
            equalsId(newObj.getInfoTypeId(), infoType, newMaster);
    }

    /**
     * Determine whether this class depends on the specified table.
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if the table is needed by this class
     */
    public static boolean needTable(String tblName)
    {
        return tblName.equals("Product") || tblName.equals("InfoType");
    }

    /**
     * Synchronize the Info rows of the master and local databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param prodList master/local Product pairs
     * @param infoTypeList master/local InfoType pairs
     * @param verbose if <tt>true</tt>, print changes
     * @param extraVerbose if <tt>true</tt>, print extra information
     * @param testOnly if <tt>true</tt>, don't update the databases
     * @param masterOnly if <tt>true</tt>, don't update the local database
     *
     * @return array of master/local pairs
     *
     * @throws SQLException if there is a problem
     */
    public static InfoSync[] sync(Statement masterStmt, Statement localStmt,
                                  ProdSync[] prodList,
                                  InfoTypeSync[] infoTypeList,
                                  boolean verbose, boolean extraVerbose,
                                  boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        if (prodList == null) {
            throw new SQLException("Product list is null");
        } else if (infoTypeList == null) {
            throw new SQLException("InfoType list is null");
        }

        final Info[] masterList = Info.list(masterStmt);
        final boolean[] masterGood =
            checkList(masterList, true, prodList, infoTypeList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        final Info[] localList = Info.list(localStmt);
        final boolean[] localGood =
            checkList(localList, false, prodList, infoTypeList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        final SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(prodList);
        syncCmp.sort(infoTypeList);

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            ProdSync prodSync = (ProdSync)
                findSyncObject(prodList, syncCmp, null,
                               masterList[i].getProductId(), true);
            InfoTypeSync typeSync = (InfoTypeSync)
                findSyncObject(infoTypeList, syncCmp, null,
                               masterList[i].getInfoTypeId(), true);

            boolean found = false;
            for (int j = 0; j < localList.length; j++) {
                if (localGood[j] && !foundLocal[j] &&
                    prodSync.getLocalId() == localList[j].getProductId() &&
                    typeSync.getLocalId() == localList[j].getInfoTypeId())
                {
                    // the key columns are all there is, so nothing to update
                    list.add(new InfoSync(masterList[i], localList[j],
                                          prodSync, typeSync));
                    numSynced++;

                    foundLocal[j] = true;
                    found = true;
                    break;
                }
            }

            if (!found && !masterOnly &&
                checkCopy(localList, localGood, false, masterList[i], true,
                          prodSync, typeSync))
            {
                list.add(copy(localStmt, masterList[i], prodSync, typeSync,
                              false, verbose, testOnly));
                numCopied++;
            }
        }

        syncCmp.setMaster(false);
        syncCmp.sort(prodList);
        syncCmp.sort(infoTypeList);

        for (int i = 0; i < localList.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            ProdSync prodSync = (ProdSync)
                findSyncObject(prodList, syncCmp, null,
                               localList[i].getProductId(), false);
            InfoTypeSync typeSync = (InfoTypeSync)
                findSyncObject(infoTypeList, syncCmp, null,
                               localList[i].getInfoTypeId(), false);
            if (prodSync == null || typeSync == null) {
                System.err.println("Couldn't find local prod ID#" +
                                   localList[i].getProductId() +
                                   " or info type ID#" +
                                   localList[i].getInfoTypeId() + " for " +
                                   localList[i]);
                continue;
            }

            if (checkCopy(masterList, masterGood, true, localList[i], false,
                          prodSync, typeSync))
            {
                list.add(copy(masterStmt, localList[i], prodSync, typeSync,
                              true, verbose, testOnly));
                numCopied++;
            }
        }

        InfoSync[] array = new InfoSync[list.size()];
        list.toArray(array);

        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");
        return array;
    }

    /**
     * Synchronize the Info rows of the master and local databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tblMgr table manager
     * @param verbose if <tt>true</tt>, print changes
     * @param extraVerbose if <tt>true</tt>, print extra information
     * @param testOnly if <tt>true</tt>, don't update the databases
     * @param masterOnly if <tt>true</tt>, don't update the local database
     *
     * @return array of master/local pairs
     *
     * @throws SQLException if there is a problem
     */
    public static InfoSync[] sync(Statement masterStmt, Statement localStmt,
                                  TableManager tblMgr, boolean verbose,
                                  boolean extraVerbose, boolean testOnly,
                                  boolean masterOnly)
        throws SQLException
    {
        return sync(masterStmt, localStmt,
                    (ProdSync[]) tblMgr.getData("Product"),
                    (InfoTypeSync[]) tblMgr.getData("InfoType"),
                    verbose, extraVerbose, testOnly, masterOnly);
    }

    /**
     * Return a debugging string.
     *
     * @return debugging string
     */
    public String toString()
    {
        return "InfoSync[master=" + master + ",local=" + local + "]";
    }
}
