package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.Product;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Manage synchronization of 'Product' table between two SPS databases.
 */
public final class ProdSync
    extends GenericSync
{
    /** Name of table associated with this class. */
    private static final String TABLE_NAME = "Product";

    /** Master SPS version of this object. */
    private Product master;
    /** Local SPS version of this object. */
    private Product local;
    /** ProductType synchronization info. */
    private ProdTypeSync prodType;
    /** Laboratory synchronization info. */
    private LabSync lab;

    /**
     * Create Product synchronization object.
     *
     * @param master master version
     * @param local local version
     * @param prodType associated ProductType synchronization object
     * @param lab associated Laboratory synchronization object
     */
    private ProdSync(Product master, Product local, ProdTypeSync prodType,
                     LabSync lab)
    {
        // The ID and serial getters dereference master and local without null checks, so both must
        // be set.
        this.master = master;
        this.local = local;
        this.prodType = prodType;
        this.lab = lab;
    }

    /**
     * Determine whether 'obj' can be copied to another database.
     *
     * @param list list of products
     * @param isGood list of 'good' values
     * @param listMaster true if list is from master database
     * @param obj product to be copied
     * @param objMaster true if 'obj' is from master database
     * @param prodType product type synchronization data
     * @param verbose true if warning messages will be printed
     *
     * @return <tt>true</tt> if 'obj' can be copied
     */
    private static boolean checkCopy(Product[] list, boolean[] isGood,
                                     boolean listMaster, Product obj,
                                     boolean objMaster, ProdTypeSync prodType,
                                     boolean verbose)
    {
        // 'obj' may be copied only if it overlaps none of the good entries. Entries flagged by
        // checkList are ignored, so a duplicate row never blocks a copy, and an empty list always
        // allows it.
        boolean rtnVal = true;
        for (int i = 0; i < list.length; i++) {
            if (isGood[i] &&
                isOverlap(list[i], listMaster, obj, objMaster, prodType,
                          verbose))
            {
                rtnVal = false;
                break;
            }
        }
        return rtnVal;
    }

    /**
     * Sort 'list' and flag entries whose product type cannot be found
     * or which duplicate an earlier entry of the same product type and
     * serial number.
     *
     * @param list list of products
     * @param isMaster true if list is drawn from master database
     * @param prodTypeList list of product types
     * @param verbose true if comparison error messages should be printed
     *
     * @return 'true' in slot for each 'list' entry which seems to be OK
     */
    private static boolean[] checkList(Product[] list, boolean isMaster,
                                       ProdTypeSync[] prodTypeList,
                                       boolean verbose)
    {
        // assume that all list entries are 'good'
        boolean[] isGood = new boolean[list.length];
        // Every entry starts as good; only an unknown product type or a duplicate clears its flag.
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Product types are sorted with the same master/local flag that the lookups below and
        // inside the comparator use.
        SyncComparator syncCmp = new SyncComparator(isMaster);
        syncCmp.sort(prodTypeList);

        // set up comparator and sort list
        ProdSyncCmp dataCmp =
            new ProdSyncCmp(isMaster, syncCmp, prodTypeList);
        // Sorts 'list' in place, so the returned flags line up with the sorted order, not with the
        // order the caller passed in.
        Arrays.sort(list, dataCmp);

        ProdTypeSync prodTypeSync = null;
        for (int i = 0; i < list.length; i++) {
            if (isGood[i]) {
                prodTypeSync =
                    (ProdTypeSync) findSyncObject(prodTypeList, syncCmp,
                                                  prodTypeSync,
                                                  list[i].getTypeId(),
                                                  isMaster);
                // An entry whose type can't be found is flagged and never used as a reference.
                // Entries already flagged as duplicates skip this lookup altogether.
                if (prodTypeSync == null) {
                    System.err.println("Couldn't find " +
                                       (isMaster ? "master" : "local") +
                                       " prodType ID#" +
                                       list[i].getTypeId() + " for " +
                                       getDescription(list[i], null));
                    isGood[i] = false;
                    continue;
                }

                // Priming the comparator with the type already found lets compare skip its own
                // lookup for list[i].
                dataCmp.setProdTypeSync(prodTypeSync);
                for (int j = i + 1; j < list.length; j++) {
                    if (dataCmp.compare(list[i], list[j]) == 0) {
                        // Which serials are reported follows the type's rule in ProdSyncCmp: tag
                        // only, hardware only, or either one.
                        if (verbose) {
                            String srcStr = isMaster ? "Master" : "Local";
                            if (prodTypeSync.isTagSerialOnly()) {
                                System.err.println(srcStr + " " +
                                                   prodTypeSync.getName() +
                                                   "#" + list[j].getId() +
                                                   " tag serial \"" +
                                                   list[j].getTagSerial() +
                                                   "\" matches " + srcStr +
                                                   " #" + list[i].getId() +
                                                   " tag serial \"" +
                                                   list[i].getTagSerial() +
                                                   '"');

                            } else if (prodTypeSync.isHardwareSerialOnly()) {
                                System.err.println(srcStr + " " +
                                                   prodTypeSync.getName() +
                                                   "#" + list[j].getId() +
                                                   " hardware serial \"" +
                                                   list[j].getHardwareSerial() +
                                                   "\" matches " + srcStr +
                                                   " #" + list[i].getId() +
                                                   " hardware serial \"" +
                                                   list[i].getHardwareSerial() +
                                                   '"');
                            } else {
                                System.err.println(srcStr + " " +
                                                   prodTypeSync.getName() +
                                                   "#" + list[j].getId() +
                                                   " hardware serial \"" +
                                                   list[j].getHardwareSerial() +
                                                   "\" or tag serial \"" +
                                                   list[j].getTagSerial() +
                                                   "\" matches " + srcStr +
                                                   " #" + list[i].getId() +
                                                   " hardware serial \"" +
                                                   list[i].getHardwareSerial() +
                                                   "\" or tag serial \"" +
                                                   list[i].getTagSerial() + '"');
                            }
                        }
                        // A flagged entry is skipped by the outer loop, so the first of each group
                        // of equal products in sorted order is the one kept.
                        isGood[j] = false;
                    }
                }
            }
        }

        return isGood;
    }

    /**
     * Copy a product from one database to another.
     *
     * @param stmt destination statement
     * @param oldObj product to be copied to destination database
     * @param prodTypeSync associated product type synchronization info
     * @param labSync associated laboratory synchronization info
     * @param isMasterStmt true if 'stmt' refers to the master database
     * @param verbose true if actions should be reported
     * @param testOnly true if actions should not change the database
     *
     * @return synchronization data
     *
     * @throws SQLException if there is a problem
     */
    private static ProdSync copy(Statement stmt, Product oldObj,
                                 ProdTypeSync prodTypeSync, LabSync labSync,
                                 boolean isMasterStmt, boolean verbose,
                                 boolean testOnly)
        throws SQLException
    {
        // The copy gets the product type ID and laboratory of the destination side, since each
        // database has its own IDs for the same type and lab.
        final Product newObj =
            oldObj.copy(stmt, isMasterStmt ? prodTypeSync.getMasterId() :
                        prodTypeSync.getLocalId(),
                        isMasterStmt ? labSync.getMaster() :
                        labSync.getLocal(), testOnly);

        if (verbose) {
            String sourceStr;
            // The source row is named only when the new row's ID differs from the source ID.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") +
                    '#' + oldObj.getId() + ')';
            }
            System.err.println("Added " + getDescription(newObj, prodTypeSync) +
                               " to " + (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        ProdSync syncObj;
        // The new row fills the slot of the database it was written to, so master and local in the
        // result always match their databases.
        if (isMasterStmt) {
            syncObj = new ProdSync(newObj, oldObj, prodTypeSync, labSync);
        } else {
            syncObj = new ProdSync(oldObj, newObj, prodTypeSync, labSync);
        }

        return syncObj;
    }

    /**
     * Get a short description of this object.
     *
     * @return description
     */
    String getDescription()
    {
        return getDescription(true);
    }

    /**
     * Get a short description of this object.
     *
     * @param useMaster <tt>true</tt> if the master database object
     *                  should be used for the description
     *
     * @return description
     */
    String getDescription(boolean useMaster)
    {
        return getDescription(useMaster ? master : local, prodType);
    }

    /**
     * Get a short description of this object.
     *
     * @param prod               DOMTest.Product
     * @param prodType           associated ProdTypeSync object
     *
     * @return description
     */
    static String getDescription(Product prod, ProdTypeSync prodType)
    {
        // A null hardware serial is left out, but the tag is always shown and prints as "null"
        // when absent. For example, type name "DOM", ID 7, hardware "ab12" and tag "T3" give:
        // DOM#7 "ab12" tag "T3". Without a type the name is "product".
        String hardSer = prod.getHardwareSerial();
        String tagSer = prod.getTagSerial();
        return ((prodType == null ? "product" : prodType.getName()) +
                '#' + prod.getId() +
                (hardSer == null ? "" : (" \"" + hardSer + '"')) +
                " tag \"" + tagSer + '"');
    }

    /**
     * Get the hardware serial number for this product.
     *
     * @return serial number (<tt>null</tt> if value is unknown)
     */
    String getHardwareSerial()
    {
        // Serials come from the master row; for a product copied from local this is the newly
        // written master copy.
        return master.getHardwareSerial();
    }

    /**
     * Get Laboratory synchronization data.
     *
     * @return synchronization data
     */
    public LabSync getLab()
    {
        return lab;
    }

    /**
     * Get local Product.
     *
     * @return local Product
     */
    public Product getLocal()
    {
        return local;
    }

    /**
     * Get local Product ID.
     *
     * @return local ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Get master Product.
     *
     * @return master Product
     */
    public Product getMaster()
    {
        return master;
    }

    /**
     * Get master ID.
     *
     * @return master ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Get ProductType synchronization data.
     *
     * @return synchronization data
     */
    public ProdTypeSync getType()
    {
        return prodType;
    }

    /**
     * Get the tag serial number for this product.
     *
     * @return tag serial number (<tt>null</tt> if value is unknown)
     */
    String getTagSerial()
    {
        return master.getTagSerial();
    }

    /**
     * Does the database entry from one database overlap
     * with an entry from another database?
     *
     * @param newObj first object to be examined
     * @param newMaster true if 'newObj' comes from the master database
     * @param oldObj second object to be examined
     * @param oldMaster true if 'oldObj' comes from the master database
     * @param oldProdType product type synchronization data
     * @param verbose true if warning messages will be printed
     *
     * @return <tt>true</tt> if objects overlap
     */
    private static boolean isOverlap(Product newObj, boolean newMaster,
                                     Product oldObj, boolean oldMaster,
                                     ProdTypeSync oldProdType,
                                     boolean verbose)
    {
        // Products can overlap only if both type IDs pass equalsId against the same product type,
        // each checked on its own database side.
        if (equalsId(oldObj.getTypeId(), oldProdType, oldMaster) &&
            equalsId(newObj.getTypeId(), oldProdType, newMaster))
        {
            if (oldProdType.isTagSerialOnly()) {
                if (equalsIgnoreCase(oldObj.getTagSerial(),
                                     newObj.getTagSerial()))
                {
                    if (verbose) {
                        String newSrc = newMaster ? "Master" : "Local";
                        String oldSrc = oldMaster ? "master" : "local";
                        System.err.println(newSrc + " " +
                                           oldProdType.getName() + "#" +
                                           newObj.getId() + " tag serial \"" +
                                           newObj.getTagSerial() +
                                           "\" matches " + oldSrc + " #" +
                                           oldObj.getId());
                    }

                    return true;
                }
            } else if (oldProdType.isHardwareSerialOnly()) {
                if (equalsIgnoreCase(oldObj.getHardwareSerial(),
                                     newObj.getHardwareSerial()))
                {
                    if (verbose) {
                        String newSrc = newMaster ? "Master" : "Local";
                        String oldSrc = oldMaster ? "master" : "local";
                        System.err.println(newSrc + " " +
                                           oldProdType.getName() + "#" +
                                           newObj.getId() + " hardware serial \"" +
                                           newObj.getHardwareSerial() +
                                           "\" matches " + oldSrc + " #" +
                                           oldObj.getId());
                    }

                    return true;
                }
            } else {
                // For types using both serials, a match on either one counts. An empty or null
                // serial on newObj is never compared, so two blank values are not an overlap.
                String newHardSer = newObj.getHardwareSerial();
                String newTagSer = newObj.getTagSerial();

                if ((newHardSer != null && newHardSer.length() > 0 &&
                     equalsIgnoreCase(newHardSer,
                                      oldObj.getHardwareSerial())) ||
                    (newTagSer != null && newTagSer.length() > 0 &&
                     equalsIgnoreCase(newTagSer, oldObj.getTagSerial())))
                {
                    if (verbose) {
                        String newSrc = newMaster ? "Master" : "Local";
                        String oldSrc = oldMaster ? "master" : "local";
                        System.err.println(newSrc + " " +
                                           oldProdType.getName() + "#" +
                                           newObj.getId() + " hardware serial \"" +
                                           newObj.getHardwareSerial() +
                                           "\" or tag serial \"" +
                                           newObj.getTagSerial() +
                                           "\" matches " + oldSrc + "#" +
                                           oldObj.getId() +
                                           " hardware serial \"" +
                                           oldObj.getHardwareSerial() +
                                           "\" or tag serial \"" +
                                           oldObj.getTagSerial() + '"');
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does the database entry for one database match
     * with an entry from another database?
     *
     * @param first first object to be examined
     * @param isFirstMaster true if 'first' comes from the master database
     * @param second second object to be examined
     * @param isSecondMaster true if 'second' comes from the master database
     * @param prodType product type synchronization data
     *
     * @return <tt>true</tt> if objects match
     */
    private static boolean isSerialMatch(Product first, boolean isFirstMaster,
                                         Product second, boolean isSecondMaster,
                                         ProdTypeSync prodType)
    {
        // Same type test as isOverlap, but this decides pairing rather than conflict.
        if (equalsId(first.getTypeId(), prodType, isFirstMaster) &&
            equalsId(second.getTypeId(), prodType, isSecondMaster)) {
            if (prodType.isTagSerialOnly()) {
                if (equalsIgnoreCase(first.getTagSerial(),
                                     second.getTagSerial()))
                {
                    return true;
                }
            } else if (prodType.isHardwareSerialOnly()) {
                if (equalsIgnoreCase(first.getHardwareSerial(),
                                     second.getHardwareSerial()))
                {
                    return true;
                }
            } else {
                String firstHard = first.getHardwareSerial();
                String firstTag = first.getTagSerial();

                // As in isOverlap, a match on either non-empty serial counts, so a pair that
                // isOverlap sees is also paired here.
                if ((firstHard != null && firstHard.length() > 0 &&
                     equalsIgnoreCase(firstHard, second.getHardwareSerial())) ||
                    (firstTag != null && firstTag.length() > 0 &&
                     equalsIgnoreCase(firstTag, second.getTagSerial())))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does the specified table need to be downloaded to perform a sync?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if table is needed to perform sync
     */
    public static boolean needTable(String tblName)
    {
        // sync with a TableManager fetches these two tables by name, so both must be downloaded
        // first.
        return tblName.equals("ProductType") || tblName.equals("Laboratory");
    }

    /**
     * Compare and update products in two SPS databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param prodTypeList list of all synchronized product type objects
     * @param labList list of all laboratory synchronization objects
     *
     * @return synchronized product objects
     *
     * @throws SQLException if there is a problem
     */
    public static ProdSync[] sync(Statement masterStmt, Statement localStmt,
                                  ProdTypeSync[] prodTypeList,
                                  LabSync[] labList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodTypeList, labList, false,
                    false, false, false);
    }

    /**
     * Compare and update products in two SPS databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param prodTypeList list of all synchronized product type objects
     * @param labList list of all laboratory synchronization objects
     * @param verbose <tt>true</tt> if synchronization messages should be displayed
     *
     * @return synchronized product objects
     *
     * @throws SQLException if there is a problem
     */
    public static ProdSync[] sync(Statement masterStmt, Statement localStmt,
                                  ProdTypeSync[] prodTypeList,
                                  LabSync[] labList,
                                  boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodTypeList, labList, verbose,
                    false, false, false);
    }

    /**
     * Compare and, optionally, update products in two SPS databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param prodTypeList list of all synchronized product type objects
     * @param labList list of all laboratory synchronization objects
     * @param verbose <tt>true</tt> if synchronization messages should be displayed
     * @param extraVerbose <tt>true</tt> if detailed error messages about possibly
     *                     corrupt product entries should be displayed
     * @param testOnly <tt>true</tt> if databases should NOT be updated
     * @param masterOnly <tt>true</tt> if local database should NOT be updated
     *
     * @return synchronized product objects
     *
     * @throws SQLException if there is a problem
     */
    public static ProdSync[] sync(Statement masterStmt, Statement localStmt,
                                  ProdTypeSync[] prodTypeList,
                                  LabSync[] labList,
                                  boolean verbose, boolean extraVerbose,
                                  boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // Null lists are reported as SQLException, the same type as database failures.
        if (prodTypeList == null) {
            throw new SQLException("ProductType list is null");
        } else if (labList == null) {
            throw new SQLException("Laboratory list is null");
        }

        // checkList sorts each product array in place. masterGood and localGood index those sorted
        // arrays, so the arrays must not be re-sorted after this point.
        final Product[] masterList = Product.list(masterStmt);
        // flag duplicate products
        final boolean[] masterGood =
            checkList(masterList, true, prodTypeList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }
        final Product[] localList = Product.list(localStmt);
        // flag duplicate products
        final boolean[] localGood =
            checkList(localList, false, prodTypeList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        // A separate comparator for the master-side lookups in the first pass. The lab list must
        // be sorted here too, since labs are looked up only in this method.
        SyncComparator syncCmp = new SyncComparator(true);
        syncCmp.sort(prodTypeList);
        syncCmp.sort(labList);

        ProdTypeSync prodTypeSync = null;
        LabSync labSync = null;

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        int i, j;

        // Marks local entries paired with a master entry so the second pass does not copy them
        // back to master.
        boolean[] foundLocal = new boolean[localList.length];
        for (i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                // ignore bogus entries
                continue;
            }

            prodTypeSync =
                (ProdTypeSync) findSyncObject(prodTypeList, syncCmp,
                                              prodTypeSync,
                                              masterList[i].getTypeId(), true);
            // Clearing the flag also makes checkCopy ignore this entry when local products are
            // checked later.
            if (prodTypeSync == null) {
                System.err.println("Couldn't find master prodType ID#" +
                                   masterList[i].getTypeId() + " for " +
                                   getDescription(masterList[i], null));
                masterGood[i] = false;
                continue;
            }

            // Master products with neither serial are neither paired nor copied.
            String masterHardwareSerial = masterList[i].getHardwareSerial();
            String masterTagSerial = masterList[i].getTagSerial();
            // skip products without any serial number
            if ((masterHardwareSerial == null || masterHardwareSerial.length() == 0) &&
                (masterTagSerial == null || masterTagSerial.length() == 0)) {
              continue;
            }

            boolean found = false;
            for (j = 0; masterGood[i] && j < localList.length; j++) {
                // The cheap local type ID test runs first; isSerialMatch then applies the type's
                // serial rule.
                if (localGood[j] &&
                    (prodTypeSync.getLocalId() ==
                     localList[j].getTypeId()) &&
                    isSerialMatch(masterList[i], true, localList[j], false,
                                  prodTypeSync))
                {
                    // The lab found for an earlier product is reused while the master lab ID stays
                    // the same.
                    if (labSync == null ||
                        masterList[i].getLabId() !=
                        labSync.getMasterId())
                    {
                        labSync = (LabSync)
                            findId(labList, masterList[i].getLabId(),
                                   localList[j].getLabId(), "lab",
                                   getDescription(masterList[i], prodTypeSync));
                        // This moves on to the next local candidate, not the next master product.
                        // found stays false, so the master product may still reach checkCopy.
                        if (labSync == null) {
                            continue;
                        }
                    }

                    final ProdSync syncObj =
                        new ProdSync(masterList[i], localList[j], prodTypeSync,
                                     labSync);
                    // With masterOnly set, the pair is still recorded and counted, but the local
                    // lab ID is left unchanged.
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

            // if no match was found, add entry to local database
            if (masterGood[i] && !found &&
                !masterOnly &&
                checkCopy(localList, localGood,false, masterList[i], true,
                          prodTypeSync, verbose))
            {

                // Unlike in the pairing above, the lab here is looked up by its master ID alone.
                labSync =
                    (LabSync) findSyncObject(labList, syncCmp, labSync,
                                             masterList[i].getLabId(), true);
                // Nothing is copied, and the product is left out of the result.
                if (labSync == null) {
                    System.err.println("Couldn't find master lab ID#" +
                                       masterList[i].getLabId() + " for " +
                                       getDescription(masterList[i], prodTypeSync));
                    continue;
                }

                final ProdSync copyObj =
                    copy(localStmt, masterList[i], prodTypeSync, labSync, false,
                         verbose, testOnly);

                list.add(copyObj);
                numCopied++;
            }
        }

        // copy local-only products to master database
        syncCmp.setMaster(false);
        syncCmp.sort(prodTypeList);
        syncCmp.sort(labList);
        for (i = 0; i < foundLocal.length; i++) {
            if (localGood[i] && !foundLocal[i]) {
                prodTypeSync =
                    (ProdTypeSync) findSyncObject(prodTypeList, syncCmp,
                                                  prodTypeSync,
                                                  localList[i].getTypeId(),
                                                  false);
                // A local-only product of unknown type is skipped; localGood is not changed.
                if (prodTypeSync == null) {
                    System.err.println("Couldn't find local prodType ID#" +
                                       localList[i].getTypeId() + " for " +
                                       getDescription(localList[i], null));
                    continue;
                }

                // A local product that overlaps any good master entry is not copied.
                if (!checkCopy(masterList, masterGood, true, localList[i],
                               false, prodTypeSync, verbose))
                {
                    continue;
                }

                labSync = (LabSync) findSyncObject(labList, syncCmp,
                                                   labSync,
                                                   localList[i].getLabId(),
                                                   false);
                if (labSync == null) {
                    System.err.println("Couldn't find local lab ID#" +
                                       localList[i].getLabId() + " for " +
                                       getDescription(localList[i], prodTypeSync));
                    continue;
                }

                final ProdSync copyObj =
                    copy(masterStmt, localList[i], prodTypeSync, labSync, true,
                         verbose, testOnly);

                list.add(copyObj);
                numCopied++;
            }
        }

        // The result holds synced pairs and copies in processing order.
        final ProdSync[] array = new ProdSync[list.size()];
        list.toArray(array);

        // The synced count includes pairs whose update was skipped by masterOnly or testOnly.
        System.err.println("-- Product: Synced " + numSynced + " rows" +
                           ", copied " + numCopied + " rows");

        return array;
    }

    /**
     * Compare and, optionally, update Products in two SPS databases.
     *
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tblMgr table manager for both databases
     * @param verbose <tt>true</tt> if synchronization messages should be displayed
     * @param extraVerbose <tt>true</tt> if detailed error messages about possibly
     *                     corrupt product entries should be displayed
     * @param testOnly <tt>true</tt> if databases should NOT be updated
     * @param masterOnly <tt>true</tt> if local database should NOT be updated
     *
     * @return synchronized product objects
     *
     * @throws SQLException if there is a problem
     */
    public static ProdSync[] sync(Statement masterStmt, Statement localStmt,
                                  TableManager tblMgr, boolean verbose,
                                  boolean extraVerbose, boolean testOnly,
                                  boolean masterOnly)
        throws SQLException
    {
        // A null result from getData reaches the null checks in sync and is reported as an
        // SQLException.
        return sync(masterStmt, localStmt,
                    (ProdTypeSync[]) tblMgr.getData("ProductType"),
                    (LabSync[]) tblMgr.getData("Laboratory"), verbose,
                    extraVerbose, testOnly, masterOnly);
    }

    /**
     * Update local database to reflect master version.
     *
     * @param lStmt local database connection
     * @param list current list of Product entries
     * @param verbose <tt>true</tt> if synchronization messages should be displayed
     * @param testOnly <tt>true</tt> if local database should NOT be updated
     *
     * @throws SQLException if there is a problem
     */
    private void update(Statement lStmt, Product[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // Only the laboratory link is reconciled, and only when the local lab ID differs from the
        // synced lab's local ID. Other product fields are left as they are. testOnly is passed
        // through to local.update.
        if (local.getLabId() != lab.getLocalId()) {
            local.update(lStmt, lab.getLocalId(), testOnly);
            if (verbose) {
                System.err.println("Updated local " + getDescription(false));
            }
        }
    }

    /**
     * Return string representation of this object.
     *
     * @return string representation of this object
     */
    public String toString()
    {
        return "ProdSync[master=" + master + ",local=" + local +
            ",prodType=" + prodType + ",lab=" + lab + ']';
    }
}
