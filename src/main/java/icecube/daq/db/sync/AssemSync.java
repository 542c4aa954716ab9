package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.Assembly;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sync class for Assembly table
 */
public final class AssemSync
extends GenericSync
{
    private static final String TABLE_NAME = "Assembly";

    /**
     * master always holds the row from the master database and local the row from the local one,
     * whichever side the row was copied from.
     */
    private Assembly master;
    private Assembly local;
    private ProdSync prod;
    private TechSync tech;

    /**
     * Private constructor
     *
     * @param master value from database on master server
     * @param local value from database on local server
     */
    private AssemSync(Assembly master, Assembly local, ProdSync prod,
                      TechSync tech)
    {
        this.master = master;
        this.local = local;
        this.prod = prod;
        this.tech = tech;
    }

    // check whether list contains the 'obj' object
    private static boolean checkCopy(Assembly[] list, boolean[] isGood,
                                     boolean listMaster, Assembly obj,
                                     boolean objMaster, ProdSync prod,
                                     boolean verbose)
    {
        // Returns false as soon as any still-good row of list overlaps obj, so a row the other
        // database already holds under another ID is not inserted twice. Rows flagged bad in
        // isGood are ignored.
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

    // return a boolean array indicating which entries are okay to copy
    private static boolean[] checkList(Assembly[] list, boolean isMaster,
                                       ProdSync[] prodList, boolean verbose)
    {
        // Sorts list in place, so the returned flags and every later index into list follow the
        // sorted order, not the order the rows were read in.
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // setup product comparator so we look up prod IDs correctly
        SyncComparator syncCmp = new SyncComparator(isMaster);
        // prodList is left sorted for this side's IDs; a caller looking up the other side's IDs
        // has to sort it again first.
        syncCmp.sort(prodList);

        AssemSyncCmp dataCmp = new AssemSyncCmp(isMaster);
        // Sorting brings together rows with the same product and datetime, which the comparator
        // treats as equal.
        Arrays.sort(list, dataCmp);

        ProdSync prodSync = null;

        for (int i = 0; i < list.length; i++) {
            if (!isGood[i]) {
                continue;
            }

            // find product for this row
            prodSync = (ProdSync )findSyncObject(prodList, syncCmp, prodSync,
                                                 list[i].getProductId(),
                                                 isMaster);

            // A row whose product can't be resolved on this side can never be matched or copied,
            // and it never flags other rows as duplicates.
            if (prodSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " prod ID#" + list[i].getProductId() +
                                   " for " + getDescription(list[i], null,
                                                            isMaster));
                isGood[i] = false;
                continue;
            }

            // Of rows that compare equal, only the first in sorted order stays good; later ones
            // are flagged here and then skipped by the outer loop.
            for (int j = i + 1; j < list.length; j++) {
                if (dataCmp.compare(list[i], list[j]) == 0) {
                    if (verbose) {
                        String srcStr = isMaster ? "Master" : "Local";
                        System.err.println(srcStr +
                                           " product assembly #" +
                                           list[j].getId() + " overlaps " +
                                           srcStr +
                                           " #" + list[i].getId());
                    }
                    isGood[j] = false;
                }
            }
        }

        return isGood;
    }

    // copy 'oldObj' from one database to the other
    private static AssemSync copy(Statement stmt, Assembly oldObj,
                                  ProdSync prodSync, TechSync techSync,
                                  boolean isMasterStmt, boolean verbose,
                                  boolean testOnly)
        throws SQLException
    {
        // The new row gets the product, technician and lab IDs of the database it is written to; a
        // missing technician is written as ID 0.
        LabSync labSync = prodSync.getLab();

        Assembly newObj =
            oldObj.copy(stmt,
                        isMasterStmt ? prodSync.getMasterId()
                        : prodSync.getLocalId(),
                        techSync == null ? 0 :
                        isMasterStmt ? techSync.getMasterId()
                        : techSync.getLocalId(),
                        isMasterStmt ? labSync.getMaster() : labSync.getLocal(),
                        testOnly);

        if (verbose) {
            String sourceStr;
            // The source note is printed only when the inserted row got a different ID from the
            // row it was copied from.
            if (newObj.getId() == oldObj.getId()) {
                sourceStr = "";
            } else {
                sourceStr = " (from " + (isMasterStmt ? "local" : "master") + 
                    "#" + oldObj.getId() + ")";
            }
            System.err.println("Added " + getDescription(newObj, prodSync,
                                                         isMasterStmt) +
                               " to " +
                               (isMasterStmt ? "master" : "local") +
                               " database" + sourceStr);
        }

        AssemSync syncObj;
        // The master-side row goes first in the pair whichever way the copy went.
        if (isMasterStmt) {
            syncObj = new AssemSync(newObj, oldObj, prodSync, techSync);
        } else {
            syncObj = new AssemSync(oldObj, newObj, prodSync, techSync);
        }

        return syncObj;
    }

    /**
     * Get description of master assembly row
     */
    String getDescription()
    {
        return getDescription(true);
    }

    /**
     * Get description of master or local assembly row
     */
    String getDescription(boolean useMaster)
    {
        return getDescription(useMaster ? master : local, prod, useMaster);
    }

    /**
     * Get description of an assembly row
     */
    static String getDescription(Assembly assem, ProdSync prod)
    {
        return getDescription(assem, prod, true);
    }

    /**
     * Get description of an assembly row
     */
    static String getDescription(Assembly assem, ProdSync prod,
                                 boolean useMaster)
    {
        // For example, assembly 12 with no product gives "assembly#12".
        return "assembly#" + assem.getId() +
            (prod == null ? "" : " for " + prod.getDescription(useMaster));
    }

    /**
     * Local value from database on local server
     */
    public Assembly getLocal()
    {
        return local;
    }

    /**
     * Local assembly ID
     */
    public int getLocalId()
    {
        return local.getId();
    }

    /**
     * Master value from database on master server
     */
    public Assembly getMaster()
    {
        return master;
    }

    /**
     * Master assembly ID
     */
    public int getMasterId()
    {
        return master.getId();
    }

    /**
     * Two rows overlap when each one's product ID maps to oldProd on its own side and their
     * datetimes are equal.
     */
    private static boolean isOverlap(Assembly newObj, boolean newMaster,
                                     Assembly oldObj, boolean oldMaster,
                                     ProdSync oldProd, boolean verbose)
    {
        if (equalsId(oldObj.getProductId(), oldProd, oldMaster) &&
            equalsId(newObj.getProductId(), oldProd, newMaster) &&
            equalsObject(oldObj.getDateTime(), newObj.getDateTime()))
        {
            if (verbose) {
                String newSrc = newMaster ? "Master" : "Local";
                String oldSrc = oldMaster ? "master" : "local";
                System.err.println(newSrc + " assembly #" +
                                   newObj.getId() +
                                   " has the same product (" +
                                   oldProd.getDescription(oldMaster) +
                                   ") and datetime (" +
                                   oldObj.getDateTime() + ") as " +
                                   oldSrc + " #" + oldObj.getId());
            }
            return true;
        }

        return false;
    }

    /**
     * Does the table manager work with the specified table?
     */
    public static boolean needTable(String tblName)
    {
        // Assembly rows refer to Product and Technician rows, so those tables must be synced
        // first; their sync lists are what the sync methods take.
        return tblName.equals("Product") ||
            tblName.equals("Technician");
    }

    /**
     * Sync Assembly tables between master and local databases.
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param prodList list of products
     * @param techList list of technicians
     * @return list of synced and copied assembly rows
     */
    public static AssemSync[] sync(Statement masterStmt, Statement localStmt,
                                   ProdSync[] prodList, TechSync[] techList)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodList, techList, false, false,
                    false, false);
    }

    /**
     * Sync Assembly tables between master and local databases.
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param prodList list of products
     * @param techList list of technicians
     * @param verbose if <tt>true</tt>, print out some miscellaneous
     * statistics about the update process
     * @return list of synced and copied assembly rows
     */
    public static AssemSync[] sync(Statement masterStmt, Statement localStmt,
                                   ProdSync[] prodList, TechSync[] techList,
                                   boolean verbose)
        throws SQLException
    {
        return sync(masterStmt, localStmt, prodList, techList, verbose, false,
                    false, false);
    }

    /**
     * Sync Assembly tables between master and local databases.
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param prodList list of products
     * @param techList list of technicians
     * @param verbose if <tt>true</tt>, print out some miscellaneous
     * statistics about the update process
     * @param extraVerbose if <tt>true</tt>, print out extra details
     * @param testOnly if <tt>true</tt>, data is not modified
     * @param masterOnly if <tt>true</tt>, don't modify the local database
     * @return list of synced and copied assembly rows
     */
    public static AssemSync[] sync(Statement masterStmt, Statement localStmt,
                                   ProdSync[] prodList, TechSync[] techList,
                                   boolean verbose, boolean extraVerbose,
                                   boolean testOnly, boolean masterOnly)
        throws SQLException
    {
        // Null lists raise SQLException here rather than failing partway through the sync.
        if (prodList == null) {
            throw new SQLException("Product list is null");
        } else if (techList == null) {
            throw new SQLException("Technician list is null");
        }

        Assembly[] masterList = Assembly.list(masterStmt);
        // Each list is checked before any matching, so duplicates within one database take part in
        // neither matching nor copying.
        boolean[] masterGood = checkList(masterList, true, prodList, verbose);
        if (extraVerbose) {
            describeSyncList(true, TABLE_NAME, masterList.length, masterGood);
        }

        Assembly[] localList = Assembly.list(localStmt);
        boolean[] localGood = checkList(localList, false, prodList, verbose);
        if (extraVerbose) {
            describeSyncList(false, TABLE_NAME, localList.length, localGood);
        }

        SyncComparator syncCmp = new SyncComparator(true);
        // checkList left prodList sorted for local IDs; both lists are sorted here for the master
        // ID lookups of the first pass.
        syncCmp.sort(prodList);
        syncCmp.sort(techList);

        ProdSync prodSync = null;
        TechSync techSync = null;

        ArrayList list = new ArrayList();
        int numSynced = 0;
        int numCopied = 0;

        boolean[] foundLocal = new boolean[localList.length];

        for (int i = 0; i < masterList.length; i++) {
            if (!masterGood[i]) {
                continue;
            }

            // find product for this row
            prodSync = (ProdSync )findSyncObject(prodList, syncCmp, prodSync,
                                                 masterList[i].getProductId(),
                                                 true);

            if (prodSync == null) {
                System.err.println("Couldn't find master prod ID#" +
                                   masterList[i].getProductId() + " for " +
                                   getDescription(masterList[i], null, true));
                masterGood[i] = false;
                continue;
            }

            // try to find row with matching product/dateTime in local db
            boolean found = false;
            Timestamp masterDateTime = masterList[i].getDateTime();
            // A master row is paired with the first good local row that has the same product (as
            // its local ID) and an equal datetime.
            for (int j = 0; j < localList.length; j++) {
                if (!masterGood[i]) {
                    break;
                }

                if (!localGood[j] ||
                    (prodSync.getLocalId() != localList[j].getProductId()) ||
                    !equalsObject(masterDateTime, localList[j].getDateTime()))
                {
                    continue;
                }

                // A zero technician ID on either side is not reported as a mismatch.
                boolean printError = extraVerbose &&
                    masterList[i].getTechnicianId() != 0 &&
                    localList[j].getTechnicianId() != 0;

                techSync =
                    (TechSync )findId(techList,
                                      masterList[i].getTechnicianId(),
                                      localList[j].getTechnicianId(),
                                      "technician",
                                      getDescription(masterList[i], prodSync,
                                                     true),
                                      printError);

                // create sync object and (maybe) update row on local server
                AssemSync syncObj =
                    new AssemSync(masterList[i], localList[j], prodSync,
                                  techSync);

                // With masterOnly set the pair is still recorded, but the local row is left
                // unchanged.
                if (!masterOnly) {
                    syncObj.update(localStmt, localList, verbose, testOnly);
                }

                numSynced++;
                list.add(syncObj);
                foundLocal[j] = true;
                found = true;
                break;
            }

            // if row was not found in local db, copy it
            if (masterGood[i] && !found && !masterOnly) {
                techSync =
                    (TechSync )findSyncObject(techList, syncCmp, techSync,
                                              masterList[i].getTechnicianId(),
                                              true);
                if (techSync == null) {
                    System.err.println("Couldn't find master tech ID#" +
                                       masterList[i].getTechnicianId() +
                                       " for " + getDescription(masterList[i],
                                                                prodSync,
                                                                true));
                }

                // The copy is skipped if local already holds a good row that overlaps this one.
                if (checkCopy(localList, localGood, false, masterList[i],
                              true, prodSync, verbose))
                {
                    AssemSync copyObj =
                        copy(localStmt, masterList[i], prodSync, techSync,
                             false, verbose, testOnly);

                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // Second pass: good local rows that no master row matched are copied to master, with
        // lookups by local ID. It runs even with masterOnly set, since it writes only to the
        // master database.
        syncCmp.setMaster(false);
        syncCmp.sort(prodList);
        syncCmp.sort(techList);

        for (int i = 0; i < foundLocal.length; i++) {
            if (!localGood[i] || foundLocal[i]) {
                continue;
            }

            prodSync =
                (ProdSync )findSyncObject(prodList, syncCmp, prodSync,
                                          localList[i].getProductId(),
                                          false);

            if (prodSync == null) {
                System.err.println("Couldn't find local prod ID#" +
                                   localList[i].getProductId() +
                                   " for " + getDescription(localList[i],
                                                            null, false));
                // Unlike the first pass, the row's good flag is left as it is here; the row is
                // only skipped.
                continue;
            }

            techSync =
                (TechSync )findSyncObject(techList, syncCmp, techSync,
                                          localList[i].getTechnicianId(),
                                          false);
            if (techSync == null) {
                System.err.println("Couldn't find local tech ID#" +
                                   localList[i].getTechnicianId() +
                                   " for " + getDescription(localList[i],
                                                            prodSync,
                                                            false));
            }

            if (checkCopy(masterList, masterGood, true, localList[i],
                          false, prodSync, verbose))
            {
                AssemSync copyObj =
                    copy(masterStmt, localList[i], prodSync, techSync,
                         true, verbose, testOnly);

                list.add(copyObj);
                numCopied++;
            }
        }

        AssemSync[] array = new AssemSync[list.size()];
        list.toArray(array);

        // The totals are printed whether or not verbose is set.
        System.err.println("-- " + TABLE_NAME + ": Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Sync Assembly tables between master and local databases.
     * @param masterStmt master database statement
     * @param localStmt local database statement
     * @param tblMgr database table manager
     * @param verbose if <tt>true</tt>, print out some miscellaneous
     * statistics about the update process
     * @param extraVerbose if <tt>true</tt>, print out extra details
     * @param testOnly if <tt>true</tt>, data is not modified
     * @param masterOnly if <tt>true</tt>, don't modify the local database
     * @return list of synced and copied assembly rows
     */
    public static AssemSync[] sync(Statement masterStmt, Statement localStmt,
                                   TableManager tblMgr, boolean verbose,
                                   boolean extraVerbose, boolean testOnly,
                                   boolean masterOnly)
        throws SQLException
    {
        // tblMgr must hold ProdSync and TechSync arrays under "Product" and "Technician"; a null
        // from either is rejected by the main sync method.
        return sync(masterStmt, localStmt,
                    (ProdSync[] )tblMgr.getData("Product"),
                    (TechSync[] )tblMgr.getData("Technician"),
                    verbose, extraVerbose, testOnly, masterOnly);
    }

    /**
     * The local row is rewritten when its technician differs from the matched one or its comments
     * differ other than in case; the master row is never changed.
     */
    private void update(Statement lStmt, Assembly[] list, boolean verbose,
                        boolean testOnly)
        throws SQLException
    {
        // With no matched technician the technician ID alone never triggers an update, but an
        // update caused by the comments then writes technician 0.
        if ((tech != null &&
             local.getTechnicianId() != tech.getLocalId()) ||
            !equalsIgnoreCase(local.getComments(), master.getComments()))
        {
            final int techId = tech == null ? 0 : tech.getLocalId();
            local.update(lStmt, techId, master.getComments(), testOnly);

            if (verbose) {
                System.err.println("Updated local " +
                                   getDescription(local, prod, false));
            }
        }
    }

    public String toString()
    {
        return "AssemSync[master=" + master + ",local=" + local + ",prod=" +
            prod + ",tech=" + tech + "]";
    }
}
