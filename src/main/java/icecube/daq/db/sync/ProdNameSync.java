package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Generic class to manage the synchronization of ProductName objects
 * between the master and local databases.
 */
public final class ProdNameSync
    extends GenericSync
{
    /** Name of database table managed by this class. */
    private static final String TABLE_NAME = "ProductName";

    /** Master database object. */
    private ProductName master;
    /** Local database object. */
    private ProductName local;
    /** Master/local product. */
    private ProdSync prod;

    /**
     * Constructor.
     *
     * @param master master database object
     * @param local local database object
     * @param prod master/local product object
     */
    private ProdNameSync(ProductName master, ProductName local,
                         ProdSync prod)
    {
        this.master = master;
        this.local = local;
        this.prod = prod;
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
     * @param prod master/local product
     * @param verbose if <tt>true</tt>, print messages about duplicates
     *
     * @return <tt>true</tt> if the new object can safely be copied.
     */
    private static boolean checkCopy(ProductName[] list, boolean[] isGood,
                                     boolean listMaster, ProductName obj,
                                     boolean objMaster, ProdSync prod,
                                     boolean verbose)
    {
        // Returns false on the first good row that overlaps obj. An empty list always allows the
        // copy.
        boolean rtnVal = true;

        for (int i = 0; i < list.length; i++) {
            if (isGood[i] &&
                isOverlap(list[i], listMaster, obj, objMaster, prod, verbose))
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
     * @param prodList list of SyncObjects for ProdSync objects
     * @param verbose if <tt>true</tt>, print a message if duplicate
     *                rows appear in the list
     *
     * @return array of booleans indicating which elements of <tt>list</tt>
     *         are good
     */
    private static boolean[] checkList(ProductName[] list, boolean isMaster,
                                       ProdSync[] prodList, boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Sorts the shared prodList in place by this side's IDs before the lookups below.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(prodList);

        ProdNameSyncCmp dataCmp = new ProdNameSyncCmp(isMaster);
        // Sorts the caller's array in place, so isGood follows the sorted order that sync goes on
        // using.
        Arrays.sort(list, dataCmp);
        ProdSync prodSync = null;
        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // The previous match is passed back in. A row with no matching product is reported
            // even when verbose is off, and it is dropped from the good set.
            prodSync =
                (ProdSync) findSyncObject(prodList, syncCmp, prodSync,
                                          list[i].getId(), isMaster);
            if (prodSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " prod ID#" + list[i].getId() + " for " +
                                   getDescription(list[i], null));
                isGood[i] = false;
                continue;
            }

            // Duplicates are rows with the same ID and the same name ignoring case.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = (isMaster ? "Master" : "Local");
                        System.err.println(srcStr + " product name #" +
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
     * Copy an object from one database to the other.
     *
     * @param stmt JDBC statement
     * @param oldObj object to be copied
     * @param prodSync matching product
     * @param isMasterStmt true if <tt>stmt</tt> applies to the master database
     * @param verbose if <tt>true</tt>, print a message about the added row
     * @param testOnly <tt>true</tt> if SQL insert statements should be rolled back
     *
     * @return the ProdNameSync object representing the new object
     */
    private static ProdNameSync copy(Statement stmt, ProductName oldObj,
                                     ProdSync prodSync, boolean isMasterStmt,
                                     boolean verbose, boolean testOnly)
        throws SQLException
    {
        // The new row must point at the product's ID in the database it is inserted into.
        int prodId = (isMasterStmt ?
                      prodSync.getMasterId() : prodSync.getLocalId());

        ProductName newObj = oldObj.copy(stmt, prodId, testOnly);
        if (verbose) {
            String sourceStr;
            // The source note is shown only when the new row got a different ID from the one it
            // was copied from.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    "#" + oldObj.getId() + ")";
            }

            System.err.println("Added " + getDescription(newObj, prodSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        ProdNameSync syncObj;
        // The pair always holds the master-side row first.
        if (isMasterStmt) {
            syncObj = new ProdNameSync(newObj, oldObj, prodSync);
        } else {
            syncObj = new ProdNameSync(oldObj, newObj, prodSync);
        }

        return syncObj;
    }

    /**
     * Get description of ProdNameSync object
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(master, prod);
    }

    /**
     * Get description of ProductName object
     *
     * @param obj this object
     * @param prod master/local product
     *
     * @return description
     */
    static String getDescription(ProductName obj, ProdSync prod)
    {
        // prod may be null, which is how rows without a matching product are described.
        return "product name#" + obj.getId() + " \"" + obj.getName() + "\"" +
            (prod == null ? "" : " for " + prod.getDescription());
    }

    /**
     * Get local database object.
     *
     * @return ProductName object
     */
    public ProductName getLocal()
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
     * @return ProductName object
     */
    public ProductName getMaster()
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
     * Does the master ProductName instance need to be updated from the
     * local instance?
     *
     * This needs to happen whenever substantive information
     * (e.g. explanation or name) has been added to the local database.
     *
     * @return <tt>true</tt> if the master ProductName should be updated
     */
    private boolean isUpdateMasterFromLocal()
        throws SQLException
    {
        // Master is updated when its name is missing but local has one, or when the local name is
        // the master name plus a listed suffix. For example, master "Foo" and local "Fooish" gives
        // 3 + 3 = 6 characters. Any other name difference does not count here.
        String mName = master.getName();
        String lName = local.getName();
        if (mName == null && lName != null) {
            return true;
        }
        if (mName != null && lName != null) {
            if (!mName.equals(lName)) {
                String[] suffix = new String[] { "ish" };
                for (int i = 0; i < suffix.length; i++) {
                    if (mName.length() + suffix[i].length() == lName.length() &&
                        lName.startsWith(mName) && lName.endsWith(suffix[i]))
                    {
                        return true;
                    }
                }
            }
        }

        // An empty or null master explanation or theme, with a non-empty local one, also triggers
        // the master update.
        if ((master.getExplanation() == null ||
             master.getExplanation().length() == 0) &&
            local.getExplanation() != null &&
            local.getExplanation().length() > 0)
        {
            return true;
        }

        if ((master.getTheme() == null ||
             master.getTheme().length() == 0) &&
            local.getTheme() != null &&
            local.getTheme().length() > 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Does this new object duplicate the old object?
     *
     * @param newObj new object
     * @param newMaster true if <tt>newObj</tt> comes from the master database
     * @param oldObj old object
     * @param oldMaster true if <tt>oldObj</tt> comes from the master database
     * @param oldProd matching product info for <tt>oldObj</tt>
     * @param verbose if <tt>true</tt>, print a message if the objects
     *                are duplicates
     *
     * @return <tt>true</tt> if the objects are the same
     */
    private static boolean isOverlap(ProductName newObj, boolean newMaster,
                                     ProductName oldObj, boolean oldMaster,
                                     ProdSync oldProd, boolean verbose)
    {
        // Two tests apply. First, both IDs are checked with equalsId against oldProd, each with
        // its own side's flag. Second, a caseless name match alone also counts as an overlap.
        if (equalsId(oldObj.getId(), oldProd, oldMaster) &&
            equalsId(newObj.getId(), oldProd, newMaster))
        {
            if (verbose) {
                String newSrc = newMaster ? "Master" : "Local";
                String oldSrc = oldMaster ? "master" : "local";

                System.err.println(newSrc + " product name #" +
                                   newObj.getId() + " has the same product (" +
                                   oldProd.getDescription() + ") as " + oldSrc +
                                   " #" + oldObj.getId());
            }

            return true;
        }

        if (equalsIgnoreCase(oldObj.getName(), newObj.getName())) {
            if (verbose) {
                String newSrc = newMaster ? "Master" : "Local";
                String oldSrc = oldMaster ? "master" : "local";

                System.err.println(newSrc + " product name #" + newObj.getId() +
                                   "  has the same name \"" + oldObj.getName() +
                                   "\" as " + oldSrc + " #" + oldObj.getId() +
                                   " (" + oldProd.getDescription() + ")");
            }

            return true;
        }

        return false;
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
        // All product ID numbers must be synced because product names are paired through them.
        return tblName.equals("Product");
    }

    /**
     * Synchronize objects between the master and local databases.
     *
     * @param masterStmt JDBC statement at the master database
     * @param localStmt JDBC statement at the local database
     * @param prodList list of ProdSync objects
     *
     * @return list of synchronization objects
     *
     * @exception SQLException if there is a problem with the database
     */
    public static ProdNameSync[] sync(Statement masterStmt, Statement localStmt,
                                      ProdSync[] prodList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodList, false, false, false, false);
    }

    /**
     * Synchronize objects between the master and local databases.
     *
     * @param masterStmt JDBC statement at the master database
     * @param localStmt JDBC statement at the local database
     * @param prodList list of ProdSync objects
     * @param verbose if <tt>true</tt>, print messages about duplicate,
     *                added and updated rows
     *
     * @return list of synchronization objects
     *
     * @exception SQLException if there is a problem with the database
     */
    public static ProdNameSync[] sync(Statement masterStmt, Statement localStmt,
                                      ProdSync[] prodList, boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodList, verbose, false, false, false);
    }

    /**
     * Synchronize objects between the master and local databases.
     *
     * @param masterStmt JDBC statement at the master database
     * @param localStmt JDBC statement at the local database
     * @param prodList list of ProdSync objects
     * @param verbose if <tt>true</tt>, print messages about duplicate,
     *                added and updated rows
     * @param extraVerbose if true, describe the master and local lists
     * @param testOnly <tt>true</tt> if SQL insert/update statements should be rolled back
     * @param masterOnly <tt>true</tt> if we should not copy masterless rows to
     *                   the local database and should not update local values
     *
     * @return list of synchronization objects
     *
     * @exception SQLException if there is a problem with the database
     */
    public static ProdNameSync[] sync(Statement masterStmt, Statement localStmt,
                                      ProdSync[] prodList, boolean verbose,
                                      boolean extraVerbose, boolean testOnly,
                                      boolean masterOnly)
        throws SQLException
    {
        // Rejected before anything is read from either database.
        if (prodList == null) {
            throw new SQLException("Product list is null");
        }

        ProductName[] masterList = ProductName.list(masterStmt);
        boolean[] masterGood = checkList(masterList, true, prodList, verbose);

        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        ProductName[] localList = ProductName.list(localStmt);
        boolean[] localGood = checkList(localList, false, prodList, verbose);

        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // The local checkList call left prodList sorted by local IDs, so it is sorted again by
        // master IDs before the master lookups.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(prodList);

        ProdSync prodSync = null;
        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            prodSync =
                (ProdSync) findSyncObject(prodList, syncCmp, prodSync,
                                          masterList[i].getId(), true);
            if (prodSync == null) {
                System.err.println("Couldn't find master prod ID#" +
                                   masterList[i].getId() + " for " +
                                   getDescription(masterList[i], null));
                // A master row with no product is dropped from the good set, so it never blocks a
                // local copy in checkCopy.
                masterGood[i] = false;
                continue;
            }

            boolean found = false;
            for (int j = 0; masterGood[i] && j < localList.length; j++) {
                // Pairing is by the product's local ID matching the local row's ID, not by name.
                if (localGood[j] && prodSync.getLocalId() == localList[j].getId())
                {
                    ProdNameSync syncObj;

                    syncObj = new ProdNameSync(masterList[i], localList[j],
                                               prodSync);
                    // A master update takes priority. It runs even with masterOnly, and when it
                    // runs, the local row is not updated in the same pass.
                    if (syncObj.isUpdateMasterFromLocal()) {
                        syncObj.updateMaster(masterStmt, verbose, testOnly);
                    } else if (!masterOnly) {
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
            if (masterGood[i] && !found && !masterOnly) {
                if (checkCopy(localList, localGood, false, masterList[i], true,
                              prodSync, verbose))
                {
                    ProdNameSync copyObj =
                        copy(localStmt, masterList[i], prodSync, false, verbose,
                             testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // Switches lookups to local IDs for the unpaired local rows.
        syncCmp.setMaster(false);
        syncCmp.sort(prodList);
        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            prodSync =
                (ProdSync) findSyncObject(prodList, syncCmp, prodSync,
                                          localList[i].getId(), false);
            // An unmatched local row is reported and skipped, but its good flag is left set.
            if (prodSync == null) {
                System.err.println("Couldn't find local prod ID#" +
                                   localList[i].getId() + " for " +
                                   getDescription(localList[i], null));
            } else if (checkCopy(masterList, masterGood, true, localList[i],
                                 false, prodSync, verbose))
            {
                ProdNameSync copyObj =
                    copy(masterStmt, localList[i], prodSync, true, verbose,
                         testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        ProdNameSync[] array = new ProdNameSync[list.size()];
        list.toArray(array);

        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize objects between the master and local databases.
     *
     * @param masterStmt JDBC statement at the master database
     * @param localStmt JDBC statement at the local database
     * @param tblMgr table manager
     * @param verbose if <tt>true</tt>, print messages about duplicate,
     *                added and updated rows
     * @param extraVerbose if true, describe the master and local lists
     * @param testOnly <tt>true</tt> if SQL insert/update statements should be rolled back
     * @param masterOnly <tt>true</tt> if we should not copy masterless rows to
     *                   the local database and should not update local values
     *
     * @return list of synchronization objects
     *
     * @exception SQLException if there is a problem with the database
     */
    public static ProdNameSync[] sync(Statement masterStmt, Statement localStmt,
                                      TableManager tblMgr, boolean verbose,
                                      boolean extraVerbose, boolean testOnly,
                                      boolean masterOnly)
        throws SQLException
    {
        // The "Product" data from the table manager is expected to be a ProdSync array. A null
        // array is rejected by the called sync.
        return sync(masterStmt, localStmt, (ProdSync[]) tblMgr.getData("Product"),
                    verbose, extraVerbose, testOnly, masterOnly);
    }

    /**
     * Update local row if it differs from the master data.
     *
     * @param lStmt local JDBC statement
     * @param list list of local objects
     * @param verbose if <tt>true</tt>, print a message about the updated row
     * @param testOnly <tt>true</tt> if SQL update statements should be rolled back
     *
     * @exception SQLException if there is a problem with the database
     */
    private void update(Statement lStmt, ProductName[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // Only a caseless name difference triggers the update. When it runs, explanation and theme
        // are also overwritten with master's values.
        if (!equalsIgnoreCase(local.getName(), master.getName())) {
            local.update(lStmt, master.getName(), master.getExplanation(),
                         master.getTheme(), testOnly);
            if (verbose) {
                System.err.println("Updated local " + getDescription(local, prod));
            }
        }
    }

    /**
     * Update master row from the local data.
     *
     * @param mStmt master JDBC statement
     * @param verbose if <tt>true</tt>, print a message about the updated row
     * @param testOnly <tt>true</tt> if SQL update statements should be rolled back
     *
     * @exception SQLException if there is a problem with the database
     */
    private void updateMaster(Statement mStmt, boolean verbose, boolean testOnly)
        throws SQLException
    {
        // Name, explanation and theme are all copied from local, whichever of them triggered the
        // update.
        master.update(mStmt, local.getName(), local.getExplanation(),
                      local.getTheme(), testOnly);
        if (verbose) {
            System.err.println("Updated master " + getDescription(master, prod));
        }
    }

    /**
     * Print a description of this synchronization object.
     *
     * @return String describing this object
     */
    public String toString()
    {
        return "ProdNameSync[master=" + master + ",local=" + local + ",prod=" +
            prod + "]";
    }
}
