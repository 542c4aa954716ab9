/*
 * Pairs product types from a master and a local database and brings them into step. Each side's
 * rows are read and sorted, and rows that repeat an earlier name and keyname on the same side are
 * flagged and skipped. Master rows are matched to local rows by keyname; a matched local row takes
 * the master's name. An unmatched row is copied to the other database unless its name or keyname
 * collides with a usable row there. The result is one ProdTypeSync per matched or copied pair,
 * built only through sync.
 */
package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.ProductType;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Product type database information.
 */
public final class ProdTypeSync
    extends GenericSync
{

    private static final String TABLE_NAME = "ProductType";

    /**
     * The same product type as stored in the master and local databases; after a copy, one of the
     * two is the newly inserted row.
     */
    private ProductType master;
    private ProductType local;

    private ProdTypeSync(ProductType master, ProductType local)
    {
        this.master = master;
        this.local = local;
    }

    /**
     * Returns true when obj may be copied into the other database, meaning no flagged-good entry
     * of list shares its name or keyname; the first collision ends the scan and returns false, and
     * an empty list always allows the copy.
     */
    private static boolean checkCopy(ProductType[] list, boolean[] isGood,
                                     boolean listMaster, ProductType obj,
                                     boolean objMaster, boolean verbose)
    {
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
     * Builds one flag per row, all true at first, then clears the flag of each row whose name and
     * keyname both compare equal to an earlier good row's. The first row of each such group stays
     * good.
     */
    private static boolean[] checkList(ProductType[] list, boolean isMaster,
                                       boolean verbose)
    {
        boolean[] isGood = new boolean[list.length];
        for (int i = 0; i < list.length; i++) {
            isGood[i] = true;
        }

        // Arrays.sort reorders the caller's array in place, so the returned flags line up with the
        // sorted order that sync later indexes with the same i and j.
        ProdTypeSyncCmp dataCmp = new ProdTypeSyncCmp(isMaster);

        // sort list by name and keyname
        Arrays.sort(list, dataCmp);

        // mark duplicate rows as bad
        for (int i = 0; i < list.length; i++) {
            if (isGood[i]) {
                for (int j = i + 1; j < list.length; j++) {
                    // For example, if rows #3 and #9 both have name "Foo" and keyname "F", they
                    // sort next to each other; whichever comes first stays good and the other is
                    // flagged bad.
                    if (dataCmp.compare(list[i], list[j]) == 0) {
                        if (verbose) {
                            String srcStr = (isMaster ? "Master" : "Local");
                            System.err.println(srcStr + " product type #" +
                                               list[j].getId() + " overlaps " +
                                               srcStr + " #" + list[i].getId());
                        }
                        isGood[j] = false;
                    }
                }
            }
        }

        return isGood;
    }

    /**
     * Writes oldObj into the database behind stmt and wraps the pair. isMasterStmt tells which
     * side received the insert, so the new row becomes the master half and oldObj the local half,
     * or the reverse. The verbose note names the source row only when the inserted id differs from
     * the old one.
     */
    private static ProdTypeSync copy(Statement stmt, ProductType oldObj,
                                     boolean isMasterStmt, boolean verbose,
                                     boolean testOnly)
        throws SQLException
    {
        ProductType newObj = oldObj.copy(stmt, testOnly);

        if (verbose) {
            String sourceStr;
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

        // Keeps the master/local roles consistent with the database each object actually lives in,
        // whichever direction the copy went.
        ProdTypeSync syncObj;
        if (isMasterStmt) {
            syncObj = new ProdTypeSync(newObj, oldObj);
        } else {
            syncObj = new ProdTypeSync(oldObj, newObj);
        }
        return syncObj;
    }

    String getDescription()
    {
        return getDescription(master);
    }

    static String getDescription(ProductType obj)
    {
        return "product type#" + obj.getId() + " \"" + obj.getName() + "\"";
    }

    public ProductType getLocal()
    {
        return local;
    }

    public int getLocalId()
    {
        return local.getId();
    }

    public ProductType getMaster()
    {
        return master;
    }

    public int getMasterId()
    {
        return master.getId();
    }

    String getName()
    {
        return master.getName();
    }

    boolean isHardwareSerialOnly()
    {
        return master.isHardwareSerialOnly();
    }

    boolean isKeyName(String keyName)
    {
        return master.isKeyName(keyName);
    }

    boolean isTagSerialOnly()
    {
        return master.isTagSerialOnly();
    }

    /**
     * Two product types overlap when their names match or, failing that, their keynames match,
     * each tested with equalsIgnoreCase. The name test runs first, so a row that matches on both
     * is reported as a name clash.
     */
    private static boolean isOverlap(ProductType newObj, boolean newMaster,
                                     ProductType oldObj, boolean oldMaster,
                                     boolean verbose)
    {
        if (equalsIgnoreCase(oldObj.getName(), newObj.getName())) {
            if (verbose) {
                String newSrc = (newMaster ? "Master" : "Local");
                String oldSrc = (oldMaster ? "master" : "local");

                System.err.println(newSrc + " product type #" +
                                   newObj.getId() + " has the same name (" +
                                   newObj.getName() + ") as " + oldSrc + " #" +
                                   oldObj.getId());
            }

            return true;
        }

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
     * Ignores tblName and returns false for every input.
     */
    public static boolean needTable(String tblName)
    {
        // XXX not needed
        return false;
    }

    public static ProdTypeSync[] sync(Statement masterStmt, Statement localStmt)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, false, false, false, false);
    }

    public static ProdTypeSync[] sync(Statement masterStmt, Statement localStmt,
                                      boolean verbose)
        throws DOMProdTestException, SQLException
    {
        return sync(masterStmt, localStmt, verbose, false, false, false);
    }

    /**
     * Matching runs master first, then local. Every good master row is paired with the first good
     * local row that has an equalsIgnoreCase keyname, or it is copied into the local database.
     * Every good local row left unpaired is then copied into the master database. masterOnly
     * suppresses only the local-side update and the master-to-local copies; local rows can still
     * be copied to master. testOnly is passed through to every write.
     */
    public static ProdTypeSync[] sync(Statement masterStmt, Statement localStmt,
                                      boolean verbose, boolean extraVerbose,
                                      boolean testOnly, boolean masterOnly)
        throws DOMProdTestException, SQLException
    {
        // get list of matching data from both databases
        ProductType[] masterList = ProductType.list(masterStmt);
        // The flag arrays must come from checkList before matching, because they hold the only
        // record of which rows are usable.
        boolean[] masterGood = checkList(masterList, true, verbose);
        if (extraVerbose) {
            describeSyncList(true, "ProductType", masterList.length,
                             masterGood);
        }

        ProductType[] localList = ProductType.list(localStmt);
        boolean[] localGood = checkList(localList, false, verbose);
        if (extraVerbose) {
            describeSyncList(false, "ProductType", localList.length, localGood);
        }

        ArrayList list = new ArrayList();

        int numSynced = 0;
        int numCopied = 0;

        // Marks the local rows already paired with a master row, so the second pass copies only
        // local rows that had no keyname match.
        boolean[] foundLocal = new boolean[localList.length];
        for (int i = 0; i < masterList.length; i++) {
            if (masterGood[i]) {
                ProdTypeSync syncObj;
                boolean found;

                String masterKeyName = masterList[i].getKeyName();

                // find matching keyName
                found = false;
                // Stops at the first good local keyname match, so a second local row with the same
                // keyname is neither paired nor marked found.
                for (int j = 0; masterGood[i] && j < localList.length; j++) {
                    if (localGood[j] &&
                        equalsIgnoreCase(masterKeyName,
                                         localList[j].getKeyName()))
                    {
                        syncObj = new ProdTypeSync(masterList[i],
                                                   localList[j]);
                        // A matched pair counts as synced even when masterOnly skips the update or
                        // update declines to rename.
                        if (!masterOnly) {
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

                // if master entry can be copied, do so
                if (masterGood[i] && !found && !masterOnly &&
                    checkCopy(localList, localGood, false, masterList[i], true,
                              verbose))
                {
                    // Only reached when no local keyname matched and no good local row shares this
                    // row's name or keyname.
                    ProdTypeSync copyObj =
                        copy(localStmt, masterList[i], false, verbose,
                             testOnly);
                    list.add(copyObj);
                    numCopied++;
                }
            }
        }

        // A local row is copied to master only if it is good, unpaired, and collides with no good
        // master row by name or keyname.
        for (int i = 0; i < foundLocal.length; i++) {
            if (localGood[i] && !foundLocal[i] &&
                checkCopy(masterList, masterGood, true, localList[i],
                          false, verbose))
            {
                ProdTypeSync copyObj =
                    copy(masterStmt, localList[i], true, verbose, testOnly);
                list.add(copyObj);
                numCopied++;
            }
        }

        ProdTypeSync[] array = new ProdTypeSync[list.size()];
        list.toArray(array);

        // The summary prints whether or not verbose is set; numCopied adds up the copies made in
        // both directions.
        System.err.println("-- ProductType: Synced " + numSynced +
                           " rows, copied " + numCopied + " rows");

        return array;
    }

    /**
     * Renames the local row to the master's name when the two differ by case-sensitive equals. The
     * rename is refused if the master name matches, by equalsIgnoreCase, the name of any row in
     * list, good or not. A refusal is only reported under verbose and never throws.
     */
    private void update(Statement lStmt, ProductType[] list, boolean verbose,
                        boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        String mName = master.getName();
        String lName = local.getName();

        if (!mName.equals(lName)) {
            boolean isGood = true;
            for (int i = 0; i < list.length; i++) {
                if (equalsIgnoreCase(mName, list[i].getName())) {
                    if (verbose) {
                        System.err.println("Cannot update local " +
                                           getDescription(local) +
                                           ": Master name \"" + mName +
                                           "\" matches local " +
                                           getDescription(list[i]));
                    }
                    isGood = false;
                    break;
                }
            }

            if (isGood) {
                local.update(lStmt, mName, testOnly);
                if (verbose) {
                    System.err.println("Updated local " +
                                       getDescription(local));
                }
            }
        }
    }

    public String toString()
    {
        return "ProdTypeSync[master=" + master + ",local=" + local + "]";
    }
}
