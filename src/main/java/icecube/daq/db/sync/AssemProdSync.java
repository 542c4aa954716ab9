package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.AssemblyProduct;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * AssemblyProduct sync class.
 *
 */
public final class AssemProdSync
    extends GenericSync
{
    /** table name */
    private static final String TABLE_NAME = "AssemblyProduct";

    /** allow re-assignment of DOMs to new products/assemblies? */
    static final boolean ALLOW_REWORKED_DOMS = true;

    /** master version of this row */
    private AssemblyProduct master;
    /** local version of this row */
    private AssemblyProduct local;

    /** master Assembly table object */
    private AssemSync assem;
    /** master Product table object */
    private ProdSync prod;

    /**
     * Private constructor for AssemProdSync.
     *
     * @param master object from master DB
     * @param local object from local DB
     * @param assem AssemSync object for corresponding assembly row
     * @param prod ProdSync object for corresponding product row
     */
    private AssemProdSync(AssemblyProduct master, AssemblyProduct local,
                          AssemSync assem, ProdSync prod)
    {
        this.master = master;
        this.local = local;

        this.assem = assem;
        this.prod = prod;
    }

    /**
     * Check the list of master/local AssemblyProduct objects to see if
     * <tt>obj</tt> would overlap any of the existing AssemblyProduct
     * objects.
     *
     * @param list full vector of AssemblyProduct objects
     * @param isGood flags marking which entries in <tt>list</tt> are valid
     * @param listMaster true if <tt>list</tt> is from master DB
     * @param obj AssemblyProduct object being compared
     * @param objMaster true if <tt>obj</tt> is from master DB
     * @param assem AssemblyTable row associated with <tt>obj</tt>
     * @param prod ProductTable row associated with <tt>obj</tt>
     * @param verbose if <tt>true</tt>, print overlap messages
     *
     * @return <tt>true</tt> if the new object can be copied
     */
    private static boolean checkCopy(AssemblyProduct[] list, boolean[] isGood,
                                     boolean listMaster, AssemblyProduct obj,
                                     boolean objMaster, AssemSync assem,
                                     ProdSync prod, boolean verbose)
    {
        // An empty list, or one with no good entries, allows the copy. Only good entries are
        // checked, and the scan stops at the first overlap.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            // Each list entry is passed as the new object and obj as the old one, because assem
            // and prod belong to obj.
            if (isGood[i] &&
                isOverlap(list[i], listMaster, obj, objMaster, assem, prod,
                          verbose))
            {
                rtnVal = false;
                break;
            }
        }

        return rtnVal;
    }

    /**
     * Check the list of master/local AssemblyProduct objects to see if
     * any of the list elements would overlap any other element.
     *
     * @param list full vector of AssemblyProduct objects
     * @param isMaster true if <tt>list</tt> is from master DB
     * @param assemList list of AssemSync objects corresponding to rows
     * in master AssemblyTable table
     * @param prodList list of ProdSync objects corresponding to rows
     * in master ProductTable table
     * @param verbose if <tt>true</tt>, print overlap messages
     *
     * @return list of good (<tt>true</tt>)/bad (<tt>false</tt>) rows
     */
    private static boolean[] checkList(AssemblyProduct[] list, boolean isMaster,
                                       AssemSync[] assemList,
                                       ProdSync[] prodList, boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // assemList and prodList are sorted with the same comparator that dataCmp and
        // findSyncObject later use to search them by this database's IDs.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(assemList);
        syncCmp.sort(prodList);

        AssemProdSyncCmp dataCmp =
            new AssemProdSyncCmp(isMaster, syncCmp, prodList);
        // Sorts the caller's array in place by descending product ID. The returned flags follow
        // this sorted order, not the order the rows arrived in.
        Arrays.sort(list, dataCmp);

        AssemSync assemSync = null;
        ProdSync prodSync = null;

        // flag rows with missing sync objects or which overlap an earlier row
        for (int i = 0; i < list.length; i++) {
            // Rows already flagged by an earlier row are skipped, so the earliest of a group of
            // equal rows is the one kept.
            if (isGood[i]) {
                assemSync = (AssemSync)findSyncObject(assemList, syncCmp,
                                                      assemSync,
                                                      list[i].getAssemblyId(),
                                                      isMaster);
                if (assemSync == null) {
                    System.err.println("Couldn't find " +
                                       (isMaster ? "master" : "local") +
                                       " assem ID#" +
                                       list[i].getAssemblyId() + " for " +
                                       getDescription(list[i]));
                    isGood[i] = false;
                    continue;
                }

                prodSync = (ProdSync)findSyncObject(prodList, syncCmp,
                                                    prodSync,
                                                    list[i].getProductId(),
                                                    isMaster);
                if (prodSync == null) {
                    System.err.println("Couldn't find " +
                                       (isMaster ? "master" : "local") +
                                       " prod ID#" +
                                       list[i].getProductId() + " for " +
                                       getDescription(list[i]));
                    isGood[i] = false;
                    continue;
                }

                // Only later rows are flagged, so the row at i, being earlier in the sorted order,
                // is kept over any row equal to it.
                for (int j = i + 1; j < list.length; j++) {
                    if (dataCmp.compare(list[i], list[j]) == 0) {
                        if (verbose) {
                            String srcStr = (isMaster ? "Master" : "Local");
                            System.err.println(srcStr + " assembly/product " +
                                               "link " + list[j] +
                                               " overlaps " + srcStr + " " +
                                               list[i]);
                        }
                        isGood[j] = false;
                    }
                }
            }
        }

        return isGood;
    }

    /**
     * Copy the supplied non-duplicate object to the other database.
     *
     * @param stmt Statement used to update the SQL database
     * @param oldObj AssemblyProduct object being copied
     * @param assemSync AssemSync object for corresponding Assembly table row
     * @param prodSync ProdSync object for corresponding Product table row
     * @param isMasterStmt destination database is the master DB?
     * @param verbose if <tt>true</tt>, print overlap messages
     * @param testOnly if <tt>true</tt> display SQL command instead of
     * performing the update
     *
     * @return AssemProdSync object for new database row
     *
     * @throws SQLException if there is a database problem
     */
    private static AssemProdSync copy(Statement stmt, AssemblyProduct oldObj,
                                      AssemSync assemSync, ProdSync prodSync,
                                      boolean isMasterStmt, boolean verbose,
                                      boolean testOnly)
        throws SQLException
    {
        // IDs come from the destination side of each sync row, so the new row refers to the
        // destination's Assembly and Product rows.
        AssemblyProduct newObj =
            oldObj.copy(stmt,
                        (isMasterStmt ? assemSync.getMasterId() :
                         assemSync.getLocalId()),
                        (isMasterStmt ? prodSync.getMasterId() :
                         prodSync.getLocalId()),
                        testOnly);

        if (verbose) {
            System.err.println("Added " + getDescription(newObj) + " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database");
        }

        AssemProdSync syncObj;
        // The new row takes the slot of the destination database, and the source row fills the
        // other slot.
        if (isMasterStmt) {
            syncObj = new AssemProdSync(newObj, oldObj, assemSync, prodSync);
        } else {
            syncObj = new AssemProdSync(oldObj, newObj, assemSync, prodSync);
        }

        return syncObj;
    }

    /**
     * Generate a description of this object's identifying values.
     *
     * @return description
     */
    String getDescription()
    {
        // Defaults to the master row.
        return getDescription(true);
    }

    /**
     * Generate a description of this object's identifying values.
     *
     * @param useMaster if <tt>true</tt> use the master row,
     *                  otherwise use the local row
     *
     * @return rule description
     */
    String getDescription(boolean useMaster)
    {
        return getDescription(useMaster ? master : local);
    }

    /**
     * Generate a description of this AssemblyProduct's identifying values.
     *
     * @param assemProd AssemblyProduct object being described
     *
     * @return rule description
     */
    static String getDescription(AssemblyProduct assemProd)
    {
        return "assembly#" + assemProd.getAssemblyId() +
            "/product#" + assemProd.getProductId() + " link";
    }

    /**
     * Get local AssemblyProduct row
     *
     * @return local AssemblyProduct row
     */
    public AssemblyProduct getLocal()
    {
        return local;
    }

    /**
     * Get corresponding local assembly ID value.
     *
     * @return local value
     */
    public int getLocalAssemId()
    {
        return local.getAssemblyId();
    }

    /**
     * Get ID for local row
     */
    public int getLocalId()
    {
        return local.getAssemblyId();
    }

    /**
     * Get corresponding local product ID value.
     *
     * @return local value
     */
    public int getLocalProdId()
    {
        return local.getProductId();
    }

    /**
     * Get master AssemblyProduct row
     *
     * @return master AssemblyProduct row
     */
    public AssemblyProduct getMaster()
    {
        return master;
    }

    /**
     * Get corresponding master assembly ID value.
     *
     * @return master value
     */
    public int getMasterAssemId()
    {
        return master.getAssemblyId();
    }

    /**
     * Get ID for master row
     */
    public int getMasterId()
    {
        return master.getAssemblyId();
    }

    /**
     * Get corresponding master product ID value.
     *
     * @return master value
     */
    public int getMasterProdId()
    {
        return master.getProductId();
    }

    /**
     * Does the new object match the existing object?
     *
     * @param newObj AssemblyProduct object being compared
     * @param newMaster true if <tt>newObj</tt> is from master DB
     * @param oldObj AssemblyProduct object being compared against
     * @param oldMaster true if <tt>oldObj</tt> is from master DB
     * @param oldAssem AssemblyTable row associated with <tt>oldObj</tt>
     * @param oldProd ProductTable row associated with <tt>oldObj</tt>
     * @param verbose if <tt>true</tt>, print match messages
     *
     * @return match?
     */
    private static boolean isOverlap(AssemblyProduct newObj, boolean newMaster,
                                     AssemblyProduct oldObj, boolean oldMaster,
                                     AssemSync oldAssem, ProdSync oldProd,
                                     boolean verbose)
    {
        boolean assemMatch;
        {
            int oldId = oldObj.getAssemblyId();
            int newId = newObj.getAssemblyId();
            // Both IDs are checked against oldAssem, each on the side given by its own master
            // flag. This lets rows from different databases match through a single sync row.
            assemMatch = equalsId(newId, oldAssem, newMaster) &&
                equalsId(oldId, oldAssem, oldMaster);
        }

        boolean prodMatch;
        {
            int oldId = oldObj.getProductId();
            int newId = newObj.getProductId();
            // Links to a product whose type key is "Gel" (taken from oldProd) never overlap, so
            // several such links may coexist.
            prodMatch = equalsId(newId, oldProd, newMaster) &&
                equalsId(oldId, oldProd, oldMaster) &&
                !oldProd.getType().isKeyName("Gel");
        }

        // An overlap needs both the assembly and the product to match.
        if (assemMatch && prodMatch) {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " assembly#" +
                                   newObj.getAssemblyId() + "/product#" +
                                   newObj.getProductId() + " matches " +
                                   oldSrc + " assembly#" +
                                   oldObj.getAssemblyId() + "/product#" +
                                   oldObj.getProductId());
            }
            return true;
        }

        return false;
    }

    /**
     * Does this table need to be synced?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if this table must be synced before
     *         AssemblyProduct
     */
    public static boolean needTable(String tblName)
    {
        // Assembly and Product sync rows must exist first because every link is resolved through
        // them.
        return tblName.equals("Assembly") || tblName.equals("Product");
    }

    /**
     * Synchronize master and local databases.
     *
     * @param masterStmt Statement used to query/update the master SQL database
     * @param localStmt Statement used to query/update the local SQL database
     * @param assemList sync rows from Assembly table
     * @param prodList sync rows from Product table
     *
     * @return sync array
     *
     * @throws SQLException if there is a database problem
     */
    public static AssemProdSync[] sync(Statement masterStmt, Statement localStmt,
                                       AssemSync[] assemList,
                                       ProdSync[] prodList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, assemList, prodList, false, false,
                    false, false);
    }

    /**
     * Synchronize master and local databases.
     *
     * @param masterStmt Statement used to query/update the master SQL database
     * @param localStmt Statement used to query/update the local SQL database
     * @param assemList sync rows from Assembly table
     * @param prodList sync rows from Product table
     * @param verbose if <tt>true</tt>, print status messages
     *
     * @return sync array
     *
     * @throws SQLException if there is a database problem
     */
    public static AssemProdSync[] sync(Statement masterStmt, Statement localStmt,
                                       AssemSync[] assemList,
                                       ProdSync[] prodList, boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, assemList, prodList, verbose, false,
                    false, false);
    }

    /**
     * Synchronize master and local databases.
     *
     * @param masterStmt Statement used to query/update the master SQL database
     * @param localStmt Statement used to query/update the local SQL database
     * @param assemList sync rows from Assembly table
     * @param prodList sync rows from Product table
     * @param verbose if <tt>true</tt>, print status messages
     * @param extraVerbose if <tt>true</tt>, print detailed status messages
     * @param testOnly if <tt>true</tt> display SQL commands instead of
     * executing them
     * @param masterOnly if <tt>true</tt> only perform the update
     * on the master database
     *
     * @return sync array
     *
     * @throws SQLException if there is a database problem or if
     *                      either sync list is <tt>null</tt>
     */
    public static AssemProdSync[] sync(Statement masterStmt, Statement localStmt,
                                       AssemSync[] assemList,
                                       ProdSync[] prodList,
                                       boolean verbose, boolean extraVerbose,
                                       boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // Null lists are reported as SQLException before either database is queried.
        if (assemList == null) {
            throw new SQLException("Assembly list is null");
        }
        if (prodList == null) {
            throw new SQLException("Product list is null");
        }

        // checkList sorts masterList in place, so masterGood[i] describes masterList[i] only in
        // that sorted order. The array and its flags must be used together from here on.
        AssemblyProduct[] masterList = AssemblyProduct.list(masterStmt);

        boolean[] masterGood =
            checkList(masterList, true, assemList, prodList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        // As with the master list, localList is reordered by checkList, and localGood follows that
        // new order.
        AssemblyProduct[] localList = AssemblyProduct.list(localStmt);
        boolean[] localGood =
            checkList(localList, false, assemList, prodList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // The last checkList call sorted assemList and prodList for local-ID lookups. They are
        // sorted again with a master comparator before the master-side searches below.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(assemList);
        syncCmp.sort(prodList);

        // Each lookup is given the previous match. Both start null and carry over from one row to
        // the next.
        AssemSync assemSync = null;
        ProdSync prodSync = null;

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // Marks local rows already paired with a master row, so the second pass copies only
        // unpaired local rows to master.
        boolean[] foundLocal = new boolean[localList.length];

        // compare master AssemblyProdut rows with local rows
        for (int i = 0; i < masterList.length; i++) {
            if (masterGood[i]) {
                assemSync =
                    (AssemSync)findSyncObject(assemList, syncCmp, assemSync,
                                              masterList[i].getAssemblyId(),
                                              true);
                if (assemSync == null) {
                    System.err.println("Couldn't find " +
                                       "master assem ID#" +
                                       masterList[i].getAssemblyId() +
                                       " for " +
                                       getDescription(masterList[i]));
                    masterGood[i] = false;
                    continue;
                }

                prodSync = (ProdSync)findSyncObject(prodList, syncCmp,
                                                    prodSync,
                                                    masterList[i].getProductId(),
                                                    true);
                if (prodSync == null) {
                    System.err.println("Couldn't find " +
                                       "master prod ID#" +
                                       masterList[i].getProductId() +
                                       " for " +
                                       getDescription(masterList[i]));
                    masterGood[i] = false;
                    continue;
                }

                boolean found = false;
                int j = 0;
                // A local row pairs with this master row when it is flagged good and its assembly
                // and product IDs equal the local IDs of the master row's sync rows. The first
                // such row wins.
                while (masterGood[i] && j < localList.length) {
                    if (!localGood[j] ||
                        assemSync.getLocalId() != localList[j].getAssemblyId() ||
                        prodSync.getLocalId() != localList[j].getProductId())
                    {
                        j++;
                        continue;
                    }

                    AssemProdSync syncObj =
                        new AssemProdSync(masterList[i], localList[j], assemSync,
                                          prodSync);
                    // With masterOnly the local database is not written, but the pair is still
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

                // A master row with no local partner is copied to local only if it would not
                // overlap any good local row. Otherwise it is left out of the result.
                if (masterGood[i] && !found && !masterOnly) {
                    if (checkCopy(localList, localGood, false, masterList[i],
                                  true, assemSync, prodSync, verbose))
                    {
                        AssemProdSync copyObj =
                            copy(localStmt, masterList[i], assemSync, prodSync,
                                 false, verbose, testOnly);
                        list.add(copyObj);

                        numCopied++;
                    }
                }
            }
        }

        // compare local AssemblyProduct rows with master rows
        syncCmp.setMaster(false);
        syncCmp.sort(assemList);
        syncCmp.sort(prodList);

        for (int i = 0; i < foundLocal.length; i++) {
            if (localGood[i] && !foundLocal[i]) {
                assemSync = (AssemSync)findSyncObject(assemList, syncCmp,
                                                      assemSync,
                                                      localList[i].getAssemblyId(),
                                                      false);
                if (assemSync == null) {
                    System.err.println("Couldn't find " +
                                       "local assem ID#" +
                                       localList[i].getAssemblyId() +
                                       " for " +
                                       getDescription(localList[i]));
                    // Unlike the master pass, a local row without a sync object is only reported,
                    // and localGood is left unchanged.
                    continue;
                }

                prodSync = (ProdSync)findSyncObject(prodList, syncCmp,
                                                    prodSync,
                                                    localList[i].getProductId(),
                                                    false);
                if (prodSync == null) {
                    System.err.println("Couldn't find " +
                                       "local prod ID#" +
                                       localList[i].getProductId() +
                                       " for " +
                                       getDescription(localList[i]));
                } else {
                    // A local row is copied to master only if it would not overlap any good master
                    // row.
                    if (checkCopy(masterList, masterGood, true, localList[i],
                                  false, assemSync, prodSync, verbose))
                    {
                        AssemProdSync copyObj =
                            copy(masterStmt, localList[i], assemSync, prodSync,
                                 true, verbose, testOnly);
                        list.add(copyObj);

                        numCopied++;
                    }
                }
            }
        }

        // The result holds paired rows and rows copied to local in master-list order, followed by
        // rows copied to master. Rows that failed a check are absent.
        AssemProdSync[] array = new AssemProdSync[list.size()];
        list.toArray(array);

        // This summary is printed whether or not verbose is set.
        System.err.println("-- " + TABLE_NAME + ": " + "Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Synchronize master and local databases.
     *
     * @param masterStmt Statement used to query/update the master SQL database
     * @param localStmt Statement used to query/update the local SQL database
     * @param tblMgr table manager
     * @param verbose if <tt>true</tt>, print status messages
     * @param extraVerbose if <tt>true</tt>, print detailed status messages
     * @param testOnly if <tt>true</tt> display SQL commands instead of
     * executing them
     * @param masterOnly if <tt>true</tt> only perform the update
     * on the master database
     *
     * @return sync array
     *
     * @throws SQLException if there is a database problem
     */
    public static AssemProdSync[] sync(Statement masterStmt, Statement localStmt,
                                       TableManager tblMgr, boolean verbose,
                                       boolean extraVerbose, boolean testOnly,
                                       boolean masterOnly)
        throws SQLException
    {
        // The table manager's data under these names must be AssemSync and ProdSync arrays, or the
        // casts throw ClassCastException.
        return sync(masterStmt, localStmt, (AssemSync[])tblMgr.getData("Assembly"),
                    (ProdSync[])tblMgr.getData("Product"), verbose, extraVerbose,
                    testOnly, masterOnly);
    }

    /**
     * Update local AssemblyProduct table with master values.
     *
     * @param lStmt SQL Statement for updating local table
     * @param list local AssemblyProduct rows
     * @param verbose if <tt>true</tt>, print a status message for each updated row
     * @param testOnly if <tt>true</tt> display SQL commands instead of
     * executing them
     * @throws SQLException if there is a database problem
     */
    private void update(Statement lStmt, AssemblyProduct[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // no updateable values, so do nothing
    }

    /**
     * Generate a description of this GenericSync object's values.
     *
     * @return description
     */
    public String toString()
    {
        return "AssemProdSync[master=" + master + ",local=" + local +
            ",assem=" + assem + ",prod=" + prod + "]";
    }
}
